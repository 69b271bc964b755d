package com.mivorio.dev73510.app192706;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import twitter4j.Paging;

public interface TwitterFetchCallback 
{
	// Time before which no fetch should start, or "" if there is none
	String getLastUpdate();
	void showRetryMessage(String message);
	void onTweetsLoaded(List<TweetItem> tweets, HashMap<CharSequence, String> extraParams, boolean cancelImages, Paging paging);
	void onFetchDeferred(Date lastTime);
}
