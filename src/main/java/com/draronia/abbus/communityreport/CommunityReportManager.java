/*
 * Decides whether community reporting is available. The current city from the settings manager
 * must appear among the configured Chinese city names, and the city manager must report
 * coordinates for the city the user set.
 */
package com.draronia.abbus.communityreport;

import com.draronia.abbus.bus.AbbusApplication;

import java.util.ArrayList;
import java.util.List;

public class CommunityReportManager {
    /**
     * 当前城市是否开通社区上报功能
     * 
     * @return
     */
    public boolean isCurrrentCityOpen() {
        AbbusApplication app = AbbusApplication.getInstance();
        String city = app.getSettingsManager().getCity();
        return this.getCommunityReportOpenCity().contains(city)
                && app.getCityManager().isUserSetCityHasCoor();
    }

    /**
     * Builds a new list on each call by casting every configured name to String.
     */
    private List<String> getCommunityReportOpenCity() {
        List<String> lists = new ArrayList<String>();
        Object[] names = AbbusApplication.getInstance().getAbCityConfig()
                .getCityChineseName();
        for (int i = 0; i < names.length; i++) {
            lists.add((String) names[i]);
        }
        return lists;
    }
}
