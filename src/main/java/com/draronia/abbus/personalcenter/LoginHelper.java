/*
 * Starts user login tasks for an activity and handles their outcomes. Each public entry point
 * stores its login params in mLoginParams and runs a UserLoginTask with its own listener. On
 * success every listener saves the user and those params through the settings manager. All
 * listeners except the silent auto-login also send a login broadcast. The listeners read
 * mLoginParams when the task finishes, so it holds the params of the most recent call.
 */
package com.draronia.abbus.personalcenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.types.ABUser;
import com.draronia.abbus.types.LoginParams;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.error.AbException;
import com.draronia.common.task.TaskListener;
import com.draronia.common.util.Device;

public class LoginHelper{
	private Activity mActivity;
	private LoginParams mLoginParams;

	public LoginHelper(Activity activity) {
		mActivity = activity;
	}

	/**
	 * 自动账号重新登录
	 */
	public void autoLogin() {
		// Runs only when a uid is stored; there is no network check, and a failure does nothing.
		if (isHasUserAccount()) {
			mLoginParams = getLoginParams();
			new UserLoginTask(mAutoLoginListener, mLoginParams).execute();
		}
	}
	
	/**
	 * 手机验证后自动账号重新登录
	 */
	public void autoLoginAfterPhoneVerificationSuccess(LoginParams loginParams){
		// The caller supplies the params, so the stored account is not read.
		mLoginParams = loginParams;
		new UserLoginTask(mAutoLoginAfterPhoneVerificationSuccessListener,
				loginParams).execute();
	}
	
	/**
	 * 已经登录账号，从个人中心点击登录
	 */
	public void doLoginFromPersonalCenterActivity() {
		if (Device.isNetWorkValid()) {
			// Rebuilds params from the stored user, including its saved password.
			mLoginParams = getLoginParams();
			new UserLoginTask(mLoginFromPersonalCenterListener, mLoginParams)
					.execute();
		} else {
			// With no network nothing is started; only a toast is shown.
			UIUtils.showShortToast(AbbusApplication.getInstance(), R.string.check_net_work);
		}
	}
	
	/**
	 * 执行登录
	 * @param loginParams 登录参数
	 */
	public void execLoginTask(LoginParams loginParams){
		if (Device.isNetWorkValid()) {
			mLoginParams = loginParams;
			new UserLoginTask(mLoginListener, mLoginParams).execute();
		} else {
			UIUtils.showShortToast(AbbusApplication.getInstance(), R.string.check_net_work);
		}
	}

	private TaskListener<ABUser> mAutoLoginListener = new TaskListener<ABUser>() {
		@Override
		public void onTaskStart(TaskListener<ABUser> taskListener) {
			// NO OP
		}

		@Override
		public void onTaskComplete(TaskListener<ABUser> taskListener, ABUser result, Exception exception) {
			if (exception == null) {
				AbbusApplication
						.getInstance()
						.getSettingsManager()
						.login(result, mLoginParams);
			}
		}
	};
	
	
	private TaskListener<ABUser> mAutoLoginAfterPhoneVerificationSuccessListener = new TaskListener<ABUser>() {
		@Override
		public void onTaskStart(TaskListener<ABUser> taskListener) {
			// NO OP
		}

		@Override
		public void onTaskComplete(TaskListener<ABUser> taskListener,
				ABUser result, Exception exception) {
			if (exception == null) {
				AbbusApplication.getInstance().getSettingsManager()
						.login(result, mLoginParams);
				// Unlike the plain auto-login, a failure here is reported with a toast.
				sendUserLoginOrOutBroadcast(mActivity);
			} else {
				UIUtils.showShortToast(AbbusApplication.getInstance(), "登录失败");
			}
		}
	};

	private TaskListener<ABUser> mLoginFromPersonalCenterListener = new TaskListener<ABUser>() {
		// Created in onTaskStart and dismissed first in onTaskComplete, whether or not the login
		// succeeded.
		ProgressDialog mProgressDialog;

		@Override
		public void onTaskStart(TaskListener<ABUser> taskListener) {
			mProgressDialog = UIUtils.showProgressDialog(mActivity, "", "登录中...");
		}

		@Override
		public void onTaskComplete(TaskListener<ABUser>  taskListener, ABUser userResult, Exception exception) {
			UIUtils.dismissProgressDialog(mProgressDialog);
			if (exception == null) {
				UIUtils.showShortToast(mActivity, "登录成功");
				// 用户登录成功并保存登录信息到本地
				AbbusApplication.getInstance().getSettingsManager().login(userResult, mLoginParams);
				
				sendUserLoginOrOutBroadcast(mActivity);
			} else {
				if (exception instanceof AbException) {
					AbException ee = (AbException) exception;
					UIUtils.showShortToast(mActivity, ee.getMessage());
				} else {
					UIUtils.showShortToast(AbbusApplication.getInstance(), "登录失败");
				}

			}
		}
	};

	private TaskListener<ABUser> mLoginListener = new TaskListener<ABUser>() {
		ProgressDialog mProgressDialog;

		@Override
		public void onTaskStart(TaskListener<ABUser> taskListener) {
			mProgressDialog = UIUtils.showProgressDialog(mActivity, "", "登录中...");
		}

		@Override
		public void onTaskComplete(TaskListener<ABUser> taskListener, ABUser userResult, Exception exception) {
			UIUtils.dismissProgressDialog(mProgressDialog);
			if (exception == null) {
				// The keyboard is hidden before the toast and the finish.
				UIUtils.dismissInputmethod(mActivity);
				UIUtils.showShortToast(mActivity, "登录成功");
				// 用户登录成功并保存登录信息到本地
				AbbusApplication.getInstance().getSettingsManager().login(userResult, mLoginParams);
				sendUserLoginOrOutBroadcast(mActivity);
				// The caller receives RESULT_OK, and this activity closes only after the user has
				// been saved.
				mActivity.setResult(Activity.RESULT_OK, null);
				mActivity.finish();
			} else {
				if (exception instanceof AbException) {
					AbException ee = (AbException) exception;
					// Status 500 is handled as a duplicate user name. Outside NickRepeatActivity
					// the user is sent there to change it; inside it the server message is shown.
					if (ee.mStatus == 500) { // 修改的用户名重复，测需要跳转到NickRepeatActivity进行修改
						if (mActivity instanceof NickRepeatActivity) {
							UIUtils.showShortToast(mActivity, ee.getMessage());
						} else {
							goToNickRepeatActivity();
						}
					} else {
						UIUtils.showShortToast(mActivity, ee.getMessage());
					}
				} else {
					// A failure that is not an AbException shows a message that depends on whether
					// the rename screen is open.
					if (mActivity instanceof NickRepeatActivity) {
						UIUtils.showShortToast(AbbusApplication.getInstance(), "修改用户名失败");
					} else {
						UIUtils.showShortToast(AbbusApplication.getInstance(), "登录失败");
					}
				}

			}
		}

		private void goToNickRepeatActivity() {
			Intent intent = new Intent(mActivity, NickRepeatActivity.class);
			intent.putExtra("login_params",
					mLoginParams);
			// Request code 3 is what this activity's onActivityResult receives when the rename
			// screen returns.
			mActivity.startActivityForResult(intent, 3);
		}
	};

	/**
	 * Copies email, user name, login type and password from the user held in settings into new
	 * params.
	 */
	public LoginParams getLoginParams() {
		ABUser user = AbbusApplication.getInstance().getSettingsManager()
				.getUser();
		LoginParams loginParams = new LoginParams();
		loginParams.mEmail = user.getEmail();
		loginParams.mUserName = user.getUserName();
		loginParams.setLoginType(user.getLogType());
		loginParams.mPwd = user.getPassword();
		return loginParams;
	}

	public boolean isHasUserAccount() {
		String uid = AbbusApplication.getInstance().getSettingsManager()
				.getUId();
		// A null or empty uid counts as no account.
		return !TextUtils.isEmpty(uid);
	}

	private void sendUserLoginOrOutBroadcast(Context context) {
		// An implicit broadcast with this action string; any receiver registered for it gets it.
		Intent goableLogInOut = new Intent("com.draronia.abbus.personalcenter.LogInOutReceiver.ACTION");
		context.sendBroadcast(goableLogInOut);
	}


}
