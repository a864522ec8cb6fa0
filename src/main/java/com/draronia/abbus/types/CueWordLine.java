/*
 * A line suggestion holding a name and a detail string, carried across Android components as a
 * Parcelable.
 */
package com.draronia.abbus.types;

import android.os.Parcel;
import android.os.Parcelable;

import com.draronia.common.util.ParcelUtils;

public class CueWordLine extends CueWord implements Parcelable {
	public String mLineName;
	public String mLineDetail;

	public static final Parcelable.Creator<CueWordLine> CREATOR = new Parcelable.Creator<CueWordLine>() {
		public CueWordLine createFromParcel(Parcel in) {
			return new CueWordLine(in);
		}

		public CueWordLine[] newArray(int size) {
			return new CueWordLine[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flag) {
		ParcelUtils.writeStringToParcel(dest, mLineName);
		ParcelUtils.writeStringToParcel(dest, mLineDetail);
	}

	/**
	 * Reads the two strings in the order writeToParcel writes them; a new field must be added at
	 * the same position in both methods.
	 */
	private CueWordLine(Parcel in) {
		mLineName = ParcelUtils.readStringFromParcel(in);
		mLineDetail = ParcelUtils.readStringFromParcel(in);
	}

	public CueWordLine() {

	}
}
