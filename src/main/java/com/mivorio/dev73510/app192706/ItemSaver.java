package com.mivorio.dev73510.app192706;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.xml.path.parser.NodeType;
import com.xml.path.parser.PathHandler;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * When an item element ends, saves the collected ItemData as one entry row, with a summary and an
 * optional JPEG thumbnail.
 */
final class ItemSaver extends PathHandler {

	ItemSaver(FeedItemMapper feedItemMapper, NodeType nodeType, String str, String... attributes) {
		super(nodeType, str, attributes);
		mapper = feedItemMapper;
	}

	public final void onElement(boolean failed, Object aobj) {
		ItemData itemData = (ItemData) aobj;
		// A failed element discards the half-filled fields so they do not leak into the next item.
		if (failed) {
			itemData.reset();
		} else if (itemData.valid) {
	        ContentValues contentvalues = new ContentValues();
	        // An empty description or content falls back to content:encoded.
	        if((itemData.description == null || itemData.description.equals("")) && itemData.encoded != null && !itemData.encoded.equals(""))
	            itemData.description = itemData.encoded;
	        if((itemData.content == null || itemData.content.equals("")) && itemData.encoded != null && !itemData.encoded.equals(""))
	            itemData.content = itemData.encoded;
	        // If no pubDate was given, the updated date is used instead.
	        if(itemData.pubDate.equals(itemData.defaultPubDate) && itemData.updated != null && !itemData.updated.equals(""))
	            itemData.pubDate = itemData.updated;
	        contentvalues.put("title", itemData.title);
	        contentvalues.put("link", itemData.link);
	        contentvalues.put("media_link", itemData.mediaLink);
	        contentvalues.put("description", itemData.description);
	        contentvalues.put("content", itemData.content);
	        contentvalues.put("channel_id", Long.valueOf(itemData.channelId));
	        contentvalues.put("pubdate", itemData.pubDate);
	        contentvalues.put("updated", itemData.updated);
	        contentvalues.put("thumb", itemData.thumbUrl);
	        String txt = itemData.description;
            String content = itemData.content;
            if(txt == null || txt.equals(""))
            	txt = content;
            // The summary is the plain body text of the description or the content, cut to 300
            // characters.
            Document doc = Jsoup.parse(txt);
            if (doc == null)
            	doc = Jsoup.parseBodyFragment(txt);
            if (doc != null)
            	txt = doc.body().text();
	        if(txt.length() > 300)
	            contentvalues.put("summary", txt.substring(0, 300));
	        else
	        	contentvalues.put("summary", txt);
	        Bitmap original = null, thumb = null;
	        // When true, the scale is taken from the height, and when false, from the width,
	        // whichever side is nearer to 100 px.
	        Boolean resample = true;
			if (itemData.thumbUrl != null && !itemData.thumbUrl.equals("")) {
				InputStream inputstream = null;
				BufferedInputStream bufferedinputstream = null;
				try {
					// The first fetch reads only the bounds, and the second fetch decodes the
					// image with the chosen sample size.
					inputstream = (InputStream) (new URL(itemData.thumbUrl))
							.getContent();
					bufferedinputstream = new BufferedInputStream(inputstream,
							4096);
					original = null;
					try {
						BitmapFactory.Options bitmapoptions = new BitmapFactory.Options();
						bitmapoptions.inJustDecodeBounds = true;
						original = BitmapFactory.decodeStream(
								new SkippingInputStream(bufferedinputstream),
								null, bitmapoptions);
						if (bitmapoptions.outWidth != -1 && bitmapoptions.outHeight != -1) {
							double sampleSize = 1;
							if (Math.abs(bitmapoptions.outHeight - 100) > Math.abs(bitmapoptions.outWidth - 100))
								resample = false;
							// Scaling starts at 40000 pixels. For example, 400x300 with height
							// nearer to 100 gives 300/100 = 3, floored to a power of two, so
							// inSampleSize is 2.
							if(bitmapoptions.outHeight*bitmapoptions.outWidth >= 40000) {
				                if(resample)
				                    sampleSize = bitmapoptions.outHeight / 100;
				                else
				                    sampleSize = bitmapoptions.outWidth / 100;
								
								sampleSize = Math.pow(2D, (int)Math.floor( Math.log(sampleSize) / Math.log(2D)));
								bitmapoptions.inSampleSize = (int)sampleSize;
							}
							bitmapoptions.inJustDecodeBounds = false;
						}
						else
						{
							// Null options mean a full decode, used when the bounds are unknown.
							bitmapoptions = null;
						}
						bufferedinputstream.close();
						if(inputstream != null)
							inputstream.close();
						inputstream = (InputStream) (new URL(itemData.thumbUrl)).getContent();
						bufferedinputstream = new BufferedInputStream(inputstream, 4096);
						thumb = BitmapFactory.decodeStream(
								new SkippingInputStream(bufferedinputstream),
								null, bitmapoptions);
						if(thumb == null) {
				            // An empty thumb marks that there is no usable image, so no URL is
				            // left that cannot be decoded.
				            contentvalues.put("thumb", "");
						}
						bufferedinputstream.close();
						if (inputstream != null)
							inputstream.close();
					} catch (Exception e) {
			            contentvalues.put("thumb", "");
						try {
							if (inputstream != null)
								inputstream.close();
						} catch (Exception closeEx) { }
					}
				} catch (Exception e) {
		            contentvalues.put("thumb", "");
				}
			}
	        // The thumbnail is written after the insert because it goes to the stream of the new
	        // row's URI, at JPEG quality 50.
	        Uri uri = itemData.resolver.insert(EntryColumns.ENTRIES_URI, contentvalues);
	        if(thumb != null) {
	           	OutputStream os;
				try {
	                os = itemData.resolver.openOutputStream(uri, "w");
		            thumb.compress(Bitmap.CompressFormat.JPEG, 50, os);
		            os.flush();
		            os.close();
				} catch (Exception e)  {
				}
	        }
		}
	}

	final FeedItemMapper mapper;
}
