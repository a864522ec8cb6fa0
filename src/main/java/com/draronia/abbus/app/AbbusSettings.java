package com.draronia.abbus.app;

import android.os.Environment;

/**
 * Values shared across the app: reminder choices, green-trip group kinds, fixed URLs and SD-card
 * paths.
 */
public class AbbusSettings {

	/**
	 * Reminder distances in metres, read at the same index as REMINDER_DISTANCE_DES. The last
	 * entry is the arrival reminder (state 0).
	 */
	public static final int[] REMINDER_DISTANCE = { 300, 500, 1000, 100 };

	public static final String[] REMINDER_DISTANCE_DES = { "提前300米", "提前500米", "提前1000米", "到站时提醒" };

	public static final int REMINDER_DEFAULT_DISTANCE_INDEX = 1;

	/**
	 * Reminder types: 1 vibrate, 2 ring, 3 ring and vibrate.
	 */
	public static final int[] REMINDER_TYPES = { 1, 2, 3 };

	public static final String[] REMINDER_TYPE_DES = { "振动", "铃声", "铃声加振动" };

	public static final int REMINDER_DEFAULT_TYPE_INDEX = 1;

	/**
	 * Green-trip group types sent as "type": province, star, school, country-wide.
	 */
	public static final String[] GROUPTYPE = { "1", "2", "3", "4" };

	/**
	 * Group list sort orders sent as "sort": rank list, search.
	 */
	public static final String[] GROUPSORT = { "1", "2" };

	/**
	 * Links in the activity area: [0] opens the green-trip home; links containing the prefix are
	 * not loaded.
	 */
	public static final String AB_AVTIVE_URL_PREFIX = "http://gj.transit.example/platform/app/";

	public static final String[] AB_AVTIVE_URLS = { AB_AVTIVE_URL_PREFIX + "greentrip.d" };

	/**
	 * Command links in the ticket page: close, share, subway map.
	 */
	public static final String[] TICKET_SEARCH_URLS = { "http://transit.example/ticket/close.d",
			"http://transit.example/ticket/share.d", "http://transit.example/ticket/subway.d" };

	/**
	 * Minutes from now within which a transfer search asks for real-time data.
	 */
	public static final int TIME_LIMIT = 30;

	public static final String SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

	public static final String IMAGE_DIR_PATH = SDCARD_PATH + "/draronia";

	/**
	 * Ends with a separator: the data file name is appended to it.
	 */
	public static final String OFFLINE_DATA_DIR_PATH = IMAGE_DIR_PATH + "/offlinedata/";

	/**
	 * Where the last search was started from, sent with the next request as log_* parameters.
	 */
	public static class WEBIO_LOG_VALUSE {
		public static String LINE_FROM = "input";
		public static String STAT_FROM = "input";
		public static String TRANSLIST_FROM = "input";
		public static String TRANSTAB_STAR = "input";
		public static String TRANSTAB_END = "input";
	}
}
