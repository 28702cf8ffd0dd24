/*
 * Starts one AppServer on a free port at class load and publishes its address as the elderel.url
 * system property before any test runs. Before each test it grants the phone-state permission and
 * initialises ImageLoader once. Helpers post forms straight to the server and write the same
 * preference keys the app reads, so a test can begin as a guest or a signed-in user; waitFor
 * drives the main looper and clock until a condition holds or ten seconds pass.
 */
package com.elderel;

import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.elderel.util.PrefUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sun.net.httpserver.HttpServer;

import server.AppServer;

/** Runs the app under Robolectric against the server stand-in, started once for the whole run. */
public abstract class AppTestBase {
	/**
	 * Static, so the server is shared by every subclass and stays up for the whole JVM run.
	 */
	protected static final AppServer SERVER = startServer();

	private static AppServer startServer() {
		try {
			// Port 0 lets the system pick a free port; url() then reports the real one.
			AppServer server = AppServer.start(0);
			System.setProperty("elderel.url", server.url());
			return server;
		} catch (java.io.IOException e) {
			// A failed start becomes an unchecked error, which fails class initialisation and so
			// every test built on this base.
			throw new IllegalStateException(e);
		}
	}

	@Before
	public void initImageLoader() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		// ImageLoader is a process-wide singleton, so init runs only on the first test and is
		// skipped afterwards.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
		}
	}

	/** Lets the main looper and the clock run until the condition holds (server answers come on other threads). */
	protected static boolean waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Each pass runs 50 ms of main-looper time, then sleeps 20 ms of real time so server
			// threads can answer; the deadline is 10 s of wall time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early and reports false.
				return false;
			}
		}
		return false;
	}

	/** Lets the main looper and the clock run for ms of real time. */
	protected static void settle(long ms) {
		long end = System.currentTimeMillis() + ms;
		// Reuses waitFor so the looper keeps running while the time passes; its result is ignored.
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** A server on 127.0.0.1 that answers every request with body[0]. */
	protected static HttpServer answering(String[] body) throws IOException {
		// Bound to port 0 on loopback, so each call gets a free port; the server is returned
		// running and the caller stops it.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// body[0] is read on each request, so a test can change the answer by replacing that
			// array slot.
			byte[] b = body[0].getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		return server;
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup takes the activity through create, start, post-create, resume and visible before
		// returning it.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Waits for the activity to start another one and starts it as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent[] next = new Intent[1];
		// Assigning inside the lambda keeps the intent that ended the wait; the one-slot array
		// lets the lambda write a value the method reads back.
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		org.junit.Assert.assertNotNull("nothing started from " + from.getClass().getSimpleName(), next[0]);
		// Only the component class name is checked; the intent's extras go on to start untouched.
		org.junit.Assert.assertEquals(expected.getName(), next[0].getComponent().getClassName());
		return start(expected, next[0]);
	}

	protected static boolean toastShown(String text) {
		// Only the latest toast is compared, so a matching toast followed by another does not
		// count.
		return waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A fresh device token as activation hands it out (role "0", a guest), saved as WelcomeActivity does. */
	protected static String guest() throws Exception {
		// An empty token asks the server for a new one; the form is sent as written, not
		// URL-encoded.
		JSONObject data = post("/alading/user/activate.json", "token=").getJSONObject("data");
		save("token", data.getString("token"));
		save("role", data.getString("role"));
		// code is saved as 10200 directly rather than taken from the answer.
		save("code", "10200");
		return data.getString("token");
	}

	/** Signs in on a fresh token and saves what LoginActivity saves. */
	protected static void signIn(String loginName, String password) throws Exception {
		String token = guest();
		// The values go in unencoded, so loginName and password must not contain & or =.
		JSONObject answer = post("/alading/user/login.json", "token=" + token + "&loginName=" + loginName + "&password=" + password);
		JSONObject data = answer.getJSONObject("data");
		save("code", answer.getString("code"));
		// optString gives an empty string for a missing field, so an answer without those fields
		// still saves, with empty values and the server's code.
		save("id", data.optString("id"));
		save("name", data.optString("name"));
		save("avatar", data.optString("avatar"));
		save("role", data.optString("role"));
		// The role is saved under two keys, role and logrole.
		save("logrole", data.optString("role"));
	}

	protected static JSONObject post(String path, String form) throws Exception {
		// No method is set; setDoOutput makes HttpURLConnection send a POST.
		HttpURLConnection c = (HttpURLConnection) new URL(SERVER.url() + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		// An error status makes getInputStream throw, so a failed call surfaces as an exception in
		// the test.
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	protected static void save(String key, String value) {
		// Writes through PrefUtil, into the same preferences file the app reads.
		PrefUtil.savePref(RuntimeEnvironment.getApplication(), key, value);
	}

	protected static String pref(String key) {
		return PrefUtil.getStringPref(RuntimeEnvironment.getApplication(), key);
	}
}
