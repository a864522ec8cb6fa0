// Stand-in for the Baidu location SDK (not available here): hands on the device's last known location from Android's LocationManager.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * A fix taken from an Android Location. City, province and address come from the platform's
 * Geocoder; they are null when it names no place.
 */
public class BDLocation {

	private final double mLatitude;

	private final double mLongitude;

	private final int mLocType;

	private final float mDirection;

	private final String mCity;

	private final String mProvince;

	private final String mAddrStr;

	BDLocation(Location location, Context context) {
		mLatitude = location.getLatitude();
		mLongitude = location.getLongitude();
		// 61 marks a satellite fix, 161 one from the network.
		mLocType = LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? 61 : 161;
		mDirection = location.hasBearing() ? location.getBearing() : 0;
		Address address = null;
		try {
			List<Address> found = new Geocoder(context, Locale.CHINA).getFromLocation(mLatitude, mLongitude, 1);
			address = found == null || found.isEmpty() ? null : found.get(0);
		} catch (IOException | IllegalArgumentException e) {
			address = null;
		}
		mCity = address == null ? null : address.getLocality();
		mProvince = address == null ? null : address.getAdminArea();
		mAddrStr = address == null ? null : address.getAddressLine(0);
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public int getLocType() {
		return mLocType;
	}

	public float getDirection() {
		return mDirection;
	}

	public String getCity() {
		return mCity;
	}

	public String getProvince() {
		return mProvince;
	}

	public String getAddrStr() {
		return mAddrStr;
	}
}
