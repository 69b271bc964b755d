/*
 * Sends a long press on a list row to the owning feed screen's shareItem, with the row position as
 * the list reports it.
 */
package com.mivorio.dev73510.app192706;

import android.view.View;
import android.widget.AdapterView;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * A long press on a feed entry shares its link through the feed screen's shareItem.
 */
final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final SherlockListActivity owner;

	ItemLongClickListener(SherlockListActivity owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// An owner that is none of the first three is taken to be Youtube20903, so only these four
		// screens may own this listener.
		if (owner instanceof Youtube20900) {
			((Youtube20900) owner).shareItem(position);
		} else if (owner instanceof Youtube20901) {
			((Youtube20901) owner).shareItem(position);
		} else if (owner instanceof Youtube20902) {
			((Youtube20902) owner).shareItem(position);
		} else {
			((Youtube20903) owner).shareItem(position);
		}
		// Returning true consumes the press, so no click follows it.
		return true;
	}
}
