/*
 * Request task for the joinable score task list. The constructor stores type, city and the int
 * values p and pn. doExecute converts the ints to strings, passes all four to the HTTP requester,
 * and returns its ScoreTaskList to the AbstractTask machinery.
 */
package com.draronia.abbus.self;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.common.task.AbstractTask;
import com.draronia.common.task.TaskListener;

public class GetCanJoinTask extends AbstractTask<ScoreTaskList> {
    
    private int mType, p, pn;
    private String mCity;
    
    public GetCanJoinTask(TaskListener<ScoreTaskList> listener, int type, String city, int p, int pn) {
        super(listener);
        this.mType = type;
        this.mCity = city;
        this.p = p;
        this.pn = pn;
    }

    @Override
    protected ScoreTaskList doExecute() throws Exception {
        return AbbusApplication.getInstance().getHttpRequester().getCanJonTask(mCity, String.valueOf(mType), String.valueOf(p), String.valueOf(pn));
    }
    
}
