package com.mivorio.dev73510.app192706;

import android.app.Activity;
import android.content.Intent;

/**
 * Builds the share intent for a share menu item: the text sent as plain text through a chooser.
 */
final class ShareIntentBuilder {
	final Activity activity;
	final String text;

	private ShareIntentBuilder(Activity activity, String text) {
		this.activity = activity;
		this.text = text;
	}

	static ShareIntentBuilder create(Activity activity, String text) {
		return new ShareIntentBuilder(activity, text);
	}

	/** Null for an item that is not the share item, or with nothing to share. */
	Intent intentForItem(int itemId) {
		if (itemId != R.id.share || text == null || text.equals("")) {
			return null;
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, text);
		return Intent.createChooser(send, activity.getString(R.string.share_using));
	}
}
