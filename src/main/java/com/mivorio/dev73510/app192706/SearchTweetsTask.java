/*
 * Search-based fetch task that runs the first argument as a search query on the background thread.
 * The query is narrowed by the paging window when one is given, and each result with a profile
 * image URL becomes a TweetItem. It returns null when there are no arguments, no client,
 * cancellation before the request, or a failed request. Failures go to reportError, which
 * publishes them to the UI thread.
 */
package com.mivorio.dev73510.app192706;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import twitter4j.Paging;
import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.Tweet;
import twitter4j.Twitter;
import twitter4j.TwitterException;

final class SearchTweetsTask extends TwitterFetchTask
{	

	public SearchTweetsTask(ConcurrentHashMap params,
			TwitterFetchCallback callback, Paging pagingRef, boolean cancelImages) {
		super(params, callback, pagingRef, cancelImages);
	}

	@Override
	public final List fetchTweets(Twitter twitter, String... args) {
		List statuses = null;
		if (args != null) {
			String search = args[0];
			List rawStatuses = null;
			if (twitter != null && !isCancelled()) {
				Query query = new Query(search);
				if (paging != null) {
		            query.setMaxId(paging.getMaxId());
		            query.setSinceId(paging.getSinceId());					
				}
	            try {
		            QueryResult result = twitter.search(query);
		            if (result != null) {
		            	rawStatuses = result.getTweets();
		            }
	            } catch (TwitterException e) {
					e.printStackTrace();
					reportError(e);
				}					
			}
			if (rawStatuses != null && twitter != null) {
				statuses = new ArrayList();
				Iterator<Tweet> it = rawStatuses.iterator();
				// Cancellation is rechecked for each item, so a cancelled task can return a
				// partial list.
				while(it.hasNext() && !isCancelled()) {
					final Tweet tweet = it.next();
					String profileImageUrl = tweet.getProfileImageUrl();
					if (profileImageUrl != null) {
						statuses.add(new TweetItem(tweet, profileImageUrl));
					}
				}																		
			}						
		}
		return statuses;
	}

}
