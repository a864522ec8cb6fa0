/*
 * Lets the signed-in user either set a first password or change an existing one, choosing the mode
 * from the cached user's isCanEditPassWord flag. onCreate loads that user from the settings
 * manager. The title, the visible input panel and the submit behaviour are all derived from the
 * same flag. On submit the input is trimmed and validated, then a SetPasswordTask or an
 * UpdatePasswordTask runs behind a progress-dialog listener. On success the cached user is updated
 * and saved, a refresh broadcast is sent and the screen closes.
 */
package com.draronia.abbus.personalcenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.draronia.abbus.app.baseactivity.BaseActivity;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.types.ABUser;
import com.draronia.abbus.types.Result;
import com.draronia.abbus.util.RegTools;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.task.ProgressDialogTaskListener;
import com.draronia.common.util.NotificationsUtil;

public class SetPasswordActivity extends BaseActivity {
    /**
     * Holds this activity so that anonymous and inner classes can pass it as the context for
     * toasts, tasks and listeners.
     */
    private Activity mActivity = this;

    private LinearLayout mSetPasswordPanel;

    private LinearLayout mUpdatePasswordPanel;

    private EditText mNewPasswordEt;

    private EditText mOldPasswordEt;

    private EditText mSetPasswordEt;

    private Button mSubmitBtn;

    /**
     * Loaded once in onCreate. Every mode check and the success update go through this same
     * object.
     */
    private ABUser mUser;

    /**
     * Filled by checkPassword and read later by submit and refreshUserAfterSetPasswordSuccess. In
     * set mode both fields hold the same single input.
     */
    private String mOldPassWord = "";
    private String mNewPassWord = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setTitle and ensureUi, because both reach isCanEditPassWord, which
        // dereferences mUser.
        mUser = AbbusApplication.getInstance().getSettingsManager().getUser();
        setContentView(R.layout.activity_set_password);
        // Calls the private no-argument overload, which passes a mode-specific title to
        // Activity.setTitle.
        setTitle();
        findView();
        ensureUi();

    }

    /**
     * 判断是否可以设置密码
     * 
     * @return
     */
    private boolean isCanEditPassWord() {
        return mUser.isCanEditPassWord();
    }

    private void setTitle() {
        if (isCanEditPassWord()) {
            setTitle("设置密码");
        } else {
            setTitle("修改密码");
        }
    }

    private void findView() {
        mSetPasswordPanel = (LinearLayout) findViewById(R.id.setPasswordPanel);
        mSetPasswordEt = (EditText) findViewById(R.id.setPasswordEt);

        mUpdatePasswordPanel = (LinearLayout) findViewById(R.id.updatePasswordPanel);
        mOldPasswordEt = (EditText) findViewById(R.id.oldPasswordEt);
        mNewPasswordEt = (EditText) findViewById(R.id.newPasswordEt);

        mSubmitBtn = (Button) findViewById(R.id.submitBtn);
    }

    private void ensureUi() {
        ensureSetPasswordPanel();
        ensureUpdatePasswordPanel();
        ensureEnsureButton();

    }

    /**
     * This and ensureUpdatePasswordPanel use opposite branches of the same flag, so exactly one of
     * the two panels is visible.
     */
    private void ensureSetPasswordPanel() {
        if (isCanEditPassWord()) {
            mSetPasswordPanel.setVisibility(View.VISIBLE);
        } else {
            mSetPasswordPanel.setVisibility(View.GONE);
        }
    }

    private void ensureUpdatePasswordPanel() {
        if (isCanEditPassWord()) {
            mUpdatePasswordPanel.setVisibility(View.GONE);
        } else {
            mUpdatePasswordPanel.setVisibility(View.VISIBLE);
        }
    }

    private void ensureEnsureButton() {
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSumbit();
            }
        });
    }

    /**
     * 处理提交按钮
     */
    private void doSumbit() {
        if (checkPassword()) {
            submit();
        }
    }

    /**
     * 检查密码是否合法
     * 
     * @return
     */
    private boolean checkPassword() {
        // The input is trimmed first. For example, in set mode an entry of " abc123 " gives
        // "abc123" for both the old and the new value.
        if (isCanEditPassWord()) {
            mOldPassWord = mSetPasswordEt.getText().toString().trim();
            mNewPassWord = mOldPassWord;
        } else {
            mOldPassWord = mOldPasswordEt.getText().toString().trim();
            mNewPassWord = mNewPasswordEt.getText().toString().trim();
        }
        // Each checker receives the same string twice, so it validates a single value. The old
        // value is checked first. If it fails, its message is toasted and the new value is not
        // checked.
        RegTools.CheckPw checkPwd = new RegTools.CheckPw(mOldPassWord, mOldPassWord);
        RegTools.CheckPw checknewPwd = new RegTools.CheckPw(mNewPassWord, mNewPassWord);
        
        if (!checkPwd.isValid()) {
            UIUtils.showShortToast(mActivity, checkPwd.getErrorMsg());
            return false;
        }
        
        if (!checknewPwd.isValid()) {
            UIUtils.showShortToast(mActivity, checknewPwd.getErrorMsg());
            return false;
        }
        
        return true;
    }

    /**
     * 提交新密码
     */
    private void submit() {
        // Set mode sends only the new password. Update mode also sends the user id and the old
        // password.
        if (isCanEditPassWord()) {
            SetPasswordTask.SetPasswordTaskParams params = new SetPasswordTask.SetPasswordTaskParams();
            params.mNewPassWord = mNewPassWord;

            // Both branches share SetPasswordTaskListener and differ only in the progress message
            // resource, so both report the same success text.
            SetPasswordTask task = new SetPasswordTask(new SetPasswordTaskListener(mActivity, R.string.prompt,
                    R.string.setting_password), params);
            task.execute();
        } else {
            UpdatePasswordTask.UpdatePasswordTaskParams params = new UpdatePasswordTask.UpdatePasswordTaskParams();
            params.mUid = mUser.getUid();
            params.mOldPassWord = mOldPassWord;
            params.mNewPassWord = mNewPassWord;

            UpdatePasswordTask task = new UpdatePasswordTask(new SetPasswordTaskListener(mActivity, R.string.prompt,
                    R.string.updating_password), params);
            task.execute();
        }
    }

    private class SetPasswordTaskListener extends ProgressDialogTaskListener<Result> {

        public SetPasswordTaskListener(Activity act, int titleId, int messsageRawId) {
            super(act, titleId, messsageRawId);
        }

        @Override
        protected void processResult(Result result, Exception e) {
            // An exception is toasted. A null result with no exception does nothing, so the screen
            // stays open for another try.
            if (e != null) {
                NotificationsUtil.ToastReasonForFailure(mActivity, e);
            }

            if (e == null && result != null) {
                UIUtils.dismissInputmethod(mActivity);
                UIUtils.showShortToast(mActivity, "设置成功");
                // The cached user is saved before the broadcast, so receivers that read the
                // settings manager see the new state.
                refreshUserAfterSetPasswordSuccess();
                sendRefreshUserBroadcast();
                finish();
            }
        }

        @Override
        protected void processResult(Result result) {
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // do nothing
        }
    }

    /**
     * 设置密码成功后，将用户的设置密码选项设置为false,并保存新密码
     */
    private void refreshUserAfterSetPasswordSuccess() {
        // Clearing the flag means the next visit to this screen opens in update mode.
        mUser.setCanEditPassWord(false);
        mUser.setPassword(mNewPassWord);
        AbbusApplication.getInstance().getSettingsManager().setUser(mUser);
    }

    /**
     * 更新用户信息后，发送广播通知个人中心更新个人信息
     */
    private void sendRefreshUserBroadcast() {
        Intent intent = new Intent("ACTION_REFRESH_USER");
        sendBroadcast(intent);
    }

}
