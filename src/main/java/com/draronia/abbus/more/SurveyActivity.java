/*
 * Asks the user one single-choice question and submits the chosen answer's label, with the current
 * city, through a SurveyTask. The radio group listener keeps mSubmitDes in step with the
 * selection. The action bar submit button validates that an option is checked and then starts the
 * task. On success the survey entrance is hidden in settings and the screen closes; on failure the
 * reason is shown.
 */
package com.draronia.abbus.more;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.draronia.abbus.app.baseactivity.BaseActivity;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.task.ProgressDialogTaskListener;
import com.draronia.common.task.TaskListener;
import com.draronia.common.util.NotificationsUtil;
import com.draronia.common.widget.OnActionClickListener;

public class SurveyActivity extends BaseActivity {
    public final static String IS_SURVEY_SECCESS="IS_SURVEY_SECCESS";
    private RadioGroup mRadioGroup;
    /**
     * Label of the chosen answer. It stays empty until one of the four known radio buttons is
     * checked.
     */
    private String mSubmitDes ="";
    private SurveyTask mSurveyTask;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey);
        setTitle(R.string.survey);
        findView();
        ensurUi();
    }
    private void findView() {
        // The button name "submit" must match the string checked in mOnActionClickListener.
        addActionBarButton("submit", 0, R.string.submit);
        setOnActionClickListener(mOnActionClickListener);

        mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
    }

    private void ensurUi() {
        mRadioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group,
                            int checkedId) {
                        // Maps each radio id to its label string. Any other id leaves mSubmitDes
                        // unchanged.
                        switch (checkedId) {
                            case R.id.campusRadioBtn:
                                mSubmitDes=getString(R.string.campus);
                                break;
                            case R.id.intenetRadioBtn:
                                mSubmitDes=getString(R.string.intenet);
                                break;
                            case R.id.friendRadioBtn:
                                mSubmitDes=getString(R.string.friend);
                                break;
                            case R.id.otherRadioBtn:
                                mSubmitDes=getString(R.string.other);
                                break;
                            default:
                                break;
                        }

                    }
                });
    }

    private OnActionClickListener mOnActionClickListener = new OnActionClickListener() {
        @Override
        public void onClickAction(String name, int state) {
            if ("submit".equals(name)) {
                submit();
            }
        }
    };

    private void submit() {
        // -1 means no button is checked. A toast is shown and nothing is sent.
        if (mRadioGroup.getCheckedRadioButtonId() == -1) {
            UIUtils.showShortToast(this, "必须选择一项");
        }
        else {
            // Cancels an earlier survey task so only the latest submission is running.
            if (mSurveyTask != null) {
                mSurveyTask.cancel(true);
            }

            SurveyTask.SurveyTaskParam param = new SurveyTask.SurveyTaskParam();
            param.mCity = AbbusApplication.getInstance().getSettingsManager()
                    .getCity();
            param.mSuveryDes=mSubmitDes;
            mSurveyTask = new SurveyTask(mTaskListener, param);

            mSurveyTask.execute();
        }
    }

    private TaskListener<SurveyResult> mTaskListener = new ProgressDialogTaskListener<SurveyResult>(
            this, R.string.submit, R.string.sending) {

        // Empty; outcomes are handled by the two-argument overload below.
        @Override
        protected void processResult(SurveyResult result) {
        }

        // Acts only in two cases. An exception without a result shows the failure reason. A result
        // without an exception thanks the user, hides the survey entrance in settings and
        // finishes. Any other combination leaves the screen as it is.
        @Override
        protected void processResult(SurveyResult result, Exception e) {
            if (e != null && result == null) {
                NotificationsUtil.ToastReasonForFailure(SurveyActivity.this, e);
            }
            else if (result != null && e == null) {
                UIUtils.showShortToast(SurveyActivity.this, "感谢参与");
                AbbusApplication.getInstance().getSettingsManager()
                        .setIsSurveyEntranceHide(true);
                finish();
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {
        }

    };
}
