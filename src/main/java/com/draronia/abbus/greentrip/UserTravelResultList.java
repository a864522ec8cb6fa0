/*
 * Holds one page of trips: total, which LowCarbonActivity treats as the count of all trips, and
 * userTravelResult, the trips of this page in the order they are appended. It is parcelled as the
 * int total followed by the list.
 */
package com.draronia.abbus.greentrip;

import android.os.Parcel;
import android.os.Parcelable;

import com.draronia.common.types.AbType;

import java.util.ArrayList;
import java.util.List;

public class UserTravelResultList implements AbType, Parcelable {

	public int total;
	public List<UserTravelResult> userTravelResult = new ArrayList<UserTravelResult>();

	public UserTravelResultList() {
	}

	private UserTravelResultList(Parcel in) {
		total = in.readInt();
		// readList fills the list created at field initialisation, and the class loader lets it
		// rebuild each UserTravelResult element.
		in.readList(userTravelResult, UserTravelResultList.class
				.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(total);
		out.writeList(userTravelResult);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<UserTravelResultList> CREATOR = new Creator<UserTravelResultList>() {

		@Override
		public UserTravelResultList createFromParcel(Parcel source) {
			return new UserTravelResultList(source);
		}

		@Override
		public UserTravelResultList[] newArray(int size) {
			return new UserTravelResultList[size];
		}
	};
}
