package com.draronia.abbus.personalcenter;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.types.ABUser;
import com.draronia.abbus.types.LoginParams;
import com.draronia.common.task.AbstractTask;
import com.draronia.common.task.TaskListener;

public class UserLoginTask extends AbstractTask<ABUser> {

    private LoginParams mLoginParams;

    public UserLoginTask(TaskListener<ABUser> listener, LoginParams loginParams) {
        super(listener);
        mLoginParams = loginParams;
    }

    /**
     * Picks the request by login type: "ACCOUNT_TYPE_DRARONIA" uses account and password,
     * "ACCOUNT_TYPE_SESSION" uses the session params, and every other type, including both SNS
     * types, uses userLoginFromSns.
     */
    @Override
    protected ABUser doExecute() throws Exception {
        //登录
        return "ACCOUNT_TYPE_DRARONIA".equals(mLoginParams.getLoginType()) ? 
                AbbusApplication.getInstance().getHttpRequester().userLoginFromDraronia(mLoginParams.getAccount(), mLoginParams.mPwd, mLoginParams.getAccountType()) : 
                    "ACCOUNT_TYPE_SESSION".equals(mLoginParams.getLoginType()) ? AbbusApplication.getInstance().getHttpRequester().userLoginBySession(mLoginParams) : 
                        AbbusApplication.getInstance().getHttpRequester().userLoginFromSns(mLoginParams.getSnsId(), mLoginParams.getSns(), mLoginParams.mUserName, mLoginParams.mFaceUrl, mLoginParams.getSext());
    }

}
