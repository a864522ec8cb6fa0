/*
 * Repeats location requests on a fixed period for journey reporting. mLocateTask restarts an
 * AbLocationClient request, then reposts itself on mHandler after the interval from
 * JourneyReportConfigManager. The first non-null fix of each round stops the client and is
 * restamped with the current time. It is then published in slot 0 of the shared static
 * locatesProvider array.
 */
package com.draronia.common.location;

import android.location.Location;
import android.os.Handler;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.journeyreport.JourneyReportConfigManager;
import com.draronia.abbus.trace.P;
import com.draronia.abbus.types.Address;
import com.draronia.abbus.util.AbbusLogUtil;

/**
 * 定位服务
 * 用在播报中，每隔一定时间定位一次
 *
 */
public class LocateService {
    protected static final String TAG = "LocateService";

    private AbLocationClient mLocationClient;

    private Location mLocation;

    public static class ReportLocationListener implements LocatorListener {
        @Override
        public void onReceiveLocation(Location location, Locator locator) {
        }

        @Override
        public void onReceiveAddress(Location location, Address address) {

        }

        @Override
        public void onError() {

        }
    }
    private ReportLocationListener mLocationListener = new ReportLocationListener() {
        @Override
        public void onReceiveLocation(Location location, Locator src) {
            synchronized (LocateService.this) {
                mLocation = location;
                if (mLocation == null) {
                    P.logWithToast("定位为null");
                } else {
                    P.log2File("定位服务定位位置: " + mLocation.getLongitude() + "," + mLocation.getLatitude());
                    // Stopping after the first fix limits each round to one result; mLocateTask
                    // starts the next round.
                    mLocationClient.removeAllListeners();
                    // With BaiduLocator this is the same object it keeps as its last fix, so the
                    // restamp also changes that fix's time.
                    mLocation.setTime(System.currentTimeMillis());
                    saveLocation(mLocation);
                }
            }
        }

        private void saveLocation(Location location) {
            locatesProvider[0] = location;
        }
    };

    /**
     * 供其他模块的取位置提供信息
     */
    public static Location[] locatesProvider = new Location[5];//最多存储5个位置信息

    Runnable mLocateTask = new Runnable() {
        @Override
        public void run() {
            P.log2File("执行LocateTask");
            mLocationClient.removeAllListeners();
            mLocationClient.requestLocation(mLocationListener);
            // Reposting from inside the task keeps the cycle going until stop removes it.
            mHandler.postDelayed(mLocateTask, getQueryGpsInterval());
        };
    };

    private int getQueryGpsInterval() {
        return JourneyReportConfigManager.getQueryGpsInterval();
    }
    private Handler mHandler = new Handler();

    /**
     * 构造器
     *
     */
    public LocateService() {
        mLocationClient = new AbLocationClient(AbbusApplication.getInstance().getApplicationContext());
    }


    /**
     * 定时的去定位
     */
    public void start() {
        // Removing pending runs first keeps repeated start calls from creating parallel cycles;
        // the first round runs at once on the caller's thread.
        mHandler.removeCallbacks(mLocateTask);
        mLocateTask.run();
    }

    /**
     * 停止定时定位的服务
     */
    public void stop() {
        P.log2File("LocateService.stop()");
        // After stop, readers of locatesProvider see null in slot 0.
        locatesProvider[0] = null;
        mHandler.removeCallbacks(mLocateTask);
        mLocationClient.removeAllListeners();
    }

    private void logDebug(String string) {
        AbbusLogUtil.d(TAG, string);
    }

}
