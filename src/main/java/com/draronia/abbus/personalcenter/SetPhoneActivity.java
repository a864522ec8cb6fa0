/*
 * Binds a phone number to the user. The screen prefills the cached phone and lets the user request
 * a verification code. Submitting is allowed only after the agreement box is checked. The phone
 * and code are then sent through PhoneVerificationUtil. When PhoneVerificationCallback fires, the
 * user is marked phone-checked, the returned phone is stored and saved, a refresh broadcast goes
 * out and the screen closes. startCountBackWards and stopCountBackWards drive a countdown on the
 * get-code button.
 */
package com.draronia.abbus.personalcenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.draronia.abbus.app.baseactivity.BaseActivity;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.BrowserWebActivity;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.types.ABUser;

/**
 * 设置手机号码
 * 
 */
public class SetPhoneActivity extends BaseActivity {
    private Activity mActivity = this;

    private EditText mSetPhoneEt;

    private EditText mConfirmNumberEdit;

    private Button mGetConfirmNumberBtn;

    private CheckBox mCheckBox;

    private TextView mUserAgreementTv;

    private Button mSubmmitBtn;

    private ABUser mUser;

    /**
     * Created anew on each startCountBackWards call. It stays null until the first start, which is
     * why stopCountBackWards checks for null.
     */
    private GetPhoneVerificationCountBackwardsUtil mGetPhoneVerificationCountBackwardsUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUser = AbbusApplication.getInstance().getSettingsManager().getUser();
        setContentView(R.layout.activity_set_phone);
        setTitle("设置手机号");
        findView();
        ensureUi();
    }

    public void startCountBackWards() {
        // Each call replaces the reference, so stopCountBackWards reaches only the most recent
        // countdown.
        mGetPhoneVerificationCountBackwardsUtil = new GetPhoneVerificationCountBackwardsUtil();
        mGetPhoneVerificationCountBackwardsUtil.startCountBackWards(mGetConfirmNumberBtn, 60, 1000);
    }

    public void stopCountBackWards() {
        if (mGetPhoneVerificationCountBackwardsUtil != null) {
            mGetPhoneVerificationCountBackwardsUtil.stopCountBackWards();
        }
    }

    private void findView() {
        mSetPhoneEt = (EditText) findViewById(R.id.setPhoneEt);

        mConfirmNumberEdit = (EditText) findViewById(R.id.confirmNumberEdit);
        mGetConfirmNumberBtn = (Button) findViewById(R.id.getConfirmNumberBtn);

        mCheckBox = (CheckBox) findViewById(R.id.checkBox);
        mUserAgreementTv = (TextView) findViewById(R.id.userAgreementTv);

        mSubmmitBtn = (Button) findViewById(R.id.submitBtn);
    }

    private void ensureUi() {
        ensurePhoneView();
        ensureGetConfirmNumberView();
        ensureCheckBox();
        ensureUserAgreementView();
        ensureSubmitView();
    }

    /**
     * 确保手机号码
     */
    private void ensurePhoneView() {
        String phone = mUser.getPhone();
        // A null or empty phone leaves the field as the layout defines it.
        if (!TextUtils.isEmpty(phone)) {
            mSetPhoneEt.setText(phone);
        }
    }

    /**
     * 获取验证码的按钮
     */
    private void ensureGetConfirmNumberView() {
        mGetConfirmNumberBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dealGetPhoneVerificationCode();
            }
        });
    }

    /**
     *我已同意
     */
    private void ensureCheckBox() {
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The submit button's enabled state follows the checkbox only on changes. Its
                // initial state comes from the layout.
                mSubmmitBtn.setEnabled(isChecked);
            }
        });
    }

    private void ensureUserAgreementView() {
        mUserAgreementTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoUserAgreementActivity();
            }
        });
    }

    private void ensureSubmitView() {
        mSubmmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dealPhoneVerification();
            }
        });
    }

    /**
     * 处理获取验证码的业务
     */
    private void dealGetPhoneVerificationCode() {
        // A null callback is passed because this path only requests a code; no success handling is
        // needed. Both this path and the submit path pass the trimmed phone.
        PhoneVerificationUtil util = new PhoneVerificationUtil(mActivity, null);
        String phone = mSetPhoneEt.getText().toString().trim();
        util.dealPhoneVerificationCode(phone);
    }

    /**
     * 处理发送用户手机设置
     */
    private void dealPhoneVerification() {
        // The callback carries the success handling. Phone and code are both trimmed before the
        // util checks and sends them.
        PhoneVerificationUtil util = new PhoneVerificationUtil(mActivity, new PhoneVerificationCallback());
        String phone = mSetPhoneEt.getText().toString().trim();
        String code = mConfirmNumberEdit.getText().toString().trim();
        util.dealPhoneVerification(phone, code);
    }

    /**
     * 更新用户信息后，发送广播通知个人中心更新个人信息
     */
    private void sendRefreshUserBroadcast() {
        Intent intent = new Intent("ACTION_REFRESH_USER");
        sendBroadcast(intent);
    }

    /**
     * 绑定手机成功后，将用户的绑定手机选项设置为true,并且更新手机号码也设置成功
     */
    private void refreshUserAfterPhoneVerificationSuccess(PhoneVerificationResult result) {
        // The phone stored is the one in the verification result, not the text field. The user is
        // saved before the broadcast is sent.
        mUser.setPhoneChecked(true);
        mUser.setPhone(result.mPhone);
        AbbusApplication.getInstance().getSettingsManager().setUser(mUser);
    }

    /**
     * 前往用户协议
     */
    private void gotoUserAgreementActivity() {
        // Opens the in-app browser, with the agreement page address and title passed as extras.
        Intent inent = new Intent(mActivity, BrowserWebActivity.class);
        inent.putExtra("EXTRA_WEB_URL", "http://gj.example/files/greenAgree.html");
        inent.putExtra("EXTRA_WEB_TITLE", "示例用户协议");
        mActivity.startActivity(inent);
    }

    /**
     * Holds the phone number sent by SetUserTelTask, defaulting to an empty string. It is a
     * non-static inner class, so each instance needs an enclosing SetPhoneActivity.
     */
    class SetPhoneParams {
        public String mTel = "";
    }

    /**
     * Treats every callback as a successful binding: it updates and saves the user, broadcasts,
     * then finishes.
     */
    private class PhoneVerificationCallback implements PhoneVerificationUtil.Callback {

        @Override
        public void onCallBack(PhoneVerificationResult result) {
            refreshUserAfterPhoneVerificationSuccess(result);
            sendRefreshUserBroadcast();
            finish();
        }

    }
}
