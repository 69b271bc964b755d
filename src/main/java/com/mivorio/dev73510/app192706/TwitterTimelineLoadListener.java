/*
 * Pull-to-refresh listener: a refreshing header asks the owner for newer tweets, and any other
 * state loads older ones.
 */
package com.mivorio.dev73510.app192706;

final class TwitterTimelineLoadListener implements StateListener
{
	final Twitter10948 owner;
	
	TwitterTimelineLoadListener(Twitter10948 owner) {
		this.owner = owner;
	}

	@Override
	public final void onStateChanged() {
		if (owner.pullToRefreshList.isHeaderRefreshing()) {
			owner.refreshNewer();
		}
		else {
			owner.loadOlder();
		}
	}
}
