/*
 * Holds one bus-stop or address point with its map coordinates, passes it between Android
 * components as a Parcelable, and can turn itself into a POI. The parcel constructor reads the
 * fields in exactly the order writeToParcel writes them, so the two methods must change together.
 */
package com.draronia.abbus.types;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.draronia.common.types.AbType;
import com.draronia.common.util.ParcelUtils;

public class BusstatData implements AbType, Parcelable{
	public String mAddr; //地址
	public String mMapX;
	public String mMapY;
	/**
	 * Defaults to true, so a new object counts as a station until told otherwise; newPOI maps
	 * false to point type 2 and true to 0.
	 */
	public boolean mIsStation = true;
	public String mBizAddr;
	public int mType;
	
	public BusstatData() {
		mIsStation = true;
	}
	
	public String getMapxy(){
		// Returns an empty string unless both parts are present; for example, X "12" and Y "34"
		// give "12,34".
		if (TextUtils.isEmpty(mMapX)|| TextUtils.isEmpty(mMapY)) {
			return "";
		}
		return mMapX+","+mMapY;
	}
	
	
	public POI newPOI() {
		int pointType = 0;
		if (!mIsStation) {
			pointType = 2;
		}
		return new POI(mAddr, mMapX + "," + mMapY, pointType, 0);
	}

	public static final Parcelable.Creator<BusstatData> CREATOR = new Parcelable.Creator<BusstatData>() {
    	public BusstatData createFromParcel(Parcel in) {
            return new BusstatData(in);
        }

        public BusstatData[] newArray(int size) {
            return new BusstatData[size];
        }
    };
	@Override
	public int describeContents() {
		return 0;
	}
	
	private BusstatData(Parcel in){
        mAddr = ParcelUtils.readStringFromParcel(in);
        mMapX = ParcelUtils.readStringFromParcel(in);
        mMapY = ParcelUtils.readStringFromParcel(in);
		mIsStation =  ParcelUtils.readBooleanFromParcel(in);
		mBizAddr = ParcelUtils.readStringFromParcel(in);
		mType = in.readInt();
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeStringToParcel(dest, mAddr);
        ParcelUtils.writeStringToParcel(dest, mMapX);
        ParcelUtils.writeStringToParcel(dest, mMapY);
        ParcelUtils.writeBooleanToParcel(dest, mIsStation);
		ParcelUtils.writeStringToParcel(dest, mBizAddr);
        dest.writeInt(mType);
        
	}
}
