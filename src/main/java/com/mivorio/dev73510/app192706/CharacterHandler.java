package com.mivorio.dev73510.app192706;

import com.xml.path.parser.NodeType;
import com.xml.path.parser.PathHandler;

/**
 * Writes the text of a matched element into the ItemData field named by value, after stripping
 * leading whitespace.
 */
final class CharacterHandler extends PathHandler {

	CharacterHandler(NodeType nodeType, String str, String attributes[], String str1) {
		super(nodeType, str, attributes);
		value = str1;
	}

	public final void onText(String str, Object obj) {
		String str1 = str.replaceAll("^\\s+", "");
		((ItemData) obj).putField(value, str1);
	}

	final String value;
}
