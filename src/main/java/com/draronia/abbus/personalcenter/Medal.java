/*
 * A parcelable record of a medal's sort value, name, add time and picture URL. It is built with
 * setters and can be written to and rebuilt from a Parcel.
 */
package com.draronia.abbus.personalcenter;

import android.os.Parcel;
import android.os.Parcelable;

import com.draronia.common.types.AbType;
import com.draronia.common.util.ParcelUtils;

public class Medal implements AbType, Parcelable {

	private int mSort;
	private String mName;
	private String mAddtime;
	private String mPicUrl;

	public Medal() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Write order is sort, name, addtime, picUrl; the Parcel constructor must read in exactly
		// this order or the fields shift.
		out.writeInt(mSort);
		ParcelUtils.writeStringToParcel(out, mName);
		ParcelUtils.writeStringToParcel(out, mAddtime);
		ParcelUtils.writeStringToParcel(out, mPicUrl);
	}


	/**
	 * Android calls this to rebuild instances; newArray only allocates an empty array.
	 */
	public static final Parcelable.Creator<Medal> CREATOR = new Creator<Medal>() {
		@Override
		public Medal createFromParcel(Parcel source) {
			return new Medal(source);
		}

		@Override
		public Medal[] newArray(int size) {
			return new Medal[size];
		}

	};

	/**
	 * Private, so rebuilding from a Parcel goes through CREATOR; the public no-arg constructor is
	 * for building with setters.
	 */
	private Medal(Parcel in) {
		mSort = in.readInt();
		mName = ParcelUtils.readStringFromParcel(in);
		mAddtime = ParcelUtils.readStringFromParcel(in);
		mPicUrl = ParcelUtils.readStringFromParcel(in);
	}

	public int getSort() {
		return mSort;
	}

	public void setSort(int sort) {
		this.mSort = sort;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getAddtime() {
		return mAddtime;
	}

	public void setAddtime(String addtime) {
		this.mAddtime = addtime;
	}

	public String getPicUrl() {
		return mPicUrl;
	}

	public void setPicUrl(String picUrl) {
		this.mPicUrl = picUrl;
	}
}
