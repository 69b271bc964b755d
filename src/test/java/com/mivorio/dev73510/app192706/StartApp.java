package com.mivorio.dev73510.app192706;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Screen: " + activity.getTitle());
		if (activity instanceof Youtube20900 || activity instanceof Youtube20901 || activity instanceof Youtube20902 || activity instanceof Youtube20903) {
			android.database.Cursor c = ((android.app.ListActivity) activity).getListAdapter() == null ? null
					: ((android.widget.CursorAdapter) ((android.app.ListActivity) activity).getListAdapter()).getCursor();
			for (boolean row = c != null && c.moveToFirst(); row; row = c.moveToNext()) {
				System.out.println("  " + c.getString(c.getColumnIndexOrThrow("title")) + " - " + c.getString(c.getColumnIndexOrThrow("summary")));
			}
		}
		server.stop();
	}
}
