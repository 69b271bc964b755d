/*
 * Stores every reported attribute value as the thumbnail URL, overwriting any earlier one;
 * FeedItemSpec registers it for a media:thumbnail directly under the item.
 */
package com.mivorio.dev73510.app192706;

import com.xml.path.parser.NodeType;
import com.xml.path.parser.PathHandler;

final class ThumbnailUrlHandler extends PathHandler {

	ThumbnailUrlHandler(FeedItemSpec feedItemSpec, NodeType nodeType, String path, String... attributes) {
		super(nodeType, path, attributes);
		spec = feedItemSpec;
	}

	public final void onAttribute(int index, String value, Object data) {
	    ItemData itemData = (ItemData) data;
		itemData.putField("thumb", value);
	}

	final FeedItemSpec spec;
}
