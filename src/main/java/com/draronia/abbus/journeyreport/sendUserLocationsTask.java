/*
 * Sends one location string to the server through the application-wide HttpRequester and returns
 * the server's Result. The string is fixed at construction and used when AbstractTask calls
 * doExecute.
 */
package com.draronia.abbus.journeyreport;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.common.http.HttpRequester;
import com.draronia.common.task.AbstractTask;
import com.draronia.common.task.TaskListener;

public class sendUserLocationsTask extends AbstractTask<com.draronia.abbus.types.Result> {

    String mLocationInfo;

    public sendUserLocationsTask(TaskListener<com.draronia.abbus.types.Result> taskListener,
            String locationInfo) {
        super(taskListener);
        this.mLocationInfo = locationInfo;
    }

    @Override
    protected com.draronia.abbus.types.Result doExecute() throws Exception {
        HttpRequester httpRequester = AbbusApplication
                .getInstance().getHttpRequester();
        // Any exception from the request leaves doExecute, which declares throws Exception.
        return httpRequester.sendUserLocations2Server(mLocationInfo);

    }

}
