/*
 * Wraps the content provider at OfflineDataContracts.CONTENT_URI to read and write offline data
 * rows, keyed by the city column, and turns cursors over those rows into OfflineData objects.
 * Inserts skip a city that is already stored, and updates and deletes match rows on that city. The
 * static converters read whatever row a cursor is on. The list forms walk the cursor from its
 * first row. The old-row forms leave offline_data_state unread, for use while the database is
 * being upgraded.
 */
package com.draronia.abbus.offlinedata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class OfflineDataDao {
	
	private Context mContext;
	
	public OfflineDataDao(Context context){
		this.mContext = context;
	}
	
	/**
	 * Null projection, selection and sort order, so it returns every column of every row; the
	 * caller owns the cursor and must close it.
	 */
	public Cursor queryAllOfflineData(){
		return mContext.getContentResolver().query(OfflineDataContracts.CONTENT_URI, 
				null, 
				null, 
				null, 
				null);
	}
	
	public Cursor queryOfflineDataByCity(String city){
		return mContext.getContentResolver().query(OfflineDataContracts.CONTENT_URI,
				null,
				"city=?",
				new String[]{city},
				null);
	}
	
	/**
	 * Matches rows whose download_state is neither STATUS_FINISHED nor STATUS_UPDATE, with both
	 * constants passed as strings for the two placeholders.
	 */
	public Cursor queryUnfinishedOfflineData(){
		return mContext.getContentResolver().query(
				OfflineDataContracts.CONTENT_URI,
				null,
				 "download_state!=? AND "+
                 "download_state!=?",
                 new String[]{String.valueOf(OfflineData.STATUS_FINISHED),String.valueOf(OfflineData.STATUS_UPDATE)},
                 null);
	}
	
	
	/**
	 * Filters on offline_data_state, not download_state: a row is returned when that column equals
	 * STATUS_FINISHED or STATUS_UPDATE.
	 */
	public Cursor queryFinishedOfflineData(){
		return mContext.getContentResolver().query(
				OfflineDataContracts.CONTENT_URI,
				null,
				"offline_data_state=? OR "+
				 "offline_data_state=?",
                 new String[]{String.valueOf(OfflineData.STATUS_FINISHED),String.valueOf(OfflineData.STATUS_UPDATE)},
                 null);
	}    
	
	/**
	 * Returns without writing when the city already has a row, so inserting one city twice leaves
	 * a single row; otherwise it writes every column, including url and saved_files_name, which
	 * updateOfflineData never changes.
	 */
	public  void insertOfflineData(OfflineData offlineData){
		
		if(isHasDataInDb(offlineData.mCityChineseName)){
			return;
		}
		ContentValues values = new ContentValues();
		values.put("city", offlineData.mCityChineseName);
		values.put("url", offlineData.mUrl);
		values.put("file_size", offlineData.mFileSize);
		values.put("update_date", offlineData.mUpdateDate);
		values.put("md5", offlineData.mMd5);
		values.put("saved_files_name", offlineData.mSavedFileName);
		values.put("download_state", offlineData.getDownloadStatus());
		values.put("offline_data_state", offlineData.mOfflineDataStatus);
		values.put("download_net_type", offlineData.mDownloadNetType);
		values.put("comelete_size", offlineData.mCompelteSize);
		mContext.getContentResolver().insert(OfflineDataContracts.CONTENT_URI, values);
	}   
	
	/**
	 * Overwrites the status, size, net type, date and md5 columns of every row whose city equals
	 * the object's city; url and saved_files_name keep their stored values.
	 */
	public  void updateOfflineData(OfflineData offlineData){
		if(offlineData == null){
			return;
		}
		ContentValues values = new ContentValues();
		values.put("download_state", offlineData.getDownloadStatus());
		values.put("offline_data_state", offlineData.mOfflineDataStatus);
		values.put("comelete_size", offlineData.mCompelteSize);
		values.put("file_size", offlineData.mFileSize);
		values.put("download_net_type", offlineData.mDownloadNetType);
		values.put("update_date", offlineData.mUpdateDate);
		values.put("md5", offlineData.mMd5);
		
		mContext.getContentResolver().update(OfflineDataContracts.CONTENT_URI, 
				values, 
				"city = ? ", 
				new String[]{String.valueOf(offlineData.mCityChineseName)});
	}
	
	public synchronized void deleteOfflineDataByCity(String city){
		mContext.getContentResolver().delete(OfflineDataContracts.CONTENT_URI, 
				"city = ? ", 
				new String[]{city});
	}
	
	/**
	 * Counts the rows for the city and closes the cursor before answering; a null cursor from the
	 * provider counts as no data.
	 */
	public boolean isHasDataInDb(String city){
		Cursor cursor = queryOfflineDataByCity(city);
		if(cursor != null){
			int count = cursor.getCount();
			cursor.close();
			return  count > 0;
		}
		return false;
	}
	
	/**
	 *  将游标转化成下载实体
	 * */
	public static OfflineData corverCusorToOfflineData(Cursor cursor){
		// Reads only the row the cursor already points at and never moves it, so the caller must
		// position it first; a null or empty cursor gives null, and any exception while reading is
		// printed and also gives null.
		try {
			if(cursor != null && cursor.getCount() > 0 ){
				OfflineData offlineData = new OfflineData("","","",0L);
				offlineData.mCityChineseName = cursor.getString(cursor.getColumnIndex("city"));
				offlineData.mUrl = cursor.getString(cursor.getColumnIndex("url"));
				offlineData.mFileSize = cursor.getLong(cursor.getColumnIndex("file_size"));
				offlineData.mUpdateDate = cursor.getLong(cursor.getColumnIndex("update_date"));
				offlineData.mMd5 = cursor.getString(cursor.getColumnIndex("md5"));
				offlineData.mSavedFileName = cursor.getString(cursor.getColumnIndex("saved_files_name"));
				offlineData.setDownloadStatus(cursor.getInt(cursor.getColumnIndex("download_state")));
				offlineData.mOfflineDataStatus = cursor.getInt(cursor.getColumnIndex("offline_data_state"));
				offlineData.mDownloadNetType = cursor.getInt(cursor.getColumnIndex("download_net_type"));
				offlineData.mCompelteSize = cursor.getLong(cursor.getColumnIndex("comelete_size"));
				return offlineData;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 *  将游标转化成下载实体List
	 * */
	public static List<OfflineData> corverCusorToOfflineDataList(Cursor cursor){
		// A null cursor gives an empty list; on an empty cursor isAfterLast is true right after
		// moveToFirst, so the loop never runs and the list is empty too. The cursor is left past
		// its last row and is not closed here.
		List<OfflineData> datas = new ArrayList<OfflineData>();
		if(cursor != null){
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				OfflineData offlineData = corverCusorToOfflineData(cursor);
				if(offlineData != null){
					datas.add(offlineData);
				}
				cursor.moveToNext();
			}
			return datas;
		}
		return datas;
	}
	
	
	/**
	 * Same walk as corverCusorToOfflineDataList, but each element comes from
	 * corverOldCusorToOfflineData; OfflineDataDatabaseHelper calls it on the table before it is
	 * rebuilt.
	 */
	public static List<OfflineData> corverOldCusorToOfflineDataList(Cursor cursor){
		List<OfflineData> datas = new ArrayList<OfflineData>();
		if(cursor != null){
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				OfflineData offlineData = corverOldCusorToOfflineData(cursor);
				if(offlineData != null){
					datas.add(offlineData);
				}
				cursor.moveToNext();
			}
			return datas;
		}
		return datas;
	}
	
	/**
	 * Same as corverCusorToOfflineData except that offline_data_state is not read, so
	 * mOfflineDataStatus keeps the constructor's value until the caller sets it.
	 */
	public static OfflineData corverOldCusorToOfflineData(Cursor cursor){
		try {
			if(cursor != null && cursor.getCount() > 0 ){
				OfflineData offlineData = new OfflineData("","","",0L);
				offlineData.mCityChineseName = cursor.getString(cursor.getColumnIndex("city"));
				offlineData.mUrl = cursor.getString(cursor.getColumnIndex("url"));
				offlineData.mFileSize = cursor.getLong(cursor.getColumnIndex("file_size"));
				offlineData.mUpdateDate = cursor.getLong(cursor.getColumnIndex("update_date"));
				offlineData.mMd5 = cursor.getString(cursor.getColumnIndex("md5"));
				offlineData.mSavedFileName = cursor.getString(cursor.getColumnIndex("saved_files_name"));
				offlineData.setDownloadStatus(cursor.getInt(cursor.getColumnIndex("download_state")));
				offlineData.mDownloadNetType = cursor.getInt(cursor.getColumnIndex("download_net_type"));
				offlineData.mCompelteSize = cursor.getLong(cursor.getColumnIndex("comelete_size"));
				return offlineData;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
