/*
 * Base for the account kinds a user can sign in with. A factory maps a type string to one of three
 * subclasses. execFinalLoginStep stamps the type on the params and lets checkLoginParams veto the
 * attempt. If the check passes, it hands the params to LoginHelper's login path.
 */
package com.draronia.abbus.personalcenter;

import android.app.Activity;
import android.content.Intent;

import com.draronia.abbus.trace.P;
import com.draronia.abbus.types.LoginParams;
import com.draronia.abbus.util.UIUtils;

/**
 * 定义登录的类型
 */
public abstract class LoginType {
	public static final int CHECK_OK = 0;
	public static final int CHECK_ERROR = 1;
	/**
	 * Must be non-null before execFinalLoginStep, which writes the login type into it.
	 */
	protected LoginParams mLoginParasm;
	protected Activity mActivity;

	/**
	 * 实例化一个新的登录类型
	 * 
	 * @param loginType
	 *            登录类型
	 * @param loginParams
	 *            登录参数
	 * @param activity
	 *            登录所在的activity
	 * @return 登录类型
	 */
	public static LoginType newLoginType(String loginType,
			LoginParams loginParams, Activity activity) {
		LoginType type = null;
		// Any other string throws IllegalArgumentException, and a null string throws
		// NullPointerException at equals.
		if (loginType.equals("ACCOUNT_TYPE_DRARONIA")) {
			type = new DraroniaLogin(loginParams, activity);
		} else if (loginType.equals("ACCOUNT_TYPE_SINA_WEIBO")) {
			type = new SinaLogin(loginParams, activity);

		} else if (loginType.equals("ACCOUNT_TYPE_TENCENT_CONNECT")) {
			type = new TencentLogin(loginParams, activity);
		} else {
			throw new IllegalArgumentException("无效的登录类型");
		}
		return type;
	}

	public LoginParams getLoginParasm() {
		return mLoginParasm;
	}

	public abstract String getLoginType();

	public abstract void login();


	/**
	 * Does nothing here; subclasses may override it to handle results.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * 当执行 登录的最后步骤。
	 * 
	 * @param loginType
	 *            登录类型
	 */
	public void execFinalLoginStep(String loginType) {
		P.p("开始执行Acme登录接口");
		mLoginParasm.setLoginType(loginType);
		int checkStatus = checkLoginParams(loginType);
		// Any other status ends the attempt without starting a task.
		if (checkStatus == CHECK_OK) {
			execLoginTask(mLoginParasm);
		}
	}

	/**
	 * 检查参数,子类可覆盖这个方法
	 * 
	 * @param loginType
	 * @return CHECK_OK表示检查通过,CHECK_ERROR表示检查失败
	 */
	protected int checkLoginParams(String loginType) {
		return CHECK_OK;
	}

	/**
	 * 执行登录
	 * 
	 * @param loginParams
	 */
	private void execLoginTask(LoginParams loginParams) {
		// Hides the keyboard before LoginHelper checks the network. On success, LoginHelper's
		// listener finishes mActivity with RESULT_OK.
		UIUtils.dismissInputmethod(mActivity);
		new LoginHelper(mActivity).execLoginTask(loginParams);
	}

}
