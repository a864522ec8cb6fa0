// Stand-in for the Baidu location SDK (not available here): hands on the device's last known location from Android's LocationManager.
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;

/**
 * A fix taken from an Android Location. The device gives no address, so city, province and
 * address are null.
 */
public class BDLocation {

	private final double mLatitude;

	private final double mLongitude;

	private final int mLocType;

	private final float mDirection;

	BDLocation(Location location) {
		mLatitude = location.getLatitude();
		mLongitude = location.getLongitude();
		// 61 marks a satellite fix, 161 one from the network.
		mLocType = LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? 61 : 161;
		mDirection = location.hasBearing() ? location.getBearing() : 0;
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
		return null;
	}

	public String getProvince() {
		return null;
	}

	public String getAddrStr() {
		return null;
	}
}
