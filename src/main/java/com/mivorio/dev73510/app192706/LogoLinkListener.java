package com.mivorio.dev73510.app192706;

import android.content.Context;
import android.view.View;

/**
 * A tap on the About dialog's logo or banner opens the developer's site.
 */
final class LogoLinkListener implements View.OnClickListener {
	final Context context;

	LogoLinkListener(Context context) {
		this.context = context;
	}

	@Override
	public void onClick(View view) {
		UrlOpener.openUrl(context, context.getString(R.string.about_dialog_developer_url));
	}
}
