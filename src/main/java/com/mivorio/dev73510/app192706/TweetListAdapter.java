/*
 * Adapter that renders TweetItem rows for a ListView. getView inflates a row once and caches its
 * child views in a TweetViewHolder tag. On each call it fills the name, screen name, highlighted
 * text, thumbnail and a relative or absolute date. Item ids come from the tweet ids. Mention,
 * hashtag and URL entities are colored with a highlight color read from resources.
 */
package com.mivorio.dev73510.app192706;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import twitter4j.HashtagEntity;
import twitter4j.URLEntity;
import twitter4j.UserMentionEntity;

public final class TweetListAdapter extends ArrayAdapter
{	
	private Bitmap defaultBitmap = null;
	private boolean imagesLoaded = false;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private Context context;
    private final LayoutInflater inflater;
    private int layoutResId;
    private int descriptionResId;
    private int dateResId;
    private int thumbnailResId;
    private int nameResId;
    private int screenNameResId;
    private ListView listView;
    private boolean showThumbnails;
    private int highlightColor;
    
    public TweetListAdapter(Context context, ArrayList tweets, ListView listView, boolean showThumbnails) 
    {
		// The base ArrayAdapter gets the same row layout and description view id, while getView
		// does all the binding itself.
		super(context, R.layout.twitter_list_row, R.id.twitter_description, tweets);
		this.context = context;
        inflater = LayoutInflater.from(context);
        this.layoutResId = R.layout.twitter_list_row;
        this.descriptionResId = R.id.twitter_description;
        this.dateResId = R.id.twitter_date;
        this.thumbnailResId = R.id.thumbnail;
        this.nameResId = R.id.twitter_name;
        this.screenNameResId = R.id.twitter_screenname;
        this.listView = listView;
        this.showThumbnails = showThumbnails;
        // The early return skips the fallback, so the hard-coded color applies only when resources
        // are missing or the lookup throws NotFoundException.
        Resources res = context.getResources();
        if (res != null) {
        	try {
        		this.highlightColor = res.getColor(R.color.secondary_color);
        		return;
        	}
        	catch(Resources.NotFoundException e) {
        	}
        }	
        // Blue
        this.highlightColor = 0xFF0084C1;
    }

    /**
     * Stable ids let the list keep rows matched across data changes; they depend on getItemId
     * returning the tweet id.
     */
    @Override
    public final boolean hasStableIds() {
      return true;
    }

    /**
     * A null item, or one without data, gives -1.
     */
    @Override
    public final long getItemId(int position) {
        TweetItem tweet = (TweetItem)getItem(position);
        if (tweet != null && tweet.hasData()) {
        	return tweet.getId();
        }
        return -1;
        
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
      View view = null;
      // New rows are inflated without attaching them to the parent, since the list adds them
      // itself; recycled rows already carry their holder tag.
      if (convertView == null) {
        view = inflater.inflate(layoutResId, parent, false);
        if (view != null) {
        	TweetViewHolder holder = new TweetViewHolder();
    		holder.nameView = (TextView) view.findViewById(nameResId);
    		holder.screenNameView = (TextView) view.findViewById(screenNameResId);
    		holder.descriptionView = (TextView) view.findViewById(descriptionResId);
    		holder.dateView = (TextView) view.findViewById(dateResId);
    		holder.thumbnailView = (ImageView) view.findViewById(thumbnailResId);
    		view.setTag(holder);        	
        }
      }
      else {
        view = convertView;
      }
      if (view != null) {
      	TweetViewHolder holder = (TweetViewHolder)view.getTag();
      	Object o = getItem(position);
        if (o != null && holder != null) {
        	TweetItem tweet = (TweetItem)o;
        	if (tweet.hasData()) {
        		if (holder.thumbnailView != null) {
    	                String url = "";
    	                if (tweet.profileImageUrl != null) {
    	                	url = tweet.profileImageUrl;
    	                }
    	                // The image view's tag is set to the requested URL before loading. It is
    	                // cleared only when loadDrawable returns a drawable at once; otherwise the
    	                // image is left to imageCallback.
    	                ImageViewCallback imageCallback = new ImageViewCallback(holder.thumbnailView, url);
    	                holder.thumbnailView.setTag(url);
    	            	Drawable drawable = imageLoader.loadDrawable(url, imageCallback);
    	                if (drawable != null) {
    	                    holder.thumbnailView.setImageDrawable(drawable);
    	                    holder.thumbnailView.setTag(null);
    	                }
                }
        		
        		final String userName = tweet.getUserName();
        		String screenName = tweet.getScreenName();
            	// The screen name gets its @ prefix only when present. When the user name is
            	// empty, as for search results, the screen name moves into the name view and the
            	// second view is blanked. For example, "Ann"/"ann" shows "Ann" and "@ann", while
            	// ""/"bob" shows "@bob" and "".
            	if (!screenName.equals("")) {
            		screenName = "@" + screenName; 
            	} 
            	String displayName = userName;
            	if (userName.equals("")) {
            		displayName = screenName;
            		screenName = "";
            	}
                if (holder.nameView != null) {
                	holder.nameView.setText(displayName);
                }
                if (holder.screenNameView != null) {
                	holder.screenNameView.setText(screenName);
                }
                if (holder.descriptionView != null) {
                	// The text length is captured so colorEntitySpan can pull entity ranges that
                	// run past the end back inside the text.
                	final int maxLength = tweet.getText().length();
                    // The SPANNABLE buffer type lets getText be cast to Spannable below, so color
                    // spans can be added in place.
                    holder.descriptionView.setText(tweet.getText(), TextView.BufferType.SPANNABLE);
                    // Each entity kind is read from whichever of status or tweet is set; a null
                    // array skips that kind.
                    UserMentionEntity[] userMentions = null;
                    if (tweet.status != null) {
                    	userMentions = tweet.status.getUserMentionEntities();
                    }
                    else if (tweet.tweet != null) {
                    	userMentions = tweet.tweet.getUserMentionEntities();
                    }
                    if (userMentions != null) {
                    	Spannable spn = (Spannable)holder.descriptionView.getText();
                    	for(UserMentionEntity entity : userMentions) {
                    		colorEntitySpan(spn, entity.getStart(), entity.getEnd(), maxLength);
                    	}
                    }
                    HashtagEntity[] hashtags = null;
                    if (tweet.status != null) {
                    	hashtags = tweet.status.getHashtagEntities();
                    }
                    else if (tweet.tweet != null) {
                    	hashtags = tweet.tweet.getHashtagEntities();
                    }
                    if (hashtags != null) {
                    	Spannable spn = (Spannable)holder.descriptionView.getText();
                    	for(HashtagEntity entity : hashtags) {
                    		colorEntitySpan(spn, entity.getStart(), entity.getEnd(), maxLength);
                    	}
                    }
                    URLEntity[] urls = null;
                    if (tweet.status != null) {
                    	urls = tweet.status.getURLEntities();
                    }
                    else if (tweet.tweet != null) {
                    	urls = tweet.tweet.getURLEntities();
                    }
                    if (urls != null) {
                    	Spannable spn = (Spannable)holder.descriptionView.getText();
                    	for(URLEntity entity : urls) {
                    		colorEntitySpan(spn, entity.getStart(), entity.getEnd(), maxLength);
                    	}
                    }                                        
                }
                
                if (holder.dateView != null) {
                	Date date = null;
                	if (tweet.status != null) {
                		date = tweet.status.getCreatedAt();
                	}
                	else if (tweet.tweet != null) {
                		date = tweet.tweet.getCreatedAt();
                	}                	
                	
                	// Relative labels are chosen by elapsed milliseconds: under 60000 shows
                	// seconds, under 3600000 minutes, and under 86400000 hours. Under 259200000,
                	// which is three days, shows whole days plus the short time. Each branch sets
                	// the text and returns early.
                	Date currentDate = new Date();
                	if (date != null) {
                		String displayDate = "";
                    	if (context != null) {
                        	// A negative difference, meaning a date in the future, falls through
                        	// to the absolute date and time below, as does a null context.
                        	long difference = currentDate.getTime() - date.getTime(); 
    	                	if (difference >= 0) {
    	                		long seconds = difference / 1000;
    		                	if (difference < 60000) {
    		                		if (seconds >= 0) {
    		                			displayDate = context.getResources().getQuantityString(R.plurals.seconds_ago, (int) seconds, seconds);
    		            				holder.dateView.setText(displayDate);
    		            				return view;
    		                		}
    		                	}
    		                	else if (difference < 3600000) {
    		                		// Example: a tweet 90 seconds old is 90000 ms, past the
    		                		// seconds branch, and gives 1 for minutes_ago. The count is
    		                		// cast to int to select the plural and is also passed as the
    		                		// format argument.
    		                		long minutes = difference / 60000;
    		                		if (minutes >= 0) {
    			                		displayDate = context.getResources().getQuantityString(R.plurals.minutes_ago, (int) minutes, minutes);
    		            				holder.dateView.setText(displayDate);
    		            				return view;
    		                		}
    		                	}
    		                	else if (difference < 86400000) {
    		                		long hours = difference / 3600000;
    		                		if (hours >= 0) {
    		                			displayDate = context.getResources().getQuantityString(R.plurals.hours_ago, (int) hours, hours);
    		            				holder.dateView.setText(displayDate);
    		            				return view;
    		                		}
    		                	}
    		                	else if (difference < 259200000) {
    		                		long days = difference / 86400000;
    		                		if (days >= 0) {
    		                			displayDate = context.getResources().getQuantityString(R.plurals.days_ago, (int) days, days);
                	                	final String timeString = DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
    			                		displayDate += " - " + timeString;
    		            				holder.dateView.setText(displayDate);
    		            				return view;	    		                			
    		                		}
    		                	}
                    		}
                		}
	                	// Reached for tweets three days or older, for future dates and for a null
	                	// context: a medium date followed by the short time.
	                	DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
	                	displayDate = dateFormat.format(date);
	                	displayDate += " - " + DateFormat.getTimeInstance(DateFormat.SHORT).format(date);		
	                	holder.dateView.setText(displayDate);		                	
                	} else {
                		// Without a date, the text is emptied so a recycled row does not keep the
                		// previous date.
                		holder.dateView.setText("");
                	}
                }
        	}
        }
      }
      return view;
    }
    
    /**
     * Colors the range from start to end with the highlight color and ignores negative positions.
     * With maxLength 20 and an entity from 15 to 22, the offset is 2 and the span becomes 13 to
     * 20. A range still outside the text throws IndexOutOfBoundsException, which is swallowed so
     * only that one highlight is lost.
     */
    private void colorEntitySpan(Spannable spn, int start, int end, int maxLength)
    {
    	if (spn != null && start >= 0 && end >= 0) {
    		// Shift the span back when the entity end runs past the text
    		final int offset = end > maxLength ? end - maxLength : 0;
        	try {
        		spn.setSpan( 
            		   new ForegroundColorSpan(highlightColor),
            		   start - offset, end - offset, 
            		   Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	}
        	catch(IndexOutOfBoundsException e) {    			
        	}
    	}
    }
}
