/*
 * Robolectric tests that drive the expert list, an expert's profile, its services popup,
 * consulting and applying against the shared test server, reading SERVER.store() under its lock to
 * work out what each screen should show. The helpers build on each other: expertList waits until
 * the list holds one row per stored expert, and profile opens a row from that list. Several tests
 * point static Const URLs at a dead loopback port or at a local server with fixed replies, and
 * restore the saved URLs in finally because those fields are shared by every later test.
 */
package com.elderel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyroro.listviewrefresh.XListView;
import com.elderel.AppTestBase;
import com.elderel.R;
import com.elderel.dialog.MyCustomDialog;
import com.elderel.http.Const;
import com.example.slidemenu.ShowActivity;
import com.example.slidemenu.SlideBottomPanel;

import server.Store;

/** J28-J32: the expert list, an expert's profile, the services popup, consulting and applying. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class ExpertJobsTest extends AppTestBase {

	/**
	 * Depth-first search for the first TextView whose whole text equals text; children are visited
	 * in index order, so the first match in that order wins, and null means the subtree has none.
	 */
	private static View withText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = withText(((ViewGroup) root).getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/**
	 * Searches the whole window from its decor view; the assertion fails with the searched text as
	 * message instead of a NullPointerException on a missing view.
	 */
	private static void click(Activity a, String text) {
		View v = withText(a.getWindow().getDecorView(), text);
		assertNotNull(text, v);
		v.performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The list's shown rows (header and footer left out). */
	private static List<View> rows(ListView list, int count) {
		List<View> rows = new ArrayList<View>();
		// Rows exist as children only once laid out, so this waits for the adapter and for enough
		// children to cover the headers plus count rows.
		waitFor(() -> list.getAdapter() != null && list.getChildCount() >= count + list.getHeaderViewsCount());
		for (int i = 0; i < count; i++) {
			// Child indexes start at the first visible position, so row i is child headers minus
			// first visible plus i; with one header and first visible 0, row 0 is child 1.
			rows.add(list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition() + i));
		}
		return rows;
	}

	/**
	 * Experts are users whose role is the string "2", in the users map's iteration order; the
	 * first test checks that the screen lists them in this same order.
	 */
	private static List<Store.User> experts() {
		List<Store.User> l = new ArrayList<Store.User>();
		// The store is also touched by the server's threads, so its maps are read while holding
		// the store's own lock.
		synchronized (SERVER.store()) {
			for (Store.User u : SERVER.store().users.values()) {
				if ("2".equals(u.role)) {
					l.add(u);
				}
			}
		}
		return l;
	}

	private static ExpertActivity expertList() {
		ExpertActivity a = start(ExpertActivity.class);
		ListView list = (ListView) a.findViewById(R.id.expertlist);
		// The adapter count includes header and footer views, so both are subtracted before
		// comparing with the number of stored experts.
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount()
				- list.getHeaderViewsCount() - list.getFooterViewsCount() == experts().size()));
		return a;
	}

	private static ShowActivity profile(int index) {
		ExpertActivity a = expertList();
		ListView list = (ListView) a.findViewById(R.id.expertlist);
		rows(list, experts().size()).get(index).performClick();
		// Returns the ShowActivity started by the clicked row, so profile(i) opens the i-th expert
		// in store order.
		return follow(a, ShowActivity.class);
	}

	private static PopupWindow popup(ShowActivity a) {
		// Reads the private popupWindow field by reflection; callers check for null before asking
		// whether it is showing.
		return ReflectionHelpers.getField(a, "popupWindow");
	}

	private static int wishes() {
		synchronized (SERVER.store()) {
			// Callers compare this count before and after a submit to see whether exactly one wish
			// was stored.
			return SERVER.store().wishes.size();
		}
	}

	@Test
	public void expertListPagesAndOpensTheProfile() throws Exception {
		guest();
		List<Store.User> experts = experts();
		// The second expert's articles and comments are counted straight from the store to compare
		// with the profile's two counters.
		Store.User e = experts.get(1);
		int articles = 0, comments = 0;
		synchronized (SERVER.store()) {
			for (Store.Article x : SERVER.store().articles.values()) {
				articles += e.id.equals(x.expertId) ? 1 : 0;
			}
			for (Store.Comment x : SERVER.store().comments.values()) {
				comments += e.id.equals(x.authorId) ? 1 : 0;
			}
		}
		ExpertActivity a = expertList();
		ListView list = (ListView) a.findViewById(R.id.expertlist);
		List<View> rows = rows(list, experts.size());
		for (int i = 0; i < experts.size(); i++) {
			assertEquals(experts.get(i).name, text(rows.get(i), R.id.ename));
			assertEquals(experts.get(i).professional, text(rows.get(i), R.id.eprofessional));
		}
		// load more asks for the experts after the last one shown: none, so no row is repeated
		((View) withText(list, "查看更多").getParent()).performClick();
		assertTrue(waitFor(() -> withText(list, "没有更多了") != null));
		// After load more, the row count still equals the expert total, so the extra page added
		// nothing.
		assertEquals(experts.size(), list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

		// Rows are fetched again because loading more may have rebuilt the list's children.
		rows(list, experts.size()).get(1).performClick();
		ShowActivity s = follow(a, ShowActivity.class);
		assertEquals(e.name, text(s, R.id.name));
		assertEquals(e.location, text(s, R.id.location));
		assertEquals(e.professional, text(s, R.id.message));
		assertEquals(e.introduction, text(s, R.id.introduction));
		assertEquals(articles + "", text(s, R.id.wenzhang));
		assertEquals(comments + "", text(s, R.id.gongxian));
	}

	/**
	 * Row-level variant of text: looks the id up inside one row view rather than the whole
	 * activity.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void expertListAndProfileTakeEmptyAndDatalessReplies() throws Exception {
		guest();
		// A one-element array lets later lines change the reply body in place without restarting
		// the server.
		String[] body = { "{\"code\":\"10200\",\"data\":[]}" };
		com.sun.net.httpserver.HttpServer server = answering(body);
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/x";
		// The four static URLs are saved so finally can restore them whatever the test does.
		String exp = Const.web_exp, perinfo = Const.web_perinfo, show = Const.web_show, con = Const.web_con;
		try {
			// no experts: no load more to pull
			Const.web_exp = url;
			ExpertActivity a = start(ExpertActivity.class);
			XListView list = (XListView) a.findViewById(R.id.expertlist);
			assertTrue(waitFor(() -> list.getAdapter() != null && a.findViewById(R.id.eprogress).getVisibility() == View.GONE));
			// The footer is the adapter's last item and its first child is the load-more view,
			// which must stay hidden with no experts; it is clicked anyway to show that does
			// nothing harmful.
			View footer = ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
			assertEquals(View.GONE, footer.getVisibility());
			footer.performClick();
			// error replies without data for the list, the drawer's profile and an expert's page
			body[0] = "{\"code\":\"10400\",\"msg\":\"专家不存在\"}";
			Const.web_perinfo = Const.web_show = Const.web_con = url;
			ExpertActivity b = start(ExpertActivity.class);
			XListView list2 = (XListView) b.findViewById(R.id.expertlist);
			// mPullRefreshing false means the list left its refreshing state after the error
			// reply.
			assertTrue(waitFor(() -> list2.getAdapter() != null && b.findViewById(R.id.eprogress).getVisibility() == View.GONE && !list2.mPullRefreshing));
			// The profile is opened directly with an expert id extra so every profile request
			// meets the error reply.
			ShowActivity s = start(ShowActivity.class, new android.content.Intent(b, ShowActivity.class).putExtra("id", experts().get(0).id));
			ListView wenzhang = (ListView) s.findViewById(R.id.wenzhanglist), gongxian = (ListView) s.findViewById(R.id.gongxianlist);
			assertTrue(waitFor(() -> wenzhang.getAdapter() != null && gongxian.getAdapter() != null));
			// Both lists must be empty; checking the sum covers both at once.
			assertEquals(0, wenzhang.getAdapter().getCount() + gongxian.getAdapter().getCount());
			assertFalse(s.isFinishing());
		} finally {
			Const.web_exp = exp;
			Const.web_perinfo = perinfo;
			Const.web_show = show;
			Const.web_con = con;
			server.stop(0);
		}
	}

	@Test
	public void profileListsArticlesAndContributions() throws Exception {
		guest();
		Store.User e = experts().get(0);
		List<Store.Article> articles = new ArrayList<Store.Article>();
		List<Store.Comment> comments = new ArrayList<Store.Comment>();
		synchronized (SERVER.store()) {
			for (Store.Article x : SERVER.store().articles.values()) {
				if (e.id.equals(x.expertId)) {
					// Inserting at index 0 reverses store order, so element 0 is the last stored
					// item, which the test expects as each list's first row.
					articles.add(0, x);
				}
			}
			for (Store.Comment x : SERVER.store().comments.values()) {
				if (e.id.equals(x.authorId)) {
					comments.add(0, x);
				}
			}
		}
		ShowActivity s = profile(0);
		ListView wenzhang = (ListView) s.findViewById(R.id.wenzhanglist);
		ListView gongxian = (ListView) s.findViewById(R.id.gongxianlist);
		assertTrue(waitFor(() -> wenzhang.getAdapter() != null && wenzhang.getAdapter().getCount() == articles.size()
				&& gongxian.getAdapter() != null && gongxian.getAdapter().getCount() == comments.size()));
		View article = rows(wenzhang, articles.size()).get(0);
		assertEquals(articles.get(0).title, text(article, R.id.stitle));
		article.performClick();
		// An article row starts ContentActivity with the article id in the pushId extra.
		assertEquals(articles.get(0).id, follow(s, ContentActivity.class).getIntent().getStringExtra("pushId"));

		s.findViewById(R.id.btngongxian).performClick();
		assertEquals(View.GONE, wenzhang.getVisibility());
		assertEquals(View.VISIBLE, gongxian.getVisibility());
		View contribution = rows(gongxian, comments.size()).get(0);
		assertEquals(comments.get(0).content, text(contribution, R.id.content));
		contribution.performClick();
		// A contribution row starts QShowActivity with the comment's post id in the searchId
		// extra.
		assertEquals(comments.get(0).postId, follow(s, QShowActivity.class).getIntent().getStringExtra("searchId"));
		s.findViewById(R.id.btnwenzhang).performClick();
		assertEquals(View.VISIBLE, wenzhang.getVisibility());

		// a tap on the hidden bottom panel shows it; Back hides it first, then leaves
		SlideBottomPanel sbv = (SlideBottomPanel) s.findViewById(R.id.sbv);
		// The sliding panel is the last child of SlideBottomPanel.
		View panel = sbv.getChildAt(sbv.getChildCount() - 1);
		// Aims two pixels below the panel's drawn top, which includes its translation while
		// hidden.
		float y = panel.getTop() + panel.getTranslationY() + 2;
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart form a tap.
		sbv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		sbv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
		assertTrue(sbv.isPanelShowing());
		// The first Back only closes the panel; the activity must still be running.
		s.onBackPressed();
		assertFalse(sbv.isPanelShowing());
		assertFalse(s.isFinishing());
		click(s, "返回");
		follow(s, ExpertActivity.class);
		assertTrue(s.isFinishing());
	}

	@Test
	public void servicesPopupSendsTheChoiceAndCancelCloses() throws Exception {
		guest();
		Store.User e = experts().get(2);
		// profile(2) opens the same expert as experts().get(2), so the wish can be matched to
		// e.id.
		ShowActivity s = profile(2);
		TextView more = (TextView) s.findViewById(R.id.more);
		more.performClick();
		assertTrue(popup(s).isShowing());
		// While the popup shows, the more button reads "取消" and a second tap closes it, restoring
		// "更多服务".
		assertEquals("取消", more.getText().toString());
		more.performClick();
		assertFalse(popup(s) != null && popup(s).isShowing());
		assertEquals("更多服务", more.getText().toString());

		more.performClick();
		View v = popup(s).getContentView();
		v.findViewById(R.id.consult).performClick();
		v.findViewById(R.id.rest).performClick();
		((EditText) v.findViewById(R.id.edt)).setText("周末讲座");
		int before = wishes();
		withText(v, "提交").performClick();
		assertTrue(waitFor(() -> wishes() == before + 1));
		Store.Wish w;
		synchronized (SERVER.store()) {
			// Wishes is an indexed list, so the new wish sits at the old size.
			w = SERVER.store().wishes.get(before);
		}
		assertEquals(e.id, w.expertId);
		// Only the prefix and suffix are checked, so the middle part of the comma-joined choices
		// is left open.
		assertTrue(w.content, w.content.startsWith("在线咨询,") && w.content.endsWith(",其他:周末讲座"));
		assertFalse(popup(s) != null && popup(s).isShowing());
		assertEquals("更多服务", more.getText().toString());
	}

	@Test
	public void servicesPopupRefusesAnEmptyChoice() throws Exception {
		guest();
		ShowActivity s = profile(0);
		s.findViewById(R.id.more).performClick();
		View v = popup(s).getContentView();
		int before = wishes();
		withText(v, "提交").performClick();
		// Submitting with nothing ticked shows a toast and stores nothing.
		assertTrue(toastShown("没有输入相关内容"));
		// "other" ticked with no text, then an option ticked and unticked again
		v.findViewById(R.id.rest).performClick();
		v.findViewById(R.id.train).performClick();
		v.findViewById(R.id.train).performClick();
		// Reset so the next toastShown cannot match the earlier toast.
		ShadowToast.reset();
		withText(v, "提交").performClick();
		assertTrue(toastShown("没有输入相关内容"));
		assertEquals(before, wishes());
		// A refused submit keeps the popup open.
		assertTrue(popup(s).isShowing());
	}

	@Test
	public void consultAndApplyForSignedInUser() throws Exception {
		signIn("mama", "123456");
		ExpertActivity a = expertList();
		click(a, "在线咨询");
		ConsultActivity c = follow(a, ConsultActivity.class);
		// Opening the consult screen finishes the expert list.
		assertTrue(a.isFinishing());
		assertNotNull(c.findViewById(R.id.edt_consult));

		a = expertList();
		click(a, "申请专家");
		BExpertActivity b = follow(a, BExpertActivity.class);
		b.edt_name.setText("张老师");
		b.edt_phone.setText("13800000000");
		b.edt_content.setText("儿童心理咨询师");
		int before;
		// Applications is read under the lock so the new entry can be found at the old size.
		synchronized (SERVER.store()) {
			before = SERVER.store().applications.size();
		}
		click(b, "提交申请");
		assertTrue(toastShown("提交成功"));
		follow(b, ExpertActivity.class);
		Store.Application app;
		synchronized (SERVER.store()) {
			app = SERVER.store().applications.get(before);
		}
		assertEquals("张老师", app.name);
		assertEquals("13800000000", app.phone);
		// The stored application carries user id "1" for the signed-in account.
		assertEquals("1", app.userId);
	}

	@Test
	public void guestIsPromptedToLogIn() throws Exception {
		guest();
		for (String button : new String[] { "在线咨询", "申请专家" }) {
			ExpertActivity a = expertList();
			// Reset so the latest dialog can only come from this click.
			ShadowDialog.reset();
			click(a, button);
			assertTrue(ShadowDialog.getLatestDialog() instanceof MyCustomDialog);
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			// The guest path starts no activity; it only shows the log-in prompt.
			assertNull(shadowOf(a).getNextStartedActivity());
			assertFalse(a.isFinishing());
		}
	}

	@Test
	public void failingServerShowsFailure() throws Exception {
		signIn("baba", "123456");
		String exp = Const.web_exp, more = Const.web_more, apply = Const.web_apply;
		try {
			ShowActivity s = profile(1);
			// Port 1 on loopback has nothing listening, so each request fails at once.
			Const.web_exp = "http://127.0.0.1:1/x";
			ExpertActivity a = start(ExpertActivity.class);
			// The list failure toast is "失败" followed by a space.
			assertTrue(toastShown("失败 "));
			// the spinner gives way to the list, which can be pulled again
			XListView list = (XListView) a.findViewById(R.id.expertlist);
			assertTrue(waitFor(() -> a.findViewById(R.id.eprogress).getVisibility() == View.GONE
					&& a.findViewById(R.id.econtain).getVisibility() == View.VISIBLE && !list.mPullRefreshing));

			Const.web_more = "http://127.0.0.1:1/x";
			s.findViewById(R.id.more).performClick();
			// Ticking one option makes the choice non-empty, so the submit reaches the failing
			// URL.
			popup(s).getContentView().findViewById(R.id.serve).performClick();
			withText(popup(s).getContentView(), "提交").performClick();
			assertTrue(toastShown("失败"));

			Const.web_apply = "http://127.0.0.1:1/x";
			BExpertActivity b = start(BExpertActivity.class);
			b.edt_name.setText("王老师");
			b.edt_phone.setText("13900000000");
			click(b, "提交申请");
			assertTrue(toastShown("提交失败"));
			// A failed application stays on the form.
			assertNull(shadowOf(b).getNextStartedActivity());
		} finally {
			Const.web_exp = exp;
			Const.web_more = more;
			Const.web_apply = apply;
		}
	}
}
