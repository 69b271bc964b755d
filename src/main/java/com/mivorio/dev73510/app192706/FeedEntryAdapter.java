/*
 * Binds feed entry rows from a cursor that has title, summary, pubdate, thumb and _id columns.
 * Thumbnails sit in one static map shared by every adapter, keyed by the entry's content URI. On a
 * miss, a ThumbnailLoadTask is started for the row's image view while a default image stands in.
 * The view's tag holds the task bound to it, or null when none is.
 */
package com.mivorio.dev73510.app192706;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Lists feed entries (title, summary, date) with their stored thumbnail, loaded by
 * ThumbnailLoadTask and kept here by URI.
 */
final class FeedEntryAdapter extends CursorAdapter {
	/**
	 * Keys are entry URIs, e.g. ENTRIES_URI with /42 appended for _id 42; this class only adds to
	 * the map.
	 */
	private static final ConcurrentHashMap<String, Bitmap> bitmaps = new ConcurrentHashMap<String, Bitmap>();
	final Context context;
	final ListView listView;
	/**
	 * When false the image view is hidden, yet a missing bitmap is still loaded.
	 */
	final boolean showThumbnails;

	FeedEntryAdapter(Context context, Cursor cursor, ListView listView, boolean showThumbnails) {
		super(context, cursor);
		this.context = context;
		this.listView = listView;
		this.showThumbnails = showThumbnails;
	}

	FeedEntryAdapter(Context context, Cursor cursor, ListView listView, boolean showThumbnails, byte mediaRows) {
		this(context, cursor, listView, showThumbnails);
	}

	/**
	 * Stores a loaded thumbnail, so later binds of the same entry skip the load.
	 */
	static void putBitmap(String uri, Bitmap bitmap) {
		bitmaps.put(uri, bitmap);
	}

	@Override
	public View newView(Context ctx, Cursor cursor, ViewGroup parent) {
		View view = LayoutInflater.from(ctx).inflate(R.layout.rss_list_row, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.titleView = (TextView) view.findViewById(R.id.title);
		holder.linkView = (TextView) view.findViewById(R.id.summary);
		holder.dateView = (TextView) view.findViewById(R.id.date);
		holder.thumbView = (ImageView) view.findViewById(R.id.thumbnail);
		// The holder saves bindView the findViewById lookups when a row is recycled.
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view, Context ctx, Cursor cursor) {
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.position = cursor.getPosition();
		holder.titleView.setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
		holder.linkView.setText(cursor.getString(cursor.getColumnIndexOrThrow("summary")));
		holder.dateView.setText(cursor.getString(cursor.getColumnIndexOrThrow("pubdate")));
		// This column only tells whether the entry has a thumbnail; the image itself is fetched by
		// the entry's URI.
		String thumb = cursor.getString(cursor.getColumnIndexOrThrow("thumb"));
		holder.thumbView.setVisibility(showThumbnails ? View.VISIBLE : View.GONE);
		// A null or empty thumb shows the default image, and the cleared tag detaches any earlier
		// task.
		if (thumb == null || thumb.equals("")) {
			holder.thumbView.setTag(null);
			holder.thumbView.setImageResource(R.drawable.rss_feed_default);
			return;
		}
		// E.g. _id 42 gives ENTRIES_URI followed by /42, the same key that putBitmap stores under.
		String uri = ContentUris.withAppendedId(EntryColumns.ENTRIES_URI, cursor.getLong(cursor.getColumnIndexOrThrow("_id"))).toString();
		Bitmap bitmap = bitmaps.get(uri);
		if (bitmap != null) {
			holder.thumbView.setTag(null);
			holder.thumbView.setImageBitmap(bitmap);
		} else {
			ThumbnailLoadTask task = new ThumbnailLoadTask(this, holder.thumbView);
			// The tag records which task now owns this view, replacing any earlier one.
			holder.thumbView.setTag(task);
			holder.thumbView.setImageResource(R.drawable.rss_feed_default);
			task.execute(Uri.parse(uri));
		}
	}
}
