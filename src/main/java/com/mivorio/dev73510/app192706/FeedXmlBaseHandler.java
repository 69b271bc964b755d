package com.mivorio.dev73510.app192706;

import com.xml.path.parser.NodeType;
import com.xml.path.parser.PathHandler;

/**
 * Feeds the feed-level xml:base attribute into ItemData as "feed_xmlbase", which becomes the
 * prefix for item bases.
 */
final class FeedXmlBaseHandler extends PathHandler {

	FeedXmlBaseHandler(RssParser rssParser, NodeType nodeType, String str, String... attributes) {
		super(nodeType, str, attributes);
		parser = rssParser;
	}
	
	public final void onAttribute(int i, String str, Object obj) {
	    ItemData itemData = (ItemData)obj;
		switch (i) {
		case 0:
			if (str != null)
				itemData.putField("feed_xmlbase", str);
			break;
		}
	}
	final RssParser parser;
}
