/*
 * Uniform view over one entry that wraps either a timeline Status or a search Tweet; each
 * constructor sets one and leaves the other null. Every getter checks the Status first, then the
 * Tweet. When neither is set, getters fall back to an empty string or -1, which is what hasData
 * and hasId detect.
 */
package com.mivorio.dev73510.app192706;

import twitter4j.Status;
import twitter4j.Tweet;
import twitter4j.User;

public final class TweetItem {
	
	public final String profileImageUrl;
	
	Status status = null;
	Tweet tweet = null;
	
	public TweetItem(final Status status, final String profileImageUrl) {
		this.status = status;
		this.profileImageUrl = profileImageUrl;
		this.tweet = null;
	}
	
	public TweetItem(final Tweet tweet, final String profileImageUrl) {
		this.status = null;
		this.profileImageUrl = profileImageUrl;
		this.tweet = tweet;
	}
	
	public final boolean hasData() {
		return status != null || tweet != null;
	}
	
	public final long getId() {
		long id = -1;
		if (status != null) {
			id = status.getId();
		}
		else if (tweet != null) {
			id = tweet.getId();
		}		
		return id;
	}
	
	/**
	 * Relies on getId returning -1 as its no-data marker.
	 */
	public final boolean hasId() {
		return getId() != -1;
	}

	public final String getUserName() {
		String name = "";
		if (status != null) {
			final User user = status.getUser();
			if (user != null) {
				name = user.getName();
			}
		}
		// Not set for tweets
		return name;
	}
	
	public final String getScreenName() {
		String name = "";
		if (status != null) {
			final User user = status.getUser();
			if (user != null) {
				name = user.getScreenName();
			}
		}
		else if (tweet != null) {
			name = tweet.getFromUser();
		}		
		return name;		
	}
	
	public final String getText() {
		String displayText = "";
		if (status != null) {
			displayText = status.getText();
		}
		else if (tweet != null) {
			displayText = tweet.getText();
		}
		return displayText;		
	}

	public final String getDisplayText() {
		// For example, text "hi", name "Ann" and screen name "ann" give "hi -- Ann (@ann)"; a
		// search Tweet has an empty name, so that part is blank.
		return hasData() ? getText() + " -- " + getUserName() + " (@" + getScreenName() + ")" : "";
	}
	
	public final String getTweetUrl(boolean useAppUrl) {
		String url = "";
		if (hasData()) {
			String screenName = getScreenName();
			final long id = getId();
			// The app form needs only the id, while the web form combines the screen name and id
			// into the mobile status path.
			url = useAppUrl ? "twitter://tweet?status_id=" + id : "https://mobile.twitter.com/" + screenName + "/status/" + id;
		}
		return url;
	}

    public final String getUserUrl(boolean useAppUrl) {
		return hasData() ? (useAppUrl ? ("twitter://user?screen_name=" + getScreenName()) : ("https://mobile.twitter.com/" + getScreenName())) : "";
	}

}
