/*
 * Robolectric tests for the question-and-answer screens: the hot and new feeds, asking, a question
 * with its comments, likes, favourites, reports, my questions and messages. Helpers seed data
 * through HTTP posts to the test server and read its store under the store's monitor. They read
 * list rows back by flattening their TextViews into a bar-separated string. Error paths come from
 * pointing static Const URLs at an unreachable address, or at a small local HttpServer whose reply
 * a test swaps through a one-element array. Each such test restores the URLs and stops that server
 * in finally.
 */
package com.elderel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyroro.listviewrefresh.XListView;
import com.elderel.AppTestBase;
import com.elderel.R;
import com.elderel.dialog.MyCustomDialog;
import com.elderel.http.Const;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpServer;

import server.Store;

/** Issue 9, jobs J17-J24: the Q&A feeds, asking, a question with its comments, likes, reports, my questions, messages. */
@RunWith(RobolectricTestRunner.class)
public class QaJobsTest extends AppTestBase {

	/** Registers a fresh user on the server: {token, id, loginName (also the name)}. */
	private static String[] user(String prefix) throws Exception {
		// The nanoTime remainder, up to eight digits, varies the login across calls. The login
		// doubles as display name, which later assertions look for in rows.
		String login = prefix + System.nanoTime() % 100000000L;
		JSONObject d = post("/alading/user/register.json", "token=&loginName=" + login + "&password=123456&name=" + login).getJSONObject("data");
		// Callers index this array: [0] is the token for later posts, [1] the user id, and [2] the
		// login for signIn and name checks.
		return new String[] { d.getString("token"), d.getString("id"), login };
	}

	private static String ask(String[] u, String text) throws Exception {
		// The new post's id is taken from the reply's data object, and the text is URL-encoded for
		// the form body.
		return post("/alading/post/publish.json", "token=" + u[0] + "&postContent=" + URLEncoder.encode(text, "UTF-8")).getJSONObject("data").getString("id");
	}

	private static String answer(String[] u, String postId, String text) throws Exception {
		return post("/alading/comment/publish.json", "token=" + u[0] + "&postId=" + postId + "&commentContent=" + URLEncoder.encode(text, "UTF-8"))
				.getJSONObject("data").getString("id");
	}

	/**
	 * Both question screens read the post id from the searchId extra.
	 */
	private static Intent show(Class<?> cls, String postId) {
		return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("searchId", postId);
	}

	private static int rows(ListView lv) {
		// Counts data rows only, because the adapter's count includes headers and footers: 14
		// items with one header and one footer give 12. Returns zero while no adapter is set, so
		// it can be polled before the first load.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** The row the list's own adapter binds at position i. */
	private static View row(ListView lv, int i) {
		// Builds a new row view (convertView null) for data index i, shifted past the headers. It
		// shows what the adapter binds now, not a view on screen.
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	/** The load-more footer of an XListView, as the user taps it. */
	private static View footer(XListView lv) {
		// The last adapter item is the footer wrapper. Its first child is the view whose click
		// loads more and whose text shows the loading state.
		return ((ViewGroup) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv)).getChildAt(0);
	}

	private static String texts(View v) {
		// Each TextView, Buttons and EditTexts included, adds its text and a bar, and groups add
		// their children depth-first. A row showing A then B gives "A|B|", so contains("B|") finds
		// a view whose text ends with B.
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "|";
		}
		StringBuilder s = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				s.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return s.toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static View button(View v, String text) {
		// Only Buttons match, the first one found depth-first. It returns null when none does, so
		// click then throws and the test stops there.
		if (v instanceof Button && text.contentEquals(((Button) v).getText())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View b = button(((ViewGroup) v).getChildAt(i), text);
			if (b != null) {
				return b;
			}
		}
		return null;
	}

	private static void click(Activity a, String text) {
		button(a.getWindow().getDecorView(), text).performClick();
	}

	/** Types into the comment popup and sends it. */
	private static void send(String text) {
		// Running pending main-looper tasks first makes sure the popup opened by the previous
		// click is showing before it is fetched.
		idle(0);
		// The application's newest popup; tests rely on the comment popup being the latest one
		// opened.
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(p.isShowing());
		((EditText) p.getContentView().findViewById(R.id.pedt)).setText(text);
		p.getContentView().findViewById(R.id.send).performClick();
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static boolean loginPrompt() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only a showing MyCustomDialog counts as the login prompt.
		boolean shown = d instanceof MyCustomDialog && d.isShowing();
		// Dismissing the latest dialog means a later call is true only if a new prompt appears,
		// since a dismissed dialog no longer shows.
		if (d != null) {
			d.dismiss();
		}
		return shown;
	}

	private static int background(View v) {
		// The drawable resource the background was created from, compared with R.drawable ids to
		// read a button's liked or collected look.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	private static Store.Comment comment(String id) {
		synchronized (SERVER.store()) {
			return SERVER.store().comments.get(id);
		}
	}

	private static List<Store.Comment> comments(String postId) {
		List<Store.Comment> l = new ArrayList<Store.Comment>();
		synchronized (SERVER.store()) {
			for (Store.Comment c : SERVER.store().comments.values()) {
				if (c.postId.equals(postId)) {
					l.add(c);
				}
			}
		}
		// Sorting by numeric id puts "10" after "9", which string order would not; ids must parse
		// as longs.
		l.sort((x, y) -> Long.compare(Long.parseLong(x.id), Long.parseLong(y.id)));
		return l;
	}

	private static List<Store.Message> messagesTo(String userId) {
		List<Store.Message> l = new ArrayList<Store.Message>();
		synchronized (SERVER.store()) {
			// Store-list order is kept, so index 0 is the earliest message to that user.
			for (Store.Message m : SERVER.store().messages) {
				if (m.toUserId.equals(userId)) {
					l.add(m);
				}
			}
		}
		return l;
	}

	private static boolean favourite(String userId, String targetId) {
		synchronized (SERVER.store()) {
			for (Store.Favorite f : SERVER.store().favorites) {
				if (f.userId.equals(userId) && f.targetId.equals(targetId)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void hotAndNewFeedsShowEachPostWithItsCommentRefreshAndLoadMore() throws Exception {
		String[] asker = user("qa"), parent = user("qb");
		String hotPost = ask(asker, "hot question " + asker[2]);
		answer(parent, hotPost, "parent answer " + parent[2]);
		// top is the largest per-post tally: the post's likes, plus one for each comment and that
		// comment's likes. A post with 2 likes and one comment liked once scores 2 + 1 + 1 = 4.
		int top = 0;
		synchronized (SERVER.store()) {
			for (Store.Post p : SERVER.store().posts.values()) {
				int h = p.likedBy.size();
				for (Store.Comment c : SERVER.store().comments.values()) {
					h += c.postId.equals(p.id) ? 1 + c.likedBy.size() : 0;
				}
				top = Math.max(top, h);
			}
		}
		for (int i = 0; i < top; i++) {
			// Each like comes from a newly registered user and carries hotPost's id as commentId.
			// This aims to lift hotPost above every post counted above, so it lands on the first
			// hot page.
			post("/alading/comment/like.json", "token=" + user("ql")[0] + "&commentId=" + hotPost);
		}
		// At least 14 posts fill the new feed's first page of 12 and leave some for a second page.
		while (SERVER.store().posts.size() < 14) {
			ask(asker, "filler " + System.nanoTime());
		}
		guest();
		QuestionsActivity a = start(QuestionsActivity.class);
		assertEquals(a.getResources().getColor(R.color.question_selected), ((TextView) a.findViewById(R.id.texthot)).getCurrentTextColor());
		assertEquals(a.getResources().getColor(R.color.question_unselected), ((TextView) a.findViewById(R.id.textnew)).getCurrentTextColor());
		XListView hot = (XListView) a.findViewById(R.id.hotListview);
		assertTrue(waitFor(() -> rows(hot) > 0));
		// The same first page fetched directly, pageSize 12 with an empty fromId, is the reference
		// the list must match row for row.
		JSONArray data = post("/alading/post/hotList.json", "token=" + pref("token") + "&pageSize=12&fromId=").getJSONArray("data");
		assertEquals(data.length(), rows(hot));
		int mine = -1;
		for (int i = 0; i < data.length(); i++) {
			// Each hot post is expected to carry a comment. The row must show the post, its first
			// comment and that comment's author.
			JSONObject p = data.getJSONObject(i), c = p.getJSONArray("comments").getJSONObject(0);
			String shown = texts(row(hot, i));
			assertTrue(shown, shown.contains(p.getString("postContent") + "|") && shown.contains(c.getString("commentContent") + "|")
					&& shown.contains(c.getJSONObject("user").getString("name") + "|"));
			// Records the row index of hotPost, which the avatar check needs.
			mine = p.getString("id").equals(hotPost) ? i : mine;
		}
		assertTrue(mine >= 0);
		ImageView head = (ImageView) row(hot, mine).findViewById(R.id.head_img1);
		// The row's first head image loads the commenter's avatar, whose URL is built from the
		// parent user's id.
		assertTrue(ImageLoader.getInstance().getLoadingUriForView(head).startsWith(SERVER.url() + "/img/avatar" + parent[1] + ".png"));
		// The expected count after one load-more: the first page plus the page that starts after
		// the first page's last id.
		int more = data.length() + post("/alading/post/hotList.json", "token=" + pref("token") + "&pageSize=12&fromId="
				+ data.getJSONObject(data.length() - 1).getString("id")).getJSONArray("data").length();
		footer(hot).performClick();
		// Load-more is finished when the count matches and the footer no longer shows its loading
		// text.
		assertTrue(waitFor(() -> rows(hot) == more && !texts(footer(hot)).contains("正在加载")));

		a.findViewById(R.id.textnew).performClick();
		assertEquals(1, ((ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem());
		XListView news = (XListView) a.findViewById(R.id.newListview);
		assertTrue(waitFor(() -> rows(news) == 12));
		String bare = ask(asker, "bare question " + asker[2]);
		// A post made after the list loaded only appears after a header refresh, as row 0.
		news.startHeaderRefresh();
		assertTrue(waitFor(() -> texts(row(news, 0)).contains("bare question " + asker[2] + "|")));
		JSONArray first = post("/alading/post/latestList.json", "token=" + pref("token") + "&pageSize=12&fromId=").getJSONArray("data");
		for (int i = 0; i < first.length(); i++) {
			JSONObject p = first.getJSONObject(i);
			JSONArray cs = p.getJSONArray("comments");
			String shown = texts(row(news, i));
			// A post without comments shows its asker's name; one with comments shows its first
			// comment.
			assertTrue(shown, shown.contains(p.getString("postContent") + "|")
					&& (cs.length() == 0 ? shown.contains(p.getJSONObject("user").getString("name") + "|")
							: shown.contains(cs.getJSONObject(0).getString("commentContent") + "|")));
		}

		footer(news).performClick();
		assertTrue(waitFor(() -> rows(news) > 12));
		// The second page starts after the twelfth post of the first page, index 11.
		JSONArray next = post("/alading/post/latestList.json", "token=" + pref("token") + "&pageSize=12&fromId=" + first.getJSONObject(11).getString("id"))
				.getJSONArray("data");
		assertEquals(12 + next.length(), rows(news));
		assertTrue(texts(row(news, 12)).contains(next.getJSONObject(0).getString("postContent") + "|"));

		row(news, 0).performClick();
		// Opening row 0 passes the newest post's id as the searchId extra.
		assertEquals(bare, shadowOf(a).getNextStartedActivity().getStringExtra("searchId"));
	}

	/** A server on 127.0.0.1 that answers every request with body[0] after wait ms, or with status 500 while body[0] is null. */
	private static HttpServer fixed(String[] body, long wait) throws Exception {
		// Port 0 lets the system pick a free port, which tests read back through getAddress.
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/", ex -> {
			try {
				// An interrupt is ignored and the reply is still sent.
				Thread.sleep(wait);
			} catch (InterruptedException e) {
			}
			// A null body gives status 500 with length -1, which HttpServer treats as no response
			// body; otherwise the reply is 200 with the UTF-8 body. Keeping body in an array lets
			// a test change the reply between requests.
			byte[] b = body[0] == null ? new byte[0] : body[0].getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(body[0] == null ? 500 : 200, b.length == 0 ? -1 : b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		s.start();
		return s;
	}

	/** The feed shows its list with the refresh header and the progress stopped, so the user can pull again. */
	private static boolean settled(Activity a, int list, int progress) {
		XListView l = (XListView) a.findViewById(list);
		// A list still pull-refreshing, or a progress view not GONE, means the load has not
		// settled.
		return l.getVisibility() == View.VISIBLE && !l.mPullRefreshing && a.findViewById(progress).getVisibility() == View.GONE;
	}

	@Test
	public void feedsAndDrawerSurviveErrorEmptyAndFailedReplies() throws Exception {
		guest();
		String[] body = { null };
		HttpServer fake = fixed(body, 0);
		String perinfo = Const.web_perinfo, hot = Const.web_hotlist, latest = Const.web_lastlist;
		try {
			// All three endpoints go to the local stub, whose reply each pass sets through
			// body[0].
			Const.web_perinfo = Const.web_hotlist = Const.web_lastlist = "http://127.0.0.1:" + fake.getAddress().getPort() + "/x";
			// an error reply without data; a profile without its radar and feeds whose data is no array; empty feeds; no server
			String[] replies = { "{\"code\":\"10401\",\"msg\":\"请先登录\"}", "{\"code\":\"10200\",\"data\":{\"id\":\"\",\"role\":\"0\",\"name\":\"\"}}",
					"{\"code\":\"10200\",\"data\":[]}", null };
			for (String reply : replies) {
				body[0] = reply;
				// On the last pass the feeds point at an unreachable address. The profile stays on
				// the stub, which answers 500 because body[0] is null.
				if (reply == null) {
					Const.web_hotlist = Const.web_lastlist = "http://127.0.0.1:1/x";
				}
				QuestionsActivity a = start(QuestionsActivity.class);
				// Both feeds must settle whatever the reply. The reply is the failure message, so
				// a failing pass names itself.
				assertTrue(reply, waitFor(() -> settled(a, R.id.hotListview, R.id.hotprogress) && settled(a, R.id.newListview, R.id.nprogress)));
				for (int id : new int[] { R.id.hotListview, R.id.newListview }) {
					XListView l = (XListView) a.findViewById(id);
					if (reply != null && reply.endsWith("[]}")) { // nothing to load more from
						assertEquals(0, rows(l));
						assertEquals(View.GONE, footer(l).getVisibility());
						footer(l).performClick();
					}
				}
				// One second of virtual time lets this screen's delayed work run before the next
				// pass.
				idle(1000);
			}
		} finally {
			Const.web_perinfo = perinfo;
			Const.web_hotlist = hot;
			Const.web_lastlist = latest;
			fake.stop(0);
		}
	}

	@Test
	public void failedLoadMoreCanBeRetriedAndSparesAScreenLeftMeanwhile() throws Exception {
		String[] asker = user("qa"), parent = user("qb");
		while (SERVER.store().posts.size() < 14) {
			answer(parent, ask(asker, "filler " + System.nanoTime()), "filler answer");
		}
		guest();
		// A controller is used instead of start so the screen can be paused, stopped and destroyed
		// later in the test.
		ActivityController<QuestionsActivity> c = Robolectric.buildActivity(QuestionsActivity.class).setup();
		XListView hot = (XListView) c.get().findViewById(R.id.hotListview), news = (XListView) c.get().findViewById(R.id.newListview);
		assertTrue(waitFor(() -> rows(hot) > 0 && rows(news) == 12));
		idle(1500);
		String hotUrl = Const.web_hotlist, latest = Const.web_lastlist;
		try {
			Const.web_hotlist = Const.web_lastlist = "http://127.0.0.1:1/x";
			footer(hot).performClick();
			footer(news).performClick();
			// Both load-mores fail against the unreachable address and raise the network toast.
			assertTrue(toastShown("请检查网络"));
			// After a failure each footer returns to its load-more label, so the user can tap
			// again.
			assertTrue(waitFor(() -> texts(footer(hot)).contains("查看更多") && texts(footer(news)).contains("查看更多")));
			// Only the new feed's URL is restored: its retry must now add rows while the hot feed
			// keeps failing.
			Const.web_lastlist = latest;
			footer(news).performClick();
			assertTrue(waitFor(() -> rows(news) > 12));
			idle(1500);
			// the user leaves while a load-more is under way, and it fails afterwards
			Const.web_lastlist = "http://127.0.0.1:1/x";
			footer(hot).performClick();
			footer(news).performClick();
			// The screen is torn down while both load-mores are in flight. The wait then gives
			// their failures one second of real time to arrive, and the test passes if handling
			// them after destroy throws nothing.
			c.pause().stop().destroy();
			long end = System.currentTimeMillis() + 1000;
			waitFor(() -> System.currentTimeMillis() > end);
		} finally {
			Const.web_hotlist = hotUrl;
			Const.web_lastlist = latest;
		}
	}

	@Test
	public void askingAQuestionPutsItInTheFeedAndMyQuestions() throws Exception {
		String[] me = user("qq");
		signIn(me[2], "123456");
		QuestionsActivity a = start(QuestionsActivity.class);
		click(a, "提问");
		QuizActivity q = follow(a, QuizActivity.class);
		// Opening the ask screen finishes the feed, which is why the feed is followed again after
		// submitting.
		assertTrue(a.isFinishing());
		((EditText) q.findViewById(R.id.edt_quiz)).setText("my question " + me[2]);
		q.findViewById(R.id.btn_submit).performClick();
		assertTrue(toastShown("发布成功"));
		XListView news = (XListView) follow(q, QuestionsActivity.class).findViewById(R.id.newListview);
		assertTrue(waitFor(() -> rows(news) > 0 && texts(row(news, 0)).contains("my question " + me[2] + "|")));
		// A fresh user has exactly one question of their own, the one just asked.
		XListView mine = (XListView) start(MyQuestionActivity.class).findViewById(R.id.myquestionlist);
		assertTrue(waitFor(() -> rows(mine) == 1 && texts(row(mine, 0)).contains("my question " + me[2] + "|")));
	}

	@Test
	public void questionPageShowsThePostAndItsComments() throws Exception {
		guest();
		// Post 304 and its comments are expected in the server's data beforehand. Counts and texts
		// are compared with the store, not hard-coded.
		QShowActivity q = start(QShowActivity.class, show(QShowActivity.class, "304"));
		ListView list = (ListView) q.findViewById(R.id.showlist);
		List<Store.Comment> cs = comments("304");
		assertTrue(waitFor(() -> rows(list) == cs.size()));
		assertEquals("乐乐妈妈", text(q, R.id.qname));
		assertEquals(SERVER.store().posts.get("304").content, text(q, R.id.qtitle));
		assertEquals(cs.size() + "", text(q, R.id.qnum));
		for (int i = 0; i < cs.size(); i++) {
			String shown = texts(row(list, i));
			assertTrue(shown, shown.contains(cs.get(i).content + "|") && shown.contains(SERVER.store().users.get(cs.get(i).authorId).name + "|"));
		}
	}

	@Test
	public void aQuestionTheServerNoLongerHasOpensEmpty() throws Exception {
		guest();
		// Id 0 is given to both question screens, and neither may show rows.
		ListView q = (ListView) start(QShowActivity.class, show(QShowActivity.class, "0")).findViewById(R.id.showlist);
		ListView m = (ListView) start(MQShowActivity.class, show(MQShowActivity.class, "0")).findViewById(R.id.showlist2);
		// waitFor serves here only as a 1.5-second wall-clock wait for replies to arrive; its
		// result is ignored.
		long end = System.currentTimeMillis() + 1500;
		waitFor(() -> System.currentTimeMillis() > end);
		assertEquals(0, rows(q) + rows(m));
	}

	@Test
	public void commentAndReplyReloadThePostAndMessageItsAuthor() throws Exception {
		String[] asker = user("qa"), me = user("qc");
		String pid = ask(asker, "question " + asker[2]);
		signIn(me[2], "123456");
		QShowActivity q = start(QShowActivity.class, show(QShowActivity.class, pid));
		ListView list = (ListView) q.findViewById(R.id.showlist);
		// A count of 0 shows the empty post has loaded before commenting starts.
		assertTrue(waitFor(() -> "0".equals(text(q, R.id.qnum))));
		q.findViewById(R.id.btn).performClick();
		send("first answer");
		assertTrue(waitFor(() -> rows(list) == 1));
		assertTrue(texts(row(list, 0)).contains("first answer|"));
		// Tapping a comment row opens the popup as a reply to that comment.
		row(list, 0).performClick();
		send("thanks");
		assertTrue(waitFor(() -> rows(list) == 2));
		// A reply row shows the reply marker, the replied-to author's name, a colon and the text.
		assertTrue(texts(row(list, 1)).contains("回复了" + me[2] + ":thanks|"));
		List<Store.Comment> cs = comments(pid);
		// Sorted by id, the first comment is the answer and the second its reply, linked through
		// parentId.
		assertEquals(cs.get(0).id, cs.get(1).parentId);
		// The asker gets one message for the answer and one for the reply.
		assertEquals(2, messagesTo(asker[1]).size());
	}

	@Test
	public void commentingOnALongQuestionKeepsEveryCommentAndTheListInStep() throws Exception {
		String[] asker = user("qa"), parent = user("qb"), me = user("qc");
		String pid = ask(asker, "question " + asker[2]);
		// 21 answers exist before the screen opens, so the comment sent below is row 22.
		for (int i = 0; i < 21; i++) {
			answer(parent, pid, "answer " + i);
		}
		signIn(me[2], "123456");
		QShowActivity q = start(QShowActivity.class, show(QShowActivity.class, pid));
		ListView list = (ListView) q.findViewById(R.id.showlist);
		assertTrue(waitFor(() -> rows(list) == 21));
		q.findViewById(R.id.btn).performClick();
		send("answer 21");
		assertTrue(waitFor(() -> rows(list) == 22));
		// a touch after typing on keys leaves keyboard mode, and the list lays out its rows again at once
		list.onTouchModeChanged(true);
		assertEquals(22, list.getCount());
		assertTrue(texts(row(list, 0)).contains("answer 0|") && texts(row(list, 21)).contains("answer 21|"));
	}

	@Test
	public void commentsSentOverASlowOrFailingNetworkNeitherFreezeNorVanish() throws Exception {
		String[] asker = user("qa"), me = user("qc");
		String pid = ask(asker, "question " + asker[2]);
		answer(asker, pid, "first");
		signIn(me[2], "123456");
		// The one-element array holds null, so the stub waits 1.5 s and then answers 500.
		HttpServer slow = fixed(new String[1], 1500);
		String publish = Const.web_commentpublish;
		try {
			Const.web_commentpublish = "http://127.0.0.1:" + slow.getAddress().getPort() + "/x";
			QShowActivity q = start(QShowActivity.class, show(QShowActivity.class, pid));
			MQShowActivity m = start(MQShowActivity.class, show(MQShowActivity.class, pid));
			ListView list = (ListView) q.findViewById(R.id.showlist), mine = (ListView) m.findViewById(R.id.showlist2);
			assertTrue(waitFor(() -> rows(list) == 1 && rows(mine) == 1));
			// reply to a row, comment from the header, comment on my own question
			Runnable[] opens = { () -> row(list, 0).performClick(), () -> q.findViewById(R.id.btn).performClick(),
					() -> m.findViewById(R.id.pinglun2).performClick() };
			// For each way of opening the popup, sending must return within one second although
			// the reply takes 1.5 s. The failure toast must appear, and reopening the popup must
			// still hold the unsent text.
			for (Runnable open : opens) {
				open.run();
				long t = System.currentTimeMillis();
				send("lost words");
				assertTrue(System.currentTimeMillis() - t < 1000);
				assertTrue(toastShown("评论失败"));
				// Clears the toasts so the next pass's failure toast is checked afresh.
				ShadowToast.reset();
				open.run();
				idle(0);
				PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				assertEquals("lost words", ((EditText) p.getContentView().findViewById(R.id.pedt)).getText().toString());
			}
		} finally {
			Const.web_commentpublish = publish;
			slow.stop(0);
		}
	}

	@Test
	public void likeAndCollectACommentOnceEach() throws Exception {
		String[] asker = user("qa"), parent = user("qb"), me = user("qc");
		String pid = ask(asker, "question " + asker[2]);
		// A ready account is logged in to give a second kind of author. Its token sits in a
		// one-element array so answer can read u[0].
		String[] expert = { post("/alading/user/login.json", "token=&loginName=lijg&password=123456").getJSONObject("data").getString("token") };
		String[] ids = { answer(parent, pid, "parent answer"), answer(expert, pid, "expert answer") };
		signIn(me[2], "123456");
		QShowActivity q = start(QShowActivity.class, show(QShowActivity.class, pid));
		ListView list = (ListView) q.findViewById(R.id.showlist);
		assertTrue(waitFor(() -> list.getChildCount() == 2));
		// The two rows use different like and collect button ids, so the ids are paired by row
		// index.
		int[][] buttons = { { R.id.slbtn, R.id.scbtn }, { R.id.btn_like, R.id.btn_collection } };
		for (int i = 0; i < 2; i++) {
			// getChildAt indexes laid-out children, and the earlier wait on getChildCount made
			// sure both are there.
			Button like = (Button) list.getChildAt(i).findViewById(buttons[i][0]);
			Button collect = (Button) list.getChildAt(i).findViewById(buttons[i][1]);
			like.performClick();
			assertTrue(toastShown("点赞成功"));
			assertTrue(comment(ids[i]).likedBy.contains(me[1]));
			assertEquals(R.drawable.qlike, background(like));
			// A second tap must not like again; it only reports that the comment is already liked.
			// Collecting works the same way.
			like.performClick();
			assertTrue(toastShown("已经点赞！"));
			collect.performClick();
			assertTrue(toastShown("收藏成功"));
			assertEquals(R.drawable.qcollection, background(collect));
			collect.performClick();
			assertTrue(toastShown("已经收藏！"));
			// Half a second lets the favourite save reach the store before it is checked.
			idle(500);
			assertTrue(favourite(me[1], ids[i]));
		}
	}

	@Test
	public void recycledCommentRowsShowTheirOwnLikeAndCollectState() throws Exception {
		String[] asker = user("qa"), parent = user("qb"), me = user("qc");
		String pid = ask(asker, "question " + asker[2]);
		String first = answer(parent, pid, "answer 0");
		for (int i = 1; i < 12; i++) {
			answer(parent, pid, "answer " + i);
		}
		// The first comment is liked and favourited through the API before the screen opens, so
		// only its row should show the filled icons.
		post("/alading/comment/like.json", "token=" + me[0] + "&commentId=" + first);
		post("/alading/favorite/create.json", "token=" + me[0] + "&toId=" + first);
		signIn(me[2], "123456");
		QShowActivity q = start(QShowActivity.class, show(QShowActivity.class, pid));
		ListView list = (ListView) q.findViewById(R.id.showlist);
		assertTrue(waitFor(() -> rows(list) == 12 && list.getChildCount() > 0));
		assertEquals(R.drawable.qlike, background(list.getChildAt(0).findViewById(R.id.slbtn)));
		assertEquals(R.drawable.qcollection, background(list.getChildAt(0).findViewById(R.id.scbtn)));
		// Scrolls 40 px at a time, for up to 100 steps, until index 11 is visible. Each step idles
		// so the list lays out and recycles rows.
		for (int n = 0; n < 100 && list.getLastVisiblePosition() < 11; n++) {
			list.scrollListBy(40);
			idle(20);
		}
		// Row 0 must have left the screen, so any visible row reusing its view must have had its
		// state reset.
		assertTrue(list.getFirstVisiblePosition() > 0);
		for (int i = 0; i < list.getChildCount(); i++) {
			// None of the other comments is liked or collected, so each visible row must show the
			// plain icons.
			assertEquals(R.drawable.like, background(list.getChildAt(i).findViewById(R.id.slbtn)));
			assertEquals(R.drawable.collection, background(list.getChildAt(i).findViewById(R.id.scbtn)));
		}
	}

	@Test
	public void reportACommentFromItsRow() throws Exception {
		String[] asker = user("qa"), parent = user("qb"), me = user("qc");
		String pid = ask(asker, "question " + asker[2]);
		String cid = answer(parent, pid, "rude answer");
		signIn(me[2], "123456");
		QShowActivity q = start(QShowActivity.class, show(QShowActivity.class, pid));
		ListView list = (ListView) q.findViewById(R.id.showlist);
		assertTrue(waitFor(() -> list.getChildCount() == 1));
		list.getChildAt(0).findViewById(R.id.tipoff1).performClick();
		ReportActivity r = follow(q, ReportActivity.class);
		((EditText) r.findViewById(R.id.edt_report)).setText("spam");
		r.findViewById(R.id.btn_submit).performClick();
		assertTrue(toastShown("举报成功"));
		assertTrue(r.isFinishing());
		synchronized (SERVER.store()) {
			Store.Report last = SERVER.store().reports.get(SERVER.store().reports.size() - 1);
			// One concatenation checks the reporter, the reported comment and the text together.
			assertEquals(me[1] + cid + "spam", last.userId + last.commentId + last.content);
		}
	}

	@Test
	public void myQuestionsAppendOnLoadMoreAndOpenTheQuestion() throws Exception {
		String[] me = user("qm"), other = user("qo");
		ask(me, "older " + me[2]);
		String newer = ask(me, "newer " + me[2]);
		answer(other, newer, "other answer");
		signIn(me[2], "123456");
		MyQuestionActivity m = start(MyQuestionActivity.class);
		XListView list = (XListView) m.findViewById(R.id.myquestionlist);
		assertTrue(waitFor(() -> rows(list) == 2));
		idle(1000);
		// renamed meanwhile (say on another phone): a refresh shows the new name on each row
		post("/alading/user/resetName.json", "token=" + me[0] + "&name=renamed" + me[2]);
		list.startHeaderRefresh();
		assertTrue(waitFor(() -> rows(list) == 2 && !list.mPullRefreshing));
		// Newest first: the later question is row 0.
		assertTrue(texts(row(list, 0)).contains("newer " + me[2] + "|") && texts(row(list, 1)).contains("older " + me[2] + "|"));
		assertTrue(texts(row(list, 0)).contains("renamed" + me[2] + "|") && texts(row(list, 1)).contains("renamed" + me[2] + "|"));
		footer(list).performClick();
		// With two questions a load-more finds nothing, so the footer shows its no-more text and
		// no rows are added.
		assertTrue(waitFor(() -> texts(footer(list)).contains("没有更多了")));
		assertEquals(2, rows(list));

		row(list, 0).performClick();
		// Opening a question finishes the list screen, and going back starts it again.
		assertTrue(m.isFinishing());
		MQShowActivity s = follow(m, MQShowActivity.class);
		ListView show = (ListView) s.findViewById(R.id.showlist2);
		assertTrue(waitFor(() -> rows(show) == 1 && ("newer " + me[2]).equals(text(s, R.id.qtitle2))));
		s.findViewById(R.id.pinglun2).performClick();
		send("my own note");
		// The count updates first; the list is checked only after idling.
		assertTrue(waitFor(() -> "2".equals(text(s, R.id.qnum2))));
		idle(1500);
		assertEquals(2, rows(show));
		assertTrue(texts(row(show, 1)).contains("my own note|"));
		click(s, "返回");
		follow(s, MyQuestionActivity.class);
	}

	@Test
	public void emptyListsOfANewAccountOfferNoLoadMore() throws Exception {
		signIn(user("qe")[2], "123456");
		Activity[] screens = { start(CollectionActivity.class), start(MessageActivity.class), start(MyQuestionActivity.class) };
		int[] ids = { R.id.clistview, R.id.messagelist, R.id.myquestionlist };
		for (int i = 0; i < ids.length; i++) {
			XListView list = (XListView) screens[i].findViewById(ids[i]);
			assertTrue(waitFor(() -> list.getAdapter() != null));
			idle(1000);
			assertEquals(0, rows(list));
			assertEquals(View.GONE, footer(list).getVisibility());
			footer(list).performClick();
			idle(1000);
		}
	}

	/** A server on 127.0.0.1 answering body[0] to every request (1.5 s late on a path ending in "slow"), counting them in hits[0]. */
	private static com.sun.net.httpserver.HttpServer fixed(String[] body, int[] hits) throws Exception {
		// Unlike the other stub, body[0] must not be null here. A request interrupted during its
		// wait gets no response at all.
		com.sun.net.httpserver.HttpServer s = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/", ex -> {
			try {
				Thread.sleep(ex.getRequestURI().getPath().endsWith("slow") ? 1500 : 0);
			} catch (InterruptedException e) {
				return;
			}
			byte[] b = body[0].getBytes(java.nio.charset.StandardCharsets.UTF_8);
			// A request is counted only once its reply is about to go out.
			hits[0]++;
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		s.start();
		return s;
	}

	@Test
	public void myQuestionsAndMessagesStopLoadingWhenTheServerFailsOrAnswersWithoutData() throws Exception {
		String[] me = user("qf"), other = user("qo");
		answer(other, ask(me, "question " + me[2]), "an answer");
		signIn(me[2], "123456");
		// A profile reply holding only the id and name.
		String[] body = { "{\"code\":\"10200\",\"data\":{\"id\":\"" + me[1] + "\",\"name\":\"" + me[2] + "\"}}" };
		com.sun.net.httpserver.HttpServer server = fixed(body, new int[1]);
		String perinfo = Const.web_perinfo, mine = Const.web_myquestion, messages = Const.web_message;
		int[] lists = { R.id.myquestionlist, R.id.messagelist }, spinners = { R.id.myprogress, R.id.mprogress }, contents = { R.id.mlayout, R.id.contain };
		try {
			// a profile without its radar leaves the drawer empty; the list still loads and pages
			Const.web_perinfo = "http://127.0.0.1:" + server.getAddress().getPort() + "/x";
			Activity[] screens = { start(MyQuestionActivity.class), start(MessageActivity.class) };
			for (int i = 0; i < 2; i++) {
				XListView list = (XListView) screens[i].findViewById(lists[i]);
				// The question list shows the single question, and the message list the single
				// message from the other user's answer.
				assertTrue(waitFor(() -> rows(list) == 1));
				idle(1000);
				list.startHeaderRefresh();
				// A header refresh must end too, not leave the list refreshing.
				assertTrue(waitFor(() -> !list.mPullRefreshing));
			}
			// no network: load more, then a fresh screen's first load, stop their spinners
			Const.web_myquestion = Const.web_message = "http://127.0.0.1:1/x";
			for (int i = 0; i < 2; i++) {
				XListView list = (XListView) screens[i].findViewById(lists[i]);
				// Load-more fails and the footer returns to its label.
				footer(list).performClick();
				assertTrue(waitFor(() -> texts(footer(list)).contains("查看更多")));
				// A new screen of the same class, whose first load fails, must hide its spinner
				// and show its content.
				Activity a = start(screens[i].getClass());
				XListView fresh = (XListView) a.findViewById(lists[i]);
				View spinner = a.findViewById(spinners[i]), content = a.findViewById(contents[i]);
				assertTrue(waitFor(() -> spinner.getVisibility() == View.GONE && content.getVisibility() == View.VISIBLE && !fresh.mPullRefreshing));
			}
			// a reply without its data array, as for a token the server no longer knows
			body[0] = "{\"code\":\"10401\",\"msg\":\"请先登录\"}";
			Const.web_message = "http://127.0.0.1:" + server.getAddress().getPort() + "/x";
			MessageActivity m = start(MessageActivity.class);
			XListView list = (XListView) m.findViewById(R.id.messagelist);
			// The error reply without data must still end loading, with an empty list.
			assertTrue(waitFor(() -> list.getAdapter() != null && m.findViewById(R.id.mprogress).getVisibility() == View.GONE && !list.mPullRefreshing));
			assertEquals(0, rows(list));
		} finally {
			Const.web_perinfo = perinfo;
			Const.web_myquestion = mine;
			Const.web_message = messages;
			server.stop(0);
		}
	}

	@Test
	public void messagesListPagesAndOpenTheQuestionMarkedRead() throws Exception {
		String[] me = user("qm"), x = user("qx"), y = user("qy");
		String pid = ask(me, "question " + me[2]);
		answer(x, pid, "from x");
		answer(y, pid, "from y");
		signIn(me[2], "123456");
		MessageActivity m = start(MessageActivity.class);
		XListView list = (XListView) m.findViewById(R.id.messagelist);
		assertTrue(waitFor(() -> rows(list) == 2));
		idle(1000);
		list.startHeaderRefresh();
		assertTrue(waitFor(() -> rows(list) == 2 && !list.mPullRefreshing));
		footer(list).performClick();
		assertTrue(waitFor(() -> texts(footer(list)).contains("没有更多了")));
		assertEquals(2, rows(list));
		// The newest message comes first, and y answered last. Each row starts with the sender
		// name and the unread marker.
		assertTrue(texts(row(list, 0)).startsWith(y[2] + "|未读|"));
		assertTrue(texts(row(list, 0)).contains("from y|"));
		assertTrue(texts(row(list, 1)).startsWith(x[2] + "|未读|"));

		// Opens x's message, the older of the two.
		row(list, 1).performClick();
		assertTrue(m.isFinishing());
		ReadActivity r = follow(m, ReadActivity.class);
		// Index 0 in store order is x's message, the first one created for this user.
		Store.Message read = messagesTo(me[1]).get(0);
		// Opening the message must mark it read on the server, and the page must show the
		// question.
		assertTrue(waitFor(() -> read.read && ("question " + me[2]).equals(text(r, R.id.qtitle))));
		ListView show = (ListView) r.findViewById(R.id.showlist);
		assertTrue(waitFor(() -> rows(show) == 2));
		// Replying to x's comment, row 0, raises the count to 3 and sends x a message of type 2.
		row(show, 0).performClick();
		send("thanks");
		assertTrue(waitFor(() -> "3".equals(text(r, R.id.qnum))));
		idle(1000);
		assertEquals(3, rows(show));
		assertTrue(texts(row(show, 2)).contains("回复了" + x[2] + ":thanks|"));
		assertEquals("2", messagesTo(x[1]).get(0).type);
		r.onBackPressed();
		XListView again = (XListView) follow(r, MessageActivity.class).findViewById(R.id.messagelist);
		assertTrue(waitFor(() -> rows(again) == 2));
		// Back on the list, x's message now shows the read marker.
		assertTrue(texts(row(again, 1)).startsWith(x[2] + "|已读|"));
	}

	@Test
	public void readPageFillsOnReloadAfterAFailedLoadAndTakesOddReplies() throws Exception {
		String[] asker = user("qa"), me = user("qr");
		String pid = ask(asker, "question " + asker[2]);
		signIn(me[2], "123456");
		// the server's post with one comment whose author is gone
		String[] body = { "{\"code\":\"10200\",\"data\":{\"id\":\"" + pid + "\",\"postContent\":\"odd post\",\"commentCount\":1,"
				+ "\"user\":{\"name\":\"" + asker[2] + "\"},\"comments\":[{\"id\":\"1\",\"commentContent\":\"orphan\"}]}}" };
		// hits counts replies the stub sends, letting the test wait on requests whose effect is
		// not on screen.
		int[] hits = new int[1];
		com.sun.net.httpserver.HttpServer server = fixed(body, hits);
		String url = "http://127.0.0.1:" + server.getAddress().getPort();
		String showlist = Const.web_showlist, publish = Const.web_commentpublish;
		try {
			// The first load goes to an unreachable address, and the test expects this toast for
			// it.
			Const.web_showlist = "http://127.0.0.1:1/x";
			ReadActivity r = start(ReadActivity.class, show(ReadActivity.class, pid));
			assertTrue(toastShown("登录失败"));
			// a comment sent on the empty page over a slow network: the tap returns at once, the reload fills the page
			Const.web_showlist = url + "/show";
			// Publishing goes to the slow path, answered 1.5 s late, while the show list answers
			// at once.
			Const.web_commentpublish = url + "/slow";
			r.findViewById(R.id.btn).performClick();
			long t = System.currentTimeMillis();
			send("first");
			// Sending must not block the main thread for the slow publish.
			assertTrue(System.currentTimeMillis() - t < 1000);
			ListView list = (ListView) r.findViewById(R.id.showlist);
			assertTrue(waitFor(() -> "odd post".equals(text(r, R.id.qtitle)) && rows(list) == 1));
			// A comment without a user still gets a row showing its text.
			assertTrue(texts(row(list, 0)).contains("orphan|"));

			ReadActivity r2 = start(ReadActivity.class, show(ReadActivity.class, pid));
			ListView list2 = (ListView) r2.findViewById(R.id.showlist);
			assertTrue(waitFor(() -> "odd post".equals(text(r2, R.id.qtitle)) && rows(list2) == 1));
			// a reload answered without the post leaves the page standing
			body[0] = "{\"code\":\"10401\",\"msg\":\"请先登录\"}";
			// From this snapshot, sending again is expected to cause exactly two more requests,
			// the publish and a reload.
			int before = hits[0];
			r2.findViewById(R.id.btn).performClick();
			send("second");
			assertTrue(waitFor(() -> hits[0] == before + 2));
			idle(500);
			// The reload's error reply leaves the loaded post on screen and the page open.
			assertEquals("odd post", text(r2, R.id.qtitle));
			assertFalse(r2.isFinishing());
		} finally {
			Const.web_showlist = showlist;
			Const.web_commentpublish = publish;
			server.stop(0);
		}
	}

	@Test
	public void guestsArePromptedAndServerFailuresAreToldNotShownAsDone() throws Exception {
		guest();
		QuestionsActivity a = start(QuestionsActivity.class);
		click(a, "提问");
		// A guest who taps ask gets the login prompt and no new screen.
		assertTrue(loginPrompt());
		assertNull(shadowOf(a).getNextStartedActivity());
		QShowActivity q = start(QShowActivity.class, show(QShowActivity.class, "301"));
		ListView list = (ListView) q.findViewById(R.id.showlist);
		assertTrue(waitFor(() -> list.getChildCount() > 0));
		// Comment 401 on post 301 is expected in the server's data. Its like count is taken so the
		// test can show guest taps change nothing.
		int likes = comment("401").likedBy.size();
		q.findViewById(R.id.btn).performClick();
		assertTrue(loginPrompt());
		list.getChildAt(0).findViewById(R.id.btn_like).performClick();
		assertTrue(loginPrompt());
		list.getChildAt(0).findViewById(R.id.tipoff).performClick();
		assertTrue(loginPrompt());
		idle(500);
		assertEquals(likes, comment("401").likedBy.size());
		assertNull(shadowOf(q).getNextStartedActivity());

		String[] me = user("qe");
		signIn(me[2], "123456");
		String like = Const.web_like, quiz = Const.web_quiz, hot = Const.web_hotlist;
		try {
			// For the signed-in part, like, ask and the hot list all go to an unreachable address.
			Const.web_like = Const.web_quiz = Const.web_hotlist = "http://127.0.0.1:1/x";
			QShowActivity q2 = start(QShowActivity.class, show(QShowActivity.class, "301"));
			ListView list2 = (ListView) q2.findViewById(R.id.showlist);
			assertTrue(waitFor(() -> list2.getChildCount() > 0));
			View b = list2.getChildAt(0).findViewById(R.id.btn_like);
			b.performClick();
			assertTrue(toastShown("点赞失败"));
			// A failed like keeps the plain look, and a second tap tries again and fails again.
			assertEquals(R.drawable.like, background(b));
			b.performClick();
			assertTrue(toastShown("点赞失败"));
			QuizActivity z = start(QuizActivity.class);
			((EditText) z.findViewById(R.id.edt_quiz)).setText("lost question");
			z.findViewById(R.id.btn_submit).performClick();
			assertTrue(toastShown("发布失败"));
			// A failed question keeps the ask screen open.
			assertFalse(z.isFinishing());
			start(QuestionsActivity.class);
			// The failing hot list on a new feed screen is expected to show this toast.
			assertTrue(waitFor(() -> ShadowToast.showedToast("登录失败")));
		} finally {
			Const.web_like = like;
			Const.web_quiz = quiz;
			Const.web_hotlist = hot;
		}
	}
}
