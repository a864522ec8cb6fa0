/*
 * Sends the user to ChatActivity with the help-desk user id once the chat service and the app
 * login allow it. preGotoCorrectSession restarts the chat manager and shows a toast if the chat
 * service is not logged in. If the app is not logged in, it offers a dialog to continue
 * anonymously or to log in. Logging in is launched for a result with request code 10. The host
 * activity must forward onActivityResult to calledInActivityResultFunc, which then opens the chat.
 * mBundle carries the extras across that round trip.
 */
package com.draronia.common.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.ChatActivity;
import com.draronia.abbus.huanxin.HuanXinLoginManager;
import com.draronia.abbus.personalcenter.UserLoginActivity;
import com.draronia.abbus.util.UIUtils;

/**
 * 聊天基类聊天界面的跳转统一管理
 */
public class CorrectControler {
    /**
     * Extras for the chat screen, set by setExtra or createCorrectDialog. They are read again
     * after login returns.
     */
    Bundle mBundle;
    Activity mActivity = null;
    private final static String TAG = "HUANXIN";

    public CorrectControler(Activity activity) {
        mActivity = activity;
    }

    public void setExtra(Bundle bundle) {
        mBundle = bundle;
    }

    /**
     * 跳转到聊天界面之前跟踪处理
     */
    public void preGotoCorrectSession() {
        if (!HuanXinLoginManager.getInstance().isLogin()) {
            HuanXinLoginManager.getInstance().initHuanxinManager();
            UIUtils.showShortToast(mActivity, "服务连接失败，请稍后重试");
            // Nothing is opened; the user has to try again.
            return;
        } else {
            if (!isLoginDraronia()) {
                // Request code 10 must match the code checked in calledInActivityResultFunc.
                createCorrectDialog("登录后纠错，可获得积分奖励哦！", 10, mBundle,
                        ChatActivity.class);
            } else {
                gotoChatActivity(mBundle, ChatActivity.class);
            }
        }
    }

    /**
     * calledInActivityResultFunc 跳回Activity里onActivityResult函数的处理代码
     * 
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public boolean calledInActivityResultFunc(int requestCode, int resultCode,
            Intent data) {
        boolean hasConsumed = false;
        // 用requestCode值来判断分情景处理onActivityResult
        if (requestCode == 10) {
            // This checks the login state rather than resultCode. A cancelled login leaves it
            // false, the chat is not opened, and the method returns false.
            if (isLoginDraronia()) {
                // 登录成功后进入聊天界面
                gotoChatActivity(mBundle, ChatActivity.class);
                hasConsumed = true;
            }
        }
        return hasConsumed;
    }

    private void log(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * 匿名提示对话框
     * 
     * @param msg
     */
    public void createCorrectDialog(String msg, final int requestCode,
            Bundle bundle, final Class<?> activity) {
        // Stored so the result handler can pass the same extras after login.
        mBundle = bundle;
        new AlertDialog.Builder(mActivity).setTitle("提示").setMessage(msg)
                .setPositiveButton("匿名继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        gotoChatActivity(mBundle, activity);
                        dialog.dismiss();
                    }
                }).setNegativeButton("立即登录", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        gotoLoginActivity(requestCode);
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * gotoChatActivity 跳转到聊天界面的函数处理
     * 
     * @param bundle
     * @param activity
     */
    public void gotoChatActivity(Bundle bundle, Class<?> activity) {
        Intent intentToCorrect = new Intent(mActivity, activity);
        if (bundle != null)
            intentToCorrect.putExtras(bundle);
        // This is put after putExtras, so any userId in the bundle is replaced.
        intentToCorrect.putExtra("userId", "helpdesk");
        mActivity.startActivity(intentToCorrect);
    }

    private void gotoLoginActivity(int requestCode) {
        Intent intent = new Intent(mActivity, UserLoginActivity.class);
        // The result goes to the host activity's onActivityResult.
        mActivity.startActivityForResult(intent, requestCode);
    }

    public boolean isLoginDraronia() {
        return AbbusApplication.getInstance().getSettingsManager().isLogin();
    }
}
