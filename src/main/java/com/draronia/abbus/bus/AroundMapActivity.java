/*
 * Shows bus stations near the user on a map. onCreate sets up the map and attaches an observer to
 * the app's shared location listener. The first fix the listener judges accurate enough is stored
 * in the location field and starts one background search. The search encodes that position and
 * asks the API for stations near it in the current city. onTaskComplete decodes each station's
 * position, adds a marker for it and zooms the map to fit them all.
 */
package com.draronia.abbus.bus;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.draronia.abbus.maps.BusStationOverlay;
import com.draronia.abbus.types.StationData;
import com.draronia.abbus.types.StationResult;
import com.draronia.common.location.BestLocationListener;
import com.draronia.common.util.CoorTrans;
import com.draronia.common.util.NotificationsUtil;
import com.draronia.common.util.Utils;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

public class AroundMapActivity extends MapActivity {
    private MapView mMapView; 
    public static final String TAG="AroundMapActivity";
    private MyLocationOverlay mMyLocationOverlay=null;
    private BusStationOverlay itemizedOverlay;
    private ProgressDialog mProgressDialog;
    /**
     * Registered in onCreate and removed in onDestroy; it starts the search.
     */
    private SearchLocationObserver mSearchLocationObserver = new SearchLocationObserver();
    /**
     * Written by the observer and read by the search task; once non-null, later location updates
     * start no further search.
     */
    private Location location = null;
    
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.line_map_activity);
        
        initMap();
        Abbus mApp = (Abbus) getApplication();
        // Uses the shared app listener rather than the MyLocationOverlay to decide when to search.
        mApp.requestLocationUpdates(mSearchLocationObserver);
    }
    @Override
    public void onResume() {
        super.onResume();
        // The overlay's own location tracking runs only while the activity is in the foreground
        // and is switched off again in onPause.
        mMyLocationOverlay.enableMyLocation();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMyLocationOverlay.disableMyLocation();
    }
    
    /**
     * Detaches the observer so the shared listener stops calling into this finished activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((Abbus) getApplication()).removeLocationUpdates(mSearchLocationObserver);
    }

    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        
        // Returning null means nothing is carried across a configuration change.
        return null;
    }

    /**
     * Both orientation branches take no action.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ;
        }else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            ;
        }
    }
    
    private void initMap(){
        mMapView = (MapView) findViewById(R.id.mapView);
        mMapView.setVisibility(View.VISIBLE);
        mMapView.setBuiltInZoomControls(true);
        
        mMyLocationOverlay = new MyLocationOverlay(AroundMapActivity.this,
                mMapView);
        mMyLocationOverlay.enableMyLocation();
            
        // Leaves only the my-location overlay; the station overlay is attached later, once results
        // arrive.
        mMapView.getOverlays().clear();
        mMapView.getOverlays().add(mMyLocationOverlay);
        
        Drawable drawable = getResources().getDrawable(R.drawable.map_marker);
        
        // Created empty here and filled only in onTaskComplete.
        itemizedOverlay = new BusStationOverlay(drawable, mMapView);
        
    }
    
    /**
     * Reuses one dialog for the whole activity, updating only its title and message.
     */
    private ProgressDialog showProgressDialog(String title, String message) {
        if (mProgressDialog == null) {
            ProgressDialog dialog = new ProgressDialog(this); 
            dialog.setIndeterminate(true); 
            dialog.setCancelable(true); 
            mProgressDialog = dialog;
        }
        mProgressDialog.setTitle(title);
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
        return mProgressDialog;
    }

    private void dismissProgressDialog() {
        mProgressDialog.dismiss();
    }
    
    /**
     * A status of 200 or 0 counts as success. Any other status shows the server's message, and a
     * null result reports the exception captured in the background. The progress dialog is
     * dismissed on every path.
     */
    private void onTaskComplete(StationResult result,Exception ex) {
        if (result != null) {
            if (result.mHttpResult.getStat() == 200 || result.mHttpResult.getStat() == 0) {
                ArrayList<StationData.Station> stations = result.mData.stationlist;
                Iterator<StationData.Station> iter = stations.iterator();
                while (iter.hasNext()) {
                    StationData.Station station = iter.next();
                    CoorTrans coor = new CoorTrans();
                    // The code treats decoded xy[0] as longitude and xy[1] as latitude, passing
                    // latitude first to GeoPoint in microdegrees; for example, 39.9 becomes
                    // 39900000.
                    String[] s = station.xy.split(",");
                    double[] xy = coor.decode(s);
                    GeoPoint point = new GeoPoint((int)(xy[1]*1E6), (int)(xy[0]*1E6));
                    // The station's bus lines, comma-joined, become the marker's snippet text.
                    String lines = Utils.join(station.buslist, ",");
                    OverlayItem overlayItem = new OverlayItem(point, station.stationName,
                            lines);
                    itemizedOverlay.addOverlay(overlayItem);
                }
                
                // Attached once, after all items are added, so the map draws the complete set.
                mMapView.getOverlays().add(itemizedOverlay);
                
                updateMap();
                
            } else {
                Toast.makeText(this,result.mHttpResult.getMessage() , Toast.LENGTH_LONG).show();
            }
        } else {
            NotificationsUtil.ToastReasonForFailure(this, ex);
        }
        dismissProgressDialog();
    }
    
    private void updateMap(){
        // With no markers the view is left unchanged. Otherwise it centres on the markers, then
        // zoomToSpan fits their extent, overriding the fixed zoom when the span needs it.
        if (itemizedOverlay != null && itemizedOverlay.size() > 0) {
            GeoPoint center = itemizedOverlay.getCenter();
    
            MapController mc = mMapView.getController();
            mc.animateTo(center);
            mc.setZoom(14);
            mc.zoomToSpan(itemizedOverlay.getLatSpanE6(), itemizedOverlay.getLonSpanE6());
                
        }
    }
    
    private class SearchTask extends AsyncTask<String, Void, StationResult> {
        
        /**
         * Set on the background thread and read in onPostExecute, which runs after doInBackground
         * returns.
         */
        private Exception mReason;
        
        @Override
        protected void onPreExecute() {
            showProgressDialog(getResources().getString(R.string.search_station),getResources().getString(R.string.loading));
        }

        @Override
        protected StationResult doInBackground(String... params) {
            
            try {
                Abbus mApp = (Abbus) getApplication();
                CoorTrans coor = new CoorTrans();
                String[] s;
                // Prefers the fix stored by the observer and falls back to the listener's last
                // known location.
                if (location != null) { 
                    s = coor.encode(new double[]{location.getLongitude(),location.getLatitude()});
                } else {
                    location = mApp.getLastKnownLocation();
                    s = coor.encode(new double[]{location.getLongitude(),location.getLatitude()});
                }
                // The encoded pair is sent as "x,y" together with the app's current city.
                return mApp.app.getNearbyStation(mApp.getCity(),s[0]+","+s[1]);
            } catch (Exception e) {
                mReason = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(StationResult object) {
            onTaskComplete(object,mReason);
        }
        
        @Override
        protected void onCancelled() {
            super.onCancelled();
            
            dismissProgressDialog();
        }
    }
    
    private void startSearch() {
        new SearchTask().execute("");
    }
    
    private class SearchLocationObserver implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            
            // Only the first accurate-enough fix is used: once location is set, every later update
            // is ignored, so the search starts at most once.
            if (location == null) {
                Location loc = (Location) data;
                BestLocationListener locationListener = (BestLocationListener) observable;
                if (locationListener.isAccurateEnough(loc)) {
                    location = loc;
                    startSearch();
                }
            }
        }
    }
}
