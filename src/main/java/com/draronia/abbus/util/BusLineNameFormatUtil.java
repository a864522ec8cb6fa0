package com.draronia.abbus.util;

/**
 * Reads the parts of line names and of stored station entries.
 * <p>
 * A line name is "name(start-end)", e.g. "300路(A-B)".
 * <p>
 * A station entry, as the station screens build it online, is "name{*type*#detail#}": type is
 * 公交站 or 地铁站 for a station, whose detail lists its lines, and "x,y" (or empty when the
 * landmark has no coordinate) for a landmark, whose detail describes it. Offline an entry is the
 * bare name.
 */
public class BusLineNameFormatUtil {

	private static final String TYPE_START = "{*";
	private static final String TYPE_END = "*#";
	private static final String DETAIL_END = "#}";

	private static final String TYPE_BUS_STATION = "公交站";
	private static final String TYPE_SUBWAY_STATION = "地铁站";

	/**
	 * The text before the first "(": "300路(A-B)" gives "300路". A name without "(" is returned
	 * whole.
	 */
	public static String getLineName(String lineName) {
		if (lineName == null) {
			return "";
		}
		int index = lineName.indexOf('(');
		return index < 0 ? lineName : lineName.substring(0, index);
	}

	/**
	 * The start stop, before the first "-" inside the brackets: "300路(A-B)" gives "A". A name
	 * without brackets, or without "-" in them, gives "".
	 */
	public static String getStart(String lineName) {
		String direction = getDirection(lineName);
		int dash = direction.indexOf('-');
		return dash < 0 ? "" : direction.substring(0, dash);
	}

	/**
	 * The end stop, after the first "-" inside the brackets: "300路(A-B)" gives "B". Brackets
	 * without "-" give their whole text ("1路(A站方向)" gives "A站方向"); no brackets give "".
	 */
	public static String getEnd(String lineName) {
		String direction = getDirection(lineName);
		int dash = direction.indexOf('-');
		return dash < 0 ? direction : direction.substring(dash + 1);
	}

	/**
	 * The text from after the first "(" to the last ")", or to the end when no ")" follows.
	 */
	private static String getDirection(String lineName) {
		if (lineName == null) {
			return "";
		}
		int open = lineName.indexOf('(');
		if (open < 0) {
			return "";
		}
		int close = lineName.lastIndexOf(')');
		if (close <= open) {
			close = lineName.length();
		}
		return lineName.substring(open + 1, close);
	}

	/**
	 * Whether the entry has the "name{*type*#detail#}" form.
	 */
	private static boolean isFormatted(String station) {
		if (station == null) {
			return false;
		}
		int typeStart = station.indexOf(TYPE_START);
		return typeStart >= 0 && station.indexOf(TYPE_END, typeStart + TYPE_START.length()) >= 0;
	}

	/**
	 * The name: "A{*公交站*#1路,2路#}" gives "A". A bare name is returned whole.
	 */
	public static String getStationName(String station) {
		if (station == null) {
			return "";
		}
		if (!isFormatted(station)) {
			return station;
		}
		return station.substring(0, station.indexOf(TYPE_START));
	}

	/**
	 * The type part: "公交站", "地铁站", a landmark's "x,y", or "" for a bare name.
	 */
	public static String getTypeName(String station) {
		if (!isFormatted(station)) {
			return "";
		}
		int start = station.indexOf(TYPE_START) + TYPE_START.length();
		return station.substring(start, station.indexOf(TYPE_END, start));
	}

	/**
	 * The detail part: a station's lines or a landmark's description. "" for a bare name.
	 */
	public static String getStationLineName(String station) {
		if (!isFormatted(station)) {
			return "";
		}
		int typeStart = station.indexOf(TYPE_START) + TYPE_START.length();
		int start = station.indexOf(TYPE_END, typeStart) + TYPE_END.length();
		int end = station.endsWith(DETAIL_END) && station.length() - DETAIL_END.length() >= start
				? station.length() - DETAIL_END.length()
				: station.length();
		return station.substring(start, end);
	}

	/**
	 * The entry without its detail part, "A{*公交站*#1路,2路#}" gives "A{*公交站*#", so that a
	 * prefix match finds the same station whatever lines were stored with it. A bare name is
	 * returned whole.
	 */
	public static String getStationNotLineName(String station) {
		if (!isFormatted(station)) {
			return station == null ? "" : station;
		}
		int typeStart = station.indexOf(TYPE_START) + TYPE_START.length();
		return station.substring(0, station.indexOf(TYPE_END, typeStart) + TYPE_END.length());
	}

	/**
	 * A landmark entry: the "name{*type*#detail#}" form with a type other than 公交站 and 地铁站,
	 * that is its coordinate "x,y" or empty.
	 */
	public static boolean isLandmark(String station) {
		if (!isFormatted(station)) {
			return false;
		}
		String type = getTypeName(station);
		return !TYPE_BUS_STATION.equals(type) && !TYPE_SUBWAY_STATION.equals(type);
	}

	/**
	 * Any entry that is not a landmark: a bus or subway station, or a bare name.
	 */
	public static boolean isStaiton(String station) {
		return !isLandmark(station);
	}
}
