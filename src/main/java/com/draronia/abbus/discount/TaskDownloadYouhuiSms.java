/*
 * Task that asks the app's HTTP requester to send a discount by SMS. buyDiscountNew receives the
 * stored uid, discount id and phone number in that order, and its DownLoadYouhuiSmsResult is
 * returned to the listener given to AbstractTask.
 */
package com.draronia.abbus.discount;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.types.DownLoadYouhuiSmsResult;
import com.draronia.common.task.AbstractTask;
import com.draronia.common.task.TaskListener;

public class TaskDownloadYouhuiSms extends AbstractTask<DownLoadYouhuiSmsResult> {

    private String mUid;
    private String mDiscountId;
    private String mTel;

    public TaskDownloadYouhuiSms(final TaskListener<DownLoadYouhuiSmsResult> listener,
            final String uid, final String dealId, final String tel) {

        super(listener);
        // The constructor's dealId argument is stored as the discount id passed to the request.
        mDiscountId = dealId;
        mUid = uid;
        mTel = tel;
    }
    
    @Override
    protected DownLoadYouhuiSmsResult doExecute() throws Exception {
        DownLoadYouhuiSmsResult result = AbbusApplication.getInstance()
                .getHttpRequester().buyDiscountNew(mUid, mDiscountId, mTel);
        return result;
    }

}
