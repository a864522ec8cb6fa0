/*
 * Wraps a single location name so it can pass through an Android Parcel; the one string is written
 * and read with ParcelUtils, so both sides must use the same helper.
 */
package com.draronia.abbus.mylocation;

import android.os.Parcel;
import android.os.Parcelable;

import com.draronia.common.types.AbType;
import com.draronia.common.util.ParcelUtils;

public class MyLocationItemData implements AbType,Parcelable{
	
	public String name;
	
	public MyLocationItemData(){
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelUtils.writeStringToParcel(dest, name);
	}
	
	/**
	 * Used only by CREATOR to rebuild an instance from a Parcel.
	 */
	private MyLocationItemData(Parcel p){
		name=ParcelUtils.readStringFromParcel(p);
	}
	public static final Parcelable.Creator<MyLocationItemData> CREATOR=new Parcelable.Creator<MyLocationItemData>(){

		@Override
		public MyLocationItemData createFromParcel(Parcel source) {
			return new MyLocationItemData(source);
		}

		@Override
		public MyLocationItemData[] newArray(int size) {
			return new MyLocationItemData[size];
		}
	};

}
