/*
 * Passes index 0 of the reported attributes to ItemData as the item base for resolving relative
 * links, appended to any current base; null values and other indexes are ignored.
 */
package com.mivorio.dev73510.app192706;

import com.xml.path.parser.NodeType;
import com.xml.path.parser.PathHandler;

final class XmlBaseHandler extends PathHandler {

	XmlBaseHandler(RssParser rssParser, NodeType nodeType, String path, String... attributes) {
		super(nodeType, path, attributes);
		parser = rssParser;
	}
	
	public final void onAttribute(int index, String value, Object data) {
	    ItemData itemData = (ItemData) data;
		switch (index) {
		case 0:
			if (value != null)
				itemData.putField("xmlbase", value);
			break;
		}
	}

	final RssParser parser;
}
