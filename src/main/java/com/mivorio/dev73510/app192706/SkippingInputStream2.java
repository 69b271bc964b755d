/*
 * Wraps an input stream so that skip keeps going until the requested count is reached or the
 * stream ends.
 */
package com.mivorio.dev73510.app192706;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

final class SkippingInputStream2 extends FilterInputStream {
	public SkippingInputStream2(final InputStream in) {
		super(in);
	}

	@Override
	public final long skip(final long bytesToSkip) throws IOException {
		long totalSkipped = 0L;
		while (totalSkipped < bytesToSkip) {
			long skipped = in.skip(bytesToSkip - totalSkipped);
			// The wrapped skip may return 0 before the end; reading one byte then either makes
			// progress or shows end of stream. Example: in skip(100), if the wrapped skip returns
			// 60 and then 0, one byte is read to reach 61 and the loop goes on.
			if (skipped == 0L) {
				int b = read();
				if (b < 0) {
					break; 
				} else {
					skipped = 1;
				}
			}
			totalSkipped += skipped;
		}
		return totalSkipped;
	}
}
