package com.mivorio.dev73510.app192706;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;

import android.widget.SpinnerAdapter;

import com.actionbarsherlock.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void launcherStartsWithSpinnerListingTheScreens() {
		Twitter10948 activity = Robolectric.buildActivity(Twitter10948.class).setup().get();
		String[] titles = activity.getResources().getStringArray(R.array.activity_titles);
		assertEquals(8, titles.length);
		ActionBar actionBar = activity.getSupportActionBar();
		assertEquals(ActionBar.NAVIGATION_MODE_LIST, actionBar.getNavigationMode());
		assertEquals(titles.length, actionBar.getNavigationItemCount());
		assertEquals(titles[0], activity.getTitle().toString());
	}
}
