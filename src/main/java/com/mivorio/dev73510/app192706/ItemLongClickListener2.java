package com.mivorio.dev73510.app192706;

import android.view.View;
import android.widget.AdapterView;

/**
 * ItemLongClickListener for Youtube20902.
 */
final class ItemLongClickListener2 implements AdapterView.OnItemLongClickListener {
	final Youtube20902 owner;

	ItemLongClickListener2(Youtube20902 owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		owner.shareItem(position);
		return true;
	}
}
