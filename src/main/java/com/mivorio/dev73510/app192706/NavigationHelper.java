/*
 * Static helpers that map the activity_classes and activity_titles string arrays onto activities
 * and wire them into a Sherlock action bar. Entries in activity_classes are relative to the app
 * package, so each lookup prepends the package name and a dot. handleOptionsItem sends the Home
 * button to a launcher activity built by buildLauncherIntent and the about item to a dialog. The
 * action bar helpers do nothing when given a null bar.
 */
package com.mivorio.dev73510.app192706;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import junit.framework.Assert;

final class NavigationHelper {
	
	/**
	 * Returns the package-qualified name of the entry matching name, or an empty string when none
	 * matches. The loop never stops early, so with several case-insensitive matches the last one
	 * wins.
	 */
	static String qualifiedActivityClass(Context context, String name)
	{
		String className = "";
		String[] classNames = context.getResources().getStringArray(R.array.activity_classes);
		String prefix = context.getPackageName() + ".";
		int count = classNames.length;
		for(int n = 0; n < count; n++) {
			// Case insensitive check
			if (name.equalsIgnoreCase(classNames[n])) {
				className = prefix + classNames[n];
			}
		}			
		return className;		
	}
	
	/**
	 * Finds the context's own class in activity_classes by exact, case-sensitive comparison and
	 * returns the first hit or -1. For example, with package p and entries {"A","B"}, an activity
	 * of class p.B gives 1.
	 */
	static int currentActivityIndex(Context context)
	{
		int index = -1;
		
		String[] classNames = context.getResources().getStringArray(R.array.activity_classes);
		String className = context.getClass().getName();
		String prefix = context.getPackageName() + ".";
		int count = classNames.length;
		for(int n = 0; n < count; n++) {
			if (className.equals(prefix + classNames[n]))
			{
				index = n;
				break;
			}
		}			
		
		return index;
	}
	
	static String activityTitle(Context context, int index)
	{
		String title = "";
		String[] titles = context.getResources().getStringArray(R.array.activity_titles);
		// The range check makes an index of -1, as currentActivityIndex returns for an unlisted
		// activity, yield an empty title.
		if (titles != null && index >= 0 && index < titles.length) {
			title = titles[index];
		}						
		return title;
	}
	
	/**
	 * Returns null when no launcher name is configured, when the class cannot be loaded, when it
	 * is not an Activity, or when it is the calling activity itself, so Home pressed on the
	 * launcher builds no intent.
	 */
	private static Intent buildLauncherIntent(Context context)
	{
		Intent launchIntent = null;
		try {
			String name = context.getClass().getName();
			String packageName = context.getPackageName();
			Resources resources = context.getResources();
			String launcherName = resources.getString(R.string.activity_launcher_name);
			// Only when a launcher activity is specified
			if (!launcherName.equals("")) { 
				String launcherClassName = packageName + "." + launcherName;
				Class<?> clazz = Class.forName(launcherClassName);
				// Check to make sure that Class refers to an Activity
				if (Activity.class.isAssignableFrom(clazz) && !name.equals(clazz.getName())) {					
					launchIntent = new Intent(context, clazz);
					// CLEAR_TOP returns to an existing launcher instance and drops the activities
					// above it, rather than stacking a new copy.
					launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);																								
				}				
			}
		}
		catch(ClassNotFoundException e) {
			e.printStackTrace();
		}		
		
		return launchIntent;
	}

	/**
	 * Returns true only when the item was acted on. Home without a launcher intent, and any
	 * unknown item, report false so the caller can fall back to default handling.
	 */
	static boolean handleOptionsItem(Activity activity, MenuItem item) 
	{
		boolean handled = true;
		int id = item.getItemId();
        switch(id) {
        case android.R.id.home:
	        {
		        Intent launchIntent = buildLauncherIntent(activity);
		        if (launchIntent != null) {
					activity.startActivity(launchIntent);
		        }
		        else {
		        	handled = false;
		        }
	        }
        	break;
        case R.id.about:
        	activity.showDialog(0);
        	break;
    	default:
    		handled = false;
    		break;
        }
		return handled;
	}
	
	@SuppressWarnings("deprecation")
	static void setupActionBar(ActionBar actionBar, boolean showSpinner) {		
			if (actionBar != null) {
				actionBar.setDisplayShowHomeEnabled(true);
				actionBar.setHomeButtonEnabled(true);
				actionBar.setDisplayShowCustomEnabled(false);
	        	actionBar.setDisplayHomeAsUpEnabled(true);
	        	actionBar.setDisplayHomeAsUpEnabled(false);
				actionBar.setDisplayShowTitleEnabled(showSpinner);
			}
	}
	
	static void setActionBarTitle(ActionBar actionBar, String title) 
	{
		if (actionBar != null) {
			actionBar.setTitle(title);
		}					
	}
	
	@SuppressWarnings("deprecation")
	static void selectNavigationItem(ActionBar actionBar, int index)
	{
		if (actionBar != null) {
			actionBar.setSelectedNavigationItem(index);
		}				
	}	
	
	@SuppressWarnings("deprecation")
	static void setupNavigationSpinner(ActionBar actionBar, int currentIndex)
	{
		// The junit Assert throws on a negative index instead of passing it on to the navigation
		// callback.
		Assert.assertTrue(currentIndex >= 0);
		if (actionBar != null) {	
			Context context = actionBar.getThemedContext();
			ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(context, R.array.activity_titles, R.layout.sherlock_spinner_dropdown_item);
			spinnerAdapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
			actionBar.setListNavigationCallbacks(spinnerAdapter, 
					new NavigationCallback(context, currentIndex, actionBar));				
		}								
	}
	
}
