/*
 * Show condition that defers to the provider's EnabledCheck; with no check set, the item stays
 * hidden.
 */
package com.mivorio.dev73510.app192706;

final class ShareProviderCondition implements ShareCondition
{
	final ShareActionProvider provider;
	
	ShareProviderCondition(ShareActionProvider provider) {
		this.provider = provider;
	}

	@Override
	public final boolean shouldShow() {
		boolean showItem = false;
		if (provider.enabledCheck != null) {
			final EnabledCheck check = provider.enabledCheck;
			showItem = check.isAvailable();
		}
			
		return showItem;
	}
}
