/*
 * Sina Weibo login: keeps the params and activity in inherited fields and returns the type string
 * that selects the Weibo branches.
 */
package com.draronia.abbus.personalcenter;

import android.app.Activity;

import com.draronia.abbus.types.LoginParams;

/**新浪微博登录
 */
public class SinaLogin extends SnsLoginAbstract{

    public SinaLogin(LoginParams loginParams, Activity activity) {
        mLoginParasm = loginParams;
        mActivity = activity;
    }
    @Override
    public String getLoginType() {
        return "ACCOUNT_TYPE_SINA_WEIBO";
    }
}
