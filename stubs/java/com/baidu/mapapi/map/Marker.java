// Stand-in for the Baidu map SDK (not available here): keeps what the app puts on the map; draws nothing.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * An icon at a point, made from MarkerOptions.
 */
public class Marker extends Overlay {

	Marker(MarkerOptions options) {
		super(options);
	}

	public LatLng getPosition() {
		return ((MarkerOptions) mOptions).mPosition;
	}
}
