/*
 * Plain record of one city's next-bus data: a version, line strings and an update timestamp.
 */
package com.draronia.abbus.types;

import com.draronia.common.types.AbType;

public class NextBusItem implements AbType {

    public int mVersion;
    public String mCity;
    public String mLines;
    public String mDetailLines;
    public long updateTime;

    public NextBusItem() {
        mVersion = 0;
    }

}
