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
import android.view.LayoutInflater;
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
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import twitter4j.Paging;

/**
 * This activity displays tweets in a pull-to-refresh list. The user can
 * load newer tweets, open a tweet, share it, or follow its author.
 */
public class Twitter10948 extends SherlockListActivity implements View.OnClickListener,
		AbsListView.OnScrollListener, TwitterFetchCallback {

	/** Defines whether the tweet list header will be displayed at the top. */
	private boolean showHeader = true;
	
	/**
	 * Decremented when a header view is added to the list in onCreate().
	 */
	private int headerCount = 0;
	
	/**
	 * Item count of an empty list.
	 * */
	private final int emptyCount = 0;

	/**
	 * Footer view that is removed from the list when loading stops.
	 */
	private View footerView = null;
	
	private Toast toast = null;
	
	private boolean moreAvailable = false;
	
	private boolean moreShown = false;

	/**
	 * This should be true if an asynchronous task is currently running.
	 * When true, no further load is started.
	 */
	private boolean isLoading = false;

	/**
	 * This is a pull-to-refresh list
	 */
	PullToRefreshListView pullToRefreshList;
	
	/**
	 * Values read from the string resources. The screen name is passed to
	 * the task that loads the tweets.
	 */

	private static String screenName = "";
	private static String listName = "";
	private static String searchString = "";
	
	/**
	 * This is the AsyncTask which performs the background loading
	 */
	private TwitterFetchTask loadTask = null;

	/**
	 * This is the menu item which holds the progress spinner when loading
	 * new tweets.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * Saved state of the list view, restored in onResume().
	 */
	private Parcelable savedListState;
		
	/**
	 * Index of this activity in the app navigation; -1 until it is looked up.
	 */	
	int themeId = -1;
	
	/**
	 * Cache shared with the loading tasks. Entries returned by a task are
	 * added when their key is not cached yet.
	 */
	private final ConcurrentHashMap tweetCache = new ConcurrentHashMap(20);
	
		
	/**
	 * Called when the activity is created or restored.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twitter_list);
		
		pullToRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		
		if (themeId == -1) {
			themeId = NavigationHelper.currentActivityIndex(this);
		}
			
		// Set up the navigation in the action bar.
		final ActionBar actionBar = getSupportActionBar();

		if(actionBar != null) {
			NavigationHelper.setupActionBar(actionBar, false);
			NavigationHelper.setupNavigationSpinner(actionBar, themeId);
		}

		ThemeApplier.apply(this, NavigationHelper.activityTitle(this, themeId));

		if (showHeader == true) {
			final LayoutInflater inflater = getLayoutInflater();
			final View headerView = HeaderViewFactory.createHeaderView(inflater);
			if(headerView != null) {
				getListView().addHeaderView(headerView);
				// headerCount goes negative, to -1, when a header is added.
				headerCount--;
			}
		}
		
		//set screenname and listname from resource values
		Resources r = this.getApplicationContext().getResources();
		if (r != null) {
			screenName = r.getString(R.string.Twitter10948_screen_name);
			listName = r.getString(R.string.Twitter10948_list_name);
			searchString = r.getString(R.string.Twitter10948_search_string);
		}
		
		// Instantiate the custom ListAdapter.
		setListAdapter(new TweetListAdapter(this, new ArrayList<TweetItem>(), getListView(), showHeader));
		
		// This is the same lookup as at the top of onCreate(). The listeners and context menu are
		// attached to the pull-to-refresh view, not to getListView().
		pullToRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

		if (pullToRefreshList != null) {
			pullToRefreshList.setOnScrollListener(this);
			registerForContextMenu(pullToRefreshList);
			pullToRefreshList.setOnRefreshListener(new TwitterTimelineLoadListener(this));
		}
		
		// load tweets from API
		if (pullToRefreshList != null) {
			pullToRefreshList.setRefreshing();
		}
		// A first load is started on every creation, with a maxId built from the adapter. The
		// adapter is still empty at this point, so no maxId is set.
		loadOlder();
		
		//restore saved scroll position
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			// The saved position is applied before any tweets have loaded. When the list is
			// shorter than the index, the list view decides where it ends up.
			int index = prefs.getInt("listIndex", 0);
			int top = prefs.getInt("listTop", 0);
			pullToRefreshList.getRefreshableView().setSelectionFromTop(index, top);	
		}		

				
	} //end onCreate()


	//get the URL of a list item: 1 gives the author's follow URL,
	//any other value the tweet URL
	private static String getItemText(TweetItem item, int contextMenuId, boolean htmlURL) {
		String itemText = null;
		if (item != null) {
			switch (contextMenuId) {
				case 1:
					itemText = item.getUserUrl(htmlURL);
					break;
				default:
					itemText = item.getTweetUrl(htmlURL);
					break;
			}
		}
		return itemText;
	}

	//open the URL of the selected list item, in the Twitter app if installed
	//contextMenuId: 0 for the tweet URL, 1 for the follow URL
	private void openItemUrl(int position, int contextMenuId) {
		if (position >= 0) {
			TweetListAdapter adapter = (TweetListAdapter) this.getListAdapter();
			// getCount() is called before the null check below, so a null adapter would throw here
			// instead of being skipped.
			if (adapter.getCount() == emptyCount) { return; }
			if (adapter != null) {
				TweetItem item = null;
				// A position past the end of the adapter yields no item instead of an exception.
				try {
					item = (TweetItem) adapter.getItem(position);
				}
				catch (IndexOutOfBoundsException ex) { item = null; }
				if (item != null) {
					String itemUrl = getItemText(item, contextMenuId, true);
					if (itemUrl != null && !itemUrl.equals("")) {
						//check for Twitter app, 
						try {
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse(itemUrl));
							i.addCategory(Intent.CATEGORY_BROWSABLE);
							// Restricting the intent to this package makes startActivity throw
							// ActivityNotFoundException when that app is missing. The catch below
							// then opens the non-HTML URL in the other openers.
							i.setPackage("com.twitter.android");
							startActivity(i);
						} //no twitter app
						catch(ActivityNotFoundException e) {
							String link = getItemText(item, contextMenuId, false);
							try {
								UrlOpener.openUrl(this, link);
							}
							//fall back to the alternate opener
							catch(ActivityNotFoundException ex) {
								try {
									UrlOpener.openInBrowser(this, link);
								}
								//error
								catch(ActivityNotFoundException exr) {
									Toast toast = Toast.makeText(this, "Error loading Twitter URL", Toast.LENGTH_SHORT);
									toast.show();
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Opens the URL of the clicked tweet.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		//open tweet url
		openItemUrl(toDataPosition(position), 0);
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Converts a list view position to an adapter position by subtracting
	 * one, and one more when the header is shown. Header rows give a negative position.
	 * */
	private int toDataPosition(int pos) {
		// One position is always taken off, plus one more when the header is shown. For example,
		// with the header on, list position 2 maps to adapter position 0. Taps on the header rows
		// give a negative position, which the callers skip.
		pos -= 1;
		if (showHeader == true) { pos -= 1; }
		return pos;
	}

	
	/**
	 * Creates the content of a context menu when it is about to be shown.
	 * This is called each time the user does a long click on any item in the
	 * given view. See OnCreateContextMenu.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu != null) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			// A long press on the header rows gives a negative position and no menu.
			int position = toDataPosition(info.position);
			if (position >= 0) {
				TweetListAdapter adapter = (TweetListAdapter) this.getListAdapter();
				if (adapter != null) {
					TweetItem item = ((TweetItem) adapter.getItem(position));
					if (item != null) {
						String header = item.getUserName();
						String userDesc = item.getScreenName();
						if (header == null || header.equals("")) { header = userDesc; }
						// The title falls back from the user name to the screen name, then to
						// "Twitter".
						if (header == null || header.equals("")) { header = "Twitter"; }
						if (userDesc != null && !userDesc.equals("")) {
							menu.setHeaderTitle(header);
							menu.add(0, R.id.share, 0, "Share Tweet");
							menu.add(0, R.id.follow_user, 0, "Follow @" + userDesc);
						}
						else {
							menu.setHeaderTitle(header);
							menu.add(0, R.id.share, 0, "Share Tweet");
							menu.add(0, R.id.follow_user, 0, "Follow User");
						}	
					}
				}
			}
		}
	}

	/**
	 * This hook is called whenever an item in a context menu is selected.
	 * See onContextItemSelected. 
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		
        int position = toDataPosition(info.position);
        switch (item.getItemId()) {
        	case R.id.share: 
        		//call share
        		if (position < 0) { return super.onContextItemSelected(item); }
    			Intent i = createShareIntent(position);
    			// A missing tweet or empty share text yields no chooser. The event still counts as
    			// handled.
    			if (i == null) { return true; }
    			try {
    				startActivity(i);
    			} catch (ActivityNotFoundException ex) { }
    			return true;
        	case R.id.follow_user:
	    		//open 'follow' url
	    		openItemUrl(position, 1);
	    		return true;
        	default:
        		return super.onContextItemSelected(item);
        }
	}

	/***
	 * This handles the dialog box display.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch(id) {
			case 0:
				return DialogFactory.createAboutDialog(this);
			default:
				return super.onCreateDialog(id);
		}
	}

	/**
	 * Creates the menu for the ActionBar, and saves the refresh item object
	 * in a local variable.
	 * @return Returns true when menu is created
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.twitter_list_options_menu, menu);
		inflater.inflate(R.menu.default_options_menu, menu);		
		refreshMenuItem = menu.findItem(R.id.refresh);
		// The menu can be created after a load has already started in onCreate(). The spinner is
		// re-applied so it reflects the running load.
		if (isLoading == true) { showRefreshSpinner(); }
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
		  case R.id.refresh:
			//Create and start loader
			if (pullToRefreshList != null) {
				pullToRefreshList.setRefreshing();
			}
			refreshNewer();
			return true;
		  default:
			if (NavigationHelper.handleOptionsItem(this, menuItem)) {
				return true;
			}
			return super.onOptionsItemSelected(menuItem);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Select this activity in the navigation
		final ActionBar actionBar =  getSupportActionBar();
		NavigationHelper.selectNavigationItem(actionBar, themeId);
	}


	/**
	 * Create the intent to share the tweet text
	 * @param position: adapter position of the tweet
	 * @return share intent or null on error
	 */
	private Intent createShareIntent(int position) {
		Intent i = null;
		if (position < 0) { return i; }
		TweetListAdapter adapter = (TweetListAdapter) this.getListAdapter();
		if (adapter.getCount() == emptyCount) { return i; }
		if (adapter != null) {
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			TweetItem tweet = null;
			try {
				tweet = (TweetItem) adapter.getItem(position);
			}
			catch (IndexOutOfBoundsException ex) { tweet = null; }
			if (tweet != null) {
				String shareText = tweet.getText();
				if (shareText != null && !shareText.equals("")) {
					sendIntent.setType("text/plain");
					sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
					// Create a chooser dialog to let the user decide which app
					// to use to share the content.
					i = Intent.createChooser(sendIntent, getString(R.string.share_using));
				}
			}
		}
		return i;
	}


	/**
	 * Callback allowing us to save the state of the view.
	 * @param savedInstanceState Bundle used to save data between Activity states.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);				
		// pullToRefreshList is dereferenced without a null check, as also happens in onPause() and
		// onResume().
		savedListState = pullToRefreshList.getRefreshableView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", savedListState);		
	}

	/**
	 * Callback invoked when our Activity is re-created after previously being saved.
	 * @param savedInstanceState Bundle with saved Activity data.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		//get list snapshot state
		savedListState = savedInstanceState.getParcelable("listState");		
	}

	/**
	 * onResume sets the state of the ListView back to what it was when onSaveInstance
	 * was fired.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		//set list snapshot state
		if (savedListState != null) {					
			pullToRefreshList.getRefreshableView().onRestoreInstanceState(savedListState);
			// The snapshot is applied once and then cleared, so a later resume without a new save
			// keeps the current position.
			savedListState = null;
		}
	}
	

	/**
	 * Called when leaving this Activity, this saves the scroll position and
	 * cancels any running asynchronous task.
	 */	
	@Override
	protected void onPause() {
		super.onPause();
		//save snap position
		int index = pullToRefreshList.getRefreshableView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// The offset is read from the first child of getListView(), while the index comes from the
		// refreshable view.
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				editor.commit();
			}
		}
		//cancel loader
		resetLoadingState();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	

	@Override
	public void onClick(View v) {
	}


	/**
	 * Disables the refresh menu button, and replaces it with a progress
	 * indicator.
	 */
	private void showRefreshSpinner() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
		}
	}
	
	/**
	 * Hides the progress indicator in the refresh menu button, ends the
	 * pull-to-refresh state, removes the footer and cancels the loader.
	 */
	private void resetLoadingState() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		if (pullToRefreshList != null) {
			pullToRefreshList.onRefreshComplete();
		}
		//remove footer loading view
		if (footerView != null) {
			pullToRefreshList.getRefreshableView().removeFooterView(footerView);
			footerView = null;
		}
		//cancel loader
		if (loadTask != null) {
			// loadTask is only cleared here and in onTweetsLoaded(). fetchTweets() never assigns
			// it, so this cancel only runs when another assignment has set it.
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	
	/**
	 * Checks whether the end of the list is visible; no further loading is
	 * started from here.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		TweetListAdapter adapter = (TweetListAdapter) this.getListAdapter();
		if (adapter != null) {
			// The end-of-list check has no effect here. adapter.isEmpty() is evaluated and its
			// result discarded.
			if ((firstVisibleItem + visibleItemCount >= totalItemCount) && totalItemCount > 0) {
				adapter.isEmpty();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	//////////////////////////////////////////////////////////////////////////
	/// Twitter API Specific Code
	//////////////////////////////////////////////////////////////////////////

	/** This builds a 'maxId' paging option, used when loading older tweets.
	 * It is based on the bottom-most (i.e. oldest) tweet in the list, so only
	 * tweets older than that one are returned.
	 */
	private Paging buildMaxIdPaging() {
		Paging paging = null;
		TweetListAdapter adapter = (TweetListAdapter) this.getListAdapter();
		if (adapter != null) {
			//end of list
			int position = adapter.getCount() - 1;
			// With an empty list, or an oldest item without an ID, null paging is returned. The
			// first load in onCreate() then requests without a maxId bound.
			if (position >= 0) {
				try {
					if (position < adapter.getCount()) {
						TweetItem item = (TweetItem) adapter.getItem(position);
						if (item != null) {
							if (item.hasId()) {
								paging = new Paging();
								// maxId is inclusive, so one is subtracted to avoid fetching the
								// oldest shown tweet again. For example, an oldest ID of 1000
								// requests IDs up to 999.
								paging.setMaxId(item.getId() - 1);
							}
						}
					}
				}
				catch(ArrayIndexOutOfBoundsException ex) { ex.printStackTrace(); }
			}
		}
		return paging;
	}
	
	/**
	 * This builds a 'sinceId' paging option, used when loading the latest
	 * tweets. This is the first tweet in the list (i.e. the newest tweet).
	 * This is used to request tweets more recent than this tweet (i.e. since
	 * this tweet).
	 */
	private Paging buildSinceIdPaging() {
		Paging paging = new Paging();
		TweetListAdapter adapter = (TweetListAdapter) this.getListAdapter();
		if (adapter != null) {
			try {
				if (adapter.getCount() > 0) {
					TweetItem item = (TweetItem) adapter.getItem(0);
					if (item != null) {
						if (item.hasId()) {
							// sinceId is exclusive, but the insert filter in onTweetsLoaded() also
							// drops any returned item with this exact ID. With an empty list, or a
							// first item without an ID, an unbounded Paging is sent.
							paging.setSinceId(item.getId());
						}
					}
				}
			}
			catch(ArrayIndexOutOfBoundsException ex) { ex.printStackTrace(); }
		}
		return paging;
	}

	/**
	 * Starts a task that loads the tweets of the screen name with the given
	 * paging; isNewer tells whether newer tweets are requested.
	 */
	private void fetchTweets(Paging paging, boolean isNewer) {
		// The screen name is the static value read from resources in onCreate().
		new UserTimelineTask(tweetCache, this, paging, isNewer).execute(new String[] {screenName});
	}
	/**
	 * Loads tweets newer than the first one in the list.
	 */
	final void refreshNewer() {
		//no new request while loading
		if (isLoading == false) {
			isLoading = true;
			showRefreshSpinner();
			fetchTweets(buildSinceIdPaging(), true);
		}
	}
	
	/**
	 * Loads tweets older than the last one in the list. Called from
	 * onCreate() for the first load.
	 */
	final void loadOlder() {
		if (isLoading == false) {
			isLoading = true;
			showRefreshSpinner();
			fetchTweets(buildMaxIdPaging(), false);
		}
	}

	/**
	 * Stores the time at which an API request may be retried in the
	 * "TWITTER_PREFS" preferences.
	 */
    @Override
    public final void showRetryMessage(String retryAt) {
		if (retryAt != null) {			
			// The retry time is kept as the string given, under RETRY_TIME. getLastUpdate()
			// returns it, or an empty string when it was never stored.
			SharedPreferences prefs = this.getSharedPreferences("TWITTER_PREFS", MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putString("RETRY_TIME", retryAt);
					editor.commit();
				}
			}
		}
    }

    @Override
    public final String getLastUpdate() {
    	
		String rtnString = "";
		SharedPreferences prefs = this.getSharedPreferences("TWITTER_PREFS", MODE_PRIVATE);
		if (prefs != null) {
			rtnString = prefs.getString("RETRY_TIME", "");
		}
		
		return rtnString;
	}

	/**
	 * Called when the API rate limit was exceeded. Shows when to try again
	 * and stops loading.
	 */
    @Override
    public final void onFetchDeferred(Date retryAt) {
    	// This dereferences retryAt, so a null retry time throws here before any toast is shown.
    	retryAt.toString();
    	
    	// The remaining time is in milliseconds and is converted to whole minutes by truncation. A
    	// retry time in the past or less than a minute away is shown as 1 minute. For example,
    	// 150000 ms gives 2 minutes, and -5000 ms gives 1 minute.
    	long remaining = retryAt.getTime() - System.currentTimeMillis();
    	String toastText;
    	// The clock-time message is only used when the retry time equals the current millisecond
    	// exactly.
    	if (remaining != 0) {
    		remaining = remaining / 60000;
    		if(remaining <= 0) { remaining = 1; }
    		toastText = ("Rate limit exceeded. Try again in " + remaining + " minutes.");
    	}
    	else {
    		SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss aa");
    		sdf.setTimeZone(TimeZone.getDefault());
        	toastText = ("Rate limit exceeded. Try again at: " + sdf.format(retryAt));
        }
    	
    	Toast toast = Toast.makeText(this, toastText, Toast.LENGTH_LONG);
    	if (toast != null) { toast.show(); }

    	// After a deferral the spinner, pull state and footer are reset. isLoading is then cleared
    	// so the user can retry manually.
    	resetLoadingState();
    	isLoading = false;
	}

	/**
	 * Callback used to receive a batch of tweets from the asynchronous task.
	 *
	 * @param loadedTweets List of tweets. This is displayed as-is in the list.
	 * @param rtnCache Entries to add to the cache
	 * @param insertFirst When true, new tweets are inserted at the top of the
	 * 					  list; otherwise they are appended.
	 * @param paging Paging used for the request
	 */
	@Override
	public final void onTweetsLoaded(final List loadedTweets, HashMap rtnCache, boolean insertFirst, Paging paging) {      
		TweetListAdapter adapter = (TweetListAdapter) this.getListAdapter();
		if (adapter != null && loadedTweets != null) {
			if (insertFirst) {
				// The list is walked from its last element to its first, and each item is inserted
				// at index 0. The first loaded item therefore ends up on top, keeping the batch's
				// order. For example, the batch [A, B, C] inserts C, then B, then A, and the list
				// starts A, B, C.
				ListIterator<TweetItem> iter = loadedTweets.listIterator(loadedTweets.size());
		        while (iter.hasPrevious()) {
		        	TweetItem item = iter.previous();
		        	if (item != null) {
		        		// Only items that have an ID and whose ID differs from the since ID are
		        		// inserted. The tweet used as the since boundary is already at the top of
		        		// the list, so this skips a duplicate of it. When paging is null, nothing
		        		// is inserted at all.
		        		if (item.hasId() && paging != null && item.getId() != paging.getSinceId()) {
		        			adapter.insert(item, 0);
		        		}
		        	}
		        }
			}
			else {
				//append
				Iterator<TweetItem> iter = loadedTweets.iterator();
		        while (iter.hasNext()) {
		        	TweetItem item = iter.next();
		        	adapter.add(item);
		        }
			}
		} //end if adapter != null

		//add entries to cache
		if (rtnCache != null) {
			Set<Map.Entry<String, String>> entries = rtnCache.entrySet();
			Iterator<Map.Entry<String, String>> entryIter = entries.iterator();
			while (entryIter.hasNext()) {
				Map.Entry<String, String> entry = entryIter.next();
				// Existing cache keys keep their first value. A value returned later for the same
				// key never replaces the cached one.
				String chkVal = (String) tweetCache.get(entry.getKey());
				
				if (chkVal == null) {
					tweetCache.put(entry.getKey(), entry.getValue());
				}
			}
		}

		// This runs even when loadedTweets or the adapter is null, so a failed or empty load still
		// clears the spinner, the footer and the isLoading flag. Without it, every later refresh
		// and load would be refused.
		loadTask = null;

		resetLoadingState();
    	// isLoading is cleared only after resetLoadingState(). That call cancels and drops the
    	// task reference first, so a new load cannot start while the old one is still tracked.
    	this.isLoading = false;
	}

} //end Twitter10948 class
