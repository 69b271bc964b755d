package com.mivorio.dev73510.app192706;

import android.view.View;
import android.widget.AdapterView;

/**
 * ItemLongClickListener for Youtube20900.
 */
final class LongClickListener implements AdapterView.OnItemLongClickListener {
	final Youtube20900 owner;

	LongClickListener(Youtube20900 owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		owner.shareItem(position);
		return true;
	}
}
