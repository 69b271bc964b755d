package com.mivorio.dev73510.app192706;

import com.xml.path.parser.NodeType;
import com.xml.path.parser.PathHandler;

/**
 * Attributes come as url then format. The url is kept as media_link only when the format equals
 * "5".
 */
final class VideoMediaHandler extends PathHandler {

	VideoMediaHandler(FeedItemSpec feedItemSpec, NodeType nodeType, String str,String... attributes) {
		super(nodeType, str, attributes);
		url = "";
		type = "";
		spec = feedItemSpec;
	}

	public final void onAttribute(int i, String str, Object obj) {
	    ItemData itemData = (ItemData)obj;
		switch (i) {
		case 0:
			url = str;
			break;
		case 1:
			type = str;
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
