/*
 * Collects a parsed status response: the HTTP status and message plus the from and to lists.
 * BusstatParser fills only these three, not the string fields.
 */
package com.draronia.abbus.types;

import com.draronia.common.types.AbType;
import com.draronia.common.types.HttpResult;

import java.util.ArrayList;

public class BusstatResult implements AbType {
    public HttpResult mHttpResult = new HttpResult();
    public String city;
    public String start;
    public String end;
    public String startxy;
    public String endxy;
    
    public ArrayList<BusstatData> mFrom = new ArrayList<BusstatData>();
    public ArrayList<BusstatData> mTo = new ArrayList<BusstatData>();

}
