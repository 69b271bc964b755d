/*
 * Wraps a stream so skip keeps going until n bytes are passed or the stream ends; ItemSaver's
 * bitmap decoding reads through it.
 */
package com.mivorio.dev73510.app192706;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

final class SkippingInputStream extends FilterInputStream {

	public SkippingInputStream(InputStream inputstream) {
		super(inputstream);
	}

	public final long skip(long n) throws IOException {
        long totalSkipped = 0L;
        long skipped;
        while(totalSkipped < n) {
            skipped = in.skip(n - totalSkipped);
            // With no progress from the inner skip, one byte is read instead; a negative read
            // means end of stream, so the count so far is returned.
            if(skipped == 0L) {
            	if(read() < 0)
            		return totalSkipped;
            	skipped = 1L;
            }
            totalSkipped += skipped;
        }
        return totalSkipped;
	}

}
