/*
 * Wraps the set-password request in an AbstractTask. doExecute hands the params to the
 * application's HTTP requester through setPassWord and returns its Result to the listener.
 */
package com.draronia.abbus.personalcenter;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.types.Result;
import com.draronia.common.task.AbstractTask;
import com.draronia.common.task.TaskListener;
import com.draronia.common.types.AbType;

public class SetPasswordTask extends AbstractTask<Result> {

    private SetPasswordTaskParams mParams;

    public SetPasswordTask(TaskListener<Result> listener, SetPasswordTaskParams params) {
        super(listener);
        mParams = params;
    }

    @Override
    protected Result doExecute() throws Exception {
        Result result = AbbusApplication.getInstance().getHttpRequester().setPassWord(mParams);
        return result;
    }

    /**
     * Carries only the new password, which defaults to an empty string.
     */
    public static class SetPasswordTaskParams implements AbType {
        public String mNewPassWord = "";
    }
}
