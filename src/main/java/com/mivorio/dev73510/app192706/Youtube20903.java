/*
 * Shows a video feed as a pull-to-refresh list backed by a content provider, and lets the user
 * open, share or refresh its entries. onCreate normalises the feed URL and calls refreshFeed,
 * which finds or inserts the channel row and learns channelId. It then queries that channel's
 * entries into the cursor that clicks and shares read. refreshFeed fetches at most once per five
 * minutes unless forced: it registers a response receiver and starts RssService, and the receiver
 * later requeries the cursor, stamps the update time and unregisters itself. The static feedUrl is
 * shared with both receivers, which ignore broadcasts for other URLs. onPause tears the receivers
 * and service down, and onResume sets them up again.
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
import android.widget.ListAdapter;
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

public class Youtube20903 extends SherlockListActivity {

	/**
	 * Read only when youTubeFeed is false, where it chooses how onListItemClick opens an entry.
	 */
	ClickAction clickAction = ClickAction.SHOW_RSS_CONTENT;
	/**
	 * -1 means unset; onCreate then fills it from NavigationHelper.currentActivityIndex and uses
	 * it for the navigation spinner, the title and onStart's selection.
	 */
	int theme = -1;
	Cursor cursor = null;
	/**
	 * Static so the receivers can compare a broadcast's URL with it; after onCreate it holds the
	 * rewritten URL, not the raw resource value.
	 */
	static String feedUrl;
	/**
	 * Stays -1 until refreshFeed reads back the channel row; the entry query and both last_update
	 * writes filter on it.
	 */
	long channelId = -1;
	private boolean showHeader = true;
	private boolean mediaSupport = true;
	/**
	 * Never reassigned in this class, so clicks take the video path and the feed URL is always
	 * forced to v=2.
	 */
	private boolean youTubeFeed = true;
	private MenuItem refreshMenuItem;
	/**
	 * Set when showProgress runs before the options menu exists, so onCreateOptionsMenu can show
	 * the progress once it finds the refresh item.
	 */
	private boolean refreshPending;
	/**
	 * Carries the list scroll state from onRestoreInstanceState to onResume, which applies it once
	 * and clears it.
	 */
	private Parcelable listState = null;
	private PullToRefreshListView refreshList;
	// Shifts list positions to cursor positions for the header rows
	private int positionOffset = 0;
	
	/**
	 * Each receiver field is non-null exactly while that receiver is registered. A non-null
	 * responseReceiver also means a fetch is in flight, and refreshFeed does nothing then.
	 */
	private RSSStartReceiver startReceiver;
	private RSSResponseReceiver responseReceiver;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rss_list_youtube20903);
		
		feedUrl = getString(R.string.Youtube20903_rss_feed_url);
		refreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// The offset starts at -1 here and drops by one more if a header view is added below; with
		// both, list position 2 maps to cursor row 0.
		positionOffset--;
		refreshList.setOnRefreshListener(new RefreshListener(this));
		
		// Makes the feed request ask for v=2, whether or not the URL already carries a v
		// parameter.
		if (youTubeFeed && feedUrl != null && !feedUrl.equals("")) {
			Uri uri = Uri.parse(feedUrl); 
			if (uri != null) {
				String param = uri.getQueryParameter("v");
				if (param != null) {
					// Any other v value is replaced in both its ?v= and &v= forms, so a query
					// ending in &v=1 becomes &v=2; other parameters survive because the pattern
					// stops at the next &.
					if (!param.equals("2")) {
						param = feedUrl.replaceAll("\\?v=[^\\&]*", "?v=2");
						feedUrl = param.replaceAll("&v=[^\\&]*", "&v=2");
					}							
				} else {
					// With no v parameter at all, v=2 is appended as a new query parameter.
					Uri.Builder builder = uri.buildUpon();
					if (builder != null) {
						builder.appendQueryParameter("v", "2");
						uri = builder.build();
						if (uri != null) {
							param = uri.toString();
							if (param != null && !param.equals(""))
								feedUrl = param;
						}
					}
				}
			}
		}
		
		if (theme == -1) {
			theme = NavigationHelper.currentActivityIndex(this);
		}
		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			NavigationHelper.setupActionBar(actionBar, false);
			NavigationHelper.setupNavigationSpinner(actionBar, theme);
		}
		
		registerStartReceiver();
		// Must run before the query below, because it sets channelId from the channel row that the
		// query filters on.
		refreshFeed(false);
		ThemeApplier.apply(this, NavigationHelper.activityTitle(this, theme));
		
		if (feedUrl != null && !feedUrl.equals("")) {
			ContentResolver cr = getContentResolver();

			String[] projection = new String[] {
					"_id", // 0
					"title", // 1
					"summary", // 2
					"description", // 3
					"content", // 4
					"link", // 5
					"media_link", // 6
					"pubdate", // 7
					"_data", // 8
					"thumb" // 9
			};

			String where = "channel_id = " + Long.toString(channelId);
			// Releases any earlier managed cursor before replacing it.
			if (cursor != null) {
				stopManagingCursor(cursor);
				cursor.deactivate();
				cursor = null;
			}
			
			cursor = cr.query(EntryColumns.ENTRIES_URI, projection, where, null, null);
			startManagingCursor(cursor);

			ListView list = null;
			if (refreshList != null) {
				list = refreshList.getRefreshableView();
			}
			
			// youTubeFeed and mediaSupport both start true and are never changed here, so the
			// constructor with the extra byte argument is the one used.
			ListAdapter adapter = youTubeFeed || mediaSupport ? new FeedEntryAdapter(this, cursor, list, showHeader, (byte) 0) : new FeedEntryAdapter(this, cursor, list, showHeader);
			if (showHeader) {
				View header = HeaderViewFactory.createHeaderView(getLayoutInflater());
				if (header != null) {
					if (list != null)
						list.addHeaderView(header);
					// Counted even when list is null, so the offset is -2 whenever a header view
					// was created.
					positionOffset--;
				}
			}

			setListAdapter(adapter);
		}
		if (refreshList != null) {
			ListView listView = refreshList.getRefreshableView();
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
			IntentFilter startFilter = new IntentFilter("com.mivorio.dev73510.app192706.intent.action.FEED_STARTING");
			startFilter.addCategory(Intent.CATEGORY_DEFAULT);
			startReceiver = new RSSStartReceiver(this);
			registerReceiver(startReceiver, startFilter);
		}
	}
	
	/**
	 * Does nothing while a fetch is running or when the feed URL is empty. It inserts the channel
	 * row for the URL and reads it back for channelId and last_update. It fetches when forced,
	 * when last_update is empty or unparseable, or when more than five minutes have passed;
	 * otherwise it only drops any response receiver.
	 */
	public final void refreshFeed(final boolean force) {
		if (responseReceiver == null && feedUrl != null && !feedUrl.equals("")) {
			boolean showSpinner = false;
			boolean checkRefreshDate = false;
			ContentResolver cr = getContentResolver();
			ContentValues values = new ContentValues();
			values.put("title", feedUrl);
			values.put("link", feedUrl);
			// The row is inserted with the feed URL as both title and link; the id in the returned
			// URI becomes channelId.
			Uri channelUri = cr.insert(ChannelColumns.CONTENT_URI, values);
			String now = DateHelper.now();
			Cursor cur = cr.query(channelUri, null, null, null, null);
			if (cur != null) {
				if (cur.moveToFirst()) {
					channelId = ContentUris.parseId(channelUri);

					if (force) {
						checkRefreshDate = true;
					} else {
						String lastUpdate = cur.getString(cur.getColumnIndexOrThrow("last_update"));
						if (lastUpdate == null || lastUpdate.equals("")) {
							checkRefreshDate = true;
						} else {
							Date lastUpdated = DateHelper.parse(lastUpdate);
							if (lastUpdated == null) {
								checkRefreshDate = true;
							} else {
								Calendar c = Calendar.getInstance();
								c.setTime(lastUpdated);
								// Example: a last_update of 10:00 gives a refresh date of 10:05.
								// At 10:03 compareTo is positive and nothing is fetched; at 10:06
								// it is negative and a fetch starts. At exactly 10:05 it is 0, so
								// no fetch.
								c.add(Calendar.MINUTE, 5);
								Date refreshDate = c.getTime();
								Date currentDate = DateHelper.parse(now);
								// If either date fails to parse, this -1 default makes the check
								// pass and a fetch starts.
								int compareResult = -1;
								if (refreshDate != null && currentDate != null)
									compareResult = refreshDate.compareTo(currentDate);
								checkRefreshDate = compareResult < 0;
							}
						}					
					}
					
					showSpinner = checkRefreshDate;
				}
				cur.close();
			}
			
			if (showSpinner) {
				if (!force) {
					if (refreshList != null) 
						refreshList.setRefreshing();
				}

				IntentFilter filter = new IntentFilter("com.mivorio.dev73510.app192706.intent.action.FEED_PROCESSED");
				filter.addCategory(Intent.CATEGORY_DEFAULT);
				// Registered before the service starts so the completion broadcast has a listener;
				// while it is set, further refreshFeed calls return at once.
				responseReceiver = new RSSResponseReceiver(this);
				registerReceiver(responseReceiver, filter);

				// Clearing last_update first means an interrupted fetch leaves an empty value, so
				// the next refreshFeed call fetches again. This happens, for example, when onPause
				// stops the service. The response receiver writes the real time only on
				// completion.
				ContentValues cv = new ContentValues();
				cv.put("last_update", "");
				cr.update(ChannelColumns.CONTENT_URI, cv, "_id=?", new String[] { channelId + "" });

				Intent service = new Intent(this, RssService.class);
				service.putExtra("URL", feedUrl);
				service.putExtra("CHANNEL_ID", channelId);
				service.putExtra("MEDIA_SUPPORT", mediaSupport);
				service.putExtra("YOU_TUBE_FEED", youTubeFeed);
				startService(service);
			} else {
				unregisterResponseReceiver();
			}
		}
	}
	
	/**
	 * Returns the first of content and description that is neither null nor empty, else the
	 * summary, with a null summary turned into "". Example: content "" and description null yield
	 * the summary.
	 */
	private static String getItemBody(Cursor cursor) {
		String ret = cursor.getString(cursor.getColumnIndexOrThrow("content"));
		if (ret == null || ret.equals(""))
			ret = cursor.getString(cursor.getColumnIndexOrThrow("description"));
		if (ret == null || ret.equals(""))
			ret = cursor.getString(cursor.getColumnIndexOrThrow("summary"));
		if (ret == null) 
			ret = "";
		return ret;
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = null;

		// Maps the list position to a cursor row; a negative result is a header row and opens
		// nothing. Example: with offset -2, position 1 gives -1 and is ignored, while position 3
		// gives row 1.
		int itemPosition = position + positionOffset;
		if (itemPosition >= 0) {
			Cursor cursor = this.cursor;
			cursor.moveToPosition(itemPosition);
			String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
			if (youTubeFeed) {
				String mediaLink = cursor.getString(cursor.getColumnIndexOrThrow("media_link"));
				if (mediaLink == null || mediaLink.equals("")) {
					mediaLink = link;
				}
				Uri linkUri = Uri.parse(link);
				// A v query parameter in the entry link is taken as the video id for the
				// vnd.youtube: intent.
				String videoId = linkUri.getQueryParameter("v");
				if (videoId != null) {
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
					intent.putExtra("VIDEO_ID", videoId);
					PackageManager packageManager = getPackageManager();
					List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
					// If no activity handles that scheme, the link itself is viewed instead.
					if (list.size() == 0) {
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
					}							
				} else {
					// A link without a v parameter opens the media link, which already fell back
					// to the link when empty.
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mediaLink));
				}
			} else {
				// The two in-app modes open RSSContentActivity with the same extras and differ
				// only in the OPEN_LINK_IN_APP flag. OPEN_LINK_IN_BROWSER opens the link at once
				// and leaves intent null.
				switch (clickAction) {
					case SHOW_RSS_CONTENT:
						intent = new Intent(this, RSSContentActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("title", cursor.getString(cursor.getColumnIndexOrThrow("title")));
						intent.putExtra("link", link);
						intent.putExtra("description", getItemBody(cursor));
						intent.putExtra("OPEN_LINK_IN_APP", false);
						intent.putExtra("POSITION", itemPosition);
						intent.putExtra("CHANNELID", channelId);
						break;
					case OPEN_LINK_IN_APP:
						intent = new Intent(this, RSSContentActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("title", cursor.getString(cursor.getColumnIndexOrThrow("title")));
						intent.putExtra("link", link);
						intent.putExtra("description", getItemBody(cursor));
						intent.putExtra("OPEN_LINK_IN_APP", true);
						intent.putExtra("POSITION", itemPosition);
						intent.putExtra("CHANNELID", channelId);
						break;
					case OPEN_LINK_IN_BROWSER:
						try {
							UrlOpener.openUrl(this, link);
						} catch (ActivityNotFoundException anf) {
							Toast.makeText(this, "Error loading URL", Toast.LENGTH_SHORT).show();
						}
						break;
					default:
						break;
				}
			}

			if (intent != null) {
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException anf) {
					// For video entries, a failed launch retries with a plain view of the link; a
					// second failure shows an error.
					if (youTubeFeed) {
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
						try {
							startActivity(intent);
						} catch (Exception e) {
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
		// Id 0 is the About dialog; any other id gets the default handling.
		switch (id) {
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
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.rss_list_options_menu, menu);
		inflater.inflate(R.menu.default_options_menu, menu);
		refreshMenuItem = menu.findItem(R.id.refresh);

		// Applies a showProgress call that arrived before the refresh item existed.
		if (refreshPending) {
			showProgress();
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
			case R.id.refresh:
				// Forces a fetch past the five-minute check, though still not while one is already
				// running.
				refreshFeed(true);
				break;
			default:
				ret = NavigationHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
				break;
		}

		return ret;
	}
	
	@Override
    protected void onStart() {
        super.onStart();
        
        NavigationHelper.selectNavigationItem(getSupportActionBar(), theme);
    }

	@Override 
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// The list's own scroll state is stored when the list exists; otherwise whatever listState
		// already holds is saved.
		if (refreshList != null)
			listState = refreshList.getRefreshableView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		Parcelable state = listState;
	}

	@Override 
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		 listState = savedInstanceState.getParcelable("listState");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restores what onPause removed, and checks again whether the feed is due.
		registerStartReceiver();
		if (listState != null) {
			if (refreshList != null)
				refreshList.getRefreshableView().onRestoreInstanceState(listState);
			listState = null;
		}
		refreshFeed(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (startReceiver != null) {
			unregisterReceiver(startReceiver);
			startReceiver = null;
		}
		unregisterResponseReceiver();
		hideProgress();
		// Stopping the service abandons any fetch in progress; its cleared last_update makes the
		// next onResume fetch again.
		stopService(new Intent(this, RssService.class));
	}

	protected final void showProgress() {
		// Without the menu item yet, the request is kept in refreshPending for
		// onCreateOptionsMenu.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		} else {
			refreshPending = true;
		}
	}

	protected final void hideProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		if (refreshList != null)
			refreshList.onRefreshComplete();
		// Also clears a pending request, so building the menu later does not show progress for a
		// fetch that has ended.
		refreshPending = false;
	}

	protected final void shareItem(int position) {
		// Uses the same list-to-cursor mapping as onListItemClick; header rows share nothing.
		position += positionOffset;
		if (position >= 0) {
			Cursor cursor = this.cursor;
			cursor.moveToPosition(position);
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
			// A non-empty link L is sent as "L: ", and an empty link is sent unchanged.
			if (!link.equals(""))
				link += ": ";
			intent.putExtra(Intent.EXTRA_TEXT, link);
			startActivity(Intent.createChooser(intent, getString(R.string.share_using)));		
		}
	}

	/**
	 * Reflects feed broadcasts in Youtube20903's progress display and list. For a processed broadcast
	 * whose URL equals the static feedUrl, a finished fetch hides progress, requeries the entry cursor
	 * and unregisters this receiver so refreshFeed can start another fetch. It then stamps the
	 * channel's last_update with the current time.
	 */
	public static class RSSResponseReceiver extends BroadcastReceiver {

		final Youtube20903 activity;
	
		public RSSResponseReceiver(final Youtube20903 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String url = intent.getStringExtra("URL");
			boolean starting = intent.getBooleanExtra("STARTING", false);
			// The starting action shows progress for any URL, while other actions must match feedUrl.
			if (intent.getAction().equals("com.mivorio.dev73510.app192706.intent.action.FEED_STARTING")) {
		   		activity.showProgress();
			} else {
		    	if (url != null && url.equals(Youtube20903.feedUrl)) {
		    		if (starting) {
		   	    		activity.showProgress();
		    		}
		    		else {
		    			activity.hideProgress();
		    			activity.cursor.requery();

		    			activity.unregisterResponseReceiver();
		    			String now = DateHelper.now();
		    			ContentResolver cr = activity.getContentResolver();
		    			ContentValues values = new ContentValues();
		    			values.put("last_update", now);
		    			cr.update(ChannelColumns.CONTENT_URI, values, "_id=?", new String[] {activity.channelId + ""});
		    		}
		    	}
			}
		}
	}

	/**
	 * Shows the activity's refresh progress when a fetch starts for its current feedUrl, ignoring
	 * other URLs; registerStartReceiver adds it and onPause removes it.
	 */
	public static class RSSStartReceiver extends BroadcastReceiver {

		final Youtube20903 activity;
	
		public RSSStartReceiver(final Youtube20903 activity) {
			this.activity = activity;		
		}
	
		@Override
		public void onReceive(Context context, Intent intent) {
			String url = intent.getStringExtra("URL");
			if (url != null && url.equals(Youtube20903.feedUrl)) {
				activity.showProgress();
			}
		}
	}
}
