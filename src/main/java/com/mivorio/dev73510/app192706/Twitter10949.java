/*
 * Shows a pull-to-refresh list of tweets from a search on a string resource. Pages load
 * asynchronously through SearchTweetsTask, and results come back through the TwitterFetchCallback
 * methods. loadOlderTweets and refreshTweets set the shared loading flag, show progress on the
 * refresh menu item and build a twitter4j Paging from the oldest or newest tweet in the adapter;
 * onTweetsLoaded or onFetchDeferred later append or prepend items and clear the flag. Taps and
 * context menu choices map list positions to adapter positions to open, share or follow a tweet's
 * author. Scroll position is kept in activity preferences across launches and in the
 * instance-state bundle across recreation.
 */
package com.mivorio.dev73510.app192706;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import twitter4j.Paging;

public class Twitter10949 extends SherlockListActivity implements View.OnClickListener, AbsListView.OnScrollListener, TwitterFetchCallback {
	
	/**
	 * -1 means unset; onCreate then asks NavigationHelper for this activity's index, which drives
	 * the title, theme and navigation spinner selection.
	 */
	int themeIndex = -1;
	private boolean showHeader = true;
	private int headerCount = 0;
	
    /**
     * Static, so the values read from resources in onCreate are shared by every instance of the
     * activity; searchString is the argument the search task is executed with.
     */
    private static String screenName = "";
    private static String listName = "";
    private static String searchString = "";

    /**
     * ListView state taken from the restore bundle and applied once in onResume, then cleared so
     * later resumes keep the current scroll.
     */
    private Parcelable listState;
    /**
     * Captured in onCreateOptionsMenu and null until the menu exists, which is why showProgress
     * and stopLoading check it first.
     */
    private MenuItem refreshItem;
    /**
     * Profile image entries shared with every SearchTweetsTask and merged in onTweetsLoaded
     * without overwriting keys already present.
     */
    private final ConcurrentHashMap<CharSequence, String> tweetCache = new ConcurrentHashMap<CharSequence, String>(20);
    PullToRefreshListView pullRefreshList;

	private final int pageLimit = 2;
	
	private View footerView = null;
	private Toast toast = null;

	private boolean initialized = false;
    private boolean created = false;
    /**
     * Guards refreshTweets and loadOlderTweets so only one fetch starts at a time; it is reset
     * when the callback reports loaded tweets or a deferral.
     */
    private boolean loading = false;
    private TwitterFetchTask loadTask = null;
 
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twitter_list);

        pullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

        if (themeIndex == -1)
        	themeIndex = NavigationHelper.currentActivityIndex(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
        	NavigationHelper.setupActionBar(actionBar, false);
        	NavigationHelper.setupNavigationSpinner(actionBar, themeIndex);
        }
        ThemeApplier.apply(this, NavigationHelper.activityTitle(this, themeIndex));

        // When a header view is available it is added to the list before the adapter is set;
        // toDataPosition subtracts an extra row for it while showHeader is true.
        if (showHeader) {
        	View headerView = HeaderViewFactory.createHeaderView(getLayoutInflater());
        	if (headerView != null) {
                ListView lv = getListView();
        		lv.addHeaderView(headerView);
        		headerCount--;
        	}
        }
		
        Resources resources = getApplicationContext().getResources();
        if (resources != null) {
        	screenName = resources.getString(R.string.Twitter10949_screen_name);
        	listName = resources.getString(R.string.Twitter10949_list_name);
        	searchString = resources.getString(R.string.Twitter10949_search_string);
        }

		// The adapter starts empty and is filled by onTweetsLoaded; its count and its first and
		// last items drive both Paging builders.
		TweetListAdapter tweetAdapter = new TweetListAdapter(this, new ArrayList<TweetItem>(), getListView(), showHeader);	
        setListAdapter(tweetAdapter);
        
        pullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        if (pullRefreshList != null) {
            pullRefreshList.setOnScrollListener(this);
            registerForContextMenu(pullRefreshList);
            // Pull-to-refresh gestures are handed to TwitterSearchLoadListener, which receives
            // this activity.
            pullRefreshList.setOnRefreshListener(new TwitterSearchLoadListener(this));
        }
        if (pullRefreshList != null) {
        	pullRefreshList.setRefreshing();
        }
        // The first load asks for tweets older than the adapter's last item; the adapter is still
        // empty here, so createOlderPaging returns null and that null is passed to the task.
        loadOlderTweets();
  
        // Restores the scroll spot written by onPause: the index of the first visible row and its
        // top offset in pixels, both 0 when nothing was saved.
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            int selectedPosition = settings.getInt("listIndex", 0);
            int selectedTop = settings.getInt("listTop", 0);
            pullRefreshList.getRefreshableView().setSelectionFromTop(selectedPosition, selectedTop);
        }
	}
	
	/**
	 * contextIndex 1 yields the author's profile URL and every other value yields the tweet's own
	 * URL; useHttps is passed through to TweetItem.
	 */
	private static String getItemText(TweetItem item, int contextIndex, boolean useHttps) {
		String text = null;
		if (item == null)
			return text;
		switch (contextIndex) {
		case 1:
			text = item.getUserUrl(useHttps);
			break;
		default:
			text = item.getTweetUrl(useHttps);
			break;
		}
		return text;
	}
	
	/**
	 * Tries the https link aimed at the package com.twitter.android first. If no activity handles
	 * it, falls back to the non-https link through UrlOpener.openUrl, then
	 * UrlOpener.openInBrowser, and shows a toast only when all three attempts fail.
	 */
	private void openTweetLink(int index, int contextIndex) {
    	if (index < 0)
    		return;
		TweetListAdapter adapter = (TweetListAdapter) getListAdapter();
		if (adapter.getCount() == 0 || adapter == null)
			return;
		TweetItem item = null;
		// An out-of-range index leaves item null and the method returns quietly.
		try {
			item = (TweetItem) adapter.getItem(index);
		}
		catch (IndexOutOfBoundsException e) {
		}
		if (item == null)
			return;
		String url = getItemText(item, contextIndex, true);
		if (url == null || url.equals(""))
			return;
		try {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			i.addCategory(Intent.CATEGORY_BROWSABLE);
			i.setPackage("com.twitter.android");
			startActivity(i);
		} catch (ActivityNotFoundException ex) {
			url = getItemText(item, contextIndex, false);
			try {
				UrlOpener.openUrl(this, url);
			} catch (ActivityNotFoundException ex2) {
				try {
					UrlOpener.openInBrowser(this, url);
				} catch (ActivityNotFoundException ex3) {
		        	Toast.makeText(Twitter10949.this, "Error loading Twitter URL", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		openTweetLink(toDataPosition(position), 0);
		super.onListItemClick(l, v, position, id);
	}
	
	/**
	 * Converts a ListView position to an adapter index. One row is always subtracted, plus another
	 * when showHeader is set; with the header, position 3 gives 3-1-1 = 1. Positions 0 and 1 give
	 * a negative index, which the callers skip.
	 */
	private int toDataPosition(int appPosition) {
		int pos = appPosition - 1;
		if (showHeader)
			pos--;
		return pos;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		if (menu == null)
			return;
		AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = toDataPosition(adapterContextMenuInfo.position);
		if (position < 0)
			return;
		TweetListAdapter adapter = (TweetListAdapter) getListAdapter();
		if (adapter == null)
			return;
		TweetItem item = (TweetItem) adapter.getItem(position);
		if (item == null)
			return;
		
		// The menu title falls back from display name to screen name to the literal "Twitter"; the
		// follow entry shows @screen_name only when a screen name exists.
		String name = item.getUserName();
		String screen_name = item.getScreenName();
		
		if (name == null || name.equals(""))
			name = screen_name;
		if (name == null || name.equals(""))
			name = "Twitter";

		if (screen_name != null && !screen_name.equals("")) {
			menu.setHeaderTitle(name);
			menu.add(0, R.id.share, Menu.NONE, "Share Tweet");
			menu.add(0, R.id.follow_user, Menu.NONE, "Follow @" + screen_name);
		}
		
		else {
			menu.setHeaderTitle(name);
			menu.add(0, R.id.share, Menu.NONE, "Share Tweet");
			menu.add(0, R.id.follow_user, Menu.NONE, "Follow User");
		}
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int position = toDataPosition(menuInfo.position);
		Intent shareIntent = null;
		
		// share builds a chooser from the tweet text and ignores a missing handler; follow_user
		// opens the author's profile through contextIndex 1.
		switch (item.getItemId()) {
		case R.id.share:
			if (position < 0) {
				return super.onContextItemSelected(item);
			}
			shareIntent = createShareIntent(position);
			// A null intent means an empty adapter, a missing item or empty tweet text; the
			// selection still counts as handled.
			if (shareIntent == null) {
				return true;
			}
			try {
				startActivity(shareIntent);
			} catch (ActivityNotFoundException ex) {}
			return true;
		case R.id.follow_user:
			openTweetLink(position, 1);
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case 0:
				return DialogFactory.createAboutDialog(this);
		}
		return super.onCreateDialog(id);	
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.twitter_list_options_menu, menu);
        inflater.inflate(R.menu.default_options_menu, menu);
        // Kept so progress can be shown on the refresh item; if a load began before the menu was
        // built, the spinner is applied now.
        refreshItem = menu.findItem(R.id.refresh);
        if (loading)
        	showProgress();
        return super.onCreateOptionsMenu(menu);
    }

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {       
        switch (item.getItemId()) {
        // A manual refresh asks for tweets newer than the current first item and prepends them.
        case R.id.refresh:
    		if (pullRefreshList != null)
     			pullRefreshList.setRefreshing();
    		refreshTweets();
            return true;
        }
        // Items not handled here go to NavigationHelper first, then to the superclass.
        if (NavigationHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item)) {
            return true;
        }
        return false;
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	NavigationHelper.selectNavigationItem(getSupportActionBar(), themeIndex);
    }
    
    /**
     * Builds an ACTION_SEND text/plain intent carrying the tweet text, wrapped in a chooser titled
     * by the share_using string. Returns null for a negative position, an empty adapter, a missing
     * item or empty text.
     */
    private Intent createShareIntent(int position) {
    	if (position < 0)
    		return null;
		TweetListAdapter adapter = (TweetListAdapter) getListAdapter();
		if (adapter.getCount() == 0)
			return null;
		if (adapter != null) {
			TweetItem item = null;
			Intent shareIntent = new Intent (Intent.ACTION_SEND);
			try {
				item = (TweetItem) adapter.getItem(position);
			}
			catch (IndexOutOfBoundsException e) {
			}
			if (item != null) {
				String text = item.getText();
				if (text == null || text.equals(""))
					return null;
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, text);
				return Intent.createChooser(shareIntent, getString(R.string.share_using));
			}
		}
		return null;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the inner ListView's own state so scrolling survives recreation;
        // onRestoreInstanceState stores it and onResume applies it.
        listState = pullRefreshList.getRefreshableView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
      }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState=savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            pullRefreshList.getRefreshableView().onRestoreInstanceState(listState);
            listState = null;
        }
     }

	@Override
	protected void onPause() {
		super.onPause();
		// Records the first visible row and the pixel top of the first child (0 if there is none)
		// in activity preferences, which onCreate reads back; then tears down any loading UI.
		int firstVisiblePosition = pullRefreshList.getRefreshableView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
		    SharedPreferences.Editor editor = settings.edit();
		    if (editor != null) {
		    	editor.putInt("listIndex", firstVisiblePosition);
		    	editor.putInt("listTop", top);
		    	editor.commit();
		    }
		}
		stopLoading();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
	}
	
	private void showProgress() {
		if (refreshItem != null)
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
	}
	
	/**
	 * Undoes the loading UI: clears the refresh item's progress view, removes any footer view, and
	 * cancels and drops a stored fetch task. It does not reset loading; the fetch callbacks set
	 * that flag to false themselves.
	 */
	private void stopLoading() {
		if (refreshItem != null)
			refreshItem.setActionView(null);
		if (pullRefreshList != null)
			pullRefreshList.onRefreshComplete();
		if (footerView != null) {
        	pullRefreshList.getRefreshableView().removeFooterView(footerView);
			footerView = null;
		}
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		TweetListAdapter adapt = (TweetListAdapter)getListAdapter();
        if (adapt != null) {
        	// True when the last visible row reaches the end; for example, first 10 + visible 5 >=
        	// total 15.
        	boolean atLast = (firstVisibleItem + visibleItemCount >= totalItemCount);
	        if (atLast && totalItemCount > 0) {
	        	adapt.isEmpty();
			}
        }
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

    /**
     * Asks for tweets strictly older than the last adapter item by setting maxId to its id minus
     * one, so a last id of 1000 gives maxId 999. Returns null when the adapter is empty or the
     * last item has no id.
     */
    private Paging createOlderPaging() {
    	TweetListAdapter adapter = (TweetListAdapter) getListAdapter();
    	if (adapter != null) {
    		int last = adapter.getCount() - 1;
    		if (last < 0)
    			return null;
    		TweetItem item = null;
    		Paging paging = null;
    		try {
    			if (last < adapter.getCount()) {
		    		item = (TweetItem)adapter.getItem(last);
		    		if (item != null && item.hasId()) {
		    			paging = new Paging();
			    		paging.setMaxId(item.getId() - 1);
		    		}
    			}
    		}
    		catch (ArrayIndexOutOfBoundsException e) {
    			e.printStackTrace();
    			paging = null;
    		}
    		return paging;
    	}
    	return null;
    }

    /**
     * Always returns a Paging. sinceId is set from the first item's id only when the adapter holds
     * a first item with an id; otherwise the Paging carries no sinceId.
     */
    private Paging createNewerPaging() {
    	Paging paging = new Paging();
    	TweetListAdapter adapter = (TweetListAdapter) getListAdapter();
    	if (adapter != null) {
			try {
	    		if (adapter.getCount() > 0) {
		    		TweetItem item = (TweetItem)adapter.getItem(0);
		    		if (item != null && item.hasId()) {
		    			paging.setSinceId(item.getId());
		    		}
	    		}
			}
			catch (ArrayIndexOutOfBoundsException e) {
				// Invalid position value.
				e.printStackTrace();
			}
    	}
    	return paging;
    }

    private void loadTweets(Paging paging, boolean prepend) {
   			// The task gets the shared cache, this activity as callback, the paging and the
   			// prepend flag, and is executed with searchString.
   			new SearchTweetsTask(tweetCache, this, paging, prepend).execute(searchString);
    }
    
    final void refreshTweets() {
    	if (!loading) {
        	loading = true;
			showProgress();
			loadTweets(createNewerPaging(), true);
    	}
    }

    final void loadOlderTweets() {
        if (!loading) {
            loading = true;
        	showProgress();
        	loadTweets(createOlderPaging(), false);
        }
    }

	/**
	 * Stores the message under RETRY_TIME in the app-wide TWITTER_PREFS file, which getLastUpdate
	 * reads back; null messages are ignored.
	 */
	@Override
	public final void showRetryMessage(String message) {
		if (message == null)
			return;
		SharedPreferences settings = getSharedPreferences("TWITTER_PREFS", MODE_PRIVATE);
		if (settings != null) {
		    SharedPreferences.Editor editor = settings.edit();
		    if (editor != null) {
		    	editor.putString("RETRY_TIME", message);
		    	editor.commit();
		    }
		}
	}

	@Override
	public final String getLastUpdate() {
		// Returns the stored RETRY_TIME text, or an empty string when none was saved.
		SharedPreferences settings = getSharedPreferences("TWITTER_PREFS", MODE_PRIVATE);
		String last = "";
		if (settings != null) {
		    last = settings.getString("RETRY_TIME", "");
		}
		return last;
	}

	@Override
	public final void onFetchDeferred(Date date) {
		String text = date.toString();
		// delta is the number of milliseconds until the given date; 150000 ms gives 2 minutes. A
		// past or sub-minute delta is shown as 1 minute, and only an exact zero shows the clock
		// time instead.
		long delta = date.getTime() - System.currentTimeMillis();
		String message = "Rate limit exceeded.";
		if (delta != 0) {
			long mins = delta / 60 / 1000;
			if (mins <= 0)
				mins = 1;
			message += " Try again in " + mins + " minutes.";
		}
		else {
			final SimpleDateFormat format = new SimpleDateFormat("hh:mm:ss aa");
			format.setTimeZone(TimeZone.getDefault());
			message += " Try again at: " + format.format(date);
		}
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
		if (toast != null)
			toast.show();
		// Clears the loading UI and the loading flag so a later refresh can start.
		stopLoading();
		loading = false;
	}

	@Override
	public final void onTweetsLoaded(List<TweetItem> tweets, HashMap<CharSequence, String> newProfileImageCache, boolean prepend, Paging paging) {
		TweetListAdapter adapter = (TweetListAdapter)getListAdapter();
		if (adapter != null && tweets != null) {
			// Prepend walks the results backwards and inserts each one at index 0, so results [A,
			// B, C] end up as A, B, C above the old first tweet. Items lacking an id, or matching
			// the paging's sinceId, are skipped.
			if (prepend) {
		        ListIterator<TweetItem> li = tweets.listIterator(tweets.size());
		        TweetItem item;
		        // Iterate in reverse.
		        while (li.hasPrevious()) {
		        	item  = li.previous();
		        	// Insert new items at the start, skipping the already-fetched newest item.
		        	if (item != null && item.hasId() && paging != null && item.getId() != paging.getSinceId()) {
		        		adapter.insert(item, 0);
		        	}
		        }
			}
			else {
				// Older pages are appended in the order received.
				for (TweetItem rtf : tweets) {
					adapter.add(rtf);
				}
			}
		}

		// Merges new profile image entries into tweetCache, keeping any value already cached for
		// the same key.
		if (newProfileImageCache != null) {
			Iterator<Map.Entry<CharSequence, String>> it = newProfileImageCache.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<CharSequence, String> pairs = it.next();
				String cached = tweetCache.get(pairs.getKey()); 
				if (cached == null) {
					tweetCache.put(pairs.getKey(), pairs.getValue());
				}
			}
		}
		
		// Drops the task reference before stopLoading so the finished task is not cancelled, then
		// clears the loading UI and flag.
		loadTask = null;
		stopLoading();
		loading = false;
	}

}
