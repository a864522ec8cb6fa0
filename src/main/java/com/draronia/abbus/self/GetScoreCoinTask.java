/*
 * Request task for one task id. doExecute forwards the stored tId to the HTTP requester's
 * getScoreCoinTask and returns the GetScoreCoinResult it produces.
 */
package com.draronia.abbus.self;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.common.task.AbstractTask;
import com.draronia.common.task.TaskListener;

public class GetScoreCoinTask extends AbstractTask<GetScoreCoinResult> {
    private long tId;
    
    public GetScoreCoinTask(TaskListener<GetScoreCoinResult> listener, long tId) {
        super(listener);
        this.tId = tId;
    }

    @Override
    protected GetScoreCoinResult doExecute() throws Exception {
        return AbbusApplication.getInstance().getHttpRequester().getScoreCoinTask(tId);
    }
    
}
