/*
 * Picks a default map centre. It uses the last location reported by the application's location
 * client. When that client has no last location, it asks the city manager for the centre of the
 * city stored in settings.
 */
package com.draronia.abbus.maps;

import android.location.Location;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.types.GeoPoint;

public class MapUtils {
    public static GeoPoint getDefaulMapCentre() {
        // map centre: last known location, otherwise the current city's centre
        GeoPoint geopoint = null;
        Location location = AbbusApplication.getInstance().getLocationClient().getLastLocation();
        if (location != null) {
            geopoint = new GeoPoint(location.getLatitude(),
                    location.getLongitude());
        }
        else {
            String city = AbbusApplication.getInstance().getSettingsManager().getCity();
            geopoint = AbbusApplication.getInstance().getCityManager()
                    .getCityCenter(city);
        }

        return geopoint;
    }
}
