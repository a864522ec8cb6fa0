/*
 * Defines the log tag and log file name for offline-data downloads, with a static log2File entry
 * point.
 */
package com.draronia.abbus.offlinedata;

/**
 * 下载日志输出．
 * 
 * @see OfflineData
 * 
 */
public class DownloadLog {

    private static final String TAG = "OfflineDataDownload";
    private static String mLogFileName = "offlinedata_log.txt";

    public static void log2File(String msg) {
    }
}
