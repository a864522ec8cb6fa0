/*
 * Green-trip national ranking screen, showing a list of groups and a header with the user's name,
 * level, avatar and rank. ensureUI picks what the header shows from whether the user is logged in
 * and has joined, then loads the group list. When that list loads non-empty and the user has
 * joined, the user's rank is fetched, and refreshUI redraws the header with it. Tapping join runs
 * phone verification, whose callback saves the phone on the user, broadcasts ACTION_REFRESH_USER
 * and runs ensureUI again. A receiver, registered in onCreate and unregistered in onDestroy,
 * refetches the rank on login or logout broadcasts while a user is logged in.
 */
package com.draronia.abbus.greentrip;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draronia.abbus.app.AbbusSettings;
import com.draronia.abbus.app.baseactivity.BaseActivity;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.personalcenter.GetGreenUserResult;
import com.draronia.abbus.personalcenter.GetGreenUserTask;
import com.draronia.abbus.personalcenter.PhoneVerificationResult;
import com.draronia.abbus.personalcenter.PhoneVerificationUtil;
import com.draronia.abbus.personalcenter.UserLoginActivity;
import com.draronia.abbus.types.ABUser;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.task.ProgressDialogTaskListener;
import com.draronia.common.util.Device;
import com.draronia.common.util.NotificationsUtil;
import com.github.droidfu.widgets.WebImageView;

import java.util.ArrayList;
import java.util.List;

public class CountryListActivity extends BaseActivity {
    private Activity mActivity = this;
    private ListView mList;
    private TextView usernameTv, userlevelTv, myrankTv, joinTv, loginTv, rankingTitleTv, noRankTv,
            userleveDesclTv;
    private LinearLayout rankLl, groupListView, greentrip_headerLl, countryRankLl;
    private RelativeLayout userinfoRl;

    private GroupInfoAdapter adapter;

    private List<GroupResult> mGroupResultList = new ArrayList<GroupResult>();

    /**
     * Cached user. initUserInfo re-reads it from settings, and the phone verification callback
     * updates it and saves it.
     */
    private ABUser mUser;

    private WebImageView headPortraitIv;

    /**
     * Rank data from GetGreenUserTask. It stays null until that task succeeds, and initUserInfo
     * skips the rank block while it is null.
     */
    private GetGreenUserResult greenUser;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_greentrip_page_country);
        setTitle(R.string.greentrip_title_country);
        mUser = AbbusApplication.getInstance().getSettingsManager().getUser();
        findView();
        ensureUI();
        // Registered after the views are found, since a broadcast can lead to refreshUI touching
        // them; paired with unregisterReceiver in onDestroy.
        registerReceiver(mLogInOrOutRefreshReceiver, new IntentFilter("ACTION_USER_LOGIN_OUT"));
    }

    /**
     * The three branches cover every login and join combination. For joined users this only hides
     * the login and join prompts; their header is filled by refreshUI after the rank fetch. Every
     * call also reloads the group list.
     */
    private void ensureUI() {
        if (isLogin()&&isJoinGreenTrip()) {
            loginTv.setVisibility(View.GONE);
            joinTv.setVisibility(View.GONE);
        } else if (isLogin() && !isJoinGreenTrip()) {
            initUserInfo();
            rankLl.setVisibility(View.GONE);
            joinTv.setVisibility(View.VISIBLE);
            greentrip_headerLl.setVisibility(View.VISIBLE);
            noRankTv.setVisibility(View.GONE);
            userinfoRl.setVisibility(View.VISIBLE);
        } else if (!isLogin()) {
            loginTv.setVisibility(View.VISIBLE);
            loginTv.setOnClickListener(new MyOnClickListener());
            rankLl.setVisibility(View.GONE);
            userinfoRl.setVisibility(View.VISIBLE);
        }
        getGroupList();
    }



    private void findView() {
        groupListView = (LinearLayout) findViewById(R.id.groupListView);
        rankLl = (LinearLayout) findViewById(R.id.greentrip_rankLl);
        countryRankLl = (LinearLayout) findViewById(R.id.countryRankLl);
        noRankTv = (TextView) findViewById(R.id.noRankTv);
        loginTv = (TextView) findViewById(R.id.greentrip_loginTv);
        joinTv = (TextView) findViewById(R.id.greentrip_joinTv);
        joinTv.setOnClickListener(new MyOnClickListener());
        usernameTv = (TextView) findViewById(R.id.greentrip_usernameTv);
        userlevelTv = (TextView) findViewById(R.id.greentrip_levelTv);
        myrankTv = (TextView) findViewById(R.id.greentrip_myrankTv);
        rankingTitleTv = (TextView) findViewById(R.id.rankingTitleTv);
        userleveDesclTv = (TextView) findViewById(R.id.greentrip_level_descTv);
        userinfoRl = (RelativeLayout) findViewById(R.id.greentrip_country_infoRl);
        greentrip_headerLl = (LinearLayout) findViewById(R.id.greentrip_headerLl);
        mList = (ListView) findViewById(R.id.greentrip_listView);
        headPortraitIv = (WebImageView) findViewById(R.id.headPortraitIv);
    }

    /**
     * Runs only after a successful rank fetch. It shows the rank row for joined users and the join
     * prompt otherwise, and always shows the header before filling it.
     */
    private void refreshUI() {
        if (isJoinGreenTrip()) {
            rankLl.setVisibility(View.VISIBLE);
            joinTv.setVisibility(View.GONE);
            loginTv.setVisibility(View.GONE);
        } else {
            rankLl.setVisibility(View.GONE);
            loginTv.setVisibility(View.GONE);
            joinTv.setVisibility(View.VISIBLE);
            noRankTv.setVisibility(View.GONE);
        }
        userinfoRl.setVisibility(View.VISIBLE);
        greentrip_headerLl.setVisibility(View.VISIBLE);
        initUserInfo();
    }

    private void initUserInfo() {
        mUser = AbbusApplication.getInstance().getSettingsManager().getUser();
        usernameTv.setText(mUser.getUserName());
        userlevelTv.setText(mUser.getLevel());
        userleveDesclTv.setText(mUser.getLevelDesc());
        headPortraitIv.setCropStrategy(new WebImageView.RoundedRectangle(8f));
        UIUtils.setWebImageUri(this, headPortraitIv, mUser.getIcon(),
                R.drawable.icon_user_head_portrait_default);
        // Rank display: 0 or below hides the rank row and shows the no-rank text. 1 to 100 shows
        // the position, so rank 57 reads as 第57名. Above 100 shows the percentage of users beaten.
        if (isJoinGreenTrip() && greenUser != null) {
            if (greenUser.getCurrRank() <= 0) {
                noRankTv.setVisibility(View.VISIBLE);
                countryRankLl.setVisibility(View.GONE);
            } else if (greenUser.getCurrRank() > 0 && greenUser.getCurrRank() <= 100) {
                rankingTitleTv.setText("我的排名");
                myrankTv.setText(getRangkingStr());
                countryRankLl.setVisibility(View.VISIBLE);
            } else {
                rankingTitleTv.setText("打败");
                myrankTv.setText(getRangkingPercentStr());
                countryRankLl.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Wraps the number in the ## token and passes one red span with it to UIUtils.colorToText.
     */
    private CharSequence getRangkingStr() {
        String token = "##";
        List<ForegroundColorSpan> colorSpanList = new ArrayList<ForegroundColorSpan>();
        String message = token + greenUser.getCurrRank() + token;
        colorSpanList.add(new ForegroundColorSpan(Color.RED));
        return UIUtils.colorToText("第" + message + "名", colorSpanList, token);
    }

    private CharSequence getRangkingPercentStr() {
        String token = "##";
        StringBuilder sb = new StringBuilder();
        List<ForegroundColorSpan> colorSpanList = new ArrayList<ForegroundColorSpan>();
        // A percent of 0 or less is shown as 1, so a user with percent 0 sees 1% rather than 0%.
        int greenTripPersonPercent = greenUser.getCurrRankPercent() > 0 ? greenUser.getCurrRankPercent() : 1;
        sb.append(token + greenTripPersonPercent + "%" + token);
        colorSpanList.add(new ForegroundColorSpan(Color.RED));
        sb.append("的用户");
        return UIUtils.colorToText(sb.toString(), colorSpanList, token);

    }


    /**
     * Shared by the login and join text views; the view id picks the action.
     */
    class MyOnClickListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.greentrip_loginTv:
                    gotoUserLoginActivity();
                    break;
                case R.id.greentrip_joinTv:
    
                    phoneVerification();
                    break;
                default:
                    break;
            }
        }
    }

    private void getGreenUser() {
         GetGreenUserTask task = new GetGreenUserTask(
         new GetGreenUserTaskListener(mActivity, R.string.prompt,
         R.string.get_green_user));
         task.execute();
    }

    private class GetGreenUserTaskListener extends
            ProgressDialogTaskListener<GetGreenUserResult> {

        public GetGreenUserTaskListener(Activity act, int titleRes, int msgTes) {
            super(act, titleRes, msgTes);
        }

        @Override
        public void onCancel(DialogInterface dialog) {

        }

        @Override
        protected void processResult(GetGreenUserResult result) {

        }

        /**
         * All handling happens in this two-argument overload. An exception shows a toast;
         * otherwise a non-null result is stored in greenUser and the header is redrawn. A null
         * result with no exception changes nothing.
         */
        @Override
        protected void processResult(GetGreenUserResult result, Exception e) {
            if (e != null) {
                NotificationsUtil.ToastReasonForFailure(mActivity, e);
            } else if (e == null && result != null) {
               greenUser = result;
               refreshUI();
            }
        }

    }

    private boolean isLogin() {
        return AbbusApplication.getInstance().getSettingsManager().isLogin();
    }

    private boolean isJoinGreenTrip() {
        return AbbusApplication.getInstance().getSettingsManager().getUser().isJoinGreenTrip();
    }


    /**
     * The dialog wording depends on whether the green-trip data recorder reports being in its
     * normal duration.
     */
    private void phoneVerification() {
        PhoneVerificationCallback callBack = new PhoneVerificationCallback();
        PhoneVerificationUtil phoneVerificationUtil = new PhoneVerificationUtil(mActivity,
                callBack);
        if (AbbusApplication.getInstance().getSettingsManager().getGreenTripDataRecorder().isInNormalDuration()) {
            phoneVerificationUtil.dealDialogPhoneVerification("绿色出行，全民竞赛", "赚积分，赢大奖！");
        } else {
            phoneVerificationUtil.dealDialogPhoneVerification("请提交您的手机号", "");
        }

    }


    private class PhoneVerificationCallback implements PhoneVerificationUtil.Callback {
        @Override
        public void onCallBack(PhoneVerificationResult result) {
            refreshUserAfterPhoneVerificationSuccess(result);
            sendRefreshUserBroadcast(mActivity);
            ensureUI();
        }

    }

    private void sendRefreshUserBroadcast(Context context) {
        Intent intent = new Intent("ACTION_REFRESH_USER");
        context.sendBroadcast(intent);
    }

    /**
     * Updates the cached user and writes it back to settings, so later getUser calls in
     * initUserInfo and isJoinGreenTrip see the verified phone.
     */
    private void refreshUserAfterPhoneVerificationSuccess(PhoneVerificationResult result) {
        mUser.setPhoneChecked(true);
        mUser.setPhone(result.mPhone);
        AbbusApplication.getInstance().getSettingsManager().setUser(mUser);
    }


    /**
     * Requests GROUPTYPE[3] sorted by GROUPSORT[0]. Without a network only a toast is shown, and
     * the current list stays as it is.
     */
    private void getGroupList() {
        if (Device.isNetWorkValid()) {
            GetGroupListTask getGroupListTask = new GetGroupListTask(
                    new GetGroupListTaskListener(mActivity, R.string.greentrip_get_personal_list, R.string.loading),
                    AbbusSettings.GROUPTYPE[3], AbbusSettings.GROUPSORT[0]);
            getGroupListTask.execute();

        } else {
            UIUtils.showShortToast(mActivity, R.string.check_net_work);
        }

    }

    private class GetGroupListTaskListener extends ProgressDialogTaskListener<GroupResultList> {

        public GetGroupListTaskListener(Activity act, int titleRes, int msgRes) {
            super(act, titleRes, msgRes);
        }

        @Override
        protected void processResult(GroupResultList result) {}

        /**
         * An empty list leaves the current list and its visibility unchanged and skips the rank
         * fetch. Joined users then keep the header from ensureUI, without rank data.
         */
        @Override
        protected void processResult(GroupResultList result, Exception e) {
            if (e != null) {
                NotificationsUtil.ToastReasonForFailure(mActivity, e);
            }
            if (e == null && result != null) {
                if (result.groupResultList.size() > 0) {
                    mGroupResultList = result.groupResultList;
                    groupListView.setVisibility(View.VISIBLE);
                    initListview();
                    if (isLogin()&&isJoinGreenTrip()) {
                        getGreenUser();
                    }
                }
            }

        }

        @Override
        public void onCancel(DialogInterface dialog) {

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mLogInOrOutRefreshReceiver);
    }

    /**
     * Builds a new adapter on each successful load instead of updating the old one.
     */
    private void initListview() {
        adapter = new GroupInfoAdapter(CountryListActivity.this, mGroupResultList);
        mList.setAdapter(adapter);
    }


    /**
     * onActivityResult matches this screen's result by request code 4.
     */
    private void gotoUserLoginActivity() {
        Intent intent = new Intent(mActivity, UserLoginActivity.class);
        startActivityForResult(intent, 4);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 4) {
            isLogin();
        }
    }
    
    private BroadcastReceiver mLogInOrOutRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This fetches the rank only while a user is logged in. A successful result then
            // redraws the header through refreshUI.
            if (isLogin()) {
                getGreenUser();
            }
        }
    }; 
}
