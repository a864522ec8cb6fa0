/*
 * Holds a station to report on plus a reminder flag that defaults to false, and exposes the
 * station's name through a pass-through getter.
 */
package com.draronia.abbus.types;

import com.draronia.abbus.station.Station;
import com.draronia.common.types.AbType;

public class ReportStationData implements AbType {

    public Station mStation;
    public boolean isReminder = false;

    public String getStationName() {
        return mStation.mStationName;
    }
}
