/*
 * Bundles every input of a transfer search so it can pass between components as a Parcelable.
 * writeToParcel and the private Parcel constructor must handle the same fields in the same order,
 * because the parcel carries no field names. A new field has to be added at the matching position
 * in both. CREATOR rebuilds instances through that constructor.
 */
package com.draronia.abbus.transfer;

import android.os.Parcel;
import android.os.Parcelable;

import com.draronia.abbus.types.POI;
import com.draronia.common.types.AbType;
import com.draronia.common.util.ParcelUtils;

public class TransferSearchParams implements AbType, Parcelable {
    public String mStrOfStartEdit;
    public String mStrOfEndEdit;
    /**
     * Both flags start false; the other fields start null until a caller sets them.
     */
    public boolean mForceOnline = false;
    public boolean mIsSearchHome = false;
    public POI mStartPOI;
    public POI mEndPOI;
    public String mLogSrc;
    public String mTime;
    public boolean mIsQuestNextBus;
    public TransferList data;
    public boolean mIsHasSubway;
    
    public TransferSearchParams() {
        
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Strings and booleans go through ParcelUtils, while the POIs and the TransferList are
        // nested as Parcelables with the same flags.
        ParcelUtils.writeStringToParcel(out, mStrOfStartEdit);
        ParcelUtils.writeStringToParcel(out, mStrOfEndEdit);
        ParcelUtils.writeBooleanToParcel(out, mForceOnline);
        ParcelUtils.writeBooleanToParcel(out, mIsSearchHome);
        out.writeParcelable(mStartPOI, flags);
        out.writeParcelable(mEndPOI, flags);
        ParcelUtils.writeStringToParcel(out, mLogSrc);
        ParcelUtils.writeStringToParcel(out, mTime);
        ParcelUtils.writeBooleanToParcel(out, mIsQuestNextBus);
        out.writeParcelable(data, flags);
        ParcelUtils.writeBooleanToParcel(out, mIsHasSubway);
    }
    
    private TransferSearchParams(Parcel in) {
        mStrOfStartEdit = ParcelUtils.readStringFromParcel(in);
        mStrOfEndEdit = ParcelUtils.readStringFromParcel(in);
        mForceOnline = ParcelUtils.readBooleanFromParcel(in);
        mIsSearchHome = ParcelUtils.readBooleanFromParcel(in);
        // Nested Parcelables are read with their own class's loader, so the reader can find the
        // POI and TransferList creators.
        mStartPOI = in.readParcelable(POI.class.getClassLoader());
        mEndPOI = in.readParcelable(POI.class.getClassLoader());
        mLogSrc = ParcelUtils.readStringFromParcel(in);
        mTime = ParcelUtils.readStringFromParcel(in);
        mIsQuestNextBus = ParcelUtils.readBooleanFromParcel(in);
        data = in.readParcelable(TransferList.class.getClassLoader());
        mIsHasSubway = ParcelUtils.readBooleanFromParcel(in);
    }

    public static final Parcelable.Creator<TransferSearchParams> CREATOR = new Parcelable.Creator<TransferSearchParams>() {

        @Override
        public TransferSearchParams createFromParcel(Parcel source) {
            return new TransferSearchParams(source);
        }

        @Override
        public TransferSearchParams[] newArray(int size) {
            return new TransferSearchParams[size];
        }
    };
}
