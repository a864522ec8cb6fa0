// Stand-in for the Baidu map SDK (not available here): keeps what the app puts on the map; draws nothing.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * A popup shown above a point of the map.
 */
public class InfoWindow {

	final BitmapDescriptor mBitmapDescriptor;

	final LatLng mPosition;

	final int mYOffset;

	final OnInfoWindowClickListener mListener;

	public InfoWindow(BitmapDescriptor bitmapDescriptor, LatLng position, int yOffset,
			OnInfoWindowClickListener listener) {
		mBitmapDescriptor = bitmapDescriptor;
		mPosition = position;
		mYOffset = yOffset;
		mListener = listener;
	}

	public interface OnInfoWindowClickListener {
		public void onInfoWindowClick();
	}
}
