/*
 * Pairs an HttpResult with a cid string and carries both across a Parcel, writing the HttpResult
 * first as a nested Parcelable and the cid second, the same order in which the private Parcel
 * constructor reads them.
 */
package com.draronia.abbus.types;

import android.os.Parcel;
import android.os.Parcelable;

import com.draronia.common.types.AbType;
import com.draronia.common.types.HttpResult;
import com.draronia.common.util.ParcelUtils;

public class ActiveResult implements AbType, Parcelable {
    /**
     * Starts as a fresh HttpResult so a default-built instance has one; the Parcel constructor
     * replaces it with the one that was written.
     */
    public HttpResult httpResult = new HttpResult();
    public String cid;

    public ActiveResult() {}

    private ActiveResult( Parcel in ) {
        httpResult = in.readParcelable( HttpResult.class.getClassLoader() );
        cid = ParcelUtils.readStringFromParcel( in );
    }

    @Override
    public void writeToParcel( Parcel dest, int flags ) {
        dest.writeParcelable( httpResult, flags );
        ParcelUtils.writeStringToParcel( dest, cid );
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ActiveResult> CREATOR
                = new Parcelable.Creator<ActiveResult>() {

        @Override
        public ActiveResult createFromParcel( Parcel source ) {
            return new ActiveResult( source );
        }

        @Override
        public ActiveResult[] newArray( int size ) {
            return new ActiveResult[size];
        }
    };
}
