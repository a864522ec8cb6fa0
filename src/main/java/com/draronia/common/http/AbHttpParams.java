/*
 * Holds HTTP connection settings: stale checking, connection and socket timeouts, and buffer size.
 * As a Parcelable they can be passed through an Android Parcel, and CREATOR rebuilds an instance
 * through the private Parcel constructor.
 */
package com.draronia.common.http;

import android.os.Parcel;
import android.os.Parcelable;

import com.draronia.common.types.AbType;
import com.draronia.common.util.ParcelUtils;

public class AbHttpParams implements AbType, Parcelable {
    
    public boolean mStaleCheckingEnabled;
    public int mConnectionTimeout;
    public int mSocketTimeout;
    public int mSocketBufferSize;

    public AbHttpParams() {
    }

    /**
     * The boolean goes through the ParcelUtils helper rather than a Parcel method, and
     * writeToParcel uses the matching writer.
     */
    private AbHttpParams(Parcel in) {
        mStaleCheckingEnabled = ParcelUtils.readBooleanFromParcel(in);
        mConnectionTimeout = in.readInt();
        mSocketTimeout = in.readInt();
        mSocketBufferSize = in.readInt();
    }

    /**
     * Field order must match the private constructor exactly, because a Parcel is read by position
     * and reordering either side puts values into the wrong fields.
     */
    public void writeToParcel(Parcel out, int flags) {
        ParcelUtils.writeBooleanToParcel(out, mStaleCheckingEnabled);
        out.writeInt(mConnectionTimeout);
        out.writeInt(mSocketTimeout);
        out.writeInt(mSocketBufferSize);
    }

    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AbHttpParams> CREATOR = new Parcelable.Creator<AbHttpParams>() {
        public AbHttpParams createFromParcel(Parcel in) {
            return new AbHttpParams(in);
        }

        public AbHttpParams[] newArray(int size) {
            return new AbHttpParams[size];
        }
    };
}
