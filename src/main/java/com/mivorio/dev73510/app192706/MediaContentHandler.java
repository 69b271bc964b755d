/*
 * Copies every reported attribute value, the media:content url registered by DefaultItemSpec, into
 * the media link, which ItemData resolves against the current base.
 */
package com.mivorio.dev73510.app192706;

import com.xml.path.parser.NodeType;
import com.xml.path.parser.PathHandler;

final class MediaContentHandler extends PathHandler {

	MediaContentHandler(DefaultItemSpec defaultItemSpec,NodeType nodeType, String path, String... attributes) {
		super(nodeType, path, attributes);
		spec = defaultItemSpec;
	}

	public final void onAttribute(int index, String value, Object data) {
	    ItemData itemData = (ItemData) data;
		itemData.putField("media_link", value);
	}

	final DefaultItemSpec spec;
}
