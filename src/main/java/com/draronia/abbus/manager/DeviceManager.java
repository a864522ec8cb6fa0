/*
 * Each getter turns a missing telephony service, a SecurityException or a null reply into "", so
 * callers never need a null check.
 */
package com.draronia.abbus.manager;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Reads the phone's IMEI and IMSI. Without the permission, or without a phone, each gives "".
 */
public class DeviceManager {

	private TelephonyManager mTelephonyManager;

	public DeviceManager(Context context) {
		// getSystemService can return null, so both getters check for it before calling.
		mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public String getIMEI() {
		String imei = null;
		try {
			if (mTelephonyManager != null) {
				imei = mTelephonyManager.getDeviceId();
			}
		} catch (SecurityException e) {
			imei = null;
		}
		return imei == null ? "" : imei;
	}

	public String getIMSI() {
		String imsi = null;
		try {
			if (mTelephonyManager != null) {
				imsi = mTelephonyManager.getSubscriberId();
			}
		} catch (SecurityException e) {
			imsi = null;
		}
		return imsi == null ? "" : imsi;
	}
}
