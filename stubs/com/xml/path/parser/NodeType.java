/*
 * Stand-in for the XML path parser library (no registry serves it): what a PathHandler reacts to.
 */
package com.xml.path.parser;

public enum NodeType {
	/** The end of the element at the path. */
	TAG,
	/** The attributes of the element at the path, in the order the handler names them. */
	ATTRIBUTE,
	/** The text of the element at the path, at its end. */
	CHARACTER
}
