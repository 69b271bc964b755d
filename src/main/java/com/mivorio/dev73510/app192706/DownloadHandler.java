package com.mivorio.dev73510.app192706;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.webkit.DownloadListener;
import android.widget.Toast;

/**
 * Hands a file that the page links to to an app that can view or save it.
 */
final class DownloadHandler implements DownloadListener {
	final Activity activity;

	DownloadHandler(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		try {
			UrlOpener.openUrl(activity, url);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "No app can open this file", Toast.LENGTH_SHORT).show();
		}
	}
}
