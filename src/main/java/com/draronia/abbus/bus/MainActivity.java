/*
 * Hosts the bottom tab bar: five tab activities in a TabHost, driven by a RadioGroup, plus the
 * current-city label with its switch-city entry. onCreate reads the city and the tab to select
 * from the intent extras, registers the tabs and two broadcast receivers, and starts the
 * report-config query and the delayed auto-login and push-id upload. onStart runs version,
 * crash-log and offline-log work once per process, gated by the static isAppStart. Later intents
 * arrive through onNewIntent, which re-reads the extras and lets Commu.directTo switch tabs
 * through the static instance. The badge on the self tab is recomputed from several flags,
 * including isHasNewAppVersion, which the version-check handler sets on the main thread.
 */
package com.draronia.abbus.bus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.draronia.abbus.app.UMengStatisticalUtil;
import com.draronia.abbus.app.baseactivity.BaseTabActivity;
import com.draronia.abbus.db.StatisticsDataBaseAdapter;
import com.draronia.abbus.georeminder.ReminderManager;
import com.draronia.abbus.interfaces.OnMyTabChangeListener;
import com.draronia.abbus.journeyreport.QueryReportConfigTask;
import com.draronia.abbus.line.LineSearchTab;
import com.draronia.abbus.manager.SettingsManager;
import com.draronia.abbus.offlinedata.OfflineDataAndDownloaderManager;
import com.draronia.abbus.personalcenter.LoginHelper;
import com.draronia.abbus.push.PushClient;
import com.draronia.abbus.push.PushMessage;
import com.draronia.abbus.push.PushProcesser;
import com.draronia.abbus.push.SendAppId2ServerTask;
import com.draronia.abbus.realdatabus.NextBusConfigProvider;
import com.draronia.abbus.self.SelfActivity;
import com.draronia.abbus.station.StationSearchTab;
import com.draronia.abbus.trace.P;
import com.draronia.abbus.transfer.TransferTab;
import com.draronia.abbus.types.POI;
import com.draronia.abbus.types.ReportConfig;
import com.draronia.abbus.types.VersionData;
import com.draronia.abbus.util.StatisticsDataLogger;
import com.draronia.abbus.util.UploadCrashLogTask;
import com.draronia.abbus.util.UploadOfflineLogTask;
import com.draronia.abbus.wherebus.WhereBusTab;
import com.draronia.common.debug.ABTrace;
import com.draronia.common.task.TaskListener;
import com.draronia.common.util.CheckVersionUtils;
import com.draronia.common.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 底部tab图标容纳页面。以及第一次查询城市。
 */
public class MainActivity extends BaseTabActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    private static final String TAG = "MainActivity";
    /**
     * Message code that the version-check thread posts to handle once versionDate has been
     * fetched.
     */
    private static final int MSG_VERSION_UPDATE = 0x1;

    /**
     * Message code that mHandler turns into autoLogin(). It is sent 300 ms after onCreate.
     */
    private static final int AUTO_LOGIN = 0x2;
    /**
     * Extra holding the RadioButton id of the tab to select. getData treats 0, which getInt
     * returns when the key is absent, as "keep the current tab".
     */
    public static final String EXTRA_CHECKED_ID = "checkedId";
    /**
     * Boolean extra that onResume consumes once to decide whether to warn about a city without
     * coordinates.
     */
    public static final String EXTRA_NEED_SHOW_SWTICH_NO_COOR_CITY_DIALOG = "EXTRA_NEED_SHOW_SWTICH_NO_COOR_CITY_DIALOG";
    /**
     * Set at the start of each onCreate, so it refers to the most recently created instance.
     * Commu.directTo reads it.
     */
    protected static MainActivity instance;
    private RadioGroup mRadioGroup;
    /**
     * The last tab that received onEntryTab; it gets onExitTab before the next switch. Only tabs
     * implementing OnMyTabChangeListener are stored, so other tabs get neither callback.
     */
    private OnMyTabChangeListener mLastActivity;
    /**
     * Activity of the tab now shown, of any type. onClick uses it to choose which switch-city
     * screen to open.
     */
    private Activity mCurrentActivity;
    private String mCity;

    /**
     * Static, so it outlives a single MainActivity within the process. onStart clears it after the
     * startup tasks succeed.
     */
    public static boolean isAppStart = true;
    /**
     * Written by the version handler and read by refreshMoreIcon to decide the badge.
     */
    public static boolean isHasNewAppVersion = false;

    /**
     * One-shot flag: set by getData from the intent, then always reset in onResume after being
     * checked.
     */
    private boolean mIsNeedShowSwitchNoCoorCityDialog;

    /**
     * 延时执行自动登录
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AUTO_LOGIN:
                    autoLogin();
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Registered for "com.draronia.abbus.repace.history.cursor"; the broadcast's "city" extra
     * updates the label and the where-bus tab.
     */
    private BroadcastReceiver mSwitchCityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context content, Intent intent) {
            // The broadcast city updates only the label and the where-bus tab visibility. mCity
            // and the saved setting are not changed here.
            String city = intent.getStringExtra("city");
            //刷新主界面的当前城市信息
            setCurrentCityText(city);
            setWherebusTabVisible(city);
        }
    };
    private RelativeLayout mFirstInstallOfflineDataPromptView;

    /**
     * Any feedback broadcast just recomputes the self-tab badge.
     */
    private BroadcastReceiver reciverFeedbackMessage = new BroadcastReceiver() {
        @Override
        public void onReceive(Context content, Intent intent) {
            refreshMoreIcon();
        }
    };

    TaskListener<ReportConfig> mQueryReportConfigListener = new TaskListener<ReportConfig>() {

        @Override
        public void onTaskStart(TaskListener<ReportConfig> listener) {

        }

        // Only a non-null result replaces the stored report config. On failure the previous config
        // is kept and the exception is ignored.
        @Override
        public void onTaskComplete(TaskListener<ReportConfig> listener,
                                   final ReportConfig result, Exception e) {
            if (result != null) {
                SettingsManager settingManager = AbbusApplication
                        .getInstance().getSettingsManager();
                settingManager.setReportConfig(result);
            }
        }

    };

    /**
     * Created on the main thread while the activity is constructed, so handleMessage runs there.
     * This lets the background version thread update the views.
     */
    private Handler handle = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == MSG_VERSION_UPDATE) {
                AbbusApplication abbusApp = AbbusApplication.getInstance();
                SettingsManager settingsManager = abbusApp.getSettingsManager();
                VersionData ignoreData = settingsManager.getIgnoredVersionData();
                // 用戶设置忽略的版本
                if (ignoreData != null && versionDate != null && ignoreData.mNewVersionId >= versionDate.mNewVersionId) {
                    isHasNewAppVersion = false;
                } else {
                    CheckVersionUtils.checkVersion(MainActivity.this, versionDate);
                    if (CheckVersionUtils.hasNewVersion(versionDate)) {
                        isHasNewAppVersion = true;
                        refreshMoreIcon();

                        // Broadcast so that other screens listening for this action can show their
                        // own new-version mark.
                        Intent intent = new Intent("com.draronia.abbus.action.refresh.new_version_icon");
                        sendBroadcast(intent);
                    } else {
                        isHasNewAppVersion = false;
                    }
                }
            }

        }
    };
    /**
     * Written by the checkVersion thread before it posts MSG_VERSION_UPDATE, and read in handle.
     */
    private VersionData versionDate;
    /**
     * RadioButton id to tab tag (the class's canonical name); onCheckedChanged uses it.
     */
    private HashMap<Integer, String> mTabMap = new HashMap<Integer, String>();
    /**
     * Tab class getName() to RadioButton id; switchTab uses it for names sent by Commu.
     */
    private HashMap<String, Integer> mTabNameIdMap = new HashMap<String, Integer>();
    /**
     * Transfer is the default tab unless the intent supplies a non-zero EXTRA_CHECKED_ID.
     */
    private int mCheckedId = R.id.tab_transfer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned first so that Commu can reach this activity as soon as any intent is routed to
        // it.
        instance = this;
        setContentView(R.layout.activity_main);
        ShareSDK.initSDK(this);
        AbbusApplication app = AbbusApplication.getInstance();
        app.getSettingsManager().setGuidePageSwitch(false);
        //在设定时间后执行自动登录操作
        Message msg = new Message();
        msg.what = AUTO_LOGIN;
        mHandler.sendMessageDelayed(msg, 300);

        // Must run before the label, the visibility and the check calls below, because it fills
        // mCity and mCheckedId.
        getData();
        setCurrentCityText(mCity);
        findViewById(R.id.change_city_panel).setOnClickListener(this);
        mFirstInstallOfflineDataPromptView = (RelativeLayout) findViewById(R.id.firstInstallOfflineDataPromptView);
        mRadioGroup = (RadioGroup) findViewById(R.id.main_tab);
        // The listener is set before the tabs are added and checked, so the first check below goes
        // through onCheckedChanged and shows the tab.
        mRadioGroup.setOnCheckedChangeListener(this);
        addTab(R.id.tab_transfer, TransferTab.class);
        addTab(R.id.tab_wherebus, WhereBusTab.class);
        addTab(R.id.tab_line, LineSearchTab.class);
        addTab(R.id.tab_station, StationSearchTab.class);
        addTab(R.id.tab_self, SelfActivity.class);
        setWherebusTabVisible(mCity);
        // The tabs must all be registered before this, because onCheckedChanged ignores ids that
        // have no entry in mTabMap.
        mRadioGroup.check(mCheckedId);
        MobclickAgent.setDebugMode(false);
        MobclickAgent.setSessionContinueMillis(30000L);
        // Both receivers are unregistered in onDestroy, which keeps registration paired with this
        // onCreate.
        registerReceiver(mSwitchCityReceiver, new IntentFilter("com.draronia.abbus.repace.history.cursor"));
        registerReceiver(reciverFeedbackMessage, new IntentFilter("ACTION_REFRESH_FEEDBACK_MESSGE"));
        queryReportConfig();
        sendPushAppId2Serve();
        // Gets the saved state so that a recreated activity does not replay the push message.
        processPushMessage(savedInstanceState);
    }

    /**
     * activityName must be a registered tab's getName(), for example the TransferTab class name
     * mapping to R.id.tab_transfer. An unknown name yields null, and unboxing it throws.
     */
    public void switchTab(String activityName) {
        mCheckedId = mTabNameIdMap.get(activityName);
        mRadioGroup.check(mCheckedId);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        ABTrace.trace("MainActivity onNewIntent" + getCurrentActivity().getClass().getSimpleName());
        // Replaces the stored intent so that getData reads the new extras instead of the launch
        // extras.
        setIntent(intent);
        getData();
        setCurrentCityText(mCity);

        Commu commu = new Commu();
        // Switches tabs first, so the TransferTab check below sees the tab this intent targets.
        commu.directTo(intent);
        // True only when the "exchange_travel" extra equals that same literal. The swapped search
        // then runs only if the current tab is TransferTab.
        boolean targetIsExchageTransfer = (intent.getStringExtra("exchange_travel") != null && intent
                .getStringExtra("exchange_travel").equals(
                        "exchange_travel")) ? true : false;
        if (targetIsExchageTransfer && getCurrentActivity() instanceof TransferTab) {
            TransferTab tab = (TransferTab) getCurrentActivity();
            String startName = intent.getStringExtra("name_of_start_station");
            String endName = intent.getStringExtra("name_of_end_station");
            String startPoint = intent.getStringExtra("xy_of start_station");
            String endPoint = intent.getStringExtra("xy_of_end_startion");
            POI startPOI = new POI(startName, startPoint, 0);
            POI endPoi = new POI(endName, endPoint, 0);
            tab.exchageReSearch(startPOI, endPoi);
        }

    }

    private void setWherebusTabVisible(String city) {
        // The where-bus button is hidden (GONE, taking no space) for cities without real-time bus
        // data, and shown again for cities that have it.
        if (isCityHasRealBus(city)) {
            findViewById(R.id.tab_wherebus).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tab_wherebus).setVisibility(View.GONE);
        }
    }

    /**
     * 判断某城市是否拥有实时公交.
     */
    public boolean isCityHasRealBus(String city) {
        NextBusConfigProvider configProvider = new NextBusConfigProvider();
        return configProvider.isCityHasRealBus(city);
    }

    private void processPushMessage(Bundle savedInstanceState) {
        // A null state means a fresh start rather than a restore, so a push message in the launch
        // intent is processed at most once.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            PushMessage pushMessage = intent
                    .getParcelableExtra("EXTRA_PUSH_MESSAGE");
            if (pushMessage != null) {
                PushProcesser.instance().calledOnMainActivity(pushMessage);
            }
        }
    }

    private void queryReportConfig() {
        QueryReportConfigTask defaultReportConfigTask = new QueryReportConfigTask(
                mQueryReportConfigListener);
        defaultReportConfigTask.execute();
    }

    /**
     * 把推送 AppId 发送到服务器
     */
    private void sendPushAppId2Serve() {
        // No upload happens when the id is empty. Otherwise the task runs 3 seconds later on the
        // main-thread handler.
        final String appId = PushClient.getInstance().getPushAppId();
        if (!TextUtils.isEmpty(appId)) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new SendAppId2ServerTask(null, appId).execute();
                }
            }, 3000);
        }
    }

    /**
     * 刷新“更多”按钮上的提示
     */
    private void refreshMoreIcon() {
        AbbusApplication.getInstance().getSettingsManager().getCity();
        boolean isheveNewOffline = OfflineDataAndDownloaderManager.getInstance(this).isCityHasNewOfflienData(null);
        RadioButton rb = (RadioButton) findViewById(R.id.tab_self);
        boolean isHasNewActive = AbbusApplication.getInstance().getNewMsgConfig().isHasNewActive();
        boolean isHasFAQReplyMessage = AbbusApplication.getInstance().getNewMsgConfig().isHasFAQMessage();
        int num = queryInProgressReminders();
        //是否有进行中的提醒
        boolean isHasNewActivity = num > 0 ? true : false;
        if (isheveNewOffline || isHasNewActive || isHasNewAppVersion || isHasNewActivity
                || isHasFAQReplyMessage) {
            rb.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bg_maintab_self_update, 0, 0);
        } else {
            rb.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bg_maintab_self, 0, 0);

        }
    }

    /**
     * Counts rows in the in-progress reminder cursor and closes it before returning the count.
     */
    public int queryInProgressReminders() {

        ReminderManager reminderManager = AbbusApplication.getInstance()
                .getReminderManager();
        // 查询进行中的提醒
        Cursor coursor = reminderManager.queryInProgressReminders();
        int num = coursor.getCount();
        coursor.close();
        return num;
    }

    private boolean isOnLine() {
        return AbbusApplication.getInstance().getSearchModeManager().isOnline();
    }

    /**
     * 判断用户当前选中的城市是否有坐标
     */
    private boolean isCityHasCoor() {
        return AbbusApplication.getInstance().getCityManager()
                .isUserSetCityHasCoor();
    }

    /**
     * 显示用户选择了没有坐标的城市时的提示
     */
    private void showSwtichNoCoorCityDialog() {
        // The dialog has a single acknowledge button with no listener, so tapping it only
        // dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.prompt).setMessage(R.string.switch_city_no_coor_prompt_msg)
                .setPositiveButton(R.string.know, null);
        builder.create().show();
    }

    @Override
    public void onStart() {
        // The try keeps any failure in the startup tasks from skipping super.onStart. If one
        // throws before isAppStart is cleared, they are all retried on the next onStart.
        try {
            if (isAppStart) { //第一次启动
                // 应用启动的时候调用,删除日志文件.
                P.clearTraceFile();
                checkVersion();
                // The crash log is uploaded only when crash info is stored. The offline-log upload
                // runs every time.
                if (AbbusApplication.getInstance().getSettingsManager().getCrashInfo() != null) {
                    UploadCrashLogTask uTask = new UploadCrashLogTask(AbbusApplication.getInstance()
                            .getHttpRequester());
                    uTask.execute();
                }
                new UploadOfflineLogTask(AbbusApplication.getInstance().getHttpRequester(), this).execute();
                isAppStart = false;
            }
        } catch (Exception e) {
            LogUtils.v(TAG, "upload recordList have a exception");
        }

        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshMoreIcon();
        // Warns only when online, the chosen city lacks coordinates, and the intent asked for it.
        // The flag is then cleared, so the dialog shows at most once per intent.
        if (isOnLine() && !isCityHasCoor() && mIsNeedShowSwitchNoCoorCityDialog) {
            showSwtichNoCoorCityDialog();
        }
        // 标记是否需要弹窗
        mIsNeedShowSwitchNoCoorCityDialog = false;
        Log.d("temp8", "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("temp8", "onPause");
    }

    @Override
    protected void onDestroy() {
        // Unregisters exactly the two receivers registered in onCreate.
        unregisterReceiver(mSwitchCityReceiver);
        unregisterReceiver(reciverFeedbackMessage);
        ShareSDK.stopSDK(this);
        super.onDestroy();
        Log.d("temp8", "onDetory");
    }

    @Override
    public void onClick(View v) {
        //换城市
        new StatisticsDataLogger.insertThread(this.getClass().getSimpleName(),
                3414,
                "switch_city",
                StatisticsDataBaseAdapter.EXTRA_NOTHING).start();
        // The where-bus tab gets its own city picker; every other tab uses SwitchCityActivity.
        // Both receive the currently checked tab id.
        if (mCurrentActivity instanceof WhereBusTab) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_CHECKED_ID, mRadioGroup.getCheckedRadioButtonId());
            intent.setClass(this, SwitchNextBusCityActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_CHECKED_ID, mRadioGroup.getCheckedRadioButtonId());
            intent.setClass(this, SwitchCityActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        try {
            // findItem returns null when the menu has no such item; the empty catch absorbs the
            // resulting exception so the menu still prepares.
            menu.findItem(R.id.home).setVisible(false);
        } catch (Exception e) {
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkId) {
        //A：点击后系统自动调A的退出方法，B点击后切换到B，系统自动调用B的进入方法。
        String tag = mTabMap.get(checkId);
        // Ids without a registered tab are ignored. Otherwise the old tab exits, the new tag is
        // shown, and the new tab's activity is looked up and entered, in that order.
        if (tag != null) {
            if (null != mLastActivity) {
                mLastActivity.onExitTab(this);
            }
            getTabHost().setCurrentTabByTag(tag);
            mCurrentActivity = getLocalActivityManager().getActivity(tag);
            if (mCurrentActivity instanceof OnMyTabChangeListener) {
                OnMyTabChangeListener onMyListener = (OnMyTabChangeListener) mCurrentActivity;
                onMyListener.onEntryTab(this);
                if (mCurrentActivity instanceof SelfActivity) {
                    UMengStatisticalUtil.onEvent(this,
                            "EVENT_ID_MAIN_RADIOBUTTON_SELF");
                }
                // Only listener tabs become mLastActivity, so switching away from a non-listener
                // tab notifies the last listener tab again.
                mLastActivity = (OnMyTabChangeListener) mCurrentActivity;
            }
        }

    }

    private void autoLogin() {
        LoginHelper helper = new LoginHelper(this);
        helper.autoLogin();
    }

    private void addTab(int checkId, Class<?> tabActivity) {
        // The canonical name serves as both tag and indicator text. For top-level classes it
        // equals getName(), the key stored in mTabNameIdMap.
        String localId = tabActivity.getCanonicalName();

        TabHost.TabSpec tSpec = getTabHost().newTabSpec(localId);
        tSpec.setIndicator(localId);
        tSpec.setContent(new Intent(this, tabActivity));

        getTabHost().addTab(tSpec);
        mTabMap.put(checkId, localId);
        mTabNameIdMap.put(tabActivity.getName(), checkId);
    }

    /**
     * 检查是否有新版本
     */
    private void checkVersion() {

        // Runs only when the channel allows auto-update. A failed fetch is printed and posts no
        // message, so the badge flags stay as they were.
        if (AbbusApplication.getInstance().getChannelManager().isAutoUpdate()) {
            Thread versionT = new Thread() {
                @Override
                public void run() {
                    try {
                        versionDate = AbbusApplication.getInstance().getHttpRequester()
                                .getVersionData();
                        Message msg = new Message();
                        msg.what = MSG_VERSION_UPDATE;
                        handle.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            versionT.start();
        }
    }

    private void setCurrentCityText(String city) {
        //初始化主界面tab里的当前城市信息
        log("当前城市：" + city);
        TextView button = (TextView) findViewById(R.id.change_city);
        button.setText(city);
    }

    private void log(String message) {
        Log.d(TAG, message);

    }

    /**
     * Three cases: a bundle with a city saves it; a bundle without one falls back to settings and
     * throws if that city is empty; no bundle reads settings without that check.
     */
    private void getData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mCity = bundle.getString("city");
            Log.d("temp10", "getData.mCity1 = " + mCity);
            if (null != mCity) {
                //保存当前城市
                AbbusApplication.getInstance().getSettingsManager().setCity(mCity);
            } else {
                mCity = AbbusApplication.getInstance().getSettingsManager().getCity();
                if (TextUtils.isEmpty(mCity)) {
                    throw new RuntimeException("致命错误:当前城市为空");
                }
            }
        } else {
            mCity = AbbusApplication.getInstance().getSettingsManager().getCity();
            Log.d("temp10", "getData.mCity2 = " + mCity);
        }

        if (bundle != null) {
            // getInt returns 0 for a missing key, so an absent extra keeps the previous or default
            // tab.
            if (bundle.getInt(EXTRA_CHECKED_ID) != 0) {
                mCheckedId = bundle.getInt(EXTRA_CHECKED_ID);
            }
            mIsNeedShowSwitchNoCoorCityDialog = bundle.getBoolean(EXTRA_NEED_SHOW_SWTICH_NO_COOR_CITY_DIALOG, false);
        }
    }

    public void showFirstInstallOfflineDataPromptView() {
        // A tap anywhere on the prompt view hides it through
        // hideFirstInstallOfflineDataPromptView.
        mFirstInstallOfflineDataPromptView.setVisibility(View.VISIBLE);
        mFirstInstallOfflineDataPromptView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideFirstInstallOfflineDataPromptView();
            }
        });
    }

    public void hideFirstInstallOfflineDataPromptView() {
        mFirstInstallOfflineDataPromptView.setVisibility(View.GONE);
        // Records in settings that the prompt was dismissed;
        // isFirstInstallOfflineDataPromptViewShow reads the same setting.
        AbbusApplication.getInstance().getSettingsManager().setShowFirstEnterWhereBusPromptPage(true);
    }

    public boolean isFirstInstallOfflineDataPromptViewShow() {
        return AbbusApplication.getInstance().getSettingsManager().isShowFirstEnterWhereBusPromptPage();
    }
}
