package com.mivorio.dev73510.app192706;

/**
 * Told by PullToRefreshListView when the user asks for a refresh.
 */
interface StateListener {
	void onStateChanged();
}
