/*
 * Shows a short toast for a download error, choosing the message by how the download was running:
 * one prompt for Wi-Fi downloads and a timeout prompt for 2G/3G ones.
 */
package com.draronia.abbus.offlinedata;

import android.content.Context;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.util.UIUtils;

/**
 * 专门处理下载的异常
 * 
 * @see OfflineData
 * 
 */
public class DownloadExceptionHandler {

    public static void dealExceptionAtDownloader(OfflineData data) {

        // Null data does nothing, and data that is neither a Wi-Fi nor a 2G/3G download gets no
        // toast either.
        if (data != null) {
            // The application context is used, so no activity is needed to show the toast.
            Context context = AbbusApplication.getInstance();
            if (data.isWifiDownloading()) {
                UIUtils.showShortToast(context,
                        R.string.wifi_exception_prompt_msg);
            } else if (data.is2g3gDownloading()) {
                UIUtils.showShortToast(context,
                        R.string.timeout_exception_prompt_msg);
            }
        }

    }
}
