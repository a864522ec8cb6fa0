/*
 * Describes the newest app version: product id, version ids, upgrade type, download url,
 * description, time and title. It can travel through a Parcel, where the private constructor reads
 * in the order writeToParcel writes. getDesc turns the pipe-separated description into separate
 * lines.
 */
package com.draronia.abbus.types;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.draronia.common.types.AbType;
import com.draronia.common.util.ParcelUtils;

/**
 * function:最新版本的对象
 */
public class VersionData implements AbType, Parcelable {

    public int mProductId;
    public String mVersionId;
    public String mUpgradeType;
    public String mUrl;
    public String mDesc;
    public String mAddTime;
    public int mNewVersionId;
    public String mTitle;

    /**
     * Lists only some fields; mNewVersionId and mTitle are not included.
     */
    @Override
    public String toString() {
        return "VersionData [mProductedId=" + mProductId + ", mVersionId="
                + mVersionId + ", mUpgradeType=" + mUpgradeType + ", mUrl="
                + mUrl + ", mDesc=" + mDesc + ", mAddTime=" + mAddTime + "]";
    }

    public VersionData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<VersionData> CREATOR = new Parcelable.Creator<VersionData>() {
        public VersionData createFromParcel(Parcel source) {
            return new VersionData(source);
        }

        public VersionData[] newArray(int size) {
            return new VersionData[size];
        }
    };

    /**
     * Reads an int, then five strings, then a final int, in the same order writeToParcel emits
     * them.
     */
    private VersionData(Parcel in) {
        mProductId = in.readInt();
        mVersionId = ParcelUtils.readStringFromParcel(in);
        mUpgradeType = ParcelUtils.readStringFromParcel(in);
        mUrl = ParcelUtils.readStringFromParcel(in);
        mDesc = ParcelUtils.readStringFromParcel(in);
        mAddTime = ParcelUtils.readStringFromParcel(in);
        mNewVersionId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mProductId);
        ParcelUtils.writeStringToParcel(dest, mVersionId);
        ParcelUtils.writeStringToParcel(dest, mUpgradeType);
        ParcelUtils.writeStringToParcel(dest, mUrl);
        ParcelUtils.writeStringToParcel(dest, mDesc);
        ParcelUtils.writeStringToParcel(dest, mAddTime);
        dest.writeInt(mNewVersionId);
    }

    /**
     * Splits on a literal pipe, escaped because split takes a regex, and ends each piece with a
     * newline, so "a|b" gives "a\nb\n". Trailing empty pieces are dropped by split, so "a|" gives
     * "a\n". A null or empty description yields "".
     */
    public String getDesc() {
        StringBuffer sb = new StringBuffer();
        if (!TextUtils.isEmpty(mDesc)) {
            String[] descs = mDesc.split("\\|");
            for (String st : descs) {
                sb.append(st + "\n");
            }
        }
        return sb.toString();
    }
}
