/*
 * Replacement for the maker's utilities library (com.tormevel.utilities can't be had): date formatting
 * in local time with SimpleDateFormat patterns; "" means the default pattern.
 */
package com.tormevel.utilities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class util_Date {

	private static final String DEFAULT_FORMAT = "HH:mm - dd MMM yyyy";

	/** A Unix time in seconds, formatted; callers always pass flag false. */
	public static String getDatePHP(long seconds, String format, boolean flag) {
		return getDate(seconds * 1000, format, flag);
	}

	/** A time in milliseconds, formatted; callers always pass flag false. */
	public static String getDate(long millis, String format, boolean flag) {
		return new SimpleDateFormat(format.length() == 0 ? DEFAULT_FORMAT : format, Locale.getDefault())
				.format(new Date(millis));
	}
}
