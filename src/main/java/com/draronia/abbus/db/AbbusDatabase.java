/*
 * Opens the app's SQLite file through SQLiteOpenHelper and defines its eleven tables: online and
 * offline history for transfers, lines and stations, favorites with their stored data, statistics,
 * focus_line and realdata_line. Every table's SQL is prebuilt in an instance field from
 * AbbusContract names and the Tables list, and onCreate runs all eleven creates. onUpgrade walks a
 * stored version forward through a chain of steps, some of which rewrite rows by reading favorites
 * and favorite_data and parsing them with the list classes. A version the chain cannot reach, or
 * any exception along the way, ends in recreate, which drops every table and calls onCreate again,
 * so all stored rows are lost.
 */
package com.draronia.abbus.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.draronia.abbus.db.AbbusContract.FavoriteType;
import com.draronia.abbus.db.AbbusContract.Favorites;
import com.draronia.abbus.db.AbbusContract.FavoritesColumns;
import com.draronia.abbus.db.AbbusContract.FavoritesData;
import com.draronia.abbus.db.AbbusContract.FavoritesDataColumns;
import com.draronia.abbus.db.AbbusContract.FocusLineColumns;
import com.draronia.abbus.db.AbbusContract.FocusLineData;
import com.draronia.abbus.db.AbbusContract.LineHistory;
import com.draronia.abbus.db.AbbusContract.LineHistoryColumns;
import com.draronia.abbus.db.AbbusContract.RealDataLine;
import com.draronia.abbus.db.AbbusContract.RealDataLineColumns;
import com.draronia.abbus.db.AbbusContract.StationHistory;
import com.draronia.abbus.db.AbbusContract.StationHistoryColumns;
import com.draronia.abbus.db.AbbusContract.StatisticsDataColumns;
import com.draronia.abbus.db.AbbusContract.StatistiicsData;
import com.draronia.abbus.db.AbbusContract.TransferHistory;
import com.draronia.abbus.db.AbbusContract.TransferHistoryColumns;
import com.draronia.abbus.line.LineList;
import com.draronia.abbus.station.StationList;
import com.draronia.abbus.trace.P;
import com.draronia.abbus.transfer.TransferList;
import com.draronia.abbus.util.SelectionBuilder;
import com.draronia.common.util.LogUtils;

public class AbbusDatabase extends SQLiteOpenHelper {
    /**
     * File name handed to SQLiteOpenHelper; changing it opens a different, empty database, for
     * which onCreate runs instead of onUpgrade.
     */
    public static final String DATABASE_NAME = "abbusV2.db";
    private static final String TAG = "AbbusDatabase";
    /**
     * The number in a constant's name is not its stored value: V2 holds 1, and no constant holds
     * 2. Each upgrade step moves version from one of these values to a later one.
     */
    private static final int DATABASE_V2_VERSION = 1;
    private static final int DATABASE_V3_VERSION = 3;
    private static final int DATABASE_V4_VERSION = 4;
    private static final int DATABASE_V5_VERSION = 5;
    private static final int DATABASE_V6_VERSION = 6;
    private static final int DATABASE_V7_VERSION = 7;
    private static final int DATABASE_V8_VERSION = 8;
    private static final int DATABASE_V9_VERSION = 9;
    private static final int DATABASE_V10_VERSION = 10;
    private static final int DATABASE_V11_VERSION = 11;
    /**
     * Passed to the helper as the schema version; raising it makes SQLiteOpenHelper call onUpgrade
     * for any older file, and onUpgrade must then end with version equal to this value or its
     * final check rebuilds every table.
     */
    private static final int DATABASE_CURRENT_VERSION = DATABASE_V11_VERSION;

    /**
     * Statistics rows require activity name, numeric action id, item and a text timestamp; only
     * extra may be null.
     */
    private String mStatisticsDataCreateSQL = "CREATE TABLE " + Tables.STATISTICSDATABASE
            + " ("
            + StatistiicsData._ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + StatisticsDataColumns.ACTIVITY_NAME
            + " TEXT NOT NULL, "
            + StatisticsDataColumns.ACTION_ID
            + " INTEGER NOT NULL, "
            + StatisticsDataColumns.ITEM_NAME
            + " TEXT NOT NULL, "
            + StatisticsDataColumns.EXTRA
            + " TEXT, "
            + StatisticsDataColumns.ADDTIME
            + " TEXT NOT NULL );";

    private String mStatisticsDataDropSQL = "DROP TABLE IF EXISTS " + Tables.STATISTICSDATABASE
            + ";";
    /**
     * Same columns as the transfer table under another name; recreateTransferHistoryTable,
     * recreate and onCreate always handle the two together.
     */
    private String mTransferOfflineHistoryCreateSQL = "CREATE TABLE "
            + Tables.TRANSFER_OFFLINE_HISTORY + " (" + TransferHistory._ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, " + TransferHistory.START
            + " TEXT NOT NULL, " + TransferHistory.END + " TEXT NOT NULL, "
            + TransferHistory.START_XY + " TEXT, " + TransferHistory.END_XY
            + " TEXT, " + TransferHistory.CITY + " TEXT NOT NULL, "
            + TransferHistory.CREATED + " INTEGER NOT NULL , "
            + TransferHistoryColumns.EXTRA + " TEXT ,"
            + TransferHistoryColumns.START_DETAIL + " TEXT ,"
            + TransferHistoryColumns.END_DETAIL + " TEXT ,"
            + TransferHistoryColumns.START_STATION_TYPE + " INTEGER ,"
            + TransferHistoryColumns.END_STATION_TYPE + " INTEGER  );";
    private String mTransferOfflineHistoryDropSQL = "DROP TABLE IF EXISTS "
            + Tables.TRANSFER_OFFLINE_HISTORY + ";";

    private String mTransferHistoryCreateSQL = "CREATE TABLE "
            + Tables.TRANSFER_HISTORY + " (" + TransferHistory._ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, " + TransferHistory.START
            + " TEXT NOT NULL, " + TransferHistory.END + " TEXT NOT NULL, "
            + TransferHistory.START_XY + " TEXT, " + TransferHistory.END_XY
            + " TEXT, " + TransferHistory.CITY + " TEXT NOT NULL, "
            + TransferHistory.CREATED + " INTEGER NOT NULL , "
            + TransferHistoryColumns.EXTRA + " TEXT ,"
            + TransferHistoryColumns.START_DETAIL + " TEXT ,"
            + TransferHistoryColumns.END_DETAIL + " TEXT ,"
            + TransferHistoryColumns.START_STATION_TYPE + " INTEGER ,"
            + TransferHistoryColumns.END_STATION_TYPE + " INTEGER  ); ";

    private String mTransferHistoryDropSQL = "DROP TABLE IF EXISTS "
            + Tables.TRANSFER_HISTORY + ";";

    private String mLineHistoryCreateSQL = "CREATE TABLE "
            + Tables.LINE_HISTORY + " (" + LineHistory._ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, " + LineHistory.LINE
            + " TEXT NOT NULL, " + LineHistory.CITY + " TEXT NOT NULL, "
            + LineHistory.CREATED + " INTEGER NOT NULL );";

    private String mLineHistoryDropSQL = "DROP TABLE IF EXISTS "
            + Tables.LINE_HISTORY + ";";

    private String mLineOfflineHistoryCreateSQL = "CREATE TABLE "
            + Tables.LINE_OFFLINE_HISTORY + " (" + LineHistory._ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + LineHistoryColumns.LINE + " TEXT NOT NULL, "
            + LineHistoryColumns.CITY + " TEXT NOT NULL, "
            + LineHistoryColumns.CREATED + " INTEGER NOT NULL );";

    private String mLineOfflineHistoryDropSQL = "DROP TABLE IF EXISTS "
            + Tables.LINE_OFFLINE_HISTORY + ";";

    private String mStationHistoryCreateSQL = "CREATE TABLE "
            + Tables.STATION_HISTORY + " (" + StationHistory._ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + StationHistoryColumns.STATION + " TEXT NOT NULL, "
            + StationHistoryColumns.CITY + " TEXT NOT NULL, "
            + StationHistoryColumns.CREATED + " INTEGER NOT NULL );";

    private String mStationHistoryDropSQL = "DROP TABLE IF EXISTS "
            + Tables.STATION_HISTORY + ";";

    private String mStationOfflineHistoryCreateSQL = "CREATE TABLE "
            + Tables.STATION_OFFLINE_HISTORY + " (" + StationHistory._ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + StationHistoryColumns.STATION + " TEXT NOT NULL, "
            + StationHistoryColumns.CITY + " TEXT NOT NULL, "
            + StationHistoryColumns.CREATED + " INTEGER NOT NULL );";

    private String mStationOfflineHistoryDropSQL = "DROP TABLE IF EXISTS "
            + Tables.STATION_OFFLINE_HISTORY + ";";

    /**
     * Favorites require hash, type code, city and created time; title, subtitle, query_index, des
     * and station_type may be null.
     */
    private String mFavoritesCreateSQL = "CREATE TABLE "
            + Tables.FAVORITES
            + " ("
            + Favorites._ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + FavoritesColumns.HASH
            + " TEXT NOT NULL, "
            + FavoritesColumns.TYPE
            + " INTEGER NOT NULL, "
            + FavoritesColumns.TITLE
            + " TEXT,"
            + FavoritesColumns.SUBTITLE
            + " TEXT, "
            + FavoritesColumns.CITY
            + " TEXT NOT NULL, "
            + FavoritesColumns.CREATED
            + " INTEGER NOT NULL, "
            + FavoritesColumns.INDEX
            + " INTEGER, "
            + FavoritesColumns.DESCRIBE
            + " TEXT, "
            + FavoritesColumns.STATION_TYPE
            + " INTEGER);";

    private String mFavoritesDropSQL = "DROP TABLE IF EXISTS "
            + Tables.FAVORITES + ";";

    /**
     * Adds query_index to favorites; run only by the 4-to-5 step.
     */
    private String mFavoritesAlterSQL = "ALTER TABLE " + Tables.FAVORITES
            + " ADD COLUMN " + FavoritesColumns.INDEX + " INTEGER;";
    
    /**
     * Run only by the 10-to-11 step, first this one for des and then the next for station_type.
     */
    private String mFavoritesAlterSQL_10To11_1 = "ALTER TABLE " + Tables.FAVORITES
            + " ADD COLUMN " + FavoritesColumns.DESCRIBE + " TEXT;";
    private String mFavoritesAlterSQL_10To11_2 = "ALTER TABLE " + Tables.FAVORITES
            + " ADD COLUMN " + FavoritesColumns.STATION_TYPE + " INTEGER;";

    /**
     * favorite_id holds the _ID of a favorites row, which the migration lookups match against;
     * data holds text that the line, transfer and station list classes parse.
     */
    private String mFavoritesDataCreateSQL = "CREATE TABLE "
            + Tables.FAVORITES_DATA + " (" + FavoritesData._ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + FavoritesDataColumns.FAVORITE_ID + " INTEGER NOT NULL, "
            + FavoritesDataColumns.CITY + " TEXT NOT NULL, "
            + FavoritesDataColumns.DATA + " TEXT NOT NULL, "
            + FavoritesDataColumns.TYPE + " INTEGER);";
    /**
     * Adds the TYPE column; addTypeColumnToFavoritesDataTable runs it before filling that column
     * from favorites.
     */
    private String mFavoritesDataAlterSQL = "ALTER TABLE "
            + Tables.FAVORITES_DATA + " ADD COLUMN "
            + FavoritesDataColumns.TYPE + " INTEGER;";

    private String mFavoritesDataDropSQL = "DROP TABLE IF EXISTS "
            + Tables.FAVORITES_DATA + ";";

    /**
     * Each row names a line, a station on it and an integer station number, all required, plus
     * city and created time.
     */
    private String mFocusLineCreateSQL = "CREATE TABLE "
            + Tables.FOCUS_LINE + " ("
            + FocusLineData._ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + FocusLineColumns.FOCUS_LINE_NAME + " TEXT NOT NULL, "
            + FocusLineColumns.FOCUS_STATION_NAME + " TEXT NOT NULL, "
            + FocusLineColumns.FOCUS_STATION_NUM + " INTEGER NOT NULL, "
            + FocusLineColumns.CITY + " TEXT NOT NULL, "
            + FocusLineColumns.CREATED + " INTEGER NOT NULL );";

    private String mFocusLineDropSQL = "DROP TABLE IF EXISTS "
            + Tables.FOCUS_LINE + ";";

    private String mRealDataLineCreateSQL = "CREATE TABLE "
            + Tables.REALDATA_LINE + " ("
            + RealDataLine._ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + RealDataLineColumns.REALDATA_LINE_NAME + " TEXT NOT NULL, "
            + RealDataLineColumns.CITY + " TEXT NOT NULL, "
            + RealDataLineColumns.CREATED + " INTEGER NOT NULL );";

    private String mRealDataLineDropSQL = "DROP TABLE IF EXISTS " + Tables.REALDATA_LINE + ";";

    /**
     * Passes no cursor factory; on the first getReadableDatabase or getWritableDatabase call the
     * helper compares the file's stored version with DATABASE_CURRENT_VERSION and calls onCreate
     * or onUpgrade.
     */
    public AbbusDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_CURRENT_VERSION);
    }

    /**
     * Runs once for a new file and again from recreate after every table is dropped; it uses plain
     * CREATE TABLE, so each table must be absent or execSQL throws.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtils.d(TAG, "create transfer table");
        db.execSQL(mTransferHistoryCreateSQL);
        LogUtils.d(TAG, "create transfer offline table");
        db.execSQL(mTransferOfflineHistoryCreateSQL);

        LogUtils.d(TAG, "create line table");
        db.execSQL(mLineHistoryCreateSQL);
        LogUtils.d(TAG, "create line offline table");
        db.execSQL(mLineOfflineHistoryCreateSQL);

        LogUtils.d(TAG, "create station table");
        db.execSQL(mStationHistoryCreateSQL);
        LogUtils.d(TAG, "create station offline table");
        db.execSQL(mStationOfflineHistoryCreateSQL);

        LogUtils.d(TAG, "create favorites table");
        db.execSQL(mFavoritesCreateSQL);

        LogUtils.d(TAG, "create favorites data table");
        db.execSQL(mFavoritesDataCreateSQL);
        
        LogUtils.d(TAG, "oncreate :create statisticsDatabase table"+mStatisticsDataCreateSQL);
        db.execSQL(mStatisticsDataCreateSQL);
        
        LogUtils.d(TAG, "oncreate :create RealBusFocus table"+mFocusLineCreateSQL);
        db.execSQL(mFocusLineCreateSQL);
        
        LogUtils.d(TAG, "oncreate :create RealBusFocus table"+mRealDataLineCreateSQL);
        db.execSQL(mRealDataLineCreateSQL);
    }

    /**
     * Left empty, so nothing extra runs each time the database is opened.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            LogUtils.d(TAG, "upgrade from " + oldVersion + " to " + newVersion);

            // Each block tests the version left by the block before it. An old database therefore
            // passes through the later steps in order, and a step that is moved or skipped
            // changes the result for all older versions.
            int version = oldVersion;
            // Creates the two favorites tables, which this version lacks, and deletes transfer
            // history rows whose start or end equals either of two fixed place labels.
            if (version == DATABASE_V2_VERSION) {
                version = DATABASE_V3_VERSION;
                LogUtils.d(TAG, "create favorites table");
                db.execSQL(mFavoritesCreateSQL);

                LogUtils.d(TAG, "create favorites data table");
                db.execSQL(mFavoritesDataCreateSQL);
                String left = "当前位置";
                String right = "选定的位置";
                // The two labels are bound twice, once for START and once for END, matching the
                // four placeholders in order.
                db.delete(Tables.TRANSFER_HISTORY,
                        TransferHistory.START + "=? OR "
                                + TransferHistory.START + "=? OR "
                                + TransferHistory.END + "=? OR "
                                + TransferHistory.END + "=?", new String[] {
                                left, right, left, right });
            }

            // Adds the statistics table.
            if (version == DATABASE_V3_VERSION) {
                version = DATABASE_V4_VERSION;
                LogUtils.d(TAG,"Upgrade :create statisticsDatabase table:"+mStatisticsDataCreateSQL);
				db.execSQL(mStatisticsDataCreateSQL);
            }
            
             if (version == DATABASE_V4_VERSION) {
             version = DATABASE_V5_VERSION;
             db.execSQL(mFavoritesAlterSQL);
             }
             // No schema change between 5 and 6; the block only advances version so the next step
             // matches.
             if (version == DATABASE_V5_VERSION) {
             version = DATABASE_V6_VERSION;
             }
             // The only step that reads favorite rows and writes them back instead of only running
             // DDL.
             if (version == DATABASE_V6_VERSION) {
            	 migrationFromV6ToV7(db);
            	 version = DATABASE_V7_VERSION;
              }
             // Drops transfer and station history, online and offline, and rebuilds them from the
             // current SQL, discarding their rows; line history is kept.
             if (version == DATABASE_V7_VERSION) {
            	recreateTransferHistoryTable(db);
            	recreateStationHistoryTable(db);
                version = DATABASE_V8_VERSION;
              }
             
             // Adds the focus_line and realdata_line tables.
             if (version == DATABASE_V8_VERSION) {
            	db.execSQL(mFocusLineCreateSQL);
            	db.execSQL(mRealDataLineCreateSQL);
                version = DATABASE_V9_VERSION;
              }
             
             // Rebuilds transfer history again and drops and recreates both favorites tables, so
             // all saved favorites and their data are discarded here.
             if(version == DATABASE_V9_VERSION){
                recreateTransferHistoryTable(db);
                db.execSQL(mFavoritesDropSQL);
                db.execSQL(mFavoritesDataDropSQL);
                db.execSQL(mFavoritesCreateSQL);
                db.execSQL(mFavoritesDataCreateSQL);
                // mFavoritesCreateSQL already declares the columns the 10 to 11 step adds
                version = DATABASE_V11_VERSION;
             }
             
             // Reached only from a stored version of 10; ALTER TABLE keeps the existing favorites
             // rows, and the two new columns hold null in them.
             if(version == DATABASE_V10_VERSION){
                 db.execSQL(mFavoritesAlterSQL_10To11_1);
                 db.execSQL(mFavoritesAlterSQL_10To11_2);
                 version = DATABASE_V11_VERSION;
              }
            // Any version the chain above could not bring up to date is rebuilt from scratch
            if (version != DATABASE_CURRENT_VERSION){
            	recreate(db);
            }
        } catch (Exception e) {
            // An exception thrown by any step, including the row rewrites in migrationFromV6ToV7,
            // is not passed on; every table is dropped and rebuilt empty instead, so the upgrade
            // returns normally with the current schema.
            recreate(db);
        }
    }

	/**
	 * Used by the 7 and 9 steps; the drops come before the creates because the creates use plain
	 * CREATE TABLE.
	 */
	private void recreateTransferHistoryTable(SQLiteDatabase db) {
		LogUtils.d(TAG, "drop tranfer table");
		db.execSQL(mTransferHistoryDropSQL);

		LogUtils.d(TAG, "drop tranfer offline table");
		db.execSQL(mTransferOfflineHistoryDropSQL);

		LogUtils.d(TAG, "create transfer table");
		db.execSQL(mTransferHistoryCreateSQL);
		LogUtils.d(TAG, "create transfer offline table");
		db.execSQL(mTransferOfflineHistoryCreateSQL);
	}
	
	/**
	 * Used only by the 7-to-8 step; both drops run before either create.
	 */
	private void recreateStationHistoryTable(SQLiteDatabase db) {
		LogUtils.d(TAG, "drop station table");
		db.execSQL(mStationHistoryDropSQL);

		LogUtils.d(TAG, "drop station table");
		db.execSQL(mStationOfflineHistoryDropSQL);

		LogUtils.d(TAG, "create station table");
		db.execSQL(mStationHistoryCreateSQL);

		LogUtils.d(TAG, "create station offline table");
		db.execSQL(mStationOfflineHistoryCreateSQL);
	}
    
    /**
     * The TYPE column in favorite_data is added and filled, and favorites titles and subtitles are
     * rewritten, before line and station history are dropped and rebuilt, which discards their
     * rows.
     */
    private void migrationFromV6ToV7(SQLiteDatabase db) {
    	addTypeColumnToFavoritesDataTable(db);
    	modifySubtitleColumInFavorites(db);
    	recreateHistoryAndStationTable(db);
	}

    /**
     * Recreates both line and both station history tables; all four drops run before any create.
     */
    private void recreateHistoryAndStationTable(SQLiteDatabase db) {
    	LogUtils.d(TAG, "drop line table");
        db.execSQL(mLineHistoryDropSQL);
        LogUtils.d(TAG, "drop line offline table");
        db.execSQL(mLineOfflineHistoryDropSQL);
        LogUtils.d(TAG, "drop station table");
        db.execSQL(mStationHistoryDropSQL);
        LogUtils.d(TAG, "drop station table");
        db.execSQL(mStationOfflineHistoryDropSQL);
        
        LogUtils.d(TAG, "create line table");
        db.execSQL(mLineHistoryCreateSQL);
        LogUtils.d(TAG, "create line offline table");
        db.execSQL(mLineOfflineHistoryCreateSQL);
        LogUtils.d(TAG, "create station table");
        db.execSQL(mStationHistoryCreateSQL);
        LogUtils.d(TAG, "create station offline table");
        db.execSQL(mStationOfflineHistoryCreateSQL);
    }
    
	/**
	 * For each favorites row, reads its stored data, asks the matching list class for the first
	 * entry's title and subtitle, and writes them back into that row by _ID.
	 */
	private void modifySubtitleColumInFavorites(SQLiteDatabase db) {
		P.p("modifySubtitleColumInFavorites");
		Cursor cursor = db.query(Tables.FAVORITES, null, null, null, null, null, null);
		try {
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// Holds this favorites row's _ID; queryFavoritesData looks it up in
				// favorite_data.favorite_id.
				int favorite_data_id = cursor.getInt(cursor.getColumnIndex(Favorites._ID));
				int type = cursor.getInt(cursor.getColumnIndex(FavoritesColumns.TYPE));
				String str = getTitleAndSubTitle(db, favorite_data_id, type);
				// For example "t@s" yields "t" and "s"; text after a second "@" is not used, and a
				// result with no "@", such as the placeholder for an unhandled type, has no index
				// 1, so the next lines throw and onUpgrade rebuilds the database.
				String[] title_subtitle = str.split("@");
				
				String title = title_subtitle[0];
				String subtTitle = title_subtitle[1];
				ContentValues values = new ContentValues();
				values.put(FavoritesColumns.TITLE, title);
				values.put(FavoritesColumns.SUBTITLE, subtTitle);
				// Updates the favorites rows with this _ID; as _ID is the primary key, that is at
				// most one row.
				new SelectionBuilder().table(Tables.FAVORITES).where(Favorites._ID + "=?", String.valueOf(favorite_data_id)).update(db, values);
				
				cursor.moveToNext();
			}
		}
		} finally {
		// Closed in finally, so an exception from any row still releases the cursor before
		// onUpgrade's catch runs.
		cursor.close();
		}
	}
    
    /**
     * type chooses which list class parses the data; only the first entry's title and subtitle are
     * used, joined by "@" for the caller to split. A type other than TRANSFER, LINE or STATION
     * keeps the placeholder string.
     */
    private String getTitleAndSubTitle(SQLiteDatabase db, int favorite_data_id, int type) {
		String data = queryFavoritesData(favorite_data_id, db);
		String title_subtitle = "error type subtitle";
		
		if (type == FavoriteType.LINE) {
			LineList ld = LineList.CreateFromSQLData(data);
			title_subtitle = ld.getTitle(0) + "@" + ld.getSubtitle(0);
		}
		
		if (type == FavoriteType.TRANSFER) {
			TransferList transferList = TransferList.CreateFromSQLData(data);
			title_subtitle = transferList.getTitle(0) + "@" + transferList.getSubtitle(0);
		}
		
		if (type == FavoriteType.STATION) {
			StationList stationList = StationList.CreateFromSQLData(data);
			title_subtitle = stationList.getTitle(0) + "@" + stationList.getSubtitle(0);
		}
		P.p(title_subtitle);
		return title_subtitle;
	}
    
    /**
     * Returns the data column of the first favorite_data row whose favorite_id matches, or an
     * empty string when none does; further matching rows are ignored.
     */
    public synchronized String queryFavoritesData(long favoriteId, SQLiteDatabase db) {
		Cursor cursor = new SelectionBuilder().table(Tables.FAVORITES_DATA).where(FavoritesDataColumns.FAVORITE_ID + "=?", Long.toString(favoriteId))
				.query(db, new String[] { FavoritesDataColumns.DATA }, null);
		String result = "";
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			result = cursor.getString(0);
			cursor.close();
		} else {
			cursor.close();
		}
		return result;
	}
    
    /**
     * The ALTER runs first so TYPE exists before the updates. Each favorite_data row's favorite_id
     * is used to read the TYPE of the favorites row with that _ID, and the code is copied into
     * every favorite_data row sharing that favorite_id, so a repeated id is written once per
     * occurrence with the same value.
     */
    private void addTypeColumnToFavoritesDataTable(SQLiteDatabase db) {
    	db.execSQL(mFavoritesDataAlterSQL);
    	Cursor detailDataCursor = db.query(Tables.FAVORITES_DATA, null, null, null, null, null, null);
    	try {
    	if (detailDataCursor.getCount() > 0) {
			detailDataCursor.moveToFirst();
			while (!detailDataCursor.isAfterLast()) {
				int favorite_data_id = detailDataCursor.getInt(detailDataCursor.getColumnIndex(FavoritesDataColumns.FAVORITE_ID));
				Cursor favoritesCursor = new SelectionBuilder().table(Tables.FAVORITES).where(Favorites._ID + "=?", String.valueOf(favorite_data_id))
						.query(db, new String[] { FavoritesColumns.TYPE }, null);
				int type;
				try {
				// If no favorites row has this _ID the cursor is empty and getInt throws; the
				// inner finally closes it, then the outer finally and onUpgrade's catch take over
				// and rebuild all tables.
				favoritesCursor.moveToFirst();
				type = favoritesCursor.getInt(0);
				} finally {
				favoritesCursor.close();
				}
				SelectionBuilder builder2 = new SelectionBuilder();
				ContentValues values = new ContentValues();
				values.put(FavoritesDataColumns.TYPE, type);
				builder2.table(Tables.FAVORITES_DATA).where(FavoritesDataColumns.FAVORITE_ID + "=?", String.valueOf(favorite_data_id)).update(db, values);
				detailDataCursor.moveToNext();
			}
		}
    	} finally {
    	detailDataCursor.close();
    	}
    }
    /**
     * Drops all eleven tables with IF EXISTS, so tables missing from a partly upgraded file cause
     * no error, then calls onCreate; every stored row is lost. A table added to onCreate must also
     * be dropped here, or onCreate's plain CREATE TABLE fails for it.
     */
    private void recreate(SQLiteDatabase db) {
        LogUtils.d(TAG, "drop tranfer table");
        db.execSQL(mTransferHistoryDropSQL);

        LogUtils.d(TAG, "drop tranfer offline table");
        db.execSQL(mTransferOfflineHistoryDropSQL);

        LogUtils.d(TAG, "drop line table");
        db.execSQL(mLineHistoryDropSQL);
        LogUtils.d(TAG, "drop line offline table");
        db.execSQL(mLineOfflineHistoryDropSQL);

        LogUtils.d(TAG, "drop station table");
        db.execSQL(mStationHistoryDropSQL);

        LogUtils.d(TAG, "drop station table");
        db.execSQL(mStationOfflineHistoryDropSQL);

        LogUtils.d(TAG, "drop favorites table");
        db.execSQL(mFavoritesDropSQL);

        LogUtils.d(TAG, "drop favorites data table");
        db.execSQL(mFavoritesDataDropSQL);
        
        LogUtils.d(TAG, "drop statisticsDatabase table");
        db.execSQL(mStatisticsDataDropSQL);
        
        LogUtils.d(TAG, "drop mRealBusFocusDropSQL table");
        db.execSQL(mFocusLineDropSQL);
        
        LogUtils.d(TAG, "drop mRealDataLineDropSQL table");
        db.execSQL(mRealDataLineDropSQL);
        
        onCreate(db);
    }

    /**
     * Table names used by every statement in this class; package-private, so only code in this
     * package can build SQL on them.
     */
    interface Tables {
        String TRANSFER_HISTORY = "transfer";
        String TRANSFER_OFFLINE_HISTORY = "transfer_offline";

        String LINE_HISTORY = "line";
        String LINE_OFFLINE_HISTORY = "line_offline";

        String STATION_HISTORY = "station";
        String STATION_OFFLINE_HISTORY = "station_offline";

        String FAVORITES = "favorite";
        String FAVORITES_DATA = "favorite_data";
        
        String STATISTICSDATABASE = "statisticsDatabase";
        
        String FOCUS_LINE = "focus_line";
        String REALDATA_LINE = "realdata_line";
    }
}
