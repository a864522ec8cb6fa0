/*
 * Holds one supported city's Chinese name, full pinyin, pinyin abbreviation and a has-coordinates
 * flag, and carries it three ways: as Gson JSON under the @SerializedName keys, through Java
 * serialization, and through an Android Parcel. The Parcel constructor reads the fields in exactly
 * the order writeToParcel writes them, so the two must always change together.
 */
package com.draronia.abbus.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.draronia.common.types.AbType;
import com.draronia.common.util.ParcelUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ABCity implements AbType, Serializable, Parcelable {
    private static final long serialVersionUID = 1L;
    /** 中文名称 */
    @SerializedName("name")
    private String mChineseName;
    /** 拼音名称 */
    @SerializedName("pinyin")
    private String mPinYinName;
    /** 拼音简称 */
    @SerializedName("simplePinyin")
    private String mSimplePinyin;
    /** 是否含有坐标 */
    @SerializedName("isHasCoor")
    private boolean mIsHasCoor;

    /**
     * Leaves every field null or false; SerializerTool uses this constructor and then fills the
     * fields through the setters.
     */
    public ABCity() {
    }

    /**
     * The has-coordinates flag keeps its default of false with this constructor.
     */
    public ABCity(String name, String pinyin, String simplePinyin) {
        mChineseName = name;
        mPinYinName = pinyin;
        mSimplePinyin = simplePinyin;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is name, pinyin, simple pinyin, then the flag, and the private Parcel
        // constructor must read in the same order or the values land in the wrong fields.
        ParcelUtils.writeStringToParcel(dest, mChineseName);
        ParcelUtils.writeStringToParcel(dest, mPinYinName);
        ParcelUtils.writeStringToParcel(dest, mSimplePinyin);
        ParcelUtils.writeBooleanToParcel(dest, mIsHasCoor);
    }

    /**
     * Reached only through CREATOR, which rebuilds a city from a Parcel filled by writeToParcel.
     */
    private ABCity(Parcel src) {
        mChineseName = ParcelUtils.readStringFromParcel(src);
        mPinYinName = ParcelUtils.readStringFromParcel(src);
        mSimplePinyin = ParcelUtils.readStringFromParcel(src);
        mIsHasCoor = ParcelUtils.readBooleanFromParcel(src);
    }


    /**
     * Android finds this public static field by the name CREATOR when it unparcels an ABCity or an
     * array of them.
     */
    public static final Parcelable.Creator<ABCity> CREATOR = new Parcelable.Creator<ABCity>() {
        @Override
        public ABCity createFromParcel(Parcel source) {
            return new ABCity(source);
        }

        @Override
        public ABCity[] newArray(int size) {
            return new ABCity[size];
        }
    };

    public String getName() {
        return mChineseName;
    }

    public void setName(String mChineseName) {
        this.mChineseName = mChineseName;
    }

    public String getPinyin() {
        return mPinYinName;
    }

    public void setPinyin(String mPinyin) {
        this.mPinYinName = mPinyin;
    }

    public String getSimplePinyin() {
        return mSimplePinyin;
    }

    public void setmSimplePinyin(String mSimplePinyin) {
        this.mSimplePinyin = mSimplePinyin;
    }

    public void setIsHasCoor(boolean isHasCoor) {
        this.mIsHasCoor = isHasCoor;
    }

    public boolean isHasCoor() {
        return mIsHasCoor;
    }

}
