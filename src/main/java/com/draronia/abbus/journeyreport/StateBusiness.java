/*
 * Decides whether a journey report should enter its ending phase by testing the current location
 * against two stops held by ReportStateManager: the user's chosen end station and the line's
 * terminal. Both checks hand the geometry to ReportUtils and log when they fire.
 */
package com.draronia.abbus.journeyreport;

import android.location.Location;

import com.draronia.abbus.trace.P;

public class StateBusiness {

    /**
     * 到达或经过终点站
     */
    public boolean isArrivedOrPassEndStation(Location location,
            ReportStateManager context) {
        // The user's end station is tested first; when it matches, the || skips the line-end test
        // and its log line.
        return isArrivedOrPassUserEndStation(location, context)
                || isArrivedOrPassLineEndStation(location, context);
    }

    public boolean isArrivedOrPassUserEndStation(Location location,
            ReportStateManager context) {
        boolean result = false;

        if (ReportUtils.isArrivedOrPassStation(context.getLine(), location,
                context.getUserEndStation())) {
            // The distance feeds only the log message; the result depends solely on
            // isArrivedOrPassStation.
            double distance = ReportUtils.current2NextStationDistance(location,
                    (context.getUserEndStation()));
            result = true;
            print("到达用户终点，进入结束播报:" + distance);
        }
        return result;
    }

    public boolean isArrivedOrPassLineEndStation(Location location,
            ReportStateManager context) {
        boolean result = false;

        if (ReportUtils.isArrivedOrPassStation(context.getLine(), location,
                context.getLineEndStation())) {
            double distance = ReportUtils.current2NextStationDistance(location,
                    (context.getLineEndStation()));
            result = true;
            print("到达线路终点，进入结束播报:" + distance);
        }
        return result;
    }

    private void print(String message) {
        P.log2File(message);
    }
}
