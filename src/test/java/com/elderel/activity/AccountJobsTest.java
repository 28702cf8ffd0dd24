/*
 * Drives the account screens (splash activation, login, registration and the baby wizard) under
 * Robolectric and checks two things: what the activities do, and what the server's Store holds
 * afterwards. Most tests first call guest() and later check that Store.tokens maps the returned
 * token to the expected user id. Screens are driven by typing into EditTexts and clicking buttons,
 * found by id or, for buttons that have none, by their visible text. Reads of the Store take the
 * store's own lock, because the server works on the same objects from its threads. Failure cases
 * point a static Const URL at a fixed-answer server or an unreachable port and restore it in
 * finally, because that value is shared by later tests.
 */
package com.elderel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import com.elderel.AppTestBase;
import com.elderel.R;
import com.elderel.http.Const;
import com.sun.net.httpserver.HttpServer;

import server.Store;

/** Issue 7, jobs J1-J6: start, log in (password, WeChat, guest), register, baby wizard. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppTestBase {

	/**
	 * Keeps the low eight decimal digits of nanoTime so that names registered on the shared server
	 * by different tests rarely collide. If nanoTime ends in 123456789, unique("u") gives
	 * u23456789.
	 */
	private static String unique(String prefix) {
		return prefix + System.nanoTime() % 100000000L;
	}

	/** Clicks the button that shows the text (XML onClick buttons without an id). */
	private static void click(Activity a, String text) {
		// The search covers the whole window, including views that the activity's layout does not
		// hold directly.
		Button b = find(a.getWindow().getDecorView(), text);
		assertNotNull("no button " + text, b);
		b.performClick();
	}

	/**
	 * A depth-first search that returns the first Button, in child order, whose text equals the
	 * given text exactly, or null when none does. contentEquals compares against the CharSequence
	 * without building a String.
	 */
	private static Button find(View v, String text) {
		if (v instanceof Button && text.contentEquals(((Button) v).getText())) {
			return (Button) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = find(((ViewGroup) v).getChildAt(i), text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void assertStays(Activity a) {
		// Runs the main looper one second ahead so delayed work gets a chance to start a screen or
		// finish this one before the two checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(a.isFinishing());
	}

	private static Store.User user(String loginName) {
		// A linear scan by loginName; it returns null when no user has that name.
		synchronized (SERVER.store()) {
			for (Store.User u : SERVER.store().users.values()) {
				if (u.loginName.equals(loginName)) {
					return u;
				}
			}
		}
		return null;
	}

	/**
	 * Registers through the server API only, with the fixed password pw and the login doubling as
	 * the display name, and returns the login so the test can log in with it.
	 */
	private static String register(String token) throws Exception {
		String login = unique("u");
		post("/alading/user/register.json", "token=" + token + "&loginName=" + login + "&password=pw&name=" + login);
		return login;
	}

	@Test
	public void j1_welcomeActivatesAndOpensGame() {
		WelcomeActivity w = start(WelcomeActivity.class);
		follow(w, GameActivity.class);
		assertTrue(w.isFinishing());
		// Activation is expected to leave code 10200, role 0 and a token that the store maps to an
		// empty user id, that is, a token not yet tied to any user.
		assertEquals("10200", pref("code"));
		assertEquals("0", pref("role"));
		synchronized (SERVER.store()) {
			assertEquals("", SERVER.store().tokens.get(pref("token")));
		}
	}

	@Test
	public void j1_otherCodeOrNoServerKeepsSplashWithToast() throws Exception {
		String saved = Const.web_user;
		// The answer sits in an array so the second case can swap it by assigning body[0] while
		// the same server keeps running.
		String[] body = { "{\"code\":\"10500\",\"msg\":\"服务异常\",\"data\":{\"token\":\"t\",\"role\":\"0\"}}" };
		HttpServer refusing = answering(body);
		try {
			Const.web_user = "http://127.0.0.1:" + refusing.getAddress().getPort() + "/alading/user/activate.json";
			WelcomeActivity w = start(WelcomeActivity.class);
			assertTrue(toastShown("服务异常,请稍后重试！"));
			assertStays(w);

			// The same error code without a data object must give the same toast and keep the
			// splash.
			body[0] = "{\"code\":\"10500\",\"msg\":\"服务异常\"}";
			ShadowToast.reset();
			w = start(WelcomeActivity.class);
			assertTrue(toastShown("服务异常,请稍后重试！"));
			assertStays(w);

			// Nothing listens on port 1 of the loopback, so the request fails and the network
			// toast is expected instead.
			Const.web_user = "http://127.0.0.1:1/x";
			w = start(WelcomeActivity.class);
			assertTrue(toastShown("请检查网络"));
			assertStays(w);
		} finally {
			// Const.web_user is static and shared with later tests, so it is put back even when an
			// assertion fails.
			Const.web_user = saved;
			refusing.stop(0);
		}
	}

	@Test
	public void j2_passwordLoginOpensMain() throws Exception {
		String token = guest();
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.edt_user_name, "mama");
		type(login, R.id.edt_user_password, "123456");
		// The asserts expect this login to resolve to store user 1 and the guest token to become
		// bound to that id.
		click(login, "登录");
		follow(login, MainActivity.class);
		assertEquals("1", pref("role"));
		// After a password login the stored password pref is expected to be empty.
		assertEquals("", pref("password"));
		synchronized (SERVER.store()) {
			assertEquals(SERVER.store().users.get("1").name, pref("name"));
			assertEquals("1", SERVER.store().tokens.get(token));
		}
	}

	/** The decision waits for the login answer and checks the code before the baby. */
	@Test
	public void j2_wrongPasswordStaysAndNoBabyOpensWizard() throws Exception {
		// The user is registered on one guest token; the second guest() gives the login screen a
		// fresh token.
		String login = register(guest());
		guest();
		LoginActivity a = start(LoginActivity.class);
		type(a, R.id.edt_user_name, login);
		type(a, R.id.edt_user_password, "wrong");
		click(a, "登录");
		assertTrue(toastShown("请检查用户名和密码是否正确"));
		assertStays(a);
		// A refused login leaves the role at the guest value 0.
		assertEquals("0", pref("role"));

		type(a, R.id.edt_user_password, "pw");
		click(a, "登录");
		// A freshly registered user has no baby yet, so a correct login leads to PersonalActivity
		// and not MainActivity.
		follow(a, PersonalActivity.class);
		assertEquals(user(login).id, pref("id"));
	}

	@Test
	public void j3_wechatLoginOpensMainAndSavesUser() throws Exception {
		String union = unique("union");
		String nick = unique("微信");
		// Each pair is published as a wechat.user.<key> system property before the click; finally
		// clears every one so later tests start without a profile.
		String[][] props = { { "nickname", nick }, { "unionid", union }, { "openid", "open" + union },
				{ "headimgurl", "http://img.example/" + union + ".png" }, { "access_token", "at" },
				{ "refresh_token", "rt" } };
		for (String[] p : props) {
			System.setProperty("wechat.user." + p[0], p[1]);
		}
		try {
			String token = guest();
			LoginActivity a = start(LoginActivity.class);
			a.findViewById(R.id.btn_wechat).performClick();
			follow(a, MainActivity.class);
			// The role is polled instead of read once, so the test passes even if it is saved
			// after the screen change.
			assertTrue(waitFor(() -> "1".equals(pref("role"))));
			assertEquals(nick, pref("name"));
			synchronized (SERVER.store()) {
				// The user is found by the id the app saved, which checks that the unionid reached
				// the store and that the token is bound to that user.
				Store.User u = SERVER.store().users.get(pref("id"));
				assertEquals(union, u.unionId);
				assertEquals(u.id, SERVER.store().tokens.get(token));
			}
		} finally {
			for (String[] p : props) {
				System.clearProperty("wechat.user." + p[0]);
			}
		}
	}

	/** No platform info, a refused or a failed sign-in: the login screen stays and the guest token stays a guest's. */
	@Test
	public void j3_wechatLoginWithoutInfoRefusedOrFailedStays() throws Exception {
		String saved = Const.web_wechatlog;
		try {
			guest();
			LoginActivity a = start(LoginActivity.class);
			// First case: a unionid but no nickname. The property is cleared right after the
			// click, and the looper runs two seconds before assertStays adds one more.
			System.setProperty("wechat.user.unionid", unique("union"));
			a.findViewById(R.id.btn_wechat).performClick();
			System.clearProperty("wechat.user.unionid");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			assertStays(a);

			ShadowToast.reset();
			// Second case: a nickname but no unionid (cleared above), which must end in the
			// failure toast.
			System.setProperty("wechat.user.nickname", unique("微信"));
			a.findViewById(R.id.btn_wechat).performClick();
			assertTrue(toastShown("登录失败"));
			assertStays(a);

			ShadowToast.reset();
			// Third case: full information, but the sign-in URL is unreachable.
			System.setProperty("wechat.user.unionid", unique("union"));
			Const.web_wechatlog = "http://127.0.0.1:1/x";
			a.findViewById(R.id.btn_wechat).performClick();
			assertTrue(toastShown("登录失败"));
			assertStays(a);
			// None of the three attempts may upgrade the guest token.
			assertEquals("0", pref("role"));
		} finally {
			Const.web_wechatlog = saved;
			System.clearProperty("wechat.user.nickname");
			System.clearProperty("wechat.user.unionid");
		}
	}

	@Test
	public void j4_touristBrowsesAsGuest() throws Exception {
		guest();
		LoginActivity a = start(LoginActivity.class);
		click(a, "随便看看");
		follow(a, MainActivity.class);
		assertEquals("0", pref("role"));
	}

	@Test
	public void j5_registerThenLogIn() throws Exception {
		String token = guest();
		LoginActivity login = start(LoginActivity.class);
		click(login, "注册");
		// The button without an id is found by its text, and the screen it starts is kept for
		// filling in.
		RegActivity reg = follow(login, RegActivity.class);
		String name = unique("reg");
		type(reg, R.id.edt_reg_name, name);
		type(reg, R.id.edt_reg_password, "secret");
		type(reg, R.id.edt_reg_nickname, "昵称" + name);
		reg.findViewById(R.id.btn_reg).performClick();
		follow(reg, PersonalActivity.class);
		Store.User u = user(name);
		assertEquals("昵称" + name, u.name);
		synchronized (SERVER.store()) {
			// Registration through the screen binds the guest token to the new user.
			assertEquals(u.id, SERVER.store().tokens.get(token));
		}

		guest();
		login = start(LoginActivity.class);
		// A second login screen on a new token is expected to prefill the registered name but not
		// to keep any password.
		assertEquals(name, ((EditText) login.findViewById(R.id.edt_user_name)).getText().toString());
		assertEquals("", pref("password"));
		type(login, R.id.edt_user_password, "secret");
		click(login, "登录");
		follow(login, PersonalActivity.class);
		assertEquals(u.id, pref("id"));
	}

	@Test
	public void j5_takenOrEmptyLoginNameRefused() throws Exception {
		guest();
		// The user count is kept so that the end of the test can prove neither refused attempt
		// added a user.
		int users = SERVER.store().users.size();
		RegActivity reg = start(RegActivity.class);
		// mama is an existing login (the one the password test uses), so it is refused as taken.
		type(reg, R.id.edt_reg_name, "mama");
		type(reg, R.id.edt_reg_password, "x");
		reg.findViewById(R.id.btn_reg).performClick();
		assertTrue(toastShown("用户名已存在"));
		assertStays(reg);

		// An empty name with password x is refused by the empty-fields check.
		type(reg, R.id.edt_reg_name, "");
		reg.findViewById(R.id.btn_reg).performClick();
		assertTrue(toastShown("用户名和密码不能为空"));
		assertStays(reg);
		assertEquals(users, SERVER.store().users.size());
	}

	@Test
	public void j6_babyWizardSavesBaby() throws Exception {
		String token = guest();
		String login = register(token);
		PersonalActivity one = start(PersonalActivity.class);
		one.findViewById(R.id.btn_girl).performClick();
		TwoActivity two = follow(one, TwoActivity.class);
		two.findViewById(R.id.btn_primaryschool).performClick();
		ThreeActivity three = follow(two, ThreeActivity.class);
		three.findViewById(R.id.btn_mom).performClick();
		FourActivity four = follow(three, FourActivity.class);
		((DatePicker) four.findViewById(R.id.birthday)).updateDate(2013, 4, 9);
		// The date set just above uses zero-based months, so updateDate(2013, 4, 9) is 9 May 2013,
		// stored as 2013-05-09.
		four.findViewById(R.id.btn_complete).performClick();
		follow(four, MainActivity.class);
		Store.Baby b = user(login).baby;
		// Joining the four fields lets one assert show all of them when any differs.
		assertEquals("女 小学 妈妈 2013-05-09", b.sex + " " + b.state + " " + b.parent + " " + b.data);
		// The same token now answers hasRegister with true.
		assertTrue(post("/alading/user/baby/hasRegister.json", "token=" + token).getBoolean("data"));
	}
}
