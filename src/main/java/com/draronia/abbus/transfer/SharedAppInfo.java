/*
 * Holds an app entry's icon resource id, display name and package name, and carries it across
 * Android parcels. The private Parcel constructor reads the int icon id, then the name, then the
 * package name, with both strings going through ParcelUtils, and CREATOR is the hook the framework
 * uses to rebuild instances from a parcel.
 */
package com.draronia.abbus.transfer;

import android.os.Parcel;
import android.os.Parcelable;

import com.draronia.common.types.AbType;
import com.draronia.common.util.ParcelUtils;

public class SharedAppInfo implements AbType, Parcelable {
	private int mIconId;
	private String mName;
	private String mPackageName;
	
	public SharedAppInfo(){
		
	}
	
	public SharedAppInfo(int iconId, String name, String packageName){
		this.mIconId =iconId;
		this.mName =name;
		this.mPackageName =packageName;
	}
	
	public int getIconId() {
		return mIconId;
	}

	public void setIconId(int mIconId) {
		this.mIconId = mIconId;
	}

	public String getName() {
		return mName;
	}

	public void setName(String mName) {
		this.mName = mName;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public void setPackageName(String packageName) {
		this.mPackageName = packageName;
	}


	/**
	 * Must read in exactly the order writeToParcel writes; swapping either side would put the name
	 * into the package field.
	 */
	private SharedAppInfo(Parcel in) {
		mIconId = in.readInt();
		mName = ParcelUtils.readStringFromParcel(in);
		mPackageName = ParcelUtils.readStringFromParcel(in);
	}

	@Override
	public void writeToParcel(Parcel out, int flag) {
		out.writeInt(mIconId);
		ParcelUtils.writeStringToParcel(out, mName);
		ParcelUtils.writeStringToParcel(out, mPackageName);
	}

	/**
	 * Zero means no file descriptors are among the flattened fields.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<SharedAppInfo> CREATOR = new Parcelable.Creator<SharedAppInfo>() {
		
		@Override
		public SharedAppInfo createFromParcel(Parcel in) {
			return new SharedAppInfo(in);
		}

		@Override
		public SharedAppInfo[] newArray(int size) {
			return new SharedAppInfo[size];
		}

	};

}
