/*
 * An empty final class with a public no-argument constructor and no members.
 */
package com.mivorio.dev73510.app192706;

public final class RssFeedContract {

	public RssFeedContract() {
		
	}
	
}
