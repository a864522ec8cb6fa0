/*
 * Creates and upgrades the SQLite database holding the offline_data table. A new database gets the
 * version 2 schema directly. A version 1 database is migrated in four steps: all rows are read,
 * the table is dropped, it is recreated with the version 2 schema, and the rows are written back
 * with a derived offline_data_state.
 */
package com.draronia.abbus.offlinedata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.draronia.abbus.trace.P;
import com.draronia.abbus.util.AbbusLogUtil;

import java.util.List;

public class OfflineDataDatabaseHelper extends SQLiteOpenHelper {
	
    public static final String DB_NAME = "offlinedata.db";
    public static final int DB_VERSION = 2;
	
    public OfflineDataDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }
	
	 @Override
	    public void onCreate(SQLiteDatabase db) {
		 AbbusLogUtil.e(TAG, "onCreate");
	        createNewTable(db);
	 }
	 
	  @Override
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	        // Only a database at version 1 is migrated, and any other old version leaves the table
	        // as it is; the rows must be read before dropOldTable runs, because the drop deletes
	        // them.
	        if (oldVersion == 1) { //数据库版本更新  1 --> 2
	        	List<OfflineData> dbOfflineDataList = getOldDbOfflineData(db);
	        	dropOldTable(db);
	        	createNewTable(db);
	        	insertOldOfflineDataIntoNewTable(dbOfflineDataList,db);
	        }
	  }
	  
	  private List<OfflineData> getOldDbOfflineData(SQLiteDatabase db){
		
		  Cursor cursor = db.query("offline_data", 
				  null, 
				  null, 
				  null, 
				  null, 
				  null, 
				  null);
		  List<OfflineData> offlineDataList = OfflineDataDao.corverOldCusorToOfflineDataList(cursor);
		  cursor.close();
		  // The new status is derived from the old download status. A row at STATUS_UPDATE gets
		  // offline_data_state STATUS_UPDATE, and a row at STATUS_FINISHED gets STATUS_FINISHED. A
		  // row in any other state, such as one still downloading, gets STATUS_DEFUALT.
		  for (int i= 0; i<offlineDataList.size(); i++) {
			  OfflineData offlineData = offlineDataList.get(i);
			  if(offlineData == null){
				  P.log2File("offlineData is null");
			  }
			  if(offlineData.getDownloadStatus() == OfflineData.STATUS_FINISHED ||
					  offlineData.getDownloadStatus() == OfflineData.STATUS_UPDATE){
				  offlineData.mOfflineDataStatus = offlineData.getDownloadStatus();
			  }else{
				  offlineData.mOfflineDataStatus = OfflineData.STATUS_DEFUALT;
			  }
		   }
		    return offlineDataList;
	  }
	  
	  /**
	   *  将从旧表中拿出的旧数据重新插入新表中
	   * */
	  private void insertOldOfflineDataIntoNewTable(List<OfflineData> dataList,SQLiteDatabase db){
		  if(dataList == null || dataList.isEmpty()){
			  return;
		  }
		  // Writes every version 2 column. SQLiteDatabase.insert returns -1 instead of throwing
		  // when a row breaks a NOT NULL constraint, so such a row is dropped and the loop goes
		  // on.
		  for (int i = 0; i < dataList.size(); i++) {
			OfflineData offlineData = 	dataList.get(i);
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
				db.insert("offline_data" , null, values);
		}
	  } 
	  
	  private  void dropOldTable(SQLiteDatabase db){
	        final String dropTableSql = "DROP TABLE IF EXISTS " + "offline_data";
	        db.execSQL(dropTableSql);
	    }
	  
	  private void createNewTable(SQLiteDatabase db){
		   // Shared by onCreate and onUpgrade, so new and upgraded databases end up with the same
		   // columns.
		   db.execSQL("CREATE TABLE offline_data (_id INTEGER PRIMARY KEY AUTOINCREMENT, city TEXT NOT NULL, url TEXT NOT NULL, md5 TEXT NOT NULL, file_size LONG NOT NULL, update_date LONG NOT NULL, saved_files_name TEXT, download_state INTEGER NOT NULL, offline_data_state INTEGER NOT NULL, download_net_type INTEGER NOT NULL, comelete_size LONG NOT NULL );");
		 
	  }
	  
	private static final String TAG = "offlinedata";

}
