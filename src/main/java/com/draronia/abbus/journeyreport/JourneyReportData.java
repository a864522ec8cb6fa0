/*
 * Holds the full state of one journey report: the bus line, the user's current position, the
 * stations of the report, the start and end station names, progress and award counters, the finish
 * flag, and the gone distance, time and average speed. It travels between components as a
 * Parcelable; the award receiver, for example, reads it from an intent extra. writeToParcel and
 * the Parcel constructor must list the fields in the same order. Helpers turn times and distances
 * into display strings, derive a clamped average speed, and choose the arrival station.
 */
package com.draronia.abbus.journeyreport;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.draronia.abbus.line.LineList;
import com.draronia.abbus.station.Station;
import com.draronia.abbus.util.AssertUtils;
import com.draronia.common.types.AbType;
import com.draronia.common.util.ParcelUtils;
import com.draronia.common.util.ParserUtils;
import com.draronia.common.util.Utils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class JourneyReportData implements AbType, Parcelable {
	public static final String JOURNEY_REPORTING_FINISH = "报站结束";
	public static final String JOURNEY_REPORTING = "报站中";
	public static final String ARRIVE_STATION_STR = "已到达";
	public static final String RUNNING_TO_NEXT_STATION_STR = "下站开往";

	/**
	 * These codes are not final and are written into mFinishFlag, which starts at -1 and so
	 * matches none of them.
	 */
	public static int FINISH_FLAG_ARRIVED_END = 200;
	public static int FINISH_FLAG_USER_FORCE_EXIT = 501;
	public static int FINISH_FLAG_EXCEPTION_LONG_TIME_NO_LOCATE = 303;
	public static int FINISH_FLAG_EXCEPTION_LONG_TIME_NO_MOVE = 301;
	public static int FINISH_FLAG_EXCEPTION_OFF_LINE = 302;

	/*
	 * 状态变量
	 */
	public boolean mIsSeeJourneyReportRecord;
	public boolean mIsFinish;
	public boolean mIsGetAward;
	public boolean mIsTransferJourneyReport;

	public LineList.BusLine mBusLine = new LineList.BusLine();
	public UserCurrentPosition mUserCurrentPosition = new UserCurrentPosition();
	public List<Station> mJourneyReportStations = new ArrayList<Station>();

	public String mJourneyReportStartStation = "";
	private String mJourneyReportEndStation = "";

	public String mSpeedPercent = "";
	public String mId;
	public int mFinishFlag = -1;
	public long mExpectedArriveTime = -1;

	public float mUndoneDistance;
	public int mUndoneStationCount;
	public int mAddCoin;
	public int mAddScore;
	public int mPassStationCount;
	public int mHelpPeopleCount;
	public int mFlow;
	public int mCarbon;

	private long mGoneTime;
	private float mAverageSpeed;
	private float mGoneDistance;

	public boolean isHasJourneyReportEndStation() {
		return !TextUtils.isEmpty(mJourneyReportEndStation);
	}

	/**
	 * A report counts as finished either when its flag is set or when JourneyReportService is not
	 * running, so a stopped service reads as finished even while mIsFinish is false.
	 */
	public boolean isFinish(Context context) {
		return mIsFinish
				|| !Utils.isServiceRunning(context,
						JourneyReportService.class.getName());
	}

	/**
	 * Speed is gone distance divided by gone time in float arithmetic, and it is clamped between
	 * DEFAULT_AVERAGE_VELOCITY (2) and MAX_VELOCITY (15). Only values inside that range are
	 * rounded to one decimal, through a format-and-parse round trip. For example, 100 / 30 =
	 * 3.333, which becomes "3.3" and then 3.3. A positive distance with zero time gives Infinity,
	 * which is clamped to 15.
	 */
	public void setSpeed() {
		float speed = getGoneDistance() / getGoneTime();
		if (speed > JourneyReportConfigManager.MAX_VELOCITY) {
			speed = JourneyReportConfigManager.MAX_VELOCITY;
		} else if (speed < JourneyReportConfigManager.DEFAULT_AVERAGE_VELOCITY) {
			speed = JourneyReportConfigManager.DEFAULT_AVERAGE_VELOCITY;
		} else {
			DecimalFormat df = new DecimalFormat("#0.0");
			String speedStr = df.format(speed);
			speed = ParserUtils.parserFloat(speedStr);
		}
		setAverageSpeed(speed);
	}

	/**
	 * A non-positive time gives an empty string. Any other time is shown as 24-hour "HH:mm" in the
	 * device's default time zone.
	 */
	public String getTimeDes(long timeMillions) {
		if (timeMillions <= 0) {
			return "";
		}
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		String timeStr = sdf.format(new Date(timeMillions));
		return timeStr;
	}

	/**
	 * Distances under 100 are raised to 100, then divided by 1000 and shown with one decimal and
	 * no unit. For example, 50 gives "0.1" and 1234 gives "1.2".
	 */
	public String getDistanceDesc(float numFloat) {
		if (numFloat < 100) {
			numFloat = 100;
		}
		StringBuffer sb = new StringBuffer();
		DecimalFormat df = new DecimalFormat("#0.0");
		sb.append(df.format(numFloat / 1000));
		return sb.toString();
	}

	/**
	 * The write order here is the read order of the Parcel constructor. A field added on one side
	 * must be added at the same position on the other.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		ParcelUtils.writeBooleanToParcel(out, mIsSeeJourneyReportRecord);
		ParcelUtils.writeBooleanToParcel(out, mIsFinish);
		ParcelUtils.writeBooleanToParcel(out, mIsGetAward);
		ParcelUtils.writeBooleanToParcel(out, mIsTransferJourneyReport);

		out.writeParcelable(mBusLine, flags);
		out.writeParcelable(mUserCurrentPosition, flags);
		out.writeList(mJourneyReportStations);

		ParcelUtils.writeStringToParcel(out, mJourneyReportStartStation);
		// The end station is written through its getter and read back through its setter, so both
		// sides go through the same accessors.
		ParcelUtils.writeStringToParcel(out, getJourneyReportEndStation());

		ParcelUtils.writeStringToParcel(out, mSpeedPercent);
		ParcelUtils.writeStringToParcel(out, mId);

		out.writeInt(mFinishFlag);
		out.writeInt(mUndoneStationCount);
		out.writeInt(mAddCoin);
		out.writeInt(mAddScore);
		out.writeInt(mPassStationCount);
		out.writeInt(mHelpPeopleCount);
		out.writeInt(mFlow);
		out.writeInt(mCarbon);

		// getAverageSpeed replaces a stored value of 0 or less with 2. After a round trip, an
		// unset speed therefore arrives as 2, not 0.
		out.writeFloat(getAverageSpeed());
		out.writeFloat(mUndoneDistance);
		out.writeFloat(getGoneDistance());
		out.writeLong(mExpectedArriveTime);
		out.writeLong(getGoneTime());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public JourneyReportData() {
	}

	/**
	 * Fields are restored in exactly the order writeToParcel emitted them.
	 */
	public JourneyReportData(Parcel in) {

		mIsSeeJourneyReportRecord = ParcelUtils.readBooleanFromParcel(in);
		mIsFinish = ParcelUtils.readBooleanFromParcel(in);
		mIsGetAward = ParcelUtils.readBooleanFromParcel(in);
		mIsTransferJourneyReport = ParcelUtils.readBooleanFromParcel(in);

		mBusLine = in.readParcelable(LineList.BusLine.class.getClassLoader());
		mUserCurrentPosition = in
				.readParcelable(UserCurrentPosition.class.getClassLoader());
		// readList appends into the list made by the field initializer, which has already run, so
		// the list is never null here.
		in.readList(mJourneyReportStations, Station.class.getClassLoader());

		mJourneyReportStartStation = ParcelUtils.readStringFromParcel(in);
		setJourneyReportEndStation(ParcelUtils.readStringFromParcel(in));

		mSpeedPercent = ParcelUtils.readStringFromParcel(in);
		mId = ParcelUtils.readStringFromParcel(in);

		mFinishFlag = in.readInt();
		mUndoneStationCount = in.readInt();
		mAddCoin = in.readInt();
		mAddScore = in.readInt();

		mPassStationCount = in.readInt();
		mHelpPeopleCount = in.readInt();
		mFlow = in.readInt();
		mCarbon = in.readInt();

		setAverageSpeed(in.readFloat());
		mUndoneDistance = in.readFloat();
		setGoneDistance(in.readFloat());
		mExpectedArriveTime = in.readLong();

		setGoneTime(in.readLong());
	}

	public static final Parcelable.Creator<JourneyReportData> CREATOR = new Parcelable.Creator<JourneyReportData>() {
		public JourneyReportData createFromParcel(Parcel in) {
			return new JourneyReportData(in);
		}

		public JourneyReportData[] newArray(int size) {
			return new JourneyReportData[size];
		}
	};

	/**
	 * Only a subset of fields is printed, followed by the position's own text. A null position,
	 * possible after reading a parcel, would throw here.
	 */
	@Override
	public String toString() {

		StringBuffer sb = new StringBuffer();

		sb.append("mJourneyReportStartStation = ");
		sb.append(mJourneyReportStartStation);
		sb.append(" ");

		sb.append("mJourneyReportEndStation = ");
		sb.append(getJourneyReportEndStation());
		sb.append(" ");

		sb.append("mUndoneStationCount = ");
		sb.append(mUndoneStationCount);
		sb.append(" ");

		sb.append("mUndoneDistance = ");
		sb.append(mUndoneDistance);
		sb.append(" ");

		sb.append("mExpectedArriveTime = ");
		sb.append(mExpectedArriveTime);
		sb.append(" ");

		sb.append("mGoneDistance = ");
		sb.append(getGoneDistance());
		sb.append(" ");

		sb.append("mPassStationCount = ");
		sb.append(mPassStationCount);
		sb.append(" ");

		sb.append("mGoneTime = ");
		sb.append(getGoneTime());
		sb.append(" ");

		sb.append("mAverageSpeed = ");
		sb.append(getAverageSpeed());
		sb.append(" ");

		sb.append("\n ====user current position==== \n");

		sb.append(mUserCurrentPosition.toString());

		return sb.toString();

	}

	public String getJourneyReportEndStation() {
		return mJourneyReportEndStation;
	}

	public void setJourneyReportEndStation(String mJourneyReportEndStation) {
		this.mJourneyReportEndStation = mJourneyReportEndStation;
	}

	public long getGoneTime() {
		return mGoneTime;
	}

	public void setGoneTime(long mGoneTime) {
		this.mGoneTime = mGoneTime;
	}

	/**
	 * A speed that was never set or is non-positive reads as 2, which matches
	 * DEFAULT_AVERAGE_VELOCITY.
	 */
	public float getAverageSpeed() {
		if (mAverageSpeed <= 0) {
			return 2;
		}
		return mAverageSpeed;
	}

	public void setAverageSpeed(float mAverageSpeed) {
		this.mAverageSpeed = mAverageSpeed;
	}

	public float getGoneDistance() {
		return mGoneDistance;
	}

	public void setGoneDistance(float mGoneDistance) {
		this.mGoneDistance = mGoneDistance;
	}

	/**
	 * When the position has no arrival station, the nearest station is used instead; that can
	 * itself be null. A null position throws.
	 */
	public Station getArriveStation() {
		AssertUtils.assertNotNull(this, "data is null"
				+ Utils.getStackTrace(new Exception()));
		Station arriveStation = mUserCurrentPosition.getArriveStation();
		if (arriveStation == null) {
			// 没有到达站时取最近的站
			arriveStation = mUserCurrentPosition.mNearestStation;
		}
		return arriveStation;
	}

	/**
	 * This returns -1 only when the position object is null. Otherwise it returns the next
	 * station's number, and a null next station throws.
	 */
	public int getCurrentStartIndex() {
		return mUserCurrentPosition == null ? -1
				: mUserCurrentPosition.mNextStation.mNum;
	}

	public int getCurrentEndIndex() {
		// The result is the last station's number minus one; for example, a last station numbered
		// 12 gives 11. An empty station list makes get(-1) throw.
		return mJourneyReportStations.get(mJourneyReportStations.size() - 1).mNum - 1;
	}
}
