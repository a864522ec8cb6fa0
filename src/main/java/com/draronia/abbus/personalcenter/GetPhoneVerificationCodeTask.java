/*
 * Runs the phone verification code request as a background task. The caller fills a params object
 * with a phone number, and doExecute hands it to the application's HTTP requester. The returned
 * Result then goes to the listener given to the constructor.
 */
package com.draronia.abbus.personalcenter;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.common.task.AbstractTask;
import com.draronia.common.task.TaskListener;
import com.draronia.common.types.AbType;

public class GetPhoneVerificationCodeTask extends
        AbstractTask<com.draronia.abbus.types.Result> {
    private GetPhoneVerificationCodeTaskParams mGoodsExchangeTaskParams;

    public GetPhoneVerificationCodeTask(
            TaskListener<com.draronia.abbus.types.Result> listener,
            GetPhoneVerificationCodeTaskParams goodsExchangeTaskParams) {
        super(listener);
        this.mGoodsExchangeTaskParams = goodsExchangeTaskParams;
    }

    @Override
    protected com.draronia.abbus.types.Result doExecute() throws Exception {

        return AbbusApplication.getInstance().getHttpRequester()
                .getPhoneVerificationCode(mGoodsExchangeTaskParams);
    }

    /**
     * Carries the phone number for the request; mPhone starts as an empty string, not null, when
     * the caller sets nothing.
     */
    public static class GetPhoneVerificationCodeTaskParams implements AbType {
        public String mPhone = "";
    }
}
