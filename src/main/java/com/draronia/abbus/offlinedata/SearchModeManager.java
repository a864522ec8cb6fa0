/*
 * Keeps the search mode as an int in the application's shared preferences under MODE_SEARCH, and
 * reads online (0) when nothing is stored. Changing the mode commits the value and then broadcasts
 * ACTION_REFRESH_SEARCH_MODE so screens can reload.
 */
package com.draronia.abbus.offlinedata;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.draronia.abbus.bus.AbbusApplication;

public class SearchModeManager {
    public static final String MODE_SEARCH = "MODE_SEARCH";
    public static final int MODE_ONLINE = 0;
    public static final int MODE_OFFLINE = 1;

    public void setSearchMode(int mode) {
        SharedPreferences sp = AbbusApplication.getInstance().getSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(MODE_SEARCH, mode);
        // commit() writes synchronously, so receivers of the broadcast sent next read the new
        // mode.
        editor.commit();
        sendRefreshSearchModeBroadcast();
    }

    public int getSearchMode() {
        return AbbusApplication.getInstance().getSharedPreferences().getInt(MODE_SEARCH, MODE_ONLINE);
    }

    public boolean isOnline() {
        // Any stored value other than 0, not just MODE_OFFLINE, counts as not online.
        return AbbusApplication.getInstance().getSharedPreferences().getInt(MODE_SEARCH, MODE_ONLINE) == MODE_ONLINE;
    }

    public boolean isOfflineAndCurrrentCityNoData(Context context) {
   		String currerntCity = AbbusApplication.getInstance().getSettingsManager().getCity();
       // Short-circuits in online mode, so city data is checked only when offline mode is set.
       return !isOnline() && !OfflineDataAndDownloaderManager.getInstance(context).isCityHasOfflineData(currerntCity);
	}


    private void sendRefreshSearchModeBroadcast() {
    	System.out.println("sendRefreshSearchModeBroadcast");
        Intent intent = new Intent("ACTION_REFRESH_SEARCH_MODE");
        AbbusApplication.getInstance().sendBroadcast(intent);
    }
}
