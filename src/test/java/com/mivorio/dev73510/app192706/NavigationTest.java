package com.mivorio.dev73510.app192706;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	@Test
	public void spinnerPickStartsThatScreenAndAboutShowsVersionAndLink() {
		Website86346 activity = Robolectric.buildActivity(Website86346.class).setup().get();
		int current = NavigationHelper.currentActivityIndex(activity);
		new NavigationCallback(activity, current, activity.getSupportActionBar()).onNavigationItemSelected(2, 0);
		assertEquals(Youtube20900.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		activity.showDialog(0);
		Dialog about = ShadowDialog.getLatestDialog();
		assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
		Spanned developer = (Spanned) ((TextView) about.findViewById(R.id.app_developer)).getText();
		URLSpan[] links = developer.getSpans(0, developer.length(), URLSpan.class);
		assertEquals("http://www.mivorio.com/", links[0].getURL());
		assertTrue(about.isShowing());
	}
}
