/*
 * Shows map markers in a balloon overlay and, when a balloon is tapped, pans the map to that
 * item's point. Items live in m_overlays, and each addOverlay calls populate() so the base overlay
 * rebuilds its items through size() and createItem().
 */
package com.draronia.abbus.maps;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.draronia.abbus.mapviewballoons.BalloonItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class BusStationOverlay extends
		BalloonItemizedOverlay<OverlayItem> {

	private ArrayList<OverlayItem> m_overlays = new ArrayList<OverlayItem>();
	private Context mContext;
	private MapView map = null;
	
	public BusStationOverlay(Drawable defaultMarker, MapView mapView) {
		// boundCenter sets the marker's bounds so its center, not its bottom edge, sits on the
		// item's point.
		super(boundCenter(defaultMarker), mapView);
		mContext = mapView.getContext();
		map = mapView;
	}

	public void addOverlay(OverlayItem overlay) {
	    m_overlays.add(overlay);
	    populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
	  
	  return m_overlays.get(i);
	}

	@Override
	public int size() {
	  return m_overlays.size();
	}
	
	@Override
	protected boolean onBalloonTap(int index) {
		// The tap is always reported as handled, after the base onTap has been given the index.
		MapController mc = map.getController();  
        
	    OverlayItem item = m_overlays.get(index);  
	      
	    mc.animateTo(item.getPoint());  
	      
	    super.onTap(index); 
	    return true;
	}
}
