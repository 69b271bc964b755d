/*
 * Runs on the IntentService worker thread, one intent at a time. It reads the URL, MEDIA_SUPPORT,
 * YOU_TUBE_FEED and CHANNEL_ID extras, downloads the feed and parses its items into the provider
 * under that channel. A FEED_STARTING broadcast comes before the work, and FEED_PROCESSED follows
 * it even when loading fails.
 */
package com.mivorio.dev73510.app192706;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Fetches one feed into the RSSFeed provider, telling the screens by broadcast when it starts and
 * when it is done; a failure is shown in a toast.
 */
public class RssService extends IntentService {
	static final String FEED_STARTING = "com.mivorio.dev73510.app192706.intent.action.FEED_STARTING";
	static final String FEED_PROCESSED = "com.mivorio.dev73510.app192706.intent.action.FEED_PROCESSED";

	public RssService() {
		super("RssService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String url = intent.getStringExtra("URL");
		broadcast(FEED_STARTING, url, true);
		boolean read = false;
		try {
			URLConnection connection = new URL(url).openConnection();
			InputStream in = connection.getInputStream();
			try {
				read = new RssParser(intent.getBooleanExtra("MEDIA_SUPPORT", false), intent.getBooleanExtra("YOU_TUBE_FEED", false))
						.parse(in, getContentResolver(), intent.getLongExtra("CHANNEL_ID", -1));
			} finally {
				// Closed in finally, so the stream is released even when parsing throws.
				in.close();
			}
		} catch (Exception e) {
			// Any exception, such as a bad URL, a network error or a parser fault, counts as a
			// failed read.
			read = false;
		}
		if (!read) {
			// The toast is posted to the main looper because this method runs on the worker
			// thread.
			new Handler(Looper.getMainLooper()).post(new ToastRunnable(this, "Error loading feed"));
		}
		broadcast(FEED_PROCESSED, url, false);
	}

	private void broadcast(String action, String url, boolean starting) {
		Intent intent = new Intent(action);
		intent.putExtra("URL", url);
		// STARTING is true only for the FEED_STARTING broadcast.
		intent.putExtra("STARTING", starting);
		sendBroadcast(intent);
	}
}
