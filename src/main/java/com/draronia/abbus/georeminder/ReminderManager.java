/*
 * Wraps the reminder and tracker tables of the content provider in ReminderContracts. Reminders
 * are rows with a title, a "lat,lng" loc string, a numeric state and a cond string of the form
 * "$distance<N". The methods insert, update, delete and query these rows with selection strings,
 * and the query methods return raw cursors that the caller must close. Several write methods then
 * send the refresh broadcast so that listening UI can reload. addReminder removes duplicates by
 * title and loc before inserting, and settings such as the distance index and the ringtone are
 * forwarded to SettingsManager.
 */
package com.draronia.abbus.georeminder;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.manager.SettingsManager;
import com.draronia.abbus.types.ReminderData;
import com.draronia.georeminder.ReminderContracts;
import com.draronia.georeminder.ReminderInfo;

import java.util.Date;
import java.util.List;

public class ReminderManager {

	private Context mContext;
	private SettingsManager mSettingsManager;

	public ReminderManager(Context context) {
		mContext = context;
		mSettingsManager = AbbusApplication.getInstance().getSettingsManager();
	}

	/**
	 * Reads the single row of the Trackers LATEST query, whose loc column holds integer
	 * microdegrees as "lat,lng"; for example, "31230000,121470000" becomes 31.23 and 121.47. It
	 * returns null when the cursor is null, when it does not hold exactly one row, or when either
	 * coordinate is not above zero.
	 */
	public Location getLatestLocation() {
		Location ret = null;
		Cursor c = mContext.getContentResolver().query(
				ReminderContracts.Trackers.LATEST, null, null, null, null);
		if (c != null && c.getCount() == 1) {
			c.moveToFirst();
			String locStr = c.getString(c
					.getColumnIndexOrThrow("loc"));
			String[] t = locStr.split(",");
			double lat = Integer.parseInt(t[0]) / 1E6;
			double lng = Integer.parseInt(t[1]) / 1E6;
			if (lat > 0 && lng > 0) {
				ret = new Location("Reminder");
				ret.setLatitude(lat);
				ret.setLongitude(lng);
			}
		}

		// The cursor is closed on every path, including when the row count did not match.
		if (c != null) {
			c.close();
		}
		return ret;
	}

	public void deleteReminder(long id) {
		mContext.getContentResolver().delete(
				ReminderContracts.Reminders.CONTENT_URI,
				"_id=?",
				new String[] { String.valueOf(id) });

		mContext.sendBroadcast(new Intent("com.draronia.abbus.action.refresh.more..receiver"));
	}

	public void clearAllReminders() {
		mContext.getContentResolver().delete(
				ReminderContracts.Reminders.CONTENT_URI, null, null);
		mContext.sendBroadcast(new Intent("com.draronia.abbus.action.refresh.more..receiver"));
	}

	/**
	 * Only state, cond and hash are written. cond is rebuilt from mNotifyDistance, so a distance
	 * of 500 stores "$distance<500".
	 */
	public void updateReminderState(ReminderInfo modifiedInfo) {
		long id = modifiedInfo.mId;
		String where = "_id=?";
		String[] selectArgs = new String[] { String.valueOf(id) };
		ContentValues values = new ContentValues();
		values.put("state", modifiedInfo.mState);
		values.put("cond", "$distance<" + modifiedInfo.mNotifyDistance);
		values.put("hash", modifiedInfo.mHash);
		mContext.getContentResolver().update(
				ReminderContracts.Reminders.CONTENT_URI, values, where,
				selectArgs);

		// update ui
		mContext.sendBroadcast(new Intent("com.draronia.abbus.action.refresh.more..receiver"));
	}

	/**
	 * There is no selection here, so every reminder row gets the same cond whatever its state.
	 */
	public void updateAllReminderDistance(int newDistance) {
		ContentValues values = new ContentValues();
		// 将所有的数据中的提醒距离更新为newDistance
		values.put("cond", "$distance<" + newDistance);

		mContext.getContentResolver().update(
				ReminderContracts.Reminders.CONTENT_URI, values, null, null);

		// 更新ui
		mContext.sendBroadcast(new Intent("com.draronia.abbus.action.refresh.more..receiver"));
	}

	/**
	 * Deletes rows with state 1 whose date_created is earlier than today's midnight, computed from
	 * the device clock; date_created is compared with the millisecond value from getTime.
	 */
	public void clearAllPastReminders() {
		// 清除今天以前的所有过时的提醒
		Date d = new Date(System.currentTimeMillis());
		// 恢复到0点
		d.setHours(0);
		d.setMinutes(0);
		d.setSeconds(0);
		long today = d.getTime();
		mContext.getContentResolver().delete(
				ReminderContracts.Reminders.CONTENT_URI,
				"state=? AND date_created<?",
				new String[] { String.valueOf(1),
						String.valueOf(today) });
	}

	/**
	 * Uses the same filter as clearAllPastReminders but keeps the rows. Each row gets state 0 and
	 * notify distance -1, so its cond becomes "$distance<-1", and updateReminderState sends one
	 * refresh broadcast per row.
	 */
	public void pauseAllPastReminders() {
		// 暂停今天以前的所有过时的提醒
		Date d = new Date(System.currentTimeMillis());
		// 恢复到0点
		d.setHours(0);
		d.setMinutes(0);
		d.setSeconds(0);
		long today = d.getTime();
		Cursor cursor = mContext
				.getContentResolver()
				.query(ReminderContracts.Reminders.CONTENT_URI,
						null,
						"state=? AND date_created<?",
						new String[] {
								String.valueOf(1),
								String.valueOf(today) }, null);
		List<ReminderInfo> pauseList = ReminderInfo.createListFromCursor(cursor);
		for (ReminderInfo reminderInfo : pauseList) {
			reminderInfo.mState = 0;
			reminderInfo.mNotifyDistance = -1;
			updateReminderState(reminderInfo);
		}
	}

	/**
	 * The caller owns the returned cursor and must close it. State 1 selects rows here, and state
	 * 0 selects them in queryPauseReminders.
	 */
	public Cursor queryInProgressReminders() {
		return mContext.getContentResolver().query(
				ReminderContracts.Reminders.CONTENT_URI,
				null,
				"state=?",
				new String[] { String.valueOf(1) },
				null);
	}

	public Cursor queryPauseReminders() {
		return mContext.getContentResolver().query(
				ReminderContracts.Reminders.CONTENT_URI,
				null,
				"state=?",
				new String[] { String.valueOf(0) },
				null);
	}

	public Cursor queryAllReminders() {
		return mContext.getContentResolver().query(
				ReminderContracts.Reminders.CONTENT_URI, null, null, null, null);
	}

	/**
	 * Returns rows in state 0, 1, 2 or 3, newest date_created first; rows in any other state are
	 * left out.
	 */
	public Cursor queryInNorFailedReminders() {
		Cursor cursor;
		cursor = mContext
				.getContentResolver()
				.query(ReminderContracts.Reminders.CONTENT_URI,
						null,
						"state=? OR state=? OR state=? OR state=?",
						new String[] {
								String.valueOf(1),
								String.valueOf(2),
								String.valueOf(0),
								String.valueOf(3) },
						"date_created desc");
		return cursor;
	}

	/**
	 * Matches on title and on a loc built the same way addReminder stores it, so the lat and long
	 * must format to identical strings for a row to match.
	 */
	public Cursor queryAssignReminder(ReminderData reminder) {
		String where = "title=? AND loc=?";
		Cursor cursor = mContext.getContentResolver().query(
				ReminderContracts.Reminders.CONTENT_URI,
				null,
				where,
				new String[] {
						reminder.getStopName(),
						reminder.getCoordLat() + ","
								+ reminder.getCoordLong() }, null);
		return cursor;
	}


	public Cursor queryInProgressReminderByHashAndType(String hash, int type) {
		String where = "hash=? AND type=? AND state=?";
		return mContext.getContentResolver().query(ReminderContracts.Reminders.CONTENT_URI,
				null,
				where,
				new String[] {
				hash, type + "", "1" }, null);
	}

	/**
	 * Adds or updates each item through addReminder, then sends one refresh broadcast for the
	 * whole list and prints every stored row through delPrintCursor.
	 */
	public void addReminders1(List<ReminderData> list) {
		ReminderData reminderInfo;
		for (int i = 0; i < list.size(); i++) {
			reminderInfo = list.get(i);
			addReminder(reminderInfo);
		}
		mContext.sendBroadcast(new Intent("com.draronia.abbus.action.refresh.more..receiver"));
		delPrintCursor();
	}

	/**
	 * A new row is inserted only when isHase finds no row with the same title and loc. Otherwise
	 * the existing row's state, notify distance and possibly hash are updated through
	 * updateReminderState, which also broadcasts; a fresh insert sends no broadcast from here.
	 */
	public void addReminder(ReminderData reminder) {
		if (!isHase(reminder)) {
			ContentValues values = new ContentValues();
			values.put("title", reminder.getStopName());
			values.put("desc", reminder.getLineName());
			values.put("state", reminder.getState());
			values.put("stations", reminder.getStations());
			values.put(
					"loc",
					reminder.getCoordLat() + "," + reminder.getCoordLong());
			values.put("cond",
					"$distance<" + reminder.getNotifyDistance());
			values.put("distance_reminder",
					reminder.getReminderDistance());
			values.put("date_created", reminder.getAddTime());
			values.put("data_reminder", reminder.getReminderTime());
			values.put("type", reminder.getType());
			values.put("hash", reminder.getHash());
			values.put("transfer_index", reminder.getIndex());
			values.put("station_type", reminder.getStationType());

			mContext.getContentResolver().insert(
					ReminderContracts.Reminders.CONTENT_URI, values);
		} else {
			ReminderInfo existInfo = getReminderInfoEquals(reminder);
			existInfo.mState = reminder.getState();
			existInfo.mNotifyDistance = reminder.getNotifyDistance();
			// The stored hash is replaced only when both the incoming and the existing hash are
			// non-empty and differ, so an empty incoming hash never overwrites a stored one.
			if (!TextUtils.isEmpty(reminder.getHash())
					&& !TextUtils.isEmpty(existInfo.mHash)
					&& !reminder.getHash().equals(existInfo.mHash)) {
				existInfo.mHash = reminder.getHash();
			}
			updateReminderState(existInfo);
		}
	}

	public void clearAllTrackers() {
		mContext.getContentResolver().delete(
				ReminderContracts.Trackers.CONTENT_URI, null, null);
	}

	private ReminderInfo getReminderInfoEquals(ReminderData reminder) {
		ReminderInfo reminderInfo = null;
		String where = "title=? AND loc=?";
		Cursor cursor = mContext.getContentResolver().query(
				ReminderContracts.Reminders.CONTENT_URI,
				null,
				where,
				new String[] {
						reminder.getStopName(),
						reminder.getCoordLat() + ","
								+ reminder.getCoordLong() }, null);
		// When several rows share title and loc, only the first row of the cursor is used; null is
		// returned when no row matches.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			reminderInfo = ReminderInfo.createFromCursor(cursor);
			cursor.close();
		}
		return reminderInfo;
	}

	/**
	 * Returns true when queryAssignReminder finds at least one row; a null cursor counts as no
	 * match.
	 */
	private boolean isHase(ReminderData reminder) {
		boolean isHase = false;
		Cursor cursor = queryAssignReminder(reminder);
		if (cursor != null) {
			int count = cursor.getCount();
			cursor.close();
			if (count > 0) {
				isHase = true;
			}
		}
		return isHase;
	}

	/**
	 * Works like isTransferReminder but also requires state 1.
	 */
	public boolean isReminderInProgress(String hash, int type) {
		String where = "hash=? AND type=? AND state=?";
		Cursor cursor = mContext.getContentResolver().query(
				ReminderContracts.Reminders.CONTENT_URI,
				null,
				where,
				new String[] {
						hash, type + "",
						"1" }, null);
		boolean isExist = false;
		if (cursor != null) {
			int count = cursor.getCount();
			cursor.close();
			if (count > 0) {
				isExist = true;
			}
		}
		return isExist;
	}

	public boolean isTransferReminder(String hash, int type) {
		String where = "hash=? AND type=?";
		Cursor cursor = mContext.getContentResolver().query(
				ReminderContracts.Reminders.CONTENT_URI,
				null,
				where,
				new String[] {
						hash, type + "" }, null);
		boolean isExist = false;
		if (cursor != null) {
			int count = cursor.getCount();
			cursor.close();
			if (count > 0) {
				isExist = true;
			}
		}
		return isExist;
	}

	protected void setReminderDistanceIndex(int index) {
		mSettingsManager.setReminderDistanceIndex(index);
	}

	protected int getReminderDistanceIndex() {
		return mSettingsManager.getReminderDistanceIndex();
	}

	public void setReminderTypeIndex(int index) {
		mSettingsManager.setReminderTypeIndex(index);
	}

	public int getReminderTypeIndex() {
		return mSettingsManager.getReminderTypeIndex();
	}

	/**
	 * 设置提醒的铃声uri
	 */
	public void setReminderSong(Uri uri) {
		mSettingsManager.setReminderSong(uri);
	}

	/**
	 * 获取提醒的铃声uri
	 */
	public Uri getReminderSong() {
		return mSettingsManager.getReminderSong();
	}

	/**
	 * Expects a non-null cursor and prints the title, loc and state of each row to standard
	 * output, joined with no separator.
	 */
	private void delPrintCursor(Cursor cursor) {
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				StringBuilder builder = new StringBuilder();
				builder.append(
						String.valueOf(ReminderInfo.getString(cursor,
								"title"))).append(
						String.valueOf(ReminderInfo.getString(cursor,
								"loc"))).append(
						String.valueOf(ReminderInfo.getString(cursor,
								"state")));
				System.out.println(builder.toString());
				cursor.moveToNext();
			}
		}
	}

	private void delPrintCursor() {
		Cursor cursor = mContext.getContentResolver().query(
				ReminderContracts.Reminders.CONTENT_URI, null, null, null, null);
		delPrintCursor(cursor);
		cursor.close();
	}
}
