package com.draronia.common.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.draronia.abbus.bus.AbbusApplication;

/**
 * 设备信息: network, external storage and screen size. The static methods use the context kept
 * by the last Device built, or the application when none was.
 */
public class Device {

	private static Context sContext;

	public Device(Activity activity) {
		sContext = activity.getApplicationContext();
	}

	private static Context getContext() {
		return sContext != null ? sContext : AbbusApplication.getInstance();
	}

	/**
	 * True when there is an active network connection.
	 */
	public static boolean isNetWorkValid() {
		NetworkInfo info = getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * True when the active, connected network is Wi-Fi.
	 */
	public static boolean isWifi() {
		NetworkInfo info = getActiveNetworkInfo();
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo getActiveNetworkInfo() {
		ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/**
	 * True when external storage is mounted for reading and writing.
	 */
	public static boolean isHasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Free bytes on external storage that this app may use.
	 */
	public static long getAvailaSizeAtSdCard() {
		return Environment.getExternalStorageDirectory().getUsableSpace();
	}

	/**
	 * Screen width in pixels.
	 */
	public static int getDisplayWidth() {
		return getContext().getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Screen height in pixels.
	 */
	public static int getDisplayHeight() {
		return getContext().getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * The status bar's height in pixels, from the platform's status_bar_height dimension; 0 when
	 * the platform has none.
	 */
	public static int getStatusBarHeight(Activity activity) {
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
	}
}
