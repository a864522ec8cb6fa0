/*
 * Pairs the HTTP status with the parsed StationData, which CreateFromSQLData reads from mData;
 * mQuery holds a query string.
 */
package com.draronia.abbus.types;

import com.draronia.common.types.AbType;
import com.draronia.common.types.HttpResult;

public class StationResult implements AbType {
    public HttpResult mHttpResult = new HttpResult();
    public StationData mData = new StationData();
    public String mQuery ;
}
