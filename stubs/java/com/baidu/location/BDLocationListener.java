// Stand-in for the Baidu location SDK (not available here): hands on the device's last known location from Android's LocationManager.
package com.baidu.location;

public interface BDLocationListener {

	/**
	 * location is null when the device has no known location.
	 */
	public void onReceiveLocation(BDLocation location);
}
