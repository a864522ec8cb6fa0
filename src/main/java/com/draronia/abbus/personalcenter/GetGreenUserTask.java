/*
 * Task whose doExecute returns the GetGreenUserResult from the application's HTTP requester, for
 * delivery to the TaskListener passed in.
 */
package com.draronia.abbus.personalcenter;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.common.task.AbstractTask;
import com.draronia.common.task.TaskListener;

public class GetGreenUserTask extends AbstractTask<GetGreenUserResult> {

    public GetGreenUserTask(TaskListener<GetGreenUserResult> l) {
        super(l);
    }

    @Override
    protected GetGreenUserResult doExecute() throws Exception {
        return AbbusApplication.getInstance().getHttpRequester().getGreenUser();
    }

}
