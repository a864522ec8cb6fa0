// Stand-in for the Baidu map SDK (not available here): keeps what the app puts on the map; draws nothing.
package com.baidu.mapapi.map;

/**
 * The device's location as the map shows it.
 */
public class MyLocationData {

	final double mLatitude;

	final double mLongitude;

	final float mDirection;

	MyLocationData(double latitude, double longitude, float direction) {
		mLatitude = latitude;
		mLongitude = longitude;
		mDirection = direction;
	}

	public static class Builder {

		private double mLatitude;

		private double mLongitude;

		private float mDirection;

		public Builder latitude(double latitude) {
			mLatitude = latitude;
			return this;
		}

		public Builder longitude(double longitude) {
			mLongitude = longitude;
			return this;
		}

		public Builder direction(float direction) {
			mDirection = direction;
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData(mLatitude, mLongitude, mDirection);
		}
	}
}
