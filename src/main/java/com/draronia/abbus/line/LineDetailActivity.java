/*
 * Shows one bus line's stations, header details and live vehicle data, and handles the bottom
 * button bar actions: favorite, share, correction, journey report and reminder, plus a map action.
 * onCreate reads a parcelable BundleParam from the intent and builds or restores the StateHolder.
 * It then either renders a line it was given through ensureUI, or first looks the line up, offline
 * through OSEManager or over the network with LineSearchTask, and renders on success. ensureUI
 * picks a real-time or a plain adapter by isOfficial and starts a GetJourneyReportDataTask, whose
 * listener writes the result into the waiting station and the state holder. A MyTimer taps the
 * refresh icon on each tick, and the lifecycle methods pause, resume and cancel it. BundleParam
 * carries the launch source and transfer context, and its parcel constructor must read fields in
 * the same order writeToParcel writes them.
 */
package com.draronia.abbus.line;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.draronia.abbus.app.UMengStatisticalUtil;
import com.draronia.abbus.app.baseactivity.BaseLineRealTimeDataActivity;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.config.ServerConfigNew;
import com.draronia.abbus.db.AbbusDbHelper;
import com.draronia.abbus.db.StatisticsDataBaseAdapter;
import com.draronia.abbus.georeminder.ReminderUtils;
import com.draronia.abbus.huanxin.ChatUtils;
import com.draronia.abbus.journeyreport.ContinueJourneyReportData;
import com.draronia.abbus.journeyreport.GetJourneyReportDataTask;
import com.draronia.abbus.journeyreport.GetJourneyReportDataTask.GetJourneyReportDataTaskParams;
import com.draronia.abbus.journeyreport.JourneyReportActivity;
import com.draronia.abbus.journeyreport.JourneyReportData;
import com.draronia.abbus.journeyreport.JourneyReportHelper;
import com.draronia.abbus.line.LineList.BusLine;
import com.draronia.abbus.realdatabus.NextBusConfigProvider;
import com.draronia.abbus.realdatabus.RealTimeData;
import com.draronia.abbus.station.Station;
import com.draronia.abbus.transfer.TransferList;
import com.draronia.abbus.transfer.TransferList.Bus;
import com.draronia.abbus.transfer.TransferList.BusClusterData;
import com.draronia.abbus.transfer.TransferList.BusSegmentData;
import com.draronia.abbus.types.FocusLine;
import com.draronia.abbus.types.ReminderData;
import com.draronia.abbus.util.AbBusDialog;
import com.draronia.abbus.util.AnimationUtil;
import com.draronia.abbus.util.BusLineNameFormatUtil;
import com.draronia.abbus.util.ShareUtil;
import com.draronia.abbus.util.StatisticsDataLogger;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.error.AbException;
import com.draronia.common.task.ProgressDialogTaskListener;
import com.draronia.common.task.TaskListener;
import com.draronia.common.types.AbType;
import com.draronia.common.util.Device;
import com.draronia.common.util.MyTimer;
import com.draronia.common.util.ParcelUtils;
import com.draronia.common.widget.ButtonBar;
import com.draronia.common.widget.CorrectControler;
import com.draronia.common.widget.OnActionClickListener;
import com.draronia.ose.OSEManager;
import com.androidquery.AQuery;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import junit.framework.Assert;

public class LineDetailActivity extends BaseLineRealTimeDataActivity {

    /**
     * Kept as an explicit Activity reference so anonymous listeners and inner classes can pass the
     * screen as a Context without qualifying `LineDetailActivity.this`.
     */
    private Activity mActivity = this;
    /**
     * Launch parameters read from the intent in onCreate, which asserts they are present.
     * setBundleParam later overwrites the title, subtitle, SQL data, search city and bus line
     * after a search, and the favorite insert reads those fields back.
     */
    private BundleParam bundleParam;
    /**
     * Set true in onTaskStart and cleared in onTaskComplete. While it is true the refresh click
     * returns at once, so timer ticks and user taps cannot stack a second real-time request on one
     * already running.
     */
    private boolean mIsRefreshing;
    private String mCity;
    public static final String TAG = "LineDetailActivity";
    /**
     * Stays null until ensureStationListView runs. It is a RealBusLineDetailAdapter when
     * isOfficial() is true and a NormalLineDetailAdapter otherwise. Several methods ask it for the
     * waiting station, so it must exist before any real-time fetch starts.
     */
    private BaseLineDetailAdapter mBaseLineDetailAdapter = null;
    /**
     * The line search currently running, if any. onLineRequest cancels it before starting a new
     * one, so a retry never leaves two searches racing to fill the state holder.
     */
    private LineSearchTask mLineDetailTask;
    private AbbusDbHelper mDbHelper;
    private View rootView;
    private ButtonBar mButtonBar;
    private ImageView ivRefresh;
    private ViewSetting mViewSetting;
    private ImageView ivDetailCallapse;
    private LinearLayout llInTicket;
    private TextView tvAnim;
    private Button mReminderView;
    private RelativeLayout rlLineDetailHeaderHeader;
    private RelativeLayout rlTime;
    private View mHeaderOut;
    private ListView mListView;
    private View mLlHeaderTop;
    private View mSvDrawerAnim;
    private LinearLayout llShadow;
    private TextView tvOutTiket;
    private View vheaderSplit;
    private CorrectControler mCorrectControler;
    /**
     * Created lazily in initRealTimerTask with mHandler. Its one task taps the refresh icon, and
     * the lifecycle methods drive it through pause, resume and cancel.
     */
    private MyTimer mTimer;
    private View imgMsgLoadFail;
    /**
     * The popup last shown by showPopWindow. It is assigned only when showAtLocation did not
     * throw, so dismissPopup and dismissPop act on a popup that was actually displayed.
     */
    private PopupWindow refreshPopup;
    /**
     * Text view inside the most recently inflated refresh popup. dismissPopup writes the update
     * time into it, so it must come from the same popup as refreshPopup.
     */
    private TextView tvPouutText;
    private LineDetailLocationClent mLineDetailLocationClent;

    public static final int REAL_DATA_REFRESH_INTERVAL = 30 * 1000;
    /**
     * Upper bound on buses asked for when the waiting station is already known (transfer or
     * attention lines). Non-official lines ask with a limit of 0 instead.
     */
    public static final int REAL_DATA_BUS_COUNT_LIMIT = 5;
    private GetJourneyReportDataTask mGetJourneyReportListTask;
    private int period = 10 * 1000;
    /**
     * Set in ensureUI for official lines when a focus-line row for this line exists in the current
     * city. When true, the adapter's waiting station is used at once and no location lookup is
     * started.
     */
    boolean isHasAttentionStation = false;
    /**
     * Limit passed to the last getJourneyReportList call. The refresh click reuses it, so manual
     * and timed refreshes ask for the same number of buses as the first load (5 or 0).
     */
    private int realDataBusCount = 0;

    public static final int MSG_STOP_ANIMATION = 101;

    /**
     * Shared by the action bar (map) and the button bar (all other tags) and dispatches on the tag
     * string. Tags it does not know are ignored. The statistics inserts run on their own threads
     * so the click itself is not held up.
     */
    private OnActionClickListener mOnActionClickListener = new OnActionClickListener() {

        @Override
        public void onClickAction(String tag, int buttonState) {
            if ("map".equals(tag)) {
                (new StatisticsDataLogger.insertThread(
                        getClass().getSimpleName(), 3410,
                        "view_map", StatisticsDataBaseAdapter.EXTRA_NOTHING))
                        .start();
                // Online, the map opens straight away. Offline it opens only after the user has
                // ticked the checkbox in SeeMapDialogConfirm once; until then that dialog is
                // shown, and gotoLineMapActivity still needs a live network to start the map.
                if (isOnLine()) {
                    gotoLineMapActivity();
                } else {
                    if (AbbusApplication.getInstance().getSettingsManager()
                            .getSeeMapPromptEnsured()) {
                        gotoLineMapActivity();
                    } else {
                        new SeeMapDialogConfirm().popDialog();
                    }
                }
            } else if ("collect".equals(tag)) {
                if (buttonState == ButtonBar.STATE_ON) {
                    // 如果是没有收藏状态的话，则收藏
                    (new StatisticsDataLogger.insertThread(
                            getClass().getSimpleName(), 8,
                            "favorite_insert",
                            StatisticsDataBaseAdapter.EXTRA_NOTHING)).start();
                    // Stores the title, subtitle, SQL data, search city and line index held in
                    // bundleParam next to the line name. These are the fields setBundleParam fills
                    // after a search, so a favorite saved before any search carries whatever the
                    // intent supplied. Deleting keys only on search city and line name.
                    mDbHelper.insertLineFavorite(mCity, bundleParam.getSearchCity(), 
                            mStateHolder.getCurrent().busName, bundleParam.getLineListTitle(),
                            bundleParam.getLineListSubTitle(), bundleParam.getSQLData(),
                            bundleParam.getLineIndex());
                } else if (buttonState == ButtonBar.STATE_OFF) {
                    // 如果在收藏状态的话，则取消收藏
                    (new StatisticsDataLogger.insertThread(
                            getClass().getSimpleName(), 9,
                            "favorite_delete",
                            StatisticsDataBaseAdapter.EXTRA_NOTHING)).start();
                    mDbHelper.deleteLineFavorite(
                            bundleParam.getSearchCity(),
                            mStateHolder.getCurrent().busName);
                }
            } else if ("correct".equals(tag)) {
                onCorreckClick();
            } else if ("reminder".equals(tag)) {
                // At 10 or more stored reminders a failure toast is shown and nothing opens.
                // Otherwise it follows the same confirm-once pattern as the map: a persisted flag
                // skips ReminderDialogConfirm.
                if (ReminderUtils.queryRemindersCount() >= 10) {
                    UIUtils.showShortToast(LineDetailActivity.this,
                            R.string.reminder_enough_failed);
                } else if (AbbusApplication.getInstance().getSettingsManager()
                        .isReminderPromptComired()) {
                    gotoLineReminderActivity();
                } else {
                    new ReminderDialogConfirm().popDialog();
                 }
            } else if ("journeyreport".equals(tag)) {
                dealJourneyReport();
            } else if ("sendtofriend".equals(tag)) {
                shareToFriend();
            }

        }

        // A single CorrectControler is created lazily and reused across taps. The Bundle made
        // first is replaced at once by the chat prompt for the current line name. The controler's
        // result comes back through onActivityResult, which forwards to it only on RESULT_OK.
        private void onCorreckClick() {
            (new StatisticsDataLogger.insertThread(
                    getClass().getSimpleName(), 3411,
                    "correct",
                    StatisticsDataBaseAdapter.EXTRA_NOTHING)).start();
            if (mCorrectControler == null) {
                mCorrectControler = new CorrectControler(mActivity);
            }
            Bundle bundle = new Bundle();
            bundle = ChatUtils.getChatLineDetailPrompt(mStateHolder.getCurrent().busName);
            mCorrectControler.setExtra(bundle);
            mCorrectControler.preGotoCorrectSession();
        }

        // Opens the share UI with the line text, then logs the same text through the HTTP
        // requester on a separate thread. Any exception from the log call is swallowed, so a
        // failed log has no effect on sharing.
        private void shareToFriend() {
            ShareUtil.ShareData data = new ShareUtil.ShareData();
            data.mText = getSmsInfo();
            ShareUtil.share(mActivity, data);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AbbusApplication.getInstance().getHttpRequester()
                                .logSms(getSmsInfo());
                    } catch (Exception e) {
                    }
                }
            }).start();
        }

        // Builds the share text from the current line's name using the ServerConfigNew template.
        // It is called twice per share, once for the UI and once for the log, and builds the
        // string again each time.
        private String getSmsInfo() {
            // 简写
            LineList.BusLine bl = mStateHolder.getCurrent();
            ServerConfigNew scn = new ServerConfigNew();
            return scn.getShareLineDataModule(bl.busName);
        }

    };

    /**
     * Runs on the main thread. Message 100 carries a Station from LineDetailLocationClent and
     * moves the list to it. The same handler is given to MyTimer and is used to delay the popup
     * dismissal, so those callbacks also arrive on the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    ensureLocateUI((Station) msg.obj);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns null when the intent has no BundleParam extra. junit's assertNotNull then throws
        // AssertionFailedError, so this screen cannot start without that extra.
        bundleParam = initBundleParam();
        Assert.assertNotNull(bundleParam);
        setContentView(R.layout.activity_line_detail);
        mViewSetting = new ViewSetting();
        // Views must be bound before anything else runs: the timer task clicks ivRefresh and
        // ensureUI fills the header views.
        initView();
        // When neither a retained state nor a line object or line name is available, the screen
        // closes before the timer exists, which is why onDestroy checks mTimer for null.
        if (!initStateHolder()) {
            finish();
            return;
        }
        // Must run before ensureUI, because isRealBusLine reads mCity and the favorite toggle
        // writes through mDbHelper.
        initCity();
        ensureRightButton();
        // Only registers the refresh task. The timer is started, resumed or paused elsewhere, and
        // onResume resumes it only when the refresh icon is visible.
        initRealTimerTask();
        // A full BusLine, from the intent or a retained state, renders at once and may be written
        // to history. With only a name, the title shows the raw name and the line is searched, and
        // ensureUI runs after the search succeeds.
        if (mStateHolder.busLine != null) {
            ensureUI();
            if (isNeedSaveHistory()) {
                saveLineHistory(mStateHolder.getCurrent());
            }
        } else if (mStateHolder.line != null) {
            setTitle(mStateHolder.line);
            requestLineDetail();
        }
    }
    
    /**
     * Each tick first dismisses any station popup the adapter shows, then performs a click on the
     * refresh icon. The tick therefore goes through the same guards as a tap (refresh in flight,
     * no network), and does nothing when shouldShowCarsIsWhere left the icon without a listener.
     */
    private void initRealTimerTask() {
        if (mTimer == null) {
            mTimer = new MyTimer(mHandler);
        }
        mTimer.addTask(new Runnable() {
            @Override
            public void run() {
                log("执行请求实时数据task");
                if (mBaseLineDetailAdapter != null
                        && mBaseLineDetailAdapter.getPopupWindow() != null) {
                    mBaseLineDetailAdapter.getPopupWindow().dismiss();
                }
                ivRefresh.performClick();
            }
        });
    }
    
    protected void log(String string) {
        Log.d("LineDetail", string);
    }

    /**
     * Thin wrappers over MyTimer so lifecycle code reads in terms of the real-time task.
     */
    private void startRealTimeTask() {
        mTimer.start();
    }
    
    private void pauseRealTimeTask() {
        mTimer.pause();
    }
    
    private void resumeRealTimeTask() {
        mTimer.resume();
    }
    
    private void cancelRealTimeTask() {
        mTimer.cancel();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Runs after onCreate, when the content view is set. The shadow is sized to the full
        // display height and the flying price label to half the display width before any animation
        // measures them.
        super.onPostCreate(savedInstanceState);
        ensureShadowParam();
    }

    /**
     * Uses RelativeLayout.LayoutParams, so both views must sit directly inside RelativeLayout
     * parents. The width and height come from Device, not from the parent views.
     */
    private void ensureShadowParam() {
        llShadow.setLayoutParams(new  RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,Device.getDisplayHeight()));
        tvAnim.setLayoutParams(new RelativeLayout.LayoutParams(Device.getDisplayWidth()/2, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Several lookups are scoped to a container: rlTime inside mLlHeaderTop, tvOutTiket and
     * ivDetailCallapse inside rlTime, llInTicket inside the drawer. Moving a view to another
     * container in the layout would make its lookup return null.
     */
    private void initView() {
        imgMsgLoadFail = findViewById(R.id.iv_load_fail);
        mListView = (ListView) findViewById(R.id.list_view);
        mHeaderOut = findViewById(R.id.ll_line_detail_header_out);
        tvAnim = (TextView) mHeaderOut.findViewById(R.id.tv_anim);
        llShadow = (LinearLayout) findViewById(R.id.ll_shadow);
        rlLineDetailHeaderHeader = (RelativeLayout) mHeaderOut.findViewById(R.id.rl_line_detail_header_header);
        mLlHeaderTop = mHeaderOut.findViewById(R.id.ll_header_top);
        rlTime = (RelativeLayout) mLlHeaderTop.findViewById(R.id.rl_time);
        tvOutTiket = (TextView) rlTime.findViewById(R.id.tv_line_detail_out_tiket);
        vheaderSplit = mHeaderOut.findViewById(R.id.v_line_detail_header_split);
        mSvDrawerAnim = mHeaderOut.findViewById(R.id.rl_line_detail_header_detail);
        llInTicket = (LinearLayout) mSvDrawerAnim.findViewById(R.id.ll_in_ticket_price);
        ivDetailCallapse = (ImageView) rlTime.findViewById(R.id.iv_detail_callapse);
        mButtonBar = (ButtonBar) findViewById(R.id.buttonbar);
        ivRefresh = (ImageView) findViewById(R.id.iv_refresh);
        rootView = findViewById(R.id.rl_root);
    }

    private void initCity() {
        AbbusApplication app = AbbusApplication.getInstance();
        mCity = app.getSettingsManager().getCity();
        mDbHelper = app.getDbHelper();
    }

    /**
     * Called once per load, from onCreate or after a search succeeds. It fills the header, button
     * bar and list, then starts getting real-time data. Each call adds its buttons to the bar
     * again.
     */
    private void ensureUI() {
        // The focus-line lookup runs only for official lines, so isHasAttentionStation stays false
        // for all other lines.
        if (isOfficial()) {
            AbbusDbHelper db = AbbusApplication.getInstance().getDbHelper();
            String city = AbbusApplication.getInstance().getSettingsManager().getCity();
            FocusLine data = new FocusLine();
            data.setLineName(mStateHolder.getCurrent().busName);
            isHasAttentionStation = db.isFocusLineItemExist(data, city);
        }
        setTitle(BusLineNameFormatUtil.getLineName(mStateHolder.getCurrent().busName));
        mButtonBar.addToggleButton("collect", R.drawable.ic_split_btn_fav, R.string.collect,
                R.drawable.ic_split_btn_disfav, R.string.uncollect);
        mButtonBar.addButton("sendtofriend", R.drawable.ic_split_btn_send, R.string.sendtofriend);
        mButtonBar.addButton("correct", R.drawable.ic_split_btn_correct, R.string.correct);
        mButtonBar.addButton("journeyreport", AbbusApplication.getInstance().getSettingsManager().getJourneyReportRandomDrawableResId(this), AbbusApplication.getInstance().getSettingsManager().getJourneyReportRandomNameResId(this));

        // The reminder button exists only in cities with coordinates. Otherwise mReminderView
        // stays null, and refreshReminderIcon checks for that.
        if (isCityHasCoor()) {
            int drawableResId = isHasReminderInProgress() ? R.drawable.ic_journey_report_remindering
                    : R.drawable.ic_split_btn_reminder;
            mReminderView = (Button)mButtonBar.addButton("reminder", drawableResId, R.string.stop_reminder);
        }
        mButtonBar.setOnButtonBarClickListener(mOnActionClickListener);
        // Must come before the real-time branch below, which reads the waiting station from the
        // adapter this call creates.
        createLineDetailView(mStateHolder.getCurrent());
        ensureFirstEnterUi();
        boolean isFavorite = AbbusApplication.getInstance().getDbHelper()
                .isLineFavorite(bundleParam.getSearchCity(), mStateHolder.getCurrent().busName);
        // The toggle starts out matching the stored favorite row for this search city and line
        // name.
        mButtonBar.setButtonState(
                "collect", isFavorite ? ButtonBar.STATE_ON : ButtonBar.STATE_OFF, false);
        refreshReminderIcon();
        // Three cases. An official line with a known waiting station (transfer or attention)
        // fetches up to 5 buses now. Any other official line first locates the nearest station,
        // and the fetch is triggered later through the handler. A non-official line asks about its
        // last station with limit 0.
        if (isOfficial()) {
            if (isFromTransfer() || isHasAttentionStation) {
                String waitingStationName = mBaseLineDetailAdapter.getWaitingStation().mStationName;
                getJourneyReportList(waitingStationName, REAL_DATA_BUS_COUNT_LIMIT);
            } else {
                mLineDetailLocationClent =
                        new LineDetailLocationClent(mStateHolder.getCurrent(), mHandler);
                mLineDetailLocationClent.locateWaitingStation();
            }
        } else {
            // Uses the final entry of the station list, so an empty list throws
            // IndexOutOfBoundsException here.
            String endStaName = mStateHolder.getCurrent().stationList
                    .get(mStateHolder.getCurrent().stationList.size() - 1).mStationName;
            getJourneyReportList(endStaName, 0);
        }
    }

    /**
     * passDepots is derived only once, by splitting passDepotName on single spaces; for example "A
     * B C" gives three entries. The array is cached on the BusLine, so a retained line is not
     * split again.
     */
    private void createLineDetailView(BusLine busline) {
        if (busline.passDepots == null) {
            busline.passDepots = busline.passDepotName.split(" ");
        }
        ensureStationListView(busline);
        ensureLineNameAndDetailView(busline);
        ensureRefreshImageView(busline);
    }

    /**
     * History is written only for lines opened from the line list or the line search screen. Lines
     * opened from favorites, transfers and the other sources are not recorded.
     */
    private boolean isNeedSaveHistory() {
        return bundleParam != null
                && (bundleParam.getComeFrom() == BundleParam.ACTIVITY_COMEFROM_LINE_LIST 
                        || bundleParam.getComeFrom() == BundleParam.ACTIVITY_COMEFROM_LINE_SEARCH_BASE);
    }

    /**
     * Prefers the object kept by onRetainNonConfigurationInstance, so after a rotation the loaded
     * line and its real-time data survive without a new search. Otherwise a fresh holder is built
     * from the bundle, where either a line object or a name is enough.
     */
    private boolean initStateHolder() {
        Object savedObject = getLastNonConfigurationInstance();
        boolean isStateValid = false;
        if (savedObject != null
                && savedObject instanceof BaseLineRealTimeDataActivity.StateHolder) {
            mStateHolder = (BaseLineRealTimeDataActivity.StateHolder) savedObject;
            isStateValid = true;
        } else if (bundleParam.getBusLine() != null || bundleParam.getBusLineName() != null) {
            mStateHolder = new BaseLineRealTimeDataActivity.StateHolder();
            mStateHolder.line = bundleParam.getBusLineName();
            mStateHolder.busLine = bundleParam.getBusLine();
            isStateValid = true;
        }
        return isStateValid;
    }

    /**
     * Returns null when the extra key is absent. The cast to BundleParam goes through the CREATOR
     * declared below.
     */
    private LineDetailActivity.BundleParam initBundleParam() {
        BundleParam param = null;
        Intent intent = getIntent();
        if (intent.hasExtra(BundleParam.LINE_DETAIL_ACTIVITY_BUNDLEPARAM)) {
           param = intent.getParcelableExtra(BundleParam.LINE_DETAIL_ACTIVITY_BUNDLEPARAM);
        }
        return param;
    }

    /**
     * Online the raw bus name is stored; offline it is first passed through BusLineNameFormatUtil.
     * The same line can therefore appear under two spellings depending on the mode when it was
     * opened.
     */
    private void saveLineHistory(BusLine busLine) {
        if (isOnLine()) {
            AbbusApplication.getInstance().getDbHelper()
                    .insertLineHistoryItem(busLine.busName,
                            AbbusApplication.getInstance().getSettingsManager().getCity());
        } else {
            AbbusApplication.getInstance()
                    .getDbHelper()
                    .insertLineHistoryItem(
                            BusLineNameFormatUtil.getLineName(busLine.busName),
                            AbbusApplication.getInstance().getSettingsManager().getCity());
        }
    }

    /**
     * Pausing the timer here stops background ticks from tapping refresh while the screen is
     * hidden.
     */
    @Override
    protected void onPause() {
        super.onPause();
        pauseRealTimeTask();
    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen, so a reminder added or removed elsewhere updates the
        // button icon and label.
        refreshReminderIcon();
        super.onResume();
        // The icon is hidden when a fetch returns nothing for a non-official line, and that path
        // also pauses the timer. Checking visibility keeps the timer paused for such lines.
        if (ivRefresh.getVisibility() == View.VISIBLE) {
            resumeRealTimeTask();
        }
    }
    
    @Override
    public void onDestroy() {
        // mTimer is null when onCreate finished early because initStateHolder failed.
        if (mTimer != null) {
            cancelRealTimeTask();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("temp11", "LinedetailOnActivityResult....1");
        // Any result other than RESULT_OK is dropped before either handler runs, including the
        // correction flow's.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        Log.d("temp11", "LinedetailOnActivityResult....2");
        if (mCorrectControler != null) {
            Log.d("temp11", "LinedetailOnActivityResult....3");
            mCorrectControler.calledInActivityResultFunc(requestCode, requestCode, data);
        }
        // The reminder input screen is started with this code, so a confirmed add shows the
        // success dialog.
        if (requestCode == REQUEST_CODE_ADD_REMINDER) {
            ReminderUtils.popupAddReminderSucessDialog(mActivity);
        }
    }

    /**
     * Returning the holder lets initStateHolder reuse it after a configuration change.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        return mStateHolder;
    }

    /**
     * Hides the failure image before each attempt. Screens opened from the where-is-my-bus flow
     * always use the network. Otherwise search mode 1 runs the offline engine synchronously on
     * this thread and any other mode goes online.
     */
    private void requestLineDetail() {
        imgMsgLoadFail.setVisibility(View.GONE);
        if (forceOnLine()) {
            onLineRequest();
        } else {
            if (1 == AbbusApplication.getInstance()
                    .getSearchModeManager()
                    .getSearchMode()) {
                OSEManager omanager = AbbusApplication.getInstance()
                        .getOSEManager();
                try {
                    LineSearchResult result = omanager.searchline(mStateHolder.line, 0, 0);
                    String city = AbbusApplication.getInstance().getSettingsManager()
                            .getCity();
                    if (result != null) {
                        // Only the first offline match is used. An empty list shows a toast with
                        // the city and line name; that case, a null result and an AbException all
                        // close the screen.
                        if (result.mData.linelist.size() > 0) {
                            mStateHolder.busLine = result.mData.linelist.get(0);
                            setBundleParam(result, 0);
                            ensureUI();
                        } else {
                            UIUtils.showShortToast(
                                    mActivity, "抱歉，在【" + city + "】无公交线路'" + mStateHolder.line
                                            + "'");
                            finish();
                        }
                    } else {
                        Log.i("nnn", "111");
                        finish();
                    }
                } catch (AbException e) {
                    e.printStackTrace();
                    finish();
                }
            } else {
                onLineRequest();
            }
        }
    }

    /**
     * Only the where-is-my-bus source passes its filter to the search. Without a network a toast
     * is shown and the failure image becomes a retry button that runs requestLineDetail again, so
     * the offline/online choice is made again on each retry.
     */
    private void onLineRequest() {
        if (mLineDetailTask != null) {
            mLineDetailTask.cancel(true);
        }
        if (Device.isNetWorkValid()) {
            String filter = null;
            if (bundleParam != null
                    && bundleParam.getComeFrom() == BundleParam.ACTIVITY_COMEFROM_CAR_IS_WHERE) {
                filter = bundleParam.getFilter();
            }
            mLineDetailTask = new LineSearchTask(new LineSearchTaskListener(
                    mActivity, R.string.search_line, R.string.loading),
                    AbbusApplication.getInstance().getSettingsManager()
                            .getCity(), mStateHolder.line, filter);
            mLineDetailTask.execute();
        } else {
            UIUtils.showShortToast(mActivity, R.string.check_net_work);
            imgMsgLoadFail.setVisibility(View.VISIBLE);
            imgMsgLoadFail.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestLineDetail();
                }
            });
        }
    }
    
    private boolean forceOnLine() {
        return isFromWhereBus();
    }

    /**
     * Copies the metadata of entry `index` from the search result into bundleParam. The favorite
     * insert later reads these fields, and the bus line is replaced as well.
     */
    private void setBundleParam(LineSearchResult result, int index) {
        bundleParam.setLineListTitle(result.mData.getTitle(index));
        bundleParam.setLineListSubTitle(result.mData.getSubtitle(index));
        bundleParam.setSQLData(result.mData.getSQLData(index));
        bundleParam.setSearchCity(result.mData.city);
        bundleParam.setBusLine(result.mData.linelist.get(index));
    }
    
    /**
     * The bus count is recorded even when the network is down, so the next refresh reuses it. A
     * running fetch is cancelled before a new one starts. The listener captures the waiting
     * station as it is now, which may be null before a location result arrives.
     */
    public void getJourneyReportList(String startStationName, int busCount) {
        realDataBusCount = busCount;
        if (Device.isNetWorkValid()) {
            if (mGetJourneyReportListTask != null) {
                mGetJourneyReportListTask.cancel(true);
            }
            GetJourneyReportDataTaskParams mapParams = prepareGetJourneyReportDataTaskParams(
                    startStationName, busCount);
            mGetJourneyReportListTask = new GetJourneyReportDataTask(new GetJourneyReportListTaskListener(
                    mBaseLineDetailAdapter.getWaitingStation()), mapParams);
            mGetJourneyReportListTask.execute();
        } else {
            UIUtils.showShortToast(mActivity, R.string.check_net_work);
            dismissPopup();
        }
    }

    /**
     * Packs the request: current city, the "station@line" key, the bus limit, interval level 1 and
     * no user info.
     */
    private GetJourneyReportDataTaskParams prepareGetJourneyReportDataTaskParams(
            String startStationName, int busCount) {
        GetJourneyReportDataTaskParams mapparams = new GetJourneyReportDataTaskParams();
        mapparams.mCity = AbbusApplication.getInstance().getSettingsManager().getCity();
        mapparams.mStationAndLineNameStr = getStationAndLineStr(startStationName);
        mapparams.mLimit = busCount;
        mapparams.mIntervalLevel = 1;
        mapparams.mNeedUserInfo = 0;
        return mapparams;
    }

    /**
     * Joins station and line with "@"; for example station "Park" on line "12" gives "Park@12".
     */
    private String getStationAndLineStr(String startStationName) {
        BusLine busline = mStateHolder.getCurrent();
        return startStationName + "@" + busline.busName;
    }

    /**
     * Receives one real-time fetch. The station it holds is the waiting station captured when the
     * fetch began, and it is the only station whose message is updated.
     */
    class GetJourneyReportListTaskListener implements TaskListener<RealTimeData>{

        Station station;
        
        public GetJourneyReportListTaskListener(Station station) {
            this.station = station;
        }

        @Override
        public void onTaskStart(TaskListener<RealTimeData> task) {
            // Shows a loading message on the waiting station row and marks both the screen and the
            // line's real-time data as busy.
            if (station != null) {
                station.mRealCarMsg = "车辆信息加载中...";
                mBaseLineDetailAdapter.notifyDataSetChanged();
            }
            mIsRefreshing = true;
            mStateHolder.getCurrent().mRealTimeData.mIsGettingRealTimeData = true;
        }

        @Override
        public void onTaskComplete(TaskListener<RealTimeData> task,
                RealTimeData result, Exception exception) {
            // Proceeds when the result reports a non-zero total or the line is official. For
            // example, an official line with a null result still clears the busy flags here, while
            // a non-official line with a null or zero result takes the else branch.
            if ((result != null && result.mTotal != 0) || isOfficial()) {
                // Only a positive total brings the refresh icon back. Here it is never hidden, so
                // an official line keeps the icon ensureRefreshImageView showed.
                if (result != null && result.mTotal > 0 ){
                    ivRefresh.setVisibility(View.VISIBLE);
                }
                
                // For the where-is-my-bus source, results are applied only once the station list
                // has entries. Otherwise the busy flags and the popup stay as they are.
                if (!isFromWhereBus() || 
                        (mStateHolder.getCurrent().stationList != null  
                        && mStateHolder.getCurrent().stationList.size() != 0)) {
                    mIsRefreshing = false;
                    mStateHolder.getCurrent().mRealTimeData.mIsGettingRealTimeData = false;
                    dismissPopup();
                    if (result != null) {
                        if (station != null) {
                            // The message is built by the real-time adapter from the result and
                            // written onto the captured station before the list redraws.
                            station.mRealCarMsg = ((RealBusLineDetailAdapter) mBaseLineDetailAdapter).getRealDataShowMsg(result);
                            mBaseLineDetailAdapter.notifyDataSetChanged();
                        }
                        UMengStatisticalUtil.onEvent(mActivity, "EVNET_ID_LINE_DETAIL_HAS_BUS_ON_LINE_COUNT");
                        // The busy flag is cleared on the result itself, because the result
                        // replaces the line's real-time data in the next step.
                        // refillStationListNode then maps the new data onto the station list.
                        result.mIsGettingRealTimeData = false;
                        mStateHolder.getCurrent().mRealTimeData = result;
                        mStateHolder.getCurrent().refillStationListNode();
                    }
                    mBaseLineDetailAdapter.notifyDataSetChanged();
                }
            } else {
                // Nothing to show: flags are cleared, the popup closes, and the timer pauses and
                // the icon hides. onResume will not resume the timer while the icon is hidden.
                mIsRefreshing = false;
                mStateHolder.getCurrent().mRealTimeData.mIsGettingRealTimeData = false;
                dismissPopup();
                pauseRealTimeTask();
                ivRefresh.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Builds a dialog that cannot be cancelled and whose only button closes it and finishes the
     * activity. It returns the dialog without showing it, so the caller must call show.
     */
    public AbBusDialog onCreateDialog() {
        final AbBusDialog dialog = new AbBusDialog(mActivity);
        dialog.setTitle("提示");
        if (mStateHolder.line != null) {
            dialog.setMessage("抱歉！" + mStateHolder.line + "已被撤销！请返回查看其它线路！");

        } else {
            dialog.setMessage("抱歉！该线路已被撤销！请返回查看其它线路！");
        }
        dialog.setCancleAble(false);
        dialog.setNegativeButton("确定", new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        return dialog;
    }

    /**
     * The where-is-my-bus source counts as online whatever the global search mode.
     */
    private boolean isOnLine() {
        return AbbusApplication.getInstance().getSearchModeManager().isOnline() || isFromWhereBus();
    }

    private boolean isCityHasCoor() {
        return AbbusApplication.getInstance().getCityManager().isUserSetCityHasCoor();
    }

    /**
     * The map action and its listener are added only for cities with coordinates; elsewhere the
     * action bar has no map button.
     */
    private void ensureRightButton() {
        if (isCityHasCoor()) {
            addActionBarButton("map", R.drawable.ic_map, R.string.map);
            setOnActionClickListener(mOnActionClickListener);
        }
    }
    
    /**
     * Shows the first-visit overlay only if it has not been dismissed before, community reports
     * are open in the current city, and the line is an official, non-subway line not reached from
     * a transfer. Tapping the overlay hides it and stores the flag, so it never returns.
     */
    private void ensureFirstEnterUi() {
        final RelativeLayout firstEnterPromptPageIv = (RelativeLayout) findViewById(R.id.rl_firstEnterPromptPageIv);
        
        if(!AbbusApplication.getInstance().getSettingsManager().isShowFirstEnterLineDetailPromptPage()
                && AbbusApplication.getInstance().getCommunityReportManager().isCurrrentCityOpen()
                && !mStateHolder.getCurrent().isSubway()
                && !isFromTransfer()
                && isOfficial()) {
            firstEnterPromptPageIv.setVisibility(View.VISIBLE);
            firstEnterPromptPageIv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    firstEnterPromptPageIv.setVisibility(View.GONE);
                    AbbusApplication.getInstance().getSettingsManager().setShowFirstEnterLineDetailPromptPage(true);
                }
            });
        } else {
            firstEnterPromptPageIv.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false when there is no current line or no bundleParam. Otherwise it checks each
     * stored reminder against each station of the line and returns true at the first match; for
     * example, 3 reminders and 20 stations take at most 60 checks.
     */
    private boolean isHasReminderInProgress() {
        boolean isInProgress = false;
        if (mStateHolder.getCurrent() == null || bundleParam == null) {
            return isInProgress;
        }
        BusLine busLine = mStateHolder.getCurrent();
        List<ReminderData> reminderList = ReminderUtils.getAllReminders();
        for (ReminderData reminderData : reminderList) {
            for (Station station : busLine.stationList) {
                if (reminderData.isEquals(station)) {
                    isInProgress = true;
                    return isInProgress;
                }
            }
        }
        return isInProgress;
    }
    
    /**
     * Subway lines only get a toast. Transfer launches hand the helper the transfer context; all
     * other launches start from the current line name alone.
     */
    private void dealJourneyReport() {
        if (mStateHolder.getCurrent().isSubway()) {
            UIUtils.showShortToast(mActivity, R.string.subway_can_not_journey_report);
            return;
        }
        if (isFromTransfer()) {
            dealTransferJourneyReport();
        } else {
            initJourneyReport();
        }
    }

    /**
     * The helper gets the transfer bus name, its segment end station and the continue data, and
     * calls back through JourneyReportInitCallBack.
     */
    private void dealTransferJourneyReport() {
        JourneyReportHelper helper = new JourneyReportHelper(new JourneyReportInitCallBack(), mActivity, bundleParam.getBus().name,
                bundleParam.getBus().getSegmentEndStation(), getContinueJourneyReportData(bundleParam.getBus()));
        helper.dealJourneyReport();
    }

    /**
     * Fills the continue data from bundleParam's cluster index, transfer list, cluster and the
     * segment index. getTransferList asserts the list is present, so this path needs a transfer
     * launch.
     */
    private ContinueJourneyReportData getContinueJourneyReportData(Bus bus) {
        ContinueJourneyReportData continueJourneyReportData = new ContinueJourneyReportData();
        continueJourneyReportData.setTransferIndex(bundleParam.getBusClusterIndex());
        continueJourneyReportData.setBusClusterDataXML(bundleParam.getTransferList().getSQLData(bundleParam.getBusClusterIndex()));
        continueJourneyReportData.setFrom("FROM_TRANSFER_DETAIL");
        continueJourneyReportData.setBusClusterData(bundleParam.getBusCluster());
        
        continueJourneyReportData.setTransferSegmentIndex(getTransferSegmentIndex(bus));
        
        return continueJourneyReportData;
    }

    /**
     * Returns the index of the first segment whose end equals the bus's segment end. No match also
     * gives 0. For example, with segment ends X, Y, Z and bus end Y the result is 1.
     */
    private int getTransferSegmentIndex(Bus bus) {
        BusSegmentData bsd;
        int transferSegmentIndex = 0;
        for (int i = 0; i < bundleParam.getBusCluster().segmentList.size(); i++) {
            bsd = bundleParam.getBusCluster().segmentList.get(i);
            if (bus.getSegmentEndStation().equals(bsd.end)) {
                transferSegmentIndex = i;
                break;
            }
        }
        return transferSegmentIndex;
    }
    
    private void initJourneyReport() {
        JourneyReportHelper helper = new JourneyReportHelper(new JourneyReportInitCallBack(), mActivity, mStateHolder.getCurrent().busName, null, null);
        helper.dealJourneyReport();
    }

    /**
     * Forwards the helper's result straight to the journey report screen.
     */
    private class JourneyReportInitCallBack implements JourneyReportHelper.Callback {

        @Override
        public void onCallBack(JourneyReportData journeyReportData, ContinueJourneyReportData continueJourneyReportData) {
            gotoJoureyReportActivity(journeyReportData, continueJourneyReportData);
        }
    }

    /**
     * Each extra is added only when its value is non-null, so the report screen must cope with
     * either key missing.
     */
    private void gotoJoureyReportActivity(JourneyReportData journeyReportData, ContinueJourneyReportData continueJourneyReportData) {
        Intent intent = new Intent(mActivity, JourneyReportActivity.class);
        if (journeyReportData != null) {
            intent.putExtra("EXTRA_JOURNEY_REPORT_DATA", journeyReportData);
        }
        if (continueJourneyReportData != null) {
            intent.putExtra("EXTRA_CONTINUE_JOURNEY_REPORT_DATA", continueJourneyReportData);
        }
        startActivity(intent);
    }

    /**
     * Shared by startActivityForResult in gotoLineReminderActivity and the check in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_ADD_REMINDER = 100;

    private void gotoLineReminderActivity() {
        Intent intent = new Intent(mActivity, LineReminderInputActivity5_5_5.class);
        intent.putExtra("line_name", mStateHolder.getCurrent().busName);
        startActivityForResult(intent, REQUEST_CODE_ADD_REMINDER);
        // Replaces the default enter transition with a slide up from the bottom, and uses no exit
        // animation.
        overridePendingTransition(R.anim.slide_in_from_bottom, 0);
    }

    /**
     * Needs a live network even when the offline prompt was confirmed. The favorite station is
     * added only when the real-time adapter is in use, and the waiting station is added in either
     * case, null included.
     */
    private void gotoLineMapActivity() {
        if (Device.isNetWorkValid()) {
            if (mStateHolder.getCurrent() != null) {
                Intent intent = new Intent(mActivity, LineMapActivity.class);
                intent.putExtra("line_name", mStateHolder.getCurrent().busName);
                if (mBaseLineDetailAdapter instanceof RealBusLineDetailAdapter) {
                    intent.putExtra("fav", ((RealBusLineDetailAdapter) mBaseLineDetailAdapter).getFavStation());
                }
                intent.putExtra("wait", mBaseLineDetailAdapter.getWaitingStation());
                startActivity(intent);
            }
        } else {
            UIUtils.showShortToast(mActivity, R.string.check_net_work);
        }
    }

    /**
     * AQuery sets the title text inside rootView, then the header is filled from the same line.
     */
    private void ensureLineNameAndDetailView(final BusLine busline) {
        AQuery query = new AQuery(rootView);
        query.id(R.id.line_title).text(busline.busName);
        ensureLineHeader(mHeaderOut, busline);
    }

    private void ensureLineHeader(View view, final BusLine busline) {
        TextView tvFrom = (TextView) view.findViewById(R.id.tv_station_start);
        tvFrom.setText(busline.getStartForLineDetail());
        TextView tvTo = (TextView) view.findViewById(R.id.tv_station_end);
        tvTo.setText(busline.getEndForLineDetail());
        TextView tvGoOn = (TextView) view.findViewById(R.id.tv_go_on);
        // The "go on" link reacts only in cities with coordinates on non-subway lines. Otherwise
        // it becomes INVISIBLE, which keeps its space in the layout.
        if (isCityHasCoor() && !busline.isSubway()) {
            tvGoOn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dealJourneyReport();
                }
            });
        } else {
            tvGoOn.setVisibility(View.INVISIBLE);
        }

        ImageView ivBackSearch = (ImageView) view
                .findViewById(R.id.iv_back_search);
        // Transfer launches never show the return-direction icon. Other launches show it only when
        // the line names a return line, and tapping it opens that line in a new screen and
        // finishes this one.
        if (bundleParam != null
                && bundleParam.getComeFrom() == BundleParam.ACTIVITY_COMEFROM_TRANSFERDETAIL) {
             ivBackSearch.setVisibility(View.GONE);
         } else {
             ivBackSearch.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(busline.lineNameReturn)) {
                ivBackSearch.setVisibility(View.VISIBLE);
                ivBackSearch.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        gotoLineDetailActivity(busline.lineNameReturn);
                        finish();
                    }
                });
            } else {
                ivBackSearch.setVisibility(View.GONE);
            }
        }
    }

    public boolean isFromTransfer() {
        return bundleParam != null
                && bundleParam.getComeFrom() == BundleParam.ACTIVITY_COMEFROM_TRANSFERDETAIL;
    }

    public boolean isFromWhereBus() {
        return bundleParam != null
                && bundleParam.getComeFrom() == BundleParam.ACTIVITY_COMEFROM_CAR_IS_WHERE;
    }
    
    public boolean isFromFavourite() {
        return bundleParam != null
                && bundleParam.getComeFrom() == BundleParam.ACTIVITY_COMEFROM_FAVOURITE;
    }

    /**
     * Passes the where-is-my-bus source on, so the new screen still forces a network search. Every
     * other source becomes ACTIVITY_COMEFROM_LINE_DETAIL.
     */
    protected void gotoLineDetailActivity(String lineName) {
        Intent intent = new Intent(mActivity, LineDetailActivity.class);
        BundleParam param = new BundleParam();
        param.setBusLineName(lineName);
        if (forceOnLine()) {
            param.setComeFrom(BundleParam.ACTIVITY_COMEFROM_CAR_IS_WHERE);
        } else {
            param.setComeFrom(BundleParam.ACTIVITY_COMEFROM_LINE_DETAIL);
        }
        intent.putExtra(BundleParam.LINE_DETAIL_ACTIVITY_BUNDLEPARAM,
                param);
        mActivity.startActivity(intent);
    }

    /**
     * Padding is in raw pixels. A listener is attached only when shouldShowCarsIsWhere holds, so
     * otherwise both taps and timer ticks do nothing.
     */
    private void ensureRefreshImageView(BusLine busline) {
        ivRefresh.setPadding(30, 30, 30, 30);
        if (shouldShowCarsIsWhere(busline)) {
            ivRefresh.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks run in order: skip while a fetch is running, and toast if offline.
                    // Then any old popup closes, a new one spins its first child, and a fetch for
                    // the waiting station starts with the remembered bus count.
                    if (mIsRefreshing) {
                        return;
                    }
                    if (!Device.isNetWorkValid()) {
                        UIUtils.showShortToast(mActivity, R.string.check_net_work);
                        return;
                    }
                    UMengStatisticalUtil.onEvent(mActivity, "EVNET_ID_LINE_DETAIL_REFRESH_COUNT");
                    if (refreshPopup!=null&&refreshPopup.isShowing()) {
                        refreshPopup.dismiss();
                    }
                    showPopWindow(ivRefresh);
                    if(refreshPopup!=null){
                        AnimationUtil.startRotateAnimationForRight(((LinearLayout)refreshPopup.getContentView()).getChildAt(0));
                    }
                    if(mBaseLineDetailAdapter.getWaitingStation()!=null){
                        getJourneyReportList(mBaseLineDetailAdapter.getWaitingStation().mStationName, realDataBusCount);
                    }
                }
            });
        }
        // Official lines always show the icon, even when no listener was attached.
        if (isOfficial()) {
            ivRefresh.setVisibility(View.VISIBLE);
        }
        ensureSlidingDrawer(mHeaderOut, busline);
    }

    /**
     * Favorites always decide by the local config list. Otherwise online mode trusts the line's
     * isSsgj flag (non-zero means official) and offline mode uses the config list. Each call in
     * the list-based cases builds a new NextBusConfigProvider.
     */
    public boolean isOfficial() {
        if (isFromFavourite()) {
            return isRealBusLine();
        } else {
            if (isOnLine()) {
                return mStateHolder.getCurrent().isSsgj != 0;
            } else {
                return isRealBusLine();
            }
        }
    }

    /**
     * True only when the configured real-time line names for mCity contain this exact bus name.
     */
    private boolean isRealBusLine() {
        NextBusConfigProvider provider = new NextBusConfigProvider();
        return provider.getDetailBusLineNames(mCity).contains(mStateHolder.getCurrent().busName);
    }

    /**
     * Empty times show "--:--" and empty price or other info show a fixed placeholder. The length
     * text is "{count}站" without a length, or for example "12km    20站" for length "12km" and 20
     * stops. Both price labels get identical text, so the flying label matches what it replaces.
     */
    private void ensureSlidingDrawer(View header, BusLine busLine) {
        TextView startTv = (TextView) header.findViewById(R.id.head_startTv);
        TextView endTv = (TextView) header.findViewById(R.id.head_endTv);
        startTv.setText((TextUtils.isEmpty(busLine.startTime) ? "--:--" : busLine.startTime));
        endTv.setText((TextUtils.isEmpty(busLine.endTime) ? "--:--" : busLine.endTime));
        TextView tvFullLength = (TextView) header.findViewById(R.id.tv_full_length);
        tvFullLength.setText(TextUtils.isEmpty(busLine.lineLen)?
                new StringBuilder().append(busLine.passDepotCount).append("站").toString()
                :new StringBuilder().append(busLine.lineLen).append("    ").append(busLine.passDepotCount).append("站").toString());

        TextView ticketPrice = (TextView) header.findViewById(R.id.tv_ticket_price);
        ticketPrice.setText(TextUtils.isEmpty(busLine.busPriceInfo)?
                "暂无":busLine.busPriceInfo);
        TextView tv_other = (TextView) header.findViewById(R.id.tv_other);
        tv_other.setText(TextUtils.isEmpty(busLine.busOtherInfo)?
                "暂无":busLine.busOtherInfo);

        tvOutTiket.setText(TextUtils.isEmpty(busLine.busPriceInfo) ? "票价:   暂无"
                : "票价:   " + busLine.busPriceInfo);
        tvAnim.setText(TextUtils.isEmpty(busLine.busPriceInfo) ? "票价:   暂无" : "票价:   "
                + busLine.busPriceInfo);

    }

    /**
     * Returns null when the screen is finishing. The popup's top-left corner is placed on the
     * anchor's screen position, since NO_GRAVITY treats x and y as absolute. If showAtLocation
     * throws, the error is dropped and refreshPopup keeps its old value.
     */
    @SuppressLint("InflateParams")
    private PopupWindow showPopWindow(View view){
        PopupWindow popup=null;
        if(!isFinishing()){
            
            int[] location=new int[2];
            view.getLocationOnScreen(location);
            int x=location[0];
            int y=location[1];
            
            View popupWindow_view = LayoutInflater.from(this).inflate(R.layout.popup_line_detail_refresh, null);
            tvPouutText = (TextView) popupWindow_view.findViewById(R.id.tv_text_refresh);
            popup=new PopupWindow(popupWindow_view,
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // 设置背景颜色,要设置透明，否则无法自动消失  
            popup.setBackgroundDrawable(new ColorDrawable(0x00000000));
            popup.setAnimationStyle(R.style.Animations_LineDetail);
            popup.setFocusable(true);
            popup.setOutsideTouchable(false);
            try{
                popup.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
                refreshPopup=popup;
            }catch(Exception e){
                //do nothing...
            }
        }
        return popup;
    }

    /**
     * Does nothing unless a popup is showing. For official lines it writes the update time, stops
     * the spin and closes the popup 3000 ms later through mHandler; otherwise it closes at once.
     */
    private void dismissPopup(){
        if(refreshPopup!=null&&refreshPopup.isShowing()){
            if(isOfficial()){
                tvPouutText.setText("更新于  "+getCurrentTime());
                ((LinearLayout)refreshPopup.getContentView()).getChildAt(0).clearAnimation();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissPop();
                    }
                }, 3000);
            }else {
                dismissPop();
            }
            
        }
    }

    private String getCurrentTime() {
        // A new formatter per call, in the default locale; for example 14:05:09.
        SimpleDateFormat sdf= new SimpleDateFormat("HH:mm:ss");
        return sdf.format(new Date(System.currentTimeMillis()));
    }
    
    /**
     * Guarded, so the delayed close does nothing if the popup was already dismissed or replaced by
     * a hidden one.
     */
    private void dismissPop() {
        if(refreshPopup!=null&&refreshPopup.isShowing()){
            refreshPopup.dismiss();
        }
    }

    /**
     * Real-time refresh needs community reports open in the current city, a non-subway line and a
     * city with coordinates; all three must hold.
     */
    private boolean shouldShowCarsIsWhere(BusLine busLine) {
        return AbbusApplication.getInstance().getCommunityReportManager().isCurrrentCityOpen()
                && !busLine.isSubway() && isCityHasCoor();
    }

    /**
     * Controls the collapsible header: tapping the time row or the shadow opens and closes the
     * detail drawer, and scrolling the list hides or shows the top header. State is read from view
     * visibility and running animations, not from flags.
     */
    public class ViewSetting {
        
        /**
         * First visible list position at the last scroll event that changed it. Scroll direction
         * is found by comparing against it.
         */
        private int lastVisibleItemPosition = 0;
        /**
         * Duration in milliseconds shared by the drawer slide, the arrow turn and the price
         * flight, so all three finish together.
         */
        private int during = 400;
        
        public void ensureView() {
            rlTime.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Ignores taps while the top header is animating. isExpand() is read once up
                    // front and passed as `collapse`, so all three animations agree on the
                    // direction.
                    if (mLlHeaderTop.getAnimation() != null) {
                        return;
                    }
                    boolean collapse = isExpand();
                    ensureCollapse(collapse);
                    setDrawerAnimation(collapse);
                    ensureTextView(collapse);
                }
            });

            ensureListView();
            ensureShadowView();
        }

        private void ensureShadowView() {
            llShadow.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping the shadow reuses the time row's click, with its animation guard and
                    // the same collapse logic.
                    rlTime.performClick();
                }
            });
            
        }
        
        private void ensureListView() {
            mListView.setOnScrollListener(new OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view,
                        int scrollState) {
                    switch (scrollState) {
                    case OnScrollListener.SCROLL_STATE_IDLE:
                        // When scrolling stops at the top with the header hidden, any leftover
                        // animation is cleared and the header slides back in after 300 ms over 500
                        // ms.
                        if (lastVisibleItemPosition == 0
                                && mLlHeaderTop.getVisibility() != View.VISIBLE) {
                            if (mLlHeaderTop.getAnimation() != null) {
                                mLlHeaderTop.clearAnimation();
                            }
                            mLlHeaderTop.postDelayed(new Runnable() {
                                public void run() {
                                    AnimationUtil.topAnimation(mLlHeaderTop, 500,
                                            true);
                                }
                            }, 300);
                        }
                        break;
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                        int visibleItemCount, int totalItemCount) {
                    // A larger first index means the list moved down, which hides the header; a
                    // smaller one shows it. An unchanged index returns before the position is
                    // stored.
                    if (firstVisibleItem > lastVisibleItemPosition) {
                        ensureHeaderView(false);
                    } else if (firstVisibleItem < lastVisibleItemPosition) {
                        ensureHeaderView(true);
                    } else {
                        return;
                    }
                    lastVisibleItemPosition = firstVisibleItem;
                }
            });
        }

        /**
         * Skipped while the drawer is already moving. When expanding, the shadow and drawer become
         * visible first so the drawer has a height to slide from. The drawer slides between
         * -height and 0; with height 300, expanding goes from -300 to 0.
         */
        public void setDrawerAnimation(final boolean collapse) {
            if (mSvDrawerAnim.getAnimation() == null) {
                if (!collapse) {
                    llShadow.setVisibility(View.VISIBLE);
                    mSvDrawerAnim.setVisibility(View.VISIBLE);
                    ((ScrollView)mSvDrawerAnim).fullScroll(ScrollView.FOCUS_UP);
                    mSvDrawerAnim.invalidate();
                    vheaderSplit.setBackgroundColor(Color.WHITE);
                }
                int fromY = collapse ? 0 : -mSvDrawerAnim.getHeight();
                int toY = collapse ? -mSvDrawerAnim.getHeight() : 0;
                
                TranslateAnimation taAnimation = new TranslateAnimation(0, 0, 
                        fromY, toY);
                taAnimation.setDuration(during);
                // fillAfter holds the end position until onAnimationEnd clears the animation. A
                // collapsed drawer is set INVISIBLE rather than GONE, which keeps its height for
                // the next expand.
                taAnimation.setFillAfter(true);
                taAnimation.setFillEnabled(true);
                taAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mSvDrawerAnim.clearAnimation();
                        if (collapse) {
                            llShadow.setVisibility(View.GONE);
                            mSvDrawerAnim.setVisibility(View.INVISIBLE);
                            vheaderSplit.setBackgroundResource(R.color.line_detail_line_gray);
                        }
                    }
                });
                mSvDrawerAnim.startAnimation(taAnimation);
            }
        }
        
        /**
         * Reads isExpand() again rather than using the parameter. This works because the call
         * comes before setDrawerAnimation, which makes the shadow visible when expanding. Expanded
         * turns the arrow from -180 to 0, collapsed from 0 to -180, about its centre.
         */
        private void ensureCollapse(boolean collapse) {
            int fromDegrees = 0;
            int toDegrees = -180;
            if (isExpand()) {
                fromDegrees = -180;
                toDegrees = 0;
            }
            RotateAnimation rAnimation = new RotateAnimation(fromDegrees, toDegrees, 
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rAnimation.setDuration(during);
            rAnimation.setFillAfter(true);
            rAnimation.setInterpolator(new LinearInterpolator());
            ivDetailCallapse.startAnimation(rAnimation);
        }
        
        /**
         * Flies the price label between the header ticket text and the drawer's ticket row.
         * Offsets are window positions minus tvAnim's own position, because TranslateAnimation
         * moves relative to the view; for example, ticket x=40, drawer row x=20 and tvAnim x=0
         * expand from 40 to 20.
         */
        private void ensureTextView(final boolean collapse) {
            if (tvAnim.getAnimation() == null) {
                if (!collapse) {
                    ((ScrollView)mSvDrawerAnim).fullScroll(ScrollView.FOCUS_UP);
                    mSvDrawerAnim.invalidate();
                }
                
                int[] tvViewLocation = new int[2];
                tvOutTiket.getLocationInWindow(tvViewLocation);
                int[] llViewLocation = new int[2];
                llInTicket.getLocationInWindow(llViewLocation);
                int[] animViewLocation = new int[2];
                tvAnim.getLocationInWindow(animViewLocation);
                
                int fromX = collapse ? (llViewLocation[0] - animViewLocation[0]) : tvViewLocation[0] - animViewLocation[0];
                int fromY = collapse ? (llViewLocation[1] - animViewLocation[1]) : tvViewLocation[1] - animViewLocation[1];
                
                int toX = collapse ? (tvViewLocation[0] - animViewLocation[0]) : llViewLocation[0] - animViewLocation[0];
                int toY = collapse ? tvViewLocation[1] - animViewLocation[1] : llViewLocation[1] - animViewLocation[1];
                
                tvAnim.setVisibility(View.VISIBLE);
                // Hides the label the flyer leaves from, so only the moving copy is seen during
                // the flight.
                if (collapse) {
                    llInTicket.setVisibility(View.INVISIBLE);
                } else {
                    tvOutTiket.setVisibility(View.INVISIBLE);
                }
                TranslateAnimation taAnimation = new TranslateAnimation(fromX, toX, 
                            fromY, toY);
                taAnimation.setDuration(during);
                taAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {                               
                        // The flyer hides and the label at the destination appears. When
                        // expanding, the header price also stays hidden, leaving only the drawer's
                        // copy.
                        tvAnim.clearAnimation();
                        tvAnim.setVisibility(View.INVISIBLE);
                        if (collapse) {
                            tvOutTiket.setVisibility(View.VISIBLE);
                        } else {
                            llInTicket.setVisibility(View.VISIBLE);
                            tvOutTiket.setVisibility(View.INVISIBLE);
                        }
                    }
                });
                tvAnim.startAnimation(taAnimation);
                
            }
        }
        
        /**
         * Does nothing while an animation runs or when the header is already in the requested
         * state, so repeated scroll events start at most one 700 ms slide.
         */
        private void ensureHeaderView(boolean show) {
            if (mLlHeaderTop.getAnimation() != null) {
                return;
            }
            if (show && mLlHeaderTop.getVisibility() == View.VISIBLE) {
                return;
            }
            if (!show && mLlHeaderTop.getVisibility() == View.INVISIBLE) {
                return;
            }
            AnimationUtil.topAnimation(mLlHeaderTop, 700, show);
        }
        
        /**
         * The shadow is visible exactly while the drawer is open, so its visibility stands for the
         * expanded state.
         */
        private boolean isExpand() {
            return llShadow.getVisibility() == View.VISIBLE;
        }

    }

    private void ensureStationListView(BusLine busline) {
        // footerView
        View footerView = new View(mActivity);
        // A 180 dp blank footer adds space after the last station row.
        footerView.setMinimumHeight(UIUtils.dpi2px(mActivity, 180));
        mListView.addFooterView(footerView);
        
        // headerView
        rlLineDetailHeaderHeader.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED); 
        rlTime.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED); 
        View header = LayoutInflater.from(mActivity).inflate(R.layout.panel_line_detail_header_holder, null);
        View v_holder = header.findViewById(R.id.v_holder);
        // Both header parts are measured with UNSPECIFIED to get their natural heights. The list
        // header placeholder is then set to their sum plus 15 dp, so the first station row starts
        // below that combined height.
        v_holder.setMinimumHeight(rlLineDetailHeaderHeader.getMeasuredHeight()+rlTime.getMeasuredHeight()+UIUtils.dpi2px(mActivity, 15));
        mListView.addHeaderView(header);
        
        if(isOfficial()){
           mBaseLineDetailAdapter = new RealBusLineDetailAdapter(this, rootView, busline,bundleParam);
        }else { 
            mBaseLineDetailAdapter = new NormalLineDetailAdapter(this, rootView, busline,bundleParam);
        }
        
        mViewSetting.ensureView();
        mListView.setAdapter(mBaseLineDetailAdapter);
        // For official lines with a waiting station, the list scrolls so position index-1 is at
        // the top. An index of 0, or -1 when the station is not in the list, skips the scroll.
        if (isOfficial() && mBaseLineDetailAdapter.getWaitingStation() != null) {
            int locatePosition = mStateHolder.getCurrent().stationList
                    .indexOf(mBaseLineDetailAdapter.getWaitingStation());
            if (locatePosition - 1 >= 0) {
                mListView.setSelection(locatePosition - 1);
            }
        }
    }

    /**
     * Handles the network line search on the main thread behind a progress dialog; cancelling the
     * dialog closes the screen.
     */
    class LineSearchTaskListener extends
            ProgressDialogTaskListener<LineSearchResult> {
        public LineSearchTaskListener(Activity act, int titleId, int msgId) {
            super(act, titleId, msgId);
        }

        @Override
        protected void processResult(LineSearchResult searchResult) {
            // A failed HTTP result shows the server message and closes the screen. Success with no
            // lines either builds the revoked-line dialog (where-is-my-bus source) or shows a
            // toast and closes.
            if (searchResult.mHttpResult.isSuccess()) {
                if (searchResult.mData != null
                        && searchResult.mData.linelist.size() > 0) {
                    int index = 0;
                    // Picks the line whose name equals the requested one, else the first. For
                    // example, names A, B, C with B requested give index 1. With D requested the
                    // loop ends at 3, busLine stays null and both fall back to 0.
                    for (BusLine line : searchResult.mData.linelist) {
                        if (line.busName.equals(bundleParam
                                .getBusLineName())) {
                            mStateHolder.busLine = line;
                            break;
                        }
                        index++;
                    }
                    if (mStateHolder.busLine == null) {
                        mStateHolder.busLine = searchResult.mData.linelist
                                .get(0);
                        index = 0;
                    }
                    setBundleParam(searchResult, index);
                    ensureUI();
                    String city = AbbusApplication.getInstance()
                            .getSettingsManager().getCity();
                    // Official lines are also stored through insertRealDataLine for the current
                    // city.
                    if (isOfficial()) {
                        mDbHelper.insertRealDataLine(
                                searchResult.mData.linelist.get(index), city);
                    }
                } else {
                    if (isFromWhereBus()) {
                        onCreateDialog();
                    } else {
                        Toast.makeText(getActivity(), R.string.no_result,
                                Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
            } else {
                Toast.makeText(getActivity(),
                        searchResult.mHttpResult.getMessage(),
                        Toast.LENGTH_LONG).show();
                finish();
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            finish();
        }
    }
    
    /**
     * The checkbox stores a flag so later offline map taps skip this dialog. The negative button
     * has no listener and only dismisses.
     */
    private class SeeMapDialogConfirm {

        @SuppressLint("InflateParams")
        public void popDialog() {
            View textEntryView = getLayoutInflater().inflate(
                    R.layout.see_map_conifirm_dialog, null);
            final CheckBox cb = (CheckBox) textEntryView.findViewById(R.id.cb);

            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setView(textEntryView)
                    .setPositiveButton(
                            "确定查看",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    if (cb.isChecked()) {
                                        AbbusApplication
                                                .getInstance()
                                                .getSettingsManager()
                                                .setSeeMapPromptEnsured(true);
                                    }
                                    gotoLineMapActivity();
                                }
                            }).setNegativeButton("放弃查看", null);
            builder.create().show();
        }
    }
    
    /**
     * Same confirm-once pattern for reminders: ticking the box stores a flag, so later reminder
     * taps open the input screen directly.
     */
    private class ReminderDialogConfirm {

        @SuppressLint("InflateParams")
        public void popDialog() {

            View textEntryView = getLayoutInflater().inflate(
                    R.layout.dialog_reminder_conifirm, null);
            final CheckBox cb = (CheckBox) textEntryView.findViewById(R.id.cb);

            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setView(textEntryView)
                    .setTitle("提示")
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                            if (cb.isChecked()) {
                                AbbusApplication
                                        .getInstance()
                                        .getSettingsManager()
                                        .setReminderPromptComired(true);
                            }
                            gotoLineReminderActivity();
                        }
                    }).setNegativeButton("取消", null);
            builder.create().show();
        }
    }
    
    /**
     * Swaps the reminder button's top drawable and label according to whether any stored reminder
     * matches a station of this line. Without a reminder button only the lookup runs.
     */
    private void refreshReminderIcon() {
        boolean hasReminder = isHasReminderInProgress();
        int drawableResId = hasReminder ? 
                R.drawable.ic_journey_report_remindering : R.drawable.ic_split_btn_reminder;
        int textResId = hasReminder ?
                 R.string.add_next_stop_reminder :
                     R.string.stop_reminder;
        
        if (mReminderView != null) {
            mReminderView.setCompoundDrawablesWithIntrinsicBounds(0, drawableResId, 0, 0);
            mReminderView.setText(textResId);
        }
    }
    
    /**
     * Called through mHandler when location finishes. Any index other than 0 sets and expands the
     * waiting station, so a station missing from the list (-1) is set too. The list always
     * redraws, and scrolls only when index-1 is at least 0.
     */
    private void ensureLocateUI(Station waitingStation) {
        int locatePosition = mStateHolder.getCurrent().stationList
                .indexOf(waitingStation);
        if (locatePosition != 0) {
            mBaseLineDetailAdapter.setWaitingStation(waitingStation);
            waitingStation.setExpand(true);
        }
        mBaseLineDetailAdapter.notifyDataSetChanged();
        if (locatePosition - 1 >= 0) {
            mListView.setSelection(locatePosition - 1);
        }
    }
    
    /**
     * Parcelable launch parameters for this screen. Codes 1 to 8 name the source screen and decide
     * search mode, history, favorites and transfer handling. attentionList is not written to the
     * parcel, so it arrives null on the receiving side.
     */
    public static class BundleParam implements AbType, Parcelable {
        
        public final static int ACTIVITY_COMEFROM_TRANSFERDETAIL = 1;
        public final static int ACTIVITY_COMEFROM_NEARBY_LINE = 2;
        public final static int ACTIVITY_COMEFROM_LINE_DETAIL = 4;
        public final static int ACTIVITY_COMEFROM_FAVOURITE = 5;
        public final static int ACTIVITY_COMEFROM_LINE_LIST = 6;
        public final static int ACTIVITY_COMEFROM_LINE_SEARCH_BASE = 7;
        public final static int ACTIVITY_COMEFROM_CAR_IS_WHERE = 8;
        public final static int ACTIVITY_COMEFROM_STATION_DETAIL = 3;
        public static final String LINE_DETAIL_ACTIVITY_BUNDLEPARAM = "activity_param";
        /**
         * Default 100 matches no source code, so every isFromX check is false until setComeFrom is
         * called.
         */
        private int mComeFrom = 100;
        private int mBusClusterIndex = 0;
        private int mBusSegmentIndex = 0;
        private TransferList mTransferList = null;
        private String mStartStation;
        private String mEndStation;
        private String filter;
        private List<FocusLine> attentionList;
        private TransferList.Bus mBus;
        private String lineListTitle;
        private String lineListSubTitle;
        private String SQLData;
        private String searchCity;
        private int lineIndex;
        /**
         * Boxed Boolean, written and read through ParcelUtils helpers. isHasRealData returns this
         * field.
         */
        private Boolean isShowRealData = true;
        private LineList.BusLine busLine;
        private String busLineName;
        
        public BundleParam() {
            
        }

        /**
         * Used only by CREATOR. Each read must match writeToParcel in type and order; swapping two
         * reads would shift every later field.
         */
        private BundleParam(Parcel in) {

            mComeFrom = in.readInt();
            mBusClusterIndex = in.readInt();
            mBusSegmentIndex = in.readInt();
            mTransferList = in.readParcelable(TransferList.class.getClassLoader());
            mStartStation = ParcelUtils.readStringFromParcel(in);
            mEndStation = ParcelUtils.readStringFromParcel(in);
            mBus = in.readParcelable(TransferList.Bus.class.getClassLoader());
            isShowRealData = ParcelUtils.readBooleanFromParcel(in);
            filter = ParcelUtils.readStringFromParcel(in);
            lineListTitle = ParcelUtils.readStringFromParcel(in);
            lineListSubTitle = ParcelUtils.readStringFromParcel(in);
            SQLData = ParcelUtils.readStringFromParcel(in);
            searchCity = ParcelUtils.readStringFromParcel(in);
            lineIndex = in.readInt();
            busLine = in.readParcelable(LineList.BusLine.class.getClassLoader());
            busLineName = ParcelUtils.readStringFromParcel(in);
        }
        
        public String getBusLineName() {
            return busLineName;
        }

        public void setBusLineName(String line) {
            this.busLineName = line;
        }
        
        public BusLine getBusLine() {
            return busLine;
        }
        
        public void setBusLine(BusLine busLine) {
            this.busLine = busLine;
        }

        public void setLineIndex(int lineIndex) {
            this.lineIndex = lineIndex;
        }

        public int getLineIndex() {
            return lineIndex;
        }

        public String getLineListTitle() {
            return lineListTitle;
        }

        public void setLineListTitle(String lineListTitle) {
            this.lineListTitle = lineListTitle;
        }

        public String getLineListSubTitle() {
            return lineListSubTitle;
        }

        public void setLineListSubTitle(String lineListSubTitle) {
            this.lineListSubTitle = lineListSubTitle;
        }

        public String getSQLData() {
            return SQLData;
        }

        public void setSQLData(String sQLData) {
            SQLData = sQLData;
        }

        public String getSearchCity() {
            return searchCity;
        }

        public void setSearchCity(String searchCity) {
            this.searchCity = searchCity;
        }
        
        public void setFilter(String filter) {
            this.filter = filter;
        }
        
        public String getFilter() {
            return filter;
        }
        
        public List<FocusLine> getAttentionList() {
            return attentionList;
        }
        
        public void setAttentionList(List<FocusLine> attentionList) {
            this.attentionList = attentionList;
        }
        
        public void setComeFrom(int value) {
            mComeFrom = value;
        }

        public void setBusClusterIndex(int value) {
            mBusClusterIndex = value;
        }

        public void setBusSegmentIndex(int value) {
            mBusSegmentIndex = value;
        }

        public void setTransferList(TransferList list) {
            mTransferList = list;
        }

        public int getComeFrom() {
            return mComeFrom;
        }

        public int getBusClusterIndex() {
            return mBusClusterIndex;
        }

        public int getBusSegmentIndex() {
            return mBusSegmentIndex;
        }

        /**
         * Throws AssertionFailedError when no transfer list was set, which is the case for
         * non-transfer launches.
         */
        public TransferList getTransferList() {
            Assert.assertNotNull(mTransferList);
            return mTransferList;
        }

        /**
         * No assertion here: a null transfer list throws NullPointerException, and a cluster index
         * out of range throws IndexOutOfBoundsException.
         */
        public BusClusterData getBusCluster() {
            return mTransferList.transferList.get(mBusClusterIndex);
        }

        /**
         * Looks up the cluster first, then the segment within it, using the two stored indices.
         */
        public BusSegmentData getBusSegmentData() {
            BusClusterData busCluster = mTransferList.transferList
                    .get(mBusClusterIndex);
            return busCluster.segmentList.get(mBusSegmentIndex);
        }

        public Bus getBus() {
            return mBus;
        }

        public void setBus(Bus bus) {
            mBus = bus;
        }
        
        /**
         * Derived from the current segment, not from the mStartStation field that is parcelled
         * alongside.
         */
        public String getStartStation() {
            BusSegmentData busSegment = getBusSegmentData();
            return busSegment.start;
        }
        
        public void setIsHasRealData(Boolean isHasRealData) {
            this.isShowRealData = isHasRealData;
        }
        
        public Boolean isHasRealData() {
            return isShowRealData;
        }
        
        /**
         * Likewise derived from the segment's end, not from mEndStation.
         */
        public String getEndStation() {
            BusSegmentData busSegment = getBusSegmentData();
            return busSegment.end;
        }
        
        /**
         * Lets getParcelableExtra rebuild the object through the private parcel constructor.
         */
        public final static Parcelable.Creator<BundleParam> CREATOR = new Parcelable.Creator<BundleParam>() {

            @Override
            public BundleParam createFromParcel(Parcel in) {
                return new BundleParam(in);
            }

            @Override
            public BundleParam[] newArray(int size) {
                return new BundleParam[size];
            }
        };
        
        @Override
        public int describeContents() {
            // Zero because no file descriptors are written.
            return 0;
        }

        /**
         * The write order defines the wire format that the parcel constructor reads back. The
         * nested TransferList, Bus and BusLine go through their own Parcelable code, and Strings
         * and the Boolean through ParcelUtils.
         */
        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(mComeFrom);
            out.writeInt(mBusClusterIndex);
            out.writeInt(mBusSegmentIndex);
            out.writeParcelable(mTransferList, flags);
            ParcelUtils.writeStringToParcel(out, mStartStation);
            ParcelUtils.writeStringToParcel(out, mEndStation);
            out.writeParcelable(mBus, flags);
            ParcelUtils.writeBooleanToParcel(out, isShowRealData);
            ParcelUtils.writeStringToParcel(out, filter);
            ParcelUtils.writeStringToParcel(out, lineListTitle);
            ParcelUtils.writeStringToParcel(out, lineListSubTitle);
            ParcelUtils.writeStringToParcel(out, SQLData);
            ParcelUtils.writeStringToParcel(out, searchCity);
            out.writeInt(lineIndex);
            out.writeParcelable(busLine, flags);
            ParcelUtils.writeStringToParcel(out, busLineName);
        }
    }
    

}
