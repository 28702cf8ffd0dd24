/*
 * Robolectric tests drive the keyword search screen, the per-kind result lists it links to and the
 * favourites screen. They check drawn texts and the extras of started screens against what the
 * backend returns for the same query, usually read by posting that query straight to the server
 * through content(). Some tests point a static Const endpoint at a local HttpServer built by
 * answering() that replies with a fixed JSON body, then restore the saved value in finally, since
 * Const fields are shared static state a later test would otherwise inherit. Search rows should
 * only be read after find() has returned, because it waits for the reply to be handled.
 */
package com.elderel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyroro.listviewrefresh.XListView;
import com.elderel.AppTestBase;
import com.elderel.R;
import com.elderel.dialog.MyCustomDialog;
import com.elderel.http.Const;
import com.sun.net.httpserver.HttpServer;

import server.Store;

/** J25-J27: keyword search, the "more" lists and the favourites list. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest extends AppTestBase {

	/**
	 * Casts whatever is found under id to TextView, so the id must name a TextView or subclass,
	 * such as the EditText R.id.keyword, or the cast throws.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Searches the whole decor view, so an id anywhere in the window's layout can be read.
	 */
	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Types the word and taps find; waits until the answer is drawn (the handler puts the key into the more-intents). */
	private static void find(SearchActivity a, String word) {
		((EditText) a.findViewById(R.id.keyword)).setText(word);
		// The wait compares against the extra already held by intent1, so searching the same word
		// twice in a row would pass before the second reply arrives.
		a.find.performClick();
		assertTrue(waitFor(() -> word.equals(a.intent1.getStringExtra("keywords"))));
	}

	/** What the server finds for the word (type "" = the search screen's three of each kind). */
	private static JSONObject content(String word, String type) throws Exception {
		// An empty type selects the combined search endpoint and any other type goes to the
		// by-type endpoint; the word is URL-encoded as UTF-8 so Chinese keywords survive in the
		// form body, while the type is sent as given.
		String path = type.isEmpty() ? "/alading/search/searchKeywords.json" : "/alading/search/searchKeywordsByType.json";
		// Unwraps data.content and throws JSONException if either object is missing, which fails
		// the test instead of yielding null.
		return post(path, "keywords=" + URLEncoder.encode(word, "UTF-8") + "&type=" + type).getJSONObject("data").getJSONObject("content");
	}

	private static String commenter(JSONObject entry) throws Exception {
		// Throws when the entry has no nested comment, so callers must only pass results that have
		// at least one.
		return entry.getJSONArray("comments").getJSONObject(0).getJSONObject("user").getString("name");
	}

	/** A server on 127.0.0.1 that answers every request with the body (single quotes for double). */
	private static HttpServer answering(String body) throws Exception {
		// The quote swap lets bodies be written without escaping, but it also turns any apostrophe
		// inside the text into a double quote.
		return answering(new String[] { body.replace('\'', '"') });
	}

	private static String url(HttpServer server) {
		// The path /x is arbitrary; only the host and the port the server was bound to matter
		// here.
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/x";
	}

	/** A post found by its comments, with its nested comments (each "name:text"), as the searches send it. */
	private static String found(String id, String text, String... nested) {
		// The post's own author and empty createdDate are the same for every post, so only nested
		// comment users differ and a test can tell which comment a row shows.
		StringBuilder sb = new StringBuilder("{'id':'" + id + "','postContent':'" + text + "','createdDate':'','user':{'name':'楼主'},'comments':[");
		for (int i = 0; i < nested.length; i++) {
			// Each nested entry must contain a colon: c[1] keeps only the part between the first
			// and second colon, and an entry without one throws ArrayIndexOutOfBoundsException.
			String[] c = nested[i].split(":");
			// A comma precedes every entry but the first; ids follow position, so
			// found("702","二楼","甲:先答","乙:后答") yields c0 for 甲 and c1 for 乙, each text placed both
			// at commentContent and in the inner comment object.
			sb.append(i == 0 ? "" : ",").append("{'id':'c" + i + "','commentContent':'" + c[1] + "','comment':{'commentContent':'" + c[1]
					+ "'},'user':{'name':'" + c[0] + "','avatar':''}}");
		}
		return sb.append("]}").toString();
	}

	/** Posts with none, two, one and one nested comments. */
	private static final String[] FLOORS = { found("701", "一楼"), found("702", "二楼", "甲:先答", "乙:后答"), found("703", "三楼", "丙:三答"),
			found("704", "四楼", "丁:四答") };

	/**
	 * All four posts come back as comment results with empty posts and articles lists, and the
	 * keywords list is fixed, so the reply is the same whichever word is searched.
	 */
	private static final String FOUND_FLOORS = "{'code':'10200','data':{'keywords':['楼层'],'content':{'comments':[" + String.join(",", FLOORS)
			+ "],'posts':[],'articles':[]}}}";

	/**
	 * Starts a more screen with only a keywords extra, set to the word FOUND_FLOORS lists.
	 */
	private static Intent more(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("keywords", "楼层");
	}

	/**
	 * Collects the texts in the order of the ids given, so a whole row can be compared as one
	 * list.
	 */
	private static List<String> texts(View root, int... ids) {
		List<String> l = new ArrayList<String>();
		for (int id : ids) {
			l.add(text(root, id));
		}
		return l;
	}

	private static String signInFresh() throws Exception {
		// nanoTime makes each login name differ, so registration does not collide with a user
		// created by an earlier test.
		String login = "srch" + System.nanoTime();
		post("/alading/user/register.json", "token=&loginName=" + login + "&password=123456&name=" + login);
		signIn(login, "123456");
		// The token is read back from preferences after signIn rather than from the register
		// reply.
		return pref("token");
	}

	/**
	 * Typing alone, before any search, already shows find and clear and hides cancle.
	 */
	@Test
	public void searchShowsUpToThreeOfEachKindAndRowsOpenTheirItems() throws Exception {
		String token = guest();
		SearchActivity a = start(SearchActivity.class);
		((EditText) a.findViewById(R.id.keyword)).setText("孩子");
		assertEquals(View.VISIBLE, a.find.getVisibility());
		assertEquals(View.VISIBLE, a.clear.getVisibility());
		assertEquals(View.GONE, a.cancle.getVisibility());
		find(a, "孩子");
		JSONObject c = content("孩子", "");
		// The second comment, first post and third article are picked so that the middle, first
		// and last rows of their sections are each checked.
		JSONObject review = c.getJSONArray("comments").getJSONObject(1);
		JSONObject question = c.getJSONArray("posts").getJSONObject(0);
		JSONObject article = c.getJSONArray("articles").getJSONObject(2);
		// jieguo stays hidden when results exist; the no-result test checks that it is shown.
		assertEquals(View.GONE, a.jieguo.getVisibility());
		assertEquals(commenter(review), text(a, R.id.textView8));
		assertEquals(review.getString("postContent"), text(a, R.id.textView11));
		assertEquals(review.getJSONArray("comments").getJSONObject(0).getString("commentContent"), text(a, R.id.textView12));
		assertEquals(question.getJSONObject("user").getString("name"), text(a, R.id.textView21));
		assertEquals(question.getString("postContent"), text(a, R.id.textView24));
		assertEquals(article.getString("articleTitle"), text(a, R.id.textView41));
		// Both rows being visible requires the server's data to hold at least three comment and
		// three article results for 孩子.
		assertEquals(View.VISIBLE, a.findViewById(R.id.review3).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.article3).getVisibility());

		// Reviews and questions both open QShowActivity carrying searchId, while articles open
		// ContentActivity carrying pushId and the guest token.
		a.findViewById(R.id.review2).performClick();
		assertEquals(review.getString("id"), follow(a, QShowActivity.class).getIntent().getStringExtra("searchId"));
		a.findViewById(R.id.question1).performClick();
		assertEquals(question.getString("id"), follow(a, QShowActivity.class).getIntent().getStringExtra("searchId"));
		a.findViewById(R.id.article3).performClick();
		ContentActivity page = follow(a, ContentActivity.class);
		assertEquals(article.getString("id"), page.getIntent().getStringExtra("pushId"));
		assertEquals(token, page.getIntent().getStringExtra("token"));
	}

	@Test
	public void clearOrAnEmptiedFieldLeavesNothingOfTheLastSearch() throws Exception {
		guest();
		SearchActivity a = start(SearchActivity.class);
		find(a, "孩子");
		a.clear.performClick();
		// The wait's result is not asserted; the GONE checks below fail instead if the rows never
		// hide.
		waitFor(() -> a.findViewById(R.id.review1).getVisibility() == View.GONE);
		assertEquals("", text(a, R.id.keyword));
		assertEquals(View.GONE, a.find.getVisibility());
		assertEquals(View.VISIBLE, a.cancle.getVisibility());
		for (int row : new int[] { R.id.review1, R.id.review3, R.id.question1, R.id.article1, R.id.article3 }) {
			assertEquals(View.GONE, a.findViewById(row).getVisibility());
		}
		// After clear, a new word must fill the first row from its own results.
		find(a, "玩具");
		JSONObject toy = content("玩具", "").getJSONArray("comments").getJSONObject(0);
		assertEquals(commenter(toy), text(a, R.id.textView2));
		assertEquals(toy.getString("postContent"), text(a, R.id.textView5));

		// emptied by hand (backspace) rather than by clear: the next search must not show the last one's commenters
		((EditText) a.findViewById(R.id.keyword)).setText("");
		// The search after a hand-emptied field must show the new word's first nested comment in
		// textView6, not a value left over from 玩具.
		find(a, "闹钟");
		JSONObject alarm = content("闹钟", "").getJSONArray("comments").getJSONObject(0);
		assertEquals(commenter(alarm), text(a, R.id.textView2));
		assertEquals(alarm.getJSONArray("comments").getJSONObject(0).getString("commentContent"), text(a, R.id.textView6));
	}

	@Test
	public void eachRowShowsItsResultsFirstNestedCommentAndAnotherFindReplacesTheRows() throws Exception {
		guest();
		SearchActivity a = start(SearchActivity.class);
		String saved = Const.web_searchkeyword;
		// FOUND_FLOORS gives four results: 701 without nested comments, 702 with 甲 then 乙, 703
		// with 丙, 704 with 丁. The expected texts below follow from the first three filling the
		// rows, each row showing its result's first nested comment, so 702 shows 甲 and 先答, never
		// 乙.
		HttpServer floors = answering(FOUND_FLOORS);
		try {
			Const.web_searchkeyword = url(floors);
			find(a, "楼层");
		} finally {
			// Restored even if find throws; stopping the server right after find is fine because
			// find only returns once the reply has been drawn.
			Const.web_searchkeyword = saved;
			floors.stop(0);
		}
		// four results: the first three rows, each with its result's first nested comment (none for the first)
		assertEquals(Arrays.asList("", "一楼", "", "甲", "二楼", "先答", "丙", "三楼", "三答"), texts(a.getWindow().getDecorView(), R.id.textView2,
				R.id.textView5, R.id.textView6, R.id.textView8, R.id.textView11, R.id.textView12, R.id.textView14, R.id.textView17, R.id.textView18));
		a.findViewById(R.id.review3).performClick();
		// getNextStartedActivity reads the intent without following it, so this checks only that
		// the third row carries 703.
		assertEquals("703", shadowOf(a).getNextStartedActivity().getStringExtra("searchId"));

		// another word typed over this one (the field never emptied): its rows replace these
		find(a, "玩具");
		JSONArray toys = content("玩具", "").getJSONArray("comments");
		assertEquals(commenter(toys.getJSONObject(0)), text(a, R.id.textView2));
		assertEquals(toys.getJSONObject(0).getString("postContent"), text(a, R.id.textView5));
		// Row visibility follows the number of toy results, so the check holds whether there are
		// one, two or more; rows still visible from the floor search would fail it.
		assertEquals(toys.length() > 1 ? View.VISIBLE : View.GONE, a.findViewById(R.id.review2).getVisibility());
		assertEquals(toys.length() > 2 ? View.VISIBLE : View.GONE, a.findViewById(R.id.review3).getVisibility());
	}

	@Test
	public void moreLinksAndMoreScreensListEveryResultOfTheirKind() throws Exception {
		guest();
		SearchActivity a = start(SearchActivity.class);
		find(a, "孩子");
		JSONArray reviews = content("孩子", "comments").getJSONArray("comments");
		JSONArray questions = content("孩子", "posts").getJSONArray("posts");
		JSONArray articles = content("孩子", "articles").getJSONArray("articles");
		// More than three reviews makes index 3 exist beyond the search screen's three rows, so
		// the more list must show results the search screen cannot.
		assertTrue(reviews.length() > 3);

		a.more3.performClick();
		ReviewActivity r = follow(a, ReviewActivity.class);
		assertEquals("孩子", r.getIntent().getStringExtra("keywords"));
		// The adapter is only set once the list's reply arrives, hence the wait before counting.
		assertTrue(waitFor(() -> r.rlistview.getAdapter() != null));
		assertEquals(reviews.length(), r.rlistview.getAdapter().getCount());
		View row = r.rlistview.getAdapter().getView(3, null, r.rlistview);
		assertEquals(commenter(reviews.getJSONObject(3)), text(row, R.id.rname));
		row.performClick();
		assertEquals(reviews.getJSONObject(3).getString("id"), follow(r, QShowActivity.class).getIntent().getStringExtra("searchId"));

		int[] questionMore = { R.id.more4, R.id.more5, R.id.more6 };
		// The question link depends on the count: with n questions, min(n, 3) - 1 picks more4,
		// more5 or more6, so two questions click more5. At least one question is required, since
		// zero gives index -1.
		a.findViewById(questionMore[Math.min(questions.length(), 3) - 1]).performClick();
		QuestionActivity q = follow(a, QuestionActivity.class);
		assertTrue(waitFor(() -> q.qlistview.getAdapter() != null));
		assertEquals(questions.length(), q.qlistview.getAdapter().getCount());

		a.more9.performClick();
		ArticleActivity ar = follow(a, ArticleActivity.class);
		assertTrue(waitFor(() -> ar.alistview.getAdapter() != null));
		assertEquals(articles.length(), ar.alistview.getAdapter().getCount());
		// The last article row proves the list reaches past the first three.
		row = ar.alistview.getAdapter().getView(articles.length() - 1, null, ar.alistview);
		assertEquals(articles.getJSONObject(articles.length() - 1).getString("articleTitle"), text(row, R.id.atitle));
		row.performClick();
		assertEquals(articles.getJSONObject(articles.length() - 1).getString("id"), follow(ar, ContentActivity.class).getIntent().getStringExtra("pushId"));

		a.findViewById(R.id.morereview).performClick();
		MoreReviewActivity m = follow(a, MoreReviewActivity.class);
		// Opening morereview finishes the search screen, yet the morequestion and morear clicks
		// below are still made on its views.
		assertTrue(a.isFinishing());
		assertTrue(waitFor(() -> m.listview.getAdapter() != null));
		assertEquals(reviews.length(), m.listview.getAdapter().getCount());
		row = m.listview.getAdapter().getView(0, null, m.listview);
		assertEquals(commenter(reviews.getJSONObject(0)), text(row, R.id.mrname));
		assertEquals(reviews.getJSONObject(0).getString("postContent"), text(row, R.id.mrtitle));
		row.performClick();
		assertEquals(reviews.getJSONObject(0).getString("id"), follow(m, QShowActivity.class).getIntent().getStringExtra("searchId"));
		a.findViewById(R.id.morequestion).performClick();
		assertEquals("孩子", follow(a, MoreQuestionActivity.class).getIntent().getStringExtra("keywords"));
		a.findViewById(R.id.morear).performClick();
		assertEquals("孩子", follow(a, MoreArActivity.class).getIntent().getStringExtra("keywords"));
	}

	@Test
	public void moreScreensShowEachResultsFirstNestedCommentAndOutliveAnErrorReply() throws Exception {
		guest();
		// Both endpoints are saved together and restored in finally along with stopping the three
		// servers, so a failing assertion leaves no endpoint pointed at a local server.
		String keymore = Const.web_keymore, showlist = Const.web_showlist;
		HttpServer floors = answering(FOUND_FLOORS);
		HttpServer articles = answering("{'code':'10200','data':{'content':{'articles':[{'id':'801','articleTitle':'有作者','user':{'name':'专家'}},"
				+ "{'id':'802','articleTitle':'无作者'}]}}}");
		HttpServer refused = answering("{'code':'10401','msg':'请先登录'}");
		try {
			// The review list and the more-review list read different Const fields, so both are
			// aimed at the same floors server.
			Const.web_keymore = Const.web_showlist = url(floors);
			ReviewActivity r = start(ReviewActivity.class, more(ReviewActivity.class));
			MoreReviewActivity m = start(MoreReviewActivity.class, more(MoreReviewActivity.class));
			assertTrue(waitFor(() -> r.rlistview.getAdapter() != null && m.listview.getAdapter() != null));
			List<String> rows = new ArrayList<String>();
			// Rows 0 to 3 of both lists must agree: 701 shows empty name and comment, and each
			// other post shows its first nested comment's user and text, so 702 gives 甲 and 先答.
			for (int i = 0; i < 4; i++) {
				rows.addAll(texts(r.rlistview.getAdapter().getView(i, null, r.rlistview), R.id.rname, R.id.rcomment));
				rows.addAll(texts(m.listview.getAdapter().getView(i, null, m.listview), R.id.mrname, R.id.mrcomment));
			}
			assertEquals(Arrays.asList("", "", "", "", "甲", "先答", "甲", "先答", "丙", "三答", "丙", "三答", "丁", "四答", "丁", "四答"), rows);

			// an article without its user: the list keeps the articles before it
			Const.web_keymore = url(articles);
			ArticleActivity ar = start(ArticleActivity.class, more(ArticleActivity.class));
			assertTrue(waitFor(() -> ar.alistview.getAdapter() != null));
			// Count 1: article 801, which has a user, is listed, and 802 without one is dropped
			// without losing 801.
			assertEquals(1, ar.alistview.getAdapter().getCount());

			// an error reply without data: every screen stays; the requests go one at a time, the article list's last
			Const.web_keymore = Const.web_showlist = url(refused);
			QuestionActivity q = start(QuestionActivity.class, more(QuestionActivity.class));
			ReviewActivity r2 = start(ReviewActivity.class, more(ReviewActivity.class));
			MoreReviewActivity m2 = start(MoreReviewActivity.class, more(MoreReviewActivity.class));
			ArticleActivity ar2 = start(ArticleActivity.class, more(ArticleActivity.class));
			// As the article screen is started last and the requests run one at a time, its
			// adapter appearing means the other three error replies were handled, and those left
			// their adapters null.
			assertTrue(waitFor(() -> ar2.alistview.getAdapter() != null));
			assertEquals(0, ar2.alistview.getAdapter().getCount());
			assertTrue(q.qlistview.getAdapter() == null && r2.rlistview.getAdapter() == null && m2.listview.getAdapter() == null);
		} finally {
			Const.web_keymore = keymore;
			Const.web_showlist = showlist;
			floors.stop(0);
			articles.stop(0);
			refused.stop(0);
		}
	}

	@Test
	public void favouritesFromTheDrawerListArticlesAndPostsRefreshAndOpenThem() throws Exception {
		// The count of 3 awaited below is the three favourites created here for a newly registered
		// user.
		String token = signInFresh();
		// Two push favourites take pushId and one post favourite takes toId. The list is newest
		// first, so 101 created last is row 0, post 303 row 1 and 106 row 2.
		post("/alading/push/favorite/create.json", "token=" + token + "&pushId=106");
		post("/alading/favorite/create.json", "token=" + token + "&toId=303");
		post("/alading/push/favorite/create.json", "token=" + token + "&pushId=101");
		SearchActivity s = start(SearchActivity.class);
		// Item 7 of the drawer list opens favourites for a signed-in user; a guest gets the dialog
		// checked in the last test.
		s.listView1.performItemClick(null, 7, 7);
		CollectionActivity c = follow(s, CollectionActivity.class);
		assertTrue(waitFor(() -> c.collectionAdapter != null && c.collectionAdapter.getCount() == 3));
		XListView list = (XListView) c.findViewById(R.id.clistview);
		View article = c.collectionAdapter.getView(0, null, list);
		assertEquals("如何培养孩子的专注力", text(article, R.id.title_text));
		assertEquals("王晓梅", text(article, R.id.expert_text));
		assertEquals("智商", text(article, R.id.taglag));
		// The expected post texts come from the server's own favourites list, whose second entry
		// wraps the post in data.
		JSONObject favourite = post("/alading/favorite/list.json", "token=" + token).getJSONArray("data").getJSONObject(1).getJSONObject("data");
		View post = c.collectionAdapter.getView(1, null, list);
		assertEquals(favourite.getString("postContent"), text(post, R.id.title2));
		assertEquals(commenter(favourite), text(post, R.id.name2));
		assertEquals(favourite.getJSONArray("comments").getJSONObject(0).getString("commentContent"), text(post, R.id.comment2));
		assertEquals("数学启蒙：在游戏中认识数字", text(c.collectionAdapter.getView(2, null, list), R.id.title_text1));
		post.performClick();
		assertEquals("303", follow(c, QShowActivity.class).getIntent().getStringExtra("searchId"));
		article.performClick();
		ContentActivity page = follow(c, ContentActivity.class);
		assertEquals("101", page.getIntent().getStringExtra("pushId"));
		assertEquals(token, page.getIntent().getStringExtra("token"));

		post("/alading/push/favorite/create.json", "token=" + token + "&pushId=109");
		// A header refresh reloads the list and must pick up 109, created after the screen opened,
		// as the new first row.
		list.startHeaderRefresh();
		assertTrue(waitFor(() -> c.collectionAdapter.getCount() == 4));
		assertEquals("陪伴的质量比时间更重要", text(c.collectionAdapter.getView(0, null, list), R.id.title_text1));
	}

	@Test
	public void loadMoreAppendsThePageAfterTheLastRow() throws Exception {
		signInFresh();
		Store store = SERVER.store();
		// The store is locked while 33 favourites of type 3 are added directly. Targets cycle
		// through 101 + i % 12, so i = 12 gives 101 again, while each favourite gets its own id.
		synchronized (store) {
			for (int i = 0; i < 33; i++) {
				Store.Favorite f = new Store.Favorite();
				f.id = store.newId();
				f.userId = pref("id");
				f.type = "3";
				f.targetId = String.valueOf(101 + i % 12);
				f.created = Store.now();
				store.favorites.add(f);
			}
		}
		CollectionActivity c = start(CollectionActivity.class);
		// The first page holds 30 of the 33.
		assertTrue(waitFor(() -> c.collectionAdapter != null && c.collectionAdapter.getCount() == 30));
		c.onLoadMore();
		// The wait is not asserted; the count check below reports the failure.
		waitFor(() -> c.collectionAdapter.getCount() == 33);
		assertEquals(33, c.collectionAdapter.getCount());
		Set<String> favourites = new HashSet<String>();
		for (int i = 0; i < 33; i++) {
			favourites.add(c.entities1.get(i).getFromId());
		}
		// With only 12 distinct targets, 33 distinct fromId values mean fromId is per favourite,
		// and the page after the first 30 adds the remaining three rather than repeating rows.
		assertEquals(33, favourites.size());
	}

	@Test
	public void eachFavouritePostShowsItsOwnFirstReply() throws Exception {
		signInFresh();
		List<String> items = new ArrayList<String>();
		for (String post : FLOORS) {
			// fromId counts down 90, 89, 88, 87 as items grows, giving each favourite a distinct
			// id.
			items.add("{'type':'1','fromId':'" + (90 - items.size()) + "','data':" + post + "}");
		}
		String saved = Const.web_favorite;
		HttpServer floors = answering("{'code':'10200','data':[" + String.join(",", items) + "]}");
		try {
			Const.web_favorite = url(floors);
			CollectionActivity c = start(CollectionActivity.class);
			assertTrue(waitFor(() -> c.collectionAdapter != null && c.collectionAdapter.getCount() == 4));
			List<String> rows = new ArrayList<String>();
			for (int i = 0; i < 4; i++) {
				rows.addAll(texts(c.collectionAdapter.getView(i, null, (ListView) c.findViewById(R.id.clistview)), R.id.title2, R.id.name2, R.id.comment2));
			}
			// Each favourite post row shows its own first nested comment: empty for 一楼, and 甲
			// rather than 乙 for 二楼.
			assertEquals(Arrays.asList("一楼", "", "", "二楼", "甲", "先答", "三楼", "丙", "三答", "四楼", "丁", "四答"), rows);

			// a load-more that fails leaves the footer ready for another try
			Const.web_favorite = "http://127.0.0.1:1/x";
			XListView list = (XListView) c.findViewById(R.id.clistview);
			// The footer is the adapter's last item; its first child holds the label at index 1.
			ViewGroup footer = (ViewGroup) ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
			footer.performClick();
			// The label reads 正在加载 right after the click, then the failure toast follows and the
			// label goes back to 查看更多.
			assertEquals("正在加载", ((TextView) footer.getChildAt(1)).getText().toString());
			assertTrue(toastShown("失败 "));
			assertTrue(waitFor(() -> "查看更多".equals(((TextView) footer.getChildAt(1)).getText().toString())));
		} finally {
			Const.web_favorite = saved;
			floors.stop(0);
		}
	}

	@Test
	public void noResultFailingServerAndGuestAtFavourites() throws Exception {
		guest();
		SearchActivity a = start(SearchActivity.class);
		find(a, "无此内容xyz");
		assertEquals(View.VISIBLE, a.jieguo.getVisibility());
		for (int row : new int[] { R.id.review1, R.id.question1, R.id.article1 }) {
			assertEquals(View.GONE, a.findViewById(row).getVisibility());
		}

		a.listView1.performItemClick(null, 7, 7);
		// A guest opening favourites gets a MyCustomDialog and no screen is started.
		assertTrue(ShadowDialog.getLatestDialog() instanceof MyCustomDialog && ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(a).getNextStartedActivity());

		String search = Const.web_searchkeyword, favourites = Const.web_favorite;
		try {
			Const.web_searchkeyword = "http://127.0.0.1:1/x";
			((EditText) a.findViewById(R.id.keyword)).setText("孩子");
			// find() is not used here because its wait for the keywords extra would never succeed
			// against an endpoint that does not answer.
			a.find.performClick();
			assertTrue(toastShown("登录失败"));
			// Signing in after the failed search lets CollectionActivity open for a user, whose
			// first load then fails against port 1.
			signInFresh();
			Const.web_favorite = "http://127.0.0.1:1/x";
			CollectionActivity c = start(CollectionActivity.class);
			assertTrue(toastShown("失败 "));
			// The progress view is hidden after a failed load as well.
			assertEquals(View.GONE, c.findViewById(R.id.cprogress).getVisibility());
			// a pull that fails, after the start's own reset of the header: the header stops too
			XListView list = (XListView) c.findViewById(R.id.clistview);
			// Running one second of main-looper time lets pending work from the start finish, and
			// clearing toasts means the check below only sees the pull's own failure toast.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			ShadowToast.reset();
			list.startHeaderRefresh();
			assertTrue(toastShown("失败 "));
			// mPullRefreshing turning false shows the header stopped after the failed pull.
			assertTrue(waitFor(() -> !list.mPullRefreshing));
		} finally {
			Const.web_searchkeyword = search;
			Const.web_favorite = favourites;
		}
	}
}
