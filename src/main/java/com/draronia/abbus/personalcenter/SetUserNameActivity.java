/*
 * Lets the user change the nickname. Entered text is validated with RegTools.CheckScreenName, then
 * sent by SetUserNameTask behind a progress-dialog listener. On success the cached user gets the
 * new name and has the edit flag cleared, it is saved, a refresh broadcast is sent and the screen
 * closes. Failures are toasted and the screen stays open.
 */
package com.draronia.abbus.personalcenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.draronia.abbus.app.baseactivity.BaseActivity;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.types.ABUser;
import com.draronia.abbus.types.Result;
import com.draronia.abbus.util.RegTools;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.task.ProgressDialogTaskListener;
import com.draronia.common.util.NotificationsUtil;

/**
 * 设置用户名
 * 
 */
public class SetUserNameActivity extends BaseActivity {
    private Activity mActivity = this;

    private EditText mNickEt;

    private Button mSubmitBtn;

    /**
     * Kept so that a new submit can cancel the previous task before starting another.
     */
    private SetUserNameTask mSetNickTask;

    private ABUser mUser;

    /**
     * Set in doSubmit and read both when building params and when saving the user after success.
     */
    private String mNewUserName = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUser = AbbusApplication.getInstance().getSettingsManager().getUser();
        setContentView(R.layout.activity_set_user_name);
        setTitle("昵称修改");
        findView();
        ensureUi();
    }

    /**
     * 页面关闭时关闭键盘
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the keyboard whenever the screen is destroyed, whatever the path that closed it.
        UIUtils.dismissInputmethod(this);
    }

    private void findView() {
        mNickEt = (EditText) findViewById(R.id.nickEt);

        mSubmitBtn = (Button) findViewById(R.id.submitBtn);
    }

    private void ensureUi() {
        ensureNickView();
        ensureSubmitView();
    }

    private void ensureNickView() {
        // 昵称输入框不预填当前昵称
        String userName = mUser.getUserName();
        if (!TextUtils.isEmpty(userName)) {
        }
    }

    private void ensureSubmitView() {
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSubmit();
            }
        });
    }

    /**
     * 处理按钮响应
     */
    private void doSubmit() {
        // Unlike the password and phone screens, the text is not trimmed, so surrounding spaces
        // reach the validator and the request.
        mNewUserName = mNickEt.getText().toString();
        if (checkUserName(mNewUserName)) {
            // The keyboard is hidden only when validation passes, before the progress dialog
            // appears.
            UIUtils.dismissInputmethod(this);
            submit();
        }
    }

    /**
     * 检查用户名是否合法
     */
    private boolean checkUserName(String userName) {
        RegTools.CheckScreenName checkUserName = new RegTools.CheckScreenName(userName);
        if (!checkUserName.isValid()) {
            UIUtils.showShortToast(mActivity, checkUserName.getErrorMsg());
            return false;
        }

        return true;
    }

    /**
     * 提交用户名
     */
    private void submit() {
        if (mSetNickTask != null) {
            // Cancelling with interruption allowed stops an earlier request from finishing after a
            // newer one has been sent.
            mSetNickTask.cancel(true);
        }
        mSetNickTask = new SetUserNameTask(new SetUserNameTaskListener(mActivity, R.string.prompt,
                R.string.setting_user_name), getParams_2());
        mSetNickTask.execute();
    }

    private SetUserNameTask.SetNickTaskParams getParams_2() {
        SetUserNameTask.SetNickTaskParams params = new SetUserNameTask.SetNickTaskParams();
        params.mUserName = mNewUserName;
        return params;
    }

    /**
     * 更新用户信息后，发送广播通知个人中心更新个人信息
     */
    private void sendRefreshUserBroadcast() {
        Intent intent = new Intent("ACTION_REFRESH_USER");
        sendBroadcast(intent);
    }

    /**
     * 设置昵称成功后，将用户的可修改昵称选项设置为false,并保存新昵称
     */
    private void refreshUserAfterSetUserNameSuccess() {
        // Clearing the flag records that the name has been used. The user is saved before the
        // broadcast so receivers read the new name.
        mUser.setCanEditName(false);
        mUser.setUserName(mNewUserName);
        AbbusApplication.getInstance().getSettingsManager().setUser(mUser);
    }

    private class SetUserNameTaskListener extends ProgressDialogTaskListener<Result> {

        public SetUserNameTaskListener(Activity act, int titleId, int messsageRawId) {
            super(act, titleId, messsageRawId);
        }

        @Override
        protected void processResult(Result result, Exception e) {
            if (e != null) {
                NotificationsUtil.ToastReasonForFailure(mActivity, e);
            }

            // A null result with no exception neither toasts nor closes the screen.
            if (e == null && result != null) {
                UIUtils.dismissInputmethod(mActivity);
                UIUtils.showShortToast(mActivity, "昵称修改成功");
                refreshUserAfterSetUserNameSuccess();
                sendRefreshUserBroadcast();
                finish();
            }
        }

        @Override
        protected void processResult(Result result) {

        }

        @Override
        public void onCancel(DialogInterface dialog) {
        }
    }
}
