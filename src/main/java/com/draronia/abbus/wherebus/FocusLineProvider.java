/*
 * Reads focus lines for a city from the application's database helper and turns each cursor row
 * into a FocusLine. Both methods walk the cursor once and read line name, station name and station
 * number by the fixed positions in FocusLineQuery. They close the cursor before returning the
 * list. The second method also narrows the query by line name.
 */
package com.draronia.abbus.wherebus;

import android.database.Cursor;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.types.FocusLine;

import java.util.ArrayList;

public class FocusLineProvider {
    /** 
     * 获取焦点线路列表
     */
    
    public ArrayList<FocusLine> getFocusLineList(String cityName){

        // An empty result gives an empty list, never null.
        ArrayList<FocusLine> mFocusLineList = new ArrayList<FocusLine>();
                Cursor cursor = AbbusApplication.getInstance().getDbHelper().queryFocusLines(cityName,null);
                while (cursor.moveToNext()) {
                 FocusLine focusLine = new FocusLine();
                 focusLine.setLineName(cursor.getString(FocusLineQuery.FOCUS_LINE_NAME).trim());
                 focusLine.setFocusStation(cursor.getString(FocusLineQuery.FOCUS_STATION_NAME).trim());
                 // Each text column is trimmed before use, and the station number is parsed as a
                 // decimal integer, so " 12 " becomes 12.
                 focusLine.setFoucusStationNum(Integer.parseInt(cursor.getString(FocusLineQuery.FOCUS_STATION_NUM).trim()));
                 mFocusLineList.add(focusLine);
                 
                }
                cursor.close();
        return mFocusLineList;

    }
    
    public ArrayList<FocusLine> getFocusStationList(String cityName,String lineName){

        ArrayList<FocusLine> mFocusLineList = new ArrayList<FocusLine>();
                Cursor cursor = AbbusApplication.getInstance().getDbHelper().queryFocusLines(cityName,
                        lineName, null);
                while (cursor.moveToNext()) {
                 FocusLine focusLine = new FocusLine();
                 focusLine.setLineName(cursor.getString(FocusLineQuery.FOCUS_LINE_NAME).trim());
                 focusLine.setFocusStation(cursor.getString(FocusLineQuery.FOCUS_STATION_NAME).trim());
                 focusLine.setFoucusStationNum(Integer.parseInt(cursor.getString(FocusLineQuery.FOCUS_STATION_NUM).trim()));
                 mFocusLineList.add(focusLine);
                 
                }
                cursor.close();
        return mFocusLineList;

    }
    
  /**
   * Column positions used to read the query results; the reads depend on the queries returning
   * columns in this order, and position 0 is never read here.
   */
  private interface FocusLineQuery {
      int _ID = 0;
      int FOCUS_LINE_NAME = 1;
      int FOCUS_STATION_NAME = 2;
      int FOCUS_STATION_NUM = 3;
  }
}
