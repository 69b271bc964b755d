/*
 * Describes a plain RSS item under /rss/channel/item: a map from field names to element paths,
 * and, when mediaContent is set at construction, a handler that records the url attribute of
 * media:content as the item's media link.
 */
package com.mivorio.dev73510.app192706;

import com.xml.path.parser.NodeType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class DefaultItemSpec extends FeedItemSpec {

	public DefaultItemSpec(boolean mediaContent) {
		includeMediaContent = mediaContent;
	}

	/**
	 * Builds a new map on each call. FeedItemMapper reads only its own fixed keys, so content and
	 * updated, absent here, get no handler; ITEM names the element whose end saves the item.
	 */
	public final Map getFieldPaths() {
		Map paths = new HashMap();
		paths.put("title","/rss/channel/item/title");
		paths.put("link","/rss/channel/item/link");
		paths.put("description","/rss/channel/item/description");
		paths.put("pubdate","/rss/channel/item/pubDate");
		paths.put("encoded","/rss/channel/item/[http://purl.org/rss/1.0/modules/content/]encoded");
		paths.put("ITEM","/rss/channel/item");
		return paths;
	}

	public final String getItemPath() {
		return "/rss/channel/item";
	}

	public final void addItemHandlers(ArrayList handlers) {
		if (includeMediaContent)
			handlers.add(new MediaContentHandler(this, NodeType.ATTRIBUTE,"/rss/channel/item/[http://search.yahoo.com/mrss/]content", "url"));
	}

	private boolean includeMediaContent = false;
}
