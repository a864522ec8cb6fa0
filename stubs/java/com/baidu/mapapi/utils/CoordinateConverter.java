// Stand-in for the Baidu map SDK (not available here): keeps what the app puts on the map; draws nothing.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

/**
 * The stand-in map shares the datum of the coordinates it is given, so converting a point gives
 * the same point back.
 */
public class CoordinateConverter {

	public enum CoordType {
		COMMON
	}

	private CoordType mFrom;

	private LatLng mCoord;

	public CoordinateConverter from(CoordType from) {
		mFrom = from;
		return this;
	}

	public CoordinateConverter coord(LatLng coord) {
		mCoord = coord;
		return this;
	}

	/**
	 * Returns null when no point was given.
	 */
	public LatLng convert() {
		if (mCoord == null) {
			return null;
		}
		return new LatLng(mCoord.latitude, mCoord.longitude);
	}
}
