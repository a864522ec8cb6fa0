/*
 * Holds the outcome of sharing a journey report (status, info text, coin and score) as a
 * Parcelable; writeToParcel and the private Parcel constructor handle the four fields in the same
 * order, and CREATOR sends unparcelling to that constructor.
 */
package com.draronia.abbus.journeyreport;

import android.os.Parcel;
import android.os.Parcelable;

import com.draronia.common.types.AbType;
import com.draronia.common.util.ParcelUtils;

public class JourneyReportShareResult implements AbType,Parcelable {
	public int mStatus;
	public String mInfo;
	public int mCoin;
	public int mScore;
	public static final Parcelable.Creator<JourneyReportShareResult> CREATOR = new Parcelable.Creator<JourneyReportShareResult>() {
		@Override
        public JourneyReportShareResult createFromParcel(Parcel source) {
			return new JourneyReportShareResult(source);
		}

		@Override
        public JourneyReportShareResult[] newArray(int size) {
			return new JourneyReportShareResult[size];
		}
	};

	@Override
    public int describeContents() {
		return 0;
	}

	@Override
    public void writeToParcel(Parcel out, int flags) {
		// Fields must be written in exactly the order the Parcel constructor reads them, so a new
		// field has to be added at the same position in both.
		out.writeInt(mStatus);
		ParcelUtils.writeStringToParcel(out, mInfo);
		out.writeInt(mCoin);
		out.writeInt(mScore);
	}

	public JourneyReportShareResult() {
	}

	private JourneyReportShareResult(Parcel in) {
		mStatus = in.readInt();
		mInfo = ParcelUtils.readStringFromParcel(in);
		mCoin = in.readInt();
		mScore = in.readInt();
	}
}
