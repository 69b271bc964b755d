package com.mivorio.dev73510.app192706;

import com.xml.path.parser.NodeType;
import com.xml.path.parser.PathHandler;

/**
 * Stores the group thumbnail url as thumb when media handlers are in use.
 */
final class MediaThumbnailHandler extends PathHandler {

	MediaThumbnailHandler(FeedItemSpec feedItemSpec, NodeType nodeType, String str,String... attributes) {
		super(nodeType, str, attributes);
		spec = feedItemSpec;
	}

	public final void onAttribute(int i, String str, Object obj) {
	    ItemData itemData = (ItemData)obj;
		itemData.putField("thumb", str);
	}

	final FeedItemSpec spec;
}
