/*
 * Parcelable page of ReportData items together with a total count. total is written before the
 * list and read back in the same order. It is stored independently of reportDataList.size(), so
 * the two can differ.
 */
package com.draronia.abbus.communityreport;

import android.os.Parcel;
import android.os.Parcelable;

import com.draronia.common.types.AbType;

import java.util.ArrayList;
import java.util.List;

public class ReportDataList implements AbType, Parcelable {

    /** 上报项总数 */
    public int total;

    /**
     * Initialized empty so that the Parcel constructor's readList has a target.
     */
    public List<ReportData> reportDataList = new ArrayList<ReportData>();

    public static final Parcelable.Creator<ReportDataList> CREATOR = new Parcelable.Creator<ReportDataList>() {
        public ReportDataList createFromParcel(Parcel source) {
            return new ReportDataList(source);
        }

        public ReportDataList[] newArray(int size) {
            return new ReportDataList[size];
        }
    };

    public ReportDataList() {
    }

    private ReportDataList(Parcel in) {
        total = in.readInt();
        in.readList(reportDataList, ReportData.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(total);
        dest.writeList(reportDataList);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
