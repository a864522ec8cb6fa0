/*
 * Wraps the phone-number request in an AbstractTask. doExecute sends the mTel value from the given
 * SetPhoneParams through the HTTP requester's setUserTel, and the Result goes to the listener.
 */
package com.draronia.abbus.personalcenter;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.types.Result;
import com.draronia.common.task.AbstractTask;
import com.draronia.common.task.TaskListener;

public class SetUserTelTask extends AbstractTask<Result> {

    SetPhoneActivity.SetPhoneParams mSetPhoneParasm;

    public SetUserTelTask(SetPhoneActivity.SetPhoneParams setPhoneParams, TaskListener<Result> listener) {
        super(listener);
        mSetPhoneParasm = setPhoneParams;
    }

    @Override
    protected Result doExecute() throws Exception {
        // Only the mTel field is read. A null params object would throw here, inside the task.
        return AbbusApplication.getInstance().getHttpRequester().setUserTel(mSetPhoneParasm.mTel);
    }
}
