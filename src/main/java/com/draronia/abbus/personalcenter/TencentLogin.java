/*
 * QQ Connect login: keeps the params and activity in inherited fields and returns the type string
 * that selects the QZone branches.
 */
package com.draronia.abbus.personalcenter;

import android.app.Activity;

import com.draronia.abbus.types.LoginParams;

/**QQ联合登录
 */
public class TencentLogin extends SnsLoginAbstract {

    public TencentLogin(LoginParams loginParams, Activity activity) {
        mLoginParasm = loginParams;
        mActivity = activity;
    }
    @Override
    public String getLoginType() {
        return "ACCOUNT_TYPE_TENCENT_CONNECT";
    }
}
