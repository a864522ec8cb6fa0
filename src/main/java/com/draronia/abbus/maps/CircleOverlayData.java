/*
 * Holds a map circle as a centre point and a radius, and makes it Parcelable. writeToParcel and
 * the private Parcel constructor must keep the same field order: centre first, then radius.
 */
package com.draronia.abbus.maps;

import android.os.Parcel;
import android.os.Parcelable;

import com.draronia.abbus.types.GeoPoint;
import com.draronia.common.types.AbType;

public class CircleOverlayData implements AbType, Parcelable {
	public GeoPoint mCentrePoint;
	public int mRadius;

	public CircleOverlayData() {
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(mCentrePoint, flags);
		dest.writeInt(mRadius);
	}

	/**
	 * Reads the fields in the order writeToParcel wrote them. The centre is loaded through
	 * GeoPoint's class loader.
	 */
	private CircleOverlayData(Parcel in) {
		mCentrePoint = in.readParcelable(GeoPoint.class.getClassLoader());
		mRadius = in.readInt();
	}

	public static final Parcelable.Creator<CircleOverlayData> CREATOR = new Parcelable.Creator<CircleOverlayData>() {
		public CircleOverlayData createFromParcel(Parcel in) {
			return new CircleOverlayData(in);
		}

		public CircleOverlayData[] newArray(int size) {
			return new CircleOverlayData[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

}
