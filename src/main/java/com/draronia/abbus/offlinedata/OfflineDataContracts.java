/*
 * Defines the content authority and URI, the column names and the creation script for the
 * offline_data table. The column constants are the names used in the CREATE statement, so queries
 * that use them match the created schema. Every column is NOT NULL except the saved file name, and
 * _id is an autoincrement integer key.
 */
package com.draronia.abbus.offlinedata;

import android.net.Uri;

public class OfflineDataContracts {

    public static final String AUTHORITY = "com.draronia.offlinedata";

    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI,
            TABLES.OFFLINE_DATA);

    public interface OfflineDataColumns {
        public static final String CITY = "city";
        public static final String URL = "url";

        public static final String MD5 = "md5";
        public static final String FILE_SIZE = "file_size";
        public static final String UPDATE_DATE = "update_date";

        public static final String SAVED_FILES_NAME = "saved_files_name"; // 下载的离线数据包保存名称
        /**
         * Download status and offline-data status are separate integer columns, matching the two
         * status fields the manager sets independently.
         */
        public static final String DOWNLOAD_STATE = "download_state";
        public static final String OFFLINE_DATA_STATE = "offline_data_state";
        public static final String DOWNLOAD_NET_TYPE = "download_net_type";
        /**
         * Queries must use the constant's string value, which is what the CREATE statement uses as
         * the column name.
         */
        public static final String COMPELETE_SIZE = "comelete_size";
    }

    /**
     * OFFLINE_DATA is both the created table's name and the last path segment of CONTENT_URI.
     */
    public interface TABLES {
        public static final String OFFLINE_DATA = "offline_data";
    }

    // 建表脚本
    public static final String CREATE_OFFLINE_DATA_TABLE = "CREATE TABLE "
            + TABLES.OFFLINE_DATA + " (" + "_id"
            + " INTEGER PRIMARY KEY AUTOINCREMENT, " + OfflineDataColumns.CITY
            + " TEXT NOT NULL, " + OfflineDataColumns.URL + " TEXT NOT NULL, "
            + OfflineDataColumns.MD5 + " TEXT NOT NULL, "
            + OfflineDataColumns.FILE_SIZE + " LONG NOT NULL, "
            + OfflineDataColumns.UPDATE_DATE + " LONG NOT NULL, "
            + OfflineDataColumns.SAVED_FILES_NAME + " TEXT, "
            + OfflineDataColumns.DOWNLOAD_STATE + " INTEGER NOT NULL, "
            + OfflineDataColumns.OFFLINE_DATA_STATE + " INTEGER NOT NULL, "
            + OfflineDataColumns.DOWNLOAD_NET_TYPE + " INTEGER NOT NULL, "
            + OfflineDataColumns.COMPELETE_SIZE + " LONG NOT NULL "
            + ");";

}
