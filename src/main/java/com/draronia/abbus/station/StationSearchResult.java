/*
 * Carries the result of a station search: HTTP outcome, station list and query text, and can be
 * written to a Parcel. It counts as cacheable only when the request succeeded and the station list
 * is non-empty.
 */
package com.draronia.abbus.station;

import android.os.Parcel;
import android.os.Parcelable;

import com.draronia.common.http.cache.Cacheable;
import com.draronia.common.types.AbType;
import com.draronia.common.types.HttpResult;
import com.draronia.common.util.ArrayUtils;
import com.draronia.common.util.ParcelUtils;

public class StationSearchResult implements AbType, Cacheable, Parcelable {
    public HttpResult mHttpResult = new HttpResult();
    public StationList mData = new StationList();
    public String mQuery;
    
    public StationSearchResult() {
        super();
    }
    
    @Override
    public boolean isCacheable() {
        return mHttpResult.isSuccess() && !ArrayUtils.isEmpty(mData.stationlist);
    }
    
    /**
     * Reads the fields in exactly the order writeToParcel writes them (result, list, then query);
     * changing one order without the other would misread the parcel.
     */
    private StationSearchResult(Parcel in) {
        this.mHttpResult = in.readParcelable(HttpResult.class.getClassLoader());
        this.mData = in.readParcelable(StationList.class.getClassLoader());
        this.mQuery = ParcelUtils.readStringFromParcel(in);
    }
    
    public static final Creator<StationSearchResult> CREATOR = new Creator<StationSearchResult>() {
        @Override
        public StationSearchResult createFromParcel(Parcel source) {
            return new StationSearchResult(source);
        }

        @Override
        public StationSearchResult[] newArray(int size) {
            return new StationSearchResult[size];
        }
    };
    
    @Override
    public int describeContents() {
        // No special parcel contents are reported, so describeContents returns 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.mHttpResult, flags);
        dest.writeParcelable(this.mData, flags);
        ParcelUtils.writeStringToParcel(dest, this.mQuery);
    }
}
