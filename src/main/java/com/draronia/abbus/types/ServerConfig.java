/*
 * Holds the server settings: the host, the image host, whether real data is open and for which
 * city, and a list of subway city data.
 */
package com.draronia.abbus.types;

import com.draronia.abbus.subway.SubwayCityData;
import com.draronia.common.types.AbType;

import java.util.ArrayList;
import java.util.List;

public class ServerConfig implements AbType {
    private String mHost;
    private String mImageHost;
    /**
     * Stays false until setRealDataOpen is called.
     */
    private boolean mIsRealDataOpen = false;;
    private String mRealDataOpenCity;
    /**
     * Starts as an empty list, so the getter returns a list even before anything is added. The
     * getter hands out this same list, so callers fill it in place.
     */
    private List<SubwayCityData> mSubwayCityList = new ArrayList<SubwayCityData>();

    public List<SubwayCityData> getSubwayCityList() {
        return mSubwayCityList;
    }

    public boolean isRealDataOpen() {
        return mIsRealDataOpen;
    }

    public void setRealDataOpen(boolean isRealDataOpen) {
        mIsRealDataOpen = isRealDataOpen;
    }

    public void setHost(String host) {
        this.mHost = host;
    }

    public String getHost() {
        return mHost;
    }

    public void setImgHost(String imgHost) {
        this.mImageHost = imgHost;
    }

    public String getImgHost() {
        return mImageHost;
    }

    /**
     * The string is stored as given, with no parsing or checks.
     */
    public void setRealDataOpenCity(String command) {
        mRealDataOpenCity = command;
    }

    public String getRealDataOpenCity() {
        return mRealDataOpenCity;
    }

}
