package com.valdanor.groupon.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date helpers. The server sends its dates as text in {@link #SERVER_PATTERN}.
 */
public class DateUtils {

	public static final String SERVER_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Today's date in the given pattern, e.g. "2012-03-01" for "yyyy-MM-dd".
	 */
	public static String getNow(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/**
	 * Parses a server date such as "2012-03-01 18:30:00". Returns null when the text does not
	 * match the pattern.
	 */
	public static Date parse(String date) {
		try {
			return new SimpleDateFormat(SERVER_PATTERN).parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}
}
