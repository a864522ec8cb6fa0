/*
 * Shows one bus station as a marker on a MapView, along with the device's own location. The
 * Station arrives in the EXTRA_STATION extra; its encoded xy text is split on commas, decoded by
 * CoorTrans and turned into a GeoPoint, with the station name as marker title and its bus lines as
 * snippet. initMap must run before the extra is read, since it creates the overlay that receives
 * the marker, and updateMap then centres and zooms on the markers. Location updates are enabled in
 * onResume and disabled in onPause.
 */
package com.draronia.abbus.bus;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.draronia.abbus.maps.BusStationOverlay;
import com.draronia.abbus.types.StationData;
import com.draronia.common.util.CoorTrans;
import com.draronia.common.util.Utils;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.OverlayItem;

public class StationMapActivity extends MapActivity {
    public static final String TAG = "StationMapActivity";

    public static final String EXTRA_STATION ="com.draronia.abbus.bus.StationMapActivity.STATION";

    private MapView mMapView;

    private MyLocationOverlay mMyLocationOverlay = null;

    private BusStationOverlay itemizedOverlay;

    @Override
    protected boolean isRouteDisplayed() {
        // No route is drawn on this map, so this reports false to MapActivity.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.line_map_activity);
        initMap();
        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            StationData.Station station = (StationData.Station) intent.getExtras().get(
                    EXTRA_STATION);

            // Station coordinates are encoded; decode them into longitude/latitude
            CoorTrans coor = new CoorTrans();
            String[] s = station.xy.split(",");
            double[] xy = coor.decode(s);
            // GeoPoint takes latitude first in micro-degrees, so xy[1] comes first and each value
            // is scaled by 1E6 and truncated; for example 39.9 becomes 39900000.
            GeoPoint point = new GeoPoint((int) (xy[1] * 1E6), (int) (xy[0] * 1E6));


            // Line names become one comma-separated snippet, e.g. a buslist of "1" and "5" gives
            // "1,5".
            String lines = Utils.join(station.buslist, ",");
            OverlayItem overlayItem = new OverlayItem(point, station.stationName, lines);
            itemizedOverlay.addOverlay(overlayItem);
            mMapView.getOverlays().add(itemizedOverlay);
        }

        updateMap();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMyLocationOverlay.enableMyLocation();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMyLocationOverlay.disableMyLocation();
    }

    private void initMap() {
        mMapView = (MapView) findViewById(R.id.mapView);
        mMapView.setVisibility(View.VISIBLE);
        mMapView.setBuiltInZoomControls(true);

        mMyLocationOverlay = new MyLocationOverlay(this, mMapView);
        mMyLocationOverlay.enableMyLocation();
        // Clearing first leaves the location overlay as the only one until onCreate adds the
        // station overlay.
        mMapView.getOverlays().clear();
        mMapView.getOverlays().add(mMyLocationOverlay);

        Drawable drawable = getResources().getDrawable(R.drawable.map_marker);
        itemizedOverlay = new BusStationOverlay(drawable, mMapView);
    }

    private void updateMap() {
        // Without a marker, as when no extra was given, the map keeps its default view.
        if (itemizedOverlay != null && itemizedOverlay.size() > 0) {

            GeoPoint center = itemizedOverlay.getCenter();
            MapController mc = mMapView.getController();

            mc.animateTo(center);
            // The fixed zoom of 14 is applied before zoomToSpan adjusts to the markers' latitude
            // and longitude spans.
            mc.setZoom(14);
            mc.zoomToSpan(itemizedOverlay.getLatSpanE6(), itemizedOverlay.getLonSpanE6());
        }
    }
}
