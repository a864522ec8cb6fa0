/*
 * Carries the outcome of a journey report as a Parcelable so it can pass between Android
 * components: score and coin gains, grade, rank figures, speed and carbon values, and the medals
 * earned. writeToParcel and the private Parcel constructor mirror each other, writing and reading
 * the same fields in the same order, and CREATOR sends unparcelling to that constructor.
 */
package com.draronia.abbus.journeyreport;

import android.os.Parcel;
import android.os.Parcelable;

import com.draronia.abbus.personalcenter.Medal;
import com.draronia.common.types.AbType;
import com.draronia.common.util.ParcelUtils;

import java.util.ArrayList;
import java.util.List;

public class JourneyReportResult implements AbType, Parcelable {
	public int mStatus;
	public int mAddScore;
	public int mAddCoin;
	public int mHelpPeopleCount;
	public int mCurrentRank;
	public int mLastRank;
	public String mSpeedPercent = "";
	public int mCurrentRankPercent;
	public int mCarbonCap;
	/**
	 * Starts as an empty list so writeToParcel can take its size without a null check; the Parcel
	 * constructor clears it before refilling it.
	 */
	public List<Medal> mMedalList = new ArrayList<Medal>();
	/**
	 * mUid is never written to or read from the parcel, so a copy rebuilt through CREATOR has it
	 * null.
	 */
	public String mUid;

	private String mGradeName;
	private String mGrade;
	public static final Parcelable.Creator<JourneyReportResult> CREATOR = new Parcelable.Creator<JourneyReportResult>() {
		@Override
		public JourneyReportResult createFromParcel(Parcel source) {
			return new JourneyReportResult(source);
		}

		@Override
		public JourneyReportResult[] newArray(int size) {
			return new JourneyReportResult[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(mStatus);
		out.writeInt(mAddScore);
		out.writeInt(mAddCoin);
		// Grade is written before grade name, and the constructor reads them back through the
		// setters in that same order; swapping either side would exchange the two values.
		ParcelUtils.writeStringToParcel(out, getGrade());
		ParcelUtils.writeStringToParcel(out, getGradeName());
		ParcelUtils.writeStringToParcel(out, mSpeedPercent);
		out.writeInt(mHelpPeopleCount);
		out.writeInt(mCurrentRank);
		out.writeInt(mLastRank);
		out.writeInt(mCurrentRankPercent);
		out.writeInt(mCarbonCap);
		// The count goes first so the reader knows how many medals follow; an empty list writes
		// only a zero.
		int size = mMedalList.size();
		out.writeInt(size);
		for (Medal metal : mMedalList) {
			out.writeParcelable(metal, flags);
		}
	}

	public JourneyReportResult() {
	}

	private JourneyReportResult(Parcel in) {
		mStatus = in.readInt();
		mAddScore = in.readInt();
		mAddCoin = in.readInt();
		setGrade(ParcelUtils.readStringFromParcel(in));
		setGradeName(ParcelUtils.readStringFromParcel(in));
		mSpeedPercent = ParcelUtils.readStringFromParcel(in);
		mHelpPeopleCount = in.readInt();
		mCurrentRank = in.readInt();
		mLastRank = in.readInt();
		mCurrentRankPercent = in.readInt();
		mCarbonCap = in.readInt();
		int size = in.readInt();
		mMedalList.clear();
		for (int i = 0; i < size; i++) {
			// Medal's own class loader is passed so readParcelable can find Medal's creator when
			// rebuilding each entry.
			Medal metal = in.readParcelable(Medal.class.getClassLoader());
			mMedalList.add(metal);
		}
	}

	public String getGrade() {
		return mGrade;
	}

	public void setGrade(String mGrade) {
		this.mGrade = mGrade;
	}

	public String getGradeName() {
		return mGradeName;
	}

	public void setGradeName(String mGradeName) {
		this.mGradeName = mGradeName;
	}
}
