/*
 * Background task that sends the user id with old and new passwords through the app's HTTP
 * requester and returns its Result to the listener.
 */
package com.draronia.abbus.personalcenter;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.types.Result;
import com.draronia.common.task.AbstractTask;
import com.draronia.common.task.TaskListener;
import com.draronia.common.types.AbType;

public class UpdatePasswordTask extends AbstractTask<Result> {

    private UpdatePasswordTaskParams mParams;

    public UpdatePasswordTask(TaskListener<Result> listener, UpdatePasswordTaskParams params) {
        super(listener);
        mParams = params;
    }

    @Override
    protected Result doExecute() throws Exception {
        return AbbusApplication.getInstance().getHttpRequester().updatePassWord(mParams);
    }
    /**
     * Fields default to empty strings rather than null, so an unfilled params object still sends
     * values.
     */
    public static class UpdatePasswordTaskParams implements AbType {
        
        public String mUid = "";
        public String mOldPassWord = "";
        public String mNewPassWord = "";
    }
}
