// Stand-in for the Qihoo ad SDK (not available here): shows no ads; every call does nothing.
package com.qihoo.gamead;

import android.app.Activity;
import android.content.Context;

public class QihooAdAgent {

	public static void init(Context context) {
	}

	public static void setADWallMode(int mode) {
	}

	public static void disablePush(Context context) {
	}

	public static void disableFloat(Context context) {
	}

	public static void loadAd(Activity activity) {
	}
}
