/*
 * Reads media:content inside media:group: index 0 holds the url, index 1 the format, and only
 * format 5 makes the url the media link. The url waits in a field, so index 0 must arrive first.
 */
package com.mivorio.dev73510.app192706;

import com.xml.path.parser.NodeType;
import com.xml.path.parser.PathHandler;

final class VideoMediaHandler extends PathHandler {

	VideoMediaHandler(FeedItemSpec feedItemSpec, NodeType nodeType, String path, String... attributes) {
		super(nodeType, path, attributes);
		url = "";
		type = "";
		spec = feedItemSpec;
	}

	public final void onAttribute(int index, String value, Object data) {
	    ItemData itemData = (ItemData) data;
		switch (index) {
		case 0:
			url = value;
			break;
		case 1:
			type = value;
	    	if(type != null && type.equals("5"))
			{
				itemData.putField("media_link", url);
			}
			break;
		}
	}

	final FeedItemSpec spec;
	private String url;
	private String type;
}
