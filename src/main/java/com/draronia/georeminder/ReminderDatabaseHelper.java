/*
 * Builds the georeminder.db schema through SQLiteOpenHelper at version 4. First creation and every
 * upgrade run the same per-version steps from 1 up to the target: step 1 recreates the reminders
 * table and step 2 the trackers table, each dropping the old table first, so an upgrade discards
 * all stored rows. Steps 3 and 4 do no work. A failed CREATE is logged and rethrown.
 */
package com.draronia.georeminder;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.draronia.abbus.util.AbbusLogUtil;
import com.draronia.georeminder.ReminderContracts.Reminders;
import com.draronia.georeminder.ReminderContracts.Trackers;

/**
 * Helper class for dealing with the reminder database.
 */
class ReminderDatabaseHelper extends SQLiteOpenHelper {
	private static final String TAG = "ReminderDatabaseHelper";
	
	static final String DB_NAME = "georeminder.db";
	/**
	 * Raising this makes existing installs run onUpgrade, which rebuilds both tables empty.
	 */
	static final int DB_VERSION = 4;

	public ReminderDatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		AbbusLogUtil.e(TAG, "onCreate");
		// Fresh databases reuse the upgrade path; the old version passed in is not read by
		// onUpgrade.
		onUpgrade(db, 0, DB_VERSION);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		AbbusLogUtil.e(TAG, "onUpgrade");
		AbbusLogUtil.e(TAG, "oldVersion = " + oldVersion);
		AbbusLogUtil.e(TAG, "newVersion = " + newVersion);

		// Rebuilds every table from the first version, whatever the old version was.
		for (int v = 1; v <= newVersion; v++) {
			upgradeTo(db, v);
		}
	}

	private void upgradeTo(SQLiteDatabase db, int version) {
		// Versions other than 1 and 2 match no case and change nothing.
		switch (version) {
			case 1:
				createReminderTable(db);
				break;
			case 2:
				createTrackerTable(db);
				break;
		}
	}

	private void createReminderTable(SQLiteDatabase db) {

		try {
	        final String tableName = Reminders.TABLE;
	
	        // Dropping first lets this step run on a database that already has the table, as every
	        // upgrade does.
	        db.execSQL("DROP TABLE IF EXISTS " + tableName);
	
	        // Inserts must supply title, state, loc, cond, date_created, type and station_type, or
	        // the NOT NULL constraints reject the row.
	        db.execSQL("CREATE TABLE " + tableName + "("
	                + Reminders._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
	                + Reminders.TITLE + " TEXT NOT NULL, "
	                + Reminders.DESCRIPTION + " TEXT, "
	                + Reminders.STATIONS + " TEXT, "
	                + Reminders.STATE + " INTEGER NOT NULL, "
	                + Reminders.LOCATION + " TEXT NOT NULL, "
	                + Reminders.CONDITION + " TEXT NOT NULL, "
	                + Reminders.DATE_CREATED + " INTEGER NOT NULL, "
	                + Reminders.DATE_REMINDER + " INTEGER, "
	                + Reminders.DISTANCE_REMINDER + " INTEGER, "
	                + Reminders.TYPE + " INTEGER NOT NULL, "
	                + Reminders.TRANSFER_INDEX + " INTEGER, "
	                + Reminders.STATION_TYPE + " INTEGER NOT NULL, "
	                + Reminders.HASH + " TEXT "
	            + ");");
        } catch (SQLException e) {
            Log.e(ReminderContracts.TAG, "cannot create reminders table");
            // Rethrowing makes the open or upgrade fail rather than leave the table missing.
            throw e;
        }
	}

	private void createTrackerTable(SQLiteDatabase db) {
		
		try {
	        final String tableName = Trackers.TABLE;
	
	        db.execSQL("DROP TABLE IF EXISTS " + tableName);
	
	        // Trackers keep only a location text and a creation time per row.
	        db.execSQL("CREATE TABLE " + tableName + "("
	                + Trackers._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
	                + Trackers.LOCATION + " TEXT NOT NULL, "
	                + Trackers.DATE_CREATED + " INTEGER NOT NULL" + 
	                ");");
	    } catch (SQLException e) {
	        Log.e(ReminderContracts.TAG, "cannot create trackers table");
	        throw e;
	    }
	}
}
