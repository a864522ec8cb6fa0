/*
 * Holds the column and table-part names that AbbusDatabase splices into its CREATE, ALTER and
 * query SQL. Each public nested class pairs BaseColumns, which supplies _ID, with one column
 * interface, so a single name such as TransferHistory.START or Favorites._ID reaches both.
 * FavoriteType holds the integer codes kept in the favorites TYPE column.
 */
package com.draronia.abbus.db;

import android.provider.BaseColumns;

public class AbbusContract {
    /**
     * Shared by the transfer and transfer_offline tables; START, END, CITY and CREATED are
     * declared NOT NULL there, while the _XY, _DETAIL, _STATION_TYPE and EXTRA columns may be
     * null.
     */
    interface TransferHistoryColumns {
        String START = "start";
        String START_DETAIL = "startDetail";
        String START_XY = "startxy";
        String START_STATION_TYPE = "start_type";
        String END = "end";
        String END_DETAIL = "endDetail";
        String END_XY = "endxy";
        String END_STATION_TYPE = "end_type";
        String CITY = "city";
        String CREATED = "created";
        String EXTRA = "extra";
    }

    public static class TransferHistory implements BaseColumns,
            TransferHistoryColumns {
    }

    public static class LineHistory implements BaseColumns, LineHistoryColumns {
    }

    /**
     * Used by both the line and line_offline tables, whose schemas are the same.
     */
    interface LineHistoryColumns {
        String LINE = "line";
        String CITY = "city";
        String CREATED = "created";
    }

    public static class RealDataLine implements BaseColumns,
            RealDataLineColumns {
    }
    
    public interface RealDataLineColumns {
        String REALDATA_LINE_NAME = "realdata_line_name";
        String CITY = "city";
        String CREATED = "created";
    }

    public static class StationHistory implements BaseColumns,
            StationHistoryColumns {
    }

    /**
     * Used by both the station and station_offline tables, whose schemas are the same.
     */
    interface StationHistoryColumns {
        String STATION = "station";
        String CITY = "city";
        String CREATED = "created";
    }

    public static class Favorites implements BaseColumns, FavoritesColumns {
    }

    public static class FavoritesData implements BaseColumns,
            FavoritesDataColumns {
    }

    public static class FocusLineData implements BaseColumns,
            FocusLineColumns {
    }
    
    /**
     * Gives statistics rows their _ID through BaseColumns and their other columns through
     * StatisticsDataColumns.
     */
    public static class  StatistiicsData implements BaseColumns,
    StatisticsDataColumns{
    	
    }

    /**
     * INDEX is stored as query_index; a bare column named index would need quoting in SQLite,
     * where INDEX is a keyword.
     */
    interface FavoritesColumns {
        public static final String INDEX = "query_index";
        public static final String DESCRIBE = "des";
        public static final String STATION_TYPE = "station_type";
        public static final String HASH = "hash";
        public static final String TYPE = "type";
        public static final String TITLE = "title";
        public static final String SUBTITLE = "subtitle";
        public static final String CITY = "city";
        public static final String CREATED = "created";
    }

    public interface FocusLineColumns{
    	String CITY = "city";
        String CREATED = "created";
    	String FOCUS_LINE_NAME = "focus_line_name";
    	String FOCUS_STATION_NAME = "focus_station_name";
    	String FOCUS_STATION_NUM = "focus_station_num";
    }
 
    interface FavoritesDataColumns {
        public static final String FAVORITE_ID = "favorite_id";
        public static final String CITY = "city";
        public static final String DATA = "data";
        /**
         * Only this value is upper case; SQLite matches column names without regard to case, so it
         * still names one column.
         */
        public static final String TYPE = "TYPE";
    }
    
    public interface StatisticsDataColumns{
    	 String ACTIVITY_NAME = "activity_name";
         String ACTION_ID = "action_id";
         String ITEM_NAME = "item";
         String EXTRA = "extra";
         String ADDTIME = "addtime";
    }
    /**
     * Codes compared with the favorites TYPE column; getTitleAndSubTitle in AbbusDatabase handles
     * only TRANSFER, LINE and STATION.
     */
    public interface FavoriteType {
        int TRANSFER = 0;
        int LINE = 1;
        int STATION = 2;
        int SPECIAL_HOME = 3;
        int SPECIAL_COMPANY = 4;
        int SPECIAL_NORMAL = 5;
    }

}
