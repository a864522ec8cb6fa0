/*
 * A latitude/longitude point stored as integers in millionths of a degree and parcelled as two
 * ints.
 */
package com.draronia.abbus.types;

import android.os.Parcel;
import android.os.Parcelable;

import com.draronia.common.types.AbType;

public class GeoPoint implements AbType, Parcelable {
	int mLat;
	int mLng;

	public static final Parcelable.Creator<GeoPoint> CREATOR = new Parcelable.Creator<GeoPoint>() {
		public GeoPoint createFromParcel(Parcel source) {
			return new GeoPoint(source);
		}

		public GeoPoint[] newArray(int size) {
			return new GeoPoint[size];
		}
	};

	public GeoPoint(int lat, int lng) {
		mLat = lat;
		mLng = lng;
	}

	private GeoPoint(Parcel p) {
		mLat = p.readInt();
		mLng = p.readInt();
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mLat);
		dest.writeInt(mLng);
	}

	public GeoPoint(double latitude, double longitude) {
		// The cast truncates toward zero; for example, 39.9087654 becomes 39908765, and
		// getLatitude divides that back to 39.908765.
		mLat = (int) (latitude * 1E6);
		mLng = (int) (longitude * 1E6);
	}

	public int getLongitudeE6() {
		return mLng;
	}

	public int getLatitudeE6() {
		return mLat;
	}
	
	public double getLatitude() {
		return mLat / 1E6;
	}

	public double getLongitude() {
		return mLng / 1E6;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public boolean isValid(){
		// Both values must be above zero, so points on the equator or the prime meridian, or in
		// the southern or western hemispheres, count as invalid.
		return mLat>0 && mLng>0;
	}
}
