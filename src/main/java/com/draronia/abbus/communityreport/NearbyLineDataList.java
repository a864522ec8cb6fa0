/*
 * Parcelable wrapper around a list of NearbyLineData. It writes and reads the whole list with
 * Parcel.writeList and readList, so each element is parcelled through its own writeToParcel and
 * CREATOR.
 */
package com.draronia.abbus.communityreport;

import android.os.Parcel;
import android.os.Parcelable;

import com.draronia.common.types.AbType;

import java.util.ArrayList;
import java.util.List;

public class NearbyLineDataList implements AbType, Parcelable {
    /**
     * Starts empty so that readList has a list to fill and a new instance never exposes null.
     */
    public List<NearbyLineData> nearbyLineDataList = new ArrayList<NearbyLineData>();

    public static final Parcelable.Creator<NearbyLineDataList> CREATOR = new Parcelable.Creator<NearbyLineDataList>() {
        public NearbyLineDataList createFromParcel(Parcel source) {
            return new NearbyLineDataList(source);
        }

        public NearbyLineDataList[] newArray(int size) {
            return new NearbyLineDataList[size];
        }
    };

    public NearbyLineDataList() {
    }

    private NearbyLineDataList(Parcel in) {
        in.readList(nearbyLineDataList, ReportData.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(nearbyLineDataList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
