/*
 * Parcelable model of one nearby line row. The display name and the direction are both cut from
 * mLineName, which holds the direction in parentheses. The other fields hold the closest station,
 * real-time data, answer and ask counts, end station, distance and remaining stations. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them, so a field added to one
 * must be added to the other at the same place.
 */
package com.draronia.abbus.communityreport;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.draronia.abbus.realdatabus.RealTimeData;
import com.draronia.common.types.AbType;
import com.draronia.common.util.ParcelUtils;

/**
 * 在列表中展示的Line数据
 */
public class NearbyLineData implements AbType, Parcelable {

    /** 是首班车 */
    public static final int IS_FIRST_YES = 1;

    /** 不是首班车 */
    public static final int IS_FIRST_NO = 0;

    /**
     * 线路名称，方向写在括号中 <br>
     * 例（双休日）:香邑花园小区(新香坞站方向)
     */
    public String mLineName = "";

    /** 线路id */
    public String mLineId = "";

    /**
     * Closest station name
     */
    public String mClosestStation = "";

    /**
     * Closest station number in line.
     */
    public int mClosestStationNo;

    /**
     * Parcelled with the other strings; unlike mPartStatNames2 it has no default, so it stays null
     * until it is set.
     */
    public String mPartStatNames;

    /**
     * real time data info
     */
    public RealTimeData mRealTimeData = new RealTimeData();

    /**
     * is first.
     */
    public int mIsFirstType;

    /** 回答数 */
    private int mAnswerCount;

    /** 提问数 */
    private int mAskCount;

    /** 经过站点名称列表 */
    private String mPartStatNames2 = "";

    /** 线路终点站 */
    private String mEndStationName = "";

    /** 当前站距离登车站的距离 */
    private String mCurrentStationDis = "";

    /** 自己设置的剩余经过站点名称 */
    private String leftStatNames;

    public static final Parcelable.Creator<NearbyLineData> CREATOR = new Parcelable.Creator<NearbyLineData>() {
        public NearbyLineData createFromParcel(Parcel source) {
            return new NearbyLineData(source);
        }

        public NearbyLineData[] newArray(int size) {
            return new NearbyLineData[size];
        }
    };

    public NearbyLineData() {
    }

    private NearbyLineData(Parcel in) {
        // Mirrors writeToParcel field by field. Ints and strings share one Parcel, so any change
        // in order shifts every later read.
        mLineName = ParcelUtils.readStringFromParcel(in);
        mLineId = ParcelUtils.readStringFromParcel(in);
        mClosestStation = ParcelUtils.readStringFromParcel(in);
        mClosestStationNo = in.readInt();
        mPartStatNames = ParcelUtils.readStringFromParcel(in);
        mIsFirstType = in.readInt();
        this.setAnswerCount(in.readInt());
        this.setAskCount(in.readInt());
        // RealTimeData is read with its own class loader so that the nested parcelable can be
        // rebuilt.
        mRealTimeData = (RealTimeData) in.readParcelable(RealTimeData.class.getClassLoader());
        this.setPartStatNames2(ParcelUtils.readStringFromParcel(in));
        mEndStationName = ParcelUtils.readStringFromParcel(in);
        mCurrentStationDis = ParcelUtils.readStringFromParcel(in);
        leftStatNames = ParcelUtils.readStringFromParcel(in);
    }

    /** 线路名 */
    public String getName() {
        // Returns the text before the first "(", so "K1(North Station)" gives "K1". A name without
        // "(" yields "" rather than the whole name.
        String lineName = "";
        if (!TextUtils.isEmpty(mLineName) && mLineName.contains("(")) {
            lineName = mLineName
                    .substring(0, mLineName.indexOf("("));
        }
        return lineName;
    }

    /** 方向 */
    public String getDirection() {
        String direction = "";
        // Takes the text between the first "(" and the last ")", so "K1(North Station)" gives
        // "North Station". If either bracket is missing the result is "".
        if (!TextUtils.isEmpty(mLineName) && mLineName.contains("(")
                && mLineName.contains(")")) {
            direction = mLineName
                    .substring(mLineName.indexOf("(") + 1,
                            mLineName.lastIndexOf(")"));
        }

        return direction;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeStringToParcel(dest, mLineName);
        ParcelUtils.writeStringToParcel(dest, mLineId);
        ParcelUtils.writeStringToParcel(dest, mClosestStation);
        dest.writeInt(mClosestStationNo);
        ParcelUtils.writeStringToParcel(dest, mPartStatNames);
        dest.writeInt(mIsFirstType);
        dest.writeInt(this.getAnswerCount());
        dest.writeInt(this.getAskCount());
        // Written between the ask count and the second station-name string; the constructor reads
        // it at the same position.
        dest.writeParcelable(mRealTimeData, flags);
        ParcelUtils.writeStringToParcel(dest, this.getPartStatNames2());
        ParcelUtils.writeStringToParcel(dest, this.mEndStationName);
        ParcelUtils.writeStringToParcel(dest, this.mCurrentStationDis);
        ParcelUtils.writeStringToParcel(dest, this.leftStatNames);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** is real data line? */
    public boolean isRealDataLine() {
        // Only lines that carry a line id count as real-time lines, so the default "" id counts as
        // not real-time.
        return !TextUtils.isEmpty(mLineId);
    }

    /** has 'bas on' line */
    public boolean isHasBasOnLine() {
        // True when the real-time data lists at least one bus on the line. mRealTimeData is
        // created with the object, so a fresh instance answers false.
        return this.mRealTimeData.mBusOnLineList.size() > 0;
    }

    public int getAnswerCount() {
        return mAnswerCount;
    }

    public void setAnswerCount(int mAnswerCount) {
        this.mAnswerCount = mAnswerCount;
    }

    public int getAskCount() {
        return mAskCount;
    }

    public void setAskCount(int mAskCount) {
        this.mAskCount = mAskCount;
    }

    public String getEndStationName() {
        // Never returns null, so callers can concatenate or measure the result directly.
        return mEndStationName == null ? "" : mEndStationName;
    }

    public void setEndStation(String endStation) {
        this.mEndStationName = endStation;
    }

    public String getPartStatNames2() {
        return mPartStatNames2;
    }

    public void setPartStatNames2(String partStatNames2) {
        this.mPartStatNames2 = partStatNames2;
    }

    /** 获取登车站到当前站点间距离 */
    public String getStatDistance() {
        return this.mCurrentStationDis;
    }

    /** 设置当前站点与登车站的间距 */
    public void setStationDistance(String dis) {
        this.mCurrentStationDis = dis;
    }

    /** 获取剩余经过站点名称 */
    public String getLeftStatNames() {
        // Both null and empty come back as "".
        return TextUtils.isEmpty(leftStatNames) ? "" : leftStatNames;
    }

    /** 设置剩余经过站点名称 */
    public void setLeftStatNames(String leftStationName) {
        this.leftStatNames = leftStationName;
    }
}
