/*
 * Resolves coordinates into a city name, or into the app's own Address type, using the platform
 * Geocoder. Both public methods fetch up to maxResults candidates through getAddressList and scan
 * them in order. Each takes the admin area as the city, or the locality when the admin area is
 * empty. getAddressList swallows geocoder failures and returns null, and both callers treat that
 * as no result.
 */
package com.draronia.common.location;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.text.TextUtils;

import com.draronia.abbus.bus.AbbusApplication;

import java.util.List;

/**
 * 封装{@code Geocoder}类，使能够获取到城市名。
 *
 */
public class AbAddressDecoder {

    /**
     * 根据经纬度获取城市
     * @param latitude
     * @param longitude
     * @param maxResults
     * @return 城市名称，获取不到时为null
     */
    public String getCity(double latitude, double longitude, int maxResults) {
        String city = null;

        List<Address> results = getAddressList(latitude, longitude, maxResults);
        if (results != null) {
            for (int i = 0; i < results.size(); i++) {
                Address address = results.get(i);

                // The admin area is preferred; the locality is used only when the admin area is
                // null or empty.
                city = address.getAdminArea();
                if (TextUtils.isEmpty(city)) {
                    city = address.getLocality();
                }

                if (!TextUtils.isEmpty(city)) {
                    break;
                }
                // Reset so that an empty name on the last candidate gives null instead of an empty
                // string.
                city = null;
            }
        }
        return city;
    }
    /**
     * 根据位置解析出城市和详细地址
     * @param location
     * @param maxResults
     * @return 解析不到时为null
     */
    public com.draronia.abbus.types.Address getAddress(Location location, int maxResults) {
        // A null location throws here, before any lookup is made.
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        List<Address> results = getAddressList(latitude, longitude, maxResults);

        Address address = null;
        if (results != null) {
            String city;
            for (int i = 0; i < results.size(); i++) {
                address = results.get(i);

                city = address.getAdminArea();
                if (TextUtils.isEmpty(city)) {
                    city = address.getLocality();
                }

                if (!TextUtils.isEmpty(city)) {
                    break;
                }
            }
        }

        com.draronia.abbus.types.Address reult = null;
        // If no candidate has a city, address is the last one scanned; it is null only when the
        // result list is null or empty.
        if (address != null) {
            reult =  new com.draronia.abbus.types.Address(location,
                    TextUtils.isEmpty(address.getAdminArea()) ? address.getLocality() : address.getAdminArea(),
                    address.getSubAdminArea(),
                    address.getSubThoroughfare());
        }

        return reult;
    }

    private List<Address> getAddressList(double latitude, double longitude, int maxResults) {
        List<Address> results = null;
        try {
            // getFromLocation blocks until the lookup finishes; AndroidLocator calls this path
            // from a background task.
            Geocoder geocoder = new Geocoder(AbbusApplication.getInstance());
            results = geocoder.getFromLocation(latitude, longitude, maxResults);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return results;
    }

}
