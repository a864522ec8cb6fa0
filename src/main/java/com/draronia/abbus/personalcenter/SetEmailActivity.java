/*
 * Lets the user set an email address. On submit the field is checked with RegTools.CheckEmail, and
 * if it passes SetEmailTask runs behind a progress dialog. On success the cached user's email is
 * updated, an ACTION_REFRESH_USER broadcast is sent and the activity finishes. mEmail carries the
 * submitted value from doSubmit to the task params and on to the success handler.
 */
package com.draronia.abbus.personalcenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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

public class SetEmailActivity extends BaseActivity {
	/**
	 * Alias of this, so inner classes can reach the activity.
	 */
	private Activity mActivity = this;
	private EditText mEmailEt;
	private Button mSubmitBtn;
	/**
	 * Raw text of the last submission, untrimmed; the success handler writes this value into the
	 * cached user.
	 */
	private String mEmail = "";
	private SetEmailTask mSetEmailTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_email);
		setTitle("设置登录邮箱");
		findView();
		ensureUi();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the soft keyboard when the screen is destroyed.
		UIUtils.dismissInputmethod(this);
	}

	/**
	 * 寻找页面元素
	 */
	private void findView() {
		mEmailEt = (EditText) findViewById(R.id.emailEt);
		mSubmitBtn = (Button) findViewById(R.id.submitBtn);
	}

	/**
	 * 初始化页面
	 */
	private void ensureUi() {
		ensureSubmitView();
	}

	/**
	 * 保存按钮
	 */
	private void ensureSubmitView() {
		mSubmitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doSubmit();
			}
		});
	}

	/**
	 * 提交
	 */
	private void doSubmit() {
		// Not trimmed, so the validator sees any spaces exactly as typed.
		mEmail = mEmailEt.getText().toString();
		if (checkEmail(mEmail)) {
			UIUtils.dismissInputmethod(this);
			submit();
		}
	}

	/**
	 * 检查信息
	 * 
	 * @param email
	 *            邮箱地址
	 * @return true正确 <br>
	 *         false不正确
	 */
	private boolean checkEmail(String email) {
		RegTools.CheckEmail checkEmail = new RegTools.CheckEmail(email);
		if (!checkEmail.isValid()) {
			UIUtils.showShortToast(mActivity, checkEmail.getErrorMsg());
			return false;
		}
		return true;
	}

	/**
	 * 提交保存任务
	 */
	private void submit() {
		// Any earlier task is cancelled before a new one replaces it, so repeated taps leave only
		// the latest task referenced.
		if (mSetEmailTask != null) {
			mSetEmailTask.cancel(true);
		}
		mSetEmailTask = new SetEmailTask(new SetEmailTaskListener(mActivity, R.string.prompt, R.string.setting_email),
				getParams_2());
		mSetEmailTask.execute();
	}

	/**
	 * 获取提交参数
	 */
	private SetEmailTask.SetEmailTaskParams getParams_2() {
		SetEmailTask.SetEmailTaskParams params = new SetEmailTask.SetEmailTaskParams();
		params.mEmail = mEmail;
		return params;
	}

	private class SetEmailTaskListener extends ProgressDialogTaskListener<Result> {

		public SetEmailTaskListener(Activity act, int titleId, int msgId) {
			super(act, titleId, msgId);
		}

		@Override
		public void onCancel(DialogInterface dialog) {

		}

		@Override
		protected void processResult(Result entity, Exception e) {
			// Errors only show a toast, and the screen stays open for another try.
			if (e != null) {
				NotificationsUtil.ToastReasonForFailure(mActivity, e);
			}
			if (e == null && entity != null) {
				UIUtils.dismissInputmethod(mActivity);
				UIUtils.showShortToast(mActivity, "邮箱设置成功");
				refreshUserAfterSetEmailSuccess();
				sendRefreshUserBroadcast();
				// Finishes only after the stored user is updated and the refresh broadcast has
				// been sent.
				finish();
			}
		}

		@Override
		protected void processResult(Result entity) {

		}

	}

	private void refreshUserAfterSetEmailSuccess() {
		// Reads the stored user, changes the email and writes the user back, so later reads of the
		// settings see the new address.
		ABUser user = AbbusApplication.getInstance().getSettingsManager().getUser();
		user.setEmail(mEmail);
		AbbusApplication.getInstance().getSettingsManager().setUser(user);
	}

	/**
	 * 发送用户刷新广播
	 */
	private void sendRefreshUserBroadcast() {
		// Other screens listening for ACTION_REFRESH_USER can reload the user.
		Intent intent = new Intent("ACTION_REFRESH_USER");
		sendBroadcast(intent);
	}

}
