/*
 * Stores and reads the bus line configuration for real-time bus data in the app's
 * SharedPreferences. It keeps three key spaces per city: server metadata (version, update time and
 * the city list), the client's current lines, and an "Old" snapshot of the client's previous
 * lines. A server response is saved through saveNextBusServerConfig. A downloaded line list goes
 * through saveNextbusLines, which snapshots the current client lines before overwriting them and
 * then copies over the server update time. Readers split the stored ';'-separated line strings
 * into line objects, and flag a line as new by comparing the current lines with the snapshot.
 */
package com.draronia.abbus.realdatabus;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.config.ABCity;
import com.draronia.abbus.config.ABLocalCityConfig;
import com.draronia.abbus.config.ConfigProvider;
import com.draronia.abbus.line.LineList;
import com.draronia.abbus.types.NextBusItem;
import com.draronia.abbus.types.NextBusItemList;
import com.draronia.abbus.wherebus.RealDataLineAdapter;

import java.util.ArrayList;
import java.util.List;

public class NextBusConfigProvider {
    /**
     * Column name for the ':'-joined city list. It is stored under the server key with an empty
     * city, so the full key is "Server" + "" + this name.
     */
    private static final String CITIES = "NEXTBUS_CITIES";
    /**
     * Stays null when no application instance exists at construction, and every read and write
     * below goes through it.
     */
    public SharedPreferences mPrefs;
    private ServerConfig mServerConfig;
    private ClientConfig mClientConfig;
    public NextBusConfigProvider() {
        AbbusApplication ins = AbbusApplication.getInstance();
        if (ins != null) {
            mPrefs = ins.getSharedPreferences();
        }
        
        mServerConfig = new ServerConfig();
        mClientConfig = new ClientConfig();
    }

    /**
     * Replaces the stored city list with the cities in the given items, and saves each item's
     * version and update time under server keys. A null list leaves everything unchanged.
     */
    public void saveNextBusServerConfig(List<NextBusItem> nextbusLinesServer) {
         mServerConfig.saveNextBusCitiesConfig(nextbusLinesServer);
    }

    public int getServerVersion(String city) {
        return mServerConfig.getServerVersion(city);
    }
    
    /**
     * Builds city objects from the ':'-separated server city list and skips empty tokens, so
     * "A::B" gives two lookups, one for A and one for B. Default cities are used when none are
     * stored.
     */
    public List<ABCity> getNextBusCities() {
        List<ABCity> list = new ArrayList<ABCity>();
        String[] citiesArr = mServerConfig.getCities().split(":");
        for (String city : citiesArr) {
            if(!TextUtils.isEmpty(city)){
            list.add(ABLocalCityConfig.getAbCityByName(city));
            }
        }
        return list;
    }

    /**
     * Matches whole city names only: with a stored list "A:AB", both "A" and "AB" match but "B"
     * does not.
     */
    public boolean isCityHasRealBus(String city) {
        String cities = mServerConfig.getCities();
        for (String c : cities.split(":")) {
            if (!TextUtils.isEmpty(c) && c.equals(city)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Snapshots the current client lines under "Old" keys before saveNextbusClient overwrites
     * them. Swapping the two calls would make the snapshot equal the new data, and isNewLine would
     * then never report a new line. After that, for each city in the result, the server update
     * time saved earlier is copied into the client update time, which starts the three-day window
     * in isNewLine.
     */
    public void saveNextbusLines(NextBusItemList result,Exception e) {
    		mClientConfig.saveNextBusOldClient(result);
        mClientConfig.saveNextbusClient(result,e);
        if (result != null) {
            for (int i = 0; i < result.getItemSize(); i++) {
                NextBusItem item = result.getItem(i);
                mClientConfig.saveNextBusClientUpdateTime(item.mCity,mServerConfig.getServerUpdateTime(item.mCity));
            }
        }
    }

    public int getClientVersion(String city) {
        return mClientConfig.getClientVersion(city);
    }

    /**
     * Turns each ';'-separated entry of the stored client lines into a BusLine that carries only
     * its abbreviated name, so "1;2" yields two lines. A parse failure is logged and the lines
     * built so far are returned.
     */
    public LineList getNextBusList(String city) {
        LineList list = new LineList();
        try {
            String linesStr = getNextbusLines(city);
            Log.d("d_nextbus", "当前城市的实时数据:" + linesStr);
            String[] lineArr = linesStr.split(";");
            for (String lineStr : lineArr) {
                LineList.BusLine line = new LineList.BusLine();
                list.linelist.add(line);
                line.abbrBusName = lineStr;
            }
            return list;
        } catch (Exception e) {
            Log.d("d_nextbus","解析实时数据线路出错, linesStr = "+getNextbusLines(city)+e.toString());
        }
        return list;
    }

    /**
     * Splits the stored detail line string on ';' into plain names. On failure, the names
     * collected so far are returned.
     */
    public List<String> getDetailBusLineNames(String city) {
    		List<String> detailLines = new ArrayList<String>();
        try {
        	String[] lineArr = getDeatilBusLines(city).split(";");
        	for (String lineStr : lineArr) {
        		detailLines.add(lineStr);
        	}
          return detailLines;
        } catch (Exception e) {
            Log.d("d_nextbus","解析实时数据线路出错, linesStr = "+getNextbusLines(city)+e.toString());
        }
        return detailLines;
    }    
    
    /**
     * An empty stored string gives an empty list. Each line is wrapped in an adapter item whose
     * isNew flag comes from comparing the current lines with the "Old" snapshot.
     */
    public List<RealDataLineAdapter.RealDataLineItem> getRealDataLineItem(String city){
        List<RealDataLineAdapter.RealDataLineItem> list = new ArrayList<RealDataLineAdapter.RealDataLineItem>();
        try {
            String linesStr = getNextbusLines(city);
            Log.d("d_nextbus", "当前城市的实时数据:" + linesStr);
            if (!TextUtils.isEmpty(linesStr)) {
                String[] lineArr = linesStr.split(";");
                for (String str : lineArr) {
                    LineList.BusLine line = new LineList.BusLine();
                    line.abbrBusName = str;
                    RealDataLineAdapter.RealDataLineItem item = new RealDataLineAdapter.RealDataLineItem(line);
                    item.isNew = isNewLine(str, city);
                    list.add(item);
                }
                return list;
            }
        } catch (Exception e) {
            Log.d("d_nextbus","解析实时数据线路出错, linesStr = "+getNextbusLines(city)+e.toString());
        }
        return list;
    }

    private boolean isNewLine(String lineStr, String city) {
        return mClientConfig.isNewLine(lineStr, city);
    }

    private String getNextbusLines(String city) {
        return mClientConfig.getNextbusLines(city);
    }
    
    public String getDeatilBusLines(String city) {
      return mClientConfig.getDetailBusLines(city);
    }
   
    /**
     * Exposes the private new-line check to callers outside this class.
     */
    public boolean test_isNewLine(String lineStr, String city) {
        return isNewLine(lineStr, city);
    }

    private void test_saveNextBusOldClient(NextBusItemList result) {
        mClientConfig.saveNextBusOldClient(result);
    }
    /**
     * Reads and writes the client's per-city lines, detail lines, version and update time under
     * keys "Client" + city + column, plus a copy under "Old" + that key. For city "A", the lines
     * live at "ClientANEXT_BUS_LINES" and the snapshot at "OldClientANEXT_BUS_LINES". isNewLine
     * relies on the snapshot written by saveNextBusOldClient and on the update time copied from
     * the server config.
     */
    private class ClientConfig {
        private static final String CLIENT = "Client";
        private static final String OLD = "Old";

        /**
         * A line is new only if a non-empty snapshot exists, the line is absent from the snapshot
         * but present in the current lines, and the client update time is under three days old.
         * Example: with snapshot "1;2", current lines "1;2;3" and an update two days ago, "3"
         * gives true and "2" gives false. With no snapshot, every line gives false.
         */
        public boolean isNewLine(String lineStr, String city) {
            boolean isNew = false;
            boolean hasOldConfig = isContainOldConfig(city);
            if (hasOldConfig) {
                boolean inOldConfig = isLineInOldConfig(lineStr, city);
                if (!inOldConfig) {
                    boolean inNewConfig = isLineInNewConfig(lineStr, city);
                    if (inNewConfig) {
                        // three days, in seconds
                        long millisOf3day = 3 * 24 * 60 * 60;
                        // The current time in seconds minus the stored update time. A missing
                        // update time reads as 0, which makes the offset the whole epoch time, so
                        // the line is not new.
                        long offset = System.currentTimeMillis() / 1000- getClientUpdateTime(city);
                        if (offset < millisOf3day) {
                            isNew = true;
                        }
                    }
                }

            }
            return isNew;
        }

        private boolean isLineInNewConfig(String lineStr, String city) {
            return containsLins(getNextbusLines(city), lineStr);
        }

        /**
         * Matches only a whole name between ';' separators or the string's ends.
         */
        private boolean containsLins(String lines, String line) {
            // Example: with lines "1;12;3", looking for "12" checks ";1;12;3;" for ";12;" and
            // matches, while "2" looks for ";2;" and does not.
            return (";"+lines+";").contains(";"+line+";");
        }

        /**
         * Writes only when the result has at least one item, so a failed or empty download leaves
         * the stored lines untouched.
         */
        public void saveNextbusClient(NextBusItemList result,Exception e) {
            if (result != null && result.getItemSize() > 0) {
                saveNextBusNewClient(result);
            }
        }

        /**
         * For each city in the result, copies the values currently stored under client keys to the
         * "Old" keys. A city with nothing stored gets empty strings and version 0.
         */
        public void saveNextBusOldClient(NextBusItemList result) {
            if (result != null) {
                for (int i = 0; i < result.getItemSize(); i++) {
                    NextBusItem item = result.getItem(i);
                    NextBusItem itemOld = getNextBusItem(item.mCity);
                    saveNextbusOldItem(itemOld);
                }
            }
        }

        /**
         * Returns 0 when no version has been stored for the city.
         */
        public int getClientVersion(String city) {
            return mPrefs.getInt(getKey(city, NextBusItemColumn.VERSION), 0);
        }

        public String getNextbusLines(String city) {
            return mPrefs.getString(getKey(city, NextBusItemColumn.LINES), "");
        }
        
        public String getDetailBusLines(String city){
        		return  mPrefs.getString(getKey(city, NextBusItemColumn.DETAIL_LINES), "");
        }

        /**
         * Stores the given time as the start of the three-day window that isNewLine uses.
         */
        public void saveNextBusClientUpdateTime(String city,long serverUpdateTime) {
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putLong(getKey(city, NextBusItemColumn.UPDATE_TIME), serverUpdateTime);
            editor.commit();
        }
        private void saveNextbusOldItem(NextBusItem itemOld) {
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putString(getOldKey(itemOld.mCity, NextBusItemColumn.CITY), itemOld.mCity);
            editor.putString(getOldKey(itemOld.mCity, NextBusItemColumn.LINES), itemOld.mLines);
            editor.putString(getOldKey(itemOld.mCity, NextBusItemColumn.DETAIL_LINES), itemOld.mDetailLines);
            editor.putInt(getOldKey(itemOld.mCity, NextBusItemColumn.VERSION), itemOld.mVersion);
            editor.commit();
        }
        private void saveNextBusNewClient(NextBusItemList result) {
            for (int i = 0; i < result.getItemSize(); i++) {
                NextBusItem item = result.getItem(i);
                Log.d("d_nextbus", "保存"+item.mCity+"的实时数据线路\n" + item.mLines);
                saveNextBusItem(item);
            }
        }
        
        private void saveNextBusItem(NextBusItem item) {
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putString(getKey(item.mCity, NextBusItemColumn.CITY), item.mCity);
            editor.putString(getKey(item.mCity, NextBusItemColumn.LINES), item.mLines);
            editor.putString(getKey(item.mCity, NextBusItemColumn.DETAIL_LINES), item.mDetailLines);
            editor.putInt(getKey(item.mCity, NextBusItemColumn.VERSION), item.mVersion);
            editor.commit();
        }

        /**
         * Reads the current client values into a fresh item, using "" and 0 for missing values.
         */
        private NextBusItem getNextBusItem(String city) {
            NextBusItem item = new NextBusItem();
            item.mCity = city;
            item.mLines = getNextbusLines(city);
            item.mDetailLines = getDeatilBusLines(city);
            item.mVersion = getClientVersion(city);
            return item;
        }

        
        private String getKey(String city, String key) {
            return CLIENT + city + key;
        }

        private String getOldKey(String city, String key) {
            return OLD + getKey(city, key);
        }

        private long getClientUpdateTime(String city) {
            long updateTime = mPrefs.getLong(getKey(city, NextBusItemColumn.UPDATE_TIME), 0);
            return updateTime;
        }

        private boolean isLineInOldConfig(String lineStr, String city) {
            return containsLins(mClientConfig.getOldNextbusLines(city), lineStr);
        }

        private String getOldNextbusLines(String city) {
            return mPrefs.getString(getOldKey(city, NextBusItemColumn.LINES), "");
        }
        
        private boolean isContainOldConfig(String city) {
            return !TextUtils.isEmpty(getOldNextbusLines(city));
        }
        
    }

    /**
     * Holds server-side metadata under keys "Server" + city + column: each city's version and
     * update time, plus the ':'-joined city list under an empty city. The lines themselves are not
     * stored here; they come from the client config.
     */
    private class ServerConfig {
        private static final String SERVER = "Server";

        public int getServerVersion(String city) {
            return mPrefs.getInt(getKey(city, NextBusItemColumn.VERSION), 0);
        }

        public long getServerUpdateTime(String city) {
            return mPrefs.getLong(getKey(city, NextBusItemColumn.UPDATE_TIME), 0);
        }

        /**
         * Example: items for A and B save "A:B" once the trailing ':' is cut off. An empty list
         * saves an empty string, which getCities then replaces with the defaults.
         */
        public void saveNextBusCitiesConfig(List<NextBusItem> nextbusLinesServer) {
            if (nextbusLinesServer != null) {
                StringBuffer cities = new StringBuffer();
                for (NextBusItem item : nextbusLinesServer) {
                    cities.append(item.mCity + ":");
                    saveNextBusItem(item);
                }
                if(cities.length()>0){
                	 saveCities(cities.substring(0, cities.length()-1).toString());
                }else{
                	 saveCities(cities.toString());
                }
               
            }

        }

        /**
         * Defaults come from the app's config provider only when an application instance exists;
         * otherwise the default is empty. Stored cities win whenever they are non-empty.
         */
        private String getCities() {
        		String defCities = "";
        		AbbusApplication app = AbbusApplication.getInstance();
        		if(app != null){
        			ConfigProvider configProvider = AbbusApplication.getInstance().getConfigProvider();
        			defCities = configProvider.getRealDataCities();
        		}
            String cities = mPrefs.getString(getKey("", CITIES), "");
            if(TextUtils.isEmpty(cities)){
            	cities = defCities;
            }
            return cities;
        }
        
        private void saveCities(String cities){
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putString(getKey("", CITIES), cities);
            editor.commit();
        }
        
        private void saveNextBusItem(NextBusItem itemServer) {
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putString(getKey(itemServer.mCity, NextBusItemColumn.CITY), itemServer.mCity);
            editor.putInt(getKey(itemServer.mCity, NextBusItemColumn.VERSION), itemServer.mVersion);
            editor.putLong(getKey(itemServer.mCity, NextBusItemColumn.UPDATE_TIME), itemServer.updateTime);
            editor.commit();
        }
        
        private String getKey(String city, String key) {
            return SERVER + city + key;
        }
        
    }

    /**
     * Column suffixes appended to every preference key by both configs.
     */
    private interface NextBusItemColumn {
        String CITY = "NEXT_BUS_CITY";
        String LINES = "NEXT_BUS_LINES";
        String DETAIL_LINES = "NEXT_BUS_DETAIL_LINES";
        String VERSION = "NEXT_BUS_VERSION";
        String UPDATE_TIME = "NEXT_BUS_UPDATE_TIME";
    }
    
}
