/*
 * Wraps the nickname request in an AbstractTask. doExecute passes the params to the HTTP
 * requester's setNick and returns its Result to the listener.
 */
package com.draronia.abbus.personalcenter;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.types.Result;
import com.draronia.common.task.AbstractTask;
import com.draronia.common.task.TaskListener;
import com.draronia.common.types.AbType;

public class SetUserNameTask extends AbstractTask<Result> {
    private SetNickTaskParams mParams;

    public SetUserNameTask(TaskListener<Result> listener, SetNickTaskParams params) {
        super(listener);
        mParams = params;
    }

    @Override
    protected Result doExecute() throws Exception {
        Result result = AbbusApplication.getInstance().getHttpRequester().setNick(mParams);
        return result;
    }

    /**
     * Carries only the new name, which defaults to an empty string.
     */
    public static class SetNickTaskParams implements AbType {
        public String mUserName = "";
    }
}
