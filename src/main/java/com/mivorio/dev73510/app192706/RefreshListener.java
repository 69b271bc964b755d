package com.mivorio.dev73510.app192706;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * A pull on a feed screen's list fetches its feed again; the end of the list asks for nothing, as
 * a feed has no older pages.
 */
final class RefreshListener implements StateListener {
	final SherlockListActivity owner;

	RefreshListener(SherlockListActivity owner) {
		this.owner = owner;
	}

	@Override
	public final void onStateChanged() {
		PullToRefreshListView list = (PullToRefreshListView) owner.findViewById(R.id.pull_refresh_list);
		// Any refresh state other than a pull from the header is ended at once.
		if (!list.isHeaderRefreshing()) {
			list.onRefreshComplete();
		} else if (owner instanceof Youtube20900) {
			((Youtube20900) owner).refreshFeed(true);
		} else if (owner instanceof Youtube20901) {
			((Youtube20901) owner).refreshFeed(true);
		} else if (owner instanceof Youtube20902) {
			((Youtube20902) owner).refreshFeed(true);
		} else {
			((Youtube20903) owner).refreshFeed(true);
		}
	}
}
