/*
 * Background task that asks the application's HTTP requester for the lines near a coordinate in a
 * city. The constructor stores the city and the coordinate string and hands the listener to
 * AbstractTask. doExecute returns the NearbyLineDataList result unchanged and lets exceptions
 * propagate to AbstractTask.
 */
package com.draronia.abbus.communityreport;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.common.task.AbstractTask;
import com.draronia.common.task.TaskListener;

/**
 * Get nearby lines list task
 */
public class GetNearbyLinesTask extends AbstractTask<NearbyLineDataList> {

    /** city name */
    private String mCity;

    /** 经纬度站点（lon,lat格式） */
    private String mStationXY;

    /**
     * Constructor.
     * 
     * @param listener
     * @param city
     * @param stationXY
     */
    public GetNearbyLinesTask(TaskListener<NearbyLineDataList> listener,
            String city, String stationXY) {
        super(listener);
        mCity = city;
        mStationXY = stationXY;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.draronia.common.task.AbstractTask#doExecute()
     */
    @Override
    protected NearbyLineDataList doExecute() throws Exception {
        return AbbusApplication.getInstance().getHttpRequester()
                .getNearbyLines(mCity, mStationXY);
    }
}
