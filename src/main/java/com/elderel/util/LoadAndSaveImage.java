/*
 * Downloads a URL on a new thread into one fixed file name in the cache directory, overwriting any
 * earlier download; release deletes whichever file was last started.
 */
package com.elderel.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;

/**
 * Downloads an image in the background and keeps it as a file in the cache directory; release()
 * deletes the file again.
 */
public class LoadAndSaveImage {
	/**
	 * Static, so it is shared by every instance: a second constructor call replaces it, and
	 * release on any instance deletes the latest file.
	 */
	private static File imageFile;

	public LoadAndSaveImage() {
	}

	public LoadAndSaveImage(Context context, final String url) {
		final File file = new File(context.getCacheDir(), "download_image.jpg");
		// Set before the thread starts, so release can run while the download is still writing to
		// this file.
		imageFile = file;
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(10000);
					InputStream input = connection.getInputStream();
					OutputStream output = new FileOutputStream(file);
					byte[] buffer = new byte[4096];
					int count;
					while ((count = input.read(buffer)) != -1) {
						output.write(buffer, 0, count);
					}
					output.close();
					input.close();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}).start();
	}

	public void release() {
		if (imageFile != null) {
			imageFile.delete();
			imageFile = null;
		}
	}
}
