/*
 * Parcelable result returned after a report is submitted: the points and coins earned, the user's
 * grade and grade name, and a flag for whether the report was judged successful in advance. The
 * two constants name the flag values 1 and 0. Fields are parcelled in declaration order, and the
 * Parcel constructor must keep that order to match writeToParcel.
 */
package com.draronia.abbus.communityreport;

import android.os.Parcel;
import android.os.Parcelable;

import com.draronia.common.types.AbType;
import com.draronia.common.util.ParcelUtils;

/**
 * 上报提交结果+其他信息
 */
public class ReportResult implements AbType, Parcelable {

    /** 预判上报成功--是 */
    public static final int IS_FORESTALL_REPORT_SUCCESS_FLAG_YES = 1;

    /** 预判上报成功--否 */
    public static final int IS_FORESTALL_REPORT_SUCCESS_FLAG_NO = 0;

    /** 用户本次上报获得的积分数 */
    public int mAddScore;

    /** 用户本次上报获得的金币数 */
    public int mAddCoin;

    /** 用户等级 */
    public String mGrade;

    /** 用户等级名称 */
    public String mGradeName;

    /** 预判是否上报成功 */
    public int mIsForestallReportSuccessFlag;

    public ReportResult() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ReportResult> CREATOR = new Parcelable.Creator<ReportResult>() {
        public ReportResult createFromParcel(Parcel source) {
            return new ReportResult(source);
        }

        public ReportResult[] newArray(int size) {
            return new ReportResult[size];
        }
    };

    /**
     * Integers and strings are interleaved, so reading in any order other than that of
     * writeToParcel would misalign every later field.
     */
    private ReportResult(Parcel in) {
        mAddScore = in.readInt();
        mAddCoin = in.readInt();
        mGrade = ParcelUtils.readStringFromParcel(in);
        mGradeName = ParcelUtils.readStringFromParcel(in);
        mIsForestallReportSuccessFlag = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mAddScore);
        dest.writeInt(mAddCoin);
        ParcelUtils.writeStringToParcel(dest, mGrade);
        ParcelUtils.writeStringToParcel(dest, mGradeName);
        dest.writeInt(mIsForestallReportSuccessFlag);
    }
}
