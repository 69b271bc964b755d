package com.mivorio.dev73510.app192706;

import com.xml.path.parser.NodeType;
import com.xml.path.parser.PathHandler;

/**
 * Feeds an item's xml:base attribute into ItemData as "xmlbase" to build the base for relative
 * links.
 */
final class XmlBaseHandler extends PathHandler {

	XmlBaseHandler(RssParser rssParser, NodeType nodeType, String str, String... attributes) {
		super(nodeType, str, attributes);
		parser = rssParser;
	}
	
	public final void onAttribute(int i, String str, Object obj) {
	    ItemData itemData = (ItemData)obj;
		switch (i) {
		case 0:
			if (str != null)
				itemData.putField("xmlbase", str);
			break;
		}
	}

	final RssParser parser;
}
