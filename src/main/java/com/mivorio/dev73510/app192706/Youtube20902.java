/*
 * Shows a video feed as a pull-to-refresh list backed by a content-provider cursor, and opens or
 * shares the entry the user picks. onCreate rewrites the feed URL to carry v=2, resolves the
 * channel row through refreshFeed, then queries that channel's entries and binds them to the list.
 * refreshFeed decides whether the feed is stale, and if so starts RssService and registers a
 * response receiver. When the matching broadcast arrives, that receiver requeries the cursor and
 * stamps the channel's last_update. Progress is shown on the refresh menu item, with
 * progressPending covering broadcasts that arrive before the menu exists. Receivers are registered
 * in onCreate and onResume and released in onPause, which also stops the service.
 */
package com.mivorio.dev73510.app192706;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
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

public class Youtube20902 extends SherlockListActivity {

    /**
     * Only consulted when youtubeFeed is false; it picks which of three behaviours a tap on an
     * entry triggers.
     */
    ClickAction clickAction = ClickAction.SHOW_RSS_CONTENT;
    /**
     * Static, so every instance shares it; both receivers compare a broadcast's URL extra against
     * it, and onCreate may rewrite it to the v=2 form.
     */
    static String feedUrl;
    /**
     * Non-null while a refresh is in flight; refreshFeed does nothing while it is set, so even a
     * forced refresh is ignored until the processed broadcast arrives or onPause clears it.
     */
    private RSSResponseReceiver responseReceiver;
    private RSSStartReceiver startReceiver;
    private PullToRefreshListView refreshList;
    private MenuItem refreshMenuItem;
    /**
     * Set when showProgress runs before the options menu exists; onCreateOptionsMenu then replays
     * showProgress once the refresh item is available.
     */
    private boolean progressPending;
    /**
     * -1 means unset; onCreate fills it from NavigationHelper, and it then selects the navigation
     * entry and the title passed to ThemeApplier.
     */
    int theme = -1;

    /**
     * Entry cursor for the current channel; onListItemClick and shareItem move it to the adjusted
     * row, and the response receiver requeries it after an update.
     */
    Cursor cursor = null;
    /**
     * Stays -1 until refreshFeed reads the channel row; onCreate's entry query filters on it, so
     * refreshFeed must run before the cursor is built.
     */
    long channelId = -1;
    private boolean showHeader = true;
    private boolean mediaSupport = true; 
    private boolean youtubeFeed = true;
    
    private Parcelable listState = null;
    
    /**
     * Added to a list position to get a cursor row. After onCreate it is -1, or -2 when a header
     * view was added; e.g. with -2, tapping list position 2 reads cursor row 0, and positions that
     * map below zero are ignored.
     */
    private int positionOffset = 0;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rss_list_youtube20902);
        
        feedUrl = getString(R.string.Youtube20902_rss_feed_url);
        refreshList = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
        // Offset list positions by one header row
        positionOffset--;
        
        refreshList.setOnRefreshListener(new RefreshListener(this));

        // Gives the feed URL a v=2 parameter: an existing v value is rewritten in place, otherwise
        // one is appended. For example feed?v=1&x=y becomes feed?v=2&x=y, while feed?x=y becomes
        // feed?x=y&v=2.
        if ( youtubeFeed && feedUrl != null && !feedUrl.equals("") ) {
            // Change feed to API v2
            Uri feedUri = Uri.parse(feedUrl);
            if ( feedUri != null ) {
                String version = feedUri.getQueryParameter("v");
                if ( version != null ) {
                    if ( !version.equals("2") ) {
                        // The two patterns cover v as the first parameter and as a later one; each
                        // replaces the value up to the next ampersand, leaving other parameters
                        // intact.
                        feedUrl = feedUrl.replaceAll("\\?v=[^\\&]*", "?v=2");
                        feedUrl = feedUrl.replaceAll("&v=[^\\&]*", "&v=2");
                    }
                } else {
                    Uri.Builder newUri = feedUri.buildUpon();
                    if ( newUri != null ) {
                        newUri.appendQueryParameter("v", "2");
                        feedUri = newUri.build();
                        if ( feedUri != null ) {
                            String uriString = feedUri.toString();
                            if ( uriString != null && !uriString.equals("") ) {
                                feedUrl = uriString;
                            }
                        }
                    }
                }
            }
        }
        
        if ( theme == -1 ) {
        	theme = NavigationHelper.currentActivityIndex(this);
        }
        
        ActionBar actionbar = getSupportActionBar();
        if ( actionbar != null ) {
            NavigationHelper.setupActionBar(actionbar, false);
            NavigationHelper.setupNavigationSpinner(actionbar, theme);
        }

        // Registered before refreshFeed starts the service, so a FEED_STARTING broadcast for this
        // feed can already show progress.
        registerStartReceiver();

        // Force the feed to refresh if not loaded in the last x minutes
        refreshFeed(false);
        
        ThemeApplier.apply(this, NavigationHelper.activityTitle(this, theme));

        if ( feedUrl != null && !feedUrl.equals("") ) {
            // Get a cursor of the feed items
            ContentResolver cr = getContentResolver();
            String[] projection = {
                    "_id",
                    "title",
                    "summary",
                    "description",
                    "content",
                    "link",
                    "media_link",
                    "pubdate",
                    "_data",
                    "thumb"
            };
            // channelId was set by the refreshFeed call above; if the channel row could not be
            // read it is still -1 and the filter becomes channel_id = -1.
            String where = "channel_id = " + Long.toString(channelId);
            // Any earlier cursor is released before being replaced, so the activity does not keep
            // managing a stale one.
            if ( cursor != null ) {
	            stopManagingCursor(cursor);
	            cursor.deactivate();
	            cursor = null;
            }
            cursor = cr.query(EntryColumns.ENTRIES_URI, projection, where, null, null);
            // As a managed cursor, the activity deactivates and requeries it along with its own
            // lifecycle.
            startManagingCursor(cursor);
                        
            ListView listView = null;
            if ( refreshList != null ) {
                listView = refreshList.getRefreshableView(); 
            }
            
            // Create an adapter to present the data
            FeedEntryAdapter adapter = null;
            // Both flags are true as initialised, so the constructor taking the byte argument is
            // the one used unless a flag changes.
            if ( !mediaSupport && !youtubeFeed ) {
                adapter = new FeedEntryAdapter(this, cursor, listView, showHeader);
            } else {
                adapter = new FeedEntryAdapter(this, cursor, listView, showHeader, (byte) 0);
            }

            // Optional listView header
            if ( showHeader ) {
                View headerView = HeaderViewFactory.createHeaderView(getLayoutInflater());
                if ( headerView != null ) {
                    if ( listView != null ) {
                        listView.addHeaderView(headerView);
                    }
                    // The second decrement accounts for the added header; it is skipped when the
                    // factory returns null, so taps still map to the right rows.
                    positionOffset--;
                }
            }
            
            // Assign adapter to controls
            setListAdapter(adapter);
        }
        
        // The long-click listener is attached even when the feed URL is empty and no adapter was
        // set.
        if ( refreshList != null ) {
            ListView listView = refreshList.getRefreshableView();
            listView.setOnItemLongClickListener(new ItemLongClickListener(this));
        }
    }
    
    /**
     * Clearing the field makes repeated calls do nothing, and it also lets refreshFeed start a new
     * update again.
     */
    protected final void unregisterResponseReceiver() {
        // Unregister the response receiver if present
        if ( responseReceiver != null ) {
            unregisterReceiver(responseReceiver);
            responseReceiver = null;
        }
    }
    
    /**
     * The null guard means onCreate followed by onResume registers only one receiver; onPause
     * unregisters it and nulls the field, so the next onResume registers a fresh one.
     */
    private void registerStartReceiver() {
        // Have activity display appropriate progress indicator while feed update in progress
        if ( startReceiver == null ) {
            IntentFilter responseIntentFilter = new IntentFilter("com.mivorio.dev73510.app192706.intent.action.FEED_STARTING");
            responseIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            startReceiver = new RSSStartReceiver(this);
            registerReceiver(startReceiver, responseIntentFilter);
        }
    }

    // Unless forced, only update the feed if it has not been downloaded in the last 5 minutes
    // Progress is updated when the feed processed broadcast is received
    public final void refreshFeed(boolean forceRefresh) {
        // Skipped while a response receiver is registered or the URL is empty.
        if ( responseReceiver == null && feedUrl != null && !feedUrl.equals("") ) {
            ContentResolver cr = getContentResolver();
            
            // Insert the channel for this feed
            ContentValues values = new ContentValues();
            values.put("title", feedUrl);
            values.put("link", feedUrl);
            // The returned URI identifies the channel row; it is queried below, and its trailing
            // id becomes channelId.
            Uri newUri = getContentResolver().insert(ChannelColumns.CONTENT_URI, values);        
            
            // Query the channel row
            String now = DateHelper.now();
            Uri uri = newUri;
            String[] projection = null;
            Cursor cursor = cr.query(uri, projection, null, null, null);
            
            boolean refresh = false;
            // If the row cannot be read, refresh stays false and channelId keeps its previous
            // value.
            if ( cursor != null && cursor.moveToFirst() ) {
                channelId = ContentUris.parseId(uri);
                if ( forceRefresh ) {
                    refresh = true;
                } else {
                    String last_update = cursor.getString(cursor.getColumnIndexOrThrow("last_update"));
                    if ( last_update == null || last_update.equals("") ) {
                        refresh = true;
                    } else {
                        Date last_update_date = DateHelper.parse(last_update);
                        if ( last_update_date == null ) {
                            refresh = true;
                        } else {
                            // The feed is refreshed when last_update plus five minutes is before
                            // now. E.g. last update 10:00 and now 10:07 gives 10:05 < 10:07, so
                            // refresh; with now 10:03, 10:05 > 10:03, so no refresh.
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(last_update_date);
                            calendar.add(Calendar.MINUTE, 5);
                            Date lastUpdateDate = calendar.getTime();
                            Date nowDate = DateHelper.parse(now);
                            // Starting at -1 means that if either date cannot be built, the feed
                            // is treated as stale and refreshed.
                            int compare = -1;
                            if ( lastUpdateDate != null && nowDate != null ) {
                                compare = lastUpdateDate.compareTo(nowDate);
                            }
                            if ( compare < 0 ) {
                                refresh = true;
                            }
                        }
                    }
                }
            }
            if ( cursor != null ) {
                cursor.close();
            }
            
            // Starting service to receive feed automatically asynchronously
            if ( refresh ) {
                // Notify the activity when feed update has completed
                if ( !forceRefresh && refreshList != null ) {
                    refreshList.setRefreshing();
                }
                IntentFilter responseIntentFilter = new IntentFilter("com.mivorio.dev73510.app192706.intent.action.FEED_PROCESSED");
                responseIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
                // Registered before the service starts, so the processed broadcast is not missed;
                // while it is set, further refreshFeed calls are blocked.
                responseReceiver = new RSSResponseReceiver(this);
                registerReceiver(responseReceiver, responseIntentFilter);

                // Blank the stored last_update date for the channel
                ContentValues blankValues = new ContentValues();
                blankValues.put("last_update", "");
                // An empty last_update counts as stale in the check above, so if this update never
                // completes, the next refreshFeed(false) starts another one.
                cr.update(ChannelColumns.CONTENT_URI, blankValues, "_id=?", new String[] { channelId+"" });
                
                // Start the RssService to update the feed
                Intent intent = new Intent(Youtube20902.this, RssService.class);
                // The service is told which URL and channel row to fill, and the two flags that
                // shape how entries are stored.
                intent.putExtra("URL", feedUrl);
                intent.putExtra("CHANNEL_ID", channelId);
                intent.putExtra("MEDIA_SUPPORT", mediaSupport);
                intent.putExtra("YOU_TUBE_FEED", youtubeFeed);
                this.startService(intent);
            } else {
                unregisterResponseReceiver();
            }
        }
    }

    /**
     * Returns the first non-empty value of content and description, otherwise summary; a null
     * summary becomes the empty string.
     */
    private static String extractItemText(Cursor cursor) {
        String content = cursor.getString(cursor.getColumnIndexOrThrow("content"));
        if ( content == null || content.equals("") ) {
            content = cursor.getString(cursor.getColumnIndexOrThrow("description"));
        }
        if ( content == null || content.equals("") ) {
            content = cursor.getString(cursor.getColumnIndexOrThrow("summary"));
            if ( content == null ) {
                content = "";
            }
        }
        return content;
    }
    
    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        Intent linkIntent = null;
        // Header rows map to negative values and open nothing, but the superclass is still
        // notified below.
        int itemPosition = position + positionOffset;
        if ( itemPosition >= 0 ) {
            Cursor c = cursor;
            c.moveToPosition(itemPosition);
            String link = c.getString(c.getColumnIndexOrThrow("link"));
            // The video id is the v parameter of link; e.g. a link ending ?v=abc opens
            // vnd.youtube:abc. media_link, falling back to link, is used only when link has no v
            // parameter.
            if ( youtubeFeed ) {
                String media_link = c.getString(c.getColumnIndexOrThrow("media_link"));
                if ( media_link == null || media_link.equals("") ) {
                    media_link = link;
                }
                // Try to open video using youtube player by searching for the "v" GET parameter in the url
                String videoId = Uri.parse(link).getQueryParameter("v");
                if ( videoId != null ) {
                    // Open video using youtube player
                    linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
                    linkIntent.putExtra("VIDEO_ID", videoId);
                    PackageManager mgr = getPackageManager();
                    // If no activity handles vnd.youtube URIs, the plain link is opened instead.
                    List<ResolveInfo> list2 = mgr.queryIntentActivities(linkIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (list2.size() == 0) {
                        // Youtube player not present so try launch video using linked url
                        linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    }
                } else {
                    // Open video using video url
                    linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(media_link));
                }
            } else {
                // The first two cases build the same intent and differ only in the
                // OPEN_LINK_IN_APP extra; the browser case opens the link directly and leaves
                // linkIntent null, so nothing more is started.
                switch ( clickAction ) {
                    case SHOW_RSS_CONTENT:
                        linkIntent = new Intent(this, RSSContentActivity.class);
                        linkIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        linkIntent.putExtra("title", c.getString(c.getColumnIndexOrThrow("title")));
                        linkIntent.putExtra("link", link);
                        linkIntent.putExtra("description", extractItemText(c));
                        linkIntent.putExtra("OPEN_LINK_IN_APP", false);
                        // POSITION carries the cursor row after the header offset, not the raw
                        // list position.
                        linkIntent.putExtra("POSITION", itemPosition);
                        linkIntent.putExtra("CHANNELID", channelId);
                        break;
                    case OPEN_LINK_IN_APP:
                        linkIntent = new Intent(this, RSSContentActivity.class);
                        linkIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        linkIntent.putExtra("title", c.getString(c.getColumnIndexOrThrow("title")));
                        linkIntent.putExtra("link", link);
                        linkIntent.putExtra("description", extractItemText(c));
                        linkIntent.putExtra("OPEN_LINK_IN_APP", true);
                        linkIntent.putExtra("POSITION", itemPosition);
                        linkIntent.putExtra("CHANNELID", channelId);
                        break;
                    case OPEN_LINK_IN_BROWSER:
                        try {
                            UrlOpener.openInBrowser(this, link);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(this, "Error loading URL", Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
            if ( linkIntent != null) {
                try {
                    startActivity(linkIntent);
                } catch (ActivityNotFoundException aex) {
                    // Only YouTube feeds retry with the plain link in a browser; if that retry
                    // fails too, an error is shown.
                    if ( youtubeFeed ) {
                        // Video app not available so try open web link in default browser
                        linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                        try {
                            startActivity(linkIntent);
                        } catch (Exception ex) {
                            Toast.makeText(this, "Error loading URL", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
        super.onListItemClick(list, view, position, id);
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch( id ) {
        case 0:
            // Dialog id 0 is the about dialog; any other id goes to the default handling.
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
        // Kept so showProgress and hideProgress can swap its action view; a progress request that
        // came before the menu existed is applied now.
        refreshMenuItem = menu.findItem(R.id.refresh); 
        if ( progressPending ) {
            showProgress();
        }
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch( item.getItemId() ) {
            case R.id.refresh:
                // A forced refresh skips the five-minute check, but it still does nothing while an
                // earlier refresh is awaiting its response.
                refreshFeed(true);
                break;
            default:
                handled = NavigationHelper.handleOptionsItem(this, item);
                if ( !handled ) {
                    // Fall back to the default handler
                    handled = super.onOptionsItemSelected(item);
                }
                break;
        }
        return handled;
    }
    
    @Override
    protected void onStart() {
        super.onStart();

        // Re-selects this screen in the navigation spinner each time the activity becomes visible.
        NavigationHelper.selectNavigationItem(getSupportActionBar(), theme);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if ( refreshList != null ) {
            // Captures the list's scroll and selection state; the key is written even when
            // listState is null.
            listState = refreshList.getRefreshableView().onSaveInstanceState();
        }
        outState.putParcelable("listState", listState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Held until onResume applies it to the list and clears it.
        listState = savedInstanceState.getParcelable("listState");
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override
    protected void onResume() {
        super.onResume();

        // Re-registers what onPause removed, then checks whether the feed is stale.
        registerStartReceiver();
        
        if ( listState != null ) {
            // Restore previous state (including selected item index and scroll position)
            if ( refreshList != null ) {
                refreshList.getRefreshableView().onRestoreInstanceState(listState);
            }
            listState = null;
        }
        
        refreshFeed(false);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
        // onPause releases both receivers, clears progress and stops RssService. An update in
        // flight at that point is therefore not reported here, its last_update stays blank, and
        // the refreshFeed call in onResume starts a new one.
        if ( startReceiver != null ) {
            // Unregister the start receiver
            unregisterReceiver(startReceiver);
            startReceiver = null;
        }
        
        unregisterResponseReceiver();
        
        hideProgress();
        
        stopService(new Intent(this, RssService.class));
    }
    
    /**
     * If the menu item does not exist yet, the request is remembered in progressPending instead.
     */
    protected final void showProgress() {
        if ( refreshMenuItem != null ) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }
    
    /**
     * Also clears progressPending, so a progress request made before the menu existed is dropped.
     */
    protected final void hideProgress() {
        if ( refreshMenuItem != null ) {
            refreshMenuItem.setActionView(null);
        }
        if ( refreshList != null ) {
            refreshList.onRefreshComplete();
        }
        progressPending = false;
    }
    
    protected final void shareItem(int position) {
        // Uses the same header offset as onListItemClick; header rows share nothing.
        position += positionOffset;
        if ( position >= 0 ) {
            Cursor c = cursor;
            c.moveToPosition(position);
            // The entry's link is shared as plain text through a system chooser.
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            String shareText = c.getString(c.getColumnIndexOrThrow("link"));
            if ( !shareText.equals("") ) {
                shareText += ": ";
            }

            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);

            Activity activity = this;
            activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.share_using)));
        }
    }
    
    /**
     * Reacts only to broadcasts whose URL extra equals the static feedUrl, and shows progress for
     * them.
     */
    public class RSSStartReceiver extends android.content.BroadcastReceiver {
        final Youtube20902 activity;
        
        public RSSStartReceiver(Youtube20902 activity) {
            super();
            this.activity = activity;
        }
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String url = intent.getStringExtra("URL");
            if ( url != null && url.equals(feedUrl) ) {
                activity.showProgress();
            }
        }
    }
    
    /**
     * Registered by refreshFeed while an update is in flight, and unregisters itself once that
     * update is reported done.
     */
    public class RSSResponseReceiver extends android.content.BroadcastReceiver {

        final Youtube20902 activity;
        
        public RSSResponseReceiver(Youtube20902 activity) {
            super();
            this.activity = activity;
        }
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String url = intent.getStringExtra("URL");
            boolean starting = intent.getBooleanExtra("STARTING", false);
            if ( intent.getAction().equals("com.mivorio.dev73510.app192706.intent.action.FEED_STARTING") ) {
                activity.showProgress();
            } else if ( url != null && url.equals(feedUrl) ) {
                // A STARTING flag only shows progress. Otherwise the update is finished: progress
                // is hidden, the cursor is requeried, the receiver is released, and last_update is
                // stamped with now, which the five-minute check in refreshFeed then reads.
                if ( starting ) {
                    activity.showProgress();
                } else {
                    // Update adapter which will redraw currently shown data
                    activity.hideProgress();
                    activity.cursor.requery();

                    // Unregister response broadcast receiver
                    activity.unregisterResponseReceiver();

                    // Update channel last update date
                    String now = DateHelper.now();
                    ContentResolver cr = activity.getContentResolver();
                    ContentValues values = new ContentValues();
                    values.put("last_update", now);
                    // Uses the activity's current channelId, the same row that refreshFeed blanked
                    // before starting the service.
                    cr.update(ChannelColumns.CONTENT_URI, values, "_id=?", new String[] { activity.channelId+"" });
                }
            }
        }
    }
}
