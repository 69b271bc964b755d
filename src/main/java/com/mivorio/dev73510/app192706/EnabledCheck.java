/*
 * Yes-or-no availability query; ShareProviderCondition shows its item only when this returns true.
 */
package com.mivorio.dev73510.app192706;

public interface EnabledCheck
{
	boolean isAvailable();
}
