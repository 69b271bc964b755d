package com.mivorio.dev73510.app192706;

import android.content.Intent;

import com.actionbarsherlock.view.MenuItem;

/**
 * Menu click handler that asks ShareIntentBuilder for an intent matching the clicked item's id.
 * The intent is built from the provider's activity and share text and is started when one exists.
 */
final class ShareMenuItemClickListener implements MenuItem.OnMenuItemClickListener
{
	final ShareActionProvider provider;
	
	ShareMenuItemClickListener(ShareActionProvider provider)
	{
		this.provider = provider;
	}

	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		Intent launchIntent = ShareIntentBuilder.create(provider.activity, provider.shareText).intentForItem(item.getItemId());
		if (launchIntent != null) {
			provider.activity.startActivity(launchIntent);
		}
		// The click is always reported as consumed, even when no intent was built.
		return true;
	}
}
