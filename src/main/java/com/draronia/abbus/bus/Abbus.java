/*
 * Holds the app-wide state for the bus app. On startup it reads the version string, opens the
 * preferences file and builds the HTTP API client from that version, then loads the city-centre
 * table from a raw resource. Screens reach one shared location listener through it, read and write
 * preferences such as the user id, last city, recent cities, drawer states and transfer search
 * options, and hand each other results through in-memory fields. onCreate must run before any
 * preference accessor, because each of them reads mPrefs.
 */
package com.draronia.abbus.bus;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import com.draronia.abbus.app.AbbusApp;
import com.draronia.abbus.app.AbbusHttpApi;
import com.draronia.abbus.db.AbbusDbHelper;
import com.draronia.abbus.types.BusstatResult;
import com.draronia.abbus.types.CityLoc;
import com.draronia.abbus.types.LineData;
import com.draronia.abbus.types.StationData;
import com.draronia.abbus.types.TransferListData;
import com.draronia.common.error.LocationException;
import com.draronia.common.location.BestLocationListener;
import com.draronia.common.util.CoorTrans;
import com.google.android.maps.GeoPoint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observer;

public class Abbus extends Application {

    /**
     * Used by getVersionString both to look up package info and as the prefix of the resulting
     * version string.
     */
    public static final String PACKAGE_NAME = "com.draronia.abbus.bus";
    
    public static final String EXTRA_LINE_PARCEL = "com.draronia.abbus.LINE_PARCEL";
    public static final String EXTRA_STATION_PARCEL = "com.draronia.abbus.LINE_PARCEL";
    
    public static final String EXTRA_TRANSFER_PARCEL = "com.draronia.abbus.TRANSFER_PARCEL";
    public static final String EXTRA_TRANSFER_DETAIL_PARCEL = "com.draronia.abbus.TRANSFER_DETAIL_PARCEL";
    
    public static final String EXTRA_MAPDATA_PARCEL = "com.draronia.abbus.EXTRA_MAPDATA_PARCEL";
    
    public static final String EXTRA_BUSSTAT_START_PARCEL = "com.draronia.abbus.EXTRA_BUSSTAT_START_PARCEL";
    public static final String EXTRA_BUSSTAT_END_PARCEL = "com.draronia.abbus.EXTRA_BUSSTAT_END_PARCEL";
    
    public static final String MAP_CITY = "MAP_CITY";
    
    /**
     * Name of the private preferences file opened in onCreate; every persisted setting in this
     * class lives there.
     */
    public static final String APP_DATA = "com.draronia.abbusV2_0.app_data";
    public static final String LAST_CITY = "LAST_CITY";
    public static final String LAST_CITY_LIST = "LAST_CITY_LIST";
    /**
     * Upper bound on the recent-city list, enforced by insertLastCity trimming from the tail.
     */
    public static final int MAX_SAVE_LAST_CITIES_COUNT = 5;
    private static final String PREFERENCE_UID = "UID";
    
    public static final String BUSSTAT_DRAWER_STATE = "BUSSTAT_DRAWER_STATE";
    public static final String TRANSFER_LIST_DRAWER_STATE = "TRANSFER_LIST_DRAWER_STATE";
    
    public static final String TRANSFER_SEARCH_TYPE = "TRANSFER_SEARCH_TYPE";
    public static final String TRANSFER_SEARCH_SORT = "TRANSFER_SEARCH_SORT";
    
    /**
     * Stored as an int preference under TRANSFER_SEARCH_SORT; getTransferSearchSort falls back to
     * COMPOSITE when nothing is saved.
     */
    public interface TransferSortType {
        public final int COMPOSITE=0;
        public final int TRANSFER=1;
        public final int FOOT=2;
        public final int TIME=3;
        public final int DISTANCE=4;
        public final int SUBWAY=5;
    }
    
    /**
     * Stored under TRANSFER_SEARCH_TYPE; INDIRECT is the default when nothing is saved.
     */
    public interface TransferSearchType {
        public final int DIRECT = 0;
        public final int INDIRECT = 1;
    }
    
    public AbbusApp app;
    
    //location
    private BestLocationListener mBestLocationListener = new BestLocationListener();
    
    private AbbusDbHelper mDbHelper;
    
    private SharedPreferences mPrefs;
    private String mCity;
    private String mVersion = null;
    /**
     * Static, so it is shared by every user of the class and stays null until setResolution is
     * called.
     */
    private static String mResolution;
    
    /**
     * City name to CityLoc, filled once by loadCityLoc; numeric coordinates are decoded lazily in
     * getCityLoc.
     */
    private HashMap<String, CityLoc> mCityMap;
    
    /**
     * In-memory cache of the persisted recent-city list; getLastCityList fills it from preferences
     * only while it is empty.
     */
    private ArrayList<String> mLastCityList = new ArrayList<String>();
    
    private int mCurrentTabIndex = 0;
    
    
    //transfer
    public TransferTab.MapObserver mMapObserver;
    
    /**
     * Form contents kept in memory only, never persisted; clearAllEditorValue resets all six to
     * empty strings.
     */
    private String startEditorValue = "";
    private String endEditorValue = "";
    private String startXyEditorValue = "";
    private String endXyEditorValue = "";
    private String lineEditorValue = "";
    private String stationEditorValue = "";
    
    private ArrayList<ArrayList<GeoPoint>> mGeoList;
    
    private TransferListData mTransferListData;
    
    private BusstatResult mBusstatResult;
    
    private LineData mLineData;
    private StationData mStationData;

    @Override
    public void onCreate() {
        // The version must be computed first because AbbusHttpApi receives it, and mPrefs must be
        // set before any getter runs.
        mVersion = getVersionString(this);
        mPrefs = getSharedPreferences(APP_DATA, MODE_PRIVATE);
        app = new AbbusApp(new AbbusHttpApi("wap.busapp.example:8081", mVersion, false));
        
        loadCityLoc();
        
    }
    
    /**
     * Attaches the observer before registering, so the first fix is delivered to it. A
     * registration failure is only printed, and the listener is still returned with the observer
     * attached.
     */
    public BestLocationListener requestLocationUpdates(Observer mSearchLocationObserver) {
        mBestLocationListener.addObserver(mSearchLocationObserver);
        
        LocationManager ll = (LocationManager)getSystemService(LOCATION_SERVICE);
        if (ll != null) {
            try {
                mBestLocationListener.register(ll, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return mBestLocationListener;
    }
    
    /**
     * Detaches this observer, then unregisters the shared listener from LocationManager whether or
     * not other observers remain attached.
     */
    public void removeLocationUpdates(Observer mSearchLocationObserver) {
        mBestLocationListener.deleteObserver(mSearchLocationObserver);
        
        LocationManager ll = (LocationManager)getSystemService(LOCATION_SERVICE);
        mBestLocationListener.unregister(ll);
    }
    
    public Location getLastKnownLocation() {
        return mBestLocationListener.getLastKnownLocation();
    }
    
    /**
     * For callers that cannot proceed without a fix: a missing last location becomes a
     * LocationException instead of a null return.
     */
    public Location getLastKnownLocationOrThrow() throws LocationException {
        Location location = mBestLocationListener.getLastKnownLocation();
        if (location == null) {
            throw new LocationException();
        }

        return location;
    }
    
    public void clearLastKnownLocation() {
        mBestLocationListener.clearLastKnownLocation();
    }
    
    public static String getResolution() {
        return mResolution;
    }
    
    public static void setResolution(String res) {
        mResolution = res;
    }
    
    /**
     * Created on the first call and reused by every later caller.
     */
    public AbbusDbHelper getDbHelper() {
        if (mDbHelper == null) {
            mDbHelper = new AbbusDbHelper(this);
        }
        
        return mDbHelper;
    }
    
    /**
     * Returns null for a city absent from the table. An x or y equal to -1 triggers decoding of
     * the stored mapx/mapy strings, and the result is written back so later calls skip the decode.
     * A decode error is swallowed, and the CityLoc is returned with whatever x and y it held.
     */
    public CityLoc getCityLoc(String city) {
        CityLoc loc =  mCityMap.get(city);
        if (loc != null) {
            try {
               // decode the map coordinates on first use
               if (loc.x == -1 || loc.y == -1) {
                   CoorTrans coor = new CoorTrans();
                   double s[] = coor.decode(new String[]{loc.mapx,loc.mapy});
                   // Degrees become integer microdegrees; for example, 116.4 becomes 116400000.
                   loc.x = (int) (s[0]*1E6);
                   loc.y = (int) (s[1]*1E6); 
               }
            } catch (Exception e) {
                ;
            }
        }
        
        return loc;
    }
    
    /**
     * Each line is expected to read "name mapx mapy" with single spaces. Lines with any other
     * field count are skipped, and a repeated name overwrites the earlier entry. The raw stream is
     * closed in the finally block even when decoding setup fails.
     */
    private void loadCityLoc() {
        mCityMap = new HashMap<String, CityLoc>();
        
        InputStream in = getResources().openRawResource(R.raw.city_center);
        BufferedReader reader;
        try {
            // The resource is read as GBK text; an unsupported charset leaves mCityMap empty.
            reader = new BufferedReader(new InputStreamReader(in,"GBK"));
            try {
                String line = null;
                while ((line = reader.readLine()) != null) {
                    String[] str =line.split(" ");
                    if (str.length == 3) {
                        CityLoc loc = new CityLoc();
                        loc.mapx = str[1];
                        loc.mapy = str[2];
                        mCityMap.put(str[0], loc);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Produces e.g. "com.draronia.abbus.bus:12" for versionCode 12. A missing package cannot be
     * recovered from, so it is rethrown unchecked.
     */
    private static String getVersionString(Context context) {
        try {
            String packageName = PACKAGE_NAME;
            PackageInfo pi = context.getPackageManager()
                    .getPackageInfo(packageName, 0);
            return packageName + ":" + String.valueOf(pi.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Null until setUid has stored a value.
     */
    public String getUid() {
        return mPrefs.getString(PREFERENCE_UID, null);
    }

    public void setUid(String uid) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(PREFERENCE_UID, uid);
        // commit writes synchronously before returning, so a following read sees the new value.
        editor.commit();
    }
    
    public String getLastCity() {
        return mPrefs.getString(LAST_CITY, null);
    }

    /**
     * Updates the in-memory current city, persists it as the last city, and moves it to the front
     * of the recent list.
     */
    public void setLastCity(String city) {
        mCity = city;

        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(LAST_CITY, city);
        editor.commit();
        insertLastCity(city);
    }
    
    public String getMapCity() {
        return mPrefs.getString(MAP_CITY, null);
    }
    
    public void setMapCity(String city) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(MAP_CITY, city);
        editor.commit();
    }

    /**
     * In-memory only: this stays null until setCity or setLastCity runs, because getLastCity's
     * stored value is not copied here automatically.
     */
    public String getCity() {
        return mCity;
    }
    
    public void setCity(String city) {
        mCity = city;
    }
    
    public int getTransferSearchType() {
        return mPrefs.getInt(TRANSFER_SEARCH_TYPE, TransferSearchType.INDIRECT);
    }
    
    public void setTransferSearchType(int search_type) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt(TRANSFER_SEARCH_TYPE, search_type);
        editor.commit();
    }
    
    public int getTransferSearchSort() {
        return mPrefs.getInt(TRANSFER_SEARCH_SORT, TransferSortType.COMPOSITE);
    }
    
    public void setTransferSearchSort(int search_sort) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt(TRANSFER_SEARCH_SORT, search_sort);
        editor.commit();
    }
    
    /**
     * Returns the live cached list, not a copy. A stored "A,B" yields [A, B]; an empty or missing
     * preference leaves the list empty, so the lookup is retried on the next call.
     */
    public List<String> getLastCityList() {
        if (mLastCityList.size() == 0) {
            String last_city_list_str = mPrefs.getString(LAST_CITY_LIST, null);
            if (!TextUtils.isEmpty(last_city_list_str)) {
                String[] lists = last_city_list_str.split(",");
                for (int i=0;i<lists.length;i++) {
                    mLastCityList.add(lists[i]);
                }
            }
        }
        return mLastCityList;
    }
    
    /**
     * Moves the city to the front, then trims from the end. For example, inserting F into
     * [A,B,C,D,E] gives [F,A,B,C,D], and inserting C gives [C,A,B,D,E]. The list is then rewritten
     * as one comma-joined preference.
     */
    private void insertLastCity(String city){
        // Makes sure the cache is loaded from preferences before it is edited and re-saved, so
        // stored entries are not dropped.
        getLastCityList();
        if (mLastCityList.contains(city)) {
            mLastCityList.remove(city);
        }
        mLastCityList.add(0, city);
        while (mLastCityList.size() > MAX_SAVE_LAST_CITIES_COUNT) {
            mLastCityList.remove(mLastCityList.size()-1);
        }
        StringBuilder sb = new StringBuilder();
        for(int i=0;i<mLastCityList.size();i++) {
            if(i>0){
                sb.append(',');
            }
            sb.append(mLastCityList.get(i));
        }
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(LAST_CITY_LIST, sb.toString());
        editor.commit();
    }

    /**
     * Drawers are reported open when no state has been saved.
     */
    public boolean isBusstatDrawerOpen() {
        return mPrefs.getBoolean(BUSSTAT_DRAWER_STATE, true);
    }
    
    public void setBusstatDrawerOpen(boolean isOpen) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean(BUSSTAT_DRAWER_STATE, isOpen);
        editor.commit();
    }
    
    public boolean isTransferListDrawerOpen() {
        return mPrefs.getBoolean(TRANSFER_LIST_DRAWER_STATE, true);
    }
    
    public void setTransferListDrawerOpen(boolean isOpen) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean(TRANSFER_LIST_DRAWER_STATE, isOpen);
        editor.commit();
    }
    
    public int getCurrentTabIndex() {
        return mCurrentTabIndex;
    }
    
    public void setCurrentTabIndex(int index) {
        mCurrentTabIndex = index;
    }
    
    public void clearAllEditorValue() {
        startEditorValue = "";
        endEditorValue= "";
        startXyEditorValue = "";
        endXyEditorValue= "";
        lineEditorValue = "";
        stationEditorValue = "";
    }
    
    public String getStartEditorValue() {
        return startEditorValue;
    }

    public void setStartEditorValue(String startEditorValue) {
        this.startEditorValue = startEditorValue;
    }

    public String getEndEditorValue() {
        return endEditorValue;
    }

    public void setEndEditorValue(String endEditorValue) {
        this.endEditorValue = endEditorValue;
    }

    public String getStartXyEditorValue() {
        return startXyEditorValue;
    }

    public void setStartXyEditorValue(String startXyEditorValue) {
        this.startXyEditorValue = startXyEditorValue;
    }

    public String getEndXyEditorValue() {
        return endXyEditorValue;
    }

    public void setEndXyEditorValue(String endXyEditorValue) {
        this.endXyEditorValue = endXyEditorValue;
    }

    public String getLineEditorValue() {
        return lineEditorValue;
    }

    public void setLineEditorValue(String lineEditorValue) {
        this.lineEditorValue = lineEditorValue;
    }

    public String getStationEditorValue() {
        return stationEditorValue;
    }

    public void setStationEditorValue(String stationEditorValue) {
        this.stationEditorValue = stationEditorValue;
    }
    
    /**
     * These result fields hold the hand-off data between screens in memory and are null until a
     * setter runs.
     */
    public ArrayList<ArrayList<GeoPoint>> getGeoList() {
        return mGeoList;
    }
    
    public void setGeoList(ArrayList<ArrayList<GeoPoint>> geoList) {
        mGeoList = geoList;
    }

    public void setTransferListData(TransferListData data) {
        mTransferListData = data;
    }
    
    public TransferListData getTransferListData() {
        return mTransferListData;
    }
    
    public void setBusstatResult(BusstatResult data) {
        mBusstatResult = data;
    }
    
    public BusstatResult getBusstatResult() {
        return mBusstatResult;
    }
    
    public void setLineData(LineData data) {
        mLineData = data;
    }
    
    public LineData getLineData() {
        return mLineData;
    }
    
    public void setStationData(StationData data) {
        mStationData = data;
    }
    
    public StationData getStationData() {
        return mStationData;
    }
}
