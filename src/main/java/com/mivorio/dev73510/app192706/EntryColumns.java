/*
 * Holds the content URIs for entry rows: ItemSaver inserts parsed items at ENTRIES_URI, and the
 * list URI is a second path on the same authority.
 */
package com.mivorio.dev73510.app192706;

import android.net.Uri;
import android.provider.BaseColumns;

public final class EntryColumns
	implements BaseColumns {
	
	public EntryColumns() {
		
	}
	
	public static final Uri ENTRIES_URI = Uri.parse("content://com.mivorio.dev73510.app192706.provider.RSSFeed/entries");
	public static final Uri ENTRIES_LIST_URI = Uri.parse("content://com.mivorio.dev73510.app192706.provider.RSSFeed/entrieslist");
}
