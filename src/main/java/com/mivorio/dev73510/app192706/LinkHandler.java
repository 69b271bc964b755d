/*
 * Reads a link element's attributes by index: 0 is kept as rel, 1 as type, and at 2 the href
 * becomes the item link when type is null or text/html and rel is null, self or alternate. rel and
 * type persist in fields, so indexes 0 and 1 must be reported before 2.
 */
package com.mivorio.dev73510.app192706;

import com.xml.path.parser.NodeType;
import com.xml.path.parser.PathHandler;

final class LinkHandler extends PathHandler {

	LinkHandler(RssParser rssParser, NodeType nodeType, String path, String... attributes) {
		super(nodeType, path, attributes);
		rel = "";
		type = "";
		href = "";
		parser = rssParser;
	}

	public final void onAttribute(int index, String value, Object data) {
	    ItemData itemData = (ItemData) data;
		switch (index) {
		case 0:
			rel = value;
			break;
		case 1:
			type = value;
			break;
		case 2:
			href = value;
			if((type == null || type.equals("text/html")) && (rel == null || rel.equals("self") || rel.equals("alternate")))
			{
				itemData.putField("link", value);
			}
		default:
			break;
		}
	}

	final RssParser parser;
	private String rel;
	private String type;
	private String href;
}
