package com.mivorio.dev73510.app192706;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Puts a loaded image into its row's view, unless the row has since been reused for another URL.
 */
final class ImageViewCallback {
	final ImageView view;
	final String url;

	ImageViewCallback(ImageView view, String url) {
		this.view = view;
		this.url = url;
	}

	void imageLoaded(Drawable drawable) {
		if (url.equals(view.getTag())) {
			view.setImageDrawable(drawable);
			view.setTag(null);
		}
	}
}
