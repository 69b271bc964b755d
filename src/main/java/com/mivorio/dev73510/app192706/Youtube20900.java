/*
 * Shows a feed's stored entries in a pull-to-refresh list and refreshes the feed through
 * RssService in the background. refreshFeed inserts a channel row for the feed URL, reads it back
 * to get channelId, and starts the service only when the last update is missing or more than five
 * minutes old; onCreate calls it before querying entries, so the query can filter on that id.
 * While a refresh runs, a response receiver listens for FEED_PROCESSED broadcasts; the final one
 * requeries the cursor, unregisters the receiver and stamps last_update. Receivers are registered
 * in onCreate and onResume and released in onPause, which also stops the service.
 */
package com.mivorio.dev73510.app192706;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Youtube20900 extends SherlockListActivity {

	/**
	 * Holds the activity strongly and drives its progress state; it exists only between the start
	 * of a refresh in refreshFeed and either the final broadcast or onPause.
	 */
	public static class RSSResponseReceiver extends BroadcastReceiver {
		final private Youtube20900 activity;
		
		public RSSResponseReceiver(Youtube20900 activity) {
			super();
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String feedUrl = intent.getStringExtra("URL");
			boolean starting = intent.getBooleanExtra("STARTING", false);
			
			// A FEED_STARTING broadcast shows progress whatever URL it carries; every other
			// broadcast must name this screen's feed URL to have any effect.
			if (intent.getAction().equals("com.mivorio.dev73510.app192706.intent.action.FEED_STARTING")) {
				activity.showProgress();
			}
			else if (feedUrl != null && feedUrl.equals(Youtube20900.feedUrl)) {
				if (starting) {
					activity.showProgress();
				}
				else {
					activity.hideProgress();
				    // The refresh is finished here: the list is reloaded, the receiver removes
				    // itself so refreshFeed can start another refresh, and last_update gets the
				    // current time, which restarts the five-minute window.
				    activity.cursor.requery();
				    activity.unregisterResponseReceiver();
				    
				    String newDate = DateHelper.now();
				    ContentResolver cr = activity.getContentResolver();
				    ContentValues values = new ContentValues();
				    values.put("last_update", newDate);
				    cr.update(ChannelColumns.CONTENT_URI, values, "_id=?", new String[] {"" + activity.channelId});
				}
			}
		}
	}

	/**
	 * Only shows progress, and only for broadcasts naming this screen's feed URL, so refreshes of
	 * other feeds do not show progress here.
	 */
	public static class RSSStartReceiver extends BroadcastReceiver {
		final private Youtube20900 activity;
		
		public RSSStartReceiver(Youtube20900 activity) {
			super();
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String feedUrl = intent.getStringExtra("URL");
		    if (feedUrl != null && feedUrl.equals(Youtube20900.feedUrl)) {
		    	activity.showProgress();
		    }
		}
	}

	private MenuItem refreshMenuItem;
	/**
	 * Records a showProgress call made before the options menu existed; onCreateOptionsMenu
	 * replays it.
	 */
	private boolean progressPending;	
	private RSSStartReceiver startReceiver;
	private RSSResponseReceiver responseReceiver;
    private PullToRefreshListView pullRefreshList;

    ClickAction clickAction = ClickAction.SHOW_RSS_CONTENT;
	int theme = -1;
	/**
	 * Static, so every instance of this activity shares one URL, and both receivers compare
	 * broadcasts against it.
	 */
	static String feedUrl;
	Cursor cursor = null;
	/**
	 * Stays -1 until refreshFeed reads the channel row back.
	 */
	long channelId = -1;
	private boolean showHeader = true;
	private boolean mediaSupport = true;
	private boolean youTubeFeed = true;	
	private Parcelable listState = null;

	/**
	 * Added to a tapped list position to get the cursor row. It drops to -1 in onCreate and to -2
	 * if a header view is added, so with a header, position 2 maps to row 0.
	 */
	private int headerOffset = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rss_list_youtube20900);

		feedUrl = getString(R.string.Youtube20900_rss_feed_url);
        pullRefreshList = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
		
		// Reserves one list position ahead of the first entry, whether or not a header is added.
		--headerOffset;
        pullRefreshList.setOnRefreshListener(new RefreshListener(this));
        
        // Make sure the feed URL carries v=2
        if (youTubeFeed && feedUrl != null && !feedUrl.equals("")) {		        	
        	Uri uri = Uri.parse(feedUrl);
        	if (uri != null) { 
	        	String v = uri.getQueryParameter("v");
	        	if (v != null) {
	        		// A v parameter with another value is rewritten in place, so "...?v=1&alt=rss"
	        		// becomes "...?v=2&alt=rss". Both patterns are applied because the parameter
	        		// may come first or later in the query.
	        		if (!v.equals("2")) {
	        			feedUrl = feedUrl.replaceAll("\\?v=[^\\&]*", "?v=2");
	        			feedUrl = feedUrl.replaceAll("&v=[^\\&]*", "&v=2");
	        		}
	        	}
	        	else {
	        		// With no v parameter, one is appended, so "...?alt=rss" becomes
	        		// "...?alt=rss&v=2". The result is only kept when it is non-empty.
	        		Uri.Builder builder = uri.buildUpon();
	        		if (builder != null) {
	        			builder.appendQueryParameter("v", "2");
	        			uri = builder.build();
	        			if (uri != null) { 
	        				String newUrl = uri.toString();
			        		if (newUrl != null && !newUrl.equals("")) {
			        			feedUrl = newUrl;
			        		}
	        			}
	        		}
	        	}
        	}        	
        }
			

		// Initial page setup
		if (theme == -1) {
			// -1 marks "no theme chosen yet", so the index is looked up only once.
			theme = NavigationHelper.currentActivityIndex(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			NavigationHelper.setupActionBar(actionBar, false);
			NavigationHelper.setupNavigationSpinner(actionBar, theme);			
		}
				
		registerStartReceiver();
		// Must run before the query below: it sets channelId, and without it the query would
		// filter on channel_id = -1 and match nothing.
		refreshFeed(false);
		
		ThemeApplier.apply(this, NavigationHelper.activityTitle(this, theme));
		
		if (feedUrl != null && !feedUrl.equals("")) {
			ContentResolver cr = getContentResolver();
			String projection[] = {"_id", "title", "summary", "description", "content", "link", "media_link", "pubdate", "_data", "thumb"};
			String where = "channel_id = " + Long.toString(channelId);
			// Any earlier cursor is released before it is replaced, so it is no longer managed
			// across lifecycle changes.
			if (cursor != null) {
				stopManagingCursor(cursor);
				cursor.deactivate();
				cursor = null;
			}
			cursor = cr.query(EntryColumns.ENTRIES_URI, projection, where, null, null);			
			startManagingCursor(cursor);

			ListView listView = null;
			if (pullRefreshList != null) {
				listView = pullRefreshList.getRefreshableView(); 
			}
			
			// The five-argument constructor is used whenever media support or YouTube handling is
			// on; both flags are true here.
			FeedEntryAdapter adapter = (mediaSupport || youTubeFeed) ? new FeedEntryAdapter(this, cursor, listView, showHeader, (byte) 0) : new FeedEntryAdapter(this, cursor, listView, showHeader);
			
			if (showHeader) {
				View header = HeaderViewFactory.createHeaderView(getLayoutInflater());
				if (header != null) {
					if (listView != null) {
						listView.addHeaderView(header);
					}
					--headerOffset;
				}
			}
			setListAdapter(adapter);
		}		
		
		if (pullRefreshList != null) {
			ListView listView = pullRefreshList.getRefreshableView(); 
			listView.setOnItemLongClickListener(new ItemLongClickListener(this));
        }
	}
	
	protected final void unregisterResponseReceiver() {
		if (responseReceiver != null) {
            unregisterReceiver(responseReceiver);
            responseReceiver = null;
        }
	}

	private void registerStartReceiver() {
		if (startReceiver == null) {
		    IntentFilter filter = new IntentFilter("com.mivorio.dev73510.app192706.intent.action.FEED_STARTING");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
		    startReceiver = new RSSStartReceiver(this);
		    registerReceiver(startReceiver, filter);
		}
	}
	
	/**
	 * Only one refresh runs at a time: while responseReceiver is set, calls do nothing. A forced
	 * call skips the age check; otherwise the service starts only when last_update is empty,
	 * cannot be parsed, or is over five minutes old. Nothing is refreshed if the channel row
	 * cannot be read back.
	 */
	public final void refreshFeed(boolean forceRefresh) {
		if (responseReceiver == null && feedUrl != null && !feedUrl.equals("")) {
			ContentResolver cr = getContentResolver();
			ContentValues values = new ContentValues();
			values.put("title", feedUrl);
			values.put("link", feedUrl);
			Uri uri = cr.insert(ChannelColumns.CONTENT_URI, values);

			boolean startService = false;
			String lastUpdate = null;

			String currentDateString = DateHelper.now();
			Cursor c = cr.query(uri, null, null, null, null);		             	
			if (c != null && c.moveToFirst()) {
				channelId = ContentUris.parseId(uri);
				if (forceRefresh) {
					startService = true;
				}
				else {
					int index = c.getColumnIndexOrThrow("last_update");
					lastUpdate = c.getString(index);
					if (lastUpdate == null || lastUpdate.equals("")) {
						startService = true;
					}
					else {
						Date lastUpdateDate = DateHelper.parse(lastUpdate);
			        	if (lastUpdateDate != null) {
			        		Calendar calendar = Calendar.getInstance();
			        		calendar.setTime(lastUpdateDate);
			        		// The cached data expires five minutes after the last update. Last
			        		// update 10:00 gives expiry 10:05: at 10:04 compareTo returns a
			        		// positive value and nothing happens; at 10:06 it is negative and a
			        		// refresh starts.
			        		calendar.add(Calendar.MINUTE, 5);
			        		Date expiryDate = calendar.getTime();
			        		
			        		Date nowDate = DateHelper.parse(currentDateString);
			        		
			    			// Stays -1 if either date is null, so a date that cannot be parsed
			    			// also triggers a refresh.
			    			int result = -1;
			    	
			    			if (expiryDate != null && nowDate != null) {
			    				result = expiryDate.compareTo(nowDate);
			    			}
			    			
			    	        if (result < 0) {
			    	        	startService = true;
			    	        }
			        	}
			        	else {
			        		startService = true;
			        	}
					}
				}
			}
			if (c != null) {
				c.close();
			}

			if (startService) {
		       	// Called only for automatic refreshes; a forced refresh does not call setRefreshing().
		       	if (!forceRefresh && pullRefreshList != null) {
		       		pullRefreshList.setRefreshing();
		        }
		       	
		       	IntentFilter filter = new IntentFilter("com.mivorio.dev73510.app192706.intent.action.FEED_PROCESSED");
				filter.addCategory(Intent.CATEGORY_DEFAULT);
			    responseReceiver = new RSSResponseReceiver(this);
			    registerReceiver(responseReceiver, filter);
			    
			    // last_update is cleared before the service starts, so a refresh that is cut off
			    // (onPause stops the service) leaves an empty value, and the next
			    // refreshFeed(false) starts it again.
			    values = new ContentValues();
			    values.put("last_update", "");				    
			    cr.update(ChannelColumns.CONTENT_URI, values, "_id=?", new String[] {"" + channelId});
			    
		    	Intent intent = new Intent(this, RssService.class);
			    intent.putExtra("URL", feedUrl);
			    intent.putExtra("CHANNEL_ID", channelId);
			    intent.putExtra("MEDIA_SUPPORT", mediaSupport);
			    intent.putExtra("YOU_TUBE_FEED", youTubeFeed);
			    startService(intent);
			}
			else {
				unregisterResponseReceiver();
			}
		}
	}

	/**
	 * Picks the first non-empty value of content, description and summary. It never returns null:
	 * if all three are empty, it returns "".
	 */
	private static String getContentText(Cursor c) {
		String s = c.getString(c.getColumnIndexOrThrow("content"));
		if (s == null || s.equals("")) {
			s = c.getString(c.getColumnIndexOrThrow("description"));
		}
		if (s == null || s.equals("")) {
			s = c.getString(c.getColumnIndexOrThrow("summary"));
			if (s == null) {
				s = "";
			}
		}
		return s;
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = null;
		// A negative index means a header row was tapped; nothing opens, but the superclass is
		// still called.
		int index = position + headerOffset;
		if (index >= 0) {
			Cursor c = cursor;
			c.moveToPosition(index);
			String link = c.getString(c.getColumnIndexOrThrow("link"));
			
			if (youTubeFeed) {
				String ylink = c.getString(c.getColumnIndexOrThrow("media_link"));
				if (ylink == null || ylink.equals("")) {
					ylink = link;
				}

				// The video id comes from the v parameter of the entry's link, not the media link;
				// the media link is used only when the link has no v parameter.
				Uri uri = Uri.parse(link);
				String videoId = uri.getQueryParameter("v");
				if (videoId != null) {
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
					intent.putExtra("VIDEO_ID", videoId);
					
					PackageManager pm = getPackageManager();
					List<ResolveInfo> resolved = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
					// If no installed activity handles the vnd.youtube URI, the plain link is
					// opened instead.
					if (resolved.size() == 0) {
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
					}
				}
				else {
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ylink));
				}
			}
			else {
				switch (clickAction) {
				
				case OPEN_LINK_IN_APP:
					intent = new Intent(this, RSSContentActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							
					intent.putExtra("title", c.getString(c.getColumnIndexOrThrow("title")));
					intent.putExtra("link", link);
					intent.putExtra("description", getContentText(c));
					intent.putExtra("OPEN_LINK_IN_APP", true);
					intent.putExtra("POSITION", index);
					intent.putExtra("CHANNELID", channelId);
					break;
										
				// Opens the link directly and leaves intent null, so the launch block below is
				// skipped.
				case OPEN_LINK_IN_BROWSER:
					try {
						UrlOpener.openInBrowser(this, link);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(this, "Error loading URL", Toast.LENGTH_SHORT).show();
					}
					break;
					
				case SHOW_RSS_CONTENT:
					intent = new Intent(this, RSSContentActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					
					intent.putExtra("title", c.getString(c.getColumnIndexOrThrow("title")));
					intent.putExtra("link", link);
					intent.putExtra("description", getContentText(c));
					intent.putExtra("OPEN_LINK_IN_APP", false);
					intent.putExtra("POSITION", index);
					intent.putExtra("CHANNELID", channelId);
					break;
				}
			}
			
			if (intent != null) {
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// For YouTube entries a failed launch is retried with the plain link; if that
					// fails too, an error is shown.
					if (youTubeFeed) {
						Intent directIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
						try {
							startActivity(directIntent);
						} catch (Exception e2) {
							Toast.makeText(this, "Error loading URL", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}
		super.onListItemClick(l, v, position, id);
	}	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
	    switch(id) {
	    // Dialog id 0 is the about dialog; every other id goes to the superclass.
	    case 0:
	    	dialog = DialogFactory.createAboutDialog(this);
	        break;
	    default:
	    	dialog = super.onCreateDialog(id);
	    	break;
	    }
	    return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu items) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.rss_list_options_menu, items);
		inflater.inflate(R.menu.default_options_menu, items);

		refreshMenuItem = items.findItem(R.id.refresh);
		// Progress requested before the refresh menu item existed is shown now that the item is
		// there.
		if (progressPending) {
			showProgress();
		}
		return super.onCreateOptionsMenu(items);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.refresh:
			handled = true;
			refreshFeed(true);
			break;

		default:
			handled = NavigationHelper.handleOptionsItem(this, item);
			if (!handled) {
				handled = super.onOptionsItemSelected(item);
			}		
			break;
		}	
		return handled;
	}

	@Override
	protected void onStart() {
		super.onStart();
		NavigationHelper.selectNavigationItem(getSupportActionBar(), theme);	
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (pullRefreshList != null) {
			ListView listView = pullRefreshList.getRefreshableView(); 
			// The list's scroll state is kept in a field as well as in the bundle, so
			// onRestoreInstanceState can hand it to onResume.
			listState = listView.onSaveInstanceState();
		}
		outState.putParcelable("listState", listState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Only stored here; it is applied in onResume, after the list has its adapter.
		listState = savedInstanceState.getParcelable("listState");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerStartReceiver();
		
	    if (listState != null) {
	    	if (pullRefreshList != null) {
	    		ListView listView = pullRefreshList.getRefreshableView(); 
	    		listView.onRestoreInstanceState(listState);
	    	}
	    	// Cleared after use so a later resume does not scroll the list back to an old
	    	// position.
	    	listState = null;	    		    	
	    }		
		refreshFeed(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Both receivers and the service are released on every pause, which abandons any refresh
		// in progress; onResume registers the start receiver again and calls refreshFeed.
		if (startReceiver != null) {
            unregisterReceiver(startReceiver);
            startReceiver = null;
        }
		unregisterResponseReceiver();
		hideProgress();
		stopService(new Intent(this, RssService.class));
	}

	/**
	 * Without a menu item yet, the request is only recorded in progressPending.
	 */
	protected final void showProgress() {
	    if (refreshMenuItem != null) {
	    	refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
	    	progressPending = false;
	    }
	    else {
	    	progressPending = true;
	    }
	}

	protected final void hideProgress() {
	    if (refreshMenuItem != null) {
	    	refreshMenuItem.setActionView(null);
	    }
	    if (pullRefreshList != null) {
	        pullRefreshList.onRefreshComplete();
	    }
		// Cleared even when there is no menu item, so a progress request still pending is dropped.
		progressPending = false;
	}
	
	protected final void shareItem(int position) {
		// Uses the same header adjustment as list clicks; negative positions, meaning a header
		// row, share nothing.
		position += headerOffset;
		if (position >= 0) {
			Cursor c = cursor;
			c.moveToPosition(position);
			
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");

			String link = c.getString(c.getColumnIndexOrThrow("link"));
			// A non-empty link gets ": " appended; an empty link is shared as empty text.
			if (!link.equals("")) {				
				link += ": ";
			}
			i.putExtra(Intent.EXTRA_TEXT, link);
			startActivity(Intent.createChooser(i, getString(R.string.share_using)));
		}
	}
}
