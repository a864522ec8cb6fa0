// Stand-in for the Baidu map SDK (not available here): keeps what the app puts on the map; draws nothing.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {

	BitmapDescriptor mIcon;

	LatLng mPosition;

	float mAnchorX = 0.5f;

	float mAnchorY = 1.0f;

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	/**
	 * The point of the icon that sits on the position, as fractions of its width and height.
	 */
	public MarkerOptions anchor(float anchorX, float anchorY) {
		mAnchorX = anchorX;
		mAnchorY = anchorY;
		return this;
	}

	@Override
	Overlay newOverlay() {
		return new Marker(this);
	}
}
