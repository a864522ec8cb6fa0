/*
 * Sends one progress report for a bus journey to a server. SendReportTaskParam pairs a fixed
 * location with the ReportStateManager. SendReportTask passes that param to the application's
 * HttpRequester inside doExecute and returns its Result. The listener is handed to AbstractTask.
 */
package com.draronia.abbus.journeyreport;

import android.location.Location;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.station.Station;
import com.draronia.abbus.trace.P;
import com.draronia.abbus.types.Result;
import com.draronia.common.http.HttpRequester;
import com.draronia.common.task.AbstractTask;
import com.draronia.common.task.TaskListener;

public class SendReportTask extends AbstractTask<Result> {
    public static class SendReportTaskParam {
        Location mLocation;
        ReportStateManager mContext;

        public SendReportTaskParam(Location location, ReportStateManager context) {
            mLocation = location;
            mContext = context;
        }

        /**
         * Joins nine fields with '@': journey id, city, bus name, the stored fix as
         * 'longitude,latitude', next station name and coordinates, distance to that station,
         * instant velocity and average speed. The location is fixed when the param is built, but
         * the journey values and velocity are read from the manager each time this runs.
         */
        public String getParams() {
            JourneyReportData data = mContext.getJourneyReportData();
            StringBuffer sb = new StringBuffer();
            sb.append(data.mId);
            sb.append("@");
            sb.append(AbbusApplication.getInstance().getSettingsManager().getCity());
            sb.append("@");
            sb.append(data.mBusLine.busName);
            sb.append("@");
            sb.append(mLocation.getLongitude() + "," + mLocation.getLatitude());
            sb.append("@");
            // The next station is worked out from the stored location against the journey's bus
            // line, and its distance to that location is computed as well.
            Station station = ReportUtils.nextStation(data.mBusLine, mLocation);
            sb.append(station.mStationName);
            sb.append("@");
            sb.append(station.getLongLat());
            sb.append("@");
            sb.append(ReportUtils.current2NextStationDistance(mLocation, station));
            sb.append("@");
            sb.append(mContext.getInstantVelocity());
            sb.append("@");
            sb.append(data.getAverageSpeed());
            // Gone distance and gone time go only to the log file, not into the returned string.
            P.log2File("data.mTotalDistance = "
                    + data.getGoneDistance() + ", data.mElapsedTime = "
                    + data.getGoneTime());
            return sb.toString();
        }
    }

    private SendReportTaskParam mParam;

    public SendReportTask(SendReportTaskParam param,
            TaskListener<Result> listener) {
        super(listener);
        mParam = param;
    }

    @Override
    protected Result doExecute() throws Exception {
        HttpRequester requester = AbbusApplication.getInstance()
                .getHttpRequester();
        return requester.sendReort2Server(mParam);
    }

}
