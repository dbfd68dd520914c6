package com.dalrero.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text for the sessions table and the stats screens.
 */
public class DateUtils {

	/**
	 * Stored form of start_date and end_date: read back to the second, and sorted as text in date
	 * order.
	 */
	private static final String FULL_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public static String dateToFullString(Date date) {
		return new SimpleDateFormat(FULL_FORMAT, Locale.US).format(date);
	}

	/**
	 * Text that does not parse gives null.
	 */
	public static Date stringToFullDate(String date) {
		try {
			return new SimpleDateFormat(FULL_FORMAT, Locale.US).parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Readable day, date and time, e.g. "Wed, Dec 16, 2026 5:59 PM".
	 */
	public static String dateToMacFormatString(Date date) {
		return new SimpleDateFormat("EEE, MMM d, yyyy h:mm a", Locale.US).format(date);
	}

	/**
	 * Today's sessions show as "Today" with their time; older ones show their day.
	 */
	public static String getNiceDate(Date date) {
		if (Tools.isToday(date)) {
			return "Today " + new SimpleDateFormat("h:mm a", Locale.US).format(date);
		}
		return new SimpleDateFormat("MMM d, yyyy", Locale.US).format(date);
	}
}
