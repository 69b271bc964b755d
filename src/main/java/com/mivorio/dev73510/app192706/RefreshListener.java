package com.mivorio.dev73510.app192706;

/**
 * A refresh asked for on a feed screen's list fetches its feed again.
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
		if (first != null) {
			first.refreshFeed(true);
		} else if (second != null) {
			second.refreshFeed(true);
		} else {
			fourth.refreshFeed(true);
		}
	}
}
