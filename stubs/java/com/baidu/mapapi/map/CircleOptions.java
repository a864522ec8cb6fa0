// Stand-in for the Baidu map SDK (not available here): keeps what the app puts on the map; draws nothing.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class CircleOptions extends OverlayOptions {

	LatLng mCenter;

	int mRadius;

	Stroke mStroke;

	int mFillColor;

	public CircleOptions center(LatLng center) {
		mCenter = center;
		return this;
	}

	/**
	 * The radius in metres.
	 */
	public CircleOptions radius(int radius) {
		mRadius = radius;
		return this;
	}

	public CircleOptions stroke(Stroke stroke) {
		mStroke = stroke;
		return this;
	}

	public CircleOptions fillColor(int fillColor) {
		mFillColor = fillColor;
		return this;
	}

	@Override
	Overlay newOverlay() {
		return new Overlay(this);
	}
}
