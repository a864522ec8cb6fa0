package com.draronia.common.types;

import android.os.Parcel;
import android.os.Parcelable;

import com.draronia.common.util.ParcelUtils;

/**
 * Status and message of a server reply. getStat/setStat and getState/setState are two names for
 * the same status field: some parsers set it under one name and callers read it under the other.
 */
public class HttpResult implements AbType, Parcelable {

	private int mStatus;
	private String mMessage;

	public HttpResult() {
	}

	private HttpResult(Parcel in) {
		mStatus = in.readInt();
		mMessage = ParcelUtils.readStringFromParcel(in);
	}

	public int getStat() {
		return mStatus;
	}

	public void setStat(int stat) {
		mStatus = stat;
	}

	public int getState() {
		return mStatus;
	}

	public void setState(int state) {
		mStatus = state;
	}

	public String getMessage() {
		return mMessage;
	}

	public void setMessage(String message) {
		mMessage = message;
	}

	/**
	 * 200 is OK; 0 means the reply carried no status, which also counts as OK.
	 */
	public boolean isSuccess() {
		return mStatus == 200 || mStatus == 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(mStatus);
		ParcelUtils.writeStringToParcel(out, mMessage);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<HttpResult> CREATOR = new Parcelable.Creator<HttpResult>() {
		public HttpResult createFromParcel(Parcel in) {
			return new HttpResult(in);
		}

		public HttpResult[] newArray(int size) {
			return new HttpResult[size];
		}
	};
}
