/*
 * Pairs the HTTP status with the parsed LineData, which CreateFromSQLData takes from mData.
 */
package com.draronia.abbus.types;

import com.draronia.common.types.AbType;
import com.draronia.common.types.HttpResult;

public class LineResult implements AbType {
    public HttpResult mHttpResult = new HttpResult();
    public LineData mData = new LineData();
}
