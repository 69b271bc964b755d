/*
 * Shows a Facebook page in a WebView with JavaScript on, under an action bar that carries the
 * app's navigation spinner and a refresh item. The web view client, given this activity, turns the
 * refresh item's spinner on and off through showProgress and hideProgress. When pageLoading is
 * set, a menu created mid-load shows the spinner at once.
 */
package com.mivorio.dev73510.app192706;

import android.app.Dialog;
import android.os.Bundle;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * Shows the Facebook page named by the Facebook18145_page_url setting; FacebookWebViewClient
 * routes its links and drives the progress.
 */
public class Facebook18145 extends SherlockActivity {
	WebView webView;
	boolean pageLoading = false;
	/** Links open in this screen unless this is set. */
	boolean openLinksExternally = false;
	/**
	 * This screen's position in the navigation spinner, read in onCreate; -1 until then.
	 */
	int themeIndex = -1;
	/**
	 * Null until onCreateOptionsMenu runs, which is why showProgress and hideProgress check it
	 * first.
	 */
	private MenuItem refreshItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.website86346);
		// Read before the action bar setup, since the spinner and the title both use this index.
		themeIndex = NavigationHelper.currentActivityIndex(this);
		ActionBar actionBar = getSupportActionBar();
		NavigationHelper.setupActionBar(actionBar, false);
		NavigationHelper.setupNavigationSpinner(actionBar, themeIndex);
		// Creates the process-wide CookieSyncManager before the page loads, so the page's cookies
		// can be synced.
		CookieSyncManager.createInstance(this);
		webView = (WebView) findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
		// The client is set before loadUrl, so the first page's progress and links already go
		// through it.
		webView.setWebViewClient(new FacebookWebViewClient(this));
		webView.loadUrl(getString(R.string.Facebook18145_page_url));
		ThemeApplier.apply(this, NavigationHelper.activityTitle(this, themeIndex));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reselects this screen's spinner entry each time it comes into view again.
		NavigationHelper.selectNavigationItem(getSupportActionBar(), themeIndex);
	}

	final void showProgress() {
		if (refreshItem != null)
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
	}

	final void hideProgress() {
		if (refreshItem != null)
			refreshItem.setActionView(null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.rss_list_options_menu, menu);
		getSupportMenuInflater().inflate(R.menu.default_options_menu, menu);
		refreshItem = menu.findItem(R.id.refresh);
		// A page that started loading before the menu existed gets its spinner now.
		if (pageLoading)
			showProgress();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.refresh) {
			// Reloads the page now shown, which may differ from the configured start URL.
			webView.reload();
			return true;
		}
		return NavigationHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog id 0 is the About dialog; other ids get the default handling.
		return id == 0 ? DialogFactory.createAboutDialog(this) : super.onCreateDialog(id);
	}
}
