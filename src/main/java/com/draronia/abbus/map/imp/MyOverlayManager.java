/*
 * Feeds a list of marker options to the Baidu OverlayManager utility, which MapHelper.zoomToSpan
 * uses to add, fit and remove temporary markers. Marker taps are reported as not handled.
 */
package com.draronia.abbus.map.imp;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.overlayutil.OverlayManager;

import java.util.ArrayList;
import java.util.List;

public class MyOverlayManager extends OverlayManager {

	private MapView mMapView;

	private List<OverlayOptions> mList = new ArrayList<OverlayOptions>();

	public MyOverlayManager(MapView mapView) {
		super(mapView.getMap());
		mMapView = mapView;
	}

	@Override
	public boolean onMarkerClick(Marker maker) {
		return false;
	}

	@Override
	public List<OverlayOptions> getOverlayOptions() {
		return mList;
	}

	/**
	 * @param overlayOptions
	 *            the overlay options to add
	 */
	public void setData(List<OverlayOptions> overlayOptions) {
		// Appends rather than replaces, so options from earlier calls are kept.
		mList.addAll(overlayOptions);
	}

}
