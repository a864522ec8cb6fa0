package com.draronia.common.util;

import android.location.Location;

/**
 * Codec for the coordinates exchanged with the server (xy, mapxy, startxy, statXY ...).
 * <p>
 * Scheme: each coordinate, in degrees of the map datum, is written on its own as the decimal
 * integer {@code round(degrees * 1000000) + 1000000000}: micro-degrees plus a fixed offset of
 * 1 000 000 000. A pair is longitude first, then latitude, joined by "," where it travels as one
 * string. Example: longitude 116.397428, latitude 39.90923 encode to "1116397428,1039909230".
 * Decoding subtracts the offset and divides by 1 000 000. A value that is not a decimal integer, or
 * that lies more than 180 degrees from the offset, decodes to 0, so a plain decimal such as
 * "39.9" is not taken for an encoded one.
 * <p>
 * Datum: {@link #raw2mapabc(Location)} moves a raw (GPS) fix onto the map datum by a fixed shift
 * of +0.0050 degrees longitude and +0.0010 degrees latitude.
 */
public class CoorTrans {

	private static final long OFFSET = 1000000000L;
	private static final double SCALE = 1000000.0;
	private static final long RANGE = 180000000L;

	private static final double SHIFT_LONGITUDE = 0.0050;
	private static final double SHIFT_LATITUDE = 0.0010;

	public CoorTrans() {
	}

	/**
	 * Decodes each element on its own: {x, y} gives {longitude, latitude}; a single element gives
	 * that one coordinate. An element that is no valid code gives 0.
	 */
	public double[] decode(String[] codes) {
		double[] result = new double[codes.length];
		for (int i = 0; i < codes.length; i++) {
			result[i] = decodeOne(codes[i]);
		}
		return result;
	}

	/**
	 * {longitude, latitude} in degrees to their two codes.
	 */
	public String[] encode(double[] coords) {
		String[] result = new String[coords.length];
		for (int i = 0; i < coords.length; i++) {
			result[i] = encodeOne(coords[i]);
		}
		return result;
	}

	/**
	 * Note the order: latitude first. Returns "x,y", the longitude's code first.
	 */
	public String encode(double latitude, double longitude) {
		return encodeOne(longitude) + "," + encodeOne(latitude);
	}

	/**
	 * The location's position as "x,y".
	 */
	public String encode(Location location) {
		return encode(location.getLatitude(), location.getLongitude());
	}

	/**
	 * Shifts a raw fix onto the map datum, in place.
	 */
	public static void raw2mapabc(Location location) {
		location.setLongitude(location.getLongitude() + SHIFT_LONGITUDE);
		location.setLatitude(location.getLatitude() + SHIFT_LATITUDE);
	}

	private static String encodeOne(double degrees) {
		return Long.toString(Math.round(degrees * SCALE) + OFFSET);
	}

	private static double decodeOne(String code) {
		long value;
		try {
			value = Long.parseLong(code.trim());
		} catch (Exception e) {
			return 0;
		}
		long micro = value - OFFSET;
		if (micro < -RANGE || micro > RANGE) {
			return 0;
		}
		return micro / SCALE;
	}
}
