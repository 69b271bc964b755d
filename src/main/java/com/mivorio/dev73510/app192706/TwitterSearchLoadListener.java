/*
 * Routes a state change from the search screen's pull-to-refresh list: while its header refreshes
 * it calls refreshTweets, otherwise loadOlderTweets.
 */
package com.mivorio.dev73510.app192706;

/**
 * Same dispatch as TwitterTimelineLoadListener, for Twitter10949.
 */
final class TwitterSearchLoadListener implements StateListener
{
	final Twitter10949 owner;
	
	TwitterSearchLoadListener(Twitter10949 owner) {
		this.owner = owner;
	}

	@Override
	public final void onStateChanged() {
		if (owner.pullRefreshList.isHeaderRefreshing()) {
			owner.refreshTweets();
		}
		else {
			owner.loadOlderTweets();
		}
	}
}
