/*
 * Replays a fixed track of coordinates as Android Location objects, one per call, for testing
 * without real positioning. A single instance is made when the class loads. Its constructor parses
 * the embedded track and precomputes each point's time offset from the first point. nextLocation
 * walks the points with a cursor that reSet rewinds.
 */
package com.draronia.abbus.journeyreport;

import android.location.Location;

import com.draronia.abbus.trace.P;

public class TestCoor {
    private static TestCoor mInstance;
    /**
     * Entries are separated by ';' and each is written as 'longitude,latitude@epoch milliseconds',
     * the layout the three getters below parse.
     */
    private String coor ="116.407957,39.991325@1408962113178;116.407957,39.997769@1408962197746;116.408129,40.001517@1408962210202;116.408129,40.005331@1408962231258;116.408215,40.008552@1408962239207;116.411562,40.009604@1408962264635;116.416626,40.012759@1408962277665;116.417227,40.016506@1408962284563;116.417742,40.021699@1408962298886;116.417913,40.026234@1408962312213;116.418343,40.028732@1408962327267;116.418171,40.032478@1408962356516;116.416454,40.037341@1408962356516";    
    private  int i = 0;
    private  long mCurrentTime ;
    String[] coors ;
    private Long[] offsetTime ;

    static {
        mInstance = new TestCoor();
    }

    private TestCoor() {
        mCurrentTime = System.currentTimeMillis();
        coors = coor.split(";");
        offsetTime = new Long[coors.length];
        for(int i = 0; i < coors.length; i++) {
            // Offsets are relative to the first entry, so the second entry gets 1408962197746 -
            // 1408962113178 = 84568 ms.
            offsetTime[i] = getTimeFromCoors(i)-  getTimeFromCoors(0);
        }
    }

    public static TestCoor instance() {
        return mInstance;
    }

    public Location nextLocation() {
        Location location = new Location("");
        // Past the end, the cursor is pulled back to the last point, so further calls keep
        // returning the final position with the final offset.
        if (i >=coors.length) {
            P.p("已经到头了坐标。。。。。。。。。。。。。");
            i = coors.length -1;
        }
        double lng = Double.parseDouble(getLngFromCoors(i));
        double lat = Double.parseDouble(getLatFromCoors(i));
        location.setLongitude(lng);
        location.setLatitude(lat);
        // The time is shifted to start from construction or the last reSet while keeping the
        // recorded gaps between points.
        location.setTime(mCurrentTime+offsetTime[i]);
        i++;
        return location;
    }

    private  String getLngFromCoors(int i) {
        return coors[i].split("@")[0].split(",")[0];
    }
    
    private  String getLatFromCoors(int i) {
        return coors[i].split("@")[0].split(",")[1];
    }

    private  long getTimeFromCoors(int i) {
        return Long.parseLong(coors[i].split("@")[1]);
    }

    public void reSet() {
        i = 0;
        mCurrentTime = System.currentTimeMillis();
    }
}
