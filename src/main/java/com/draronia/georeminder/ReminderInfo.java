/*
 * Holds one reminder row in memory and moves it between a database cursor and a Parcel.
 * createFromCursor reads each column by name through lenient helpers that return -1 or an empty
 * string instead of throwing, splits the stored location into integer latitude and longitude, and
 * pulls a notify distance out of the condition text; createListFromCursor applies it to each row.
 * The Parcel constructor and writeToParcel must keep the same field order. getLocation and
 * getStateDesc turn stored fields into a Location and a display label.
 */
package com.draronia.georeminder;

import android.database.Cursor;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.common.types.AbType;
import com.draronia.georeminder.ReminderContracts.Reminders;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReminderInfo implements AbType, Parcelable {
	public long mId;
	public int mState;
	public String mTitle;
	public String mDescription;
	public String mStations;
	/**
	 * Degrees times one million as an int, so 39.9042 is stored as 39904200.
	 */
	public int mLatE6;
	public int mLngE6;
	public int mReminderDistance;
	/**
	 * Parsed from the condition column, or -1 when the condition has no distance clause.
	 */
	public int mNotifyDistance;
	public long mCreated;
	public int mType;
	public String mHash;
	public int mIndex;
	public int mStationType;

	/**
	 * Read from the data_reminder column.
	 */
	public long mReminderTime;
	
	public static final Parcelable.Creator<ReminderInfo> CREATOR
			= new Parcelable.Creator<ReminderInfo>() {
		public ReminderInfo createFromParcel(Parcel in) {
			return new ReminderInfo(in);
		}

		public ReminderInfo[] newArray(int size) {
			return new ReminderInfo[size];
		}
	};
	
	/**
	 * Only createFromCursor uses this and fills every field itself.
	 */
	private ReminderInfo() {
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
	 * every later field.
	 */
	private ReminderInfo(Parcel in) {
		mId = in.readLong();
		mState = in.readInt();
		mTitle = in.readString();
        mDescription = in.readString();
        mLatE6 = in.readInt();
        mLngE6 = in.readInt();
        mNotifyDistance = in.readInt();
        mReminderDistance = in.readInt();
        mCreated = in.readLong();
        mReminderTime = in.readLong();
        mStations = in.readString();
        mType = in.readInt();
        mHash = in.readString();
        mIndex = in.readInt();
        mStationType = in.readInt();
	}
	
	public static ReminderInfo createFromCursor(Cursor cursor) {
		ReminderInfo ri = new ReminderInfo();
		ri.mId = getLong(cursor,Reminders._ID);
		ri.mState = getInt(cursor, Reminders.STATE);
		ri.mTitle = getString(cursor, Reminders.TITLE);
		ri.mDescription = getString(cursor, Reminders.DESCRIPTION);
		ri.mStations = getString(cursor, Reminders.STATIONS);
		// The column must hold "lat,lng" as integers, such as "39904200,116407400", giving
		// 39904200 and 116407400; without a comma, geo[1] throws.
		String[] geo = getString(cursor, Reminders.LOCATION)
				.split(",");
		ri.mLatE6 = parserInt(geo[0]);
		ri.mLngE6 = parserInt(geo[1]);
		String s = getString(cursor, Reminders.CONDITION);
		// The whole condition must match: "$distance<500" gives group 2 "500" and a notify
		// distance of 500, while "$distance=500" gives -1. The comparison sign in group 1 is not
		// kept, and the character class also accepts "|".
		Pattern p = Pattern.compile("\\$distance([<|>])([0-9]+)");
		Matcher matcher = p.matcher(s);
		if (matcher.matches()) {
			ri.mNotifyDistance = parserInt(matcher.group(2));
		} else {
			ri.mNotifyDistance = -1;
		}
		ri.mReminderDistance = getInt(cursor, Reminders.DISTANCE_REMINDER);
		ri.mCreated = getLong(cursor, Reminders.DATE_CREATED);
		ri.mReminderTime = getLong(cursor, Reminders.DATE_REMINDER);
		ri.mType = getInt(cursor, Reminders.TYPE);
		ri.mHash = getString(cursor, Reminders.HASH);
		ri.mIndex = getInt(cursor, Reminders.TRANSFER_INDEX);
		ri.mStationType = getInt(cursor, Reminders.STATION_TYPE);
		return ri;
	}
	
	public static List<ReminderInfo> createListFromCursor(Cursor cursor) {
		List<ReminderInfo> list = new ArrayList<ReminderInfo>();
		// An empty cursor yields an empty list. The loop starts at the first row and leaves the
		// cursor after the last; closing it is left to the caller.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while(!cursor.isAfterLast()) {
				list.add(createFromCursor(cursor));
				cursor.moveToNext();
			}
		}
		return list;
	}
	

	public static long getLong(Cursor c, String col) {
	
		// Returns -1 when the column is absent or the read fails, so -1 also stands for an error.
		long l = -1;
		try {
			int index = c.getColumnIndexOrThrow(col);
			l = c.getLong(index);
		} catch (Exception e) {

			e.printStackTrace();
		}
		return l;
	}

	public static int getInt(Cursor c, String col) {
		int i = -1;
		try {
			int index = c.getColumnIndexOrThrow(col);
			i = c.getInt(index);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}

	public static int parserInt(String number) {
		int result = -1;
		try {
			// Leading and trailing spaces are trimmed; text such as "12a", or null, gives -1.
			result = Integer.parseInt(number.trim());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public static String getString(Cursor c, String col) {
		// Returns an empty string only when the column is absent or the read throws.
		String string = "";
		try {
			string = c.getString(c.getColumnIndexOrThrow(col));
		} catch (Exception e) {
			System.out.println(e.toString());
		}
		return string;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Must match the read order in the Parcel constructor field for field.
		out.writeLong(mId);
		out.writeInt(mState);
		out.writeString(mTitle);
		out.writeString(mDescription);
		out.writeInt(mLatE6);
		out.writeInt(mLngE6);
		out.writeInt(mNotifyDistance);
		out.writeInt(mReminderDistance);
		out.writeLong(mCreated);
		out.writeLong(mReminderTime);
		out.writeString(mStations);
		out.writeInt(mType);
		out.writeString(mHash);
		out.writeInt(mIndex);
		out.writeInt(mStationType);
	}

	@Override
	public String toString() {
		return "ReminderInfo [mId=" + mId + ", mState=" + mState + ", mTitle="
				+ mTitle + ", mDescription=" + mDescription + ", mStations" + mStations+ ", mLatE6="
				+ mLatE6 + ", mLngE6=" + mLngE6 + ", mNotifyDistance="
				+ mNotifyDistance + ", mCreated=" + mCreated + ", mType="
				+ mType + ", mHash=" + mHash + ", mIndex=" + mIndex + ", mStationType=" + mStationType +
				", mReminderTime=" + mReminderTime + ", mReminderDistance=" + mReminderDistance + "]";
	}

	public Location getLocation() {
		Location l = new Location(ReminderContracts.TAG);
		// Scales back to degrees: 39904200 / 1E6 is 39.9042.
		l.setLatitude(mLatE6 / 1E6);
		l.setLongitude(mLngE6 / 1E6);
		return l;
	}
	
	/**
	 * Complete and pending have fixed text, in-progress comes from a string resource, and every
	 * other state, including STATE_FAIL, gets the pending text.
	 */
	public String getStateDesc() {
		if (mState == Reminders.STATE_COMPLETE) {
			return "已提醒";
		} else if(mState == Reminders.STATE_IN_PROGRESS) {
			return AbbusApplication.getInstance().getResources().getString(R.string.reminder_runing);
		} else if(mState == Reminders.STATE_PENDING) {
			return "已暂停";
		} else {
			return "已暂停";
		}
	}

}
