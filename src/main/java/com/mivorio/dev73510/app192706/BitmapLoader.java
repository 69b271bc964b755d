/*
 * Downloads an image from a URL and decodes it into a Bitmap, or returns null on any I/O failure.
 * The connection stream is wrapped in SkippingInputStream2 so that skips on it advance fully
 * unless the stream ends. Both streams are closed in finally, and each failed close is ignored.
 */
package com.mivorio.dev73510.app192706;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class BitmapLoader {
    private static final String TAG = BitmapLoader.class.getName();
    
    public static Bitmap loadBitmap(final String url) {
    	return downloadBitmap(url);
    }

    private static Bitmap downloadBitmap(final String url) {
		Bitmap bitmap = null;
		SkippingInputStream2 input = null;
		InputStream rawInput = null;

		try {
			URLConnection connection = new URL(url).openConnection();
			connection.connect();
			rawInput = connection.getInputStream();
			input = new SkippingInputStream2(rawInput);
			// decodeStream returns null for data it cannot decode, which the caller sees just like
			// a failed download.
			bitmap = BitmapFactory.decodeStream(input);
        }
        catch (IOException e) {
        	// a malformed URL or a failed download leaves the bitmap null
        } finally {
        	closeInput(rawInput);
        	closeInput(input);
        }
        return bitmap;
    }

	private static void closeInput(InputStream in) {
		try {
			if (in != null)
				in.close();
		} catch (IOException ignore) {
		}
	}
}
