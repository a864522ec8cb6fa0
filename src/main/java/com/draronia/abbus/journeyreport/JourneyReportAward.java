/*
 * Carries the coins, score and grade that the server awards for a journey report, and moves them
 * through a Parcel as two ints followed by two strings.
 */
package com.draronia.abbus.journeyreport;

import android.os.Parcel;
import android.os.Parcelable;

import com.draronia.common.types.AbType;
import com.draronia.common.util.ParcelUtils;

public class JourneyReportAward implements AbType, Parcelable {
	public int mAddScore;
	public int mAddCoin;
	public String mGrade;
	public String mGradeName;

	public JourneyReportAward() {
	}

	/**
	 * This constructor reads fields in the same order that writeToParcel writes them. Reordering
	 * either side shifts every later field.
	 */
	private JourneyReportAward(Parcel in) {
		mAddScore = in.readInt();
		mAddCoin = in.readInt();

		mGrade = ParcelUtils.readStringFromParcel(in);
		mGradeName = ParcelUtils.readStringFromParcel(in);
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(mAddScore);
		out.writeInt(mAddCoin);
		ParcelUtils.writeStringToParcel(out, mGrade);
		ParcelUtils.writeStringToParcel(out, mGradeName);
	}

	@Override
	public int describeContents() {
		// Zero tells the framework that the parcel holds no file descriptors.
		return 0;
	}

	public static final Parcelable.Creator<JourneyReportAward> CREATOR = new Parcelable.Creator<JourneyReportAward>() {
		public JourneyReportAward createFromParcel(Parcel in) {
			return new JourneyReportAward(in);
		}

		public JourneyReportAward[] newArray(int size) {
			return new JourneyReportAward[size];
		}
	};
}
