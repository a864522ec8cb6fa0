/*
 * Bundles an HTTP status with a TransferList payload so both travel as one Parcelable and can be
 * cached, which is allowed only for a successful response with a non-empty list.
 */
package com.draronia.abbus.transfer;

import android.os.Parcel;
import android.os.Parcelable;

import com.draronia.common.http.cache.Cacheable;
import com.draronia.common.types.AbType;
import com.draronia.common.types.HttpResult;
import com.draronia.common.util.ArrayUtils;

public class TransferListResult implements AbType, Cacheable, Parcelable {

    /**
     * Android rebuilds instances through this CREATOR, which delegates to the private Parcel
     * constructor.
     */
    public static final Creator<TransferListResult> CREATOR = new Creator<TransferListResult>() {

        @Override
        public TransferListResult createFromParcel(Parcel source) {
            return new TransferListResult(source);
        }

        @Override
        public TransferListResult[] newArray(int size) {
            return new TransferListResult[size];
        }
    };

    public HttpResult mHttpResult = new HttpResult();

    public TransferList mData = new TransferList();

    private TransferListResult(Parcel in) {
        // Fields must be read in the same order writeToParcel writes them, status first and then
        // the list, or unparceling mismatches.
        mHttpResult = in.readParcelable(HttpResult.class.getClassLoader());
        mData = in.readParcelable(TransferList.class.getClassLoader());
    }

    public TransferListResult() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean isCacheable() {
        // A failed response, or a successful one with an empty transfer list, is reported as not
        // cacheable.
        return mHttpResult.isSuccess() && !ArrayUtils.isEmpty(mData.transferList);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(mHttpResult, flags);
        out.writeParcelable(mData, flags);
    }

}
