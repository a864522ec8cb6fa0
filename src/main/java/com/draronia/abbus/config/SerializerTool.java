/*
 * Converts the city catalogue between province-grouped ABProvince lists and JSON.
 * serializerAllCities builds JSON from ABLocalCityConfig's static tables, and the two
 * deSerializerAllCities methods parse such JSON, one from the "cities" asset and one from a given
 * string.
 */
package com.draronia.abbus.config;

import android.content.Context;
import android.content.res.AssetManager;

import com.draronia.abbus.trace.P;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 城市数据与json格式之间的序列化和反序列化
 * 
 */
public class SerializerTool {

    public String serializerAllCities() {
        List<ABProvince> provinces = new ArrayList<ABProvince>();
        for (int i = 0; i < ABLocalCityConfig.provinces.length; i++) {
            ABProvince province = new ABProvince(
                    ABLocalCityConfig.provinces[i]);
            provinces.add(province);
            // Relies on citys, cityPinyinName and citySimpleName sharing a shape, with row i
            // belonging to provinces[i]; every city is written with the has-coordinates flag set
            // to false.
            for (int j = 0; j < ABLocalCityConfig.citys[i].length; j++) {
                ABCity city = new ABCity();
                province.cities.add(city);
                city.setName(ABLocalCityConfig.citys[i][j]);
                city.setPinyin(ABLocalCityConfig.cityPinyinName[i][j]);
                city.setmSimplePinyin(ABLocalCityConfig.citySimpleName[i][j]);
                city.setIsHasCoor(false);
            }
        }
        Gson gson = new Gson();
        return gson.toJson(provinces);
    }

    public List<ABProvince> deSerializerAllCities(Context context) {
        AssetManager am = context.getAssets();
        List<ABProvince> cities = null;
        InputStream is;
        try {
            is = am.open("cities");
            int size = is.available();
            System.out.println("city size = " + size);
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            // The asset bytes are decoded as UTF-8 before Gson parses them into a list of
            // provinces.
            String citiesJson = new String(buffer, "UTF-8");
            
            Gson gson = new Gson();
            Type listType = new TypeToken<List<ABProvince>>() {
            }.getType();
            cities = gson.fromJson(citiesJson, listType);
        } catch (IOException e) {
            P.log2File("parse cities error : " + e.toString());
        }
        return cities;
    }

    /**
     * Parses the same province-list JSON as the asset variant, but from a string the caller
     * already holds.
     */
    public List<ABProvince> deSerializerAllCities(String provicesStr) {
        Gson gson = new Gson();
        Type listType = new TypeToken<List<ABProvince>>() {
        }.getType();
        List<ABProvince> provinces = gson.fromJson(provicesStr, listType);
        return provinces;
    }
}
