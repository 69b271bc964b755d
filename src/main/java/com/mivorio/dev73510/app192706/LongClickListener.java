package com.mivorio.dev73510.app192706;

/**
 * ItemLongClickListener for Youtube20900.
 */
final class LongClickListener extends ItemLongClickListener {
	LongClickListener(Youtube20900 owner) {
		super(owner);
	}
}
