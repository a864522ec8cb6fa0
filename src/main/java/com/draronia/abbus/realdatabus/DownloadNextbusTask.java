/*
 * Wraps one next-bus line request as an AbstractTask: doExecute takes the application-wide
 * HttpRequester and passes it the stored city parameters, returning its NextBusItemList or letting
 * any exception propagate to the task framework.
 */
package com.draronia.abbus.realdatabus;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.types.NextBusItemList;
import com.draronia.common.http.HttpRequester;
import com.draronia.common.task.AbstractTask;
import com.draronia.common.task.TaskListener;

public class DownloadNextbusTask extends AbstractTask<NextBusItemList>{
    
    private DownloadNextbusParams mDownloadNextbusParams;

    public DownloadNextbusTask(TaskListener<NextBusItemList> listener,
            DownloadNextbusParams parasm) {
        super(listener);
        mDownloadNextbusParams = parasm;
    }

    @Override
    protected NextBusItemList doExecute() throws Exception {
        HttpRequester httpRequester = AbbusApplication.getInstance()
                .getHttpRequester();
        return httpRequester.getNextbusLines(mDownloadNextbusParams);
    }

    /**
     * Carries only the city name, fixed at construction and read through getCity.
     */
    public static class DownloadNextbusParams {
        String mCity;

        public String getCity() {
            return mCity;
        }

        public DownloadNextbusParams(String city) {
            mCity = city;
        }

    }

}
