// Stand-in for the Baidu map SDK (not available here): keeps what the app puts on the map; draws nothing.
package com.baidu.mapapi.map;

/**
 * How the map shows the device's location.
 */
public class MyLocationConfiguration {

	public enum LocationMode {
		NORMAL
	}

	public final LocationMode locationMode;

	final boolean mEnableDirection;

	final BitmapDescriptor mCustomMarker;

	public MyLocationConfiguration(LocationMode mode, boolean enableDirection,
			BitmapDescriptor customMarker) {
		locationMode = mode;
		mEnableDirection = enableDirection;
		mCustomMarker = customMarker;
	}
}
