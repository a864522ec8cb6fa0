/*
 * Gives callers one Locator that forwards every call to an AggregateLocator holding a single
 * Baidu-based locator. It also has helpers that normalise city names and decide whether the last
 * fix is too old.
 */
package com.draronia.common.location;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

/**
 * 定位服务客户端
 * 封装和屏蔽使用那种定位实现和聚合了多种定位算法。
 *
 */
public class AbLocationClient implements Locator {

    private AggregateLocator mImpl = new AggregateLocator();

    /**
     * Constructor. 使用百度定位
     */
    public AbLocationClient(Context context) {
        mImpl.addLocator(LocatorFactory.ForBaiduLocator(context));
    }

    /**
     * 将定位到的城市名做调整
     *
     * @param city
     *            定位到的原城市名字
     * @return 调整后的城市名字
     */
    public static String adjustLocateCity(String city) {
        // Null or empty input is returned unchanged. Example: "襄樊市" becomes "襄阳市" and then "襄阳".
        // Every "市" in the name is removed, not just a trailing one.
        if (!TextUtils.isEmpty(city)) {
            // 把襄樊定位成襄阳
            if (city.equals("襄樊市") || city.equals("襄樊")) {
                city = "襄阳市";
            }
            city = city.replace("市", "");
        }
        return city;
    }

    @Override
    public String getName() {
        return "AbLocationClient";
    }

    @Override
    public void requestLocation(LocatorListener listener) {
        mImpl.requestLocation(listener);
    }

    @Override
    public void requestAddress(LocatorListener listener) {
        mImpl.requestAddress(listener);
    }

    @Override
    public void removeAllListeners() {
        mImpl.removeAllListeners();
    }

    @Override
    public Location getLastLocation() {
        return mImpl.getLastLocation();
    }

    /**
     * 是否需要重新定位
     */
    public boolean isNeedReLocate() {
        // 上次定位失败，或者距上次定位超过一分钟的话，重新定位
        return (getLastLocation() == null ||
                (System.currentTimeMillis() - getLastLocation().getTime() > LOCATE_TIME_INTERVAL));
    }

    /**
     * One minute in milliseconds. With the last fix stamped at time T and now at T+61000 ms, the
     * gap of 61000 exceeds 60000, so isNeedReLocate returns true.
     */
    private static final long LOCATE_TIME_INTERVAL = 60 * 1000 * 1;


}
