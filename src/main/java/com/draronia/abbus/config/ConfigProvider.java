/*
 * Reads string settings from the abbus.properties asset through a Config loaded once per instance,
 * and builds the activity page address.
 */
package com.draronia.abbus.config;

import android.content.Context;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.common.util.Config;

/**
 * 统一读取config配置文件
 * 
 */
public class ConfigProvider {

    private static final String CONFIG_FILE_NAME = "abbus.properties";
    private Config mConfig;

    /**
     * Constructor
     * 
     * @param context
     */
    public ConfigProvider(Context context) {
        // The asset is loaded here, so each new ConfigProvider reads the file again.
        mConfig = Config.createFromAsset(context, CONFIG_FILE_NAME);
    }

    public String getDiscountOpenCity() {
        return mConfig.getString("discount.opencity");
    }

    public String getOfflineCitySize() {
        return mConfig.getString("offlinedownload.citysize");
    }

    public String getRealDataCities() {
        return mConfig.getString("realdata.city");
    }

    /**
     * Appends fixed product, platform and version query parameters, then the first source from the
     * settings manager, exactly as given.
     */
    public String getActivityArearUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append("http://gj.transit.example/platform/huodong.d?");
        String source = AbbusApplication.getInstance().getSettingsManager()
                .getFirstSource();
        String commonTag = "product=2&platform=android&version=49&source="
                + source;
        sb.append(commonTag);
        return sb.toString();
    }
}
