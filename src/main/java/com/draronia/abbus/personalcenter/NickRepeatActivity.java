/*
 * Lets the user edit a user name taken from a LoginParams extra and retry the login with it. The
 * commit button starts grey with no click listener. It turns black and becomes clickable as soon
 * as the trimmed text differs from the original name. A click validates the name, writes it into
 * the same LoginParams object and hands that object to LoginHelper.
 */
package com.draronia.abbus.personalcenter;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.draronia.abbus.app.baseactivity.BaseActivity;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.types.LoginParams;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.widget.OnActionClickListener;

public class NickRepeatActivity extends BaseActivity {
    private EditText mNickNameEt;
    /**
     * Defaults to an empty string so the text watcher's equals call has a non-null receiver when
     * the extra is missing.
     */
    private String mNickName = "";
    private LoginParams mLoginParams;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoginParams = getIntent().getParcelableExtra("login_params");
        if (mLoginParams != null) {
            mNickName = mLoginParams.mUserName;
        }
        setContentView(R.layout.activity_nick_repeat);
        setTitle("用户名");
        setDisabledRightButton();
        initView();
    }

    /**
     * Hides the soft keyboard as the screen is torn down.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        UIUtils.dismissInputmethod(this);
    }

    /**
     * The button is registered under a different name than the enabled one, and the listener is
     * cleared, so taps do nothing while the name is unchanged.
     */
    private void setDisabledRightButton() {
        addActionBarButton("right_button", 0, R.string.commit, Color.GRAY);
        setOnActionClickListener(null);
    }

    private void setUsableRightButton() {
        addActionBarButton("submit", 0, R.string.commit, Color.BLACK);
        setOnActionClickListener(mOnActionClickListener);
    }

    private void initView() {
        mNickNameEt = (EditText) findViewById(R.id.nick);
        mNickNameEt.setText(mNickName);
        mNickNameEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The comparison uses trimmed text, so adding only spaces keeps the button
                // disabled, and typing the original name back disables it again.
                String newNick = s.toString().trim();
                if (mNickName.equals(newNick)) {
                    setDisabledRightButton();
                } else {
                    setUsableRightButton();
                }

            }
        });
    }

    /**
     * Assigned by a field initializer, so it already exists before onCreate and is set when
     * setUsableRightButton passes it.
     */
    private OnActionClickListener mOnActionClickListener = new OnActionClickListener() {

        @Override
        public void onClickAction(String name, int state) {
            if ("submit".equals(name)) {
                doCommit();
            }
        }

        private void doCommit() {
            // Validation and submission use the untrimmed text, unlike the comparison in the text
            // watcher.
            String nickNameStr = mNickNameEt.getText().toString();
            boolean checkNickAndShowErrorMsg = checkNickAndShowErrorMsg(nickNameStr);
            if (checkNickAndShowErrorMsg) {
                UIUtils.dismissInputmethod(NickRepeatActivity.this);
                mLoginParams.mUserName = nickNameStr;
                execLoginTask(mLoginParams);
            }

        }

        private boolean checkNickAndShowErrorMsg(String nickNameStr) {
            boolean returnValues = false;
            if (TextUtils.isEmpty(nickNameStr)) {
                UIUtils.showShortToast(NickRepeatActivity.this, "用户名不能为空");
            } else {
                // The length comes from UIUtils.getStrSizeChinese2 and must be between 4 and 20
                // inclusive. A length of 3 or 21 is rejected with a toast, while 4 or 20 passes.
                int strlen = UIUtils.getStrSizeChinese2(nickNameStr);
                if(strlen > 20 || strlen < 4){
                    UIUtils.showShortToast(NickRepeatActivity.this, "用户名长度必须为4-20个字符");
                }else{
                    returnValues = true;
                }
            }

            return returnValues;
        }
    };



    private void execLoginTask(LoginParams params) {
        LoginHelper loginHelper = new LoginHelper(this);
        loginHelper.execLoginTask(params);
    }

}
