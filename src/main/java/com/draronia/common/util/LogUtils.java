/*
 * Sends debug and verbose messages straight to the platform log, tag and text unchanged.
 */
package com.draronia.common.util;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log.
 */
public class LogUtils {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}
}
