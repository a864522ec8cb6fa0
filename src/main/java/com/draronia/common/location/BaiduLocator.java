/*
 * Wraps the Baidu location SDK's LocationClient as a Locator. Each request stops the client, swaps
 * in a fresh adapter around the given listener, restarts the client and asks for a fix. The
 * adapter turns each Baidu result into a platform Location stamped with the current time and an
 * Address built from the SDK's city, address string and province. It saves these to the
 * real-location city manager when the city is known, logs the raw result, then delivers both to
 * the listener.
 */
package com.draronia.common.location;

import android.content.Context;
import android.location.Location;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.config.ABLocalCityConfig;
import com.draronia.abbus.trace.P;
import com.draronia.abbus.types.Address;
import com.draronia.abbus.util.AbbusLogUtil;
import com.draronia.abbus.util.io.FileWriter;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.io.File;
import java.util.Date;

/**
 * 基于百度定位SDK的实现。
 *
 */
public class BaiduLocator implements Locator {
    public String TAG = "BaiduLocator";

    public static final double BAD_LAT = 4.9E-324d;
    public static final double BAD_LON = 4.9E-324d;


    private LocationClient mLocationClient;
    private BaiduReceiveListenerAdapter mBDLocationListener;
    private Location mLastLocation;

    /**
     * Constructor.
     */
    public BaiduLocator(Context context) {
        mLocationClient = new LocationClient(context);
        setLocationClientOption();
    }


    @Override
    public String getName() {
        return "BaiduLocator";
    }


    /**
     * 配置定位参数
     */
    private void setLocationClientOption() {
        LocationClientOption option = new LocationClientOption();

        // The adapter reads the city, address string and province from each result, which needs
        // address lookup enabled here.
        option.setNeedDeviceDirect(true);

        // 是否取地址
        option.setIsNeedAddress(true);

        // 定位模式：高精度
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

        // 坐标系
        option.setCoorType("gcj02");
        option.setOpenGps(true);

        mLocationClient.setLocOption(option);
    }

    /**
     * 注册回调并发起定位
     */
    @Override
    public void requestLocation(LocatorListener listener) {
        // Stops the client and unregisters the previous adapter first, so only one adapter, and so
        // one listener, receives results at a time.
        removeAllListeners();
        mBDLocationListener = new BaiduReceiveListenerAdapter(listener);
        mLocationClient.registerLocationListener(mBDLocationListener);

        mLocationClient.start();
        AbbusLogUtil.d(TAG, "开始定位");
        mLocationClient.requestLocation();
    }

    @Override
    public void requestAddress(LocatorListener listener) {
        // There is always an address for the location reported by the baidu locator.
        requestLocation(listener);
    }

    @Override
    public void removeAllListeners() {
        // Before any request mBDLocationListener is null, so only the stop runs.
        mLocationClient.stop();
        if (mBDLocationListener != null) {
            mLocationClient.unRegisterLocationListener(mBDLocationListener);
        }
    }

    @Override
    public Location getLastLocation() {
        return mLastLocation;
    }

    /**
     * 适配百度的定位回调接口
     */
    private class BaiduReceiveListenerAdapter implements BDLocationListener {
        private LocatorListener mListener;

        public BaiduReceiveListenerAdapter(LocatorListener listener) {
            mListener = listener;
        }

        @Override
        public void onReceiveLocation(BDLocation baidu_location) {
            // A null result is reported as onError and leaves mLastLocation unchanged.
            if (baidu_location == null) {
                if (mListener != null) {
                    mListener.onError();
                }
                return;
            }
            // The fix has an empty provider name. It is stamped with the time it was received
            // rather than the SDK's own time, and isNeedReLocate compares against this stamp.
            Location location = new Location(new Location(""));
            location.setLongitude(baidu_location.getLongitude());
            location.setLatitude(baidu_location.getLatitude());
            location.setTime(System.currentTimeMillis());
            mLastLocation = location;
            String city = baidu_location.getCity();
            // Normalised before use, e.g. "襄樊市" becomes "襄阳", so both saving and listeners see the
            // adjusted name.
            city = AbLocationClient.adjustLocateCity(city);
            String detail = baidu_location.getAddrStr();
            Address address = new Address(mLastLocation, city, detail);
            address.setmProvince(baidu_location.getProvince());

            printLocateInfo(baidu_location);

            // 保存定位到的城市和地址详情。
            if (ABLocalCityConfig.isLocateCityExist(city) && mLastLocation != null) {

                AbbusLogUtil.d(TAG, "save city and address");
                // Saved only when ABLocalCityConfig knows the adjusted city; other cities still
                // reach the listener.
                AbbusApplication.getInstance().getRealLocationCityManager().setRealCity(city);
                AbbusApplication.getInstance().getRealLocationCityManager().setAddress(address);
                AbbusApplication.getInstance().getRealLocationCityManager().setRealProvince(address.getmProvince());
            }

            if(mListener != null) {
                simulator_debug(location);
                // Both callbacks get the same Location object that is stored as mLastLocation, so
                // a listener that changes it also changes the stored fix.
                mListener.onReceiveLocation(location, BaiduLocator.this);
                mListener.onReceiveAddress(location, address);
            }
        }

        private void simulator_debug(Location location) {
        }

        private void printLocateInfo(BDLocation baidu_location) {
            StringBuffer log = new StringBuffer();
            log.append(new Date().toLocaleString());
            log.append(" ");
            log.append(" code : " + baidu_location.getLocType());
            log.append(" ");

            String sourceLocate;
            // Results requested by LocateService's ReportLocationListener are tagged separately in
            // the log line.
            if (mListener instanceof LocateService.ReportLocationListener) {
                sourceLocate = "播报定位";
            } else {
                sourceLocate = "其它";
            }
            log.append(baidu_location.getCity() +  " ; " +sourceLocate+" ; "+baidu_location.getLongitude()+","+baidu_location.getLatitude());
            log.append("\n定位方向:"+baidu_location.getDirection());
            log.append("\n");
            P.p(log.toString());


            File file = new File(AbbusApplication.getInstance().getFilesDir(), "draronia_log_temp.txt");
            // Each result adds one entry to draronia_log_temp.txt in the app's files directory.
            FileWriter.writeDataToFile(file.getPath(), log.toString().getBytes());
        }
    }

    /**
     * 是否百度定位失败的值
     * @param baiduLocation
     * @return
     */
    public static boolean isBaiduBadlocation(Location baiduLocation) {
        // A null location gives false.
        return baiduLocation != null &&
                (baiduLocation.getLongitude() == BaiduLocator.BAD_LAT || baiduLocation.getLatitude() == BaiduLocator.BAD_LON);
    }

}
