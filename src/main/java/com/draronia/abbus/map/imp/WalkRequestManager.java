/*
 * Draws walking routes on a map for a list of start and end pairs. setData keeps the list, and
 * start sends one ABWalkSearch request per pair. For each valid answer, the first route line is
 * extended so that its path begins at the given start and ends at the given end. It is then drawn
 * as an overlay whose start and end markers use a transparent drawable.
 */
package com.draronia.abbus.map.imp;

import android.util.Log;

import com.draronia.abbus.bus.R;
import com.draronia.abbus.types.GeoPoint;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.route.WalkingRouteLine;

import java.util.List;

public class WalkRequestManager {

    private MapView mMapView ;
    private List<StartEnd> mStartEndList ;

    public WalkRequestManager(MapView mapView){
        this.mMapView = mapView ;
    }

    public void setData(List<StartEnd> startEnds){
        // Keeps the caller's list reference; changes made before start are seen.
        mStartEndList = startEnds ;
    }

    public void start(){
        // A null list sends nothing; each call to start requests every pair again.
        if(mStartEndList != null){
            for(StartEnd startEnd : mStartEndList){
                requestWalk(startEnd.mStart, startEnd.mEnd) ;
            }
        }
    }
    private void requestWalk(final GeoPoint startPoint, final GeoPoint endPoint){

        // A new search per pair, so each callback closes over its own start and end points.
        ABWalkSearch walkSearch = new ABWalkSearch() ;
        walkSearch.setOnGetRoutePlanResultListener(new ABWalkSearch.ABOnGetRoutePlanResultListener() {
            @Override
            public void onGetWalkResult(ABWalkSearch.WalkSearchResult walkSearchResult) {
                if (walkSearchResult.isValidResult()) {

                    // Only the first route line of the answer is drawn.
                    WalkingRouteLine line = walkSearchResult.mWalkingRouteResult.getRouteLines().get(0) ;

                    LatLng start = convert(startPoint);
                    List<LatLng> startWayPointList = line.getAllStep().get(0).getWayPoints();
                    // Prepending the start to the first step and appending the end to the last
                    // step makes the drawn line reach the requested points; with a single step,
                    // both go onto the same list.
                    startWayPointList.add(0, start);

                    LatLng end = convert(endPoint);
                    List<LatLng> endWayPointList = line.getAllStep().get(line.getAllStep().size() - 1).getWayPoints();
                    endWayPointList.add(end);

                    // Overlay errors are logged with the step count and kept inside the callback.
                    try {
                        WalkingRouteOverlay overlay = new MyWalkingRouteOverlay(mMapView.getMap()) ;
                        overlay.setData(line);
                        overlay.addToMap();
                    } catch (Exception e) {
                        Log.e("temp", "步行路线错误：" + line.getAllStep().size() + e.toString());
                    }
                }
            }

            private LatLng convert(GeoPoint cgp){
                return new LatLng(cgp.getLatitude() , cgp.getLongitude()) ;
            }
        });
        walkSearch.requestWalk(startPoint , endPoint);
    }

    private class MyWalkingRouteOverlay extends WalkingRouteOverlay {

        public MyWalkingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            // Transparent drawables hide the overlay's start and end markers.
            return BitmapDescriptorFactory.fromResource(R.drawable.bg_transparente);
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            return BitmapDescriptorFactory.fromResource(R.drawable.bg_transparente);
        }
    }

    /** 保存步行的起始点和终点(百度坐标)*/
    public static class StartEnd{
        public GeoPoint mStart ;
        public GeoPoint mEnd ;

        public StartEnd(GeoPoint s , GeoPoint e){
            mStart = s ;
            mEnd = e ;
        }
    }
}
