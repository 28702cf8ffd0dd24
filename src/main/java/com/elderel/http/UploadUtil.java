package com.elderel.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import android.os.Handler;

public class UploadUtil {

	/**
	 * Posts params on a thread of its own. Sends done to handler 100 ms after the reply, or failed
	 * at once if the post throws.
	 */
	public static void postInBackground(final String actionUrl, final Map<String, String> params,
			final Handler handler, final int done, final int failed) {
		new Thread(new Runnable() {
			public void run() {
				try {
					post(actionUrl, params);
					handler.sendEmptyMessageDelayed(done, 100);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(failed);
				}
			}
		}).start();
	}

	/**
	 * Posts params as a UTF-8 form on the calling thread and returns the response body. An HTTP
	 * error status throws IOException.
	 */
	public static String post(String actionUrl, Map<String, String> params) throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			String value = entry.getValue() == null ? "" : entry.getValue();
			body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
		}
		byte[] data = body.toString().getBytes("UTF-8");

		HttpURLConnection conn = (HttpURLConnection) new URL(actionUrl).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		conn.setFixedLengthStreamingMode(data.length);
		try {
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				result.write(buffer, 0, count);
			}
			in.close();
			return result.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
