/*
 * Picks a station on one bus line where the user is likely waiting, and delivers it to the
 * supplied Handler as a LOCATION_MESSAGE without making the caller wait for a location fix.
 * locateWaitingStation either reuses the client's last location at once or starts an address
 * request. It also schedules a 10-second timeout, so exactly one of the listener or the timeout
 * normally sends the result. isLocationSuccess and mLocation are the state shared between these
 * paths. They decide whether sendWaitingStation trusts the nearest station or falls back to the
 * middle one.
 */
package com.draronia.abbus.line;

import android.location.Location;
import android.os.Handler;
import android.os.Message;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.config.ABLocalCityConfig;
import com.draronia.abbus.journeyreport.ReportUtils;
import com.draronia.abbus.station.Station;
import com.draronia.abbus.types.Address;
import com.draronia.common.location.AbLocationClient;
import com.draronia.common.location.Locator;
import com.draronia.common.location.LocatorListener;
import com.draronia.common.util.Device;

import java.util.List;

/**
 * 为线路定位出等待站点，不让主线程等待定位结果；
 * 超时后无论定位成功与否，都会发送站点消息
 */
public class LineDetailLocationClent {
    
    /**
     * 成功，并且在公交三站之内
     */
    public static final int SUCCESS_IN_THREE = 1;
    
    /**
     * 成功，不在公交三站之内
     */
    public static final int SUCCESS_OUT_THREE = 2;
    
    public static final int FAILURE = 3;
    
    public static final int LOCATION_MESSAGE = 100;
    
    /**
     * Distance cut-off compared against the value ReportUtils.getDistance returns; anything
     * farther counts as too far from the line.
     */
    private static final double MAX_LENGTH = 5000;
    
    private List<Station> stationList;
    
    private LineList.BusLine mBusLine;
    
    /**
     * Timeout in milliseconds for postDelayed: 10 × 1000 = 10 000 ms, i.e. 10 s.
     */
    private final int mDelayMillis = 10*1000;
    
    private Handler mHandler;
    
    private AbLocationClient mLocationClient;
    
    private Location mLocation;
    
    private boolean isLocationSuccess = false;
    
    public LineDetailLocationClent(LineList.BusLine busLine, Handler handler) {
        mHandler = handler;
        mBusLine = busLine;
        stationList = mBusLine.stationList;
        mLocationClient = AbbusApplication.getInstance().getLocationClient();
    }
    
    /**
     * For even sizes takes the lower middle: 6 stations gives index 2, and 5 stations also gives
     * index 2; the list must be non-empty.
     */
    public Station getMiddleStation() {
        Station mStationTmp;
        if (stationList.size()%2 == 0) {
            mStationTmp = stationList.get(stationList.size()/2-1);
        } else {
            mStationTmp = stationList.get(stationList.size()/2);
        }
        
        return mStationTmp;
    }
    
    /**
     * When the client says no new fix is needed, the cached location is treated as a success and
     * the result is posted synchronously.
     */
    public void locateWaitingStation(){
        if (mLocationClient.isNeedReLocate()) {
            startLocate();
        } else {
            isLocationSuccess = true;
            mLocation = mLocationClient.getLastLocation();
            sendWaitingStation();
        }
        
    }
    
    private LocatorListener mLocationListener = new LocatorListener() {
        
        @Override
        public void onReceiveLocation(Location location, Locator locator) {
        }
        
        @Override
        public void onReceiveAddress(Location location, Address address) {
            // A fix only counts if an address came back, its city is one ABLocalCityConfig knows,
            // and the location itself is present.
            isLocationSuccess = address != null && 
                    ABLocalCityConfig.isLocateCityExist(address.getCity()) && 
                    location != null;
            if (isLocationSuccess) {
                //定位成功立即移除其他所有监听
                AbbusApplication.getInstance().getLocationClient().removeAllListeners();
                mLocation = location;
                sendWaitingStation();
            }
        }
        
        // Only clears the flag; the pending timeout then sends the fallback station.
        @Override
        public void onError() {
            isLocationSuccess = false;
        }
    };
    
    private void startLocate(){
        if (Device.isNetWorkValid()) {
            mLocationClient.requestAddress(mLocationListener);
            // The timeout runs even after a success, but then isLocationSuccess is true, so it
            // only removes listeners and sends nothing twice.
            mHandler.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    //无论定位结果如何，只要超过预设的10s就移除所有的定位监听
                    mLocationClient.removeAllListeners();
                    if (!isLocationSuccess) {
                        sendWaitingStation();
                    }
                }
            }, mDelayMillis);
        } else {
            // Without a network the request is skipped and the middle-station fallback is sent
            // immediately.
            sendWaitingStation();
        }
    }
    
    private void sendWaitingStation(){
        Station targetStation = ReportUtils.nearestStation(mBusLine, mLocation);
        double length = ReportUtils.getDistance(mLocation, targetStation.xy);
        Message msg = Message.obtain();
        msg.what = LOCATION_MESSAGE;
        if (isLocationSuccess) {
            if (length > MAX_LENGTH) {
                msg.obj = getMiddleStation();
            } else if (stationList.indexOf(targetStation) > 2){
                msg.obj = targetStation;
            } else {
                msg.obj = getMiddleStation();
            }
        } else {
            msg.obj = getMiddleStation();
        }
        mHandler.sendMessage(msg);
    }
}
