/*
 * Tests MainActivity's six article feeds, the article page ContentActivity with its likes,
 * favourites, share and comments, and the VIP page, under Robolectric, comparing what the lists
 * draw with the articles, comments and favourites in the server's Store. A feed is reached through
 * the fragment that the ViewPager's adapter tags for each page. Row content is checked on fresh
 * views taken from the adapter, while taps go to rows the list has actually laid out. Loading more
 * is triggered by clicking the XListView footer and refreshing by a synthetic downward drag.
 * Failure and edge cases swap a static Const URL for an unreachable port or a small local
 * HttpServer with fixed bodies, and restore it in finally.
 */
package com.elderel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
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
import com.elderel.util.NoScrollListView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import server.Store;

/** J10-J16: the article feeds of MainActivity, an article in ContentActivity, its comments, the VIP page. */
@RunWith(RobolectricTestRunner.class)
public class ArticleJobsTest extends AppTestBase {
	/**
	 * The store category listed on each pager page. Page 0 is the mixed feed, which articles(null)
	 * matches with every category; page 1, for example, lists category 3.
	 */
	private static final String[] CATEGORY_OF_PAGE = { null, "3", "2", "0", "1", "4" };
	/**
	 * The tag text of a category, indexed by its number, so a category 3 row must show LABEL[3].
	 */
	private static final String[] LABEL = { "智商", "情商", "逆商", "幸福商", "社交商" };

	// ---------------------------------------------------------------- J10 feeds

	@Test
	public void tabsShowTheMixedFeedAndTheFiveCategoriesAndLoadMore() throws Exception {
		guest();
		MainActivity a = start(MainActivity.class);
		XListView home = feed(a, 0);
		assertTrue(waitFor(() -> rowCount(home) > 0));
		assertEquals(View.VISIBLE, a.findViewById(R.id.vip).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.alert_window_imagebtn).getVisibility());
		List<Store.Article> all = articles(null);
		// The first load holds ten rows, and the first and tenth match the newest and tenth-newest
		// articles.
		assertEquals(10, rowCount(home));
		assertRow(row(home, 0), all.get(0));
		assertRow(row(home, 9), all.get(9));
		// The picture's id depends on the row layout: type 0 articles use imgp, all others
		// title_imgv.
		ImageView picture = (ImageView) visibleRow(home, all.get(0).title).findViewById(all.get(0).type == 0 ? R.id.imgp : R.id.title_imgv);
		assertTrue(waitFor(() -> picture.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 160));
		// load more by fromId: the rest of the feed
		footer(home).performClick();
		// One load more adds at most a second page of ten; with fewer articles the count stops at
		// their number.
		assertTrue(waitFor(() -> rowCount(home) == Math.min(all.size(), 20)));
		assertRow(row(home, 10), all.get(10));

		ViewPager pager = (ViewPager) a.findViewById(R.id.myviewpager);
		int[] tabs = { R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6 };
		for (int page = 1; page < 6; page++) {
			// Page 3 is reached by swiping the pager instead of tapping its tab, so both ways of
			// changing page are covered.
			if (page == 3) {
				pager.setCurrentItem(page);
			} else {
				a.findViewById(tabs[page]).performClick();
			}
			assertEquals(page, pager.getCurrentItem());
			for (int t = 0; t < 6; t++) {
				// Only the selected tab takes the highlight colour; all others are white.
				assertEquals(t == page ? Color.parseColor("#bad63b") : Color.WHITE,
						((Button) a.findViewById(tabs[t])).getCurrentTextColor());
			}
			XListView lv = feed(a, page);
			List<Store.Article> cat = articles(CATEGORY_OF_PAGE[page]);
			// Waiting for the whole category presumes each category fits in the first page here.
			assertTrue("page " + page, waitFor(() -> rowCount(lv) == cat.size()));
			for (int i = 0; i < cat.size(); i++) {
				assertRow(row(lv, i), cat.get(i));
			}
		}
	}

	@Test
	public void categoryTabPagesOnToTheEnd() throws Exception {
		// more than two pages in the social category, added for this test only
		Store store = SERVER.store();
		// The ids are kept so that finally removes exactly these articles and later tests see the
		// store as before.
		List<String> added = new ArrayList<String>();
		// The additions take the store's lock, since the server's threads read the same map.
		synchronized (store) {
			for (int i = 0; i < 19; i++) {
				Store.Article x = new Store.Article();
				x.id = store.newId();
				x.category = "4";
				x.title = "社交练习" + i;
				x.summary = "练习";
				x.expertId = "14";
				x.created = "2016-04-01 10:00:00";
				store.articles.put(x.id, x);
				added.add(x.id);
			}
		}
		try {
			guest();
			MainActivity a = start(MainActivity.class);
			a.findViewById(R.id.button6).performClick();
			XListView lv = feed(a, 5);
			List<Store.Article> cat = articles("4");
			// The pages grow 10, then 20, then the whole category; the footer stays visible while
			// more may follow.
			assertTrue(waitFor(() -> rowCount(lv) == 10));
			footer(lv).performClick();
			assertTrue(waitFor(() -> rowCount(lv) == 20));
			assertEquals(View.VISIBLE, footer(lv).getVisibility());
			footer(lv).performClick();
			assertTrue(waitFor(() -> rowCount(lv) == cat.size()));
			assertRow(row(lv, cat.size() - 1), cat.get(cat.size() - 1));
			footer(lv).performClick();
			// One more click past the end only changes the footer text; the row count stays the
			// same.
			assertTrue(waitFor(() -> "没有更多了".equals(footerText(lv))));
			assertEquals(cat.size(), rowCount(lv));
			// a pull refreshes: the first page again, with the reading count the server has now
			Store.Article top = cat.get(0);
			// The reading count is raised on the server so assertRow on the first row can prove
			// that the pull fetched the data again.
			synchronized (store) {
				top.readingCount += 5;
			}
			pull(lv);
			// A pull replaces the list with the first page, so the count drops back to ten.
			assertTrue(waitFor(() -> rowCount(lv) == 10));
			assertRow(row(lv, 0), top);
		} finally {
			synchronized (store) {
				store.articles.keySet().removeAll(added);
			}
		}
	}

	@Test
	public void aFailingServerIsReportedOnRefreshAndLoadMore() throws Exception {
		guest();
		String saved = Const.web_art;
		try {
			Const.web_art = "http://127.0.0.1:1/x";
			MainActivity a = start(MainActivity.class);
			// The expected toast text ends in a space and must match exactly.
			assertTrue(waitFor(() -> ShadowToast.showedToast("失败 ")));
			assertEquals(0, rowCount(feed(a, 0)));
			// When the first load fails, the VIP button is not shown.
			assertEquals(View.GONE, a.findViewById(R.id.vip).getVisibility());
			Const.web_art = saved;
			MainActivity b = start(MainActivity.class);
			XListView home = feed(b, 0);
			assertTrue(waitFor(() -> rowCount(home) == 10));
			Const.web_art = "http://127.0.0.1:1/x";
			footer(home).performClick();
			// A failed load more reports the network problem and keeps the ten rows already shown.
			assertTrue(toastShown("请检查网络 "));
			assertEquals(10, rowCount(home));
		} finally {
			Const.web_art = saved;
		}
	}

	@Test
	public void emptyTabsAskOnceAndOfferNoLoadMore() throws Exception {
		guest();
		String saved = Const.web_art;
		// A synchronized list, because the server's handler thread adds queries while the test
		// thread counts them.
		List<String> asked = java.util.Collections.synchronizedList(new ArrayList<String>());
		com.sun.net.httpserver.HttpServer empty = answering(new String[] { "{\"code\":\"10200\",\"data\":[]}" }, asked);
		try {
			Const.web_art = "http://127.0.0.1:" + empty.getAddress().getPort() + "/x";
			MainActivity a = start(MainActivity.class);
			for (int page = 0; page < 6; page++) {
				a.findViewById(TABS[page]).performClick();
				XListView lv = feed(a, page);
				// The mPullRefreshing field is read directly to know that the first request has
				// ended.
				assertTrue("page " + page, waitFor(() -> lv.getAdapter() != null && !lv.mPullRefreshing));
				assertEquals(0, rowCount(lv));
				// An empty tab hides the footer, and a click on it must not start a load.
				assertEquals(View.GONE, footer(lv).getVisibility());
				footer(lv).performClick();
				// Page 4 lists category 1; its request count before and after two seconds must be
				// equal.
				if (page == 4) {
					// the EQ tab (category 1) takes its empty page as the answer: no request follows
					long before = asked.stream().filter(q -> q.contains("category=1")).count();
					settle(2000);
					assertEquals(before, asked.stream().filter(q -> q.contains("category=1")).count());
				}
			}
		} finally {
			Const.web_art = saved;
			empty.stop(0);
		}
	}

	@Test
	public void errorRepliesAndFailuresStopTheIndicatorsOnEveryTab() throws Exception {
		guest();
		String saved = Const.web_art;
		// The body sits in an array so each round can set what the server answers next.
		String[] body = { "" };
		com.sun.net.httpserver.HttpServer odd = answering(body, new ArrayList<String>());
		try {
			MainActivity a = start(MainActivity.class);
			for (int page = 0; page < 6; page++) {
				// Each round starts with the real URL so the tab has rows before the failures are
				// tried.
				Const.web_art = saved;
				a.findViewById(TABS[page]).performClick();
				XListView lv = feed(a, page);
				assertTrue("page " + page, waitFor(() -> rowCount(lv) > 0 && !lv.mPullRefreshing));
				// no network: load more and refresh end, the rows stay
				Const.web_art = "http://127.0.0.1:1/x";
				footer(lv).performClick();
				assertTrue("page " + page, waitFor(() -> "查看更多".equals(footerText(lv))));
				pull(lv);
				// The flag is set right after the gesture, which shows the drag was long enough to
				// start a refresh.
				assertTrue(lv.mPullRefreshing);
				assertTrue("page " + page, waitFor(() -> !lv.mPullRefreshing));
				assertTrue(rowCount(lv) > 0);
				// a body that is no JSON, then an error reply without data: the emptied list shows empty
				Const.web_art = "http://127.0.0.1:" + odd.getAddress().getPort() + "/x";
				// Two bad answers in turn: a body that is not JSON, and an error code without
				// data. Each must end the refresh, empty the list and hide the footer.
				for (String b : new String[] { "<html>", "{\"code\":\"10401\",\"msg\":\"token\"}" }) {
					body[0] = b;
					pull(lv);
					assertTrue("page " + page + " " + b, waitFor(() -> !lv.mPullRefreshing && rowCount(lv) == 0));
					assertEquals(View.GONE, footer(lv).getVisibility());
				}
			}
		} finally {
			Const.web_art = saved;
			odd.stop(0);
		}
	}

	@Test
	public void aFailedFirstPageCanBePulledAgainAndLateFailuresAfterLeavingAreQuiet() throws Exception {
		guest();
		String saved = Const.web_art;
		// The latch holds every request to this server until the screen is destroyed, so the
		// failures arrive late.
		java.util.concurrent.CountDownLatch left = new java.util.concurrent.CountDownLatch(1);
		com.sun.net.httpserver.HttpServer late = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		// A cached pool lets several blocked requests wait at once; without it one waiting handler
		// would hold up all later exchanges.
		late.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		late.createContext("/", ex -> {
			try {
				left.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			// A 500 status with length -1 is sent with no body.
			ex.sendResponseHeaders(500, -1);
			ex.close();
		});
		late.start();
		try {
			Const.web_art = "http://127.0.0.1:1/x";
			// The controller is kept so the test can run pause, stop and destroy itself later.
			org.robolectric.android.controller.ActivityController<MainActivity> c = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
			MainActivity a = c.get();
			XListView home = feed(a, 0);
			assertTrue(waitFor(() -> ShadowToast.showedToast("失败 ") && !home.mPullRefreshing));
			// After the failed first load the progress view is gone and the list stays visible, so
			// it can still be pulled.
			assertEquals(View.GONE, ((View) home.getParent()).findViewById(R.id.progress).getVisibility());
			assertEquals(View.VISIBLE, home.getVisibility());
			Const.web_art = saved;
			pull(home);
			assertTrue(waitFor(() -> rowCount(home) == 10));
			// home loads more and three more tabs refresh, then the screen is closed before the answers come
			Const.web_art = "http://127.0.0.1:" + late.getAddress().getPort() + "/x";
			footer(home).performClick();
			// Tabs 3 and 5 are opened so their first requests also hang on the latch.
			a.findViewById(TABS[3]).performClick();
			feed(a, 3);
			a.findViewById(TABS[5]).performClick();
			feed(a, 5);
			// The screen is destroyed before any answer arrives. The latch is then released and
			// two seconds are allowed; the late failures must show no toast.
			c.pause().stop().destroy();
			ShadowToast.reset();
			left.countDown();
			settle(2000);
			assertEquals(0, ShadowToast.shownToastCount());
		} finally {
			Const.web_art = saved;
			left.countDown();
			late.stop(0);
		}
	}

	@Test
	public void rowsWithoutAnExpertKeepTheOthersExperts() throws Exception {
		guest();
		String saved = Const.web_art;
		// Each item has pushId 9n, a title, tag 3, type 0 and an optional expert object; the
		// second item has none.
		String item = "{\"pushId\":\"9%d\",\"pushTitle\":\"%s\",\"pushMessageTag\":\"3\",\"pushMessageType\":0%s}";
		String page = "{\"code\":\"10200\",\"data\":[{\"pushDate\":\"2016-03-20\",\"pushList\":["
				+ String.format(item, 1, "甲文", ",\"pushExpert\":{\"id\":\"11\",\"name\":\"甲\"}") + ","
				+ String.format(item, 2, "乙文", "") + ","
				+ String.format(item, 3, "丙文", ",\"pushExpert\":{\"id\":\"12\",\"name\":\"丙\"}") + "]}]}";
		com.sun.net.httpserver.HttpServer s = answering(new String[] { page }, new ArrayList<String>());
		try {
			Const.web_art = "http://127.0.0.1:" + s.getAddress().getPort() + "/x";
			MainActivity a = start(MainActivity.class);
			for (int p = 0; p < 6; p++) {
				a.findViewById(TABS[p]).performClick();
				XListView lv = feed(a, p);
				assertTrue("page " + p, waitFor(() -> lv.getAdapter() != null && !lv.mPullRefreshing));
				// load more answers the same three rows again
				footer(lv).performClick();
				assertTrue("page " + p, waitFor(() -> rowCount(lv) == 6));
				// i % 3 maps rows 3 to 5 back onto the first three entries.
				String[] titles = { "甲文", "乙文", "丙文" }, experts = { "甲", "", "丙" };
				for (int i = 0; i < 6; i++) {
					assertEquals(titles[i % 3], text(row(lv, i), R.id.title_textp));
					assertEquals(experts[i % 3], text(row(lv, i), R.id.expert_textp));
				}
			}
		} finally {
			Const.web_art = saved;
			s.stop(0);
		}
	}

	private static final int[] TABS = { R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6 };

	/** A server that answers every request with body[0] and keeps each request's query. */
	private static com.sun.net.httpserver.HttpServer answering(String[] body, List<String> asked) throws java.io.IOException {
		// Port 0 lets the system pick a free loopback port, which callers read through
		// getAddress().getPort(). body[0] is read on every request, so a test may change the
		// answer between requests. The query is null for a URL without one.
		com.sun.net.httpserver.HttpServer s = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/", ex -> {
			asked.add(ex.getRequestURI().getQuery());
			byte[] b = body[0].getBytes(java.nio.charset.StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		s.start();
		return s;
	}

	// ---------------------------------------------------------------- J11-J14 an article

	@Test
	public void aRowOpensTheArticlePage() throws Exception {
		String token = guest();
		MainActivity a = start(MainActivity.class);
		XListView home = feed(a, 0);
		assertTrue(waitFor(() -> rowCount(home) > 0));
		Store.Article first = articles(null).get(0);
		visibleRow(home, first.title).performClick();
		ContentActivity c = follow(a, ContentActivity.class);
		// The expected address has only pushId; the token is appended when the page loads it.
		String url = SERVER.url() + "/page/article/" + first.id + ".html?pushId=" + first.id;
		assertEquals(first.id, c.getIntent().getStringExtra("pushId"));
		assertEquals(first.title, c.getIntent().getStringExtra("title"));
		assertEquals(token, c.getIntent().getStringExtra("token"));
		assertEquals(url + "&token=" + token, shadowOf((android.webkit.WebView) c.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void praiseAndCollectedToggleTheArticleOnTheServer() throws Exception {
		String uid = newUser("liker");
		// A seeded article is taken from the store and opened from the tab whose category lists
		// it.
		Store.Article art = SERVER.store().articles.get("108");
		ContentActivity c = openFromTab(2, art);
		Button praise = (Button) c.findViewById(R.id.praise);
		Button collect = (Button) c.findViewById(R.id.collect);
		// bg gives the drawable resource the background was created from, so like and liked are
		// told apart.
		assertEquals(R.drawable.like, bg(praise));
		// The onClick handlers are called directly with the button, as the layout's onClick would
		// call them.
		c.praise(praise);
		assertTrue(toastShown("点赞成功 "));
		assertTrue(liked(art, uid));
		assertEquals(R.drawable.liked, bg(praise));
		c.praise(praise);
		assertTrue(toastShown("取消点赞"));
		assertFalse(liked(art, uid));
		assertEquals(R.drawable.like, bg(praise));

		c.collected(collect);
		assertTrue(toastShown("收藏成功 "));
		assertTrue(favourite(art, uid));
		assertEquals(R.drawable.collectioned, bg(collect));
		c.collected(collect);
		assertTrue(toastShown("取消收藏 "));
		assertFalse(favourite(art, uid));
		assertEquals(R.drawable.collection, bg(collect));
	}

	@Test
	public void anArticleThatComesLikedAndFavouritedStartsInThatState() throws Exception {
		String uid = newUser("fan");
		Store.Article art = SERVER.store().articles.get("110");
		// The like and favourite are created through the API before the page opens, so the page
		// must read them when it loads.
		post("/alading/push/like/create.json", "token=" + pref("token") + "&pushId=110");
		post("/alading/push/favorite/create.json", "token=" + pref("token") + "&pushId=110");
		ContentActivity c = openFromTab(5, art);
		Button praise = (Button) c.findViewById(R.id.praise);
		Button collect = (Button) c.findViewById(R.id.collect);
		assertEquals(R.drawable.liked, bg(praise));
		assertEquals(R.drawable.collectioned, bg(collect));
		c.praise(praise);
		assertTrue(toastShown("取消点赞"));
		assertFalse(liked(art, uid));
		c.collected(collect);
		assertTrue(toastShown("取消收藏 "));
		assertFalse(favourite(art, uid));
	}

	@Test
	public void shareHandsTitlePictureAndLinkToTheSharePanel() throws Exception {
		guest();
		Store.Article art = SERVER.store().articles.get("111");
		ContentActivity c = openFromTab(3, art);
		// The last share record is cleared so the assertions see only this click.
		UMSocialService.lastShare = null;
		c.findViewById(R.id.share).performClick();
		UMSocialService.ShareRecord s = UMSocialService.lastShare;
		assertNotNull(s);
		String url = SERVER.url() + "/page/article/111.html?pushId=111";
		assertEquals(art.title, s.content);
		assertTrue(s.imageUrl.endsWith(art.image));
		// The chat and circle entries both carry the title and the page address without a token.
		assertEquals(Arrays.asList(art.title, url, art.title, url), Arrays.asList(s.wxTitle, s.wxTargetUrl, s.circleTitle, s.circleTargetUrl));
		assertTrue(s.removedPlatforms.containsAll(Arrays.asList(SHARE_MEDIA.RENREN, SHARE_MEDIA.DOUBAN, SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT)));
		assertFalse(s.removedPlatforms.contains(SHARE_MEDIA.WEIXIN));
	}

	// ---------------------------------------------------------------- J15 comments

	@Test
	public void commentsLoadAndTheUserWritesRepliesAndLikesThem() throws Exception {
		// a comment without replies, written by someone else
		newUser("other");
		// The name is read now because the next newUser overwrites the name pref.
		String otherName = pref("name");
		post("/alading/push/comment/publish.json", "token=" + pref("token") + "&pushId=105&content=先看看");
		String uid = newUser("writer");
		Store.Article art = SERVER.store().articles.get("105");
		ContentActivity c = openFromTab(5, art);
		NoScrollListView list = (NoScrollListView) c.findViewById(R.id.commentList);
		assertTrue(waitFor(() -> commentRow(list, "先看看") != null));
		assertEquals(otherName, ((TextView) commentRow(list, "先看看").findViewById(R.id.cname)).getText().toString());

		// write: an empty text is refused, then a comment goes through
		c.comment(c.findViewById(R.id.comment));
		// A text of only spaces is refused before anything is sent.
		send(c, "  ");
		assertTrue(toastShown("评论不能为空"));
		send(c, "很有用");
		assertTrue(waitFor(() -> commentRow(list, "很有用") != null));
		Store.ArticleComment mine = comment("105", "很有用");
		assertEquals(uid, mine.authorId);
		// A top-level comment has an empty parentId.
		assertEquals("", mine.parentId);

		// reply to the other user's comment
		commentRow(list, "先看看").findViewById(R.id.creply).performClick();
		// The looper runs once so the popup opened by the reply tap is showing before send looks
		// for it.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		send(c, "同意");
		assertTrue(waitFor(() -> comment("105", "同意") != null));
		assertEquals(comment("105", "先看看").id, comment("105", "同意").parentId);
		// The reply shows in the parent's nested list as the user name, a fullwidth colon and the
		// text.
		assertTrue(waitFor(() -> texts(commentRow(list, "先看看").findViewById(R.id.creplyList)).contains(pref("name") + "：同意")));

		// like: each comment keeps its own state, the tapped row's icon changes
		Store.ArticleComment theirs = comment("105", "先看看");
		// Liking one row must change only that row's icon; the other row keeps the unliked one.
		commentRow(list, "先看看").findViewById(R.id.clike).performClick();
		assertTrue(toastShown("点赞成功 "));
		assertTrue(theirs.likedBy.contains(uid));
		assertEquals(R.drawable.aliked, bg(commentRow(list, "先看看").findViewById(R.id.clike)));
		assertEquals(R.drawable.aunliked, bg(commentRow(list, "很有用").findViewById(R.id.clike)));
		ShadowToast.reset();
		commentRow(list, "很有用").findViewById(R.id.clike).performClick();
		assertTrue(toastShown("点赞成功 "));
		assertTrue(mine.likedBy.contains(uid));
		commentRow(list, "先看看").findViewById(R.id.clike).performClick();
		assertTrue(toastShown("取消成功 "));
		assertFalse(theirs.likedBy.contains(uid));
		assertEquals(R.drawable.aunliked, bg(commentRow(list, "先看看").findViewById(R.id.clike)));
	}

	@Test
	public void aGuestGetsThePromptAndAFailedCommentIsReported() throws Exception {
		newUser("first");
		post("/alading/push/comment/publish.json", "token=" + pref("token") + "&pushId=109&content=沙发");
		Store.ArticleComment first = comment("109", "沙发");
		guest();
		Store.Article art = SERVER.store().articles.get("109");
		ContentActivity c = openFromTab(1, art);
		NoScrollListView list = (NoScrollListView) c.findViewById(R.id.commentList);
		assertTrue(waitFor(() -> commentRow(list, first.content) != null));
		// The like count is kept to prove that none of the guest's taps reached the server.
		int likes = first.likedBy.size();
		View clike = commentRow(list, first.content).findViewById(R.id.clike);
		clike.performClick();
		// Each guarded action shows the prompt dialog; prompt dismisses it so the next check needs
		// a new one.
		assertTrue(prompt());
		assertEquals(R.drawable.aunliked, bg(clike));
		c.praise(c.findViewById(R.id.praise));
		assertTrue(prompt());
		c.collected(c.findViewById(R.id.collect));
		assertTrue(prompt());
		commentRow(list, first.content).findViewById(R.id.creply).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(prompt());
		c.comment(c.findViewById(R.id.comment));
		assertTrue(prompt());
		// No comment or reply popup may have opened for the guest.
		assertNull(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		assertEquals(likes, first.likedBy.size());

		newUser("offline");
		ContentActivity d = openFromTab(1, art);
		String saved = Const.web_publish;
		try {
			// With the publish URL unreachable, sending reports a failure and the comment never
			// reaches the store.
			Const.web_publish = "http://127.0.0.1:1/x";
			d.comment(d.findViewById(R.id.comment));
			send(d, "发不出去");
			assertTrue(toastShown("评论失败"));
		} finally {
			Const.web_publish = saved;
		}
		assertNull(comment("109", "发不出去"));
	}

	// ---------------------------------------------------------------- J16 VIP

	@Test
	public void theVipButtonOpensTheVipPageWhereNothingIsBought() throws Exception {
		guest();
		MainActivity a = start(MainActivity.class);
		assertTrue(waitFor(() -> a.findViewById(R.id.vip).getVisibility() == View.VISIBLE));
		a.findViewById(R.id.vip).performClick();
		ToBeVipActivity v = follow(a, ToBeVipActivity.class);
		assertTrue(waitFor(() -> "您还不是VIP".equals(v.tv_state.getText().toString())));
		assertEquals(SERVER.store().texts.get("vip").content, v.tv_content.getText().toString());
		v.findViewById(R.id.btn_pay).performClick();
		assertTrue(toastShown("暂不支持在线支付"));
		assertFalse(v.isFinishing());
	}

	// ---------------------------------------------------------------- helpers

	/** A fresh user, registered on a fresh device token, with the prefs a sign-in leaves. */
	private static String newUser(String prefix) throws Exception {
		// Registers on a new device token and saves the id, name and role prefs, with logrole set
		// to the same role. The nanoTime suffix keeps the logins apart.
		String token = guest();
		String login = prefix + System.nanoTime();
		JSONObject data = post("/alading/user/register.json", "token=" + token + "&loginName=" + login + "&password=123456&name=" + login).getJSONObject("data");
		save("id", data.getString("id"));
		save("name", data.getString("name"));
		save("role", data.getString("role"));
		save("logrole", data.getString("role"));
		return data.getString("id");
	}

	/** Starts MainActivity, picks the tab of the given page and taps the article's row. */
	private static ContentActivity openFromTab(int page, Store.Article art) {
		// A new MainActivity starts on each call; the article's row must be laid out on the chosen
		// tab before it can be tapped.
		MainActivity a = start(MainActivity.class);
		int[] tabs = { R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6 };
		a.findViewById(tabs[page]).performClick();
		XListView lv = feed(a, page);
		assertTrue(waitFor(() -> visibleRow(lv, art.title) != null));
		visibleRow(lv, art.title).performClick();
		return follow(a, ContentActivity.class);
	}

	private static XListView feed(MainActivity a, int page) {
		// The tag follows the android:switcher:<pager id>:<position> naming for pager fragments.
		// The wait covers fragments that are created only after layout.
		waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.myviewpager + ":" + page) != null);
		View v = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.myviewpager + ":" + page).getView();
		// Page 0's fragment holds FListview; every other page uses hListview.
		return (XListView) v.findViewById(page == 0 ? R.id.FListview : R.id.hListview);
	}

	private static int rowCount(ListView lv) {
		// The adapter count includes the list's header and footer views, so those are subtracted;
		// for example, 12 entries with one header and one footer make 10 rows. A list without an
		// adapter counts as empty.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Row i as the list draws it. */
	private static View row(ListView lv, int i) {
		// getView without a convertView builds the row even when it is off screen; the index is
		// shifted past the header views.
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	private static View visibleRow(ListView lv, String title) {
		// Only laid-out children are searched, and children without a tag are skipped. The result
		// is null when no such row is on screen.
		for (int i = 0; i < lv.getChildCount(); i++) {
			View child = lv.getChildAt(i);
			if (child.getTag() != null && title.equals(text(child, R.id.title_textp, R.id.title_textv))) {
				return child;
			}
		}
		return null;
	}

	private static void pull(XListView lv) {
		// A drag from y 100 down to 400 over 30 ms: a press, two moves and a release.
		lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		lv.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 250, 0));
		lv.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 100, 400, 0));
		lv.onTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	private static View footer(XListView lv) {
		// The footer is the last adapter entry, and its first child is the part whose visibility
		// the tests check.
		ViewGroup footer = (ViewGroup) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		return footer.getChildAt(0);
	}

	private static String footerText(XListView lv) {
		ViewGroup content = (ViewGroup) footer(lv);
		// Child 1 of the footer content holds the text; a hidden footer gives null.
		return content.getVisibility() == View.VISIBLE ? ((TextView) content.getChildAt(1)).getText().toString() : null;
	}

	private static void assertRow(View row, Store.Article art) {
		// Rows come in two layouts with different ids, so each field is read with both candidates.
		String tag = text(row, R.id.tag_textp, R.id.tag_textv).trim();
		assertEquals(art.title, text(row, R.id.title_textp, R.id.title_textv));
		// The category string is parsed into a LABEL index, and the expert's name is looked up by
		// expertId.
		assertEquals(LABEL[Integer.parseInt(art.category)], tag);
		assertEquals(SERVER.store().users.get(art.expertId).name, text(row, R.id.expert_textp, R.id.expert_textv));
		assertEquals(art.summary, text(row, R.id.content_textp, R.id.comment_textv));
		assertEquals(String.valueOf(art.readingCount), text(row, R.id.num_textp, R.id.num_textv));
	}

	private static String text(View row, int... ids) {
		// The first id present in the row wins; null means neither layout has the field.
		for (int id : ids) {
			View v = row.findViewById(id);
			if (v != null) {
				return ((TextView) v).getText().toString();
			}
		}
		return null;
	}

	/** The store's articles of a category (null: all), newest first, as the feed lists them. */
	private static List<Store.Article> articles(String category) {
		List<Store.Article> l = new ArrayList<Store.Article>();
		synchronized (SERVER.store()) {
			for (Store.Article x : SERVER.store().articles.values()) {
				if (category == null || category.equals(x.category)) {
					l.add(x);
				}
			}
		}
		// Sorting by numeric id, newest first, puts 108 before 99, where comparing the strings
		// would put 99 first.
		l.sort((x, y) -> Long.compare(Long.parseLong(y.id), Long.parseLong(x.id)));
		return l;
	}

	private static boolean liked(Store.Article art, String uid) {
		synchronized (SERVER.store()) {
			return art.likedBy.contains(uid);
		}
	}

	private static boolean favourite(Store.Article art, String uid) {
		synchronized (SERVER.store()) {
			for (Store.Favorite f : SERVER.store().favorites) {
				// A favourite of type 3 points at an article by targetId.
				if (f.userId.equals(uid) && f.type.equals("3") && f.targetId.equals(art.id)) {
					return true;
				}
			}
		}
		return false;
	}

	private static Store.ArticleComment comment(String articleId, String content) {
		synchronized (SERVER.store()) {
			for (Store.ArticleComment x : SERVER.store().articleComments.values()) {
				if (x.articleId.equals(articleId) && x.content.equals(content)) {
					return x;
				}
			}
		}
		return null;
	}

	private static View commentRow(ListView list, String content) {
		// Only laid-out comment rows are searched, matched on their comment text.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (content.equals(text(row, R.id.ccomment))) {
				return row;
			}
		}
		return null;
	}

	private static List<String> texts(View list) {
		ListView lv = (ListView) list;
		List<String> l = new ArrayList<String>();
		// Collects the reply text of each laid-out reply row; a row without the field adds null.
		for (int i = 0; i < lv.getChildCount(); i++) {
			l.add(text(lv.getChildAt(i), R.id.replytext));
		}
		return l;
	}

	/** Types into the comment popup and taps send. */
	private static void send(ContentActivity c, String text) {
		PopupWindow p = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The latest popup window is taken as the comment popup, and it must be showing, so a send
		// without an opened popup fails here.
		assertTrue(p.isShowing());
		((EditText) p.getContentView().findViewById(R.id.pedt)).setText(text);
		p.getContentView().findViewById(R.id.send).performClick();
	}

	private static boolean prompt() {
		// True only when the newest dialog is a MyCustomDialog that is showing. Resetting
		// afterwards keeps an old dialog from satisfying the next check.
		boolean shown = ShadowDialog.getLatestDialog() instanceof MyCustomDialog && ShadowDialog.getLatestDialog().isShowing();
		if (shown) {
			ShadowDialog.getLatestDialog().dismiss();
			ShadowDialog.reset();
		}
		return shown;
	}

	private static int bg(View v) {
		// Robolectric records the resource a drawable was created from, which the tests compare
		// with drawable ids.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}
}
