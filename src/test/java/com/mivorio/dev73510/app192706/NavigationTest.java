/*
 * Robolectric tests for the screen spinner, the about dialog, the home button and the share
 * action. The menus are platform Menus taken from a PopupMenu, so onCreatePanelMenu inflates real
 * items whose action providers can be driven directly.
 */
package com.mivorio.dev73510.app192706;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.ActionProvider;
import android.view.Menu;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	@Test
	public void spinnerPickStartsThatScreenAndAboutShowsVersionAndLink() {
		Website86346 activity = Robolectric.buildActivity(Website86346.class).setup().get();
		int current = NavigationHelper.currentActivityIndex(activity);
		// Picking spinner position 2 from the website screen starts Youtube20900.
		new NavigationCallback(activity, current, activity.getSupportActionBar()).onNavigationItemSelected(2, 0);
		assertEquals(Youtube20900.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// Dialog id 0 is the about dialog, with the version text and a developer line whose link
		// is a URLSpan.
		activity.showDialog(0);
		Dialog about = ShadowDialog.getLatestDialog();
		assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
		Spanned developer = (Spanned) ((TextView) about.findViewById(R.id.app_developer)).getText();
		URLSpan[] links = developer.getSpans(0, developer.length(), URLSpan.class);
		assertEquals("http://www.mivorio.com/", links[0].getURL());
		assertTrue(about.isShowing());
		// Tapping the logo starts an activity for that same site address.
		about.findViewById(R.id.mivorio_logo).performClick();
		assertEquals("http://www.mivorio.com/", shadowOf(activity).getNextStartedActivity().getDataString());

		// The home item leads to Twitter10948, the screen the launcher test builds.
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
		assertEquals(Twitter10948.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shareSendsThePageAddressAndIsHiddenWithNothingToShare() {
		Website86346 activity = Robolectric.buildActivity(Website86346.class).setup().get();
		SubMenu share = shareSubMenu(activity, activity.webView);
		assertEquals("Share using", share.getItem(0).getTitle().toString());
		// Performing the share item starts a chooser that wraps an ACTION_SEND carrying the web
		// view's page address as text.
		share.performIdentifierAction(R.id.share, 0);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("http://www.mivorio.com/", send.getStringExtra(Intent.EXTRA_TEXT));

		RSSContentActivity entry = Robolectric.buildActivity(RSSContentActivity.class).setup().get();
		// Built with no extras, the entry screen has nothing to share, so its submenu stays empty.
		assertEquals(0, shareSubMenu(entry, entry.getWindow().getDecorView()).size());
	}

	/** The share item's submenu as the action bar prepares it, on platform menus. */
	private static SubMenu shareSubMenu(Activity activity, View anchor) {
		// Inflates the options menu, then lets the share item's action provider fill a fresh,
		// empty submenu from a second PopupMenu, as the action bar does before showing it.
		Menu menu = new PopupMenu(activity, anchor).getMenu();
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		ActionProvider provider = menu.findItem(R.id.share).getActionProvider();
		assertTrue(provider.hasSubMenu());
		SubMenu share = new PopupMenu(activity, anchor).getMenu().addSubMenu("share");
		provider.onPrepareSubMenu(share);
		return share;
	}
}
