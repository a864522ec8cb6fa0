// Stand-in for the Baidu splash-ad SDK (not available here): no ad comes; the listener hears that it failed.
package com.baidu.mobads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

/**
 * Shows nothing in its container: the listener hears onAdFailed, posted on the main thread.
 */
public class SplashAd {

	public enum SplashType {
		REAL_TIME
	}

	public SplashAd(Context context, ViewGroup adsParent, final SplashAdListener listener,
			String adPlaceId, boolean canClick, SplashType type) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				listener.onAdFailed("no ad");
			}
		});
	}
}
