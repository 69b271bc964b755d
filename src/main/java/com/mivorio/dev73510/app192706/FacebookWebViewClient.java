/*
 * Drives page-load progress and link routing for the Facebook18145 web view. Starting and
 * finishing a page flip the activity's pageLoading flag and progress display, and a finished page
 * syncs cookies. shouldOverrideUrlLoading passes special URLs to UrlOpener.handleFacebookUrl, tel
 * links to the dialer, and mailto, geo and market links to a view intent. Any other link opens
 * outside the app or in this view, depending on openLinksExternally. Each URL it handles is
 * recorded in lastUrl.
 */
package com.mivorio.dev73510.app192706;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.CookieSyncManager;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class FacebookWebViewClient extends WebViewClient {
	
	final Facebook18145 facebook;
	String lastUrl = "";
	
	FacebookWebViewClient(final Facebook18145 self) {
		facebook = self;
	}
	
	@Override
	public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
		// pageLoading stays true from page start until onPageFinished clears it.
		facebook.pageLoading = true;
		facebook.showProgress();
	}
	
	@Override
	public void onPageFinished(final WebView view, final String url) {
		facebook.pageLoading = false;
		facebook.hideProgress();
		// Flushes cookies gathered during the load to persistent storage.
		CookieSyncManager.getInstance().sync();
	}
	
	/**
	 * Every path that returns gives true, so loading is never left to the WebView's default
	 * handling; where the page should show here, the method calls view.loadUrl itself.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
		boolean rv = false;
		if (url != null && !url.equals("")) {
			Uri uri = Uri.parse(url);
			String scheme = uri != null ? uri.getScheme() : null;
			// Special URLs are tried first; routing by scheme goes on only when handleFacebookUrl
			// returns false.
			if (UrlOpener.isSpecialUrl(url)) {
				rv = UrlOpener.handleFacebookUrl(facebook, url);
			}
			if (rv)
				return true;

			if (scheme != null) {
				if (scheme.equals("tel")) {
					try {
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
						facebook.startActivity(intent);
						rv = true;
						lastUrl = url;
						return rv;
					} catch (Exception e) {
						// no dialer: let the web view try the link instead
						view.loadUrl(url);
						rv = true;
						lastUrl = url;
						return rv;
					}
				} else if (scheme.equals("mailto") || scheme.equals("geo") || scheme.equals("market")) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						facebook.startActivity(intent);
						rv = true;
						lastUrl = url;
						return rv;
					} catch (Exception e) {
						view.loadUrl(url);
						rv = true;
						lastUrl = url;
						return rv;
					}
				}
			}
		}

		// External opening skips asset URLs, which always load in this view, and any failure to
		// launch elsewhere falls back to loading here.
		if (facebook.openLinksExternally) {
			try {
				if (!URLUtil.isAssetUrl(url)) {
					try {
						UrlOpener.openUrl(view.getContext(), url);
						lastUrl = url;
						rv = true;
					}  catch (ActivityNotFoundException anf) {
						view.loadUrl(url);
						rv = true;
						lastUrl = url;
					}
				} else {
					view.loadUrl(url);
					rv = true;
					lastUrl = url;
				}
			} catch (Exception e) {
				view.loadUrl(url);
				rv = true;
				lastUrl = url;
			}
		} else {
			view.loadUrl(url);
			rv = true;
			lastUrl = url;
		}
		return rv;
	}
}
