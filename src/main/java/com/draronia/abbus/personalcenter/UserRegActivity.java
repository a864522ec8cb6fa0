/*
 * Registration screen: it builds three labelled input rows for nickname, email and password,
 * validates them when the action-bar commit button is pressed, and runs a UserRegTask in the
 * background. doCommit copies the current field text into the shared mCommitParams, checks the
 * fields one by one and starts the task only if the network is available. While the task runs, its
 * listener shows a progress dialog. On success it returns email, username and password to the
 * caller as a RESULT_OK result and finishes; otherwise it shows an error toast and leaves the form
 * open.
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
import com.draronia.abbus.bus.R;
import com.draronia.abbus.types.ABUser;
import com.draronia.abbus.util.RegTools;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.error.AbException;
import com.draronia.common.task.TaskListener;
import com.draronia.common.util.Device;
import com.draronia.common.widget.MyCheckBox;
import com.draronia.common.widget.OnActionClickListener;

public class UserRegActivity extends BaseActivity {

	/**
	 * Value fields of the three panels, found in initView; each panel reuses the same key/value
	 * child ids.
	 */
	private EditText mNickEditText;
	
	private EditText mEmailEditText;
	
	private EditText mPwdEditText;
	
	private MyCheckBox mShowPassWordCb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_reg);
		
		setTitle(R.string.reg);
		// The id "right_button" must match the string mOnActionClickListener compares against, or
		// taps on commit are ignored.
		addActionBarButton("right_button", 0, R.string.commit);
		setOnActionClickListener(mOnActionClickListener);
		
		// Must run after setContentView, because initView looks up views in the inflated layout.
		initView();
	}

	/**
	 * Each panel is found first and its children are then looked up inside it, so the shared key
	 * and value ids resolve to that panel's own views.
	 */
	private void initView() {
		((TextView)findViewById(R.id.panel_nick).findViewById(R.id.key)).setText("用户名");
		mNickEditText = (EditText) findViewById(R.id.panel_nick).findViewById(R.id.value);
		mNickEditText.setHint("4-20个字符");
		
		((TextView)findViewById(R.id.panel_email).findViewById(R.id.key)).setText("邮    箱");
		mEmailEditText = (EditText) findViewById(R.id.panel_email).findViewById(R.id.value);
		mEmailEditText.setHint("请输入Email地址");
		
		((TextView)findViewById(R.id.panel_pwd).findViewById(R.id.key)).setText("密    码");
		mPwdEditText = (EditText) findViewById(R.id.panel_pwd).findViewById(R.id.value);
		// Starts masked; the checkbox listener switches between this and the visible-password
		// variation.
		mPwdEditText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mPwdEditText.setHint("请输入6-16位密码");
		
		initShowPassWordCheckBox();
	}

    private void initShowPassWordCheckBox() {
    	mShowPassWordCb = (MyCheckBox) findViewById(R.id.showPassWordCb);
    	mShowPassWordCb.setOnCheckedChangeListener(new MyCheckBox.OnCheckedChangeListener() {
    		public void onCheckedChanged(View view, boolean checked) {
    			if (checked) {
    				mPwdEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    				// The cursor goes to the length of the trimmed text, which is the end unless
    				// the text has surrounding spaces; for example "abc  " puts it at 3.
    				mPwdEditText.setSelection(mPwdEditText.getText().toString().trim().length());
    			} else {
    				mPwdEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    				mPwdEditText.setSelection(mPwdEditText.getText().toString().trim().length());
    			}
    		}
    	});
    }

    /**
     * Dispatches on the row id given to addActionBarButton; any other row does nothing.
     */
    private OnActionClickListener mOnActionClickListener = new OnActionClickListener() {

		@Override
		public void onClickAction(String row, int fun) {
			if ("right_button".equals(row)) {
				doCommit();
			}
		}
	};
	
	

	/**
	 * The params must be refreshed from the fields before validation, and the task reads the same
	 * object, so what is checked is what is sent.
	 */
	protected void doCommit() {
		initCommitParams();
		if (checkCommitParams()) {
			exeCommitTask();
		}
	}

	private void exeCommitTask() {
		// With no network the task is not created, and a short toast of R.string.check_net_work is
		// shown instead.
		if (Device.isNetWorkValid()) {
			new UserRegTask(mUserRegListener, mCommitParams).execute();
		} else {
			UIUtils.showShortToast(this, R.string.check_net_work);
		}
	}

	/**
	 * Checks name, then email, then password, each only if the previous one passed, so at most one
	 * toast appears and the first failure makes the result false.
	 */
	private boolean checkCommitParams() {
		boolean isvalide = true;
		RegTools.CheckScreenName checker = new RegTools.CheckScreenName(mCommitParams.mUserName);
		if (!checker.isValid()) {
			isvalide = false;
			UIUtils.showShortToast(this, checker.getErrorMsg());
		} else {
			RegTools.CheckEmail emailchecker = new RegTools.CheckEmail(mCommitParams.mEmail);
			if (!emailchecker.isValid()) {
				isvalide = false;
				// Check code 2 gets a fixed format-error message; any other failing code shows the
				// checker's own getErrorMsg text.
				if(emailchecker.getCheckCode() == 2) {
					//邮箱格式错误
					UIUtils.showLongToast(this, "邮箱格式有误，请重新输入");
				}else {
					UIUtils.showLongToast(this, emailchecker.getErrorMsg());
				}
				
			}else {
				RegTools.CheckPw pwdChecker = new RegTools.CheckPw(mCommitParams.mPwd, mCommitParams.mPwd);
				if (!pwdChecker.isValid()) {
					isvalide = false;
					UIUtils.showShortToast(this, pwdChecker.getErrorMsg());
				}
			}	
		}
		return isvalide;
	}
    
	
	/**
	 * Created on the first commit and reused afterwards; the task and the success handler both
	 * read it, so it holds the values of the latest commit.
	 */
	CommitParams mCommitParams;
    private void initCommitParams() {
		if(null == mCommitParams){
			mCommitParams = new CommitParams();
		}
		mCommitParams.mUserName = mNickEditText.getText().toString();
		mCommitParams.mEmail = mEmailEditText.getText().toString();
		mCommitParams.mPwd = mPwdEditText.getText().toString();
	}
    
    
    /**
     * The dialog is kept in a field so that onTaskComplete can dismiss the one shown in
     * onTaskStart.
     */
    private TaskListener<ABUser> mUserRegListener = new TaskListener<ABUser>() {

    	ProgressDialog mProgressDialog;
		
		@Override
		public void onTaskStart(TaskListener<ABUser> listener) {
			mProgressDialog = UIUtils.showProgressDialog(UserRegActivity.this,"注册","注册中...");
		}

		@Override
		public void onTaskComplete(TaskListener<ABUser> listener,ABUser result, Exception e) {
			// Dismissed before branching, so it closes on both success and failure.
			UIUtils.dismissProgressDialog(mProgressDialog);
			if (null == e) {
				UIUtils.dismissInputmethod(UserRegActivity.this);
				Intent data = new Intent();
				// The extras come from mCommitParams rather than from result, so they carry what
				// the user typed.
				data.putExtra("email", mCommitParams.mEmail);
				data.putExtra("username", mCommitParams.mUserName);
				data.putExtra("password", mCommitParams.mPwd);
				setResult(RESULT_OK, data);
				finish();
			} else {
				// AbException messages are shown as they are; any other exception gets a generic
				// failure text.
				if (e instanceof AbException) {
					UIUtils.showShortToast(UserRegActivity.this, e.getMessage());
				} else {
					UIUtils.showShortToast(UserRegActivity.this, "注册失败");
				}
			}
		}
	};
	
	/**
	 * Plain holder filled by initCommitParams and handed to UserRegTask; as a non-static inner
	 * class, an instance needs an enclosing activity.
	 */
	public class CommitParams {
		/** 用户名请求参数 */
		public String mUserName;
		public String mEmail;
		public String mPwd;
	}
	
}
