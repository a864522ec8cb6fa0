/*
 * Common contract for location sources. A caller starts a fix or fix-plus-address request whose
 * results come back through a LocatorListener, can stop it and drop its listeners, and can read
 * the last stored fix.
 */
package com.draronia.common.location;

import android.location.Location;

/**
 * Interface of Location Service.
 *
 */
public interface Locator {

    /**
     * 发起定位请求
     * @param listener
     */
    void requestLocation(LocatorListener listener);

    /**
     * 根据定位得到地址
     * @param listener  接收定位和地址的回调
     */
    void requestAddress(LocatorListener listener);

    /**
     * 停止定位，移除所有监听。
     */
    void removeAllListeners();

    /**
     * 获取上次的定位
     */
    Location getLastLocation();


    int LOCATION_UPDATE_MAX_TIME = 25;
    int LOCATION_UPDATE_MIN_TIME = 0;
    int SLOW_LOCATION_UPDATE_MIN_TIME = 15;

    int LOCATION_UPDATE_MAX_DISTANCE = 50;
    int LOCATION_UPDATE_MIN_DISTANCE = 0;
    int SLOW_LOCATION_UPDATE_MIN_DISTANCE = 50;

    /**
     * Each shown implementation returns its own class name.
     */
    String getName();
}
