/*
 * Base AsyncTask for loading tweets. onPreExecute runs on the UI thread, checks the callback's
 * stored retry time and cancels the task if that time is still ahead. doInBackground builds a
 * client and hands it to the subclass's fetchTweets. Subclasses call reportError, which sends the
 * exception through publishProgress so onProgressUpdate can turn rate-limit errors into a retry
 * time for the callback. onPostExecute delivers the list together with the extra params, the
 * cancelImages flag and the paging given at construction.
 */
package com.mivorio.dev73510.app192706;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import twitter4j.Paging;
import twitter4j.RateLimitStatus;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

abstract class TwitterFetchTask extends AsyncTask<String, Object, List> {

	private HashMap extraParams;
	protected Paging paging;
	private boolean cancelImages;
	private ConcurrentHashMap params;
	/**
	 * Weak so a running task does not keep its callback alive; each use checks both the reference
	 * and its target.
	 */
	private WeakReference callback;
	
	@SuppressWarnings("unchecked")  
	public TwitterFetchTask(ConcurrentHashMap params, TwitterFetchCallback callback, Paging paging, boolean cancelImages) {
		// A snapshot copy, so later changes to the shared map do not alter what onTweetsLoaded
		// receives.
		extraParams = new HashMap(params);
		this.paging = paging;
		this.cancelImages = cancelImages;
		this.params = params;
		this.callback = new WeakReference(callback);
	}

	@Override
	protected List doInBackground(String... args) {
		ConfigurationBuilder cb = new ConfigurationBuilder();
		// Entities are requested so statuses carry the mention, hashtag and URL ranges that
		// TweetListAdapter highlights.
		cb.setIncludeEntitiesEnabled(true);
		TwitterFactory factory = new TwitterFactory(cb.build());
		Twitter twitter = factory.getInstance();
		return fetchTweets(twitter, args);
	}
	
	@SuppressWarnings("unchecked")
	protected void onCancelled(List tweets) {
		// Dropping the callback stops any later progress update from reaching it.
		callback = null;
	}
	
	@SuppressWarnings("unchecked")
	protected void onPostExecute(List tweets) {
		if (callback != null) {
			final TwitterFetchCallback cb = (TwitterFetchCallback)callback.get();
			if (cb != null) {
				cb.onTweetsLoaded(tweets, extraParams, cancelImages, paging);
			}
		}
	}
	
	private static SimpleDateFormat createDateFormat() {
		Locale locale = Locale.getDefault();
		// One pattern both formats retry times and parses them back, so stored values round-trip
		// through parseDate.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", locale);
	}
	
	/**
	 * Returns null for null, empty or unparseable input.
	 */
	private static Date parseDate(final String date) {
		Date tm = null;
		if (date != null && !date.equals("")) {
			final SimpleDateFormat dateFormat = createDateFormat();
			if (dateFormat != null) {
				try {
					tm = dateFormat.parse(date);
				} catch (ParseException e) {
				}			
			}			
		}
		return tm;
	}
	
	/**
	 * Formats now plus the given seconds. For example, 900 gives the time fifteen minutes ahead,
	 * and 0 gives the current time at whole-second precision.
	 */
	private static String formatRetryTime(int seconds) {
		String retryTime = null;
		Calendar cal = Calendar.getInstance();
		if (cal != null) {
			cal.setTime(new Date());
			cal.add(Calendar.SECOND, seconds);
			Date tm = cal.getTime();
			if (tm != null) {
				SimpleDateFormat dateFormat = createDateFormat();
				if (dateFormat != null) {
					retryTime = dateFormat.format(tm);
				}
			}			
		}
		return retryTime;
	}	
	
	protected final void reportError(TwitterException error) {
		if (error != null) {
			publishProgress(error);
		}		
	}
	
	public abstract List fetchTweets(Twitter twitter, String... args);
	
	@Override	
	protected void onProgressUpdate(Object... args) {		
		if (args != null) {
			TwitterException error = (TwitterException)args[0];
			if (error != null && (error.exceededRateLimitation() || error.getStatusCode() == 429)) {
				int retrySeconds = 0;
				// A 420 carries its own retry delay; a 400 or 429 uses the rate-limit reset time. A
				// delay of 0 shows nothing.
				if (error.getStatusCode() == 420) {
					retrySeconds = error.getRetryAfter();
				}
				else if (error.getStatusCode() == 400 || error.getStatusCode() == 429) {
					RateLimitStatus rateLimitStatus = error.getRateLimitStatus();
					if (rateLimitStatus != null) {
						retrySeconds = rateLimitStatus.getSecondsUntilReset();
					}
				}
				// Only codes 400, 420 and 429 set a delay, so other rate-limit errors show
				// nothing.
				if (retrySeconds != 0) {
					final String retryTime = formatRetryTime(retrySeconds);
					if (retryTime != null && callback != null) {
						final TwitterFetchCallback cb = (TwitterFetchCallback)callback.get();
						if (cb != null) {
							cb.showRetryMessage(retryTime);
						}
					}
				}
			}
		}
	}
	
	protected void onPreExecute() {		
		// Don't fetch before the stored retry time has passed
		String lastUpdate = "";
		if (callback != null) {
			TwitterFetchCallback cb = (TwitterFetchCallback)callback.get();
			if (cb != null) {
				lastUpdate = cb.getLastUpdate();
			}
		}
		if (!lastUpdate.equals("")) {
			final Date lastTime = parseDate(lastUpdate);
			// Formatting and reparsing now puts both times at second precision in the same format
			// before they are compared.
			final Date currentTime = parseDate(formatRetryTime(0));
			if (lastTime != null && currentTime != null) {
				final int comparison = currentTime.compareTo(lastTime);
				// The current time is still before the stored time, so the callback is told and
				// the task is cancelled. The subclasses' isCancelled checks then skip the request,
				// and the result goes to onCancelled instead of onPostExecute.
				if (comparison < 0) {
					if (callback != null) {
						final TwitterFetchCallback cb = (TwitterFetchCallback)callback.get();
						if (cb != null) {
							cb.onFetchDeferred(lastTime);
						}
					}					
					cancel(true);
				}
				else {
					if (callback != null) {
						final TwitterFetchCallback cb = (TwitterFetchCallback)callback.get();
						if (cb != null) {
							// Once the stored time has passed, showRetryMessage gets an empty
							// string in place of a retry time.
							cb.showRetryMessage("");
						}
					}					
				}
			}					
		}		
	}
}
