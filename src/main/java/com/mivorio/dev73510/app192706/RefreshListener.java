package com.mivorio.dev73510.app192706;

/**
 * A pull on a feed screen's list fetches its feed again; the end of the list asks for nothing, as
 * a feed has no older pages.
 */
final class RefreshListener implements StateListener {
	final Youtube20900 first;
	final Youtube20901 second;
	final Youtube20903 fourth;

	RefreshListener(Youtube20900 owner) {
		first = owner; second = null; fourth = null;
	}

	RefreshListener(Youtube20901 owner) {
		first = null; second = owner; fourth = null;
	}

	RefreshListener(Youtube20903 owner) {
		first = null; second = null; fourth = owner;
	}

	@Override
	public final void onStateChanged() {
		if (!pulled(first != null ? first : second != null ? second : fourth)) {
			return;
		}
		if (first != null) {
			first.refreshFeed(true);
		} else if (second != null) {
			second.refreshFeed(true);
		} else {
			fourth.refreshFeed(true);
		}
	}

	/** True for a pull from the header; any other refresh state is ended at once. */
	static boolean pulled(android.app.Activity screen) {
		PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list);
		if (!list.isHeaderRefreshing()) {
			list.onRefreshComplete();
			return false;
		}
		return true;
	}
}
