/*
 * Stores every reported attribute value as the thumbnail URL; FeedItemSpec registers it for the
 * url of media:thumbnail inside media:group, and ItemSaver later downloads it.
 */
package com.mivorio.dev73510.app192706;

import com.xml.path.parser.NodeType;
import com.xml.path.parser.PathHandler;

final class MediaThumbnailHandler extends PathHandler {

	MediaThumbnailHandler(FeedItemSpec feedItemSpec, NodeType nodeType, String path, String... attributes) {
		super(nodeType, path, attributes);
		spec = feedItemSpec;
	}

	public final void onAttribute(int index, String value, Object data) {
	    ItemData itemData = (ItemData) data;
		itemData.putField("thumb", value);
	}

	final FeedItemSpec spec;
}
