/*
 * Hands out SimpleDateFormat instances set to UTC, cached per thread by pattern. Each thread has
 * its own map because SimpleDateFormat is not thread-safe. The map sits behind a SoftReference, so
 * the collector may drop it under memory pressure and the next call builds a new one.
 */
package com.mivorio.dev73510.app192706;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class DateFormatCache {

	private static final ThreadLocal formatCache = new SoftMapThreadLocal();

	@SuppressWarnings("unchecked")
	public static SimpleDateFormat getDateFormat(final String format, boolean useDefaultLocale) {
		Map<String, SimpleDateFormat> map = (Map<String, SimpleDateFormat>) ((SoftReference) formatCache.get()).get();
		if (map == null) {
			map = new HashMap<String, SimpleDateFormat>();
			formatCache.set(new SoftReference<Map<String, SimpleDateFormat>>(map));
		}
		// The key is the pattern alone: the locale chosen when a pattern is first created on a
		// thread is the one later calls on that thread get, whatever useDefaultLocale they pass.
		SimpleDateFormat sdf = map.get(format);
		if (sdf == null) {
			sdf = useDefaultLocale ? new SimpleDateFormat(format, Locale.getDefault()) : new SimpleDateFormat(format, Locale.US);
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			map.put(format, sdf);
		}
		return sdf;
	}
}
