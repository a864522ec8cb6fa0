package com.draronia.common.location;

import android.content.Context;

/**
 * Factory to create a locator.
 *
 */
public class LocatorFactory {

    /**
     * Get a locator wrapper for android locator
     */
    public static Locator ForAndroidLocator(Context context) {
        // Each call returns a new instance. AbLocationClient uses only the Baidu one.
        return new AndroidLocator(context);
    }

    /**
     * Get a locator wrapper for baidu locator
     */
    public static Locator ForBaiduLocator(Context context) {
        return new BaiduLocator(context);
    }

}
