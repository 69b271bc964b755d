/*
 * Saves one parsed item when its element closes: a failed element just resets the ItemData, a
 * valid one becomes an entries row. Before inserting it fills empty description and content from
 * encoded, swaps the default pubdate for updated, and builds a plain-text summary of up to 300
 * characters with Jsoup. With a thumbnail URL it downloads the image twice, first for its size and
 * then for a downsampled bitmap, and writes that bitmap as JPEG to the new row's URI.
 */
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

final class ItemSaver extends PathHandler {

	ItemSaver(FeedItemMapper feedItemMapper, NodeType nodeType, String path, String... attributes) {
		super(nodeType, path, attributes);
		mapper = feedItemMapper;
	}

	public final void onElement(boolean failed, Object data) {
		ItemData itemData = (ItemData) data;
		if (failed) {
			itemData.reset();
		} else if (itemData.valid) {
	        ContentValues values = new ContentValues();
	        if((itemData.description == null || itemData.description.equals("")) && itemData.encoded != null && !itemData.encoded.equals(""))
	            itemData.description = itemData.encoded;
	        if((itemData.content == null || itemData.content.equals("")) && itemData.encoded != null && !itemData.encoded.equals(""))
	            itemData.content = itemData.encoded;
	        // pubDate still equal to defaultPubDate means no distinct pubdate was seen, so updated
	        // is used when present.
	        if(itemData.pubDate.equals(itemData.defaultPubDate) && itemData.updated != null && !itemData.updated.equals(""))
	            itemData.pubDate = itemData.updated;
	        values.put("title", itemData.title);
	        values.put("link", itemData.link);
	        values.put("media_link", itemData.mediaLink);
	        values.put("description", itemData.description);
	        values.put("content", itemData.content);
	        values.put("channel_id", Long.valueOf(itemData.channelId));
	        values.put("pubdate", itemData.pubDate);
	        values.put("updated", itemData.updated);
	        values.put("thumb", itemData.thumbUrl);
	        // The summary prefers description, falls back to content, and keeps only the body text
	        // once markup is parsed away.
	        String txt = itemData.description;
            String content = itemData.content;
            if(txt == null || txt.equals(""))
            	txt = content;
            Document doc = Jsoup.parse(txt);
            if (doc == null)
            	doc = Jsoup.parseBodyFragment(txt);
            if (doc != null)
            	txt = doc.body().text();
	        // A 450-character text stores its first 300.
	        if(txt.length() > 300)
	            values.put("summary", txt.substring(0, 300));
	        else
	        	values.put("summary", txt);
	        // scaleFromHeight flips to false only when width is the dimension closer to 100
	        // pixels.
	        Bitmap original = null, thumb = null;
	        Boolean scaleFromHeight = true;
			if (itemData.thumbUrl != null && !itemData.thumbUrl.equals("")) {
				InputStream stream = null;
				BufferedInputStream bufferedStream = null;
				try {
					stream = (InputStream) (new URL(itemData.thumbUrl))
							.getContent();
					bufferedStream = new BufferedInputStream(stream,
							4096);
					original = null;
					try {
						BitmapFactory.Options options = new BitmapFactory.Options();
						// The bounds pass returns no bitmap and only fills outWidth and outHeight,
						// but it consumes the stream, which is why the URL is opened again below.
						options.inJustDecodeBounds = true;
						original = BitmapFactory.decodeStream(
								new SkippingInputStream(bufferedStream),
								null, options);
						// Both stay -1 when the size could not be read; options is then nulled so
						// the second decode uses defaults.
						if (options.outWidth != -1 && options.outHeight != -1) {
							double sampleSize = 1;
							if (Math.abs(options.outHeight - 100) > Math.abs(options.outWidth - 100))
								scaleFromHeight = false;
							// Only images of at least 40000 pixels are downsampled. For 800x600,
							// |600-100|=500 is not above |800-100|=700, so height is used: 600/100
							// is 6.
							if(options.outHeight*options.outWidth >= 40000) {
				                if(scaleFromHeight)
				                    sampleSize = options.outHeight / 100;
				                else
				                    sampleSize = options.outWidth / 100;
								
								// Rounds down to a power of two, so 6 becomes 4 and the decode
								// yields 200x150. A side under 100 gives 0, log(0) is negative
								// infinity, and the result 0 is treated by BitmapFactory like 1.
								sampleSize = Math.pow(2D, (int)Math.floor( Math.log(sampleSize) / Math.log(2D)));
								options.inSampleSize = (int)sampleSize;
							}
							options.inJustDecodeBounds = false;
						}
						else
						{
							options = null;
						}
						bufferedStream.close();
						if(stream != null)
							stream.close();
						stream = (InputStream) (new URL(itemData.thumbUrl)).getContent();
						bufferedStream = new BufferedInputStream(stream, 4096);
						thumb = BitmapFactory.decodeStream(
								new SkippingInputStream(bufferedStream),
								null, options);
						// A null bitmap means the data could not be decoded, so the thumb column
						// is blanked and no image is written.
						if(thumb == null) {
				            values.put("thumb", "");
						}
						bufferedStream.close();
						if (stream != null)
							stream.close();
					} catch (Exception e) {
			            // Any failure during either pass blanks the thumb column and closes the
			            // raw stream.
			            values.put("thumb", "");
						try {
							if (stream != null)
								stream.close();
						} catch (Exception closeEx) { }
					}
				} catch (Exception e) {
		            values.put("thumb", "");
				}
			}
	        // The insert comes first because its returned row URI is where the thumbnail bytes go.
	        Uri uri = itemData.resolver.insert(EntryColumns.ENTRIES_URI, values);
	        if(thumb != null) {
	           	OutputStream os;
				try {
	                os = itemData.resolver.openOutputStream(uri, "w");
		            // JPEG at quality 50; an error opening or writing the stream is ignored,
		            // leaving the row without image data.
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
