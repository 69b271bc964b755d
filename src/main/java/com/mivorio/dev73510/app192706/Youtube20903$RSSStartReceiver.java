/*
 * Shows the activity's refresh progress when a fetch starts for its current feedUrl, ignoring
 * other URLs; registerStartReceiver adds it and onPause removes it.
 */
package com.mivorio.dev73510.app192706;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Youtube20903$RSSStartReceiver extends BroadcastReceiver {

	final Youtube20903 activity;
	
	public Youtube20903$RSSStartReceiver(final Youtube20903 activity) {
		this.activity = activity;		
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String url = intent.getStringExtra("URL");
		if (url != null && url.equals(Youtube20903.feedUrl)) {
			activity.showProgress();
		}
	}
}
