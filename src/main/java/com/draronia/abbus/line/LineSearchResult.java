/*
 * Wraps an HttpResult and a LineList as one search result that can be cached and passed in a
 * Parcel. Both fields are written and read in the same order, HttpResult first.
 */
package com.draronia.abbus.line;

import android.os.Parcel;
import android.os.Parcelable;

import com.draronia.common.http.cache.Cacheable;
import com.draronia.common.types.AbType;
import com.draronia.common.types.HttpResult;
import com.draronia.common.util.ArrayUtils;

public class LineSearchResult implements AbType, Cacheable, Parcelable {
	
  public HttpResult mHttpResult = new HttpResult();
  public LineList mData = new LineList();
  public LineSearchResult() {
  }
  /**
   * The read order must match writeToParcel, or the fields would be swapped.
   */
  private LineSearchResult(Parcel in) {
    mHttpResult = in.readParcelable(HttpResult.class.getClassLoader());
    mData = in.readParcelable(LineList.class.getClassLoader());
  }
  public boolean isCacheable() {
    // Only a successful response with a non-empty line list is cached.
    return mHttpResult.isSuccess() && !ArrayUtils.isEmpty(mData.linelist);
  }
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(mHttpResult, flags);
    dest.writeParcelable(mData, flags);
  }
  @Override
  public int describeContents() {
    return 0;
  }
  public static final Creator<LineSearchResult> CREATOR =
	  new Creator<LineSearchResult>() {
      public LineSearchResult createFromParcel(Parcel in) {
        return new LineSearchResult(in);
      }

      public LineSearchResult[] newArray(int size) {
        return new LineSearchResult[size];
      }
    };
}
