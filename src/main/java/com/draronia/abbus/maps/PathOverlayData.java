/*
 * Holds the data for drawing a route: a list of segments, each a list of points, plus a line
 * colour and a width. The width defaults to 8.
 */
package com.draronia.abbus.maps;

import com.draronia.abbus.types.GeoPoint;

import java.util.ArrayList;

public class PathOverlayData {
    public ArrayList<ArrayList<GeoPoint>> mPoints;
    public int mColor;
    public int mWith;

    public PathOverlayData(ArrayList<ArrayList<GeoPoint>> points) {
        mPoints = points;
        mWith = 8;
        // opaque red
        mColor = -65536;
    }
}
