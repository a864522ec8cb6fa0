/*
 * Stores and reads usage statistics through StatisticsDataBaseAdapter. Each static method builds a
 * new adapter on the application instance, opens it, does one operation and closes it before
 * returning. insert writes one row, insertThread runs that write on its own thread, getAllRecords
 * reads the stored records and deleteAllOldRecords calls the adapter's deleteALL.
 */
package com.draronia.abbus.util;

import android.content.ContentValues;
import android.database.SQLException;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.db.AbbusContract;
import com.draronia.abbus.db.StatisticsDataBaseAdapter;
import com.draronia.abbus.types.Group;
import com.draronia.abbus.types.StatisticsData;

public class StatisticsDataLogger extends AbbusContract {

	private static final String TAG = "StatisticsDataLogger";

	public static boolean insert(String activityName, int actionId,
			String item, String extra) throws SQLException {
		ContentValues value = new ContentValues();
		StatisticsDataBaseAdapter sdb = new StatisticsDataBaseAdapter(
				AbbusApplication.getInstance());
		sdb.open();
		
		value.put("activity_name", activityName);
		// The action id is stored in text form, so 3 is written as "3".
		value.put("action_id", String.valueOf(actionId));
		value.put("item", item);
		value.put("extra", extra);
		// The adapter's result is kept so it can be returned after the adapter is closed.
		boolean result = sdb.insert(value);
		sdb.close();
		return result;
	}

	/**
	 * Each thread performs one insert with the values captured by its constructor;
	 * android.database.SQLException is unchecked, so a failed write ends the thread.
	 */
	public static class insertThread extends Thread {
		String activityName = null;
		int actionId = 1;
		String item = null;
		String extra = null;

		public insertThread(String activityName, int actionId, String item,
				String extra) {
			this.activityName = activityName;
			this.actionId = actionId;
			this.item = item;
			this.extra = extra;
		}

		@Override
		public void run() {
			StatisticsDataLogger.insert(activityName, actionId, item, extra);
		}
	}

	public static Group<StatisticsData> getAllRecords() throws SQLException {
		Group<StatisticsData> recordList = new Group<StatisticsData>();
		StatisticsDataBaseAdapter sdb = new StatisticsDataBaseAdapter(
				AbbusApplication.getInstance());
		sdb.open();
		// The empty group made above is replaced by the adapter's own result.
		recordList = sdb.getStatisticRecords();
		sdb.close();
		return recordList;
	}

	public static void deleteAllOldRecords() throws SQLException {
		StatisticsDataBaseAdapter sdb = new StatisticsDataBaseAdapter(
				AbbusApplication.getInstance());
		sdb.open();
		sdb.deleteALL();
		sdb.close();
	}

}
