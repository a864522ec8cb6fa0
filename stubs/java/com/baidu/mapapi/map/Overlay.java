// Stand-in for the Baidu map SDK (not available here): keeps what the app puts on the map; draws nothing.
package com.baidu.mapapi.map;

import android.os.Bundle;

/**
 * Something added to a BaiduMap. It keeps the options it was made from until it is removed.
 */
public class Overlay {

	BaiduMap mMap;

	final OverlayOptions mOptions;

	private Bundle mExtraInfo;

	Overlay(OverlayOptions options) {
		mOptions = options;
	}

	/**
	 * Takes the overlay off its map. Removing it twice does nothing.
	 */
	public void remove() {
		if (mMap != null) {
			mMap.removeOverlay(this);
		}
	}

	public void setExtraInfo(Bundle extraInfo) {
		mExtraInfo = extraInfo;
	}

	public Bundle getExtraInfo() {
		return mExtraInfo;
	}
}
