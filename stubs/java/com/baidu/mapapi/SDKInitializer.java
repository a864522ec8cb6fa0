// Stand-in for the Baidu map SDK (not available here): keeps what the app puts on the map; draws nothing.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	/**
	 * Nothing to set up: the stand-in has no engine and no key check.
	 */
	public static void initialize(Context context) {
	}
}
