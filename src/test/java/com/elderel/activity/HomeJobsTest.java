/*
 * Robolectric tests for the assessment list on GameActivity, the side drawer several screens
 * share, leaving with two presses of Back, and the drawing of the drawer's radar header. Tests
 * either add rows to SERVER.store() and remove them in finally, or point static Const URLs at a
 * dead loopback port or a local server with fixed replies and restore them afterwards. Row helpers
 * read the adapter wrapped inside HeaderViewListAdapter so headers and footers are not counted,
 * and build the footer and refresh header from the adapter itself. The two NATIVE graphics tests
 * render the drawer header into a bitmap and inspect its pixels.
 */
package com.elderel.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyroro.listviewrefresh.FreshTimeDBUtil;
import com.cyroro.listviewrefresh.XListView;
import com.elderel.AppTestBase;
import com.elderel.R;
import com.elderel.dialog.MyCustomDialog;
import com.elderel.http.Const;
import com.example.myview1.MyView;

import com.sun.net.httpserver.HttpServer;

import server.Store;

/** J7 assessment list, J8 drawer, J9 leaving the app (issue 6). */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends AppTestBase {

	// ---------------------------------------------------------------- J7

	@Test
	public void assessmentListLoadsPagesRefreshesAndOpensAPage() throws Exception {
		// Ids added here are removed in finally so later tests see only the store's own
		// assessments.
		List<String> added = new ArrayList<String>();
		try {
			// Adds assessments 991 to 996, each stamped with the current time.
			for (int i = 1; i <= 6; i++) {
				added.add(addAssessment("99" + i));
			}
			WelcomeActivity welcome = start(WelcomeActivity.class);
			GameActivity game = follow(welcome, GameActivity.class);
			XListView list = game.findViewById(R.id.xListview);
			// A page holds 10 rows, newest first: 测评996 leads and row 9 is stored assessment 203.
			assertTrue(waitFor(() -> list.isShown() && rows(list) == 10));
			assertEquals("测评996", title(list, 0));
			assertEquals(SERVER.store().assessments.get("203").title, title(list, 9));

			// the footer asks for the page after the last row shown
			footer(list).performClick();
			assertTrue(waitFor(() -> rows(list) == 12));
			assertEquals(SERVER.store().assessments.get("202").title, title(list, 10));
			assertEquals(SERVER.store().assessments.get("201").title, title(list, 11));
			footer(list).performClick();
			assertTrue(waitFor(() -> "没有更多了".equals(footerText(list))));
			assertEquals(12, rows(list));

			// a pull reloads the first page; the label tells the time of the refresh before it
			new FreshTimeDBUtil(app()).addRecord("MainActivity", "MainActivity",
					String.valueOf(System.currentTimeMillis() - 2 * 3600 * 1000L));
			added.add(addAssessment("997"));
			pull(list);
			// The pull reloads only the first page, back to 10 rows, with the newly added 997 on
			// top.
			assertTrue(waitFor(() -> rows(list) == 10 && "测评997".equals(title(list, 0))));
			assertEquals("2小时前", refreshLabel(list));

			// The first data row's child index is the header count minus the first visible
			// position.
			list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition()).performClick();
			Intent page = shadowOf(game).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, page.getAction());
			// An assessment row opens its page on the server in a browser through ACTION_VIEW.
			assertEquals(SERVER.url() + "/page/assess/997.html", page.getDataString());
		} finally {
			synchronized (SERVER.store()) {
				SERVER.store().assessments.keySet().removeAll(added);
			}
		}
	}

	@Test
	public void assessmentListOnAFailingServerShowsItsToast() throws Exception {
		guest();
		String saved = Const.web_list;
		// Nothing listens on port 1, so the list request fails.
		Const.web_list = "http://127.0.0.1:1/x";
		try {
			GameActivity game = start(GameActivity.class);
			assertTrue(toastShown("失败 "));
			// After the failure the spinner is gone and the list is visible.
			assertEquals(View.GONE, game.findViewById(R.id.gprogress).getVisibility());
			assertTrue(game.findViewById(R.id.xListview).isShown());
		} finally {
			Const.web_list = saved;
		}
	}

	/** An empty page offers no load-more; a reply without the data array leaves the rows as they were. */
	@Test
	public void assessmentListStaysUpOnRepliesWithoutRows() throws Exception {
		guest();
		String[] body = { "{\"code\":\"10200\",\"data\":[]}" };
		HttpServer odd = answering(body);
		String saved = Const.web_list;
		Const.web_list = "http://127.0.0.1:" + odd.getAddress().getPort() + "/x";
		try {
			GameActivity game = start(GameActivity.class);
			XListView list = game.findViewById(R.id.xListview);
			// rows returns -1 until an adapter exists, so 0 means an adapter with no rows.
			assertTrue(waitFor(() -> list.isShown() && rows(list) == 0));
			footer(list).performClick();
			// settle gives the footer's request time to finish; the test only needs the activity
			// to survive.
			settle(1000);

			body[0] = "{\"code\":\"10200\",\"data\":[{\"assessId\":\"1\",\"assessTitle\":\"测评1\"}]}";
			pull(list);
			assertTrue(waitFor(() -> rows(list) == 1));
			// An error reply without data must leave the one row and the footer text unchanged.
			body[0] = "{\"code\":\"10500\",\"msg\":\"服务异常\"}";
			footer(list).performClick();
			settle(1000);
			assertEquals("查看更多", footerText(list));
			pull(list);
			settle(1000);
			// The pull must leave its refreshing state even on an error reply.
			assertFalse(list.mPullRefreshing);
			assertEquals("测评1", title(list, 0));
			assertFalse(game.isFinishing());

			// no network: the footer and a pulled header stop
			Const.web_list = "http://127.0.0.1:1/x";
			footer(list).performClick();
			settle(1000);
			assertEquals("查看更多", footerText(list));
			pull(list);
			settle(500);
			assertFalse(list.mPullRefreshing);
		} finally {
			Const.web_list = saved;
			odd.stop(0);
		}
	}

	// ---------------------------------------------------------------- J8

	@Test
	public void drawerShowsTheMemberAndLeadsToEachScreen() throws Exception {
		// nanoTime keeps the login name unique across runs against the same store.
		String name = "home" + System.nanoTime();
		post("/alading/user/register.json", "token=&loginName=" + name + "&password=pw&name=" + name);
		synchronized (SERVER.store()) {
			for (Store.User u : SERVER.store().users.values()) {
				if (u.loginName.equals(name)) {
					// Radar values are written straight into the store before sign-in, so the
					// profile reply carries them.
					u.radar = new int[] { 2, 7, 3, 9, 5 };
				}
			}
		}
		signIn(name, "pw");
		GameActivity game = start(GameActivity.class);
		ListView drawer = drawerList(game, R.id.gleft_listview);
		assertEquals(name, ((TextView) drawer.getChildAt(1).findViewById(R.id.log_btn)).getText().toString());
		MyView radar = drawer.getChildAt(0).findViewById(R.id.mv1);
		java.lang.reflect.Field levels = MyView.class.getDeclaredField("mLevelNums");
		levels.setAccessible(true);
		// mLevelNums is private to MyView and read by reflection; these are the levels expected
		// for the five values above.
		assertArrayEquals(new int[] { 30, 80, 39, 99, 59 }, (int[]) levels.get(radar));
		ImageView avatar = (ImageView) radar.getChildAt(0);
		// The avatar counts as loaded once its drawable no longer comes from the about_icon
		// resource.
		assertTrue(waitFor(() -> avatar.getDrawable() != null
				&& shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.about_icon));

		DrawerLayout layout = game.findViewById(R.id.gdrawerlayout);
		View menu = game.findViewById(R.id.gmove);
		menu.performClick();
		// settles draws while waiting so the drawer's slide animation can finish.
		assertTrue(settles(game, () -> layout.isDrawerOpen(Gravity.LEFT)));
		menu.performClick();
		assertTrue(settles(game, () -> !layout.isDrawerVisible(Gravity.LEFT)));

		// Index is the drawer row; null marks the member's name row, which starts nothing.
		Class<?>[] screens = { FiveActivity.class, null, GameActivity.class, MainActivity.class,
				QuestionsActivity.class, ExpertActivity.class, SearchActivity.class, CollectionActivity.class,
				MessageActivity.class, MyQuestionActivity.class, SettingActivity.class, AboutUsActivity.class };
		for (int row = 0; row < screens.length; row++) {
			Intent next = clickRow(game, drawer, row);
			assertEquals("row " + row, screens[row] == null ? null : screens[row].getName(),
					next == null ? null : next.getComponent().getClassName());
		}
		// Leaving by drawer rows finishes the game list.
		assertTrue(game.isFinishing());
	}

	@Test
	public void guestGetsTheLogInRowAndThePromptOnRowsSevenToNine() throws Exception {
		guest();
		GameActivity game = start(GameActivity.class);
		ListView drawer = drawerList(game, R.id.gleft_listview);
		assertEquals("登录", ((TextView) drawer.getChildAt(1).findViewById(R.id.log_btn)).getText().toString());
		MyView radar = drawer.getChildAt(0).findViewById(R.id.mv1);
		assertEquals(R.drawable.default_head,
				shadowOf(((ImageView) radar.getChildAt(0)).getDrawable()).getCreatedFromResId());

		// For a guest, rows 7 to 9 start nothing and show the log-in prompt instead.
		for (int row = 7; row <= 9; row++) {
			ShadowDialog.reset();
			assertNull("row " + row, clickRow(game, drawer, row));
			Dialog prompt = ShadowDialog.getLatestDialog();
			assertTrue("row " + row, prompt instanceof MyCustomDialog && prompt.isShowing());
		}
		assertFalse(game.isFinishing());
		// The prompt's log-in button starts LoginActivity and finishes the current screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.log).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		assertTrue(game.isFinishing());

		GameActivity again = start(GameActivity.class);
		// A guest's row 1 reads 登录 and starts LoginActivity directly.
		assertEquals(LoginActivity.class.getName(),
				clickRow(again, drawerList(again, R.id.gleft_listview), 1).getComponent().getClassName());
	}

	@Test
	public void drawersThatDifferedNowMatch() throws Exception {
		guest();
		// About's row 2 opened About again
		AboutUsActivity about = start(AboutUsActivity.class);
		assertEquals(GameActivity.class.getName(),
				clickRow(about, drawerList(about, R.id.gleft_listview), 2).getComponent().getClassName());

		// My questions stayed under the game list, so Back twice there did not leave the app
		signIn("mama", "123456");
		MyQuestionActivity mine = start(MyQuestionActivity.class);
		assertEquals(GameActivity.class.getName(),
				clickRow(mine, drawerList(mine, R.id.myleft_listview), 2).getComponent().getClassName());
		assertTrue(mine.isFinishing());

		// Search and favourites built the drawer on a timer: a failed profile request crashed them
		String saved = Const.web_perinfo;
		Const.web_perinfo = "http://127.0.0.1:1/x";
		try {
			for (Class<? extends Activity> c : new Class[] { SearchActivity.class, CollectionActivity.class }) {
				ShadowToast.reset();
				Activity a = start(c);
				assertTrue(c.getSimpleName(), toastShown("失败 "));
				// Idles the main looper two seconds so any timer-built drawer runs after the
				// failed profile request.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
				assertFalse(a.isFinishing());
			}
		} finally {
			Const.web_perinfo = saved;
		}
	}

	/** A profile reply without its data object leaves each drawer screen up. */
	@Test
	public void drawerScreensStayUpOnAProfileWithoutData() throws Exception {
		guest();
		// A reply with an error code and no data object, sent for every profile request.
		HttpServer odd = answering(new String[] { "{\"code\":\"10401\",\"msg\":\"请先登录\"}" });
		String saved = Const.web_perinfo;
		Const.web_perinfo = "http://127.0.0.1:" + odd.getAddress().getPort() + "/x";
		try {
			for (Class<? extends Activity> c : new Class[] { GameActivity.class, MainActivity.class,
					SettingActivity.class, AboutUsActivity.class, SearchActivity.class, CollectionActivity.class }) {
				Activity a = start(c);
				// Time for the profile request and any drawer timer to run.
				settle(1500);
				assertFalse(c.getSimpleName(), a.isFinishing());
			}
		} finally {
			Const.web_perinfo = saved;
			odd.stop(0);
		}
	}

	// ---------------------------------------------------------------- J9

	@Test
	public void backTwiceWithinThreeSecondsLeaves() throws Exception {
		guest();
		GameActivity game = start(GameActivity.class);
		game.onBackPressed();
		assertEquals("再次点击退出", ShadowToast.getTextOfLatestToast());
		assertFalse(game.isFinishing());

		// Waiting over three seconds makes the next Back count as a first press again.
		Thread.sleep(3100);
		ShadowToast.reset();
		game.onBackPressed();
		assertEquals("再次点击退出", ShadowToast.getTextOfLatestToast());
		assertFalse(game.isFinishing());

		// A second Back within three seconds finishes the activity.
		game.onBackPressed();
		assertTrue(game.isFinishing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void drawerRadarShowsItsFiveLabelsWhole() throws Exception {
		guest();
		GameActivity game = start(GameActivity.class);
		View head = drawerList(game, R.id.gleft_listview).getChildAt(0);
		Bitmap b = Bitmap.createBitmap(head.getWidth(), head.getHeight(), Bitmap.Config.ARGB_8888);
		head.draw(new Canvas(b));
		// the labels are the only light grey to white drawn: none may reach an edge, where it would be cut
		for (int x = 0; x < b.getWidth(); x++) {
			for (int y = 0; y < b.getHeight(); y++) {
				boolean edge = x == 0 || y == 0 || x == b.getWidth() - 1 || y == b.getHeight() - 1;
				// Red and blue both above 0x80 marks light grey to white; any such pixel on the
				// bitmap's border means a label was cut off.
				assertFalse(x + "," + y, edge && Color.red(b.getPixel(x, y)) > 0x80 && Color.blue(b.getPixel(x, y)) > 0x80);
			}
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void drawerRadarOutlineRunsThroughItsDataPoints() throws Exception {
		guest();
		GameActivity game = start(GameActivity.class);
		View head = drawerList(game, R.id.gleft_listview).getChildAt(0);
		MyView radar = head.findViewById(R.id.mv1);
		Bitmap b = Bitmap.createBitmap(head.getWidth(), head.getHeight(), Bitmap.Config.ARGB_8888);
		head.draw(new Canvas(b));
		java.lang.reflect.Field points = MyView.class.getDeclaredField("mDataPointers");
		points.setAccessible(true);
		// Each private data point's x and y are relative to the radar view, so its left and top
		// are added.
		for (Object p : (Object[]) points.get(radar)) {
			java.lang.reflect.Field fx = p.getClass().getField("x"), fy = p.getClass().getField("y");
			fx.setAccessible(true);
			fy.setAccessible(true);
			int x = radar.getLeft() + Math.round(fx.getFloat(p)), y = radar.getTop() + Math.round(fy.getFloat(p));
			boolean green = false;
			for (int i = -1; i <= 1; i++) {
				for (int j = -1; j <= 1; j++) {
					int c = b.getPixel(x + i, y + j);
					// Green means green above 90 and at least twice the blue; a 3 by 3 box allows
					// for rounding of the point.
					green |= Color.green(c) > 90 && Color.blue(c) * 2 < Color.green(c);
				}
			}
			assertTrue(x + "," + y, green);
		}
	}

	// ---------------------------------------------------------------- helpers

	private static android.content.Context app() {
		return org.robolectric.RuntimeEnvironment.getApplication();
	}

	/**
	 * Creation time is now, so added assessments sort before the stored ones on a newest-first
	 * page.
	 */
	private static String addAssessment(String id) {
		Store.Assessment a = new Store.Assessment();
		a.id = id;
		a.title = "测评" + id;
		a.created = Store.now();
		synchronized (SERVER.store()) {
			SERVER.store().assessments.put(id, a);
		}
		return id;
	}

	private static ListAdapter rowsAdapter(ListView list) {
		ListAdapter a = list.getAdapter();
		// Unwraps HeaderViewListAdapter so counts and views exclude the header and footer.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static int rows(ListView list) {
		// Returns -1 when no adapter is set, so waits can tell no adapter from an empty one.
		return rowsAdapter(list) == null ? -1 : rowsAdapter(list).getCount();
	}

	private static String title(ListView list, int row) {
		// Builds a fresh row view from the adapter, so rows not on screen can be read too.
		View v = rowsAdapter(list).getView(row, null, list);
		return ((TextView) v.findViewById(R.id.ttitle)).getText().toString();
	}

	private static ViewGroup footer(ListView list) {
		ListAdapter a = list.getAdapter();
		// The footer is the wrapper's last item; its first child holds the load-more text.
		return (ViewGroup) ((ViewGroup) a.getView(a.getCount() - 1, null, list)).getChildAt(0);
	}

	private static String footerText(ListView list) {
		return texts(footer(list)).get(0);
	}

	private static String refreshLabel(ListView list) {
		List<String> t = texts((ViewGroup) list.getAdapter().getView(0, null, list));
		// The refresh time is the text following the "上次更新：" label in the header.
		return t.get(t.indexOf("上次更新：") + 1);
	}

	/**
	 * Collects TextView texts depth-first in child order.
	 */
	private static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	/** Pulls the list down past its header's height and lets go. */
	private static void pull(ListView list) {
		// Down at y 10, moves every 40 pixels from 50 to 450, then up at 450.
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 50; y <= 450; y += 40) {
			list.onTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.onTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 450, 0));
	}

	/** Waits for the drawer list to show its header and log-in row (the profile has arrived). */
	private static ListView drawerList(Activity a, int id) {
		ListView drawer = a.findViewById(id);
		// More than one child means the header and the log-in row are laid out.
		assertTrue(waitFor(() -> drawer.getAdapter() != null && drawer.getChildCount() > 1));
		return drawer;
	}

	private static Intent clickRow(Activity a, ListView drawer, int row) {
		// Clicks with position and id both set to row; getNextStartedActivity returns null when
		// the click started nothing.
		drawer.performItemClick(drawer.getChildAt(row), row, row);
		return shadowOf(a).getNextStartedActivity();
	}

	/** Draws the screen while waiting, so the drawer's slide animation runs. */
	private static boolean settles(Activity a, java.util.function.BooleanSupplier done) {
		View root = a.getWindow().getDecorView();
		// The bitmap is sized to the decor view and reused for each draw.
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		return waitFor(() -> {
			root.draw(new Canvas(b));
			return done.getAsBoolean();
		});
	}
}
