/*
 * Background task that fetches offline-data information through the application's HTTP requester.
 * The params are stored at construction, and doExecute passes them to getOfflineData and returns
 * the resulting OfflineDataList. The listener is handed on to AbstractTask.
 */
package com.draronia.abbus.offlinedata;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.common.task.AbstractTask;
import com.draronia.common.task.TaskListener;
import com.draronia.common.types.AbType;

/**
 * get offline data task
 * 
 * @see OfflineData
 * 
 */
public class GetOfflineDataTask extends AbstractTask<OfflineDataList> {

    public static class GetOfflineDataTaskParams implements AbType {

        /**
         * City string carried in the params object that is passed whole to the requester.
         */
        public String mCityStr;
    }

    private GetOfflineDataTaskParams mParams;

    public GetOfflineDataTask(TaskListener<OfflineDataList> listener,
            GetOfflineDataTaskParams params) {
        super(listener);
        this.mParams = params;
    }

    @Override
    protected OfflineDataList doExecute() throws Exception {
        return AbbusApplication.getInstance().getHttpRequester()
                .getOfflineData(mParams);
    }

}
