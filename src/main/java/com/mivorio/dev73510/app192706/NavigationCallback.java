package com.mivorio.dev73510.app192706;

import android.content.Context;
import android.content.Intent;

import com.actionbarsherlock.app.ActionBar;

/**
 * Picking another entry of the navigation spinner starts that screen, from activity_classes.
 */
final class NavigationCallback implements ActionBar.OnNavigationListener {
	final Context context;
	final int currentIndex;
	final ActionBar actionBar;

	NavigationCallback(Context context, int currentIndex, ActionBar actionBar) {
		this.context = context;
		this.currentIndex = currentIndex;
		this.actionBar = actionBar;
	}

	@Override
	public boolean onNavigationItemSelected(int position, long itemId) {
		if (position == currentIndex) {
			return false;
		}
		String[] classNames = context.getResources().getStringArray(R.array.activity_classes);
		try {
			Intent intent = new Intent(context, Class.forName(NavigationHelper.qualifiedActivityClass(context, classNames[position])));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			// The spinner stays on this screen, which the user can come back to.
			actionBar.setSelectedNavigationItem(currentIndex);
		} catch (ClassNotFoundException e) {
			return false;
		}
		return true;
	}
}
