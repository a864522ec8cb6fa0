/*
 * Account-and-password login that names its login type, checks the stored account and password
 * with a toast on failure, and passes its type string to the shared final login step.
 */
package com.draronia.abbus.personalcenter;

import android.app.Activity;
import android.text.TextUtils;

import com.draronia.abbus.types.LoginParams;
import com.draronia.abbus.util.RegTools;
import com.draronia.abbus.util.UIUtils;

public class DraroniaLogin extends LoginType {

    public DraroniaLogin(LoginParams loginParams, Activity activity) {
        mLoginParasm = loginParams;
        mActivity = activity;
    }

    @Override
    public String getLoginType() {
        // The same string is what login hands to execFinalLoginStep.
        return "ACCOUNT_TYPE_DRARONIA";
    }

    @Override
    protected int checkLoginParams(String text) {
        // Returns 0 only when the account is non-empty and the password passes CheckPw; any
        // failure shows one toast and leaves 1.
        int ret = 1;
        if (TextUtils.isEmpty(mLoginParasm.getAccount())) {
            UIUtils.showShortToast(mActivity, "用户名不能为空");
        } else {
            // The same password is passed as both arguments, and the checker's error message is
            // what the toast shows.
            RegTools.CheckPw checkPw = new RegTools.CheckPw(mLoginParasm.mPwd, mLoginParasm.mPwd);
            if (!checkPw.isValid()) {
                UIUtils.showShortToast(mActivity, checkPw.getErrorMsg());
            } else {
                ret = 0;
            }
        }
        return ret;
    }

    @Override
    public void login() {
        execFinalLoginStep(getLoginType());
    }

}
