/*
 * Bundles which kind of refresh happened, one of the two request constants, with the list of
 * indexes to refresh, stored as given.
 */
package com.draronia.abbus.types;

import com.draronia.common.types.AbType;

import java.util.List;

public class RealDataCallBackParams implements AbType {
    public static final int SINGLE_REQUEST = 0;
    public static final int ALL_REQUEST = 1;
    public int mType;
    public List<Integer> mRefreshIndexs = null;

    public RealDataCallBackParams(List<Integer> refreshIndexs, int type) {
        this.mRefreshIndexs = refreshIndexs;
        this.mType = type;
    }
}
