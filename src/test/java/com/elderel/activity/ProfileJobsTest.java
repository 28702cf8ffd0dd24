/*
 * Robolectric tests that drive the profile, nickname, child sex and stage, settings, cache, about
 * and VIP screens against a test server whose store lives in the same JVM. They check both what
 * each screen shows and what the store then holds. Helpers register and sign in a fresh user
 * through HTTP posts, read the store while holding its monitor, and find and click views by their
 * visible text. Each test starts an activity, follows the one it launches, and polls with waitFor
 * until asynchronous loads land. The failing-server test swaps static Const URLs and restores them
 * in finally, because every test shares those fields.
 */
package com.elderel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elderel.AppTestBase;
import com.elderel.R;
import com.elderel.http.Const;

import server.Store;

/** Issue 12, jobs J33-J39: profile, nickname, child's sex and stage, settings, cache, about, VIP code. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest extends AppTestBase {

	/** Registers a fresh user (with a baby record unless sex is null), signs in and returns the user id. */
	private static String freshUser(String sex, String state) throws Exception {
		// The low nine digits of nanoTime vary the login between calls, so each test registers a
		// new account on a long-running store. The same string also serves as display name.
		String login = "pj" + System.nanoTime() % 1000000000L;
		// The baby request and the return value read the token and id through pref only after
		// signIn, so sign-in must come before them.
		post("/alading/user/register.json", "token=&loginName=" + login + "&password=pw&name=" + login);
		signIn(login, "pw");
		// A null sex skips the baby record, leaving a user with no child data.
		if (sex != null) {
			post("/alading/user/baby/register.json", "token=" + pref("token") + "&sex=" + enc(sex) + "&state=" + enc(state)
					+ "&parent=" + enc("妈妈") + "&data=2015-01-02");
		}
		return pref("id");
	}

	/**
	 * UTF-8 percent-encoding keeps the Chinese values intact in the form body; a two-character
	 * value becomes six %XX triples.
	 */
	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	/**
	 * Runs the supplier while holding the store object's monitor, the same lock any other code
	 * synchronising on the store takes. Nested reads re-enter the lock without blocking.
	 */
	private static <T> T read(Supplier<T> s) {
		synchronized (SERVER.store()) {
			return s.get();
		}
	}

	private static Store.User user(String id) {
		return read(() -> SERVER.store().users.get(id));
	}

	/**
	 * The unchecked cast requires the id to name a TextView, or a subclass, in the activity's
	 * current layout.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks the view that shows the text (XML onClick views without an id). */
	private static void click(Activity a, String text) {
		// Searching from the decor view lets views anywhere in the window match, not only the
		// content layout.
		View v = find(a.getWindow().getDecorView(), text);
		assertNotNull("no view " + text, v);
		v.performClick();
	}

	private static View find(View v, String text) {
		// EditTexts are skipped, so a field whose typed text equals the label is never clicked in
		// its place. contentEquals compares the CharSequence without converting it.
		if (v instanceof TextView && !(v instanceof EditText) && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		// The search is depth-first in child order, so when two views show the same text the
		// earlier one in the tree wins.
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	private static void assertStays(Activity a) {
		// Advances the main looper by one second of virtual time, so delayed navigation or finish
		// calls would already have run before the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(a.isFinishing());
	}

	private static FiveActivity loadedFive(Activity from, String expectedState) {
		// State and name both come from a server load, so the screen only counts as loaded once
		// the expected state and a non-empty name are shown.
		FiveActivity five = follow(from, FiveActivity.class);
		assertTrue(waitFor(() -> expectedState.equals(text(five, R.id.five_state)) && text(five, R.id.five_name).length() > 0));
		return five;
	}

	@Test
	public void drawerRowZeroOpensTheProfileFromTheServer() throws Exception {
		String id = freshUser("女", "幼儿园");
		SettingActivity setting = start(SettingActivity.class);
		ListView drawer = (ListView) setting.findViewById(R.id.sleft_listview);
		// The drawer's adapter is set asynchronously, so the click waits for it. The row view for
		// position 0 is then built fresh from that adapter.
		assertTrue(waitFor(() -> drawer.getAdapter() != null));
		drawer.performItemClick(drawer.getAdapter().getView(0, null, drawer), 0, 0);

		FiveActivity five = loadedFive(setting, "幼儿园");
		assertEquals(user(id).name, text(five, R.id.five_name));
		assertEquals("女", text(five, R.id.five_sex));
		assertEquals("妈妈", text(five, R.id.five_parent));
		assertEquals("2015-01-02", text(five, R.id.five_data));
	}

	@Test
	public void aFreeNicknameIsSavedAndShownOnTheProfile() throws Exception {
		String id = freshUser("男", "家");
		FiveActivity five = start(FiveActivity.class);
		assertTrue(waitFor(() -> "家".equals(text(five, R.id.five_state))));
		five.findViewById(R.id.five_name_row).performClick();
		ResetNameActivity reset = follow(five, ResetNameActivity.class);
		// The time-based suffix keeps the nickname clear of names left by earlier runs.
		String name = "新昵称" + System.nanoTime() % 100000;
		((EditText) reset.findViewById(R.id.newname)).setText(name);
		click(reset, "完成");

		// The store must hold the new name before the returned profile screen is checked.
		assertTrue(waitFor(() -> name.equals(read(() -> user(id).name))));
		FiveActivity back = follow(reset, FiveActivity.class);
		assertTrue(waitFor(() -> name.equals(text(back, R.id.five_name))));
	}

	@Test
	public void aTakenNicknameIsRefusedWithTheDialog() throws Exception {
		// Two users without babies: the first supplies a name that is already taken, and the
		// second tries to take it.
		String other = freshUser(null, null);
		String taken = user(other).name;
		String id = freshUser(null, null);
		String own = user(id).name;
		ResetNameActivity reset = start(ResetNameActivity.class);
		((EditText) reset.findViewById(R.id.newname)).setText(taken);
		click(reset, "完成");

		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("用户名已存在,\n请重新输入！", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		assertStays(reset);
		// The refused rename leaves the second user's name unchanged on the server.
		assertEquals(own, user(id).name);
		// After three more seconds of virtual time the dialog is expected to have closed by
		// itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void sexAndStageChoicesReturnToTheProfileAndAreSaved() throws Exception {
		String id = freshUser("女", "家");
		FiveActivity five = start(FiveActivity.class);
		assertTrue(waitFor(() -> "家".equals(text(five, R.id.five_state))));

		five.findViewById(R.id.five_sex_row).performClick();
		SexActivity sex = follow(five, SexActivity.class);
		// Choosing boy must save, show the success toast and return to a reloaded profile whose
		// stage is still the one registered.
		sex.findViewById(R.id.btn_boy).performClick();
		FiveActivity afterSex = loadedFive(sex, "家");
		assertTrue(toastShown("修改成功"));
		assertEquals("男", text(afterSex, R.id.five_sex));
		assertEquals("男", read(() -> user(id).baby.sex));

		afterSex.findViewById(R.id.five_state_row).performClick();
		StateActivity state = follow(afterSex, StateActivity.class);
		state.findViewById(R.id.btn_primaryschool).performClick();
		FiveActivity afterState = loadedFive(state, "小学");
		assertEquals("男", text(afterState, R.id.five_sex));
		Store.Baby baby = read(() -> user(id).baby);
		// All four baby fields are joined with bars, so the stage change must keep the sex chosen
		// earlier and the parent and date from registration.
		assertEquals("男|小学|妈妈|2015-01-02", baby.sex + "|" + baby.state + "|" + baby.parent + "|" + baby.data);
	}

	@Test
	public void pushAndSoundSwitchesSendTheirStateToTheServer() throws Exception {
		String id = freshUser(null, null);
		SettingActivity setting = start(SettingActivity.class);
		ToggleButton push = (ToggleButton) setting.findViewById(R.id.pushSwitchButton);
		ToggleButton sound = (ToggleButton) setting.findViewById(R.id.soundSwitchButton);
		assertTrue(push.isChecked() && sound.isChecked());
		push.performClick();
		assertEquals("关", push.getText().toString());
		// settings(id) renders newmessageSet/soundSet. Push off gives 0/1, then sound off gives
		// 0/0, then push back on gives 1/0. Each step polls because the save is asynchronous.
		assertTrue(waitFor(() -> "0/1".equals(read(() -> settings(id)))));
		sound.performClick();
		assertTrue(waitFor(() -> "0/0".equals(read(() -> settings(id)))));
		push.performClick();
		assertTrue(waitFor(() -> "1/0".equals(read(() -> settings(id)))));
	}

	/**
	 * Null while the user has no settings record; the failing-server test relies on this. Callers
	 * wrap it in read so the map is touched under the store's lock.
	 */
	private static String settings(String id) {
		Store.Settings s = SERVER.store().settings.get(id);
		return s == null ? null : s.newmessageSet + "/" + s.soundSet;
	}

	@Test
	public void cacheSizeIsShownAndClearedOnlyAfterConfirming() throws Exception {
		guest();
		File dir = org.robolectric.RuntimeEnvironment.getApplication().getCacheDir();
		// Empties the cache directory first, so the size shown comes only from the file written
		// next.
		com.elderel.util.DataCleanManager.deleteFolderFile(dir.getPath(), false);
		File file = new File(dir, "piece");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// 3072 bytes / 1024 = 3.0, hence the "3.0KB" label expected.
			out.write(new byte[3072]);
		}
		SettingActivity setting = start(SettingActivity.class);
		assertEquals("3.0KB", text(setting, R.id.cache));

		setting.findViewById(R.id.empty_layout).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		// Cancelling keeps the file and leaves the label unchanged.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(file.exists());
		assertEquals("3.0KB", text(setting, R.id.cache));

		setting.findViewById(R.id.empty_layout).performClick();
		// Confirming clears the cache. The label is polled because it changes to 0Byte
		// asynchronously, and the file must then be gone.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> "0Byte".equals(text(setting, R.id.cache))));
		assertFalse(file.exists());
	}

	@Test
	public void aboutOpensIntroducePrivacyAndSendsFeedback() throws Exception {
		guest();
		AboutUsActivity about = start(AboutUsActivity.class);
		click(about, "功能介绍");
		IntroduceActivity intro = follow(about, IntroduceActivity.class);
		// The expected text comes from the store's about entry rather than being written into the
		// test.
		String introText = read(() -> SERVER.store().texts.get("about").content);
		assertTrue(waitFor(() -> introText.equals(text(intro, R.id.intro_content))));
		click(intro, "返回");

		AboutUsActivity about2 = follow(intro, AboutUsActivity.class);
		click(about2, "隐私政策");
		PrivacyActivity privacy = follow(about2, PrivacyActivity.class);
		String privacyText = read(() -> SERVER.store().texts.get("privacy").content);
		assertTrue(waitFor(() -> privacyText.equals(text(privacy, R.id.intro_content))));
		assertEquals("隐私政策", text(privacy, R.id.intro_title));
		click(privacy, "返回");

		AboutUsActivity about3 = follow(privacy, AboutUsActivity.class);
		click(about3, "意见反馈");
		OpinionActivity opinion = follow(about3, OpinionActivity.class);
		int before = read(() -> SERVER.store().feedback.size());
		((EditText) opinion.findViewById(R.id.edt_opinion)).setText("   ");
		click(opinion, "提交");
		assertEquals("意见不能为空", ShadowToast.getTextOfLatestToast());
		assertStays(opinion);
		assertEquals(before, (int) read(() -> SERVER.store().feedback.size()));

		String content = "希望增加更多测评" + System.nanoTime();
		((EditText) opinion.findViewById(R.id.edt_opinion)).setText(content);
		click(opinion, "提交");
		assertTrue(toastShown("提交成功"));
		follow(opinion, AboutUsActivity.class);
		// read hands back the store's own list, so the scan below runs inside read again to hold
		// the lock while iterating.
		List<Store.Feedback> all = read(() -> SERVER.store().feedback);
		assertTrue(read(() -> all.stream().anyMatch(f -> content.equals(f.content))));
	}

	@Test
	public void vipScreenLeadsToTheCodeWhichIsRefused() throws Exception {
		String id = freshUser(null, null);
		MainActivity main = start(MainActivity.class);
		main.findViewById(R.id.vip).performClick();
		ToBeVipActivity vip = follow(main, ToBeVipActivity.class);
		assertTrue(waitFor(() -> "您还不是VIP".equals(text(vip, R.id.vip_state))));
		vip.findViewById(R.id.btn_cdkey).performClick();

		CdKeyActivity cdkey = follow(vip, CdKeyActivity.class);
		((EditText) cdkey.findViewById(R.id.edt_code)).setText("VIP2016");
		click(cdkey, "提交");
		assertTrue(toastShown("兑换码无效"));
		// The refused code is still recorded on the server as this user's try.
		assertTrue(read(() -> SERVER.store().codeTries.stream().anyMatch(c -> id.equals(c.userId) && "VIP2016".equals(c.code))));
		click(cdkey, "返回");

		ToBeVipActivity again = follow(cdkey, ToBeVipActivity.class);
		assertTrue(waitFor(() -> "您还不是VIP".equals(text(again, R.id.vip_state))));
	}

	@Test
	public void aFailingServerIsReportedAsSuch() throws Exception {
		String id = freshUser(null, null);
		// The originals are kept so finally can restore them even when an assertion fails.
		String nickname = Const.web_nickname;
		String set = Const.web_set;
		try {
			// Both endpoints point at a loopback address the requests cannot reach, so each save
			// fails to connect.
			Const.web_nickname = "http://127.0.0.1:1/x";
			Const.web_set = "http://127.0.0.1:1/x";
			ResetNameActivity reset = start(ResetNameActivity.class);
			((EditText) reset.findViewById(R.id.newname)).setText("free" + System.nanoTime());
			click(reset, "完成");
			// The nickname save and the settings switch expect the same network toast, trailing
			// space included.
			assertTrue(toastShown("请查看网络 "));
			assertStays(reset);

			// Clears the toasts recorded so far, so the next check can only be met by the settings
			// screen.
			ShadowToast.reset();
			SettingActivity setting = start(SettingActivity.class);
			setting.findViewById(R.id.soundSwitchButton).performClick();
			assertTrue(toastShown("请查看网络 "));
			// The failed switch leaves no settings record for the user.
			assertNull(read(() -> settings(id)));
		} finally {
			Const.web_nickname = nickname;
			Const.web_set = set;
		}
	}
}
