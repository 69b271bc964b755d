package com.mivorio.dev73510.app192706;

import com.xml.path.parser.NodeType;

import java.util.ArrayList;
import java.util.Map;

/**
 * Registers parser handlers that copy item fields from the paths of an item spec into ItemData.
 */
public final class FeedItemMapper {

	/**
	 * Fields whose path is missing from the spec are skipped. Media handlers take priority, so
	 * thumbnail handlers are added only when mediaLinks is false.
	 */
	public final void addMappings(ArrayList handlers, FeedItemSpec itemSpec, boolean thumb, boolean mediaLinks) {
		Map paths = itemSpec.getFieldPaths();
		String str;
		str = (String) paths.get("title");
		if (str != null)
			addMapping(handlers, "title", str);
		str = (String) paths.get("link");
		if (str != null)
			addMapping(handlers, "link", str);
		str = (String) paths.get("description");
		if (str != null)
			addMapping(handlers, "description", str);
		str = (String) paths.get("content");
		if (str != null)
			addMapping(handlers, "content", str);
		str = (String) paths.get("pubdate");
		if (str != null)
			addMapping(handlers, "pubdate", str);
		str = (String) paths.get("updated");
		if (str != null)
			addMapping(handlers, "updated", str);
		str = (String) paths.get("encoded");
		if (str != null)
			addMapping(handlers, "encoded", str);
		// ItemSaver fires at the end of each item element and writes the collected fields.
		str = (String) paths.get("ITEM");
		if (str != null)
			handlers.add(new ItemSaver(this, NodeType.TAG, str));
		itemSpec.addItemHandlers(handlers);
		if(mediaLinks) {
			itemSpec.addMediaHandlers(handlers);
		} else if(thumb) {
			// Here mediaLinks is always false, so group thumbnails are always added.
			itemSpec.addThumbnailHandlers(handlers, !mediaLinks);
		}
	}

	/**
	 * Maps the text of path str2 to the ItemData field named str.
	 */
	public static void addMapping(ArrayList handlers, String str, String str2) {
		handlers.add(new CharacterHandler(NodeType.CHARACTER, str2, new String[0], str));
	}

}
