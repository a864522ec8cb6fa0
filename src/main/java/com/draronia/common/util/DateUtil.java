package com.draronia.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 时间工具
 */
public class DateUtil {

	/** The format of the server's and the app's date-time strings, e.g. "2014-06-03 00:00:00". */
	private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" in the device's time zone. Null or text that does not parse
	 * gives 0.
	 */
	public static long getTimeMillis(String time) {
		return getTimeMillis(time, DEFAULT_PATTERN);
	}

	/**
	 * Parses time with the given pattern. Null or text that does not parse gives 0.
	 */
	public static long getTimeMillis(String time, String pattern) {
		if (time == null) {
			return 0;
		}
		try {
			return new SimpleDateFormat(pattern).parse(time.trim()).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/**
	 * Now, in the given pattern: getCurrentDay("yyyy-MM-dd") gives e.g. "2014-06-03".
	 */
	public static String getCurrentDay(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/**
	 * Now as "yyyy-MM-dd HH:mm:ss".
	 */
	public static String getCurrentDayTime() {
		return getCurrentDay(DEFAULT_PATTERN);
	}

	/**
	 * Now as "HH:mm:ss".
	 */
	public static String getCurrentTime() {
		return getCurrentDay("HH:mm:ss");
	}

	/**
	 * Formats a time given in milliseconds, e.g. getSomeDay(t, "HH:mm").
	 */
	public static String getSomeDay(long timeMillis, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(timeMillis));
	}

	/**
	 * Formats a time given as epoch seconds in text, the form BusOnLine keeps its station times
	 * in: "1401724800" with "HH:mm" gives "00:00" in UTC+8. Text that is not a number gives "".
	 */
	public static String formatDate(String timeSeconds, String pattern) {
		try {
			long seconds = Long.parseLong(timeSeconds.trim());
			return getSomeDay(seconds * 1000, pattern);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Minutes between now and hour:minute today, as a positive number whichever comes first.
	 */
	public static int diffMinuFromSelectTime(int hour, int minute) {
		Calendar now = Calendar.getInstance();
		int nowMinutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		return Math.abs(hour * 60 + minute - nowMinutes);
	}

	/**
	 * The time is seconds since midnight in text, as TransferListActivity sends it ("75600" is
	 * 21:00). True from 21:00 up to, not including, 06:00. Text that is not a number gives false.
	 */
	public static boolean isTimeFrom21to6(String secondsOfDay) {
		try {
			long seconds = Long.parseLong(secondsOfDay.trim());
			return seconds >= 21 * 3600 || seconds < 6 * 3600;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The earliest of the "HH:mm" times, returned as given. Entries that do not parse are
	 * skipped; no usable entry gives "".
	 */
	public static String getEarliestTime(List<String> times) {
		String result = "";
		int best = Integer.MAX_VALUE;
		if (times != null) {
			for (String time : times) {
				int minutes = toMinutesOfDay(time);
				if (minutes >= 0 && minutes < best) {
					best = minutes;
					result = time;
				}
			}
		}
		return result;
	}

	/**
	 * The latest of the "HH:mm" times, returned as given. Entries that do not parse are skipped;
	 * no usable entry gives "".
	 */
	public static String getLatestTime(List<String> times) {
		String result = "";
		int best = -1;
		if (times != null) {
			for (String time : times) {
				int minutes = toMinutesOfDay(time);
				if (minutes > best) {
					best = minutes;
					result = time;
				}
			}
		}
		return result;
	}

	/**
	 * "05:30" gives 330; text that is not "H:mm" or "HH:mm" gives -1.
	 */
	private static int toMinutesOfDay(String time) {
		if (time == null) {
			return -1;
		}
		String[] parts = time.trim().split(":");
		if (parts.length < 2) {
			return -1;
		}
		try {
			return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
