/*
 * Converts between epoch milliseconds, Date objects and locale-formatted date strings, and formats
 * the current moment. Methods taking a Context use the device's Android date format, while the
 * rest use java.text formats for the default locale. The two weekday variants build their text on
 * ToDateShorFormat. Every method is static and keeps no state.
 */
package net.calretor.android.framework.util;

import android.content.Context;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * DateUtil
 *
 */
public class DateUtil {
	/**
	 * ConvertToDate
	 * @param context
	 * @param stringDate
	 * @return Date
	 */
	public static Date ConvertToDate(Context context, String stringDate) {
		// result starts as the current moment, so an empty string or a failed parse returns now
		// rather than null.
		Date result = new Date();
		if (stringDate.length() > 0) {
			try {
				java.text.DateFormat dateFormat = android.text.format.DateFormat
						.getDateFormat(context);
				result = dateFormat.parse(stringDate);
			} catch (ParseException e) {
				// The parse error is only printed, so the caller cannot tell a bad string from
				// today's date.
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * ConvertLongToDateString
	 * @param dateLong
	 * @return String
	 */
	public static String ConvertLongToDateString(long dateLong) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(dateLong);
		// Date.toLocaleString gives both date and time in the default locale.
		return calendar.getTime().toLocaleString();
	}

	/**
	 * ConvertLongToDateShortString
	 * @param dateLong
	 * @return String
	 */
	public static String ConvertLongToDateShortString(long dateLong) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(dateLong);
		java.text.DateFormat fmt = java.text.DateFormat.getDateInstance();
		return fmt.format(calendar.getTime());
	}

	/**
	 * ConvertLongToDate
	 * @param dateLong
	 * @return Date
	 */
	public static Date ConvertLongToDate(long dateLong) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(dateLong);
		return calendar.getTime();
	}

	/**
	 * ToDateShorFormat
	 * @return String
	 */
	public static String ToDateShorFormat() {
		DateFormat fmt = DateFormat.getDateInstance(); // 当前默认时区
		Date now = new Date();
		return fmt.format(now);
	}
	
	/**
	 * ToDateLongFormat
	 * @return String
	 */
	public static String ToDateLongFormat() {
		Calendar cal = Calendar.getInstance();
		// "%1$ta" appends the abbreviated weekday of cal in brackets, e.g. the short date followed
		// by "[Mon]".
		return String
				.format(ToDateShorFormat() + "[%1$ta]", cal);
	}
	
	/**
	 * ToDateLongFormatFullWeek
	 * @return String
	 */
	public static String ToDateLongFormatFullWeek() {
		Calendar cal = Calendar.getInstance();
		// "%1$tA" appends the full weekday name instead, e.g. "[Monday]".
		return String
				.format(ToDateShorFormat() + "[%1$tA]", cal);
	}

	/**
	 * ToDateTimeShorFormat
	 * @return String
	 */
	public static String ToDateTimeShorFormat() {
		Date date = new Date();
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
				DateFormat.MEDIUM);
		return df.format(date);
	}

	/**
	 * ToDateTimeVeryShorFormat
	 * @return String
	 */
	public static String ToDateTimeVeryShorFormat() {
		Date date = new Date();
		// SHORT date paired with MEDIUM time, so only the date part is shortened.
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT,
				DateFormat.MEDIUM);
		return df.format(date);
	}

	/**
	 * ConvertToString
	 * @param context Context
	 * @param year int
	 * @param monthOfYear int
	 * @param dayOfMonth int
	 * @return String
	 */
	public static String ConvertToString(Context context, int year,
			int monthOfYear, int dayOfMonth) {
		java.text.DateFormat dateFormat = android.text.format.DateFormat
				.getDateFormat(context);

		// This Date constructor takes years since 1900 and a zero-based month, so 2020, 0, 15
		// gives January 15, 2020; out-of-range days roll over, e.g. day 32 of month 0 becomes
		// February 1.
		Date dt = new Date(year - 1900, monthOfYear, dayOfMonth);

		return dateFormat.format(dt);
	}
}
