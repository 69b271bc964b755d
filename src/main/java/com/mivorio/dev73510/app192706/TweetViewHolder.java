/*
 * Holds the child views of one inflated list row so TweetListAdapter can reuse them without
 * repeated findViewById lookups.
 */
package com.mivorio.dev73510.app192706;

import android.widget.ImageView;
import android.widget.TextView;

final class TweetViewHolder {
    TextView nameView = null;
	TextView screenNameView = null;
    TextView descriptionView = null;
    TextView dateView = null;
    ImageView thumbnailView = null;
    int cachedPosition = 0;
}
