package com.mivorio.dev73510.app192706;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads profile images once per URL and keeps them for the rows that show them again.
 */
final class ImageLoader {
	private static final ImageLoader instance = new ImageLoader();
	private final ConcurrentHashMap<String, Drawable> drawables = new ConcurrentHashMap<String, Drawable>();

	static ImageLoader getInstance() {
		return instance;
	}

	/** The cached image, or null while it loads in the background and then goes to the callback. */
	Drawable loadDrawable(final String url, final ImageViewCallback callback) {
		if (url == null || url.equals("")) {
			return null;
		}
		Drawable cached = drawables.get(url);
		if (cached == null) {
			new AsyncTask<Void, Void, Drawable>() {
				@Override
				protected Drawable doInBackground(Void... unused) {
					Bitmap bitmap = BitmapLoader.loadBitmap(url);
					return bitmap == null ? null : new BitmapDrawable(callback.view.getResources(), bitmap);
				}

				@Override
				protected void onPostExecute(Drawable drawable) {
					if (drawable != null) {
						drawables.put(url, drawable);
						callback.imageLoaded(drawable);
					}
				}
			}.execute();
		}
		return cached;
	}
}
