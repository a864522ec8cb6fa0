// Stand-in for the Baidu map SDK (not available here): keeps what the app puts on the map; draws nothing.
package com.baidu.mapapi.map;

/**
 * An outline: width in pixels and colour (ARGB).
 */
public class Stroke {

	final int mWidth;

	final int mColor;

	public Stroke(int width, int color) {
		mWidth = width;
		mColor = color;
	}
}
