// Stand-in for the overlay helpers shipped with the Baidu map SDK samples (not available here): adds and removes a set of overlays on the stand-in map.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts the overlays that a subclass describes on a map, and takes them off again.
 */
public abstract class OverlayManager {

	protected BaiduMap mBaiduMap;

	private final List<Overlay> mOverlayList = new ArrayList<Overlay>();

	public OverlayManager(BaiduMap baiduMap) {
		mBaiduMap = baiduMap;
	}

	public abstract List<OverlayOptions> getOverlayOptions();

	public abstract boolean onMarkerClick(Marker marker);

	/**
	 * Replaces the overlays added before with those of getOverlayOptions().
	 */
	public final void addToMap() {
		removeFromMap();
		List<OverlayOptions> optionsList = getOverlayOptions();
		if (optionsList != null) {
			for (OverlayOptions options : optionsList) {
				mOverlayList.add(mBaiduMap.addOverlay(options));
			}
		}
	}

	public final void removeFromMap() {
		for (Overlay overlay : mOverlayList) {
			overlay.remove();
		}
		mOverlayList.clear();
	}

	/**
	 * Centres the map on the middle of the markers added. The stand-in has no projection, so the
	 * zoom stays as it is. Without markers nothing changes.
	 */
	public void zoomToSpan() {
		double minLat = Double.MAX_VALUE;
		double minLng = Double.MAX_VALUE;
		double maxLat = -Double.MAX_VALUE;
		double maxLng = -Double.MAX_VALUE;
		boolean found = false;
		for (Overlay overlay : mOverlayList) {
			if (overlay instanceof Marker) {
				LatLng position = ((Marker) overlay).getPosition();
				if (position != null) {
					minLat = Math.min(minLat, position.latitude);
					minLng = Math.min(minLng, position.longitude);
					maxLat = Math.max(maxLat, position.latitude);
					maxLng = Math.max(maxLng, position.longitude);
					found = true;
				}
			}
		}
		if (found) {
			LatLng centre = new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2);
			MapStatus status = new MapStatus.Builder().target(centre).build();
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(status));
		}
	}
}
