/*
 * Stores and retrieves the app's per-city search history, live-bus lines, followed lines and
 * favorites in a local SQLite database opened through AbbusDatabase. Each public method builds its
 * filter with SelectionBuilder and runs it on the readable or writable database. History inserts
 * share one pattern: check whether the entry exists, refresh its created timestamp if so,
 * otherwise insert, and once the per-city cap is reached overwrite the oldest row through
 * updateMinCreated. The transfer, line and station history tables are chosen by the current
 * online/offline search mode, so each mode keeps separate history. Favorites span two tables,
 * favorite and favorite_data, linked by favorite_id.
 */
package com.draronia.abbus.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.line.LineList;
import com.draronia.abbus.station.StationList;
import com.draronia.abbus.trace.P;
import com.draronia.abbus.transfer.TransferList;
import com.draronia.abbus.types.FocusLine;
import com.draronia.abbus.types.POI;
import com.draronia.abbus.util.BusLineNameFormatUtil;
import com.draronia.abbus.util.SelectionBuilder;
import com.draronia.abbus.util.UIUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Wraps one AbbusDatabase. Every public method except close and isContainas is synchronized on
 * this instance, and Java locks are reentrant, so methods such as insertTransferHistoryItem can
 * call isTransferHistoryItemExist without deadlocking.
 */
public class AbbusDbHelper {

	private static final String TAG = "AbbusDbHelper";
	/**
	 * Per-city row cap for the transfer, line and station history tables, checked with getTotal
	 * before each new insert.
	 */
	public final static int MAX_HISTORY_LIMIT = 50;
	/**
	 * Per-city cap for the focus_line table; once it is reached, a new followed line overwrites
	 * the oldest one.
	 */
	public final static int MAX_FOCUSLINE_LIMIT = 10;
	/**
	 * Per-city cap for saved live-bus lines; inserting a fourth distinct line in a city replaces
	 * the one with the oldest created time.
	 */
	public final static int MAX_REALDATA_LINE_LIMIT = 3; // 实时公交程序条数

	/**
	 * Opened in the constructor and released only by close(); every query and write obtains its
	 * SQLiteDatabase from it on demand.
	 */
	private AbbusDatabase mDbHelper;

	public AbbusDbHelper(Context context) {
		mDbHelper = new AbbusDatabase(context);
	}

	public void close() {
		mDbHelper.close();
	}

	/**
	 * Generic pass-through query with no GROUP BY or HAVING. The caller owns the returned Cursor
	 * and must close it.
	 */
	public synchronized Cursor query(String table, String[] columns, String selection,
            String[] selectionArgs, String orderBy) {
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		return db.query(table, columns, selection, selectionArgs, null, null, orderBy);
	}

	/**
	 * 插入操作
	 * 
	 * @param table
	 * @param values
	 * @return
	 */
	public synchronized long insert(String table, ContentValues values) {
		// Returns the new row id, or -1 if SQLite rejects the insert.
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		return db.insert(table, null, values);
	}

	/**
	 * 更新操作
	 * 
	 * @param table
	 * @param values
	 * @param selection
	 * @param selectionArgs
	 * @return
	 */
	public synchronized int update(String table, ContentValues values, String selection,
            String[] selectionArgs) {
		// Returns the number of rows that matched the selection and were changed.
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		return db.update(table, values, selection, selectionArgs);
	}

	/**
	 * 删除操作
	 * 
	 * @param table
	 * @param selection
	 * @param selectionArgs
	 * @return
	 */
	public synchronized int delete(String table, String selection, String[] selectionArgs) {
		// Returns the number of rows removed; a null selection deletes the whole table.
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		return db.delete(table, selection, selectionArgs);
	}

	/**
	 * 判断换乘历史是否存在
	 * 
	 * @param start
	 * @param end
	 * @param startxy
	 * @param endxy
	 * @param city
	 * @return
	 */
	public synchronized boolean isTransferHistoryItemExist(String start, String end, String startxy,
			String endxy, String city, int startType, int endType) {
		SelectionBuilder builder = new SelectionBuilder();
		// The POI type ints are converted to strings because SelectionBuilder binds only string
		// arguments. Matching also includes the type pair, so the same start/end names with
		// different types count as different entries.
		builder.table(getTransferTable()).where("start=?", start).where("end=?", end).where(
				"city=?", city).where("start_type=?", startType + "").where("end_type=?", endType+"");
		// Passing null columns selects every column; only the row count is used, and the cursor is
		// closed right after.
		Cursor c = builder.query(mDbHelper.getReadableDatabase(), null, null);
		int count = c.getCount();
		c.close();
		return count > 0;
	}

	/**
	 * 插入换乘搜索历史
	 * 
	 * @param startPOI
	 * @param endPOI
	 * @param city
	 */
	public synchronized void insertTransferHistoryItem(POI startPOI, POI endPOI, String city) {
		final String startxy = startPOI.getMapxy();
		final String start = startPOI.getName();
		final String endxy = endPOI.getMapxy();
		final String end = endPOI.getName();

		String startDetail = startPOI.getLineDetatil();
		String endDetail = endPOI.getLineDetatil();

		int startType = startPOI.getType();
		int endType = endPOI.getType();

		// Coordinates that UIUtils reports as empty are stored as "", and null details become "",
		// so the equality filters in the update below bind real strings rather than null.
		final String filterstartxy = UIUtils.isXYEmpty(startxy) ? "" : startxy;
		final String filterendxy = UIUtils.isXYEmpty(endxy) ? "" : endxy;
		startDetail = startDetail == null ? "" : startDetail;
		endDetail = endDetail == null ? "" : endDetail;
		// 如果起点和终点有其中一个为空，则不插入
		if (TextUtils.isEmpty(start) || TextUtils.isEmpty(end)) {
			return;
		}
		// 过滤起点或终点为特殊地点的情况
		if (startPOI.isSpecPoi() || endPOI.isSpecPoi()) {
			return;
		}
		// 如果存在，更新创建时间和起终点类型
		long updated = 0;
		// The existence check filters on names, city and types, while the update below also
		// matches coordinates and details. When a row passes the check but differs in those
		// columns, the update touches nothing, updated stays 0, and a new row is inserted instead.
		if (isTransferHistoryItemExist(start, end, filterstartxy, filterendxy, city, startType,
				endType)) {
			SelectionBuilder builder = new SelectionBuilder();
			builder.table(getTransferTable()).where("start=?", start).where("end=?", end).where(
					"startxy=?", filterstartxy).where("endxy=?", filterendxy).where(
					"endDetail=?", endDetail).where("startDetail=?", startDetail).where("city=?",
					city);
			ContentValues values = new ContentValues();
			// Refreshing created moves the entry to the top, because queryTransferHistory sorts by
			// created DESC.
			values.put("created", Calendar.getInstance().getTimeInMillis());
			values.put("start_type", startType);
			values.put("end_type", endType);
			updated = builder.update(mDbHelper.getWritableDatabase(), values);
		}
		// Covers both a missing entry and an existing entry that the narrower update did not
		// match.
		if (updated == 0) {
			ContentValues values = new ContentValues();
			values.put("start", start);
			values.put("end", end);
			values.put("startxy", filterstartxy);
			values.put("endxy", filterendxy);
			values.put("city", city);
			values.put("startDetail", startDetail);
			values.put("endDetail", endDetail);
			values.put("start_type", startType);
			values.put("end_type", endType);
			values.put("created", Calendar.getInstance().getTimeInMillis());
			values.put("extra", getTransferExtra(startPOI, endPOI));
			// Counts rows for this city in the table for the current mode. Below 50 it inserts; at
			// 50 it overwrites the oldest row for the city with these values, so the count stays
			// at 50.
			if (getTotal(getTransferTable(), "city", city) < MAX_HISTORY_LIMIT) {
				mDbHelper.getWritableDatabase().insert(getTransferTable(), null, values);
			} else {
				// 如果到了最大值则将最小时间的那条数据移除
				updateMinCreated(getTransferTable(), values, "created", "city", city);
			}
		}
	}

	/**
	 * Builds "startType:endType"; for example, types 1 and 3 give "1:3".
	 */
	private String getTransferExtra(POI startPOI, POI endPOI) {
		return new StringBuilder().append(startPOI.getType()).append(":").append(
				endPOI.getType()).toString();
	}

	/**
	 * 删除换乘搜索历史条目
	 * 
	 * @param id
	 */
	public synchronized void deleteTransferHistory(long id) {
		SelectionBuilder builder = new SelectionBuilder();
		// Writes the id to standard output before the delete.
		System.out.println("transfer del id = " + id);
		builder.table(getTransferTable()).where("_id=?", Long.toString(id)).delete(
				mDbHelper.getWritableDatabase());
	}

	/**
	 * 清除换乘搜索历史
	 * 
	 * @param city
	 */
	public synchronized void clearTransferHistory(String city) {
		// Removes only the rows for this city, and only from the table for the current search
		// mode.
		SelectionBuilder builder = new SelectionBuilder();
		builder.table(getTransferTable()).where("city=?", city).delete(mDbHelper.getWritableDatabase());
	}

	/**
	 * 查询换乘搜索历史
	 * 
	 * @param city
	 * @return
	 */
	public synchronized Cursor queryTransferHistory(boolean ismode, String city, String[] columns) {
		SelectionBuilder builder = new SelectionBuilder();
		// Uses the mode flag passed in rather than the current search mode, so the caller can read
		// either table's history.
		builder.table(getTransferTable(ismode)).where("city=?", city);
		// Newest first. The caller must close the returned Cursor.
		return builder.query(mDbHelper.getReadableDatabase(), columns, "created" + " DESC");
	}

	/**
	 * 线路查询历史是否存在
	 * 
	 * @param line
	 * @param city
	 * @return
	 */
	public synchronized boolean isLineHistoryItemExist(String line, String city) {
		SelectionBuilder builder = new SelectionBuilder();
		// Matches the line name exactly within the city, in the line table for the current search
		// mode.
		builder.table(getLineTable()).where("line=?", line).where("city=?", city);
		Cursor c = builder.query(mDbHelper.getReadableDatabase(), null, null);
		int count = c.getCount();
		c.close();
		return count > 0;
	}

	/**
	 * 插入线路查询历史
	 * 
	 * @param line
	 * @param city
	 */
	public synchronized void insertLineHistoryItem(String line, String city) {
		// 如果存在，只更新创建时间
		if (isLineHistoryItemExist(line, city)) {
			SelectionBuilder builder = new SelectionBuilder();
			// Same filter as the existence check, so this update always hits the existing row and
			// no fallback insert is needed here.
			builder.table(getLineTable()).where("line=?", line).where("city=?", city);
			ContentValues values = new ContentValues();
			values.put("created", Calendar.getInstance().getTimeInMillis());
			builder.update(mDbHelper.getWritableDatabase(), values);
		} else {
			ContentValues values = new ContentValues();
			values.put("line", line);
			values.put("city", city);
			values.put("created", Calendar.getInstance().getTimeInMillis());
			// Cap check as in the transfer history; at 50 rows for the city, the oldest entry is
			// overwritten with this line.
			if (getTotal(getLineTable(), "city", city) < MAX_HISTORY_LIMIT) {
				mDbHelper.getWritableDatabase().insert(getLineTable(), null, values);
			} else {
				// 如果到了最大值则将最小时间的那条数据移除
				updateMinCreated(getLineTable(), values, "created", "city", city);
			}
		}
	}

	/**
	 * 删除线路搜索历史条目
	 * 
	 * @param id
	 */
	public synchronized void deleteLineHistory(long id) {
		SelectionBuilder builder = new SelectionBuilder();
		System.out.println("line del id = " + id);
		builder.table(getLineTable()).where("_id=?", Long.toString(id)).delete(mDbHelper.getWritableDatabase());
	}

	/**
	 * 清除线路搜索历史
	 * 
	 * @param city
	 */
	public synchronized void clearLineHistory(String city) {
		SelectionBuilder builder = new SelectionBuilder();
		builder.table(getLineTable()).where("city=?", city).delete(mDbHelper.getWritableDatabase());
	}

	/**
	 * 查询线路搜索历史
	 * 
	 * @param city
	 * @param columns
	 * @return
	 */
	public synchronized Cursor queryLineHistory(String city, String[] columns) {
		SelectionBuilder builder = new SelectionBuilder();
		builder.table(getLineTable()).where("city=?", city);
		return builder.query(mDbHelper.getReadableDatabase(), columns, "created DESC");
	}

	/**
	 * 查询线路搜索历史，限定多少条
	 * 
	 * @param city
	 * @param columns
	 * @param limit
	 * @return
	 */
	public synchronized Cursor queryLineHistory(String city, String[] columns, int limit) {
		SelectionBuilder builder = new SelectionBuilder();
		builder.table(getLineTable()).where("city=?", city);
		// The limit is passed as the SQL LIMIT clause, applied after sorting by created DESC, so
		// this returns the newest limit entries.
		return builder.query(mDbHelper.getReadableDatabase(), columns, "created DESC", String
				.valueOf(limit));
	}

	/**
	 * 判断当前线路是否为实时公交线路数据库中是否存在
	 * 
	 * @param data
	 * @param city
	 * @return
	 */

	public synchronized int isRealDataLineExist(LineList.BusLine data, String city) {
		// Returns the number of matching rows, not a boolean; callers compare it with 0.
		SelectionBuilder builder = new SelectionBuilder();
		// Rows are keyed by the bus line's abbrBusName within a city; realdata_line does not
		// depend on the search mode.
		builder.table(getRealDataLineTable()).where("realdata_line_name=?", data.abbrBusName)
				.where("city=?", city);
		Cursor c = builder.query(mDbHelper.getReadableDatabase(), null, null);
		int count = c.getCount();
		c.close();
		return count;
	}

	/**
	 * 插入实时公交线
	 * 
	 * @param data
	 * @param city
	 */

	public synchronized void insertRealDataLine(LineList.BusLine data, String city) {
		// 如果存在，只更新创建时间
		if (isRealDataLineExist(data, city) > 0) {
			SelectionBuilder builder = new SelectionBuilder();
			builder.table(getRealDataLineTable()).where("realdata_line_name=?", data.abbrBusName)
					.where("city=?", city);
			ContentValues values = new ContentValues();
			values.put("created", Calendar.getInstance().getTimeInMillis());
			// Only the timestamp changes, so the line moves to the front of queryRealDataLines.
			builder.update(mDbHelper.getWritableDatabase(), values);
		} else {
			ContentValues values = new ContentValues();
			values.put("realdata_line_name", data.abbrBusName);
			values.put("city", city);
			values.put("created", Calendar.getInstance().getTimeInMillis());
			// With 3 saved lines in the city, a new one replaces the line with the smallest
			// created value rather than being added.
			if (getTotal(getRealDataLineTable(), "city", city) < MAX_REALDATA_LINE_LIMIT) {
				mDbHelper.getWritableDatabase().insert(getRealDataLineTable(), null, values);
			} else {
				// 如果到了最大值则将最小时间的那条数据移除
				updateMinCreated(getRealDataLineTable(), values, "created", "city", city);
			}

		}
	}

	/**
	 * 删除实时公交线
	 * 
	 * @param data
	 * @param city
	 */
	public synchronized void deleteRealDataLine(LineList.BusLine data, String city) {
		SelectionBuilder builder = new SelectionBuilder();
		// Matches the stored name column against data.getSimpelName() and removes every matching
		// row in the city.
		builder.table(getRealDataLineTable()).where("realdata_line_name=?", data.getSimpelName()).where("city=?",
				city).delete(mDbHelper.getWritableDatabase());
	}

	/***
	 * 查询实时公交收藏线路
	 * 
	 * @param city
	 * @param columns
	 * @return
	 */
	public synchronized Cursor queryRealDataLines(String city, String[] columns) {
		SelectionBuilder builder = new SelectionBuilder();
		// The result is ordered newest first. The caller must close the returned Cursor.
		builder.table(getRealDataLineTable()).where("city=?", city);
		return builder.query(mDbHelper.getReadableDatabase(), columns, "created" + " DESC");
	}

	/**
	 * 清空实时公交收藏线路
	 * */

	public synchronized void clearRealDataLine(String city) {
		SelectionBuilder builder = new SelectionBuilder();
		builder.table(getRealDataLineTable()).where("city=?", city).delete(mDbHelper.getWritableDatabase());
	}

	/**
	 * 关注线是否存在
	 * 
	 * @param data
	 * @param city
	 * @return
	 */
	public synchronized boolean isFocusLineItemExist(FocusLine data, String city) {
		SelectionBuilder builder = new SelectionBuilder();
		// A followed line is identified by its line name within a city; the followed station is
		// not part of the key.
		builder.table(getFocusLineTable()).where("focus_line_name=?", data.getLineName()).where("city=?", city);
		Cursor c = builder.query(mDbHelper.getReadableDatabase(), null, null);
		int count = c.getCount();
		c.close();
		return count > 0;
	}

	/**
	 * 插入关注公交线
	 * 
	 * @param data
	 * @param city
	 */
	public synchronized boolean insertFocusLine(FocusLine data, String city) {
		// 如果存在，更新关注站点和创建时间
		long count = -1;
		// For an existing line, the followed station name, station number and timestamp are
		// replaced in place.
		if (isFocusLineItemExist(data, city)) {
			SelectionBuilder builder = new SelectionBuilder();
			builder.table(getFocusLineTable()).where("focus_line_name=?", data.getLineName()).where("city=?",
					city);
			ContentValues values = new ContentValues();
			values.put("focus_station_name", data.getFocusStation());
			values.put("focus_station_num", data.getFoucusStationNum());
			values.put("created", Calendar.getInstance().getTimeInMillis());
			// update returns the number of changed rows, so count > 0 below means at least one row
			// was rewritten.
			count = builder.update(mDbHelper.getWritableDatabase(), values);
		} else {
			ContentValues values = new ContentValues();
			values.put("focus_line_name", data.getLineName());
			values.put("focus_station_name", data.getFocusStation());
			values.put("focus_station_num", data.getFoucusStationNum());
			values.put("city", city);
			values.put("created", Calendar.getInstance().getTimeInMillis());
			if (getTotal(getFocusLineTable(), "city", city) < MAX_FOCUSLINE_LIMIT) {
				// insert returns the new row id, or -1 on failure, which becomes false below.
				count = mDbHelper.getWritableDatabase().insert(getFocusLineTable(), null, values);
			} else {
				// 如果到了最大值则将最小时间的那条数据移除
				return updateMinCreated(getFocusLineTable(), values, "created", "city", city);
			}

		}
		// True when an update changed a row or an insert produced a positive row id; stays false
		// if count remains at its initial -1.
		return count > 0;
	}

	/**
	 * 删除关注线路
	 * 
	 * @param data
	 * @return
	 */
	public synchronized boolean deleteFocusLine(FocusLine data) {
		// The city comes from the app's settings manager, not from a parameter, unlike the other
		// focus-line methods.
		String city = AbbusApplication.getInstance().getSettingsManager().getCity();
		SelectionBuilder builder = new SelectionBuilder();
		int count = builder.table(getFocusLineTable()).where("focus_line_name=?", data.getLineName()).where(
				"focus_station_name=?", data.getFocusStation()).where("city=?", city).delete(
				mDbHelper.getWritableDatabase());
		// Reports success only when exactly one row matched the line name, followed station and
		// city.
		return count == 1;
	}

	/**
	 * 查询关注线路
	 * 
	 * @param city
	 * @param columns
	 * @return
	 */
	public synchronized Cursor queryFocusLines(String city, String[] columns) {
		SelectionBuilder builder = new SelectionBuilder();
		builder.table(getFocusLineTable()).where("city=?", city);
		return builder.query(mDbHelper.getReadableDatabase(), columns, "created" + " DESC");
	}

	/**
	 * 查询关注线路
	 * 
	 * @param city
	 * @param columns
	 * @return
	 */
	public synchronized Cursor queryFocusLines(String city, String linename, String[] columns) {
		SelectionBuilder builder = new SelectionBuilder();
		// Narrows to one line name; the result can still hold several rows, ordered by created
		// DESC.
		builder.table(getFocusLineTable()).where("city=?", city).where(
				"focus_line_name=?",
				linename);
		return builder.query(mDbHelper.getReadableDatabase(), columns, "created" + " DESC");
	}

	/**
	 * 清空关注公交线
	 * 
	 * @param city
	 */

	public synchronized void clearFocusLine(String city) {
		SelectionBuilder builder = new SelectionBuilder();
		// Deletes every followed line for the city, whatever the search mode.
		builder.table(getFocusLineTable()).where("city=?", city).delete(
				mDbHelper.getWritableDatabase());
	}
	
	/**
	 * 判断站点历史是否存在
	 * 
	 * @param station
	 * @param city
	 * @return
	 */
	public synchronized boolean isStationHistoryItemExist(String station, String city) {
		SelectionBuilder builder = new SelectionBuilder();
		// Prefix LIKE match on the name returned by BusLineNameFormatUtil.getStationNotLineName.
		// Because it is a LIKE pattern, any % or _ in that name also acts as a wildcard.
		builder.table(getStationTable()).where("station like ?", BusLineNameFormatUtil.getStationNotLineName(station) + "%")
				.where("city=?", city);
		Cursor c = builder.query(mDbHelper.getReadableDatabase(), null, null);
		int count = c.getCount();
		c.close();
		return count > 0;
	}

	/**
	 * 插入站点查询历史
	 * 
	 * @param station
	 * @param city
	 */
	public synchronized void insertStationHistoryItem(String station, String city) {
		// 如果存在，只更新创建时间
		long updated = 0;
		// The prefix match can succeed even though no row equals the full station string.
		if (isStationHistoryItemExist(station, city)) {
			SelectionBuilder builder = new SelectionBuilder();
			builder.table(getStationTable()).where("station=?", station).where("city=?", city);
			ContentValues values = new ContentValues();
			values.put("created", Calendar.getInstance().getTimeInMillis());
			// This update uses exact equality, so when the check matched only by prefix, updated
			// stays 0 and the full string is inserted as a new entry below.
			updated = builder.update(mDbHelper.getWritableDatabase(), values);
		}
		if (updated == 0) {
			ContentValues values = new ContentValues();
			values.put("station", station);
			values.put("city", city);
			values.put("created", Calendar.getInstance().getTimeInMillis());
			// At 50 rows for the city, the oldest station entry is overwritten rather than a new
			// row being added.
			if (getTotal(getStationTable(), "city", city) < MAX_HISTORY_LIMIT) {
				mDbHelper.getWritableDatabase().insert(getStationTable(), null, values);
			} else {
				// 如果到了最大值则将最小时间的那条数据移除
				updateMinCreated(getStationTable(), values, "created", "city", city);
			}
		}
	}

	/**
	 * 删除站点历史条目
	 * 
	 * @param id
	 */
	public synchronized void deleteStationHistory(long id) {
		SelectionBuilder builder = new SelectionBuilder();
		// Deletes by primary key in the station table for the current search mode.
		builder.table(getStationTable()).where("_id=?", Long.toString(id)).delete(mDbHelper.getWritableDatabase());
	}

	/**
	 * 删除某城市的一个站点历史条目
	 */
	public synchronized void deleteStationHistory(String station, String city) {
		SelectionBuilder builder = new SelectionBuilder();
		// Exact match on the stored station string within the city.
		builder.table(getStationTable()).where("station=?", station).where("city=?", city).delete(mDbHelper.getWritableDatabase());
	}

	/**
	 * 清除站点历史
	 * 
	 * @param city
	 */
	public synchronized void clearStationHistory(String city) {
		SelectionBuilder builder = new SelectionBuilder();
		builder.table(getStationTable()).where("city=?", city).delete(mDbHelper.getWritableDatabase());
	}

	/**
	 * 查询站点历史
	 * 
	 * @param city
	 * @param columns
	 * @return
	 */
	public synchronized Cursor queryStationHistory(String city, String[] columns) {
		SelectionBuilder builder = new SelectionBuilder();
		builder.table(getStationTable()).where("city=?", city);
		return builder.query(mDbHelper.getReadableDatabase(), columns, "created DESC");
	}

	
	public synchronized Cursor queryStationHistorySuggests(String city, String[] columns,String param) {
		SelectionBuilder builder = new SelectionBuilder();
		// Substring search: the parameter is wrapped in % on both sides and used as the LIKE
		// pattern, so an empty param matches every station in the city.
		builder.table(getStationTable()).where("city=?", city).where("station like ?", "%"+param+"%");
		return builder.query(mDbHelper.getReadableDatabase(), columns, "created DESC");
	}
	
	/**
	 * 查询站点历史
	 * 
	 * @param city
	 * @param columns
	 * @param limit
	 * @return
	 */
	public synchronized Cursor queryStationHistoryWithLimit(String city, String[] columns,
			int limit) {
		SelectionBuilder builder = new SelectionBuilder();
		builder.table(getStationTable()).where("city=?", city);
		// The limit caps the rows SQLite returns, newest first.
		return builder.query(mDbHelper.getReadableDatabase(), columns, "created DESC", String
				.valueOf(limit));
	}

	/**
	 * 动态站点数据过滤，同一站点不存在多次数据
	 * 
	 * @param city
	 * @param columns
	 * @param limit
	 * @return
	 */

	public synchronized List<String> queryStationHistoryWithLimit2(String city, String[] columns,
			int limit) {
		// The columns must include "station" or be null, because the loop below reads that column
		// by name.
		Cursor c = queryStationHistoryWithLimit(city, columns, limit);
		List<String> stationInfoList = new ArrayList<String>();
		// On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop never
		// runs and an empty list is returned.
		c.moveToFirst();
		while (!c.isAfterLast()) {
			String s = c.getString(c.getColumnIndex("station"));
			// Deduplication happens after the SQL limit, so the list can hold fewer than limit
			// entries. The first, newest occurrence of each station is kept.
			if (!isContainas(stationInfoList, s)) {
				stationInfoList.add(s);
			}
			c.moveToNext();
		}

		c.close();
		return stationInfoList;
	}

	/**
	 * Linear scan over the list gathered so far. The station key and type label are extracted from
	 * s with BusLineNameFormatUtil and compared by substring containment.
	 */
	public boolean isContainas(List<String> stationInfoList, String s) {
		boolean flag = false;
		String key = BusLineNameFormatUtil.getStationName(s);
		String type = BusLineNameFormatUtil.getTypeName(s);
		for (String string : stationInfoList) {
			// When the type label names a bus stop or subway station, an entry counts as a
			// duplicate only if it contains both the key and the type. For any other type,
			// containing the key is enough.
			if (type.contains("公交站") || type.contains("地铁站")) {
				if (string.contains(key) && string.contains(type)) {
					flag = true;
					break;
				}
			} else {
				if (string.contains(key)) {
					flag = true;
					break;
				}
			}
		}
		return flag;
	}

	/**
	 * 收藏项是否存在
	 * 
	 * @param hash
	 * @return
	 */
	public synchronized boolean isFavorite(String hash) {
		SelectionBuilder builder = new SelectionBuilder();
		builder.table("favorite").where("hash=?", hash);
		// Fetches only the hash column, since only the row count matters.
		Cursor c = builder.query(mDbHelper.getReadableDatabase(), new String[] { "hash" }, null);
		int count = c.getCount();
		c.close();
		return count > 0;
	}

	/**
	 * 插入收藏数据
	 * 
	 * @param hash
	 * @param type
	 * @param title
	 * @param subtitle
	 * @param data
	 * @param city
	 * @param queryIndex
	 * @param station_type
	 * @return
	 */
	public synchronized Long insertFavorite(String hash, int type, String title, String subtitle,
			String data, String city, int queryIndex, int station_type) {
		// The main row holds the listing fields. The payload goes to favorite_data in a second
		// insert, linked by the returned id.
		ContentValues values = new ContentValues();
		values.put("hash", hash);
		values.put("type", type);
		values.put("title", title);
		values.put("subtitle", subtitle);
		values.put("city", city);
		values.put("created", Calendar.getInstance().getTimeInMillis());
		values.put("query_index", queryIndex);
		values.put("station_type", station_type);
		// insert returns -1 on failure, which skips the data row and is returned to the caller.
		long id = mDbHelper.getWritableDatabase().insert("favorite", null, values);
		P.p("插入id = " + id);
		if (id >= 0) {
			values = new ContentValues();
			values.put("favorite_id", id);
			values.put("city", city);
			values.put("data", data);
			// SQLite column names are case-insensitive, so TYPE here refers to the same column as
			// type.
			values.put("TYPE", type);
			mDbHelper.getWritableDatabase().insert("favorite_data", null, values);
		}
		// The favorite row id, or -1 if the main insert failed.
		return id;
	}

	/**
	 * 更新时间
	 * 
	 * @param hash
	 * @return
	 */
	public synchronized int updateFavoriteWithCurrentTime(String hash) {
		ContentValues values = new ContentValues();
		values.put("created", Calendar.getInstance().getTimeInMillis());
		String[] whereArgs = new String[] { hash };
		// Returns how many favorite rows with this hash had their created time set to now.
		return mDbHelper.getWritableDatabase().update("favorite", values, "hash=?", whereArgs);
	}

	/**
	 * 更新描述
	 * 
	 * @param id
	 * @param des
	 * @return
	 */
	public synchronized int updateFavoriteWithDes(long id, String des) {
		ContentValues values = new ContentValues();
		values.put("des", des);
		String[] whereArgs = new String[] { String.valueOf(id) };
		// Sets the des column on the favorite with this _id and returns the number of rows
		// changed.
		return mDbHelper.getWritableDatabase().update("favorite", values, "_id=?", whereArgs);
	}

	/**
	 * 删除收藏
	 * 
	 * @param id
	 */
	public synchronized void deleteFavorite(long id) {
		// 首先删除收藏数据
		new SelectionBuilder().table("favorite_data").where("favorite_id=?", Long.toString(id))
				.delete(mDbHelper.getWritableDatabase());
		// 其次删除收藏主体
		new SelectionBuilder().table("favorite").where("_id=?", Long.toString(id)).delete(
				mDbHelper.getWritableDatabase());
	}

	/**
	 * 删除收藏
	 * 
	 * @param hash
	 */
	public synchronized void deleteFavorite(String hash) {
		// Looks up _id by hash; only the first matching row is deleted, through
		// deleteFavorite(long), which removes its data row first and then the main row.
		Cursor c = new SelectionBuilder().table("favorite").where("hash=?", hash).query(
				mDbHelper.getReadableDatabase(), new String[] { "_id" }, null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			long id = c.getLong(0);
			// The cursor is closed before the nested delete runs, and in the else branch when
			// nothing matched.
			c.close();
			deleteFavorite(id);
		} else {
			c.close();
		}
	}

	/**
	 * 清除收藏
	 * 
	 * @param city
	 * @param type
	 */
	public synchronized void clearFavorites(String city, String type) {
		// An empty or null city or type drops that filter, so when both are empty every row in
		// both tables is deleted. Data rows are cleared before the main rows.
		SelectionBuilder builder = new SelectionBuilder().table("favorite_data");
		if (!TextUtils.isEmpty(city))
			builder = builder.where("city=?", city);
		if (!TextUtils.isEmpty(type))
			builder = builder.where("TYPE=?", type);
		builder.delete(mDbHelper.getWritableDatabase());

		SelectionBuilder builder2 = new SelectionBuilder().table("favorite");
		if (!TextUtils.isEmpty(city))
			builder2 = builder2.where("city=?", city);
		if (!TextUtils.isEmpty(type))
			builder2 = builder2.where("type=?", type);
		builder2.delete(mDbHelper.getWritableDatabase());
	}

	/**
	 * 查询收藏
	 * 
	 * @param map
	 * @param columns
	 * @param orderBy
	 * @return
	 */
	public synchronized Cursor queryFavoriteStation(HashMap<String, String> map, String[] columns,
			String orderBy) {
		SelectionBuilder builder = new SelectionBuilder().table("favorite");
		// Each map key becomes a column name in an equality filter, and its value is bound as the
		// argument.
		Set<String> set = map.keySet();
		for (String string : set) {
			builder = builder.where(string + "=?", map.get(string));
		}
		if (!TextUtils.isEmpty(orderBy)) {
			// A non-empty orderBy adds a filter on type; ordering is always created DESC
			// regardless of this argument.
			builder = builder.where("type=?", orderBy);
		}

		return builder.query(mDbHelper.getReadableDatabase(), columns, "created DESC");
	}

	/**
	 * 查询收藏
	 * 
	 * @param map
	 * @param columns
	 * @return
	 */
	public synchronized Cursor queryFavorites(HashMap<String, String> map, String[] columns) {
		// Same key-to-column filtering as queryFavoriteStation, without the extra type filter. An
		// empty map returns every favorite.
		SelectionBuilder builder = new SelectionBuilder().table("favorite");
		Set<String> set = map.keySet();
		for (String string : set) {
			builder = builder.where(string + "=?", map.get(string));
		}
		return builder.query(mDbHelper.getReadableDatabase(), columns, "created DESC");
	}

	/**
	 * Returns the data column of the first linked favorite_data row, or "" when there is none.
	 */
	public synchronized String queryFavoritesData(long favoriteId) {
		Cursor c = new SelectionBuilder().table("favorite_data").where("favorite_id=?",
				Long.toString(favoriteId)).query(mDbHelper.getReadableDatabase(),
				new String[] { "data" }, null);
		String result = "";
		if (c.getCount() > 0) {
			c.moveToFirst();
			result = c.getString(0);
			c.close();
		} else {
			c.close();
		}
		return result;
	}

	/**
	 * 换乘收藏是否存在
	 * 
	 * @param data
	 * @param orderBy
	 * @return
	 */
	public synchronized boolean isTransferFavorite(TransferList data, int orderBy) {
		// The hash depends on the orderBy choice, so the same TransferList can be saved once per
		// ordering.
		String hash = data.getTransferHash(orderBy);
		return isFavorite(hash);
	}

	/**
	 * 插入换乘收藏
	 * 
	 * @param data
	 * @param city
	 * @param orderBy
	 * @return
	 */
	public synchronized void insertTransferFavorite(TransferList data, int orderBy, String city,
			int queryIndex) {
		Log.d("", "插入换乘收藏queryIndex = " + queryIndex);
		// Stored with favorite type 0 and station_type 0.
		insertFavorite(data.getTransferHash(orderBy), 0, data.getTitle(orderBy), data
				.getSubtitle(orderBy), data.getSQLData(orderBy), city, queryIndex, 0);
	}

	/**
	 * 删除换乘收藏
	 * 
	 * @param data
	 * @param orderBy
	 * @return
	 */
	public synchronized void deleteTransferFavorite(TransferList data, int orderBy) {
		deleteFavorite(data.getTransferHash(orderBy));
	}

	/**
	 * 线路收藏是否存在
	 * 
	 * @param searchCity
	 * @param busName
	 * @return
	 */
	public synchronized boolean isLineFavorite(String searchCity, String busName) {
		// The hash is built from the search city and the bus name, the same inputs used by
		// insertLineFavorite and deleteLineFavorite.
		return isFavorite(LineList.getLineHash(searchCity, busName));
	}

	/**
	 * 插入线路收藏
	 * 
	 * @param saveCity
	 * @param busName
	 * @param title
	 * @param subtitle
	 * @param data
	 * @return
	 */
	public synchronized void insertLineFavorite(String saveCity, String searchCity, String busName,
			String title, String subtitle, String data, int queryIndex) {
		// Stored with type 1. The hash uses searchCity, while the city column stores saveCity, so
		// city filters on favorites use the save city.
		insertFavorite(LineList.getLineHash(searchCity, busName), 1, title, subtitle, data,
				saveCity, queryIndex, 0);
	}

	/**
	 * 删除线路收藏
	 * 
	 * @param searchCity
	 * @param busName
	 */
	public synchronized void deleteLineFavorite(String searchCity, String busName) {
		deleteFavorite(LineList.getLineHash(searchCity, busName));
	}

	/**
	 * 站点收藏是否存在
	 * 
	 * @param data
	 * @param orderBy
	 * @return
	 */
	public synchronized boolean isStationFavorite(StationList data, int orderBy) {
		String hash = data.getStationHash(orderBy);
		return isFavorite(hash);
	}

	/**
	 * 插入站点收藏
	 * 
	 * @param data
	 * @param orderBy
	 * @param city
	 * @param station_type
	 * @return
	 */
	public synchronized void insertStationFavorite(StationList data, int orderBy, String city,
			int station_type) {
		String hash = data.getStationHash(orderBy);
		// Stored with type 2, and orderBy is passed as the query_index value.
		insertFavorite(hash, 2, data.getTitle(orderBy), data.getSubtitle(orderBy),
				data.getSQLData(orderBy), city, orderBy, station_type);
	}

	/**
	 * 删除站点收藏
	 * 
	 * @param data
	 * @param orderBy
	 * @return
	 */
	public synchronized void deleteStationFavorite(StationList data, int orderBy) {
		// Deletes the favorite whose hash is built from the same orderBy, together with its data
		// row.
		deleteFavorite(data.getStationHash(orderBy));
	}

	/**
	 * 查询表中符合条件的项的个数
	 * 
	 * @param table
	 * @param params
	 * @return
	 */
	private int getTotal(String table, String... params) {
		// The params must be column/value pairs, each becoming col=? ANDed together; an odd count
		// returns 0. For example, getTotal("line", "city", "X") counts line rows whose city is X.
		if (params.length % 2 == 0) {
			SQLiteDatabase db = mDbHelper.getReadableDatabase();
			SelectionBuilder builder = new SelectionBuilder().table(table);
			for (int i = 0; i < params.length; i += 2) {
				String col = params[i];
				String val = params[i + 1];
				builder.where(col + "=?", val);
			}
			// Selects only _id and counts the rows on the client side.
			Cursor c = builder.query(db, new String[] { "_id" }, null);
			int count = c.getCount();
			c.close();
			return count;
		}
		return 0;
	}

	private String getTransferTable() {
		// Read at every call, so switching search mode redirects later history reads and writes to
		// the other table.
		boolean isOnline = AbbusApplication.getInstance().getSearchModeManager().isOnline();
		return isOnline ? "transfer" : "transfer_offline";
	}

	/**
	 * Same naming rule as getTransferTable(), but with the mode supplied by the caller.
	 */
	private String getTransferTable(boolean isOnLine) {

		return isOnLine ? "transfer" : "transfer_offline";
	}
	
	private String getLineTable() {
		boolean isOnline = AbbusApplication.getInstance().getSearchModeManager().isOnline();
		return isOnline ? "line" : "line_offline";
	}

	/**
	 * Followed lines and live-bus lines use single tables that are shared across search modes.
	 */
	private String getFocusLineTable() {
		
		return "focus_line";
	}	
	private String getRealDataLineTable() {
		
		return "realdata_line";
	}
	private String getStationTable() {
		boolean isOnline = AbbusApplication.getInstance().getSearchModeManager().isOnline();
		return isOnline ? "station" : "station_offline";
	}

	/**
	 * 用新数据覆盖符合where条件的行中创建时间最早的那一行
	 * 
	 * @param table
	 * @param values
	 * @param column
	 * @param selections
	 * @return
	 */
	private boolean updateMinCreated(String table, ContentValues values, String column,
			String... selections) {
		// Takes the same column/value pairs as getTotal and returns false for an odd count. The
		// history inserts call it only at the cap, so matching rows exist.
		if (selections.length % 2 == 0) {
			SQLiteDatabase db = mDbHelper.getWritableDatabase();
			SelectionBuilder builder = new SelectionBuilder().table(table);
			for (int i = 0; i < selections.length; i += 2) {
				String col = selections[i];
				String val = selections[i + 1];
				builder.where(col + "=?", val);
			}
			// Reads the smallest value of the given column among the matching rows in one
			// aggregate query.
			Cursor cur = builder.query(db, new String[] { "min(" + column + ")" }, null);
			cur.moveToFirst();
			long min_created = cur.getLong(0);
			cur.close();

			SelectionBuilder builder2 = new SelectionBuilder().table(table);
			for (int i = 0; i < selections.length; i += 2) {
				String col = selections[i];
				String val = selections[i + 1];
				builder2.where(col + "=?", val);
			}
			// Targets the matching rows whose timestamp equals that minimum. If several rows share
			// it, all of them are overwritten with the same values.
			builder2.where("" + column + "=?", Long.toString(min_created));

			// True when at least one row was overwritten; the table's row count is unchanged.
			return builder2.update(db, values) > 0;
		}
		return false;
	}

}
