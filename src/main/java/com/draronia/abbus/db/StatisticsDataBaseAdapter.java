/*
 * Stores app usage statistics as rows of the SQLite table statisticsDatabase and reads them back.
 * A caller calls open() first, which keeps a writable database in mDB. It then calls insert,
 * getStatisticRecords or deleteALL, and finally close(). Each of these uses mDB and so fails with
 * a NullPointerException if open() has not run. Every database step runs inside
 * synchronized(sLock), a static lock shared by all instances, so separate adapters never touch the
 * table at the same time. The ACTION, ITEM and EXTRA constants are public values of the kinds
 * stored in the action id, item and extra columns.
 */
package com.draronia.abbus.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.types.Group;
import com.draronia.abbus.types.StatisticsData;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StatisticsDataBaseAdapter extends AbbusContract {

	private static final String TAG = "StatiticsDataBaseAdapter";
	private Context context;
	/**
	 * Formats the addtime stamp as fixed-width year-month-day hour:minute:second text in the
	 * default time zone, so stamps sort as text in time order. SimpleDateFormat is not
	 * thread-safe; this shared instance is used only inside insert under sLock, which serializes
	 * access to it.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private AbbusDatabase mDBHelper;
	private SQLiteDatabase mDB;
	/**
	 * Static lock taken from the application's database helper when the class loads, so
	 * AbbusApplication.getInstance() must already exist by then. Because it is static, all adapter
	 * instances, and any other code synchronizing on that helper, serialize against each other.
	 */
	private static Object sLock = AbbusApplication.getInstance().getDbHelper();

	/**
	 * Numeric action ids; the menu ids lie apart in the 3410 to 3416 range.
	 */
	public static final int ACTION_WEBIO = 1;

	public static final int ACTION_ACTIVITY_START = 2;

	public static final int ACTION_ACTIVITY_END = 3;

	public static final int ACTION_APPLICATION_START = 4;

	public static final int ACTION_APPLICATION_END = 5;

	public static final int ACTION_GET_LOCATION = 6;

	public static final int ACTION_SELECTE_MAP = 7;

	public static final int ACTION_FAVORITE = 8;

	public static final int ACTION_FAVORITE_CANCEL = 9;

	public static final int ACTION_BUTTON_ONCLICK = 17;

	public static final int ACTION_LISTVIEW_ONCLICK = 18;

	public static final int ACTION_RADIOGROUP_ONCLICK = 19;

	public static final int ACTION_BUILDER_ONCLICK = 20;

	public static final int ACTION_DOWNLOAD_ABLIFE = 21;
	public static final int ACTION_REMINDER = 22;
	public static final int ACTOIN_SWITCH_EASY_GO_HOME = 24;
	public static final int ACTOIN_TRANSFER_EASY_GO_HOME = 24;
	
	public static final int ACTOIN_LOCATION_ANDROID = 30;
	public static final int ACTOIN_LOCATION_BAIDUSDK = 31;
	public static final int ACTOIN_LOCATION_BAIDUMAP = 32;
	
	public static final int ACTION_QUERY_CONFIG = 33;


	
	public static final int ACTION_MENU_VIEW_MAP = 3410;
	public static final int ACTION_MENU_CORRECT = 3411;
	public static final int ACTION_MENU_HOMEPAGE = 3412;
	public static final int ACTION_MENU_ABOUT = 3413;
	public static final int ACTION_MENU_SWITCH_CITY = 3414;
	public static final int ACTION_MENU_AROUND = 3415;
	public static final int ACTION_MENU_SEND_MESSAGE = 3416;

	public static final String ITEM_WEBIO = "webio";

	public static final String ITEM_ACTIVITY_START = "activity_start";

	public static final String ITEM_ACTIVITY_END = "activity_end";

	public static final String ITEM_APPLICATION_START = "application_start";

	public static final String ITEM_APPLICATION_END = "application_end";

	public static final String ITEM_GET_LOCATION = "get_location";

	public static final String ITEM_SELECTE_LOCATION = "selecte_location";

	public static final String ITEM_FAVORITE = "favorite_insert";

	public static final String ITEM_FAVORITE_CANCEL = "favorite_delete";

	public static final String ITEM_LOCATION_ANDROID = "item_location_android";

	public static final String ITEM_LOCATION_BAIDUSD = "item_location_baidusd";
	
	public static final String ITEM_LOCATION_BAIDUMAP = "item_location_baidumap";
	
	
	public static final String ITEM_MENU_VIEW_MAP = "view_map";

	public static final String ITEM_MENU_CORRECT = "correct";

	public static final String ITEM_MENU_HOMEPAGE = "return_homepage";

	public static final String ITEM_MENU_ABOUT = "about_us";

	public static final String ITEM_MENU_SWITCH_CITY = "switch_city";

	public static final String ITEM_MENU_AROUND = "around";

	public static final String ITEM_MENU_SEND_MESSAGE = "send_message";

	public static final String ITEM_REMINDER = "reminder";

	public static final String ITEM_SWITCH_EASY_GO_HOME = "switch_easy_go_home";
	
	public static final String ITEM_TRANSFER_EASY_GO_HOME = "transfer_by_easy_go_home";
		
	public static final String ITEM_DOWNLOAD_ABLIFE = "download_ablife";

	public static final String EXTRA_WEBIO = "take_time";

	public static final String EXTRA_ACTIVITY_START = "start_activity";

	public static final String EXTRA_ACTIVITY_END = "end_activity";

	public static final String EXTRA_APPLICATION_START = "start_application";

	public static final String EXTRA_APPLICATION_END = "end_application";

	public static final String EXTRA_GET_LOCATION = "get_my_location";

	public static final String EXTRA_SELECTE_LOCATION = "select_my_location_from_map";

	/**
	 * Null, so a record built with it stores SQL NULL in its extra column and reads back with a
	 * null extra.
	 */
	public static final String EXTRA_NOTHING = null;

	
	
	
	/**
	 * Only keeps the context; no database is opened until open().
	 */
	public StatisticsDataBaseAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Builds a fresh AbbusDatabase helper on each call and keeps its writable database in mDB for
	 * the other methods.
	 */
	public void open() throws SQLException {
		synchronized (sLock) {
			mDBHelper = new AbbusDatabase(context);
			mDB = mDBHelper.getWritableDatabase();
		}
	}

	/**
	 * Closes only the database kept by open(); after this, insert, deleteALL and
	 * getStatisticRecords fail until open() runs again.
	 */
	public void close() throws SQLException {
		synchronized (sLock) {
			mDB.close();
		}
	}
	
	/**
	 * Stamps the record with the current time and inserts it. Returns true when SQLite gives a
	 * positive row id; insert reports failure as -1, which gives false.
	 */
	public boolean insert(ContentValues value) {
		synchronized (sLock) {
			long time = System.currentTimeMillis();
			String addTime = sdf.format(new Date(time));
			// Writes into the caller's ContentValues, replacing any addtime the caller set.
			value.put("addtime", addTime);
			return mDB.insert("statisticsDatabase", null, value) > 0;
		}
	}

	/**
	 * A null where clause deletes every row; the result is the deleted count, so an already empty
	 * table gives false.
	 */
	public boolean deleteALL() {
		synchronized (sLock) {
			return mDB.delete("statisticsDatabase", null, null) > 0;
		}
	}

	/**
	 * Returns all rows in ascending _id order as StatisticsData, or null if the query gives no
	 * cursor.
	 */
	public Group<StatisticsData> getStatisticRecords() {
		synchronized (sLock) {
			Group<StatisticsData> recordList = new Group<StatisticsData>();
			Cursor mCursor = mDB.query("statisticsDatabase", null, null, null,
					null, null, " _id asc");
			if (mCursor == null) {
				recordList = null;
			} else {

				if (mCursor != null) {

					// On an empty table moveToFirst fails and isAfterLast is already true, so the
					// loop is skipped and an empty Group is returned.
					mCursor.moveToFirst();
					while (!mCursor.isAfterLast()) {
						StatisticsData s = new StatisticsData();
						// Columns are read by position: column 0 is not read, then activity name,
						// action id, item, extra and addtime come from columns 1 to 5, so the
						// table's column order must match.
						s.setActivityName(mCursor.getString(1));
						s.setActionId(mCursor.getInt(2));
						s.setItem(mCursor.getString(3));
						s.setExtra(mCursor.getString(4));
						s.setAddTime(mCursor.getString(5));
						recordList.add(s);
						mCursor.moveToNext();
					}

				}
				// Closed before returning because the records are already copied out.
				mCursor.close();
			}
			return recordList;
		}

	}
}
