/*
 * Holds one group's fields and carries them between components as a Parcelable. The Parcel
 * constructor and writeToParcel must keep the same field order and types, because a Parcel stores
 * values by position with no field names.
 */
package com.draronia.abbus.greentrip;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One green-trip group of a rank list or a search.
 */
public class GroupResult implements Parcelable {

	private String mId;
	private String mName;
	private String mFaceUrl;
	private int mCurrRank;
	private int mLastRank;
	private String mType;
	private int mUserCount;
	private float mCarbonCap;

	public GroupResult() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	private GroupResult(Parcel in) {
		mId = in.readString();
		mName = in.readString();
		mFaceUrl = in.readString();
		mCurrRank = in.readInt();
		mLastRank = in.readInt();
		mType = in.readString();
		mUserCount = in.readInt();
		mCarbonCap = in.readFloat();
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getFaceUrl() {
		return mFaceUrl;
	}

	public void setFaceUrl(String faceUrl) {
		mFaceUrl = faceUrl;
	}

	public int getCurrRank() {
		return mCurrRank;
	}

	public void setCurrRank(int currRank) {
		mCurrRank = currRank;
	}

	public void setLastRank(int lastRank) {
		mLastRank = lastRank;
	}

	public void setType(String type) {
		mType = type;
	}

	public int getUserCount() {
		return mUserCount;
	}

	public void setUserCount(int userCount) {
		mUserCount = userCount;
	}

	public float getCarbonCap() {
		return mCarbonCap;
	}

	public void setCarbonCap(float carbonCap) {
		mCarbonCap = carbonCap;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Any field added to the class must be written here and read back at the same position in
		// the Parcel constructor. Otherwise every later field is read from the wrong place.
		out.writeString(mId);
		out.writeString(mName);
		out.writeString(mFaceUrl);
		out.writeInt(mCurrRank);
		out.writeInt(mLastRank);
		out.writeString(mType);
		out.writeInt(mUserCount);
		out.writeFloat(mCarbonCap);
	}

	/**
	 * CREATOR is the public static field that the Android framework looks up by name to rebuild
	 * GroupResult objects from a Parcel, for example from intent extras.
	 */
	public static final Parcelable.Creator<GroupResult> CREATOR = new Parcelable.Creator<GroupResult>() {
		public GroupResult createFromParcel(Parcel in) {
			return new GroupResult(in);
		}

		public GroupResult[] newArray(int size) {
			return new GroupResult[size];
		}
	};
}
