/*
 * Robolectric tests for the website and Facebook screens. They call the WebViewClient and
 * DownloadListener that each screen installed and check, per URL, whether it loads in the web view
 * or leaves as a started intent.
 */
package com.mivorio.dev73510.app192706;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebTest {

	@Test
	public void websiteLoadsThePageKeepsLinksAndHandsOnDownloads() {
		Website86346 activity = Robolectric.buildActivity(Website86346.class).setup().get();
		// The shadow records each URL the web view was told to load.
		ShadowWebView web = shadowOf(activity.webView);
		assertEquals("http://www.mivorio.com/", web.getLastLoadedUrl());

		WebViewClient client = web.getWebViewClient();
		// A platform menu, as the action bar builds it.
		Menu menu = new PopupMenu(activity, activity.webView).getMenu();
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		MenuItem refresh = menu.findItem(R.id.refresh);
		// The refresh item's action view is set while a page loads and cleared when it finishes.
		client.onPageStarted(activity.webView, "http://www.mivorio.com/about", null);
		assertNotNull(refresh.getActionView());
		client.onPageFinished(activity.webView, "http://www.mivorio.com/about");
		assertNull(refresh.getActionView());

		// A link on the same site loads in the view and starts nothing, even over https.
		client.shouldOverrideUrlLoading(activity.webView, "https://www.mivorio.com/about");
		assertEquals("https://www.mivorio.com/about", web.getLastLoadedUrl());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Other schemes go out as an intent with the URL as data.
		client.shouldOverrideUrlLoading(activity.webView, "mailto:hello@mivorio.com");
		assertEquals("mailto:hello@mivorio.com", shadowOf(activity).getNextStartedActivity().getDataString());

		// A download starts an ACTION_VIEW of its URL and is not fetched in the view.
		web.getDownloadListener().onDownloadStart("http://www.mivorio.com/a.pdf", "agent", "", "application/pdf", 10);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.mivorio.com/a.pdf", view.getDataString());
	}

	@Test
	public void facebookLoadsThePageAndRoutesLinks() {
		Facebook18145 activity = Robolectric.buildActivity(Facebook18145.class).setup().get();
		WebView webView = activity.webView;
		ShadowWebView web = shadowOf(webView);
		assertEquals("http://m.facebook.com/mivorio", web.getLastLoadedUrl());
		WebViewClient client = web.getWebViewClient();

		// tel: links open the dialer and market: links go out unchanged.
		client.shouldOverrideUrlLoading(webView, "tel:123");
		assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
		client.shouldOverrideUrlLoading(webView, "market://details?id=x");
		assertEquals("market://details?id=x", shadowOf(activity).getNextStartedActivity().getDataString());

		// By default plain web links stay in the view; with openLinksExternally set they leave as
		// an intent and the view keeps its last page.
		client.shouldOverrideUrlLoading(webView, "http://example.com/");
		assertEquals("http://example.com/", web.getLastLoadedUrl());
		assertNull(shadowOf(activity).getNextStartedActivity());
		activity.openLinksExternally = true;
		client.shouldOverrideUrlLoading(webView, "http://example.org/");
		assertEquals("http://example.org/", shadowOf(activity).getNextStartedActivity().getDataString());
		assertEquals("http://example.com/", web.getLastLoadedUrl());
	}
}
