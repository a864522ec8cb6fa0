/*
 * Runs the personal-center screen: a ListView whose header shows the login panel, user profile and
 * tabs, and whose body shows either a profile item or a paged list of coin records, depending on
 * the checked tab. Login state from SettingsManager decides what both lists and the header hold,
 * and three broadcast receivers rebuild them when that state or the user changes. Coin pages are
 * fetched by GetMyBusCoinListTask, started from the tab change, from onResume after a forced
 * refresh, or when scrolling stops at the end of the loaded rows. Changing the avatar chains a
 * picker or camera result, an image upload and a second upload of the resulting URL, then
 * refreshes the stored user.
 */
package com.draronia.abbus.personalcenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.draronia.abbus.app.baseactivity.BaseFragmentActivity;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.BrowserWebActivity;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.manager.SettingsManager;
import com.draronia.abbus.types.ABUser;
import com.draronia.abbus.types.Result;
import com.draronia.abbus.types.UploadImageResult;
import com.draronia.abbus.util.CameraTools;
import com.draronia.abbus.util.Nav;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.error.AbException;
import com.draronia.common.task.ProgressDialogTaskListener;
import com.draronia.common.task.TaskListener;
import com.draronia.common.util.DateUtil;
import com.draronia.common.util.Device;
import com.draronia.common.util.Utils;
import com.draronia.common.widget.OnActionClickListener;
import com.github.droidfu.widgets.WebImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PersonalCenterActivity extends BaseFragmentActivity implements
        View.OnClickListener {
    /**
     * The extra switches to the coin tab only when it equals EXTRA_CHECKED_ID_COIN; any other
     * value, including EXTRA_CHECKED_ID_PERSON, keeps the profile tab.
     */
    public static final String EXTRA_CHECKED_ID = "EXTRA_CHECKED_ID";
    public static final String EXTRA_CHECKED_ID_PERSON = "EXTRA_CHECKED_ID_PERSON";
    public static final String EXTRA_CHECKED_ID_COIN = "EXTRA_CHECKED_ID_COIN";

    private Activity mActivity = this;
    private View mListHeadView;
    private ListView mListView;
    private WebImageView mLargeIconView;
    private ListAdapter mAdapter;
    private RadioGroup mTabWidgets;

    /**
     * Backs the profile tab; holds exactly one item, a profile item when logged in or a login
     * prompt otherwise.
     */
    private List<PersonCenterDataAbstract> mPersonProfileList = new ArrayList<PersonCenterDataAbstract>();
    /**
     * Backs the coin tab. Index 0 is always the balance item (or the logged-out item), followed by
     * day-title rows and coin records; every element must extend PersonCenterDataAbstract because
     * the adapter casts to it.
     */
    private List<Object> mPersonBusCoinList = new ArrayList<Object>();
    /**
     * Day of the last record appended, compared against each new record so a title row is inserted
     * when the day changes; reset to today with each first-page reset.
     */
    private String mRecordDay = DateUtil.getCurrentDay("yyyy-MM-dd");
    /**
     * Number of day-title rows in the coin list; the scroll listener adds it to mTotal to know
     * where the last row sits.
     */
    private int mDayGroup;

    private SettingsManager mSettingsManager;
    private GetMyBusCoinListTask mGetMyBusCoinListTask;
    /**
     * True from task creation until processResult runs; blocks overlapping page requests.
     */
    private boolean mIsLoading;
    /**
     * Page to request next; the scroll listener increments it before fetching, and failures roll
     * it back.
     */
    private int mNextPage = 1;
    /**
     * Total record count reported by the server; 0 means the first page has not yet loaded.
     */
    private int mTotal = 0;
    /**
     * Starts at 3 but resetFirstPageParam sets it to 10 before any page request is built.
     */
    private int mPageSize = 3;
    /**
     * Tab whose list the adapter shows; only personal_data or my_gold are stored here, never
     * my_carbon.
     */
    private int mCheckedId;
    /**
     * Guards against refetching page one every time the coin tab is re-selected; cleared by each
     * first-page reset.
     */
    private boolean mIsAlreadyGetMyBusCoinList;
    /**
     * Tracks foreground state so the "loading" toast in getMyBusCoinDataList appears only while
     * the screen is visible.
     */
    private boolean mIsResume;
    
    /**
     * Opens the rule page when the action-bar button added in setRightButton is clicked.
     */
    private OnActionClickListener mOnActionClickListener = new OnActionClickListener() {
        @Override
        public void onClickAction(String name, int state) {
            if("right_button".equals(name)){
                enterRuleExplainActivity();
            }
        }
    };
    /**
     * Sets the force flag and then does the full login/logout rebuild; onResume then reloads page
     * one if the flag is still set.
     */
    private BroadcastReceiver mForceRefreshCoinListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            mIsForceRefreshFirstPage = true;
            mLogInOrOutRefreshReceiver.onReceive(context, data);
        }
    };
    /**
     * Rebuilds both lists and the header, resets paging, then redraws the current tab, which
     * refetches page one when the coin tab is showing and the user is logged in.
     */
    private BroadcastReceiver mLogInOrOutRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            initPersonProfileList();
            initPersonBusCoinList();
            refreshListHeadView(mListHeadView);
            resetFirstPageParam();
            refreshListViewBody(mCheckedId);
        }
    };
    /**
     * Lighter refresh after user data changes: redraws the logged-in header and rebuilds the list
     * heads without resetting paging; the intent is never read, so it may be called directly with
     * null.
     */
    private BroadcastReceiver mRefreshUserReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            refreshListHeadViewLogin(mListHeadView);
            initPersonProfileList();
            initPersonBusCoinList();
            mAdapter.notifyDataSetChanged();
        }
    };
    /**
     * Set by the force-refresh broadcast and cleared by forceRefreshFirstPageCoinList.
     */
    private boolean mIsForceRefreshFirstPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSettingsManager = AbbusApplication.getInstance().getSettingsManager();
        initIntentData();
        initExchangeGoodsBackupFromAssert();
        initPersonProfileList();
        initPersonBusCoinList();

        setContentView(R.layout.activity_personal_center);
        setTitle(R.string.personnal_center);
        setRightButton();
        initView();
        // Registered after initView because the receivers use mListHeadView and mAdapter; each is
        // unregistered in onDestroy.
        registerReceiver(mLogInOrOutRefreshReceiver, new IntentFilter(
                "ACTION_USER_LOGIN_OUT"));
        registerReceiver(mForceRefreshCoinListReceiver, new IntentFilter(
                "ACTION_FORCE_REFRESH_COIN_LIST"));
        registerReceiver(mRefreshUserReceiver, new IntentFilter("ACTION_REFRESH_USER"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsResume = true;
        // Re-checking the tab fires the RadioGroup listener when the state changes, so returning
        // from the my_carbon tab's activity restores the last list tab stored in mCheckedId.
        initRadioGroupCheckId();
        if(mIsForceRefreshFirstPage){
            forceRefreshFirstPageCoinList();
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        mIsResume = false;
    }

    @Override
    protected void onDestroy() {
        // Must match the three registerReceiver calls in onCreate, or the activity leaks its
        // receivers.
        unregisterReceiver(mLogInOrOutRefreshReceiver);
        unregisterReceiver(mForceRefreshCoinListReceiver);
        unregisterReceiver(mRefreshUserReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login_action) {
            preEntryUserLoginActivity();
        } else if (R.id.my_exchange == v.getId()) {
            entryMyExchangeActivity();
        } else if (R.id.gold_market == v.getId()) {
            enterAbMarketActivity();
        }
    }

    /**
     * Defaults to the profile tab and switches to the coin tab only for the coin extra.
     */
    private void initIntentData() {
        mCheckedId = R.id.personal_data;
        Intent intent = getIntent();
        if(intent != null){
            String flag = intent.getStringExtra(EXTRA_CHECKED_ID);
            if(!TextUtils.isEmpty(flag) && flag.equals(EXTRA_CHECKED_ID_COIN)){
                mCheckedId = R.id.my_gold;
            }
        }
    }

    /**
     * When the settings have no exchange-goods XML, reads the bundled asset and stores it as the
     * backup.
     */
    private void initExchangeGoodsBackupFromAssert() {
        String xml = AbbusApplication.getInstance().getSettingsManager().getExchangeGoodsXml();
        if(TextUtils.isEmpty(xml)){
            xml = Utils.getStringFromAssert("exchange_goods.xml");
            AbbusApplication.getInstance().getSettingsManager().setExchangeGoodsBackup(xml);
        }
    }

    private void enterAbMarketActivity() {
        
        Nav.entryGoodsListActivity(this);
    
    }

    /**
     * Requires login; otherwise only a toast is shown.
     */
    private void entryMyExchangeActivity() {
        if (isLogin()) {
            Nav.entryMyExchangeActivity(this);
        } else {
            UIUtils.showShortToast(this, R.string.please_login_first);
        }
    }

    /**
     * With a saved account, LoginHelper logs in directly; otherwise the login screen opens with
     * request code 1, which onActivityResult does not handle.
     */
    private void preEntryUserLoginActivity() {
        LoginHelper helper = new LoginHelper(this);
        if (helper.isHasUserAccount()) {
            helper.doLoginFromPersonalCenterActivity();
        } else {
            entryUserLoginActivity();
        }
    }
    /**
     * Same as preEntryUserLoginActivity but uses request code 8, so onActivityResult opens
     * MyCarbonActivity after a successful login.
     */
    private void preEntryUserLoginActivityFromMyCarbon() {
        LoginHelper helper = new LoginHelper(this);
        if (helper.isHasUserAccount()) {
            helper.doLoginFromPersonalCenterActivity();
        } else {
            Intent intent = new Intent(this, UserLoginActivity.class);
            startActivityForResult(intent,8);
        }
    }

    private void entryUserLoginActivity() {
        Intent intent = new Intent(this, UserLoginActivity.class);
        startActivityForResult(intent,1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 100 is the camera request and 200 the gallery request; a cancelled or failed pick
        // returns without uploading.
        if(200 == requestCode || 100 == requestCode){
            if(resultCode != RESULT_OK){
                return;
            }
            uploadUserIcon(requestCode, data);
        }
        // Request 8 only comes from the my_carbon tab; the carbon screen opens only if login
        // actually succeeded.
        if(8 == requestCode){
            if(isLogin()){
                gotoMyCarbonActivity();
            }
        }
    }
    
    void debugLog(String s){
        String uid = AbbusApplication.getInstance().getSettingsManager().getUId();
        Log.d("temp", s + ", uid = " + uid);
    }

    /**
     * Resolves the picked or captured image path, loads it as a bitmap, converts it to bytes and
     * starts the first upload; an empty path only shows a toast.
     */
    private void uploadUserIcon(int requestCode, Intent data) {
        String path = CameraTools.getImagePath(requestCode, data, this);
        if (TextUtils.isEmpty(path)) {
            UIUtils.showShortToast(this, "未获取到图片");
        } else {
            Log.d("temp", path);
            debugLog("----------从sd card获取要上传的图片");
            Bitmap bmp = CameraTools.getImageByPath(path, 180);
            debugLog("----------执行上传图片");
            new UploadPicTask(mUploadPicListener, CameraTools.bitMapToBytes(bmp)).execute();
        }
    }

    /**
     * First stage of the avatar change: on success it turns the returned picture id into a URL and
     * starts UploadUserIconTask with it.
     */
    private TaskListener<UploadImageResult> mUploadPicListener = new TaskListener<UploadImageResult>() {

        // Shown when the image upload starts and dismissed either on its failure or when the
        // second task completes, so both stages share one dialog.
        ProgressDialog mProgressDialog;
        // Holds the URL between the two tasks so the second listener can store it on the user.
        private String mUrl;

        @Override
        public void onTaskStart(TaskListener<UploadImageResult> taskListener) {
            mProgressDialog = UIUtils.showProgressDialog(PersonalCenterActivity.this, "",
                    "正在上传图片...");
        }

        @Override
        public void onTaskComplete(TaskListener<UploadImageResult> taskListener,
                UploadImageResult result, Exception exception) {
            // AbException messages are shown as-is; any other exception gets a generic failure
            // toast.
            if (exception != null) {
                debugLog("----------执行上传图片异常");
                UIUtils.dismissProgressDialog(mProgressDialog);
                if(exception instanceof AbException){
                    UIUtils.showShortToast(PersonalCenterActivity.this, exception.getMessage());
                }else{
                    UIUtils.showShortToast(PersonalCenterActivity.this, "上传图片失败");
                }
            } else {
                debugLog("----------执行上传图片成功");
                mUrl = getPicUrl(result.mPicId, 8);
                debugLog("----------执行上传图片url到服务器");
                new UploadUserIconTask(mUploadUserIconListener, mUrl).execute();
            }
        }

        // Formats the picture id and numeric type into the query string of a fixed image-server
        // URL.
        private String getPicUrl(String picId, int type) {
            String server = "http://img.example";
            String url = String.format(server + "/pic?"
                    + "picid=%s&type=%d", picId, type);
            return url;
        }

        // Second stage: reports whether the server accepted the new icon URL.
        private TaskListener<Result> mUploadUserIconListener = new TaskListener<Result>() {

            @Override
            public void onTaskStart(TaskListener<Result> taskListener) {
            }

            @Override
            public void onTaskComplete(TaskListener<Result> taskListener, Result result,
                    Exception exception) {
                // Dismissed first so the dialog closes on both success and failure.
                UIUtils.dismissProgressDialog(mProgressDialog);
                if (exception != null) {
                    debugLog("----------执行上传图片url到服务器异常");
                    if(exception instanceof AbException){
                        UIUtils.showShortToast(PersonalCenterActivity.this, exception.getMessage());
                    }else{
                        UIUtils.showShortToast(PersonalCenterActivity.this, "修改头像失败");
                    }
                } else {
                    debugLog("----------执行上传图片url到服务器成功");
                    UIUtils.showShortToast(PersonalCenterActivity.this, "修改头像成功");
                    String url = mUrl;
                    refreshIcons(url);
                }
                 
            }
        };
        
        // Saves the new icon on the stored user, rebuilds the header and list heads through
        // mRefreshUserReceiver, sets the large icon and broadcasts so other screens can refresh
        // their icon.
        private void refreshIcons(String url) {
            ABUser user = AbbusApplication.getInstance().getSettingsManager().getUser();
            user.setIcon(url);
            AbbusApplication.getInstance().getSettingsManager().setUser(user);
            mRefreshUserReceiver.onReceive(PersonalCenterActivity.this, null);
            UIUtils.setWebImageUri(PersonalCenterActivity.this, mLargeIconView, user.getIcon(),
                    R.drawable.icon_user_head_portrait_default);
            Intent intent = new Intent("ACTION_REFRESH_ICON_IN_MORE_ACTIVITY");
            PersonalCenterActivity.this.sendBroadcast(intent);
        }
    };

    /**
     * Cleared first so repeated calls from the receivers never leave more than one item.
     */
    private void initPersonProfileList() {
        mPersonProfileList.clear();
        if (isLogin()) {
            mPersonProfileList.add(new PersonProfileItem(this));
        } else {
            mPersonProfileList.add(new LoginPromptItem("请登录后查看"));
        }
    }

    private void initPersonBusCoinList() {
        updateCurrentAndTotalBlance();
    }

    /**
     * Keeps loaded records when logged in by replacing only index 0; logging out drops everything
     * and leaves a single logged-out item.
     */
    private void updateCurrentAndTotalBlance() {
        // remove head
        if (mPersonBusCoinList.size() >= 1) {
            mPersonBusCoinList.remove(0);
        }
        if (isLogin()) {
            ABUser user = AbbusApplication.getInstance().getSettingsManager().getUser();
            LoginCoinItem loginCoinItem = new LoginCoinItem(user);
            mPersonBusCoinList.add(0, loginCoinItem);
        } else {
            // The list is already cleared here, so the logged-out item lands at index 0.
            mPersonBusCoinList.clear();
            LogoutCoinItem logoutCoinItem = new LogoutCoinItem();
            mPersonBusCoinList.add(logoutCoinItem);
        }
    }
    
    /**
     * Clears everything, then rebuilds only the balance item at index 0, ready for page one.
     */
    private void clearCoinListExceptTotalBlance() {
        mPersonBusCoinList.clear();
        updateCurrentAndTotalBlance();
    }
    
    /**
     * Appends one page of records, inserting a title row whenever a record's day differs from
     * mRecordDay and counting each title in mDayGroup.
     */
    private void refreshPersonBusCoinList(PersonBusCoinList result) {
        for (int i = 0; i < result.reportDataList.size(); i++) {
            PersonBusCoinItem personBusCoin = result.reportDataList.get(i);
            // Takes the date part before the first space, so mTime must start with a yyyy-MM-dd
            // date for the comparisons below to match.
            String day = personBusCoin.mTime.split(" ")[0];
            // mRecordDay starts as today, so without this branch a first record from today would
            // get no title; here it gets the "today" title instead. When mDayGroup is already
            // above 0 on a later page, a day continuing from the previous page gets no new title.
            if (i == 0 && isToday(day) && mDayGroup == 0) { // 如果是今日的，就当第一天
                mPersonBusCoinList.add(new BusLineTitleItem("今日"));
                mRecordDay = day;
                mDayGroup++;
            }
            // Example: records dated today, today, then an earlier day give titles "today" and the
            // month-day string, leaving mDayGroup at 2.
            if (!mRecordDay.equals(day)) {
                mRecordDay = day;
                mDayGroup++;
                mPersonBusCoinList.add(new BusLineTitleItem(getDayStr(day)));
            }

            mPersonBusCoinList.add(personBusCoin);
        }
    }

    /**
     * Turns yyyy-MM-dd into month and day with Chinese unit suffixes; any other shape yields an
     * empty string.
     */
    private String getDayStr(String day) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(day)) {
            String[] dayArray = day.split("-");
            if (dayArray.length == 3) {

                // replace removes every zero, but only for a value that starts with zero: month
                // "03" becomes "3" while "10" stays "10"; the day below follows the same rule.
                if (dayArray[1].contains("0")) {
                    if (dayArray[1].indexOf("0") == 0) {
                        sb.append(dayArray[1].replace("0", "") + "月");
                    } else {
                        sb.append(dayArray[1] + "月");
                    }
                } else {
                    sb.append(dayArray[1] + "月");
                }
                if (dayArray[2].contains("0")) {
                    if (dayArray[2].indexOf("0") == 0) {
                        sb.append(dayArray[2].replace("0", "") + "日");
                    } else {
                        sb.append(dayArray[2] + "日");
                    }
                } else {
                    sb.append(dayArray[2] + "日");
                }
            }
        }
        return sb.toString();
    }

    /**
     * Compares against today's date in the same yyyy-MM-dd form used by mTime.
     */
    private boolean isToday(String time) {
        return DateUtil.getCurrentDay("yyyy-MM-dd").equals(time);
    }
    private void setRightButton() {
        addActionBarButton("right_button", 0, R.string.regulation);
        setOnActionClickListener(mOnActionClickListener);
    }

    private void initView() {
        initListView();
    }

    /**
     * The header takes position 0 in the ListView, so adapter item i sits at list position i + 1.
     */
    private void initListView() {
        mListView = (ListView)findViewById(R.id.listView);
        View headView = createListViewHeader();
        mListView.addHeaderView(headView);

        mAdapter = new ListAdapter();
        mListView.setAdapter(mAdapter);
        
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // Paging runs only when scrolling stops, only on the coin tab and only when
                    // logged in.
                    int lastItemPosition = mListView.getLastVisiblePosition();
                    if(isLogin() && mTabWidgets.getCheckedRadioButtonId() == R.id.my_gold){
                        if(mTotal == 0){ // 初次没有数据的时候执行刷新第一页
                            forceRefreshFirstPageCoinList();
                            break;
                        }
                        // All rows are loaded when the last position equals header + mTotal
                        // records + mDayGroup titles; for example, mTotal 25 and mDayGroup 3 put
                        // the final row at 29, counting the balance item in place of the header
                        // offset.
                        if(lastItemPosition == 1 + mTotal + mDayGroup){
                            UIUtils.showShortToast(PersonalCenterActivity.this, "已是最后一条");
                            
                        }else if(lastItemPosition < 1 + mTotal + mDayGroup
                                && lastItemPosition == mPersonBusCoinList.size() && !mIsLoading){
                            mNextPage++;
                            getMyBusCoinDataList();
                        }
                    }
                    break;
                default:
                    break;
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                
            }
        });
    }
    
    /**
     * Selects the radio button for mCheckedId; any value other than personal_data selects the coin
     * tab.
     */
    private void initRadioGroupCheckId() {
        if(mCheckedId == R.id.personal_data){
            ((RadioButton)findViewById(R.id.personal_data)).setChecked(true);
        }else{
            ((RadioButton)findViewById(R.id.my_gold)).setChecked(true);
        }
    }

    /**
     * Inflates the header once and keeps it in mListHeadView so the receivers can refresh it
     * later.
     */
    private View createListViewHeader() {
        mListHeadView = getLayoutInflater().inflate(R.layout.list_item_head_user_profile, null);
        refreshListHeadView(mListHeadView);
        initTabWidgets(mListHeadView);
        initAbMarket(mListHeadView);
        return mListHeadView;
    }

    private void initAbMarket(View headRootView) {
        headRootView.findViewById(R.id.my_exchange).setOnClickListener(this);
        headRootView.findViewById(R.id.gold_market).setOnClickListener(this);
    }

    private void initTabWidgets(View headView) {
        mTabWidgets = (RadioGroup) headView.findViewById(R.id.radio_group);
        mTabWidgets.setOnCheckedChangeListener(mOnCheckedChangeListener);
    }

    /**
     * Profile and coin tabs redraw the list body; my_carbon opens its own screen, logging in first
     * if needed, and is never stored in mCheckedId.
     */
    RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == R.id.my_carbon) {
                if (isLogin()) {
                    gotoMyCarbonActivity();
                } else {
                    preEntryUserLoginActivityFromMyCarbon();
                }
            } else {
                refreshListViewBody(checkedId);
            }
        }
    };

    /**
     * Both panels must be updated because each toggles its own visibility from login state.
     */
    private void refreshListHeadView(View headView) {
        refreshListHeadViewLogin(headView);
        refreshListHeadViewUnlogin(headView);
    }

    /**
     * Fills the logged-in panel from the stored user each time it runs; views are looked up again
     * on every call.
     */
    private void refreshListHeadViewLogin(View headView) {
        if (isLogin()) {
            View loginedView = headView.findViewById(R.id.panel_logined);
            loginedView.setVisibility(View.VISIBLE);
            ABUser user = AbbusApplication.getInstance().getSettingsManager().getUser();
            mLargeIconView = (WebImageView) headView.findViewById(R.id.login_icon);
            mLargeIconView.setCropStrategy(new WebImageView.CircleCropStrategy());
            UIUtils.setWebImageUri(this, mLargeIconView, user.getIcon(),R.drawable.ic_user_default);
            mLargeIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reSetIcon();
                }
            });
            TextView nickView = (TextView) headView.findViewById(R.id.user_name);
            nickView.setText(user.getUserName());
            
            TextView setNickTv = (TextView) headView.findViewById(R.id.setNickTv);
            // The nickname edit link appears only when the user is allowed to change the name.
            if(user.isCanEditName()){
                setNickTv.setVisibility(View.VISIBLE);
                setNickTv.setText(Html.fromHtml("<u>(可修改)</u>"));
                setNickTv.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        gotoSetNickActivity();
                        
                    }
                });
            }else{
                setNickTv.setVisibility(View.GONE);
            }
            
            LinearLayout medalLl = (LinearLayout) headView.findViewById(R.id.medalLl);
            // Cleared first so repeated refreshes do not duplicate medals.
            medalLl.removeAllViews();
            for(int i=0;i<user.getMedalListOrderByTime().size();i++){
                Medal medal = user.getMedalListOrderByTime().get(i);
                WebImageView medalIv = new WebImageView(this, medal.getPicUrl(), getResources().getDrawable(R.drawable.icon_medal_default),
                        getResources().getDrawable(R.drawable.icon_medal_default), true);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                // Puts a small left margin between consecutive medal icons.
                lp.setMargins(5, 0, 0, 0);
                medalIv.setLayoutParams(lp);
                medalLl.addView(medalIv);
            }
            TextView realMoney = (TextView) headView.findViewById(R.id.bus_coin);
            realMoney.setText(user.getBalanceCoin());
            TextView levelTV = (TextView) headView.findViewById(R.id.level);
            levelTV.setText("LV" + user.getLevel());
            TextView levetDecTv = (TextView) headView.findViewById(R.id.level_desc);
            levetDecTv.setText(user.getLevelDesc());

        } else {
            View loginedView = headView.findViewById(R.id.panel_logined);
            loginedView.setVisibility(View.GONE);
        }

    }

    /**
     * The login link's listener and text are set whether or not the panel is visible.
     */
    private void refreshListHeadViewUnlogin(View headView) {
        View unloginPanel = headView.findViewById(R.id.panel_unlogin);
        if (isLogin()) {
            unloginPanel.setVisibility(View.GONE);
        } else {
            unloginPanel.setVisibility(View.VISIBLE);
        }

        TextView loginActionView = (TextView) headView.findViewById(R.id.login_action);
        loginActionView.setOnClickListener(this);
        loginActionView.setText(Html.fromHtml("<u>立即登录</u>"));
    }

    private boolean isLogin() {
        return AbbusApplication.getInstance().getSettingsManager().isLogin();
    }
    
    private void gotoSetNickActivity() {
        Intent intent = new Intent(this,SetUserNameActivity.class);
        startActivity(intent);
    }

    private void enterRuleExplainActivity() {
        Intent inent = new Intent(this,BrowserWebActivity.class);
        inent.putExtra("EXTRA_WEB_URL", "http://203.0.113.1:8666/files/busRule.html");
        inent.putExtra("EXTRA_WEB_TITLE", "规则说明");
        startActivity(inent);
    }

    /**
     * Tapping the large icon opens the picker dialog.
     */
    public void reSetIcon() {
       showCorrectDialog();
    }
    
    /**
     * Item 0 picks from the gallery; item 1 takes a photo only when external storage is mounted.
     */
    private void showCorrectDialog() {
        String[] choices = {"选择照片", "拍照"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("修改头像");
        final Activity activity = this;
        builder.setItems(choices, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    doPickPhotoFromGallery();
                } else if (which == 1) {
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        doTakePhoto();
                    } else {
                        UIUtils.showShortToast(activity, "请插入sd卡");
                    }
                }
            }
        });
        builder.create().show();
    }
    
    /**
     * With storage present the camera is told to write to a fixed temp file under the app folder;
     * without it, a toast is shown and the camera is still launched.
     */
    private void doTakePhoto(){
        try {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            if(Device.isHasSdcard()){
                CameraTools.createPath(CameraTools.SDCARD_ROOT_PATH + "/draronia/");
                String cameraTmp = "cameraTmp.jpg";
                intent.putExtra(
                        MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(CameraTools.SDCARD_ROOT_PATH + "/draronia/",
                                cameraTmp)));
            }else{
                UIUtils.showShortToast(this, "请插入sd卡");
            }
            // Result arrives in onActivityResult with request code 100.
            startActivityForResult(intent, 100);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            UIUtils.showShortToast(this, "未找到相机应用");
        }
    }

    /**
     * Result arrives with request code 200; with no app to handle the pick, only a toast is shown.
     */
    private void doPickPhotoFromGallery() {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, 200);
        } catch (ActivityNotFoundException e) {
            UIUtils.showShortToast(this, "图片未取到");
        }
    }

    private void gotoMyCarbonActivity() {
        Intent intent = new Intent(this,MyCarbonActivity.class);
        startActivity(intent);
        
    }

    /**
     * Stores the tab before notifying the adapter, because every adapter method reads mCheckedId
     * to choose its list.
     */
    private void refreshListViewBody(int checkedId) {
        mCheckedId = checkedId;
        mAdapter.notifyDataSetChanged();
        // Only the first showing of the coin tab after a reset fetches page one; later switches
        // reuse the loaded rows.
        if(isLogin() && checkedId == R.id.my_gold && !isIsAlreadyGetMyBusCoinList()){
            forceRefreshFirstPageCoinList();
        }
    }

    /**
     * Shows a progress dialog while a coin page loads and appends the result on success.
     */
    private class GetMyBusCoinListTaskListener extends
            ProgressDialogTaskListener<PersonBusCoinList> {
        public GetMyBusCoinListTaskListener(Activity act, int titleRes, int msgRes) {
            super(act, titleRes, msgRes);
            // Set in the constructor so loading is marked before the task is executed.
            mIsLoading = true;
        }

        @Override
        protected void processResult(PersonBusCoinList result) {
            // Cleared on both success and failure so paging can continue.
            mIsLoading = false;
            if (result != null) {
                setIsAlreadyGetMyBusCoinList(true);
                // add new list
                mTotal = result.total;
                refreshPersonBusCoinList(result);
                mAdapter.notifyDataSetChanged();
            } else {
                // Undoes the scroll listener's increment so the same page is requested again next
                // time.
                mNextPage--;
                UIUtils.showShortToast(getActivity(), "获取我的积分列表失败");
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {
        }
    }

    /**
     * Clears the force flag, drops loaded records, resets paging, and forces mIsLoading false so
     * the guard in getMyBusCoinDataList cannot block the reload.
     */
    private void forceRefreshFirstPageCoinList() {
        mIsForceRefreshFirstPage = false;
        clearCoinListExceptTotalBlance();
        resetFirstPageParam();
        mIsLoading = false;
        getMyBusCoinDataList();
    }
    
    /**
     * Must run before a page-one fetch so day grouping starts over from today and the scroll math
     * uses fresh counts.
     */
    private void resetFirstPageParam() {
        mTotal = 0;
        mPageSize = 10;
        mNextPage = 1;
        mDayGroup = 0;
        mRecordDay = DateUtil.getCurrentDay("yyyy-MM-dd");
        setIsAlreadyGetMyBusCoinList(false);
    }

    private void getMyBusCoinDataList() {
        // A request while one is loading is refused with a toast only when visible; otherwise it
        // falls through, and the old task is cancelled and replaced.
        if(mIsLoading && mIsResume){
            UIUtils.showShortToast(this, "正在加载...");
            return;
        }
        if (Device.isNetWorkValid()) {
            mIsLoading = true;
            if(mGetMyBusCoinListTask != null){
                mGetMyBusCoinListTask.cancel(true);
            }
            mGetMyBusCoinListTask = new GetMyBusCoinListTask(new GetMyBusCoinListTaskListener(this,
                    R.string.get_bus_coin, R.string.loading), mNextPage, mPageSize);
            mGetMyBusCoinListTask.execute();
        } else {
            // Without a network the page increment is undone, but never below page 1.
            if (mNextPage > 1) {
                mNextPage--;
            }
            UIUtils.showShortToast(this, R.string.check_net_work);
        }
    }

    /**
     * Serves whichever list matches mCheckedId; each item builds its own row view.
     */
    class ListAdapter extends BaseAdapter {
        @Override
        public int getItemViewType(int position) {
            return mCheckedId == R.id.personal_data ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return mCheckedId == R.id.personal_data ? 1 : 1;
        }

        @Override
        public int getCount() {
            // The coin count includes the balance item and day titles, not just records.
            return mCheckedId == R.id.personal_data ? mPersonProfileList.size() : mPersonBusCoinList.size();
        }

        @Override
        public Object getItem(int position) {
            return mCheckedId == R.id.personal_data ? mPersonProfileList.get(position) : mPersonBusCoinList
                    .get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cast works because both lists hold only PersonCenterDataAbstract subclasses.
            PersonCenterDataAbstract data = (PersonCenterDataAbstract) getItem(position);
            return createConvertView(position, convertView, parent, data);
        }

        private View createConvertView(int position, View convertView, ViewGroup parent,
                PersonCenterDataAbstract data) {
            return data.createView(PersonalCenterActivity.this, position, convertView, parent);
        }
    }

    private boolean isIsAlreadyGetMyBusCoinList() {
        return mIsAlreadyGetMyBusCoinList;
    }

    private void setIsAlreadyGetMyBusCoinList(boolean mIsAlreadyGetMyBusCoinList) {
        this.mIsAlreadyGetMyBusCoinList = mIsAlreadyGetMyBusCoinList;
    }

}
