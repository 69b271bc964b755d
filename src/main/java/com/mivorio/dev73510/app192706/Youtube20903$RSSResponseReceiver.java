/*
 * Reflects feed broadcasts in Youtube20903's progress display and list. For a processed broadcast
 * whose URL equals the static feedUrl, a finished fetch hides progress, requeries the entry cursor
 * and unregisters this receiver so refreshFeed can start another fetch. It then stamps the
 * channel's last_update with the current time.
 */
package com.mivorio.dev73510.app192706;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

public class Youtube20903$RSSResponseReceiver extends BroadcastReceiver {

	final Youtube20903 activity;
	
	public Youtube20903$RSSResponseReceiver(final Youtube20903 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String url = intent.getStringExtra("URL");
		boolean starting = intent.getBooleanExtra("STARTING", false);
		// The starting action shows progress for any URL, while other actions must match feedUrl.
		if (intent.getAction().equals("com.mivorio.dev73510.app192706.intent.action.FEED_STARTING")) {
	   		activity.showProgress();
		} else {
	    	if (url != null && url.equals(Youtube20903.feedUrl)) {
	    		if (starting) {
	   	    		activity.showProgress();
	    		}
	    		else {
	    			activity.hideProgress();
	    			activity.cursor.requery();

	    			activity.unregisterResponseReceiver();
	    			String now = DateHelper.now();
	    			ContentResolver cr = activity.getContentResolver();
	    			ContentValues values = new ContentValues();
	    			values.put("last_update", now);
	    			cr.update(ChannelColumns.CONTENT_URI, values, "_id=?", new String[] {activity.channelId + ""});
	    		}
	    	}
		}
	}
}
