/*
 * Serves the built-in city tables and the per-city offline data sizes. Four static arrays indexed
 * by province form parallel tables: citys[i][j], cityPinyinName[i][j] and citySimpleName[i][j]
 * describe the same city, which belongs to provinces[i], and the getters flatten them in province
 * order. Offline sizes are read from SharedPreferences as "city:size;" text, falling back to
 * OfflineDataConfigProvider when nothing is saved, and saveOfflineDataSize writes that same key.
 * The lookups by Chinese name search the application's supported city list rather than these
 * arrays.
 */
package com.draronia.abbus.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.offlinedata.OfflineDataConfigProvider;
import com.draronia.common.util.ParserUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 
 * @desc 静态城市数据和离线数据文件大小数据
 * 
 */
public class ABLocalCityConfig {
    private Context mContext;
    /**
     * SharedPreferences key that getOfflineDataSize reads and saveOfflineDataSize writes.
     */
    private static final String OFFLINE_DATA_SIZE = "offline_data_size";
    /**
     * 城市列表：省份，城市列表，城市拼音列表，城市简拼,按省划分
     */

    public static String provinces[];

    /**
     * Same shape as citys: the same row and column give the pinyin of the same city, as
     * SerializerTool relies on.
     */
    public static String cityPinyinName[][];

    public static String citySimpleName[][];

    public static String citys[][];

    /**
     * Flattens the rows province by province, so index k here lines up with index k of the pinyin
     * and short-name results when all three tables share a shape; for example {{"A","B"},{"C"}}
     * gives ["A","B","C"].
     */
    public Object[] getCityChineseName() {
        ArrayList<String> cityChineseNameList = new ArrayList<String>();
        for (int i = 0; i < citys.length; i++) {
            for (String city : citys[i]) {
                cityChineseNameList.add(city);
            }
        }

        return cityChineseNameList.toArray();
    }

    public Object[] getCityPinyinName() {
        ArrayList<String> cityPinyinNameList = new ArrayList<String>();
        for (int i = 0; i < cityPinyinName.length; i++) {
            for (String city : cityPinyinName[i]) {
                cityPinyinNameList.add(city);
            }
        }
        return cityPinyinNameList.toArray();
    }

    public Object[] getCitySimpleName() {
        ArrayList<String> citySimpleNameList = new ArrayList<String>();
        for (int i = 0; i < citySimpleName.length; i++) {
            for (String city : citySimpleName[i]) {
                citySimpleNameList.add(city);
            }
        }
        return citySimpleNameList.toArray();
    }

    /**
     * 解析保存在sp中的城市以及其大小，格式 城市1:大小1;城市2:大小2;
     */
    public Map<String, Long> getOfflineDataSize() {
        Map<String, Long> data = new HashMap<String, Long>();
        SharedPreferences sp = AbbusApplication.getInstance().getSharedPreferences();
        String sizeStr = sp.getString(OFFLINE_DATA_SIZE, null);
        if (TextUtils.isEmpty(sizeStr)) {
            // Used when the preference is missing or empty, with the context passed to the
            // constructor.
            OfflineDataConfigProvider offlineDataConfig = new OfflineDataConfigProvider(mContext);
            sizeStr = offlineDataConfig.getOfflineDataSize();
        }
        // Entries are split on ";" and then on ":"; Java's split drops trailing empty strings, so
        // "A:100;B:250;" gives {A=100, B=250}, and when a city repeats, the later entry wins.
        String[] splitCitys = sizeStr.split(";");
        for (String split : splitCitys) {
            String[] cityAndSize = split.split(":");
            long size = ParserUtils.parserLong(cityAndSize[1]);
            data.put(cityAndSize[0], size);
        }
        return data;
    }

    public ABLocalCityConfig(Context context) {
        this.mContext = context;
    }

    public void saveOfflineDataSize(String sizeStr) {
        // Blank or whitespace-only input leaves any saved value untouched; other input is stored
        // exactly as given, without trimming, and commit() writes it synchronously.
        if (TextUtils.isEmpty(sizeStr.trim())) {
            return;
        }
        SharedPreferences sp = AbbusApplication.getInstance().getSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(OFFLINE_DATA_SIZE, sizeStr);
        editor.commit();
    }

    /**
     * A name matches a table entry either exactly or with "市" added to the entry, so "北京市" matches
     * the entry "北京"; a null or empty name returns false.
     */
    public static boolean isLocateCityExist(final String locateCity) {
        if (!TextUtils.isEmpty(locateCity)) {

            for (int i = 0; i < citys.length; i++) {
                for (int j = 0; j < citys[i].length; j++) {
                    if (locateCity.equals(citys[i][j])
                            || locateCity.equals(citys[i][j] + "市")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Linear search of the application's supported cities that returns the first exact match on
     * the Chinese name, with no "市" handling, or null when there is no match or the name is empty.
     */
    public static ABCity getAbCityByName(final String cityChineseName) {
        ABCity result = null;
        if (!TextUtils.isEmpty(cityChineseName)) {
            List<ABCity> cityList = AbbusApplication.getInstance()
                    .getAllSupportCities();
            Iterator<ABCity> iterator = cityList.iterator();
            while (iterator.hasNext()) {
                ABCity city = iterator.next();
                if (cityChineseName.equals(city.getName())) {
                    result = city;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Same search as getAbCityByName but returns the matched city's pinyin, or null when nothing
     * matches.
     */
    public static String getCityPinyin(final String cityChineseName) {
        String cityPy = null;
        if (!TextUtils.isEmpty(cityChineseName)) {
            List<ABCity> cityList = AbbusApplication.getInstance()
                    .getAllSupportCities();
            Iterator<ABCity> iterator = cityList.iterator();
            while (iterator.hasNext()) {
                ABCity city = iterator.next();
                if (cityChineseName.equals(city.getName())) {
                    cityPy = city.getPinyin();
                    break;
                }
            }
        }
        return cityPy;
    }
}
