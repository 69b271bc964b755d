/*
 * Passes index 0 of the reported attributes to ItemData as the feed-level base, which drops a
 * trailing file name and slash and outlives per-item resets; null values and other indexes are
 * ignored.
 */
package com.mivorio.dev73510.app192706;

import com.xml.path.parser.NodeType;
import com.xml.path.parser.PathHandler;

final class FeedXmlBaseHandler extends PathHandler {

	FeedXmlBaseHandler(RssParser rssParser, NodeType nodeType, String path, String... attributes) {
		super(nodeType, path, attributes);
		parser = rssParser;
	}
	
	public final void onAttribute(int index, String value, Object data) {
	    ItemData itemData = (ItemData) data;
		switch (index) {
		case 0:
			if (value != null)
				itemData.putField("feed_xmlbase", value);
			break;
		}
	}
	final RssParser parser;
}
