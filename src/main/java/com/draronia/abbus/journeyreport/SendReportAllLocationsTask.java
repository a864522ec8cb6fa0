/*
 * Background task that uploads the full track of one journey report: doExecute hands the parameter
 * object to the application's shared HttpRequester and returns its Result. The parameter carries
 * the journey id, the end reason and the location list, which getAllLocations flattens into a
 * single string for the request.
 */
package com.draronia.abbus.journeyreport;

import android.location.Location;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.common.http.HttpRequester;
import com.draronia.common.task.AbstractTask;
import com.draronia.common.task.TaskListener;

import java.util.List;

/**
 * 发送某个行程上报的所有轨迹点.
 * 
 * 
 */
public class SendReportAllLocationsTask extends AbstractTask<com.draronia.abbus.types.Result> {

    private SendReportAllLocationsTaskParam mParam;

    public SendReportAllLocationsTask(TaskListener<com.draronia.abbus.types.Result> taskListener, SendReportAllLocationsTaskParam param) {
        super(taskListener);
        mParam = param;
    }

    @Override
    protected com.draronia.abbus.types.Result doExecute() throws Exception {
        HttpRequester httpRequester = AbbusApplication.getInstance().getHttpRequester();
        return httpRequester.sendReportAllLocations(mParam);
    }

    public static class SendReportAllLocationsTaskParam {
        // 行程ID
        public String mId;
        // 上报的轨迹点串
        private List<Location> mAllLocations;
        // 行程结束的方式
        public String endReason;

        public void setLocations(List<Location> allLocations) {
            mAllLocations = allLocations;
        }

        /**
         * Formats each point as "longitude,latitude@seconds" joined by ";", cutting milliseconds
         * to whole seconds; e.g. times of 5000 and 65999 ms become 5 and 65. setLocations must be
         * called first because the list starts null, and an empty list gives an empty string.
         */
        public String getAllLocations() {
            StringBuffer sb = new StringBuffer();
            for (Location location : mAllLocations) {
                sb.append(location.getLongitude());
                sb.append(",");
                sb.append(location.getLatitude());
                sb.append("@");
                sb.append(location.getTime() / 1000);
                sb.append(";");
            }
            // Drops the ";" left after the last point.
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            return sb.toString();
        }
    }

}
