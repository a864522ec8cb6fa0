// Small working replacement for the app's servers: the coordinate codec that the server shares with
// the app's CoorTrans (micro-degrees plus 1 000 000 000, longitude first, "x,y").
package com.draronia.stubserver;

public final class Coords {

	private static final long OFFSET = 1000000000L;
	private static final double SCALE = 1000000.0;
	private static final long RANGE = 180000000L;

	private Coords() {
	}

	public static String encodeOne(double degrees) {
		return Long.toString(Math.round(degrees * SCALE) + OFFSET);
	}

	/** {longitude, latitude} in degrees as "x,y". */
	public static String encode(double longitude, double latitude) {
		return encodeOne(longitude) + "," + encodeOne(latitude);
	}

	/** One code to degrees; 0 for anything that is no valid code. */
	public static double decodeOne(String code) {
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

	/** "x,y" to {longitude, latitude}; null when it is not a valid pair. */
	public static double[] decode(String xy) {
		if (xy == null) {
			return null;
		}
		String[] parts = xy.split(",");
		if (parts.length != 2) {
			return null;
		}
		double lon = decodeOne(parts[0]);
		double lat = decodeOne(parts[1]);
		if (lon <= 0 || lat <= 0) {
			return null;
		}
		return new double[] { lon, lat };
	}

	/** Great-circle distance in metres. */
	public static double distance(double lon1, double lat1, double lon2, double lat2) {
		double r = 6371000.0;
		double p1 = Math.toRadians(lat1);
		double p2 = Math.toRadians(lat2);
		double dp = p2 - p1;
		double dl = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2)
				+ Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * r * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
