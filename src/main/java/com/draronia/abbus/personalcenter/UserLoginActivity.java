/*
 * Login screen that collects account and password, offers Weibo and QQ sign-in panels, and links
 * to registration and password recovery. Each tap on a login control builds a fresh LoginType
 * through LoginType.newLoginType and calls login(); the instance is kept in mLoginType so later
 * activity results can be passed on to it. A successful registration result triggers an immediate
 * login with the returned credentials.
 */
package com.draronia.abbus.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.draronia.abbus.app.baseactivity.BaseActivity;
import com.draronia.abbus.bus.BrowserWebActivity;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.types.LoginParams;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.widget.OnActionClickListener;

public class UserLoginActivity extends BaseActivity implements View.OnClickListener {

    private LoginType mLoginType;
    private EditText mEmailEditText;
    private EditText mPwdEditText;
    /**
     * Request code for the registration screen; results with any other code go to the current
     * LoginType.
     */
    private final int REQUEST_CODE_USER_REG = 100;
    private OnActionClickListener mOnActionClickListener = new OnActionClickListener() {
        @Override
        public void onClickAction(String key, int type) {
            // Only the action-bar button added in onCreate under the key right_button opens
            // registration, whose result arrives in onActivityResult.
            if ("right_button".equals(key)) {
                Intent intent = new Intent(UserLoginActivity.this, UserRegActivity.class);
                startActivityForResult(intent, REQUEST_CODE_USER_REG);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle(R.string.login);
        addActionBarButton("right_button", 0, R.string.reg);
        setOnActionClickListener(mOnActionClickListener);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the forgot-password link is routed here; it opens the in-app browser with a fixed
        // recovery page and title.
        if (v.getId() == R.id.find_pwd) {
            Intent inent = new Intent(this, BrowserWebActivity.class);
            inent.putExtra("EXTRA_WEB_URL", "http://www.userhub.example/?area=user&cmd=tofindpsw");
            inent.putExtra("EXTRA_WEB_TITLE", "找回密码");
    	    startActivity(inent);
        }
    }

    /**
     * 登录入口
     * 
     * @param v
     */
    public void loginEntrance(View v) {
        // The account button, the Sina panel and the QQ panel each replace mLoginType. Account
        // login copies the typed account and password into the params; the SNS types start with
        // empty params that the SNS flow fills in later.
        if (v.getId() == R.id.login_action) {
            UIUtils.dismissInputmethod(this);
            mLoginType = createLoginType("ACCOUNT_TYPE_DRARONIA", new LoginParams());
            mLoginType.getLoginParasm().setAccount(mEmailEditText.getText().toString());
            mLoginType.getLoginParasm().mPwd = mPwdEditText.getText().toString();
        } else if (v.getId() == R.id.panel_sina) {

            mLoginType = createLoginType("ACCOUNT_TYPE_SINA_WEIBO", new LoginParams());
        } else if (v.getId() == R.id.panel_qq) {
         
            mLoginType = createLoginType("ACCOUNT_TYPE_TENCENT_CONNECT", new LoginParams());
        }
        mLoginType.login();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A registration that returns RESULT_OK logs in at once with the email, username and
        // password from the result intent; any other result code from registration does nothing.
        if (requestCode == REQUEST_CODE_USER_REG) {
            if (resultCode == RESULT_OK) {
                mLoginType = createLoginType("ACCOUNT_TYPE_DRARONIA", new LoginParams());
                mLoginType.getLoginParasm().mEmail = data.getStringExtra("email");
                mLoginType.getLoginParasm().mUserName = data.getStringExtra("username");
                mLoginType.getLoginParasm().mPwd = data.getStringExtra("password");
                UIUtils.dismissInputmethod(this);
                mLoginType.login();
            }
        } else {
            // Other results belong to the current login flow; mLoginType is null if the activity
            // was recreated, and then the result is dropped. For request code 3 the screen closes.
            if (mLoginType != null) {
                mLoginType.onActivityResult(requestCode, resultCode, data);
            }
            if (requestCode == 3) {
                finish();
            }
        }
    }

    private void initView() {
        // Both panels reuse one layout with key and value children, so each lookup goes through
        // its panel id first.
        TextView emailTextView = ((TextView) findViewById(R.id.panel_email).findViewById(R.id.key));
        emailTextView.setText("账    号");
        mEmailEditText = (EditText) findViewById(R.id.panel_email).findViewById(R.id.value);
        mEmailEditText.setSingleLine();
        mEmailEditText.setHint("请输入用户名或邮箱");

        TextView pwdTextView = ((TextView) findViewById(R.id.panel_pwd).findViewById(R.id.key));
        pwdTextView.setText("密    码");
        mPwdEditText = ((EditText) findViewById(R.id.panel_pwd).findViewById(R.id.value));
        // The text class combined with the password variation masks the typed characters.
        mPwdEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mPwdEditText.setHint("请输入密码");
        initFindPassWordTextView();
    }

    /**
     * 忘记密码
     */
    private void initFindPassWordTextView() {
        TextView findPwdTv = (TextView) findViewById(R.id.find_pwd);
        findPwdTv.setText(Html.fromHtml("<u>忘记密码？</u>"));
        findPwdTv.setOnClickListener(this);
    }

    /**
     * Every login type is built with this activity as its context, and callers pass a new params
     * object each time, so nothing carries over between attempts.
     */
    private LoginType createLoginType(String accountType, LoginParams loginParasm) {
        return LoginType.newLoginType(accountType, loginParasm, this);
    }

}
