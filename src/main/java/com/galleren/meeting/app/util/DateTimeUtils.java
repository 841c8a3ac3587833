/*
 * Formats and parses times in one fixed pattern. A new SimpleDateFormat is created on each call,
 * because that class is not thread-safe when shared.
 */
package com.galleren.meeting.app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times are kept as "yyyy-MM-dd HH:mm:ss", the layout of the server's meeting times, so formatted
 * strings compare in time order.
 */
public class DateTimeUtils {

	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	public static String format(Date date) {
		return new SimpleDateFormat(PATTERN, Locale.CHINA).format(date);
	}

	/**
	 * Text that does not match the pattern throws ParseException to the caller.
	 */
	public static Date parse(String str) throws ParseException {
		return new SimpleDateFormat(PATTERN, Locale.CHINA).parse(str);
	}

	/**
	 * "2014-10-01 09:08:22" gives "2014-10-01 09:08"; shorter text is returned as it is.
	 */
	public static String trimToMinutes(String str) {
		if (str == null) {
			return "";
		}
		// 16 is the length of "yyyy-MM-dd HH:mm", so only the seconds are cut off.
		return str.length() > 16 ? str.substring(0, 16) : str;
	}

	public static int getYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/** 1 to 12 */
	public static int getMonth() {
		// Calendar counts months from 0 for January, hence the +1.
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}
}
