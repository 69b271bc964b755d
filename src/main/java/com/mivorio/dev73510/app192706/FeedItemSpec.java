/*
 * Base for feed formats: a subclass supplies the field-to-path map and the item element path, and
 * the shared methods register media handlers relative to that item path, with getGroupPath placing
 * media:group directly under the item.
 */
package com.mivorio.dev73510.app192706;

import com.xml.path.parser.NodeType;

import java.util.ArrayList;
import java.util.Map;

abstract class FeedItemSpec {

	public abstract Map getFieldPaths();

	public abstract String getItemPath();

	/**
	 * Adds nothing by default; DefaultItemSpec overrides it.
	 */
	public void addItemHandlers(ArrayList handlers) {}

	public String getGroupPath() {
		return getItemPath() + "/[http://search.yahoo.com/mrss/]group";
	}

	/**
	 * With includeGroup set, a thumbnail inside media:group is also accepted. Whichever handler
	 * fires last sets thumb.
	 */
	public void addThumbnailHandlers(ArrayList handlers, boolean includeGroup) {
		handlers.add(new ThumbnailUrlHandler(this, NodeType.ATTRIBUTE, getItemPath() + "/[http://search.yahoo.com/mrss/]thumbnail","url"));
		if (includeGroup)
			handlers.add(new GroupThumbnailHandler(this, NodeType.ATTRIBUTE, getGroupPath() + "/[http://search.yahoo.com/mrss/]thumbnail","url"));
	}

	/**
	 * Registers the group thumbnail, the media:content url filtered by its format attribute, and
	 * text handlers feeding the uploaded date into updated and the group description into
	 * description, where it is appended to any item description.
	 */
	public void addMediaHandlers(ArrayList handlers) {
		handlers.add(new MediaThumbnailHandler(this, NodeType.ATTRIBUTE, getGroupPath() + "/[http://search.yahoo.com/mrss/]thumbnail","url"));
		handlers.add(new VideoMediaHandler(this, NodeType.ATTRIBUTE, getGroupPath() + "/[http://search.yahoo.com/mrss/]content", "url", "[http://gdata.youtube.com/schemas/2007]format"));
		FeedItemMapper.addMapping(handlers, "updated", getGroupPath() + "/[http://gdata.youtube.com/schemas/2007]uploaded");
		FeedItemMapper.addMapping(handlers, "description", getGroupPath() + "/[http://search.yahoo.com/mrss/]description");
	}
}
