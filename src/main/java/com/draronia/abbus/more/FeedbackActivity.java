/*
 * Lets the user type a contact and a feedback message and sends them, with the current city,
 * through a FeedbackTask. A progress dialog listener handles the reply. On success it thanks the
 * user, updates the stored user's coin, score and grade, and finishes with RESULT_OK plus the
 * added coin and score as extras. The last contact entered is kept in settings and prefilled next
 * time.
 */
package com.draronia.abbus.more;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.draronia.abbus.app.baseactivity.BaseActivity;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.types.ABUser;
import com.draronia.common.task.ProgressDialogTaskListener;
import com.draronia.common.task.TaskListener;

public class FeedbackActivity extends BaseActivity implements
        View.OnClickListener {
    private FeedbackTask mTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setTitle(R.string.feedback);
        findViewById(R.id.submit).setOnClickListener(this);

        // Prefills the contact saved by the last submission. When there is one, focus moves to the
        // content field so the user can start typing the message.
        String contact = AbbusApplication.getInstance().getSettingsManager()
                .getUserLastContact();
        if (!TextUtils.isEmpty(contact)) {
            aq().id(R.id.feedback_contact_way).text(contact);
            aq().id(R.id.feedback_content).getEditText().requestFocus();
        }
    }

    /**
     * Shows a progress dialog while the task runs. On a result it shows a thank-you toast and
     * passes the result to reback, which closes the screen.
     */
    private TaskListener<FeedbackResult> mTaskListener = new ProgressDialogTaskListener<FeedbackResult>(
            this, R.string.sending, R.string.sending) {

        @Override
        protected void processResult(FeedbackResult result) {
            Toast.makeText(getActivity(), R.string.thank_for_feedback,
                    Toast.LENGTH_SHORT).show();
            reback(result);
        }

        // Overridden with an empty body, so cancelling the dialog triggers nothing from this
        // listener.
        @Override
        public void onCancel(DialogInterface dialog) {
        }

    };

    @Override
    public void onDestroy() {
        if (mTask != null) {
            mTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Any earlier task is cancelled first, so repeated taps leave at most one request from this
     * screen. The contact is saved before the content check, so it is kept even when nothing is
     * sent.
     */
    public void feedback() {
        if (mTask != null) {
            mTask.cancel(true);
        }
        String city = AbbusApplication.getInstance().getSettingsManager()
                .getCity();
        String contact = aq().id(R.id.feedback_contact_way).getEditText()
                .getText().toString();
        String content = aq().id(R.id.feedback_content).getEditText().getText()
                .toString();

        AbbusApplication.getInstance().getSettingsManager()
                .setUserLastContact(contact);

        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, "建议内容不能为空", Toast.LENGTH_SHORT).show();
        } else {
            // No picture is attached; the task always receives null picture bytes from here.
            byte[] jpgData = null;
            mTask = new FeedbackTask(mTaskListener, city, contact, content,
                    jpgData);
            mTask.execute();
        }
    }

    /**
     * Always finishes with RESULT_OK. With a null result both extras are 0; otherwise they carry
     * the coin and score the server reported.
     */
    protected void reback(FeedbackResult result) {
        Intent resultIntent = new Intent();
        if (result != null) {
            refreshUser(result);
            resultIntent.putExtra("EXTRA_ADD_COIN", result.mAddCoin);
            resultIntent.putExtra("EXTRA_ADD_SCORE", result.mAddScore);
        } else {
            resultIntent.putExtra("EXTRA_ADD_COIN", 0);
            resultIntent.putExtra("EXTRA_ADD_SCORE", 0);
        }
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Reads the stored user, applies the result's coin, score and grade values, and writes the
     * user back through the settings manager.
     */
    private void refreshUser(FeedbackResult result) {
        ABUser user = AbbusApplication.getInstance().getSettingsManager()
                .getUser();
        user.updateABUser(result.mAddCoin, result.mAddCoin, result.mAddScore,
                result.mGrade, result.mGradeName);
        AbbusApplication.getInstance().getSettingsManager().setUser(user);
    }

    @Override
    public void onClick(View v) {
        feedback();
    }
    

}
