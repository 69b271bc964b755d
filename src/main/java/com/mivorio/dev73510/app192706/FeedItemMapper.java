/*
 * Turns a FeedItemSpec into the path handlers the parser runs. Each known field whose path the
 * spec supplies gets a text handler, the ITEM path gets an ItemSaver that stores the finished
 * item, and the spec then adds its own handlers. Media handlers take priority: with mediaLinks
 * set, the group media handlers are added and thumbnail handlers are skipped.
 */
package com.mivorio.dev73510.app192706;

import com.xml.path.parser.NodeType;

import java.util.ArrayList;
import java.util.Map;

public final class FeedItemMapper {

	public final void addMappings(ArrayList handlers, FeedItemSpec itemSpec, boolean thumb, boolean mediaLinks) {
		Map paths = itemSpec.getFieldPaths();
		String path;
		path = (String) paths.get("title");
		if (path != null)
			addMapping(handlers, "title", path);
		path = (String) paths.get("link");
		if (path != null)
			addMapping(handlers, "link", path);
		path = (String) paths.get("description");
		if (path != null)
			addMapping(handlers, "description", path);
		path = (String) paths.get("content");
		if (path != null)
			addMapping(handlers, "content", path);
		path = (String) paths.get("pubdate");
		if (path != null)
			addMapping(handlers, "pubdate", path);
		path = (String) paths.get("updated");
		if (path != null)
			addMapping(handlers, "updated", path);
		path = (String) paths.get("encoded");
		if (path != null)
			addMapping(handlers, "encoded", path);
		path = (String) paths.get("ITEM");
		if (path != null)
			handlers.add(new ItemSaver(this, NodeType.TAG, path));
		itemSpec.addItemHandlers(handlers);
		if(mediaLinks) {
			itemSpec.addMediaHandlers(handlers);
		} else if(thumb) {
			// Reached only when mediaLinks is false, so !mediaLinks is always true and group
			// thumbnails are always included.
			itemSpec.addThumbnailHandlers(handlers, !mediaLinks);
		}
	}

	/**
	 * Maps the text of path to the ItemData field named field.
	 */
	public static void addMapping(ArrayList handlers, String field, String path) {
		handlers.add(new CharacterHandler(NodeType.CHARACTER, path, new String[0], field));
	}

}
