package com.mivorio.dev73510.app192706;

/**
 * RefreshListener for Youtube20902.
 */
final class RefreshListener2 implements StateListener {
	final Youtube20902 owner;

	RefreshListener2(Youtube20902 owner) {
		this.owner = owner;
	}

	@Override
	public final void onStateChanged() {
		if (RefreshListener.pulled(owner)) {
			owner.refreshFeed(true);
		}
	}
}
