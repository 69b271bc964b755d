package com.mivorio.dev73510.app192706;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {
	static final String PATH = "/feeds/base/users/mivorio/uploads";
	StandInServer server;

	static byte[] feed(String... titles) {
		StringBuilder xml = new StringBuilder("<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><title>t</title>");
		int n = 0;
		for (String title : titles) {
			n++;
			xml.append("<item><title>").append(title).append("</title><link>http://example.com/watch?v=").append(n)
					.append("</link><description>  &lt;p&gt;About ").append(title).append("&lt;/p&gt;</description>")
					.append("<pubDate>Mon, 0").append(n).append(" Jun 2026 10:00:00 +0000</pubDate></item>");
		}
		return xml.append("</channel></rss>").toString().getBytes();
	}

	@Before
	public void startServer() throws Exception {
		server = new StandInServer();
		server.useAsProxy();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the fetch that the screen asked RssService for, as the host would. */
	static void runService(Youtube20900 activity) {
		Intent intent = shadowOf(activity).getNextStartedService();
		assertNotNull(intent);
		RssService service = Robolectric.buildIntentService(RssService.class, intent).create().get();
		service.onHandleIntent(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ListView list(Youtube20900 activity) {
		return ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	static int rows(Youtube20900 activity) {
		ListAdapter adapter = activity.getListAdapter();
		return adapter.getCount();
	}

	@Test
	public void servedItemsAppearAndRefreshPicksUpANewOne() {
		server.serve(PATH, "application/rss+xml", feed("First", "Second"));
		Youtube20900 activity = Robolectric.buildActivity(Youtube20900.class).setup().get();
		runService(activity);
		assertEquals(2, rows(activity));
		activity.cursor.moveToFirst();
		assertEquals("Second", activity.cursor.getString(activity.cursor.getColumnIndexOrThrow("title")));
		assertEquals("About Second", activity.cursor.getString(activity.cursor.getColumnIndexOrThrow("summary")));

		// Within the time window nothing is fetched again; a pull forces it.
		activity.refreshFeed(false);
		assertNull(shadowOf(activity).getNextStartedService());
		server.serve(PATH, "application/rss+xml", feed("First", "Second", "Third"));
		((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).setRefreshing();
		runService(activity);
		assertEquals(3, rows(activity));
	}

	@Test
	public void tapOpensTheItemInRssContentActivity() {
		server.serve(PATH, "application/rss+xml", feed("First"));
		Youtube20900 activity = Robolectric.buildActivity(Youtube20900.class).setup().get();
		activity.clickAction = ClickAction.SHOW_RSS_CONTENT;
		runService(activity);
		ListView list = list(activity);
		list.performItemClick(null, 2, 0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertNotNull(started);
	}

	@Test
	public void aFeedThatCannotBeFetchedEndsWithoutRows() {
		Youtube20900 activity = Robolectric.buildActivity(Youtube20900.class).setup().get();
		runService(activity);
		assertEquals(0, rows(activity));
	}
}
