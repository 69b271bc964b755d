/*
 * A ContentProvider over the feed SQLite database. Each URI maps to the channel or entry table,
 * and a trailing id narrows the call to one row. Inserts first look for a matching row and return
 * it instead of adding a duplicate. Each entry insert also writes a cache-directory file path into
 * _data, and openFile serves that file as the thumbnail. The database helper is created lazily on
 * first access rather than in onCreate.
 */
package com.mivorio.dev73510.app192706;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The feed store: channels (one row per feed URL), entries (inserted one by one, with the
 * thumbnail JPEG in the file that _data names) and entrieslist (the list, newest first).
 */
public class RSSFeed extends ContentProvider {
	private static final String AUTHORITY = "com.mivorio.dev73510.app192706.provider.RSSFeed";
	private static final int CHANNELS = 1, CHANNEL = 2, ENTRIES = 3, ENTRY = 4;
	private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		matcher.addURI(AUTHORITY, "channels", CHANNELS);
		matcher.addURI(AUTHORITY, "channels/#", CHANNEL);
		matcher.addURI(AUTHORITY, "entries", ENTRIES);
		// entrieslist shares the ENTRIES code, so it reads the same table with the same
		// newest-first default order.
		matcher.addURI(AUTHORITY, "entrieslist", ENTRIES);
		matcher.addURI(AUTHORITY, "entries/#", ENTRY);
	}
	/**
	 * Created on first use by db(), because onCreate does no setup.
	 */
	private FeedDatabaseHelper helper;

	@Override
	public boolean onCreate() {
		return true;
	}

	/**
	 * Every operation, queries included, uses the writable database.
	 */
	private SQLiteDatabase db() {
		if (helper == null) {
			helper = new FeedDatabaseHelper(getContext());
		}
		return helper.getWritableDatabase();
	}

	private static String table(int match) {
		switch (match) {
		case CHANNELS: case CHANNEL: return "rssfeed_channel";
		case ENTRIES: case ENTRY: return "rssfeed_entry";
		// Any URI the matcher does not know ends here, for query, insert, update and delete alike.
		default: throw new IllegalArgumentException("Unknown URI");
		}
	}

	private static String where(Uri uri, int match, String selection) {
		if (match != CHANNEL && match != ENTRY) {
			return selection;
		}
		// E.g. entries/42 with selection "read=0" gives "_id=? AND (read=0)"; the parentheses keep
		// an OR in the selection from escaping the id test.
		return selection == null ? "_id=?" : "_id=? AND (" + selection + ")";
	}

	/** The id from the URI comes first, as where's "_id=?" does. */
	private static String[] whereArgs(Uri uri, int match, String[] args) {
		if (match != CHANNEL && match != ENTRY) {
			return args;
		}
		int count = args == null ? 0 : args.length;
		String[] all = new String[count + 1];
		// E.g. entries/42 with args {"x"} gives {"42","x"}, lining up with the placeholders that
		// where builds.
		all[0] = String.valueOf(ContentUris.parseId(uri));
		if (count > 0) {
			System.arraycopy(args, 0, all, 1, count);
		}
		return all;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		int match = matcher.match(uri);
		// Only list URIs get a default order; stored dates sort as text in time order.
		if (sortOrder == null && match == ENTRIES) {
			sortOrder = "pubdate DESC";
		}
		Cursor cursor = db().query(table(match), projection, where(uri, match, selection), whereArgs(uri, match, args), null, null, sortOrder);
		// List cursors are told to reload when a change is signalled on this URI.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	/**
	 * A channel whose link is stored already, or an entry of a channel whose link and title are,
	 * is not added again: its row is the answer.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = matcher.match(uri);
		SQLiteDatabase db = db();
		long id = -1;
		Cursor c = match == CHANNELS
				? db.query("rssfeed_channel", new String[] { "_id" }, "link=?", new String[] { values.getAsString("link") }, null, null, null)
				: db.query("rssfeed_entry", new String[] { "_id" }, "channel_id=? AND link=? AND title=?", new String[] {
						values.getAsString("channel_id"), values.getAsString("link"), values.getAsString("title") }, null, null, null);
		// A matching row was found, so its id becomes the answer.
		if (c.moveToFirst()) {
			id = c.getLong(0);
		}
		c.close();
		if (id == -1) {
			// Only when no match exists is a new row inserted.
			id = db.insert(table(match), null, values);
		}
		// Every entry insert, new or found, gets its _data path written, e.g. id 42 gives
		// thumb_42.jpg in the cache directory.
		if (match == ENTRIES) {
			File file = new File(getContext().getCacheDir(), "thumb_" + id + ".jpg");
			ContentValues data = new ContentValues();
			data.put("_data", file.getPath());
			db.update("rssfeed_entry", data, "_id=?", new String[] { String.valueOf(id) });
			// The answer and the change notice use ENTRIES_URI even for entrieslist, so the
			// returned URI matches the key the adapter builds for thumbnails.
			uri = EntryColumns.ENTRIES_URI;
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		int match = matcher.match(uri);
		int count = db().update(table(match), values, where(uri, match, selection), whereArgs(uri, match, args));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		int match = matcher.match(uri);
		int count = db().delete(table(match), where(uri, match, selection), whereArgs(uri, match, args));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// Only a single entry has a type, its JPEG thumbnail.
		return matcher.match(uri) == ENTRY ? "image/jpeg" : null;
	}

	/** An entry's thumbnail file, as its _data column names it. */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// openFileHelper queries the row's _data column and opens the file it names; it throws
		// FileNotFoundException when no such path is found.
		return openFileHelper(uri, mode);
	}
}
