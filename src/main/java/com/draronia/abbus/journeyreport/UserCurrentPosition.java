/*
 * Holds a snapshot of the user's position during a journey report: the fix itself, the next
 * station on the line with its distance, and the nearest station on the line with its distance. It
 * decides which station, if any, counts as reached by comparing those distances with radii from
 * JourneyReportConfigManager. It implements Parcelable so it can travel in Intents and Bundles.
 */
package com.draronia.abbus.journeyreport;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.draronia.abbus.station.Station;
import com.draronia.common.types.AbType;
import com.draronia.common.util.ParcelUtils;

/**
 * 用户当前位置<br>
 * 封装位置<br>
 * 下一站距离<br>
 * 周边最近的站距 <br>
 * 是否到达下一站
 * 
 */
public class UserCurrentPosition implements AbType ,Parcelable{
    // 下一站
    public Station mNextStation = new Station();
    // 下一站实时距
    public int mNextStationDistance;
    // 是否已经到达下一站
    public boolean mIsArriveNextStation;
    // 实时位置
    public Location mLocation = new Location("");
    // 离当前位置最近的线路上的站
    public Station mNearestStation = new Station();
    //离当前位置最近的线路上的站距 离
    public int mNearestStationDis;
    
    /**
     * Parcel creator that rebuilds instances through the Parcel constructor below.
     */
    public static final Parcelable.Creator<UserCurrentPosition> CREATOR = new Parcelable.Creator<UserCurrentPosition> () {

        @Override
        public UserCurrentPosition createFromParcel(Parcel source) {
            return new UserCurrentPosition(source);
        }

        @Override
        public UserCurrentPosition[] newArray(int size) {
            return new UserCurrentPosition[size];
        }
    };
    public UserCurrentPosition(){
        
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; changing one side without
     * the other misaligns every later field.
     */
    public UserCurrentPosition(Parcel in) {
        mNextStation = in.readParcelable(Station.class.getClassLoader());
        mIsArriveNextStation = ParcelUtils.readBooleanFromParcel(in);
        mNextStationDistance = in.readInt();
        mLocation = in.readParcelable(Location.class.getClassLoader());
        mNearestStation = in.readParcelable(Station.class.getClassLoader());
        mNearestStationDis = in.readInt();
    }
    

    /**
     * 获取已到达站<br>
     * 有可能是position的下一站 <br>也有可能是线路上与当前位置最近的站
     */
    public Station getArriveStation() {

        // The next station wins when both apply; null means neither counts as reached.
        return isArriveNextStation() ? mNextStation
                : isArriveNearestStation() ? mNearestStation : null;
    }

    public boolean isArriveNextStation() {
        // The stored flag alone is enough. Otherwise the distance must lie between 0 and the
        // arrived radius inclusive, so a negative distance never counts. With a radius of 50, a
        // distance of 30 counts and 51 does not.
        return mIsArriveNextStation || (mNextStationDistance >= 0 && mNextStationDistance <= JourneyReportConfigManager.getArrivedStationRadius());
    }

    public boolean isArriveNearestStation() {
        // Uses the off-station radius rather than the arrived radius, with the same rule that
        // negative distances never count.
        return (mNearestStationDis >= 0 && mNearestStationDis <= JourneyReportConfigManager.getOffStationRadius());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(mNextStation, flags);
        ParcelUtils.writeBooleanToParcel(out, mIsArriveNextStation);
        out.writeInt(mNextStationDistance);
        out.writeParcelable(mLocation, flags);
        out.writeParcelable(mNearestStation, flags);
        out.writeInt(mNearestStationDis);
    }

    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("next_station:");
        // Null stations print as "null" instead of throwing.
        sb.append(mNextStation == null ? null : mNextStation.mStationName);
        sb.append(", next_station_distance:");
        sb.append(mNextStationDistance);
        sb.append("\n");
        sb.append("nearest_station:" + (mNearestStation == null ? null : mNearestStation.mStationName));
        sb.append("nearest_distance:" +mNearestStationDis);
        
        return sb.toString();
    }
}
