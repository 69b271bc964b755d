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
 * stand-in server as the HTTP proxy, and prints its title and list rows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		StandInServer server = new StandInServer();
		server.useAsProxy();
		server.serve("/feeds/base/users/mivorio/uploads", "application/rss+xml", FeedTest.feed("Welcome", "How it works"));
		final List<Long> ids = Arrays.asList(1001L, 1002L);
		server.route("/1/statuses/user_timeline.json", "application/json", new StandInServer.Route() {
			public byte[] answer(String path, String query) {
				return TwitterTest.timeline(ids, query, false).getBytes();
			}
		});
		System.setProperty("twitter4j.restBaseURL", "http://127.0.0.1:" + server.port() + "/1/");
		String screen = System.getProperty("screen", "");
		Activity app = Robolectric.buildActivity(Twitter10948.class).get();
		if (screen.equals("")) {
			screen = app.getString(R.string.activity_launcher_name);
		}
		Class<? extends Activity> type = Class.forName(NavigationHelper.qualifiedActivityClass(app, screen)).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type).setup().get();
		Intent service = shadowOf(activity).getNextStartedService();
		if (service != null && service.getComponent().getClassName().endsWith("RssService")) {
			RssService rss = Robolectric.buildIntentService(RssService.class, service).create().get();
			rss.onHandleIntent(service);
		}
		TwitterTest.settle();
		System.out.println("Screen: " + activity.getTitle());
		if (activity instanceof Youtube20900 || activity instanceof Youtube20901 || activity instanceof Youtube20902 || activity instanceof Youtube20903) {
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
