/*
 * Lets the user pick one of three sex codes using buttons tagged with those codes. The current
 * code is parsed from the cached user's string value, and its button is highlighted. Clicking a
 * button with a different code runs SetUserSexTask, with this activity as its own listener. On
 * completion, success saves the code to the cached user, broadcasts a refresh and finishes.
 * Failures are toasted.
 */
package com.draronia.abbus.personalcenter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.draronia.abbus.app.baseactivity.BaseActivity;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.manager.SettingsManager;
import com.draronia.abbus.types.ABUser;
import com.draronia.abbus.types.Result;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.error.AbException;
import com.draronia.common.task.TaskListener;

public class SetSexActivity extends BaseActivity implements View.OnClickListener, TaskListener<Result> {

    /**
     * These codes are stored as button tags and compared with sexNum. The user's sex is kept as
     * the string form of one of them.
     */
    private static final int MALE = 1;
    private static final int FEMALE = 2;
    private static final int NONE = 0;

    private SetSexParams mSetSexParams = new SetSexParams();

    /**
     * The code parsed at creation. It is not updated afterwards, because the screen finishes on
     * success.
     */
    private int sexNum;
    ProgressDialog mProgressDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        ABUser user = AbbusApplication.getInstance().getSettingsManager().getUser();
        // For example, "2" gives FEMALE. A null or non-numeric value falls back to NONE.
        sexNum = parserInt(user.getSex(), NONE);
        setContentView(R.layout.activity_set_sex);
        setTitle("修改性别");
        initView();
    }

    /**
     * Any exception, including the NumberFormatException that Integer.parseInt throws for null,
     * returns the default. A numeric value outside 0 to 2, such as "7", is returned as-is, and
     * then no button is highlighted.
     */
    private int parserInt(String num, int defaultValue) {
        try {
            defaultValue = Integer.parseInt(num);
        } catch (Exception e) {
        }
        return defaultValue;
    }

    @Override
    public void onClick(View v) {
        // initView sets the tags as autoboxed Integers, so the cast holds for the three buttons.
        Integer sex = (Integer) v.getTag();
        // 判断New性别是否与老性别一致，不一致则进行修改
        if (sex.intValue() != sexNum) {
            // The chosen code is kept so that onTaskComplete can save it. The task itself receives
            // the int directly.
            mSetSexParams.mSexNum = sex;
            exeChangeSexTask(sex);
        }
    }

    private void exeChangeSexTask(int sex) {
        SetUserSexTask task = new SetUserSexTask(sex, this);
        task.execute();
    }

    private void initView() {
        Button female = (Button) findViewById(R.id.female);
        female.setTag(FEMALE);
        if (sexNum == FEMALE) {
            female.setBackgroundColor(getResources().getColor(R.color.orange));
            female.setTextColor(Color.WHITE);
        }

        Button male = (Button) findViewById(R.id.male);
        male.setTag(MALE);
        if (sexNum == MALE) {
            male.setBackgroundColor(getResources().getColor(R.color.orange));
            male.setTextColor(Color.WHITE);
        }

        Button none = (Button) findViewById(R.id.none);
        none.setTag(NONE);
        if (sexNum == NONE) {
            none.setBackgroundColor(getResources().getColor(R.color.orange));
            none.setTextColor(Color.WHITE);
        }
    }

    @Override
    public void onTaskStart(TaskListener<Result> listener) {
        // The dialog is kept in a field so that onTaskComplete can dismiss it.
        mProgressDialog = UIUtils.showProgressDialog(this, "", "正在提交信息");
    }

    @Override
    public void onTaskComplete(TaskListener<Result> listener, Result result, Exception e) {
        UIUtils.dismissProgressDialog(mProgressDialog);
        // Success depends only on the exception being null; the result value is not inspected.
        if (e == null) {
            UIUtils.showShortToast(this, "修改性别成功");
            
            AbbusApplication application = AbbusApplication.getInstance();
            SettingsManager settingsManager = application.getSettingsManager();
            ABUser user = settingsManager.getUser();
            // Stores the code as a string, for example 1 becomes "1", which matches what parserInt
            // reads on the next open.
            user.setSex(String.valueOf(mSetSexParams.mSexNum));
            settingsManager.setUser(user);
            
            Intent intent = new Intent("ACTION_REFRESH_USER");
            sendBroadcast(intent);
            
            finish();
        } else if (e instanceof AbException) {
            UIUtils.showShortToast(this, e.getMessage());

        } else {
            UIUtils.showShortToast(this, "修改性别失败");
        }
    }

    public class SetSexParams {
        public int mSexNum = 0;

    }
}
