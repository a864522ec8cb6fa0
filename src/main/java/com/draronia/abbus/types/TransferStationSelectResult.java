/*
 * Holds the candidate start and end stations of a transfer route query, together with the query's
 * city, endpoints, sources and coordinates.
 */
package com.draronia.abbus.types;

import com.draronia.common.http.cache.Cacheable;
import com.draronia.common.types.AbType;
import com.draronia.common.types.HttpResult;
import com.draronia.common.util.ArrayUtils;

import java.util.ArrayList;

/**
 * @function:换乘路线的结果
 *
 */
public class TransferStationSelectResult implements AbType, Cacheable {
    public HttpResult mHttpResult = new HttpResult();
    
    public ArrayList<BusstatData> mFrom = new ArrayList<BusstatData>();
    public ArrayList<BusstatData> mTo = new ArrayList<BusstatData>();
    public String city;
    public String start;
    public String end;
    /**
     * Both source markers default to 1.
     */
    public int fromSource = 1;
    public int toSource = 1;
    
    public String startxy;
    public String endxy;
    
    /**
     * Only cacheable when both candidate lists have entries; if either side is empty, the result
     * is not cached.
     */
    @Override
    public boolean isCacheable() {
        return !ArrayUtils.isEmpty(mFrom) && !ArrayUtils.isEmpty(mTo);
    }

}
