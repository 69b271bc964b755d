package com.mivorio.dev73510.app192706;

/**
 * ItemLongClickListener for Youtube20902.
 */
final class ItemLongClickListener2 extends ItemLongClickListener {
	ItemLongClickListener2(Youtube20902 owner) {
		super(owner);
	}
}
