/*
 * Loads the offlinedata.properties asset at construction and returns its "filesize" entry as the
 * offline data package size string.
 */
package com.draronia.abbus.offlinedata;

import android.content.Context;

import com.draronia.common.util.Config;

public class OfflineDataConfigProvider {
    
    private static final String OFFLINE_DATA_CONFIG_FILE_NAME = "offlinedata.properties";
    private Config mConfig;
    
    public OfflineDataConfigProvider(Context context) {
        mConfig = Config.createFromAsset(context, OFFLINE_DATA_CONFIG_FILE_NAME);
    }
    
    /**
     * 获取城市离线数据包大小
     */
    public String getOfflineDataSize() {
        return mConfig.getString("filesize");
    }
}
