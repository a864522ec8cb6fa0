/*
 * A followed bus line with the watched station, that station's number, live data and a state
 * value, passed between components as a Parcelable. getSimpleLineName and getLineDirct both derive
 * their results from the line name by passing it to BusLineNameFormatUtil. Only the name, station,
 * station number and live data are parcelled, in that order.
 */
package com.draronia.abbus.types;

import android.os.Parcel;
import android.os.Parcelable;

import com.draronia.abbus.realdatabus.RealTimeData;
import com.draronia.abbus.util.BusLineNameFormatUtil;
import com.draronia.common.types.AbType;
import com.draronia.common.util.ParcelUtils;

public class FocusLine implements AbType, Parcelable {

    private String mLineName;
    private String mFocusStation;
    private int mFoucusStationNum;
    /**
     * Starts as an empty RealTimeData, so getRealTimeData returns an object before any data is
     * set; the parcel constructor replaces it with the object it reads.
     */
    private RealTimeData mRealTimeData=new RealTimeData();
    /**
     * This value is not written to the parcel, so a restored object always has the default of 1.
     */
    private int mFocusLineStateType=1;

    public String getLineName() {
        return mLineName;
    }

    public void setLineName(String lineName) {
        this.mLineName = lineName;
    }

    public String getFocusStation() {
        return mFocusStation;
    }

    public void setFocusStation(String focusStation) {
        this.mFocusStation = focusStation;
    }

    public int getFoucusStationNum() {
        return mFoucusStationNum;
    }

    public void setFoucusStationNum(int foucusStationNum) {
        this.mFoucusStationNum = foucusStationNum;
    }

    public int getFocusLineStateType() {
        return mFocusLineStateType;
    }

    public void setFocusLineStateType(int focusLineStateType) {
        this.mFocusLineStateType = focusLineStateType;
    }

    public RealTimeData getRealTimeData() {
        return mRealTimeData;
    }

    public void setRealTimeData(RealTimeData realTimeData) {
        this.mRealTimeData = realTimeData;
    }

	public String getSimpleLineName() {
		return BusLineNameFormatUtil.getLineName(mLineName);
	}

	public String getLineDirct() {
		return BusLineNameFormatUtil.getEnd(mLineName);
	}
	
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        ParcelUtils.writeStringToParcel(dest, mLineName);
        ParcelUtils.writeStringToParcel(dest, mFocusStation);
        dest.writeInt(mFoucusStationNum);
        dest.writeParcelable(mRealTimeData, flag);
    }

    public static final Parcelable.Creator<FocusLine> CREATOR = new Parcelable.Creator<FocusLine>() {
        public FocusLine createFromParcel(Parcel in) {
            return new FocusLine(in);
        }

        public FocusLine[] newArray(int size) {
            return new FocusLine[size];
        }
    };

    private FocusLine(Parcel in) {
        mLineName=ParcelUtils.readStringFromParcel(in);
        mFocusStation=ParcelUtils.readStringFromParcel(in);
        mFoucusStationNum=in.readInt();
        // Uses the RealTimeData class loader so the nested Parcelable can be rebuilt.
        mRealTimeData=in.readParcelable(RealTimeData.class.getClassLoader());
    }
    public FocusLine() {
    }
}
