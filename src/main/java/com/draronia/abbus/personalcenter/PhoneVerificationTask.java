/*
 * Runs a phone verification as an AbstractTask. Its doExecute sends the phone number and
 * verification code held in PhoneVerificationTaskParams through the application's HTTP requester
 * and returns the resulting PhoneVerificationResult.
 */
package com.draronia.abbus.personalcenter;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.common.task.AbstractTask;
import com.draronia.common.task.TaskListener;
import com.draronia.common.types.AbType;

public class PhoneVerificationTask extends AbstractTask<PhoneVerificationResult> {

    public static class PhoneVerificationTaskParams implements AbType {

        public String mPhone = "";

        public String mPhoneVerificationCode = "";

    }

    private PhoneVerificationTaskParams mParams;

    public PhoneVerificationTask(TaskListener<PhoneVerificationResult> listener, PhoneVerificationTaskParams goodsExchangeTaskParams) {
        super(listener);
        // The params object is kept by reference and read only when doExecute runs, so changes
        // made before then are what gets sent.
        mParams = goodsExchangeTaskParams;
    }

    @Override
    protected PhoneVerificationResult doExecute() throws Exception {
        return AbbusApplication.getInstance().getHttpRequester().phoneVerification(mParams);
    }

}
