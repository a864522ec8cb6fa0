/*
 * Describes a point such as a bus or subway stop, a landmark, the current location or a map-picked
 * spot, and moves it between Android components through a Parcel. Two integer codes classify it:
 * the type says what kind of place it is, and the special type marks location, map pick or
 * favorite. getDesc uses the special type to choose a display label when no explicit description
 * is set. The static helpers recognise the three fixed labels so those labels can double as
 * markers.
 */
package com.draronia.abbus.types;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.draronia.common.types.AbType;
import com.draronia.common.util.ParcelUtils;

/**
 * A class recording the basic info about a POI;
 */
public class POI implements AbType, Parcelable {

    public static final String LOC_TEXT = "当前位置";

    public static final String MAP_TEXT = "选定的位置";

    public static final String HOME_TEXT = "家";

    // 当前poi是否是公交站
    public static final int POI_TYPE_BUS = 0;

    // 当前poi是否是地铁站
    public static final int POI_TYPE_SUBWAY = 1;
    /*
     * 界面自定义
     */
    public static final int POI_TYPE_LANDMAR = 2;

    // 正常poi
    public static final int POI_SPEC_TYPE_NORMAL = 0;

    // 地图选点
    public static final int POI_SPEC_TYPE_MAP = 1;

    // 当前位置
    public static final int POI_SPEC_TYPE_LOC = 2;

    // 特殊的收藏夹
    public static final int POI_SPEC_TYPE_SPECIAL_FAVORITE = 3;

    // 只有这几个特定的描述，起始站点才显示居中，
    // 其他的描述，如：普通poi和收藏夹里的poi要显示往左靠，以显示更多信息。
    // 同时这几个关键字要用来做标识使用
    private static String[] mAllSpecialDesc = new String[] { LOC_TEXT, MAP_TEXT,
            HOME_TEXT };

    /**
     * True only when desc equals one of the three fixed labels exactly; null or any other text
     * gives false.
     */
    public static boolean containsSpeicalDesc(String desc) {
        return !TextUtils.isEmpty(getMatchSpecial(desc));
    }

    /**
     * Compares with equals, so case and any surrounding spaces must match. Returns the matching
     * constant, or an empty string for null or no match.
     */
    public static String getMatchSpecial(String desc) {
        if (desc == null) return "";

        for (String des : mAllSpecialDesc) {
            if (desc.equals(des)) {
                return des;
            }
        }

        return "";
    }

    /**
     * Returns the static array itself, so writing into it changes what getMatchSpecial recognises
     * for every caller.
     */
    public static String[] getAllSpecialDesc() {
        return mAllSpecialDesc;
    }

    public static final Parcelable.Creator<POI> CREATOR = new Parcelable.Creator<POI>() {

        @Override
        public POI createFromParcel(Parcel in) {
            return new POI(in);
        }

        @Override
        public POI[] newArray(int size) {
            return new POI[size];
        }
    };

    /**
     * None of the public constructors sets this, so it stays null until setCity is called.
     */
    private String mCity;

    private String mName = "";

    private String mMapxy;

    private String mLineDetatil = "";

    private boolean isHistory = false;

    private int mType = POI_TYPE_BUS;

    private int mSpecialType = POI_SPEC_TYPE_NORMAL;

    private String mPoiDesc = ""; // 表示泡泡上，poi的描述文字；

    private boolean isUseDesForTransfer = false; // 界面上需要用这个描述文字显示

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        this.mCity = city;
    }

    /**
     * Must read fields in the same order, and with the same helpers, that writeToParcel uses, or
     * every later field is read from the wrong slot.
     */
    private POI(Parcel in) {
        mCity = ParcelUtils.readStringFromParcel(in);
        mName = ParcelUtils.readStringFromParcel(in);
        mMapxy = ParcelUtils.readStringFromParcel(in);
        mLineDetatil = ParcelUtils.readStringFromParcel(in);
        isHistory = ParcelUtils.readBooleanFromParcel(in);
        mType = in.readInt();
        mSpecialType = in.readInt();
        mPoiDesc = ParcelUtils.readStringFromParcel(in);
        isUseDesForTransfer = ParcelUtils.readBooleanFromParcel(in);
    }

    /**
     * @param name
     * @param mapxy
     * @param type
     * @param lineDetail
     * @param specialType
     */
    public POI(String name, String mapxy, int type, String lineDetail, int specialType) {
        super();
        this.mName = name;
        this.mMapxy = mapxy;
        this.mType = type;
        this.mLineDetatil = lineDetail;
        this.mSpecialType = specialType;
    }

    /**
     * Builds a landmark with an empty line detail, so isStationble returns false for it.
     */
    public POI(String name, String mapxy, int specialType) {
        this(name, mapxy, POI_TYPE_LANDMAR, "", specialType);
    }

    public POI(String name, String mapxy, int type, int specialType) {
        this(name, mapxy, type, "", specialType);
    }

    /**
     * @return the mName
     */
    public String getName() {
        return mName;
    }

    /**
     * @return the mMapxy
     */
    public String getMapxy() {
        return mMapxy;
    }

    public void setMapxy(String xy) {
        mMapxy = xy;
    }

    public void setName(String name) {
        mName = name;
    }
    
    public void setDesc(String desc) {
        mPoiDesc = desc;
    }

    /**
     * An explicit description wins. When it is null or empty, the label follows the special type
     * and finally falls back to the name. For example, special type 3 with no description yields
     * the home label, and a normal POI yields getName().
     */
    public String getDesc() {
        return TextUtils.isEmpty(mPoiDesc) ? (isLocPoi() ? LOC_TEXT
                : (isMapPoi() ? MAP_TEXT : (isFav() ? HOME_TEXT : getName())))
                : mPoiDesc;
    }

    /**
     * @return the mLineDetatil
     */
    public String getLineDetatil() {
        return mLineDetatil;
    }

    /**
     * @param mLineDetatil
     *            the mLineDetatil to set
     */
    public void setLineDetatil(String mLineDetatil) {
        this.mLineDetatil = mLineDetatil;
    }

    public void setHistory(boolean isHistory) {
        this.isHistory = isHistory;
    }

    public boolean isHistory() {
        return isHistory;
    }

    public void setUseDesForTransfer(boolean isUseDesForTransfer) {
        this.isUseDesForTransfer = isUseDesForTransfer;
    }

    public boolean isUseDesForTransferStartOrEnd() {
        return isUseDesForTransfer;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes nine values; this order defines the parcel layout that the private constructor reads
     * back.
     */
    public void writeToParcel(Parcel dest, int arg1) {
        ParcelUtils.writeStringToParcel(dest, mCity);
        ParcelUtils.writeStringToParcel(dest, mName);
        ParcelUtils.writeStringToParcel(dest, mMapxy);
        ParcelUtils.writeStringToParcel(dest, mLineDetatil);
        ParcelUtils.writeBooleanToParcel(dest, isHistory);
        dest.writeInt(mType);
        dest.writeInt(mSpecialType);
        ParcelUtils.writeStringToParcel(dest, mPoiDesc);
        ParcelUtils.writeBooleanToParcel(dest, isUseDesForTransfer);
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public boolean isLocPoi() {
        return mSpecialType == POI_SPEC_TYPE_LOC;
    }

    public boolean isMapPoi() {
        return mSpecialType == POI_SPEC_TYPE_MAP;
    }

    public boolean isFav() {
        return mSpecialType == POI_SPEC_TYPE_SPECIAL_FAVORITE;
    }

    /**
     * True for any of the three marked special types; a normal POI, code 0, gives false.
     */
    public boolean isSpecPoi() {
        return isLocPoi() || isMapPoi() || isFav();
    }

    /**
     * Only the landmark type is excluded, so bus, subway and any other type code count as
     * stations.
     */
    public boolean isStationble() {
        return getType() != POI_TYPE_LANDMAR;
    }

    public int getSpecialType() {
        return mSpecialType;
    }

    @Override
    public String toString() {
        return "mName = " + mName + ",mMapxy = " + mMapxy + ",mType = " + mType + ",mLineDetatil = " + mLineDetatil + ",mSpecialType = " + mSpecialType;
    }
}
