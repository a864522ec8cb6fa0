/*
 * Task that fetches low-carbon travel records through the application's HTTP requester, passing
 * the page and num values in that order, and returns the UserTravelResultList for the listener
 * given at construction.
 */
package com.draronia.abbus.greentrip;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.common.task.AbstractTask;
import com.draronia.common.task.TaskListener;

public class GetUserTravelListTask extends AbstractTask<UserTravelResultList> {
    private int mNum;
    private int mPage;

    public GetUserTravelListTask(TaskListener<UserTravelResultList> taskListener, int page, int num) {
        super(taskListener);
        mPage = page;
        mNum = num;
    }

    @Override
    protected UserTravelResultList doExecute() throws Exception {
        UserTravelResultList travelResultList = AbbusApplication.getInstance().getHttpRequester().getLowCarbon(mPage, mNum);
        return travelResultList;
    }
}
