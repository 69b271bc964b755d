/*
 * Timeline fetch task that loads the timeline of the screen name given as the first argument,
 * using the paging window when one is set. Each status becomes a TweetItem carrying its author's
 * profile image URL. Null comes back for missing arguments, no client, cancellation before the
 * call, or a failed call, which is passed to reportError. Cancellation during conversion leaves a
 * partial list.
 */
package com.mivorio.dev73510.app192706;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import twitter4j.Paging;

import twitter4j.Twitter;
import twitter4j.TwitterException;

final class UserTimelineTask extends TwitterFetchTask {

	public UserTimelineTask(ConcurrentHashMap params,
			TwitterFetchCallback callback, Paging pagingRef, boolean cancelImages) {
		super(params, callback, pagingRef, cancelImages);
	}

	@Override
	public final List fetchTweets(Twitter twitter, String... args) {
		List statuses = null;
		if (args != null) {
			String screenName = args[0];
			List rawStatuses = null;
			if (twitter != null && !isCancelled()) {
				try {
		            if (paging != null) {
		            	rawStatuses = twitter.getUserTimeline(screenName, paging);
		            }
		            else {
		            	rawStatuses = twitter.getUserTimeline(screenName);
		            }           
	            } catch (TwitterException e) {
					e.printStackTrace();
					reportError(e);
				}					
			}
			if (rawStatuses != null && twitter != null) {
				statuses = new ArrayList();
				Iterator<twitter4j.Status> it = rawStatuses.iterator();
				while(it.hasNext() && !isCancelled()) {
					twitter4j.Status status = it.next();
					String profileImageUrl;
					// A retweet is replaced by the status it retweets, so the row shows the
					// original author, text and avatar.
					if (status.isRetweet()) {
						twitter4j.Status retweetedStatus = status.getRetweetedStatus();
						if (retweetedStatus != null) {
							status = retweetedStatus;
						}
					}
					profileImageUrl = status.getUser().getProfileImageURL().toString();
					if (profileImageUrl != null) {
						statuses.add(new TweetItem(status, profileImageUrl));
					}
				}																		
			}						
		}
		return statuses;
	}
}
