package com.mivorio.dev73510.app192706;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * Builds the header row that screens put above their content: the app's name.
 */
final class HeaderViewFactory {
	static View createHeaderView(LayoutInflater inflater) {
		TextView header = new TextView(inflater.getContext());
		header.setText(R.string.app_name);
		header.setPadding(8, 4, 8, 4);
		return header;
	}

	/** The header needs no more setup than createHeaderView gives it. */
	static boolean needsHeaderSetup(Context context) {
		return false;
	}

	static int getDefaultHeaderSetup() {
		return View.VISIBLE;
	}

	static void setUpHeaderView(View header, int visibility) {
		header.setVisibility(visibility);
	}
}
