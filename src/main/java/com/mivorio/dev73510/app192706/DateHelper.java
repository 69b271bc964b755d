package com.mivorio.dev73510.app192706;

import java.text.ParseException;
import java.util.Date;

/**
 * Dates as the feed tables store them: "yyyy-MM-dd HH:mm:ss" in UTC, so text order is time order.
 */
final class DateHelper {
	private static final String STORED = "yyyy-MM-dd HH:mm:ss";
	private static final String[] FEED_FORMATS = { "EEE, dd MMM yyyy HH:mm:ss Z", "EEE, dd MMM yyyy HH:mm:ss z",
		"yyyy-MM-dd'T'HH:mm:ss.SSSX", "yyyy-MM-dd'T'HH:mm:ssX", "yyyy-MM-dd HH:mm:ss" };

	static String now() {
		return DateFormatCache.getDateFormat(STORED, false).format(new Date());
	}

	static String currentDate() {
		return now();
	}

	/** Null when the text is not a stored date. */
	static Date parse(String text) {
		try {
			return DateFormatCache.getDateFormat(STORED, false).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/** An RSS or Atom date in the stored form; text that is no known date is kept as it is. */
	static String normalizeDate(String text) {
		String trimmed = text.trim();
		for (String format : FEED_FORMATS) {
			try {
				Date date = DateFormatCache.getDateFormat(format, false).parse(trimmed);
				return DateFormatCache.getDateFormat(STORED, false).format(date);
			} catch (ParseException e) {
			}
		}
		return text;
	}
}
