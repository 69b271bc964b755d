package com.mivorio.dev73510.app192706;

import android.view.View;
import android.widget.AdapterView;

/**
 * A long press on a feed entry shares its link.
 */
final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final Youtube20901 second;
	final Youtube20903 fourth;

	ItemLongClickListener(Youtube20901 owner) {
		second = owner; fourth = null;
	}

	ItemLongClickListener(Youtube20903 owner) {
		second = null; fourth = owner;
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (second != null) {
			second.shareItem(position);
		} else {
			fourth.shareItem(position);
		}
		return true;
	}
}
