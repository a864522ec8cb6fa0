/*
 * Parcelable settings for the place picker, passed under TRANSFER_INPUT_CONFIG, that choose which
 * tabs appear and whether online mode is forced. The defaults show every tab and do not force
 * online.
 */
package com.draronia.abbus.transfer;

import android.os.Parcel;
import android.os.Parcelable;

import com.draronia.common.util.ParcelUtils;

public class POIProviderConfig  implements Parcelable{
    /** 来源于站点换乘 */
    public static final int FROM_TRANSFER_TAB = 0;
    /** 来源于闹钟提醒 */
    public static final int FROM_REMINDERS = 1;
    /** 来源于收藏站点 */
    public static final int FROM_FAVORITE = 2;
    
    /**入口页面来源*/
    public int     mFromPage = FROM_TRANSFER_TAB;
    /**是否显示历史记录*/
    public boolean mIsShowHistory = true;
    /**是否显示附近站点*/
    public boolean mIsShowNearyby = true;
    /**是否显示收藏站点*/
    public boolean mIsShowFav = true;
    /**是否显示地图*/
    public boolean mIsShowMap = true;
    /**是否强制联网模式*/
    public boolean mForceOnline = false;
    
    public POIProviderConfig() {
        
    }
    
    /**
     * Fields are read in exactly the order writeToParcel writes them. A new field must go at the
     * same position in both methods, or later values shift.
     */
    private POIProviderConfig(Parcel source) {
        mFromPage = source.readInt();
        mIsShowHistory = ParcelUtils.readBooleanFromParcel(source);
        mIsShowNearyby = ParcelUtils.readBooleanFromParcel(source);
        mIsShowFav = ParcelUtils.readBooleanFromParcel(source);
        mIsShowMap = ParcelUtils.readBooleanFromParcel(source);
        mForceOnline =  ParcelUtils.readBooleanFromParcel(source);
    }
    
    @Override
    public int describeContents() {
        // The parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mFromPage);
        ParcelUtils.writeBooleanToParcel(dest, mIsShowHistory);
        ParcelUtils.writeBooleanToParcel(dest, mIsShowNearyby);
        ParcelUtils.writeBooleanToParcel(dest, mIsShowFav);
        ParcelUtils.writeBooleanToParcel(dest, mIsShowMap);
        ParcelUtils.writeBooleanToParcel(dest, mForceOnline);
    }
    
    public static final Parcelable.Creator<POIProviderConfig> CREATOR = new Creator<POIProviderConfig>() {

        @Override
        public POIProviderConfig createFromParcel(Parcel source) {
            return new POIProviderConfig(source);
        }

        @Override
        public POIProviderConfig[] newArray(int size) {
            return new POIProviderConfig[size];
        }
    };

}
