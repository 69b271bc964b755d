/*
 * Robolectric tests for the Twitter timeline and search screens, against a StandInServer that
 * answers both endpoints from the ids list. A test fills ids before building a screen and may add
 * more before a pull. @Before points the twitter4j base URLs at the server and @After clears them.
 * timeline, settle, pull and contextItem are static because FeedTest and StartApp use them as
 * well.
 */
package com.mivorio.dev73510.app192706;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

import standin.StandInServer;
import twitter4j.json.DataObjectFactory;

@RunWith(RobolectricTestRunner.class)
public class TwitterTest {
	StandInServer server;
	/**
	 * Tweet ids in ascending order, newest last; timeline reads the list backwards.
	 */
	final List<Long> ids = new ArrayList<Long>();

	/**
	 * The timeline or the search results, newest first, honouring since_id, max_id and a page of 20
	 * as the API does.
	 */
	static String timeline(List<Long> ids, String query, boolean search) {
		// Missing parameters fall back to since 0, no upper bound and a page of 20.
		long since = param(query, "since_id", 0), max = param(query, "max_id", Long.MAX_VALUE), count = param(query, "count", 20);
		StringBuilder json = new StringBuilder(search ? "{\"results\":[" : "[");
		// Walks from the newest id down and stops once count ids have matched. With ids 1 to 25
		// and no parameters the answer holds 25 down to 6; a max_id of 5 then gives 5 down to 1.
		for (int i = ids.size() - 1; i >= 0 && count > 0; i--) {
			long id = ids.get(i);
			if (id > since && id <= max) {
				count--;
				// A comma goes before every item but the first: the search opening is exactly 12
				// characters and the timeline's is 1, and either one passes 12 once an item is in.
				json.append(json.length() > 12 ? "," : "").append("{\"id\":").append(id).append(",\"text\":\"Tweet ").append(id)
						.append(search ? "\",\"from_user\":\"mivorio\",\"from_user_name\":\"Mivorio\",\"profile_image_url\":\"http://127.0.0.1:1/p.png\","
								+ "\"created_at\":\"Mon, 01 Jun 2026 10:00:00 +0000\"}"
								: "\",\"created_at\":\"Mon Jun 01 10:00:00 +0000 2026\",\"user\":{\"id\":7,\"name\":\"Mivorio\","
								+ "\"screen_name\":\"mivorio\",\"profile_image_url\":\"http://127.0.0.1:1/p.png\",\"created_at\":\"Mon Jun 01 10:00:00 +0000 2026\"}}");
			}
		}
		return json.append(search ? "]}" : "]").toString();
	}

	/**
	 * Returns the value of the first name=value pair in the query, or fallback when the query is
	 * null or lacks the name; a non-numeric value makes Long.parseLong throw.
	 */
	static long param(String query, String name, long fallback) {
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith(name + "=")) {
					return Long.parseLong(pair.substring(name.length() + 1));
				}
			}
		}
		return fallback;
	}

	@Before
	public void startServer() throws Exception {
		server = new StandInServer();
		// Both routes read ids when a request arrives, so ids added during a test show up in the
		// next answer.
		server.route("/1/statuses/user_timeline.json", "application/json", new StandInServer.Route() {
			public byte[] answer(String path, String query) {
				return timeline(ids, query, false).getBytes();
			}
		});
		server.route("/search.json", "application/json", new StandInServer.Route() {
			public byte[] answer(String path, String query) {
				return timeline(ids, query, true).getBytes();
			}
		});
		// The REST base carries the /1/ prefix and the search base does not, matching the route
		// paths above.
		System.setProperty("twitter4j.restBaseURL", "http://127.0.0.1:" + server.port() + "/1/");
		System.setProperty("twitter4j.searchBaseURL", "http://127.0.0.1:" + server.port() + "/");
	}

	@After
	public void stopServer() {
		// Cleared so that later test classes do not call a stopped server.
		System.clearProperty("twitter4j.restBaseURL");
		System.clearProperty("twitter4j.searchBaseURL");
		server.stop();
	}

	static void settle() throws Exception {
		// Fifty rounds of a 20 ms sleep and a main-looper idle, about one second, let background
		// loads finish and deliver their results; slower work is missed by the asserts.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void launcherStartsWithSpinnerListingTheScreens() {
		Twitter10948 activity = Robolectric.buildActivity(Twitter10948.class).setup().get();
		String[] titles = activity.getResources().getStringArray(R.array.activity_titles);
		// Eight screens, all listed in the spinner, with the first title on the launcher.
		assertEquals(8, titles.length);
		ActionBar actionBar = activity.getSupportActionBar();
		assertEquals(ActionBar.NAVIGATION_MODE_LIST, actionBar.getNavigationMode());
		assertEquals(titles.length, actionBar.getNavigationItemCount());
		assertEquals(titles[0], activity.getTitle().toString());
	}

	/** Back to the top of the list and a pull down from there, as a finger makes it. */
	static void pull(PullToRefreshListView list) {
		// Scrolls well past the top, then feeds a down at y 0 and a move to y 200 to
		// onInterceptTouchEvent, the downward drag from the top that starts a refresh.
		list.getRefreshableView().scrollListBy(-1000);
		list.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		list.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 200, 0));
	}

	@Test
	public void timelineLoadsAndRefreshAddsNewerOnTop() throws Exception {
		ids.add(100L);
		ids.add(101L);
		Twitter10948 activity = Robolectric.buildActivity(Twitter10948.class).setup().get();
		settle();
		TweetListAdapter adapter = (TweetListAdapter) activity.getListAdapter();
		assertEquals(2, adapter.getCount());
		// Newest first: 101 comes before 100.
		assertEquals(101L, ((TweetItem) adapter.getItem(0)).getId());
		// A tap on the header row opens no tweet.
		shadowOf(activity.pullToRefreshList.getRefreshableView()).performItemClick(1);
		assertNull(shadowOf(activity).getNextStartedActivity());
		// 102 appears only after the pull, and goes on top.
		ids.add(102L);
		pull(activity.pullToRefreshList);
		settle();
		assertEquals(3, adapter.getCount());
		assertEquals(102L, ((TweetItem) adapter.getItem(0)).getId());
		// Nothing newer: the list stays as it was and the refresh ends.
		pull(activity.pullToRefreshList);
		settle();
		assertEquals(3, adapter.getCount());
		assertFalse(activity.pullToRefreshList.isHeaderRefreshing());
	}

	@Test
	public void rateLimitAnswerStoresTheRetryTime() throws Exception {
		// The reset time in epoch seconds, ten minutes ahead.
		final long reset = System.currentTimeMillis() / 1000 + 600;
		// Port 0 lets the system pick a free port; every path gets a 429 with rate-limit headers
		// and an error body.
		HttpServer limited = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		limited.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				exchange.getResponseHeaders().set("X-RateLimit-Limit", "150");
				exchange.getResponseHeaders().set("X-RateLimit-Remaining", "0");
				exchange.getResponseHeaders().set("X-RateLimit-Reset", String.valueOf(reset));
				byte[] body = "{\"errors\":[{\"message\":\"Rate limit exceeded\",\"code\":88}]}".getBytes();
				exchange.sendResponseHeaders(429, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		limited.start();
		// Only the REST URL is pointed here; @After still clears it.
		System.setProperty("twitter4j.restBaseURL", "http://127.0.0.1:" + limited.getAddress().getPort() + "/1/");
		try {
			Twitter10948 activity = Robolectric.buildActivity(Twitter10948.class).setup().get();
			settle();
			// The retry time is stored as text in this pattern, and the check allows a minute of
			// slack before the reset.
			String retry = activity.getSharedPreferences("TWITTER_PREFS", Context.MODE_PRIVATE).getString("RETRY_TIME", "");
			Date retryAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault()).parse(retry);
			assertTrue(retryAt.getTime() > (reset - 60) * 1000);
		} finally {
			limited.stop(0);
		}
	}

	/** A context menu pick on a list position, as a long press makes it. */
	static MenuItem contextItem(int id, final int position) {
		// The activity's context handler reads the list position from getMenuInfo, so this item
		// returns one with no view and id 0.
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, 0);
			}
		};
	}

	@Test
	public void searchLoadsOlderAtTheEndAndActsOnTweets() throws Exception {
		// 25 ids, more than one page of 20.
		for (long id = 1; id <= 25; id++) {
			ids.add(id);
		}
		Twitter10949 activity = Robolectric.buildActivity(Twitter10949.class).setup().get();
		settle();
		TweetListAdapter adapter = (TweetListAdapter) activity.getListAdapter();
		assertEquals(25L, ((TweetItem) adapter.getItem(0)).getId());
		ListView list = activity.pullRefreshList.getRefreshableView();
		// A visible range that covers the whole list puts its end on screen, which loads the next,
		// older page.
		activity.pullRefreshList.onScroll(list, 0, list.getCount(), list.getCount());
		settle();
		assertEquals(25, adapter.getCount());
		// All 25 are now listed, oldest last.
		assertEquals(1L, ((TweetItem) adapter.getItem(24)).getId());

		// Rows sit below the refresh row and the header, so list position 3 is the second tweet.
		shadowOf(list).performItemClick(3);
		// Position 3 is the second tweet, id 24.
		assertEquals("twitter://tweet?status_id=24", shadowOf(activity).getNextStartedActivity().getDataString());
		// Context positions use the same offset, so 2 is the first tweet: its author gets the
		// follow link and its text the share.
		activity.onContextItemSelected(contextItem(R.id.follow_user, 2));
		assertEquals("twitter://user?screen_name=mivorio", shadowOf(activity).getNextStartedActivity().getDataString());
		activity.onContextItemSelected(contextItem(R.id.share, 2));
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Tweet 25", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	static String row(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void rowsShowNamesHighlightsAndRelativeDates() throws Exception {
		// ids is empty, so the load brings no tweets and the five added below are the only rows.
		Twitter10948 activity = Robolectric.buildActivity(Twitter10948.class).setup().get();
		settle();
		TweetListAdapter adapter = (TweetListAdapter) activity.getListAdapter();
		SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
		long now = System.currentTimeMillis();
		// Ages of 30 s, 5.5 min, 125 min, 25 h and 30 days. The labels truncate them to 3x
		// seconds, 5 minutes, 2 hours and 1 day plus the time, and the oldest falls back to date
		// and time. The regex allows for seconds passing while the test runs.
		long[] ages = { 30000L, 330000L, 7500000L, 90000000L, 2592000000L };
		for (long age : ages) {
			// Each age also serves as the tweet id. The hashtag indices 6 to 14 span "#android" in
			// "Hello #android", and the asserts check that only that range is coloured.
			adapter.add(new TweetItem(DataObjectFactory.createStatus("{\"id\":" + age + ",\"text\":\"Hello #android\",\"created_at\":\""
					+ format.format(new Date(now - age)) + "\",\"user\":{\"id\":7,\"name\":\"Mivorio\",\"screen_name\":\"mivorio\"},"
					+ "\"entities\":{\"hashtags\":[{\"text\":\"android\",\"indices\":[6,14]}]}}"), "http://127.0.0.1:1/p.png"));
		}
		ListView list = activity.getListView();
		View first = adapter.getView(0, null, list);
		assertEquals("Mivorio", row(first, R.id.twitter_name));
		assertEquals("@mivorio", row(first, R.id.twitter_screenname));
		Spanned text = (Spanned) ((TextView) first.findViewById(R.id.twitter_description)).getText();
		assertEquals(1, text.getSpans(6, 14, ForegroundColorSpan.class).length);
		assertEquals(0, text.getSpans(0, 5, ForegroundColorSpan.class).length);
		assertTrue(row(first, R.id.twitter_date).matches("3\\d seconds ago"));
		assertEquals("5 minutes ago", row(adapter.getView(1, null, list), R.id.twitter_date));
		assertEquals("2 hours ago", row(adapter.getView(2, null, list), R.id.twitter_date));
		Date day = new Date(now - ages[3]), month = new Date(now - ages[4]);
		String time = DateFormat.getTimeInstance(DateFormat.SHORT).format(day);
		assertEquals("1 day ago - " + time, row(adapter.getView(3, null, list), R.id.twitter_date));
		assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM).format(month) + " - " + DateFormat.getTimeInstance(DateFormat.SHORT).format(month),
				row(adapter.getView(4, null, list), R.id.twitter_date));
	}
}
