/*
 * Tags where something came from with a single string; the tag can pass through a Parcel, and
 * isFrom compares two origins.
 */
package com.draronia.abbus.types;

import android.os.Parcel;
import android.os.Parcelable;

import com.draronia.common.types.AbType;
import com.draronia.common.util.ParcelUtils;

/**
 * @function:标识来源位置
 * 
 */
public class Where implements AbType, Parcelable {
    /**
     * Defaults to an empty string, but the public constructor overwrites it with whatever is
     * passed, including null.
     */
    private String mWhere = "";

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeStringToParcel(dest, mWhere);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private Where(Parcel source) {
        mWhere = ParcelUtils.readStringFromParcel(source);
    }

    public Where(String string) {
        mWhere = string;
    }

    public static final Creator<Where> CREATOR = new Creator<Where>() {
        public Where createFromParcel(Parcel in) {
            return new Where(in);
        }

        public Where[] newArray(int size) {
            return new Where[size];
        }
    };

    /**
     * Returns false for a null argument. Otherwise it calls equals on the argument's string, which
     * throws if that string is null.
     */
    public boolean isFrom(Where where) {
        return (where == null) ? false : where.mWhere.equals(mWhere);
    }

}
