// Stand-in for the Baidu location SDK (not available here): hands on the device's last known location from Android's LocationManager.
package com.baidu.location;

/**
 * The client's settings. The stand-in keeps them; the fix it hands on is the device's own.
 */
public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	private String mCoorType;

	private LocationMode mLocationMode;

	private boolean mOpenGps;

	private boolean mIsNeedAddress;

	private boolean mNeedDeviceDirect;

	public void setCoorType(String coorType) {
		mCoorType = coorType;
	}

	public void setLocationMode(LocationMode locationMode) {
		mLocationMode = locationMode;
	}

	public void setOpenGps(boolean openGps) {
		mOpenGps = openGps;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		mIsNeedAddress = isNeedAddress;
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
		mNeedDeviceDirect = needDeviceDirect;
	}
}
