/*
 * Opens the SQLite database of feed channels and their entries, creating both tables on first use
 * and migrating older schemas. Every construction also opens the database for writing and cuts
 * each channel holding more than 200 entries back to its 100 newest by pubdate, deleting the file
 * named in each removed row's _data first. An upgrade other than 1 to 2 drops both tables, empties
 * the external cache directory and recreates the schema, losing all stored feeds.
 */
package com.mivorio.dev73510.app192706;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;

import java.io.File;

final class FeedDatabaseHelper extends SQLiteOpenHelper {

	FeedDatabaseHelper (Context context) {
		super(context, "rssfeed.db", null, 2);
    	// getWritableDatabase runs inside the constructor, so onCreate or onUpgrade completes
    	// before trimming, on whichever thread builds the helper.
    	trimOldEntries();
	}

    public final void onCreate(SQLiteDatabase db)
    {
        // title and link are each UNIQUE, so a channel repeating either value cannot be inserted.
        db.execSQL("CREATE TABLE rssfeed_channel (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT UNIQUE,link TEXT UNIQUE,last_update TEXT);");
        // _data holds a file path; trimOldEntries deletes that file together with the row.
        db.execSQL("CREATE TABLE rssfeed_entry (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER,title TEXT,description TEXT,summary TEXT,content TEXT,link TEXT,pubdate TEXT,updated TEXT,author TEXT,thumb TEXT,has_been_read boolean,media_link TEXT,_data TEXT);");
    }

	public final void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
        assert newV == 2;
        // The 1 to 2 step keeps stored data and only adds media_link; an SQLException, such as
        // when the column already exists, is swallowed.
        if(oldV == 1 && newV == 2) {
        	try {
                db.execSQL("ALTER TABLE rssfeed_entry ADD COLUMN media_link TEXT");
        	} catch (SQLException ex) {
        		
        	}
        }
        else
        {
    		db.execSQL("DROP TABLE IF EXISTS rssfeed_channel");
    		db.execSQL("DROP TABLE IF EXISTS rssfeed_entry");
        	clearCacheDirectory();
    		onCreate(db);
        }
	}
	
	private static void clearCacheDirectory()
	{
		// The path is built by hand from external storage; only the direct children are deleted,
		// and File.delete leaves a non-empty subdirectory in place.
		String path = Environment.getExternalStorageDirectory() + "/Android/data/com.mivorio.dev73510.app192706/cache";
		File dir = new File(path);
		if(dir.isDirectory()) {
			String[] children = dir.list();
			int len = children.length;
			for(int i = 0; i < len; ++i) {
		         new File(dir, children[i]).delete();
			}
		}
	}

	private void trimOldEntries() {
    	Cursor mChannelsCursor = null;
    	Cursor mEntriesCursor = null;
    	SQLiteDatabase mDb = getWritableDatabase();
    	// Column 0 of SELECT * is _id, declared first in onCreate.
    	mChannelsCursor = mDb.rawQuery("SELECT * FROM rssfeed_channel", null);
    	if(mChannelsCursor != null && mChannelsCursor.moveToFirst()) {
    		do {
    			long mChannelId = mChannelsCursor.getLong(0);
    			String mSQL = "SELECT COUNT(*) FROM rssfeed_entry WHERE channel_id=" + mChannelId;
    			SQLiteStatement statement = mDb.compileStatement(mSQL);
    			long count = statement.simpleQueryForLong();
    			statement.close();
    			// Trimming starts above 200 and keeps 100: a channel with 201 entries drops to
    			// 100, while one with 150 is untouched.
    			if (count > 200) {
    				// In SQLite LIMIT -1 means no limit, so the subquery yields every entry after
    				// the 100 newest; pubdate is TEXT, so newest means largest by string order.
    				mSQL = "SELECT * FROM rssfeed_entry " + "WHERE _id in( "
    				    + "SELECT _id FROM rssfeed_entry " + "WHERE channel_id=" + mChannelId + " "
    			        + "ORDER BY pubdate DESC LIMIT -1 OFFSET 100)";
    				mEntriesCursor = mDb.rawQuery(mSQL, null);
    				if(mEntriesCursor.moveToFirst()) {
    					do {
    						final int mDataIndex = mEntriesCursor.getColumnIndex("_data");
							if(mDataIndex != -1) {
								File mFile = new File(mEntriesCursor.getString(mDataIndex));
								if(mFile.exists())
									mFile.delete();
							}
						} while (mEntriesCursor.moveToNext());
    				}
    				mEntriesCursor.close();
	    			// Same subquery as the select above, so the rows deleted are the ones whose
	    			// files were just removed.
	    			mSQL = "DELETE FROM rssfeed_entry " + "WHERE _id in( "
	    			    + "SELECT _id FROM rssfeed_entry " + "WHERE channel_id=" + mChannelId + " "
	    				+ "ORDER BY pubdate DESC LIMIT -1 OFFSET 100)";
	    			mDb.execSQL(mSQL);
    			}
    		} while(mChannelsCursor.moveToNext());
    	}
    	if(mChannelsCursor != null)
    		mChannelsCursor.close();
    	if(mEntriesCursor != null)
    		mEntriesCursor.close();

	}
}
