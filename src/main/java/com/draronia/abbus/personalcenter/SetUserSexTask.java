/*
 * Wraps the sex-change request in an AbstractTask. The int code given to the constructor is sent
 * through the HTTP requester's setUserSex, and its Result goes to the listener.
 */
package com.draronia.abbus.personalcenter;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.types.Result;
import com.draronia.common.task.AbstractTask;
import com.draronia.common.task.TaskListener;

public class SetUserSexTask extends AbstractTask<Result> {
    
    private int mSex;
    
    public SetUserSexTask(int sex, TaskListener<Result> listener) {
        super(listener);
        mSex = sex;
    }

    @Override
    protected Result doExecute() throws Exception {
        System.out.println("ChangeSexTask 1");
        // Sends the raw code; no range check is done here.
        return AbbusApplication.getInstance().getHttpRequester().setUserSex(mSex);
    }

}
