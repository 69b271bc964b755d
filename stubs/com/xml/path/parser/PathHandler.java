/*
 * Stand-in for the XML path parser library (no registry serves it): a handler bound to one path
 * such as /rss/channel/item/[http://search.yahoo.com/mrss/]content. A step is a local name, with
 * its namespace URI in brackets when it has one; attribute names take the same form.
 */
package com.xml.path.parser;

public abstract class PathHandler {

	final NodeType type;
	final String path;
	final String[] attributes;

	protected PathHandler(NodeType type, String path, String... attributes) {
		this.type = type;
		this.path = path;
		this.attributes = attributes == null ? new String[0] : attributes;
	}

	/** Called for each named attribute, by its index; the value is null when it is absent. */
	public void onAttribute(int index, String value, Object data) {
	}

	/** Called with the whole text of the element. */
	public void onText(String text, Object data) {
	}

	/** Called when the element ends, or with failed set when parsing stopped inside it. */
	public void onElement(boolean failed, Object data) {
	}
}
