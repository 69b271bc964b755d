/*
 * Shows the entries of one YouTube or RSS feed as a pull-to-refresh list and keeps them current
 * through RssService and two broadcast receivers. onCreate forces the feed URL to carry v=2,
 * registers the start receiver, calls refreshFeed, and then queries the stored entries for the
 * resulting channelId into a cursor behind a FeedEntryAdapter. refreshFeed reads the channel
 * row's last_update and, when it is missing or more than five minutes old, registers the response
 * receiver, clears last_update and starts the service. The receivers match broadcasts against the
 * static feedUrl, toggle the refresh spinner, requery the cursor and record the new update time.
 * headerOffset turns list positions into cursor rows, and onPause unregisters the receivers and
 * stops the service.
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

public class Youtube20901 extends SherlockListActivity {
	/**
	 * Static so that the static receiver classes can compare a broadcast's URL extra against it;
	 * it is reassigned by every onCreate.
	 */
	static String feedUrl;
	private RSSStartReceiver startReceiver;
	private RSSResponseReceiver responseReceiver;

	private MenuItem refreshMenuItem;
	/**
	 * Set when showProgress runs before onCreateOptionsMenu has created refreshMenuItem, so the
	 * spinner can be shown once the menu exists.
	 */
	private boolean progressPending;

	/**
	 * Consulted only when youTubeFeed is false.
	 */
	ClickAction clickAction = ClickAction.SHOW_RSS_CONTENT;
	/**
	 * -1 means not yet resolved; onCreate then takes it from
	 * NavigationHelper.currentActivityIndex.
	 */
	int theme = -1;
	Cursor cursor = null;
	/**
	 * Stays -1 until refreshFeed reads a channel row; the entries query in onCreate filters on it,
	 * so it must be set before that query runs.
	 */
	long channelId = -1;

	private boolean showHeader = true;
	private boolean mediaSupport = true;
	private boolean youTubeFeed = true;
	private Parcelable listState = null;
	private PullToRefreshListView pullToRefreshList;
	/**
	 * Added to a list position to get a cursor row. It drops to -1 for the pull-to-refresh row and
	 * to -2 if a list header is also added, so a click at position 2 reads cursor row 0.
	 */
	private int headerOffset = 0;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.rss_list_youtube20901);

		feedUrl = getString(R.string.Youtube20901_rss_feed_url);

		pullToRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		headerOffset--;
		pullToRefreshList.setOnRefreshListener(new RefreshListener(this));

		// Rewrite URL to force YouTube to v2 API
		if (youTubeFeed && feedUrl != null && !feedUrl.equals("")) {
			Uri uri = Uri.parse(feedUrl);
			if (uri != null) {
				String v = uri.getQueryParameter("v");
				if (v != null) {
					if (!v.equals("2")) {
						// Both patterns are needed because v may be the first parameter (after
						// "?") or a later one (after "&").
						feedUrl = feedUrl.replaceAll("\\?v=[^\\&]*", "?v=2").replaceAll("&v=[^\\&]*", "&v=2");
					}
				} else {
					Uri.Builder b = uri.buildUpon();
					if (b != null) {
						b.appendQueryParameter("v", "2");
						uri = b.build();
						if (uri != null) {
							String url2 = uri.toString();
							if (url2 != null && !url2.equals("")) {
								feedUrl = url2;
							}
						}
					}
				}
			}
		}

		if (theme == -1) {
			theme = NavigationHelper.currentActivityIndex(this);
		}
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			NavigationHelper.setupActionBar(actionBar, false);
			NavigationHelper.setupNavigationSpinner(actionBar, theme);
		}

		// The start receiver must be registered before refreshFeed starts the service so the
		// spinner reacts to its start broadcast, and refreshFeed must run before the query below
		// because it sets channelId.
		registerStartReceiver();
		refreshFeed(false);
		ThemeApplier.apply(this, NavigationHelper.activityTitle(this, theme));

		if (feedUrl != null && !feedUrl.equals("")) {
			// Query the entries of this channel
			ContentResolver resolver = getContentResolver();
			String columns[] = new String[] { "_id", "title",
											  "summary", "description",
											  "content", "link",
											  "media_link", "pubdate",
											  "_data", "thumb" };
			String where = "channel_id = " + Long.toString(channelId);
			// Releases any earlier cursor before a new one takes over management.
			if (this.cursor != null) {
				stopManagingCursor(cursor);
				cursor.deactivate();
				cursor = null;
			}
			// The "where" string embeds channelId directly; if refreshFeed found no channel row it
			// is still -1.
			this.cursor = resolver.query(EntryColumns.ENTRIES_URI, columns, where, null, null);
			startManagingCursor(cursor);

			ListView list = null;
			if (this.pullToRefreshList != null) {
				list = this.pullToRefreshList.getRefreshableView();
			}
			ListAdapter adapter;
			// Both flags are initialised true, so the overload taking the extra byte argument is
			// the one used as the code stands.
			if (mediaSupport || youTubeFeed) {
				adapter = new FeedEntryAdapter(this, cursor, list, showHeader, (byte) 0);
			} else {
				adapter = new FeedEntryAdapter(this, cursor, list, showHeader);
			}
			if (showHeader) {
				View listHeader = HeaderViewFactory.createHeaderView(getLayoutInflater());
				if (listHeader != null) {
					if (list != null) {
						list.addHeaderView(listHeader);
					}
					// Decremented whenever a header view was created, even when list is null and
					// the header was not attached.
					headerOffset--;
				}
			}
			setListAdapter(adapter);
		}
		if (this.pullToRefreshList != null) {
			this.pullToRefreshList.getRefreshableView().setOnItemLongClickListener(
				new ItemLongClickListener(this));
		}
	}

	/**
	 * Clearing the field is what lets refreshFeed start another refresh, since it only runs while
	 * responseReceiver is null.
	 */
	protected final void unregisterResponseReceiver() {
		if (responseReceiver != null) {
			unregisterReceiver(responseReceiver);
			responseReceiver = null;
		}
	}
	private void registerStartReceiver() {
		// onCreate and onResume both call this, so the null check prevents a second registration.
		if (startReceiver == null) {
			// Set up RSS START receiver
			IntentFilter filter = new IntentFilter("com.mivorio.dev73510.app192706.intent.action.FEED_STARTING");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			startReceiver = new RSSStartReceiver(this);
			registerReceiver(startReceiver, filter);
		}
	}
	/**
	 * With forcedRefresh false, a refresh happens only if last_update is empty, unparseable or
	 * more than five minutes old; with true it always happens. Either way nothing runs while a
	 * previous refresh's receiver is still registered.
	 */
	public final void refreshFeed(boolean forcedRefresh ) {
		boolean needsRefresh = false;
		if (responseReceiver == null && feedUrl != null && !feedUrl.equals("")) {
			ContentResolver resolver = getContentResolver();
			ContentValues values = new ContentValues();
			values.put("title", feedUrl);
			values.put("link", feedUrl);

			// The URL serves as both title and link of the channel row; the returned Uri is
			// queried back and its id becomes channelId.
			Uri channel = resolver.insert(ChannelColumns.CONTENT_URI, values);
			String timestamp = DateHelper.now();

			Cursor cursor = resolver.query(channel, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				channelId = ContentUris.parseId(channel);

				if (!forcedRefresh) {
					String lastUpdate = cursor.getString(cursor.getColumnIndexOrThrow("last_update"));
					if (lastUpdate == null || lastUpdate.equals("")) {
						needsRefresh = true;
					} else {
						Date lastUpdateDate = DateHelper.parse(lastUpdate);
						if (lastUpdateDate == null) {
							needsRefresh = true;
						} else {
							// Example: last_update 10:00 gives expiry 10:05. At 10:07 compareTo is
							// negative and a refresh starts; at 10:03 it is positive and none
							// does.
							Calendar calExpiry = Calendar.getInstance();
							calExpiry.setTime(lastUpdateDate);
							calExpiry.add(Calendar.MINUTE, 5);
							Date expiryDate = calExpiry.getTime();
							Date currentDate = DateHelper.parse(timestamp);
							// Stays -1 when either date is null, which counts as expired and
							// forces a refresh.
							int result = -1;
							if (expiryDate != null && currentDate != null) {
								result = expiryDate.compareTo(currentDate);
							}
							if (result < 0) {
								needsRefresh = true; // Expiry date has passed
							}
						}
					}
				} else {
					needsRefresh = true;
				}
			}
			if (cursor != null) {
				cursor.close();
			}
			if (needsRefresh) {
				// Only automatic refreshes switch the list into its refreshing state here.
				if (!forcedRefresh && this.pullToRefreshList != null) {
					this.pullToRefreshList.setRefreshing();
				}

				// Set up RSS response receiver
				IntentFilter filter = new IntentFilter("com.mivorio.dev73510.app192706.intent.action.FEED_PROCESSED");
				filter.addCategory(Intent.CATEGORY_DEFAULT);
				responseReceiver = new RSSResponseReceiver(this);
				registerReceiver(responseReceiver, filter);

				// Clear the last update time before refreshing
				values = new ContentValues();
				values.put("last_update", "");

				String where = "_id=?";
				resolver.update(ChannelColumns.CONTENT_URI, values, where, new String[] { "" + channelId });
				Intent intent = new Intent(this, RssService.class);
				intent.putExtra("URL", feedUrl);
				intent.putExtra("CHANNEL_ID", channelId);
				intent.putExtra("MEDIA_SUPPORT", mediaSupport);
				intent.putExtra("YOU_TUBE_FEED", youTubeFeed);
				// The service is told the channel id and both feature flags; completion arrives as
				// a broadcast to responseReceiver.
				startService(intent);
			} else {
				unregisterResponseReceiver();
			}
		}
	}

	/**
	 * Falls back from content to description to summary whenever a value is null or empty; a null
	 * summary becomes "", so the result is never null.
	 */
	private static String getItemContent(Cursor cursor) {
		String content = cursor.getString(cursor.getColumnIndexOrThrow("content"));
		if (content == null || content.equals("")) {
			content = cursor.getString(cursor.getColumnIndexOrThrow("description"));
		}
		if (content == null || content.equals("")) {
			content = cursor.getString(cursor.getColumnIndexOrThrow("summary"));
			if (content == null) {
				content = "";
			}
		}
		return content;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		Intent intent = null;
		// Negative values are header rows, which open nothing.
		if ((position + headerOffset) >= 0) {
			Cursor cursor = this.cursor;
			cursor.moveToPosition(position + headerOffset);

			String url = cursor.getString(cursor.getColumnIndexOrThrow("link"));
			if (youTubeFeed) {
				String mediaUrl = cursor.getString(cursor.getColumnIndexOrThrow("media_link"));
				if (mediaUrl == null || mediaUrl.equals("")) {
					mediaUrl = url;
				}
				// Example: a link "...watch?v=abc" opens "vnd.youtube:abc". When no activity
				// resolves that URI, the plain web link is opened instead.
				String videoId = Uri.parse(url).getQueryParameter("v");
				if (videoId != null) {
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
					intent.putExtra("VIDEO_ID", videoId);
					PackageManager pm = getPackageManager();
					List<ResolveInfo> res = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
					if (res.size() == 0) {
						// YouTube app has not been installed; use default YouTube URL
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					}
				} else {
					// A link without a v parameter opens media_link, or the link itself if
					// media_link is empty.
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mediaUrl));
				}
			} else {
				switch (clickAction) {
				case SHOW_RSS_CONTENT:
					intent = new Intent(this, RSSContentActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("title", cursor.getString(cursor.getColumnIndexOrThrow("title")));
					intent.putExtra("link", url);
					intent.putExtra("description", getItemContent(cursor));
					intent.putExtra("OPEN_LINK_IN_APP", false);
					intent.putExtra("POSITION", position + headerOffset);
					intent.putExtra("CHANNELID", channelId);
					break;
				// Opens the browser directly and leaves intent null, so the startActivity step
				// below is skipped.
				case OPEN_LINK_IN_BROWSER:
					try {
						UrlOpener.openInBrowser(this, url);
					} catch (ActivityNotFoundException e1) {
						Toast.makeText(this, "Error loading URL", Toast.LENGTH_SHORT).show();
					}
					break;
				case OPEN_LINK_IN_APP:
					intent = new Intent(this, RSSContentActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("title", cursor.getString(cursor.getColumnIndexOrThrow("title")));
					intent.putExtra("link", url);
					intent.putExtra("description", getItemContent(cursor));
					intent.putExtra("OPEN_LINK_IN_APP", true);
					intent.putExtra("POSITION", position + headerOffset);
					intent.putExtra("CHANNELID", channelId);
					break;
				}
			}
			if (intent != null) {
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					if (youTubeFeed) {
						// Try external application
						Intent extIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						try {
							startActivity(extIntent);
						} catch (Exception ex2) {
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
		Dialog dialog = null;
		switch (id) {
		// Dialog id 0 is the about dialog; other ids go to the superclass.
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
		MenuInflater inflater;
		inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.rss_list_options_menu, menu);
		inflater.inflate(R.menu.default_options_menu, menu);
		refreshMenuItem = menu.findItem(R.id.refresh);
		// Applies a spinner that showProgress requested before the menu existed.
		if (progressPending) {
			showProgress();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.refresh:
			handled = true;
			// The menu refresh bypasses the five-minute check.
			refreshFeed(true);
			break;
		}
		// For any other item, handled is true when NavigationHelper takes the item; otherwise the
		// superclass decides.
		if (!handled) {
			handled = true;
			if (!NavigationHelper.handleOptionsItem(this, item)) {
				handled = super.onOptionsItemSelected(item);
			}
		}
		return handled;
	}

	@Override
	protected void onStart() {
		super.onStart();
		NavigationHelper.selectNavigationItem(getSupportActionBar(), theme);
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		if (this.pullToRefreshList != null) {
			// Saves the scroll position of the inner ListView, not the pull-to-refresh wrapper.
			this.listState = this.pullToRefreshList.getRefreshableView().onSaveInstanceState();
		}
		state.putParcelable("listState", listState);
		Parcelable parcelable = listState;
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		// Stored only; onResume applies it once the list exists.
		listState = state.getParcelable("listState");
		super.onRestoreInstanceState(state);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		registerStartReceiver();

		if (listState != null) {
			if (this.pullToRefreshList != null) {
				this.pullToRefreshList.getRefreshableView().onRestoreInstanceState(this.listState);
			}
			// Cleared so the saved position is restored once and not on every resume.
			listState = null;
		}

		// On first launch onCreate has already called refreshFeed; if that started a refresh, this
		// call does nothing because responseReceiver is set.
		refreshFeed(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregisters both receivers and stops the service, which abandons a running refresh;
		// last_update then stays empty, so the next resume refreshes again.
		if (startReceiver != null) {
			unregisterReceiver(startReceiver);
			startReceiver = null;
		}
		unregisterResponseReceiver();
		hideProgress();
		stopService(new Intent(this, RssService.class));
	}

	protected final void showProgress() {
		// Show the spinner on the refresh item, or defer it until the menu exists
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	protected final void hideProgress() {
		// Hide the refresh spinner and end the pull-to-refresh state
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		if (this.pullToRefreshList != null) {
			this.pullToRefreshList.onRefreshComplete();
		}
		progressPending = false;
	}
	protected final void shareItem(int id) {
		if ((id + headerOffset) >= 0) {
			Cursor cursor = this.cursor;
			cursor.moveToPosition(id + headerOffset);

			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
			if (!link.equals("")) {
				// Add trailing separator
				link = link + ": ";
			}
			shareIntent.putExtra(Intent.EXTRA_TEXT, link);
			startActivity(Intent.createChooser(shareIntent, getString(R.string.share_using)));
		}
	}

	/**
	 * Registered only while a refresh is pending. It shows the spinner for a FEED_STARTING action;
	 * for other actions whose URL matches feedUrl, the STARTING extra chooses between showing the
	 * spinner and finishing the refresh.
	 */
	public static class RSSResponseReceiver extends BroadcastReceiver {
		final Youtube20901 activity;

		public RSSResponseReceiver(Youtube20901 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String url = intent.getStringExtra("URL");
			boolean starting = intent.getBooleanExtra("STARTING", false);
			if (intent.getAction().equals("com.mivorio.dev73510.app192706.intent.action.FEED_STARTING")) {
				activity.showProgress();
			} else if (url != null && url.equals(Youtube20901.feedUrl)) {
				if (starting) {
					activity.showProgress();
				} else {
					// Order: hide the spinner, reload the entries, free refreshFeed for the next
					// run, then stamp last_update so the following five minutes need no refresh.
					activity.hideProgress();
					activity.cursor.requery();
					activity.unregisterResponseReceiver();

					// Store the time of this update
					String timestamp = DateHelper.now();
					ContentResolver resolver = activity.getContentResolver();
					ContentValues values = new ContentValues();
					values.put("last_update", timestamp);
					resolver.update(ChannelColumns.CONTENT_URI, values, "_id=?", new String[] { "" + activity.channelId });
				}
			}
		}
	}

	/**
	 * Registered from onCreate or onResume until onPause, so a service start for this feed shows
	 * the spinner even when no response receiver is registered.
	 */
	public static class RSSStartReceiver extends BroadcastReceiver {
		final Youtube20901 activity;

		public RSSStartReceiver(Youtube20901 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String url = intent.getStringExtra("URL");
			if (url != null && url.equals(Youtube20901.feedUrl)) {
				activity.showProgress();
			}
		}
	}
}
