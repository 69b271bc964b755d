package com.mivorio.dev73510.app192706;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens links outside the app; each method throws ActivityNotFoundException when nothing can.
 */
final class UrlOpener {
	static void openUrl(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	static void openInBrowser(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** Links for the Facebook app itself, as fb://page/... */
	static boolean isSpecialUrl(String url) {
		return url.startsWith("fb:");
	}

	/** False when no app takes the link, so the caller routes it on. */
	static boolean handleFacebookUrl(Context context, String url) {
		try {
			openUrl(context, url);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}
}
