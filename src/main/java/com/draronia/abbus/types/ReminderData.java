/*
 * Describes one location reminder: stop and line names, a position stored as integer degrees times
 * one million, timestamps, distances and state codes. It travels between Android components
 * through a Parcel, and it can be built in bulk from a database cursor by way of ReminderInfo. It
 * converts its position to and from android.location.Location. The two isEquals overloads compare
 * it with another reminder or with a Station by position.
 */
package com.draronia.abbus.types;

import android.database.Cursor;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.draronia.abbus.station.Station;
import com.draronia.common.types.AbType;
import com.draronia.common.util.ParcelUtils;
import com.draronia.georeminder.ReminderInfo;

import java.util.ArrayList;
import java.util.List;

public class ReminderData implements AbType, Parcelable {

    public static final Parcelable.Creator<ReminderData> CREATOR = new Parcelable.Creator<ReminderData>() {
        public ReminderData createFromParcel(Parcel in) {
            return new ReminderData(in);
        }

        public ReminderData[] newArray(int size) {
            return new ReminderData[size];
        }
    };

    private String mStopName;

    private String mLineName;

    /**
     * Latitude in degrees multiplied by 1,000,000 and cast to int, as setLocation and getLocation
     * convert it; mCoordLong uses the same scale.
     */
    private int mCoordLat;

    private int mCoordLong;

    private long mAddTime;

    private long mReminderTime;

    private int mReminderDistance;

    private int mState;
    
    @Deprecated //准备废弃该字段
    private String mStations;

    private int mType;

    private String mHash;
    
    @Deprecated //准备废弃该字段
    private int mIndex;
    
    private int mNotifyDistance;
    
    @Deprecated //准备废弃该字段
    private int mStationType;

    // True=站点提醒,否则lat,lng提醒
    private boolean mIsStationReminder = true;
    
    public ReminderData() {

    }

    /**
     * Reads fifteen values in exactly the order writeToParcel writes them, deprecated fields
     * included. A change to either side must be matched on the other.
     */
    private ReminderData(Parcel in) {
        setStopName(ParcelUtils.readStringFromParcel(in));
        setLineName(ParcelUtils.readStringFromParcel(in));
        setCoordLat(in.readInt());
        setCoordLong(in.readInt());
        setAddTime(in.readLong());
        setReminderTime(in.readLong());
        setReminderDistance(in.readInt());
        setState(in.readInt());
        setStations(ParcelUtils.readStringFromParcel(in));
        setType(in.readInt());
        setHash(ParcelUtils.readStringFromParcel(in));
        setIndex(in.readInt());
        setNotifyDistance(in.readInt());
        setStationType(in.readInt());
        setIsStationReminder(ParcelUtils.readBooleanFromParcel(in));
        
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Defines the parcel layout. The deprecated stations, index and station type still occupy
     * their slots, and the station-reminder flag goes last.
     */
    public void writeToParcel(Parcel out, int flags) {
        ParcelUtils.writeStringToParcel(out, getStopName());
        ParcelUtils.writeStringToParcel(out, getLineName());
        out.writeInt(getCoordLat());
        out.writeInt(getCoordLong());
        out.writeLong(getAddTime());
        out.writeLong(getReminderTime());
        out.writeInt(mReminderDistance);
        out.writeInt(mState);
        ParcelUtils.writeStringToParcel(out, getStations());
        out.writeInt(mType);
        ParcelUtils.writeStringToParcel(out, getHash());
        out.writeInt(mIndex);
        out.writeInt(mNotifyDistance);
        out.writeInt(mStationType);
        ParcelUtils.writeBooleanToParcel(out, mIsStationReminder);
    }

    /**
     * @return the mStopName
     */
    public String getStopName() {
        return mStopName;
    }

    /**
     * @param mStopName
     *            the mStopName to set
     */
    public void setStopName(String mStopName) {
        this.mStopName = mStopName;
    }

    /**
     * @return the mLineName
     */
    public String getLineName() {
        return mLineName;
    }

    /**
     * @param mLineName
     *            the mLineName to set
     */
    public void setLineName(String mLineName) {
        this.mLineName = mLineName;
    }

    /**
     * @return the mCoordLat
     */
    public int getCoordLat() {
        return mCoordLat;
    }

    /**
     * @param mCoordLat
     *            the mCoordLat to set
     */
    public void setCoordLat(int mCoordLat) {
        this.mCoordLat = mCoordLat;
    }

    /**
     * @return the mCoordLong
     */
    public int getCoordLong() {
        return mCoordLong;
    }

    /**
     * @param mCoordLong
     *            the mCoordLong to set
     */
    public void setCoordLong(int mCoordLong) {
        this.mCoordLong = mCoordLong;
    }

    /**
     * @return the mAddTime
     */
    public long getAddTime() {
        return mAddTime;
    }

    /**
     * @param mAddTime
     *            the mAddTime to set
     */
    public void setAddTime(long mAddTime) {
        this.mAddTime = mAddTime;
    }

    /**
     * @return the mReminderTime
     */
    public long getReminderTime() {
        return mReminderTime;
    }

    /**
     * @param reminderTime
     *            the mReminderTime to set
     */
    public void setReminderTime(long reminderTime) {
        this.mReminderTime = reminderTime;
    }

    /**
     * @return the mReminderDistance
     */
    public int getReminderDistance() {
        return mReminderDistance;
    }

    /**
     * @param reminderDistance
     *            the mReminderDistance to set
     */
    public void setReminderDistance(int reminderDistance) {
        this.mReminderDistance = reminderDistance;
    }

    /**
     * @return the mState
     */
    public int getState() {
        return mState;
    }

    /**
     * @param state
     *            the mState to set
     */
    public void setState(int state) {
        this.mState = state;
    }

    /**
     * @return the type
     */
    public int getType() {
        return mType;
    }

    /**
     * @param type
     *            the type to set
     */
    public void setType(int type) {
        mType = type;
    }

    /**
     * @return the hash
     */
    public String getHash() {
        return mHash;
    }

    /**
     * @param hash
     *            the hash to set
     */
    public void setHash(String hash) {
        mHash = hash;
    }

    /**
     * @return the mStations
     */
    public String getStations() {
        return mStations;
    }

    /**
     * @param stations
     *            the mStations to set
     */
    public void setStations(String stations) {
        mStations = stations;
    }

    /**
     * @return the mIndex
     */
    public int getIndex() {
        return mIndex;
    }

    /**
     * @param index
     *            the mIndex to set
     */
    public void setIndex(int index) {
        this.mIndex = index;
    }

    /**
     * @return the mNotifyDistance
     */
    public int getNotifyDistance() {
        return mNotifyDistance;
    }

    /**
     * @param notifyDistance
     *            the mNotifyDistance to set
     */
    public void setNotifyDistance(int notifyDistance) {
        this.mNotifyDistance = notifyDistance;
    }

    /**
     * @return the mStationType
     */
    public int getStationType() {
        return mStationType;
    }

    /**
     * @param stationType
     *            the mStationType to set
     */
    public void setStationType(int stationType) {
        this.mStationType = stationType;
    }
    
    /**
     * Two reminders match when their stop names are equal and both scaled coordinates are
     * identical. Line, times, distances and state are ignored.
     */
    public boolean isEquals(ReminderData dataObj) {
        if (this.mStopName.equals(dataObj.getStopName())
                && this.mCoordLat == dataObj.getCoordLat()
                && this.mCoordLong == dataObj.getCoordLong()) {
            return true;
        }
        return false;
    }

    /**
     * Builds a "longitude,latitude" string in decimal degrees and compares it as text with the
     * station's value. For example, mCoordLong 116397000 and mCoordLat 39908000 give
     * "116.397,39.908". The station string must therefore use the same order and number format to
     * match, since Java drops trailing zeros when printing a double.
     */
    public boolean isEquals(Station station) {
        String longLat = String.valueOf(String.valueOf(mCoordLong / 1000000.0))
                + "," + String.valueOf(mCoordLat / 1000000.0);
        if (longLat.equals(station.getLongLat())) {
            return true;
        }
        return false;
    }

    /**
     * Leaves cursor parsing to ReminderInfo and copies only the title, the two scaled coordinates
     * and the creation time. Every other field keeps its default, so isStationReminder is true and
     * type, state and the distances are zero.
     */
    public static List<ReminderData> createListFromCursor(Cursor cursor) {
        List<ReminderData> list = new ArrayList<ReminderData>();
        List<ReminderInfo> abstractList = ReminderInfo
                .createListFromCursor(cursor);

        for (ReminderInfo info : abstractList) {
            ReminderData data = new ReminderData();
            data.mStopName = info.mTitle;
            data.mCoordLat = info.mLatE6;
            data.mCoordLong = info.mLngE6;
            data.mAddTime = info.mCreated;
            list.add(data);
        }
        return list;
    }

    /**
     * Only a strictly positive value counts, so a zero or negative latitude reads as absent;
     * isHasLng applies the same rule to longitude.
     */
    public boolean isHasLat() {
        return mCoordLat > 0;
    }

    public boolean isHasLng() {
        return mCoordLong > 0;
    }

    /**
     * The int cast drops digits past the sixth decimal, rounding toward zero, so latitude
     * 39.9087654 becomes 39908765.
     */
    public void setLocation(Location currentLocation) {
        mCoordLat = (int) (currentLocation.getLatitude() * 1E6);
        mCoordLong = (int) (currentLocation.getLongitude() * 1E6);
    }

    /**
     * Divides back by one million into a Location with an empty provider name, so 39908765 yields
     * latitude 39.908765. Only latitude and longitude are set.
     */
    public Location getLocation() {
        Location location = new Location("");
        location.setLatitude(mCoordLat*1.0 / 1E6);
        location.setLongitude(mCoordLong*1.0 / 1E6);
        return location;
    }

    public boolean isStationReminder() {
        return mIsStationReminder;
    }

    public void setIsStationReminder(boolean isStationReminder) {
        this.mIsStationReminder = isStationReminder;
    }
}
