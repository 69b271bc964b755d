package com.mivorio.dev73510.app192706;

/**
 * What a tap on a feed entry does.
 */
enum DisplayMode {
	SHOW_RSS_CONTENT, OPEN_LINK_IN_APP, OPEN_LINK_IN_BROWSER
}
