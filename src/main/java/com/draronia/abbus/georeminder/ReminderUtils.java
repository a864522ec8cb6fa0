package com.draronia.abbus.georeminder;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.station.Station;
import com.draronia.abbus.types.ReminderData;
import com.draronia.georeminder.ReminderInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers over the application's ReminderManager, used by the screens that add reminders
 * for a line, a station, a transfer plan or a journey report. At most 10 reminders may be stored.
 */
public class ReminderUtils {

	private static final int MAX_REMINDERS = 10;

	private static final int ADD_SUCCESS = 0;
	private static final int ADD_ALTERED = 1;
	private static final int ADD_NO_COOR = 2;
	private static final int ADD_ENOUGH = 3;

	private ReminderUtils() {
	}

	private static ReminderManager getManager() {
		return AbbusApplication.getInstance().getReminderManager();
	}

	/**
	 * Adds one reminder and returns a code for getAddReminderDesc. A reminder with the same stop
	 * name and coordinates as a stored one updates that row and does not count against the limit.
	 */
	public static int addReminder(ReminderData reminderData) {
		if (!reminderData.isHasLat() || !reminderData.isHasLng()) {
			return ADD_NO_COOR;
		}
		ReminderManager rm = getManager();
		boolean exists = false;
		Cursor cursor = rm.queryAssignReminder(reminderData);
		if (cursor != null) {
			exists = cursor.getCount() > 0;
			cursor.close();
		}
		if (!exists && queryRemindersCount() >= MAX_REMINDERS) {
			return ADD_ENOUGH;
		}
		List<ReminderData> list = new ArrayList<ReminderData>();
		list.add(reminderData);
		rm.addReminders1(list);
		return exists ? ADD_ALTERED : ADD_SUCCESS;
	}

	/**
	 * Adds or updates every reminder of the list; the callers check the limit before.
	 */
	public static void addReminder(List<ReminderData> reminderDatas) {
		getManager().addReminders1(reminderDatas);
	}

	/**
	 * The string id of the toast for a code returned by addReminder(ReminderData).
	 */
	public static int getAddReminderDesc(int code) {
		switch (code) {
		case ADD_SUCCESS:
			return R.string.reminder_set_success;
		case ADD_ALTERED:
			return R.string.reminder_alter_success;
		case ADD_NO_COOR:
			return R.string.reminder_miss_xy_failed;
		case ADD_ENOUGH:
			return R.string.reminder_enough_failed;
		default:
			return R.string.reminder_set_fail;
		}
	}

	/**
	 * Every stored reminder, in any state. Only stop name, coordinates and add time are filled.
	 */
	public static List<ReminderData> getAllReminders() {
		List<ReminderData> list = new ArrayList<ReminderData>();
		Cursor cursor = getManager().queryAllReminders();
		if (cursor != null) {
			list = ReminderData.createListFromCursor(cursor);
			cursor.close();
		}
		return list;
	}

	/**
	 * Counts every stored reminder, in any state.
	 */
	public static int queryRemindersCount() {
		int count = 0;
		Cursor cursor = getManager().queryAllReminders();
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}

	/**
	 * Same stop name and same coordinates.
	 */
	public static boolean isEqualReminderData(ReminderData data1, ReminderData data2) {
		return data1.isEquals(data2);
	}

	/**
	 * True when a reminder of the list lies on the station's coordinates.
	 */
	public static boolean isInReminder(Station station, List<ReminderData> reminders) {
		for (ReminderData reminder : reminders) {
			if (reminder.isEquals(station)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Deletes every reminder whose stop name is stationName.
	 */
	public static void delReminder(String stationName) {
		ReminderManager rm = getManager();
		Cursor cursor = rm.queryAllReminders();
		if (cursor == null) {
			return;
		}
		List<ReminderInfo> infos = ReminderInfo.createListFromCursor(cursor);
		cursor.close();
		for (ReminderInfo info : infos) {
			if (stationName.equals(info.mTitle)) {
				rm.deleteReminder(info.mId);
			}
		}
	}

	public static void popupAddReminderSucessDialog(Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle("提示")
				.setMessage(R.string.reminder_set_success)
				.setPositiveButton(R.string.ok, null)
				.create().show();
	}
}
