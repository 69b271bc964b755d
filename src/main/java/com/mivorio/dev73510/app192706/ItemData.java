/*
 * Gathers the fields of one feed item while the path handlers fire; ItemSaver reads it when the
 * item ends and calls reset after a failed element. putField is the single entry point: it routes
 * by field name, resolves relative link and media URLs against a base built from the feed and item
 * xml:base values, joins repeated description and content text with a space, and normalizes dates
 * through DateHelper. The feed base survives reset; the item base does not.
 */
package com.mivorio.dev73510.app192706;

import android.content.ContentResolver;

public final class ItemData {

	ItemData(ContentResolver resolver, long channelId)
	{
		this.resolver = resolver;
		this.channelId = channelId;
		// Taken once per ItemData, so every item without its own pubdate shares this value, which
		// ItemSaver compares against to fall back to updated.
		defaultPubDate = DateHelper.currentDate();
		reset();
		// Set after reset because reset never touches the feed base.
		feedBaseUrl = "";
	}

    public final void reset()
    {
        title = "";
        link = "";
        mediaLink = "";
        thumbUrl = "";
        description = "";
        content = "";
        pubDate = defaultPubDate;
        updated = "";
        encoded = "";
        baseUrl = "";
        valid = true;
    }

    public final void putField(String fld, String val)
    {
        // Names are matched by reference, not equals: the literals the handlers pass are interned
        // and match, but a name built at run time would match nothing and be dropped.
        if(fld == "title")
        {
            title = val;
        } else
        if(fld == "link")
        {
            if(val.startsWith("/"))
                val = val.substring(1);
            if(val != null)
                if(!baseUrl.equals("") && val.indexOf("://") == -1)
                    link = baseUrl + "/" + val;
                else
                    link = val;
            // Strips NUL characters from the stored link.
            link = link.replaceAll("\0", "");
        } else
        if(fld == "media_link")
        {
            if(val.startsWith("/"))
                val = val.substring(1);
            if(val != null)
                if(!baseUrl.equals("") && val.indexOf("://") == -1)
                    mediaLink = baseUrl + "/" + val;
                else
                    mediaLink = val;
            mediaLink = mediaLink.replaceAll("\0", "");
        } else
        if(fld == "description")
        {
            // Each further value is appended after one space, so calls with a and b give a b.
            if(!description.equals(""))
                description += " ";
            description += val;
        } else
        if(fld == "content")
        {
            if(!content.equals(""))
                content += " ";
            content += val;
        } else
        if(fld == "pubdate")
            pubDate = DateHelper.normalizeDate(val);
        else
        if(fld == "updated")
            updated = DateHelper.normalizeDate(val);
        else
        if(fld == "thumb")
            thumbUrl = val;
        else
        if(fld == "encoded")
        {
            encoded = val;
        } else
        {
		    if(fld == "xmlbase") {
                if(val.startsWith("/"))
                    val = val.substring(1);
                if(val.endsWith("/"))
                	val = val.substring(0, val.length()-1);
                if(baseUrl.equals(""))
                    if(!feedBaseUrl.equals(""))
                        baseUrl = feedBaseUrl + "/" + val;
                    else
                        baseUrl = val;
                else
                    baseUrl += "/"  + val;
    		}
		    else if(fld == "feed_xmlbase") {
		    	int nPos = val.lastIndexOf("/");
		    	if(nPos != -1 && !val.startsWith("//", nPos - 1) && val.indexOf(".", nPos) != -1)
		    		val = val.substring(0, nPos);
		    	// A trailing slash is removed so later joins add exactly one.
		    	if(val.endsWith("/"))
		    		val = val.substring(0, val.length()-1);
		    	feedBaseUrl = val;
		    }
        }
    }

    boolean valid;
    long channelId;
    String defaultPubDate;
    ContentResolver resolver;
	String title;
	String description;
	String content;
	String link;
	String pubDate;
	String updated;
	String thumbUrl;
	String encoded;
	String mediaLink;
	private String baseUrl;
	private String feedBaseUrl;
}
