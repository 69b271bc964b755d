package com.mivorio.dev73510.app192706;

import android.app.Activity;

/**
 * Gives a screen the title of its navigation entry.
 */
final class ThemeApplier {
	static void apply(Activity activity, String title) {
		if (title != null && !title.equals("")) {
			activity.setTitle(title);
		}
	}
}
