/*
 * Loads a stored entry thumbnail for a list row: execute gets one content URI, doInBackground
 * opens and decodes it through the adapter's context, and onPostExecute caches any bitmap under
 * the URI string. The ImageView is held weakly so a discarded view can be collected, and the image
 * is applied only while the view's tag is still this task.
 */
package com.mivorio.dev73510.app192706;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Decodes one content URI into a bitmap off the UI thread, stores it in FeedEntryAdapter's cache
 * and shows it only if the target view still carries this task as its tag.
 */
final class ThumbnailLoadTask extends AsyncTask
{

    @Override
    protected final Object doInBackground(Object[] params)
    {
    	return decodeUri((Uri[]) params);
    }
    
    @Override
    protected final void onPostExecute(Object result)
    {
    	Bitmap bitmap = (Bitmap) result;
        if(bitmap != null) {
        	// Cached by URI string even when the view has moved on.
        	FeedEntryAdapter.putBitmap(uri.toString(), bitmap);
        }
        if(viewRef != null) {
        	ImageView imageview = (ImageView)viewRef.get();
        	// A reused view carries a different tag, so this task leaves it alone; on a match a
        	// failed decode shows the default feed icon and the tag is cleared.
        	if(imageview != null && this == imageview.getTag())
        	{
        		if(bitmap != null)
        			imageview.setImageBitmap(bitmap);
        		else
                    imageview.setImageResource(R.drawable.rss_feed_default);
        		imageview.setTag(null);
        	}
        }
    }

    public ThumbnailLoadTask(FeedEntryAdapter adapter, ImageView view) {
        this.adapter = adapter;
        viewRef = new WeakReference(view);
    }
    
    final FeedEntryAdapter adapter;

    private Bitmap decodeUri(Uri[] uris)
    {
        // Only the first URI is used; it is kept in a field so onPostExecute, running later on the
        // UI thread, has the cache key.
        uri = uris[0];
        Bitmap bitmap;
    	InputStream stream = null;
        BufferedInputStream bufferedStream;
        try {
            stream = adapter.context.getContentResolver().openInputStream(uri);
            bufferedStream = new BufferedInputStream(stream, 4096);
            bitmap = BitmapFactory.decodeStream(bufferedStream);
            bufferedStream.close();
            stream.close();
            return bitmap;
        } catch (Exception ex) {
        	try {
        		if(stream != null)
        			stream.close();
        	} catch (Exception closeEx) { }
        	return null;
        }
    }
	
	private Uri uri;
	
    private final WeakReference viewRef;
}
