/*
 * Holds the content URI for channel rows, plus the _id and _count column names inherited from
 * BaseColumns.
 */
package com.mivorio.dev73510.app192706;

import android.net.Uri;
import android.provider.BaseColumns;

public final class ChannelColumns
	implements BaseColumns {

	public ChannelColumns() {
		
	}
	
	public static final Uri CONTENT_URI = Uri.parse("content://com.mivorio.dev73510.app192706.provider.RSSFeed/channels");


}
