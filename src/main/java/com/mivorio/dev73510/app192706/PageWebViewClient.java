package com.mivorio.dev73510.app192706;

import android.content.ActivityNotFoundException;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the page's links in the web screen and shows progress while a page loads.
 */
final class PageWebViewClient extends WebViewClient {
	final Website86346 activity;

	PageWebViewClient(Website86346 activity) {
		this.activity = activity;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		activity.loading = true;
		activity.showProgress();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		activity.loading = false;
		activity.hideProgress();
	}

	/** http and https links load here; other schemes (mailto:, tel:, market:) go to their apps. */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("http:") || url.startsWith("https:")) {
			view.loadUrl(url);
		} else {
			try {
				UrlOpener.openUrl(activity, url);
			} catch (ActivityNotFoundException e) {
				return false;
			}
		}
		return true;
	}
}
