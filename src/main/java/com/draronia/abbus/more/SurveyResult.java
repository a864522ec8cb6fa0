/*
 * Holds the outcome of a survey submission (a status code, an info message, and score and coin
 * amounts) and carries it across an Android Parcel. writeToParcel and the private Parcel
 * constructor must keep the same field order.
 */
package com.draronia.abbus.more;

import android.os.Parcel;
import android.os.Parcelable;

import com.draronia.common.types.AbType;
import com.draronia.common.util.ParcelUtils;

public class SurveyResult implements AbType, Parcelable {

	
	public int mStatus;
	public String mInfo = "";
	public int mAddScore;
	public int mAddCoin;
	
	public SurveyResult() {
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match the reads in the Parcel constructor: status, info, score, coin.
		dest.writeInt(mStatus);
		ParcelUtils.writeStringToParcel(dest, mInfo);
		dest.writeInt(mAddScore);
		dest.writeInt(mAddCoin);
		
	}
	
	private SurveyResult(Parcel p) {
		mStatus = p.readInt();
		mInfo = ParcelUtils.readStringFromParcel(p);
		mAddScore = p.readInt();
		mAddCoin = p.readInt();
	}

	public static final Parcelable.Creator<SurveyResult> CREATOR = new Parcelable.Creator<SurveyResult>() {
		public SurveyResult createFromParcel(Parcel in) {
			return new SurveyResult(in);
		}

		public SurveyResult[] newArray(int size) {
			return new SurveyResult[size];
		}
	};

	


}
