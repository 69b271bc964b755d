package com.mivorio.dev73510.app192706;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.SubMenu;

/**
 * The share item's provider (named by actionProviderClass in the menus): its submenu shares the
 * screen's text, the page address on the web screen, while there is any.
 */
public class ShareActionProvider extends ActionProvider {
	final Activity activity;
	String shareText;
	EnabledCheck enabledCheck;

	public ShareActionProvider(Context context) {
		super(context);
		activity = (Activity) context;
		enabledCheck = new EnabledCheck() {
			@Override
			public boolean isAvailable() {
				return shareText != null && !shareText.equals("");
			}
		};
	}

	void setShareText(String text) {
		shareText = text;
	}

	@Override
	public View onCreateActionView() {
		return null;
	}

	@Override
	public boolean hasSubMenu() {
		return true;
	}

	@Override
	public void onPrepareSubMenu(SubMenu subMenu) {
		subMenu.clear();
		if (activity instanceof Website86346 && ((Website86346) activity).webView != null) {
			shareText = ((Website86346) activity).webView.getUrl();
		}
		if (new ShareProviderCondition(this).shouldShow()) {
			subMenu.add(0, R.id.share, 0, activity.getString(R.string.share_using))
					.setOnMenuItemClickListener(new ShareMenuItemClickListener(this));
		}
	}
}
