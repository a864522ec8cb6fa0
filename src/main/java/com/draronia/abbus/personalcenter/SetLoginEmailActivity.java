/*
 * Attaches a login email and password to the current user. A click reads both fields into the
 * shared mSetLoginEmailParams, validates the email and then the password, and runs
 * SetLoginEmailTask. The inline listener shows a progress dialog while the task runs. On success
 * it saves the email as the user name along with the password, broadcasts ACTION_REFRESH_USER and
 * finishes. The params read the user's sns id and log type only when the task asks for them.
 */
package com.draronia.abbus.personalcenter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.draronia.abbus.app.baseactivity.BaseActivity;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.types.LoginParams;
import com.draronia.abbus.types.Result;
import com.draronia.abbus.util.RegTools;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.error.AbException;
import com.draronia.common.task.TaskListener;
import com.draronia.common.widget.MyCheckBox;

public class SetLoginEmailActivity extends BaseActivity implements View.OnClickListener {

	private EditText mEmailEditText;
	private EditText mPwdEditText;
	/**
	 * One params object is reused across clicks; initParams overwrites both fields each time.
	 */
	private SetLoginEmailParams mSetLoginEmailParams = new SetLoginEmailParams();
	private TaskListener<Result> mListener = new TaskListener<Result>() {

		// Held from task start to completion so the same dialog can be dismissed.
		private ProgressDialog mProgressDialog;

		@Override
		public void onTaskStart(TaskListener<Result> listener) {
			mProgressDialog = UIUtils.showProgressDialog(SetLoginEmailActivity.this, "", "正在设置邮箱");
		}

		@Override
		public void onTaskComplete(TaskListener<Result> listener, Result result, Exception e) {
			UIUtils.dismissProgressDialog(mProgressDialog);
			UIUtils.dismissInputmethod(SetLoginEmailActivity.this);
			// A null exception counts as success without looking at the result.
			if (e == null) {
				dealWithSuccessResult();
			} else if (e instanceof AbException) {
				UIUtils.showShortToast(SetLoginEmailActivity.this, e.getMessage());
			} else {
				UIUtils.showShortToast(AbbusApplication.getInstance(), "设置邮箱失败");
			}
		}

		private void dealWithSuccessResult() {
			UIUtils.showShortToast(SetLoginEmailActivity.this, "设置邮箱成功");
			// The new email becomes the stored user name, and the password is saved with it.
			AbbusApplication.getInstance().getSettingsManager().setUserName(mSetLoginEmailParams.mEmail);
			AbbusApplication.getInstance().getSettingsManager().setUsrPwd(mSetLoginEmailParams.mPwd);
			Intent intent = new Intent("ACTION_REFRESH_USER");
			sendBroadcast(intent);
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_set_login_email);
		setTitle("设置登录邮箱");
		initView();
	}

	@Override
	public void onClick(View v) {
		initParams();
		if (checkParamsAndShowErrorInfo()) {
			UIUtils.dismissInputmethod(this);
			exeCommitTask();
		}
	}

	private boolean checkParamsAndShowErrorInfo() {
		boolean ifValid = false;
		RegTools.CheckEmail checkEmail = new RegTools.CheckEmail(mSetLoginEmailParams.mEmail);
		if (!checkEmail.isValid()) {
			// Check code 2 gets a custom format message; every other failing code uses the
			// validator's own text.
			if (checkEmail.getCheckCode() == 2) {
				UIUtils.showLongToast(this, "邮箱格式有误，请重新输入");
			} else {
				UIUtils.showLongToast(this, checkEmail.getErrorMsg());
			}
		} else {
			// The same password is passed twice, because the screen has no second field to confirm
			// against.
			RegTools.CheckPw checkPwd = new RegTools.CheckPw(mSetLoginEmailParams.mPwd, mSetLoginEmailParams.mPwd);
			if (!checkPwd.isValid()) {
				UIUtils.showShortToast(this, checkPwd.getErrorMsg());
			} else {
				ifValid = true;
			}
		}
		return ifValid;
	}

	private void initParams() {
		mSetLoginEmailParams.mEmail = mEmailEditText.getText().toString();
		mSetLoginEmailParams.mPwd = mPwdEditText.getText().toString();
	}

	private void initView() {
		((TextView) findViewById(R.id.panel_email).findViewById(R.id.key)).setText("邮箱");
		mEmailEditText = ((EditText) findViewById(R.id.panel_email).findViewById(R.id.value));
		mEmailEditText.setHint("可用于登录和找回密码");
		((TextView) findViewById(R.id.panel_pwd).findViewById(R.id.key)).setText("密码");
		mPwdEditText = ((EditText) findViewById(R.id.panel_pwd).findViewById(R.id.value));
		mPwdEditText.setHint("设置星途公交账户登录密码");
		// The field starts as a hidden password.
		mPwdEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		MyCheckBox checkBox = (MyCheckBox) findViewById(R.id.check_box);
		checkBox.setOnCheckedChangeListener(new MyCheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(View v, boolean isChecked) {
				if (isChecked) {
					// Switching input type can move the cursor, so it is set to the trimmed
					// length; with trailing spaces it lands before them.
					mPwdEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					mPwdEditText.setSelection(mPwdEditText.getText().toString().trim().length());
				} else {
					mPwdEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
					mPwdEditText.setSelection(mPwdEditText.getText().toString().trim().length());
				}
			}
		});
	}

	private void exeCommitTask() {
		new SetLoginEmailTask(mSetLoginEmailParams, mListener).execute();
	}

	public class SetLoginEmailParams {
		public String mEmail;
		public String mPwd;

		/**
		 * Reads the current user at call time, not when the params were filled.
		 */
		public String getSnsId() {
			return AbbusApplication.getInstance().getSettingsManager().getUser().getSnsId();
		}

		public String getSnsName() {
			String name = AbbusApplication.getInstance().getSettingsManager().getUser().getLogType();
			return LoginParams.getSnsName(name);
		}
	}
}
