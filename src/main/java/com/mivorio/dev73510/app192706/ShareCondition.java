package com.mivorio.dev73510.app192706;

/**
 * Decides whether the share item is offered.
 */
interface ShareCondition {
	boolean shouldShow();
}
