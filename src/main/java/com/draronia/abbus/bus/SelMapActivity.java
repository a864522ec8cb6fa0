/*
 * Lets the user pick a point by long-pressing the map. The map opens centred on the current city.
 * A touch-down schedules mLongPressRunnable to run two seconds later, and a touch-up before then
 * cancels it. When the runnable fires, it converts the pressed screen position to longitude and
 * latitude, hands a MapData to the application's map observer, and closes the activity. The
 * compass is on only between onResume and onPause.
 */
package com.draronia.abbus.bus;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.draronia.abbus.types.CityLoc;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Projection;

public class SelMapActivity extends MapActivity {

    private static final String TAG = "SelMapActivity";
    static final String NOTICE = "长按屏幕选择地址";
    private MapView mMapView;
    private MapController mMapController;

    /**
     * This overlay shows the user's location and also catches touches for the long press.
     */
    private AbMyLocationOverlay mMyLocationOverlay = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.line_map_activity);
        
        initMap();
    }



    @Override
    public void onResume() {
        super.onResume();
        mMyLocationOverlay.enableCompass();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMyLocationOverlay.disableCompass();
    }
    
    class AbMyLocationOverlay extends MyLocationOverlay {
        
        
        public AbMyLocationOverlay(Context context, MapView mapView) {
            super(context, mapView);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev, MapView mv) {
            final int actionType = ev.getAction();
            switch (actionType) {
            case MotionEvent.ACTION_DOWN:
                postCheckForLongClick(ev);
                break;
            case MotionEvent.ACTION_UP:
                mHandler.removeCallbacks(mLongPressRunnable);
                break;
            }
            // Returning false lets the map keep handling the same touches for panning and zooming.
            return false;
        }
        
        @Override
        public boolean draw(Canvas canvas, MapView mapView, boolean shadow,
                long when) {
            boolean result = false;
            // A ClassCastException from the base draw is swallowed, and the frame then returns
            // false, requesting no redraw.
            try {
               result = super.draw(canvas, mapView, shadow, when);
            } catch (ClassCastException e) {
                
            }
            return result;
        }

    }
    
    private void initMap() {
        mMapView = (MapView) findViewById(R.id.mapView);
        mMapView.setVisibility(View.VISIBLE);
        mMapView.setBuiltInZoomControls(true);

        mMapController = mMapView.getController();

        mMyLocationOverlay = new AbMyLocationOverlay(this, mMapView);
        mMapView.getOverlays().clear();
        mMapView.getOverlays().add(mMyLocationOverlay);
        Toast.makeText(this, NOTICE, Toast.LENGTH_LONG).show();
        // 判断当前城市位置 
        Abbus app = (Abbus)getApplication();
        String mcity = app.getMapCity();
        String ccity = app.getCity();
        // The map city is recorded on the first open or when the city has changed since the last
        // one, even when no location is found for it. Each new map view is centred on the city.
        if (mcity == null || !mcity.equals(ccity) ) {
            app.setMapCity(ccity);          
        }
        // x is passed as the longitude and y as the latitude, with no scaling, so CityLoc already
        // holds microdegrees. With no location the map keeps its default view.
        CityLoc loc = app.getCityLoc(ccity);
        if (loc != null) {
            GeoPoint point = new GeoPoint(loc.y, loc.x);
            mMapController.animateTo(point);
            mMapController.setZoom(10);
        }
    }
    
    protected boolean isRouteDisplayed() {
        return false;
    }

    /**
     * The screen position of the last touch-down, which the runnable reads when it fires.
     */
    private int mX;
    private int mY;
    /**
     * Created on the UI thread, so the posted runnable also runs there and can use the map and
     * finish the activity.
     */
    private Handler mHandler = new Handler();

    private Runnable mLongPressRunnable = new Runnable() {

        @Override
        public void run() {
            Projection proj = mMapView.getProjection();
            GeoPoint loc = proj.fromPixels(mX, mY);
            TransferTab.MapData data = new TransferTab.MapData();
            // Converts microdegrees to degrees: a longitude of 116397000 becomes 116.397.
            data.x = loc.getLongitudeE6()/1E6;
            data.y = loc.getLatitudeE6()/1E6;
            ((Abbus)getApplication()).mMapObserver.update(null, data);
            SelMapActivity.this.finish();
        }

    };
    private void postCheckForLongClick(MotionEvent ev) {
        mX = (int) ev.getX();
        mY = (int) ev.getY();
        // The runnable fires after 2000 ms unless an ACTION_UP removes it first.
        mHandler.postDelayed(mLongPressRunnable, 2000);
    }
}
