package com.mivorio.dev73510.app192706;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TwitterTest {
	StandInServer server;
	final List<Long> ids = new ArrayList<Long>();

	/** The timeline, newest first, honouring since_id, max_id and count as the API does. */
	static String timeline(List<Long> ids, String query) {
		long since = param(query, "since_id", 0), max = param(query, "max_id", Long.MAX_VALUE), count = param(query, "count", 20);
		StringBuilder json = new StringBuilder("[");
		for (int i = ids.size() - 1; i >= 0 && count > 0; i--) {
			long id = ids.get(i);
			if (id > since && id <= max) {
				count--;
				json.append(json.length() > 1 ? "," : "").append("{\"id\":").append(id).append(",\"text\":\"Tweet ").append(id)
						.append("\",\"created_at\":\"Mon Jun 01 10:00:00 +0000 2026\",\"user\":{\"id\":7,\"name\":\"Mivorio\",")
						.append("\"screen_name\":\"mivorio\",\"profile_image_url\":\"http://127.0.0.1:1/p.png\",\"created_at\":\"Mon Jun 01 10:00:00 +0000 2026\"}}");
			}
		}
		return json.append("]").toString();
	}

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
		server.route("/1/statuses/user_timeline.json", "application/json", new StandInServer.Route() {
			public byte[] answer(String path, String query) {
				return timeline(ids, query).getBytes();
			}
		});
		System.setProperty("twitter4j.restBaseURL", "http://127.0.0.1:" + server.port() + "/1/");
	}

	@After
	public void stopServer() {
		System.clearProperty("twitter4j.restBaseURL");
		server.stop();
	}

	static void settle() throws Exception {
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void timelineLoadsAndRefreshAddsNewerOnTop() throws Exception {
		ids.add(100L);
		ids.add(101L);
		Twitter10948 activity = Robolectric.buildActivity(Twitter10948.class).setup().get();
		settle();
		TweetListAdapter adapter = (TweetListAdapter) activity.getListAdapter();
		assertEquals(2, adapter.getCount());
		assertEquals(101L, ((TweetItem) adapter.getItem(0)).getId());
		ids.add(102L);
		activity.pullToRefreshList.setRefreshing();
		settle();
		assertEquals(3, adapter.getCount());
		assertEquals(102L, ((TweetItem) adapter.getItem(0)).getId());
	}
}
