package com.mivorio.dev73510.app192706;

import com.xml.path.parser.NodeType;
import com.xml.path.parser.PathHandler;

/**
 * Stores the url attribute of media:content as the item's media link.
 */
final class MediaContentHandler extends PathHandler {

	MediaContentHandler(DefaultItemSpec defaultItemSpec,NodeType nodeType, String str,String... attributes) {
		super(nodeType, str, attributes);
		spec = defaultItemSpec;
	}

	public final void onAttribute(int i, String str, Object obj) {
	    ItemData itemData = (ItemData)obj;
		itemData.putField("media_link", str);
	}

	final DefaultItemSpec spec;
}
