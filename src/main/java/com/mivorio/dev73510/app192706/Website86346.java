/*
 * Hosts a WebView that loads the URL from a string resource, or restores its previous pages from
 * the saved bundle, with JavaScript, DOM storage, plugins, zoom and wide viewport enabled. Page
 * events go to PageWebViewClient and downloads go to DownloadHandler, and both are given this
 * activity. The back key walks the WebView history before leaving, and the refresh menu item
 * reloads the page. Pause and resume are forwarded to the WebView by reflection, while cookie
 * syncing is stopped and started with them.
 */
package com.mivorio.dev73510.app192706;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Website86346 extends SherlockActivity {
	
	WebView webView;
	int themeIndex = -1;
	private int savedIndex = -1;
	private boolean showHeader = true;
	/**
	 * Captured in onCreateOptionsMenu, and showProgress and hideProgress do nothing until then; if
	 * loading is already set when the menu is built, progress is shown at once.
	 */
	private MenuItem refreshItem;

	boolean dirty = false;
	
	boolean loading = false;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.website86346);
        if (themeIndex == -1)
        	themeIndex = NavigationHelper.currentActivityIndex(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
        	NavigationHelper.setupActionBar(actionBar, false);
        	NavigationHelper.setupNavigationSpinner(actionBar, themeIndex);
        }
        
		// The cookie sync manager must exist before onResume and onPause call getInstance to start
		// and stop syncing.
		CookieSyncManager.createInstance(this);
        webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new PageWebViewClient(this));    
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // API level 7 and below use the older boolean plugin switch; later levels use
        // PluginState.ON.
        if (Build.VERSION.SDK_INT <= 7)
        	webView.getSettings().setPluginsEnabled(true);
        else {
        	webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setDownloadListener(new DownloadHandler(this));
        
		// A saved bundle restores the WebView's history instead of loading the start URL again.
		if (savedInstanceState != null)
			webView.restoreState(savedInstanceState);
		else
			webView.loadUrl(getString(R.string.Website86346_webview_content));
		
		// The header is added to contentLayout after the WebView; the default header setup is
		// applied only when HeaderViewFactory reports that it is needed.
		if (showHeader) {
        	View headerView = HeaderViewFactory.createHeaderView(getLayoutInflater());
        	if (headerView != null) {
        		LinearLayout contentLayout = (LinearLayout)findViewById(R.id.contentLayout);
        		if (contentLayout != null) {
        			contentLayout.addView(headerView);
        			if (HeaderViewFactory.needsHeaderSetup(this)) {
        				HeaderViewFactory.setUpHeaderView(headerView, HeaderViewFactory.getDefaultHeaderSetup());
        			}
        		}
        	}
        }

		ThemeApplier.apply(this, NavigationHelper.activityTitle(this, themeIndex));
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the WebView's state is written to the bundle; onCreate feeds it back through
        // restoreState.
        webView.saveState(outState);
    }
    
    protected final void showProgress() {
		if (refreshItem != null)
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
	}
	
	protected final void hideProgress() {
		if (refreshItem != null)
			refreshItem.setActionView(null);
	}
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean handled = false;
		// Back returns to the previous page while history exists; otherwise the default key
		// handling runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
	        webView.goBack();
	        handled = true;
	    }
		if (!handled)
			handled = super.onKeyDown(keyCode, event);		
		return handled;
	}
    
    @Override
    protected void onStart() {
    	super.onStart();
    	NavigationHelper.selectNavigationItem(getSupportActionBar(), themeIndex);
    }

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case 0:
				return DialogFactory.createAboutDialog(this);
		}
		return super.onCreateDialog(id);	
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        inflater.inflate(R.menu.default_options_menu, menu);
        refreshItem = menu.findItem(R.id.refresh);
        if (loading)
        	showProgress();
        return super.onCreateOptionsMenu(menu);
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {       
        switch (item.getItemId()) {
        case R.id.refresh:
			if (webView != null)
				webView.reload();
			return true;
        }
        if (NavigationHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item)) {
            return true;
        }
        return false;
    }
	
	@Override
	protected void onPause() {
		super.onPause();
		// Forwards the pause to the WebView by name and stops cookie syncing until onResume starts
		// it again.
		callWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	    callWebViewMethod("onResume");
	    CookieSyncManager.getInstance().startSync();
	}
	
	// Invokes a WebView method by name via reflection, ignoring failures.
	private void callWebViewMethod(String name){
		if (webView != null) {
       	 	try {
       	 		// getMethod looks up a public method with no parameters; if it is absent or the
       	 		// call throws, the exception is ignored and nothing happens.
       	 		Method method = WebView.class.getMethod(name);
       	 		method.invoke(webView);
        	} catch (NoSuchMethodException e) {
        	} catch (IllegalAccessException e) {
        	} catch (InvocationTargetException e) {    
        	}
    	}
	}
}
