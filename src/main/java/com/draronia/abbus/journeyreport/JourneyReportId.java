/*
 * Wraps one report id string so it can travel between Android components as a Parcelable; the
 * Parcel constructor and writeToParcel read and write that single string in the same order.
 */
package com.draronia.abbus.journeyreport;

import android.os.Parcel;
import android.os.Parcelable;

import com.draronia.common.types.AbType;
import com.draronia.common.util.ParcelUtils;

public class JourneyReportId implements AbType,Parcelable{
	public String mId;
	
	/**
	 * Android looks up this static field to rebuild instances from a Parcel.
	 */
	public static final Creator<JourneyReportId> CREATOR=new Creator<JourneyReportId>() {

		@Override
		public JourneyReportId createFromParcel(Parcel source) {
			return new JourneyReportId(source);
		}

		@Override
		public JourneyReportId[] newArray(int size) {
			return new JourneyReportId[size];
		}
	};
	
	public JourneyReportId() {
		
	}
	
	private JourneyReportId(Parcel in){
		mId=ParcelUtils.readStringFromParcel(in);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		ParcelUtils.writeStringToParcel(out, mId);		
	}
}
