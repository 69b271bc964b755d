/*
 * Stand-in for the XML path parser library (no registry serves it): runs the JDK's SAX parser over
 * a document and calls each PathHandler whose path matches the current element.
 */
package com.xml.path.parser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class PathParser {

	private final List<PathHandler> handlers;

	public PathParser(List<PathHandler> handlers) {
		this.handlers = handlers;
	}

	/** Parses the stream, handing data to every handler; false when the document is not read whole. */
	public boolean parse(InputStream in, final Object data) {
		final StringBuilder path = new StringBuilder();
		final ArrayList<Integer> marks = new ArrayList<Integer>();
		final ArrayList<StringBuilder> texts = new ArrayList<StringBuilder>();
		DefaultHandler sax = new DefaultHandler() {
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attrs) {
				marks.add(path.length());
				path.append('/').append(step(uri, localName, qName));
				texts.add(new StringBuilder());
				String current = path.toString();
				for (PathHandler h : handlers) {
					if (h.type == NodeType.ATTRIBUTE && h.path.equals(current)) {
						for (int i = 0; i < h.attributes.length; i++) {
							h.onAttribute(i, attribute(attrs, h.attributes[i]), data);
						}
					}
				}
			}

			@Override
			public void characters(char[] ch, int start, int length) {
				if (!texts.isEmpty()) {
					texts.get(texts.size() - 1).append(ch, start, length);
				}
			}

			@Override
			public void endElement(String uri, String localName, String qName) {
				String current = path.toString();
				String text = texts.remove(texts.size() - 1).toString();
				for (PathHandler h : handlers) {
					if (h.path.equals(current)) {
						if (h.type == NodeType.CHARACTER) {
							h.onText(text, data);
						} else if (h.type == NodeType.TAG) {
							h.onElement(false, data);
						}
					}
				}
				path.setLength(marks.remove(marks.size() - 1));
			}
		};
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.newSAXParser().parse(in, sax);
			return true;
		} catch (Exception e) {
			// The elements still open are reported as failed, innermost first.
			while (!marks.isEmpty()) {
				String current = path.toString();
				for (PathHandler h : handlers) {
					if (h.type == NodeType.TAG && h.path.equals(current)) {
						h.onElement(true, data);
					}
				}
				path.setLength(marks.remove(marks.size() - 1));
			}
			return false;
		}
	}

	static String step(String uri, String localName, String qName) {
		String name = localName == null || localName.equals("") ? qName : localName;
		return uri == null || uri.equals("") ? name : "[" + uri + "]" + name;
	}

	static String attribute(Attributes attrs, String name) {
		if (name.startsWith("[")) {
			int end = name.indexOf(']');
			return attrs.getValue(name.substring(1, end), name.substring(end + 1));
		}
		String value = attrs.getValue("", name);
		return value != null ? value : attrs.getValue(name);
	}
}
