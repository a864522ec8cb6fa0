// Stand-in for the overlay helpers shipped with the Baidu map SDK samples (not available here): adds and removes a set of overlays on the stand-in map.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.WalkingRouteLine;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a walking route: one line through the points of all its steps, with a start and an end
 * marker.
 */
public class WalkingRouteOverlay extends OverlayManager {

	private static final int LINE_COLOR = 0xAA00A0FF;

	private static final int LINE_WIDTH = 10;

	private WalkingRouteLine mRouteLine;

	public WalkingRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(WalkingRouteLine line) {
		mRouteLine = line;
	}

	@Override
	public List<OverlayOptions> getOverlayOptions() {
		List<OverlayOptions> optionsList = new ArrayList<OverlayOptions>();
		if (mRouteLine == null) {
			return optionsList;
		}
		List<LatLng> points = new ArrayList<LatLng>();
		for (WalkingRouteLine.WalkingStep step : mRouteLine.getAllStep()) {
			points.addAll(step.getWayPoints());
		}
		if (points.size() >= 2) {
			optionsList.add(new PolylineOptions().points(points).color(LINE_COLOR).width(LINE_WIDTH));
		}
		if (!points.isEmpty()) {
			optionsList.add(new MarkerOptions().icon(getStartMarker()).position(points.get(0)));
			optionsList.add(new MarkerOptions().icon(getTerminalMarker()).position(points.get(points.size() - 1)));
		}
		return optionsList;
	}

	/**
	 * The start marker's icon; null here, for subclasses to give one.
	 */
	public BitmapDescriptor getStartMarker() {
		return null;
	}

	/**
	 * The end marker's icon; null here, for subclasses to give one.
	 */
	public BitmapDescriptor getTerminalMarker() {
		return null;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}
}
