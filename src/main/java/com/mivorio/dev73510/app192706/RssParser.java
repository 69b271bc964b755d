package com.mivorio.dev73510.app192706;

import android.content.ContentResolver;

import com.xml.path.parser.NodeType;
import com.xml.path.parser.PathHandler;
import com.xml.path.parser.PathParser;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads an RSS 2.0 / Media RSS feed into the entry rows of one channel, through the path handlers.
 */
final class RssParser {
	private static final String XML_BASE = "[http://www.w3.org/XML/1998/namespace]base";
	private final ArrayList handlers = new ArrayList();

	@SuppressWarnings("unchecked")
	RssParser(boolean mediaSupport, boolean youTubeFeed) {
		DefaultItemSpec spec = new DefaultItemSpec(mediaSupport);
		String item = spec.getItemPath();
		handlers.add(new FeedXmlBaseHandler(this, NodeType.ATTRIBUTE, "/rss", XML_BASE));
		// Each item starts from empty fields; its own xml:base is read after that.
		handlers.add(new PathHandler(NodeType.ATTRIBUTE, item, XML_BASE) {
			@Override
			public void onAttribute(int i, String value, Object data) {
				((ItemData) data).reset();
			}
		});
		handlers.add(new XmlBaseHandler(this, NodeType.ATTRIBUTE, item, XML_BASE));
		new FeedItemMapper().addMappings(handlers, spec, mediaSupport, youTubeFeed);
		handlers.add(new LinkHandler(this, NodeType.ATTRIBUTE, item + "/[http://www.w3.org/2005/Atom]link", "rel", "type", "href"));
	}

	/** False when the feed could not be read whole; the items before the fault are kept. */
	@SuppressWarnings("unchecked")
	boolean parse(InputStream in, ContentResolver resolver, long channelId) {
		return new PathParser(handlers).parse(in, new ItemData(resolver, channelId));
	}
}
