package com.mivorio.dev73510.app192706;

import com.xml.path.parser.NodeType;
import com.xml.path.parser.PathHandler;

/**
 * Writes the text of a matched element into the ItemData field named by fieldName, after stripping
 * leading whitespace.
 */
final class CharacterHandler extends PathHandler {

	CharacterHandler(NodeType nodeType, String path, String[] attributes, String fieldName) {
		super(nodeType, path, attributes);
		this.fieldName = fieldName;
	}

	public final void onText(String text, Object data) {
		String trimmed = text.replaceAll("^\\s+", "");
		((ItemData) data).putField(fieldName, trimmed);
	}

	final String fieldName;
}
