/*
 * Shows a bus trip result on a map. It takes the list of stations from the intent extra, or after
 * a configuration change from the retained StateHolder. initMap builds the map and its overlays,
 * setData turns the station types into dashed walking segments and typed markers, and updateMap
 * centres the view on the stations. The calls must run in that order, because setData fills
 * overlays that initMap creates and updateMap reads the markers that setData adds. The route
 * polylines come from the application's geo list and are drawn by DirectionPathOverlay.
 * FootPathOverlay draws the walking segments as point pairs.
 */
package com.draronia.abbus.bus;

import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;

import com.draronia.abbus.maps.BusStationOverlay;
import com.draronia.abbus.types.BusData;
import com.draronia.common.maps.CrashFixMyLocationOverlay;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 地图路线结果
 */
public class LineMapActivity extends MapActivity {

    public static final String TAG = "LineMapActivity";

    /**
     * Keeps the station list. onRetainNonConfigurationInstance returns this same object, so the
     * next onCreate can rebuild from it without reading the intent again.
     */
    private StateHolder mStateHolder;

    private MapView mMapView;
    private MapController mMapController;
    /**
     * mOverlay gets a marker for every station. The other five overlays each get markers for one
     * station type only: start 0, end 1, up 2, down 3 and switch 4.
     */
    private BusStationOverlay mOverlay = null;
    private BusStationOverlay startOverlay = null;
    private BusStationOverlay endOverlay = null;
    private BusStationOverlay upOverlay = null;
    private BusStationOverlay downOverlay = null;
    private BusStationOverlay switchOverlay = null;

    private MyLocationOverlay mMyLocationOverlay = null;

    /**
     * Stays null unless setData finds at least one walking pair.
     */
    private FootPathOverlay mFootPathOverlay = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.line_map_activity);

        // Non-null after a configuration change. Then the map, overlays, station markers and
        // walking segments are rebuilt from the retained bus list.
        mStateHolder = (StateHolder) getLastNonConfigurationInstance();

        if (mStateHolder != null) {
            initMap();
            setData(mStateHolder.busData);

            updateMap();
        } else {

            // Without the extra, no StateHolder is created and the map setup steps below are
            // skipped, so null is what gets retained.
            if (getIntent() != null && getIntent().getExtras() != null 
                    && getIntent().getExtras().containsKey("com.draronia.abbus.EXTRA_MAPDATA_PARCEL")) {
                mStateHolder = new StateHolder();
                mStateHolder.busData =
                        getIntent().getExtras().getParcelableArrayList(
                                "com.draronia.abbus.EXTRA_MAPDATA_PARCEL");
                initMap();
                setData(mStateHolder.busData);

                updateMap();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Location updates run only while the activity is in the foreground and are turned off
        // again in onPause.
        mMyLocationOverlay.enableMyLocation();

    }

    @Override
    public void onPause() {
        super.onPause();

        mMyLocationOverlay.disableMyLocation();
    }

    /**
     * MapActivity requires this override.
     */
    protected boolean isRouteDisplayed() {
        return false;
    }

    /**
     * The returned object comes back through getLastNonConfigurationInstance in the recreated
     * activity's onCreate.
     */
    public Object onRetainNonConfigurationInstance() {
        return mStateHolder;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

        }
    }

    /**
     * Clearing the overlay list first makes every rebuild start empty. Overlays are drawn in list
     * order, so the location dot sits lowest, then the route path, and the markers that setData
     * adds later are drawn above both. The six marker overlays are only created here; setData
     * attaches the ones that end up non-empty.
     */
    private void initMap() {
        mMapView = (MapView) findViewById(R.id.mapView);
        mMapView.setVisibility(View.VISIBLE);
        mMapView.setBuiltInZoomControls(true);

        mMapController = mMapView.getController();

        mMyLocationOverlay = new CrashFixMyLocationOverlay(this, mMapView);
        mMapView.getOverlays().clear();
        mMapView.getOverlays().add(mMyLocationOverlay);
        // The overlay keeps the list it is given and reads it again on every draw.
        DirectionPathOverlay overlay = new DirectionPathOverlay(((Abbus) getApplication())
                .getGeoList());
        mMapView.getOverlays().add(overlay);
        mOverlay = new BusStationOverlay(getResources().getDrawable(R.drawable.map_marker), mMapView);
        startOverlay = new BusStationOverlay(getResources().getDrawable(R.drawable.map_start), mMapView);
        endOverlay = new BusStationOverlay(getResources().getDrawable(R.drawable.map_end),mMapView);
        upOverlay = new BusStationOverlay(getResources().getDrawable(R.drawable.map_up), mMapView);
        downOverlay = new BusStationOverlay(getResources().getDrawable(R.drawable.map_down),mMapView);
        switchOverlay = new BusStationOverlay(getResources().getDrawable(R.drawable.map_switch),mMapView);
    }

    /**
     * Walking pairs are built from consecutive non-type-5 stations taken two at a time, (1st,
     * 2nd), (3rd, 4th) and so on, so no station is ever in two pairs. A pair becomes a walk only
     * for start then up, switch then switch, or down then end. For example, types [0,2,3,4,4,1]
     * give the pairs (0,2), (3,4) and (4,1), and only the first of these is a walk.
     */
    private void setData(ArrayList<BusData> busData) {


        BusData trans1 = null;
        //这里添加步行路线
        ArrayList<GeoPoint> foot_list = new ArrayList<GeoPoint>();
        for(int i = 0; i < busData.size(); i++){
            BusData bus = busData.get(i);
            // stations of type 5 take no part in the walking segments
            if(bus.mType == 5){
                continue;
            }
            if(trans1 == null){
                trans1 = bus;
                continue;
            }
            BusData trans2 = bus;
            if((trans1.mType == 0 && trans2.mType == 2) ||
               (trans1.mType == 4 && trans2.mType == 4) ||
                (trans1.mType == 3 && trans2.mType == 1)){
                // GeoPoint takes latitude first in microdegrees. dy is the latitude and dx the
                // longitude, and the cast truncates: a dy of 31.2304 becomes 31230400.
                foot_list.add(new GeoPoint((int)(trans1.getDy()*1E6), (int)(trans1.getDx()*1E6)));
                foot_list.add(new GeoPoint((int)(trans2.getDy()*1E6), (int)(trans2.getDx()*1E6)));
            }
            // The reset makes the next station open a new pair, whether or not this pair was a
            // walk.
            trans1 = null;
        }
        // The list always has an even length, because each match adds two points.
        if(foot_list.size() > 0){
            mFootPathOverlay = new FootPathOverlay(foot_list);
            mMapView.getOverlays().add(mFootPathOverlay);
        }

        //这里添加起点到终点的标号
        Iterator<BusData> iter = busData.iterator();
        // Every station gets a generic marker, including type 5 stations, which are left out of
        // both the walking pairs and the typed markers. updateMap centres on this overlay.
        while (iter.hasNext()) {
            BusData bus = iter.next();
            // dx 经度 dy 维度
            int lat = (int) (bus.getDy() * 1E6);
            int lng = (int) (bus.getDx() * 1E6);
            GeoPoint point = new GeoPoint(lat, lng);
            OverlayItem overlayItem = new OverlayItem(point, bus.getName(), "");
            mOverlay.addOverlay(overlayItem);

        }
        // Any type other than 0 to 4 gets no typed marker.
        for(int i = 0;i<busData.size();i++) {
            BusData bus = busData.get(i);
            if (bus.mType == 0) {
                startOverlay.addOverlay(newStationOverlayItem(bus));
            }else if (bus.mType == 1) {
                endOverlay.addOverlay(newStationOverlayItem(bus));
            }else if (bus.mType == 4) {
                switchOverlay.addOverlay(newStationOverlayItem(bus));
            }else if (bus.mType == 2) {
                upOverlay.addOverlay(newStationOverlayItem(bus));
            }else if (bus.mType == 3) {
                downOverlay.addOverlay(newStationOverlayItem(bus));
            }
        }


        // Empty overlays are not attached. Because of this add order, the start and end icons are
        // drawn on top of the switch, up and down icons, which in turn sit above the generic
        // markers.
        if (mOverlay.size() > 0) {
            mMapView.getOverlays().add(mOverlay);
        }

        if (switchOverlay.size() > 0) {
            mMapView.getOverlays().add(switchOverlay);
        }
        if (upOverlay.size() > 0) {
            mMapView.getOverlays().add(upOverlay);
        }
        if (downOverlay.size() > 0) {
            mMapView.getOverlays().add(downOverlay);
        }
        if (startOverlay.size() > 0) {
            mMapView.getOverlays().add(startOverlay);
        }
        if (endOverlay.size() > 0) {
            mMapView.getOverlays().add(endOverlay);
        }
    }

    /**
     * Applies the same dy-as-latitude and dx-as-longitude microdegree conversion used for the
     * walking points.
     */
    private OverlayItem newStationOverlayItem(BusData bus) {
        return new OverlayItem(new GeoPoint((int) (bus.getDy() * 1E6), (int) (bus
                .getDx() * 1E6)), bus.getName(), "");
    }

    /**
     * Animates to the centre reported by the generic marker overlay and sets zoom 14. With no
     * stations the view is left unchanged.
     */
    private void updateMap() {

        if (mOverlay != null && mOverlay.size() > 0) {
            GeoPoint center = mOverlay.getCenter();
            mMapController.animateTo(center);
            mMapController.setZoom(14);
        }

    }

    /**
     * Each inner list is a separate polyline. Neighbouring points are joined, nothing is drawn
     * between lists, and a list with fewer than two points draws nothing.
     */
    public class DirectionPathOverlay extends Overlay {

        private ArrayList<ArrayList<GeoPoint>> mGeoList;

        public DirectionPathOverlay(ArrayList<ArrayList<GeoPoint>> geolist) {
            mGeoList = geolist;
        }

        @Override
        public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
            Projection projection = mapView.getProjection();
            // Skipping the shadow pass means the lines are drawn once per frame. A null list draws
            // nothing.
            if (!shadow && mGeoList != null) {
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setColor(Color.rgb(0xdc, 0x4f, 0x03));
                // An alpha of 100 out of 255 keeps the line partly transparent, so the map shows
                // through it.
                paint.setAlpha(100);
                paint.setStrokeWidth(6);
                paint.setStrokeJoin(Paint.Join.MITER);
                paint.setStrokeCap(Paint.Cap.ROUND);

                // set up the point objects we will use
                Point point = new Point();
                Point point2 = new Point();

                // Move across the points and draw lines between adjacent
                // points
                for (int j = 0; j < mGeoList.size(); j++) {
                    ArrayList<GeoPoint> list = mGeoList.get(j);
                    int len = list.size();

                    // Use all the points in the list
                    for (int i = 0; i + 1 < len; i++) {
                        // Translate the GeoPoints to screen pixels
                        projection.toPixels(list.get(i), point);
                        projection.toPixels(list.get(i + 1), point2);

                        // Draw the segment between the two points
                        canvas.drawLine(point.x, point.y, point2.x, point2.y,
                                paint);
                    }
                }
            }
            return super.draw(canvas, mapView, shadow, when);
        }
    }

    /**
     * Draws one dashed line for each consecutive point pair, (0,1), (2,3) and so on. The j bound
     * ignores an odd trailing point.
     */
    public class FootPathOverlay extends Overlay {

        private ArrayList<GeoPoint> mGeoList;

        public FootPathOverlay(ArrayList<GeoPoint> geolist) {
            mGeoList = geolist;
        }

        @Override
        public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
            Projection projection = mapView.getProjection();
            if (!shadow && mGeoList != null) {
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setColor(Color.rgb(0x17, 0x87, 0xc5));
                paint.setAlpha(100);
                paint.setStrokeWidth(6);
                // The dashes are 12 pixels on and 5 off, starting at phase 1.
                DashPathEffect effect = new DashPathEffect(new float[] {12, 5}, 1);
                paint.setPathEffect(effect);

                // set up the point objects we will use
                Point point = new Point();
                Point point2 = new Point();

                // Points come in pairs; draw one dashed line per pair
                for (int i = 0, j = 1; i < mGeoList.size() && j < mGeoList.size(); i+=2, j+=2) {                                            
                        // Translate the GeoPoints to screen pixels
                        projection.toPixels(mGeoList.get(i), point);
                        projection.toPixels(mGeoList.get(j), point2);

                        // Draw the segment between the two points
                        canvas.drawLine(point.x, point.y, point2.x, point2.y,
                                paint);
                }
            }
            return super.draw(canvas, mapView, shadow, when);
        }
    }

    /**
     * Only the bus list is retained. The overlays hold views tied to the old activity, so they are
     * rebuilt from this list.
     */
    class StateHolder {
        public ArrayList<BusData> busData;

    }
}
