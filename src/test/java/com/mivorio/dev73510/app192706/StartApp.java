/*
 * Prepares every backend the screens read, then prints one screen's state. Both Twitter endpoints
 * answer through TwitterTest.timeline with two tweet ids, and twitter4j's base URLs point at the
 * server. The four feed paths, taken from the feed URL resources, each serve the same two-item
 * feed. The chosen screen is then built, any RssService fetch it queued is run, and settle gives
 * background loads time before printing.
 */
package com.mivorio.dev73510.app192706;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/**
 * The README's start: runs a screen (the launcher, or -Dscreen=Name) under Robolectric with the
 * stand-in server as the HTTP proxy, and prints its title and list rows, or the address its web view loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		StandInServer server = new StandInServer();
		server.useAsProxy();
		final List<Long> ids = Arrays.asList(1001L, 1002L);
		// Each handler captures its own route, so only the search route asks timeline for the
		// search shape.
		for (final String route : new String[] { "/1/statuses/user_timeline.json", "/search.json" }) {
			server.route(route, "application/json", new StandInServer.Route() {
				public byte[] answer(String path, String query) {
					return TwitterTest.timeline(ids, query, route.equals("/search.json")).getBytes();
				}
			});
		}
		System.setProperty("twitter4j.restBaseURL", "http://127.0.0.1:" + server.port() + "/1/");
		System.setProperty("twitter4j.searchBaseURL", "http://127.0.0.1:" + server.port() + "/");
		String screen = System.getProperty("screen", "");
		// Built without setup, only as a Context for reading resources.
		Activity app = Robolectric.buildActivity(Twitter10948.class).get();
		for (int feed : new int[] { R.string.Youtube20900_rss_feed_url, R.string.Youtube20901_rss_feed_url,
				R.string.Youtube20902_rss_feed_url, R.string.Youtube20903_rss_feed_url }) {
			// Only the path is kept, because the proxy answers by path whatever host the URL
			// names.
			String path = android.net.Uri.parse(app.getString(feed)).getPath();
			server.serve(path, "application/rss+xml", FeedTest.feed("Welcome", "How it works"));
		}
		if (screen.equals("")) {
			// With no -Dscreen the launcher's name is used.
			screen = app.getString(R.string.activity_launcher_name);
		}
		// Class.forName throws for a name with no class, and asSubclass throws for a class that is
		// not an Activity.
		Class<? extends Activity> type = Class.forName(NavigationHelper.qualifiedActivityClass(app, screen)).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type).setup().get();
		Intent service = shadowOf(activity).getNextStartedService();
		// Only an RssService start is run by hand; other queued services are left alone.
		if (service != null && service.getComponent().getClassName().endsWith("RssService")) {
			RssService rss = Robolectric.buildIntentService(RssService.class, service).create().get();
			rss.onHandleIntent(service);
		}
		TwitterTest.settle();
		System.out.println("Screen: " + activity.getTitle());
		// findViewById gives null on a screen without this web view, and the instanceof check
		// covers that too.
		if (activity.findViewById(R.id.webView1) instanceof android.webkit.WebView) {
			System.out.println("  Loaded: " + shadowOf((android.webkit.WebView) activity.findViewById(R.id.webView1)).getLastLoadedUrl());
		}
		if (activity instanceof Youtube20900 || activity instanceof Youtube20901 || activity instanceof Youtube20902 || activity instanceof Youtube20903) {
			// A feed screen without an adapter prints nothing, and the loop stops at once on a
			// null or empty cursor.
			android.database.Cursor c = ((android.app.ListActivity) activity).getListAdapter() == null ? null
					: ((android.widget.CursorAdapter) ((android.app.ListActivity) activity).getListAdapter()).getCursor();
			for (boolean row = c != null && c.moveToFirst(); row; row = c.moveToNext()) {
				System.out.println("  " + c.getString(c.getColumnIndexOrThrow("title")) + " - " + c.getString(c.getColumnIndexOrThrow("summary")));
			}
		}
		if (activity instanceof Twitter10948 || activity instanceof Twitter10949) {
			TweetListAdapter tweets = (TweetListAdapter) ((android.app.ListActivity) activity).getListAdapter();
			for (int i = 0; i < tweets.getCount(); i++) {
				System.out.println("  " + ((TweetItem) tweets.getItem(i)).getDisplayText());
			}
		}
		server.stop();
	}
}
