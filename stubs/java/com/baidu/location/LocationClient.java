// Stand-in for the Baidu location SDK (not available here): hands on the device's last known location from Android's LocationManager.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * start() and requestLocation() (while started) each ask for one fix: the newest last known
 * location of the enabled providers, as it is (no datum shift), or null when there is none. It
 * goes to every registered listener, posted on the main thread; requests made while one is
 * pending share its answer. stop() drops a pending answer.
 */
public class LocationClient {

	private final Context mContext;

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();

	private LocationClientOption mOption;

	private boolean mStarted;

	private boolean mPending;

	private final Runnable mDeliver = new Runnable() {

		@Override
		public void run() {
			mPending = false;
			Location last = getLastKnownLocation();
			BDLocation location = last == null ? null : new BDLocation(last, mContext);
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
				listener.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	public void start() {
		mStarted = true;
		requestFix();
	}

	public void stop() {
		mStarted = false;
		mPending = false;
		mHandler.removeCallbacks(mDeliver);
	}

	/**
	 * Does nothing unless the client is started.
	 */
	public void requestLocation() {
		if (mStarted) {
			requestFix();
		}
	}

	private void requestFix() {
		if (!mPending) {
			mPending = true;
			mHandler.post(mDeliver);
		}
	}

	private Location getLastKnownLocation() {
		LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return null;
		}
		Location newest = null;
		for (String provider : manager.getProviders(true)) {
			Location location;
			try {
				location = manager.getLastKnownLocation(provider);
			} catch (SecurityException e) {
				location = null;
			}
			if (location != null && (newest == null || location.getTime() > newest.getTime())) {
				newest = location;
			}
		}
		return newest;
	}
}
