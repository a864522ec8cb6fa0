/*
 * Draws a group of BusData entries as map markers and shows one shared pop-up with the tapped
 * entry's name. setMapView must run before any tap or touch, because it creates the pop-up and
 * stores the map that onTap pans and updates. Coordinates are read in degrees from getDy
 * (latitude) and getDx (longitude) and scaled to microdegrees for GeoPoint. The latitude and
 * longitude spans come from the same values, over the entries that pass hasValidLocation.
 */
package com.draronia.abbus.maps;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.draronia.abbus.bus.R;
import com.draronia.abbus.types.BusData;
import com.draronia.common.maps.BaseGroupItemizedOverlay;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

public class LineItemizedOverlay extends
        BaseGroupItemizedOverlay<BusData> {

    public static final String TAG = "LineItemizedOverlay";

    private boolean mPopulatedSpans = false;
    private SpanHolder mSpanHolder = new SpanHolder();

    private View mPopView;
    private Context mContext;

    private MapView mMapView;

    public LineItemizedOverlay(Drawable defaultMarker) {
        super(defaultMarker);
    }

    public void setMapView(MapView mapView, Context context) {
        mContext = context;
        mMapView = mapView;
        // The pop-up is inflated once, added to the map anchored bottom-center at a geo point, and
        // kept hidden until a tap.
        mPopView = LayoutInflater.from(mContext).inflate(
                R.layout.overlay_pop, null);
        mapView
                .addView(mPopView, new MapView.LayoutParams(
                        MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
                        null, MapView.LayoutParams.BOTTOM_CENTER));
        mPopView.setVisibility(View.GONE);
    }

    @Override
    protected OverlayItem createItem(int i) {
        final BusData data = group.get(i);
        // Multiplying by 1e6 and casting truncates toward zero; for example, 40.5 degrees becomes
        // 40500000 microdegrees.
        int lat = (int) (data.getDy() * 1e6);
        int lng = (int) (data.getDx() * 1e6);
        GeoPoint point = new GeoPoint(lat, lng);
        return new LineOverlayItem(point,data);
    }
    
    public void show(int i){
        onTap(i);
    }

    @Override
    protected boolean onTap(int i) {
        final BusData data = group.get(i);
        int lat = (int) (data.getDy() * 1e6);
        int lng = (int) (data.getDx() * 1e6);
        GeoPoint gp = new GeoPoint(lat, lng);
        mMapView.getController().animateTo(gp);

        // The title view is looked up through the map's view tree, which holds the pop-up added in
        // setMapView.
        TextView tv = (TextView) mMapView.findViewById(R.id.title);
        tv.setText(data.getName());

        MapView.LayoutParams geoLP = (MapView.LayoutParams) mPopView
                .getLayoutParams();
        // Setting the layout's geo point and re-applying it moves the pop-up to the tapped entry.
        geoLP.point = gp;
        mMapView.updateViewLayout(mPopView, geoLP);
        mPopView.setVisibility(View.VISIBLE);

        return super.onTap(i);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e, MapView mapView) {

        // Any touch on the map hides the pop-up before the normal touch handling runs.
        mPopView.setVisibility(View.GONE);
        return super.onTouchEvent(e, mapView);
    }

    @Override
    public int getLatSpanE6() {
        if (!mPopulatedSpans) {
            populateSpans();
        }
        return mSpanHolder.latSpanE6;
    }

    @Override
    public int getLonSpanE6() {
        if (!mPopulatedSpans) {
            populateSpans();
        }
        return mSpanHolder.lonSpanE6;
    }

    /**
     * Finds the minimum and maximum microdegree latitude and longitude over valid entries. Zero
     * stands for a bound that is not set yet, so the first valid entry seeds all four bounds. For
     * example, latitudes 39.5 and 40.5 give 39500000 and 40500000, a span of 1000000. With no
     * valid entries, both spans are 0.
     */
    private void populateSpans() {
        int maxLat = 0;
        int minLat = 0;
        int maxLon = 0;
        int minLon = 0;
        BusData data;
        int lat;
        int lon;

        for (int i = 0; i < group.size(); ++i) {
            data = group.get(i);
            if (hasValidLocation(data)) {
                lat = (int) (data.getDy() * 1E6);
                lon = (int) (data.getDx() * 1E6);

                if (lat > maxLat || maxLat == 0) {
                    maxLat = lat;
                }

                if (lat < minLat || minLat == 0) {
                    minLat = lat;
                }

                if (lon < minLon || minLon == 0) {
                    minLon = lon;
                }

                if (lon > maxLon || maxLon == 0) {
                    maxLon = lon;
                }
            }
        }

        mSpanHolder.latSpanE6 = maxLat - minLat;
        mSpanHolder.lonSpanE6 = maxLon - minLon;
    }

    /**
     * Holds the computed spans in microdegrees; both are 0 until populateSpans runs.
     */
    public static final class SpanHolder {
        int latSpanE6 = 0;
        int lonSpanE6 = 0;
    }

    // Returns true if at least the latitude and longitude coordinates
    // contain reasonable values.
    public static final boolean hasValidLocation(BusData data) {
        boolean valid = false;
        if (data != null) {
            String geoLat = data.getY();
            String geoLong = data.getX();
            // Both coordinate strings must be non-null and non-empty; the numeric getDy/getDx
            // values are not looked at here.
            if (geoLat != null && geoLat.length() != 0 && geoLong != null
                    && geoLong.length() != 0) {
                // "0.0" in either coordinate is treated as a missing value.
                if (!geoLat.equals("0.0") && !geoLong.equals("0.0")) {
                    valid = true;
                }
            }
        }
        return valid;
    }

    /**
     * Keeps the source BusData with its marker so a caller holding the item can reach the record;
     * the title is the entry's name and the snippet is null.
     */
    public static class LineOverlayItem extends OverlayItem {

        private BusData mData;

        public LineOverlayItem(GeoPoint point, BusData data) {
            super(point, data.getName(), null);
            mData = data;
        }
        
        public BusData getData(){
            return mData;
        }

    }

}
