/*
 * Runs the feedback screen, where the user enters content, an optional contact and a photo and
 * then submits. submit2server checks for text or an image and for a network, then feedback runs a
 * FeedbackTask with the city, contact, content and compressed image. The shared listener acts on
 * the returned status, and on success it updates the stored user and clears the text. A reply
 * badge read from preferences and a history action button both open FeedbackTalkActivity with a
 * URL from getFeedbackUrl; the view fields and mImagePath are inherited.
 */
package com.draronia.abbus.self;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.draronia.abbus.app.baseactivity.BaseConnectionActivity;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.manager.DeviceManager;
import com.draronia.abbus.more.FeedbackResult;
import com.draronia.abbus.more.FeedbackTask;
import com.draronia.abbus.types.ABUser;
import com.draronia.abbus.util.CameraTools;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.task.ProgressDialogTaskListener;
import com.draronia.common.task.TaskListener;
import com.draronia.common.util.Device;
import com.draronia.common.widget.OnActionClickListener;

public class UserFeedBackActivity extends BaseConnectionActivity implements View.OnClickListener {

    private String mId;

    private int mMessageNum;

    private FeedbackTask mTask;

    private TaskListener<FeedbackResult> mTaskListener;
    {
        mTaskListener = new ProgressDialogTaskListener<FeedbackResult>(this, R.string.sending,
                R.string.sending) {

            @Override
            public void onCancel(DialogInterface dialog) {

            }

            @Override
            protected void processResult(FeedbackResult result) {

                // Status 200 counts as success, 520 means the image was too large, and any other
                // status shows the generic failure toast.
                if (200 == result.mStatus) {
                    reback(result);
                } else if (520 == result.mStatus) {
                    UIUtils.showLongToast(UserFeedBackActivity.this, "图片过大，上传失败");
                } else {
                    showSubmitFailMsg();
                }

            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initMessageData();
    }

    private void initView() {

        mMessage.setVisibility(View.VISIBLE);
        otherConnection.setVisibility(View.VISIBLE);
        setTitle(R.string.feedback);
        ensureRightButton();

        initContactText();

        etContent.requestFocus();
        submit.setOnClickListener(this);
        mMessage.setOnClickListener(this);
        ivFeedBackPhoto.setOnClickListener(this);
    }

    /**
     * FAQ_COUNT picks the badge: 1 to 9 shows the number, above 9 shows a text saying there are
     * several replies, and 0 or less hides it. FAQ_ID is kept for gotoChat when there is exactly
     * one reply.
     */
    private void initMessageData() {
        SharedPreferences sp = AbbusApplication.getInstance().getSharedPreferences();
        mMessageNum = sp.getInt("FAQ_COUNT", 0);
        mId = sp.getString("FAQ_ID", "");
        if (mMessageNum > 0 && mMessageNum <= 9) {
            mMessage.setText(" 您有" + mMessageNum + "条反馈被回复了 ");
            mMessage.setVisibility(View.VISIBLE);
        } else if (mMessageNum > 9) {
            mMessage.setText(" 您有多条反馈被回复了 ");
            mMessage.setVisibility(View.VISIBLE);
        } else {
            mMessage.setVisibility(View.GONE);
        }

    }

    public void feedback() {

        String city = AbbusApplication.getInstance().getSettingsManager().getCity();

        String contact = aq().id(R.id.et_feedback_contact).getEditText().getText().toString();

        String content = aq().id(R.id.et_feedback_content).getEditText().getText().toString();

        // Saved before the empty check below, so the contact is remembered even when nothing is
        // sent.
        AbbusApplication.getInstance().getSettingsManager().setUserLastContact(contact.trim());

        // Checks the trimmed text, so whitespace-only content with no image stops here silently,
        // although the untrimmed check in submit2server let it through.
        if (TextUtils.isEmpty(mImagePath) && TextUtils.isEmpty(content.trim())) {
            return;
        }

        if (TextUtils.isEmpty(contact)) {
            mTask = new FeedbackTask(mTaskListener, city, "", content.trim(),
                    CameraTools.compressImage(mImagePath));
        } else {
            mTask = new FeedbackTask(mTaskListener, city, contact.trim(), content.trim(),
                    CameraTools.compressImage(mImagePath));
        }
        mTask.execute();
    }

    protected void reback(FeedbackResult result) {

        refreshUser(result);

        etContent.setText("");

        showSubmitSuccessMsg();
    }

    /**
     * Loads the stored user, applies the coin, score and grade values from the result, and saves
     * the user back through the settings manager.
     */
    @Override
    protected void refreshUser(FeedbackResult result) {
        ABUser u = AbbusApplication.getInstance().getSettingsManager().getUser();
        u.updateABUser(result.mAddCoin, result.mAddCoin, result.mAddScore, result.mGrade,
                result.mGradeName);
        AbbusApplication.getInstance().getSettingsManager().setUser(u);
    }

    /**
     * A user who is not logged in gets a three-second toast and the screen closes; a logged-in
     * user sees a dialog and stays.
     */
    public void showSubmitSuccessMsg() {
        if (!isLogin()) {
            UIUtils.showToastWithTime(this, R.string.submit_2_server_success_feedback_not_login, 3000);
            this.finish();
        } else {
            createDialog(getString(R.string.submit_2_server_success_feedback_login));
        }
    }

    public void showSubmitFailMsg() {
        UIUtils.showToastWithTime(this, R.string.submit_2_server_failure, 3000);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
        case R.id.submit:
            submit2server();
            break;
        case R.id.iv_feedback_photo:
            photoOperation();
            break;
        case R.id.tv_feedback_message:
            gotoChat();
            break;
        default:
            break;
        }
    }

    /**
     * Exactly one reply opens that feedback's detail via mId, more than one opens the full
     * history, and zero opens nothing; the badge is hidden in every case.
     */
    private void gotoChat() {
        if (mMessageNum == 1) {
            gotoFeedbackTalkActivity(mId);
        } else if (mMessageNum > 1) {
            gotoFeedbackTalkActivity("");
        }
        mMessage.setVisibility(View.GONE);
    }

    public void submit2server() {

        if (TextUtils.isEmpty(etContent.getText().toString()) && TextUtils.isEmpty(mImagePath)) {
            UIUtils.showShortToast(this, R.string.feedback_no_context_submit);
            return;
        }
        UIUtils.dismissInputmethod(this);
        // Cancels any earlier FeedbackTask before feedback replaces mTask.
        if (mTask != null) {
            mTask.cancel(true);
        }

        if (Device.isNetWorkValid()) {
            feedback();
        } else {
            UIUtils.showShortToast(this, R.string.check_net_work);
        }
    }

    private void ensureRightButton() {
        addActionBarButton("feedback_history", 0, R.string.feedback_history);
        setOnActionClickListener(mOnActionClickListener);
    }

    private void gotoFeedbackTalkActivity(String id) {
        Intent intent = new Intent(this, FeedbackTalkActivity.class);
        String url = getFeedbackUrl(id);
        intent.putExtra("history_feedback", url);
        startActivity(intent);
    }

    private OnActionClickListener mOnActionClickListener = new OnActionClickListener() {

        @Override
        public void onClickAction(String id, int imageResId) {

            if ("feedback_history".equals(id)) {
                gotoFeedbackTalkActivity("");
                mMessage.setVisibility(View.GONE);
            }

        }

    };

    /**
     * An empty id builds the history path with user id, client id, IMEI and IMSI. Any other id
     * builds the detail path with user id, client id and that id. Both paths pass through
     * fullUrlAiguang.
     */
    private String getFeedbackUrl(String id) {
        String url;
        DeviceManager deviceManager = new DeviceManager(this);
        if (TextUtils.isEmpty(id)) {
            url = "bus/" + "feedBack.d?uid=" + AbbusApplication.getInstance().getSettingsManager().getUId() + "&cid="
            + AbbusApplication.getInstance().getSettingsManager().getClientId() + "&imei="
            + deviceManager.getIMEI() + "&imsi="
            + deviceManager.getIMSI();
        } else {
            url = "bus/" + "feedBackDetail.d?uid=" + AbbusApplication.getInstance().getSettingsManager().getUId() + "&cid="
            + AbbusApplication.getInstance().getSettingsManager().getClientId() + "&id=" + id;
        }
        return fullUrlAiguang(url);
    }
}
