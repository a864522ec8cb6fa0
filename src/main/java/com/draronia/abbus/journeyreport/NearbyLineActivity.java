/*
 * Lets a rider pick a bus line near the current position, either to open its details or to start a
 * journey report on it, and shows a summary panel for a report already in progress. Startup runs
 * dealLocate, which either reuses the location client's last fix or requests a new address behind
 * a progress dialog; either path ends in getNearbyLines, whose delayed runnable starts the
 * nearby-lines task. That task's result replaces mNearbyLineDataList and queues a real-time bus
 * request through mHandler. mNearbyLineDataList is the shared master list: the adapter shows a
 * copy or a search-filtered subset of it, while task listeners and broadcast receivers change its
 * entries and then redraw. Two broadcasts registered in onCreate and removed in onDestroy refresh
 * the report panel and the help counts.
 */
package com.draronia.abbus.journeyreport;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draronia.abbus.app.UMengStatisticalUtil;
import com.draronia.abbus.app.baseactivity.BaseActivity;
import com.draronia.abbus.bean.VoiceEngine;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.communityreport.GetNearbyLinesTask;
import com.draronia.abbus.communityreport.NearbyLineData;
import com.draronia.abbus.communityreport.NearbyLineDataList;
import com.draronia.abbus.communityreport.ReportData;
import com.draronia.abbus.config.ABLocalCityConfig;
import com.draronia.abbus.line.LineDetailActivity;
import com.draronia.abbus.line.LineList;
import com.draronia.abbus.personalcenter.SetPhoneActivity;
import com.draronia.abbus.realdatabus.BusOnLine;
import com.draronia.abbus.realdatabus.RealTimeData;
import com.draronia.abbus.trace.P;
import com.draronia.abbus.types.Address;
import com.draronia.abbus.util.UIUtils;
import com.draronia.abbus.widget.MyProgressDialog;
import com.draronia.abbus.widget.NearByLineItemsPanel;
import com.draronia.common.location.AbLocationClient;
import com.draronia.common.location.Locator;
import com.draronia.common.location.LocatorListener;
import com.draronia.common.task.ProgressDialogTaskListener;
import com.draronia.common.task.TaskListener;
import com.draronia.common.util.CoorTrans;
import com.draronia.common.util.Device;
import com.draronia.common.util.NotificationsUtil;
import com.draronia.common.widget.SingleLineTextView;

import java.util.ArrayList;
import java.util.List;

public class NearbyLineActivity extends BaseActivity {

    /**
     * Chooses the wording of the set-phone dialog; the value 1 selects the first-report text.
     */
    private int mIsFirst;
    /**
     * Master list of nearby lines; starts empty and is only replaced by a task result whose size
     * was checked above zero, so it is not null.
     */
    private List<NearbyLineData> mNearbyLineDataList = new ArrayList<NearbyLineData>();
    private LinearLayout mJourneyReportEntrancePanel;

    private ListView mNearbyLineLv;
    private RelativeLayout mNoNearbyLinesRl;
    /**
     * Position sent with the nearby-lines request; set from the client's last fix or from a
     * successful address callback, and the request runnable does nothing while it is null.
     */
    private Location mLocation;
    private TextView mJourneyReportStateTv;
    /**
     * Set when the user leaves for system settings from the locate-fail dialog, so the next
     * onResume locates once more and then clears it.
     */
    private boolean mIsGotoOpenGPS;
    /**
     * Latest real-time request, kept so that starting a new one can cancel the one still running.
     */
    private GetJourneyReportDataTask mGetJourneyReportListTask;

    /**
     * Saved report state, read in onResume or taken from a broadcast; while it is null the panel
     * texts are left untouched.
     */
    private JourneyReportData mJourneyReportData;
    private NearbyLineListViewAdapter mNearbyLineListViewAdapter;

    /**
     * Message codes for mHandler; MESSAGE_LOCATING is the message handed to the locating dialog
     * and is removed when an address arrives first.
     */
    private final static int MESSAGE_HIDE_REPORT_SUCCESS_PROMPT_TEXTVIEW = 0;
    private final static int MESSAGE_LOCATING = 1;
    private final static int MESSAGE_SET_PHONE_DIALOG_CONFIRM = 2;
    private final static int MESSAGE_GET_REAL_TIME_DATA = 3;
    /**
     * Holds the line name of the row last opened to line details, so refreshNearbyLineDataList
     * knows which entries to count against.
     */
    private ReportData mReportData;
    private TextView mReportSuccessPromptTv;
    private TextView mJourneyReportLineTv;
    private TextView mJourneyReportRunningStateTv;
    private TextView mJourneyReportNextStationTv;

    private EditText mEditStation;
    private TextView mLineSearchText;
    private LinearLayout mLineSearchInput;

    private View mVoiceView;

    private ProgressDialog mProgressDialog;
    private MyProgressDialog mMyProgressDialog;

    private AbLocationClient mLocationClient;
    private View mRefreshIv;
    private VoiceEngine mVoiceEngine;
    public static final int REQUEST_VOICE_CODE = 300;
    private View tvNoStation;
    private RelativeLayout rlSearchInput;

    /**
     * Current search text, raw and untrimmed; it drives both the list filter and the keyword given
     * to each row panel.
     */
    private String bottomSearchStr = "";
    private ImageView mImageViewHeader;
    /**
     * Cached result of JourneyReportHelper.isShowJourneyReportEntrancePanel from the last
     * ensureJourneyReportEntrancePanel call; while true the header image stays hidden.
     */
    private boolean isReporting = false;


    /**
     * Runs UI work on the main thread by message code. In the locating case no address arrived
     * before the dialog's message, so it stops listening, closes the dialog and takes the failure
     * path, which opens the locate-fail dialog.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_HIDE_REPORT_SUCCESS_PROMPT_TEXTVIEW:
                    hideReportSuccessPromptTextView();
                    break;
                case MESSAGE_LOCATING:
                    AbbusApplication.getInstance().getLocationClient().removeAllListeners();
                    mMyProgressDialog.dismissProgressDialog(mProgressDialog);
                    dealLocalResult(false);
                    break;
                case MESSAGE_SET_PHONE_DIALOG_CONFIRM:
                    new SetPhoneDialgConfirm().popDialog();
                    break;
                case MESSAGE_GET_REAL_TIME_DATA:
                    getJourneyReportList();
                    break;
            }

        }
    };

    /**
     * Filters the line list as the user types in the bottom search box.
     */
    private TextWatcher mStationEditTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Three cases: empty text shows the voice button and the full list; blank text such as "
        // " hides the voice button but still shows the full list; other text shows only the lines
        // from initRefreshData, and an empty result shows the no-station text and hides the
        // header. The header image is hidden whenever a journey report is running.
        @Override
        public void afterTextChanged(Editable s) {
            bottomSearchStr = s.toString();
            tvNoStation.setVisibility(View.INVISIBLE);
            if (!isReporting){
                mImageViewHeader.setVisibility( View.VISIBLE);
            }

            if (TextUtils.isEmpty(s.toString())) {
               mVoiceView.setVisibility(View.VISIBLE);
               mNearbyLineListViewAdapter.refresh(mNearbyLineDataList);
               tvNoStation.setVisibility( View.INVISIBLE);

               if (!isReporting){
                   mImageViewHeader.setVisibility( View.VISIBLE);
               } else {
                   mImageViewHeader.setVisibility( View.GONE);
               }

            } else {
                mVoiceView.setVisibility(  View.GONE);
                 // The emptiness check uses the trimmed text, but initRefreshData matches the
                 // untrimmed string, so leading or trailing spaces still take part in the match.
                 if(!TextUtils.isEmpty(bottomSearchStr.trim())){ // 判断过滤的字符串是否为空
                     List<NearbyLineData> dataList = initRefreshData(); // 刷新过滤数据
                    mNearbyLineListViewAdapter.refresh(dataList);
                    if (dataList.isEmpty()){
                        tvNoStation.setVisibility( View.VISIBLE);
                        mImageViewHeader.setVisibility( View.GONE);
                    }
                }else {
                    // 刷新全部数据
                    mNearbyLineListViewAdapter.refresh(mNearbyLineDataList);
                    tvNoStation.setVisibility( View.INVISIBLE);
                    if (!isReporting){
                        mImageViewHeader.setVisibility( View.VISIBLE);
                    }
                }

            }
        }
    };

    /**
     * The order matters: the progress dialog wrapper needs mHandler, findView must run before
     * ensureUi touches the views, and ensureUi creates the adapter that the nearby-lines result
     * started by dealLocate refreshes. The first panel pass here sees mJourneyReportData still
     * null; onResume loads it and paints the panel again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_nearby_line);
        setTitle(R.string.want_report_station);
        mMyProgressDialog = new MyProgressDialog(mHandler);
        findView();
        ensureUi();
        setListener();
        dealLocate();
        ensureRightButton();
        registerReceiver(mJoureyReportReceiver, new IntentFilter("ACTION_REFRESH_JOUREY_REPORT_DATA"));
        registerReceiver(mHelpSuccessBroadcastReceiver, new IntentFilter("ACTION_HELP_SUCCESS"));
    }


    /**
     * Adds the refresh icon to the action bar; a tap records a statistics event and locates again,
     * so the list is replaced when a new result arrives.
     */
    private void ensureRightButton() {
        mRefreshIv = adDdisabledActionBarButton(R.drawable.icon_refresh_right);
        mRefreshIv.setClickable(true);
        mRefreshIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UMengStatisticalUtil.onEvent(NearbyLineActivity.this, "EVENT_ID_NEARBY_LINE_REFRESH");
                locate();
            }
        });
    }

    /**
     * Reloads the saved report every time the screen returns, so the panel reflects changes made
     * in the report screen; the GPS flag allows exactly one retry per trip to settings.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getSaveJourneyReportData();
        ensureJourneyReportEntrancePanel();

        if (mIsGotoOpenGPS) {
            locate();
            mIsGotoOpenGPS = false;
        }
    }

    /**
     * Unregisters both receivers registered in onCreate; these calls must stay paired with those,
     * since unregistering a receiver that was never registered throws.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(mJoureyReportReceiver);
        unregisterReceiver(mHelpSuccessBroadcastReceiver);

        UIUtils.dismissInputmethod(this);
        super.onDestroy();
    }

    /**
     * Request 100 starts a new locate; the voice request puts the recognised text into the search
     * box, which runs the text watcher and filters the list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 重新获取位置信息
        if (requestCode == 100) {
            locate();
        }
        if (requestCode == REQUEST_VOICE_CODE){
            // 语音输入结果
            String keyword = mVoiceEngine.getResult(resultCode, data);
            mEditStation.setText(keyword);
        }
    }

    /**
     * Caches the views and attaches the search watcher; onVoiceClick checks the voice engine for
     * null before using it.
     */
    private void findView() {
        mNearbyLineLv = (ListView) findViewById(R.id.nearbyLineLv);
        mNoNearbyLinesRl = (RelativeLayout) findViewById(R.id.noNearbyLinesRl);
        mJourneyReportEntrancePanel = (LinearLayout) findViewById(R.id.journeyReportEntrancePanel);
        mJourneyReportLineTv = (TextView) findViewById(R.id.journeyReportLineTv);// 当前报站线路TextView
        mJourneyReportRunningStateTv = (TextView) findViewById(R.id.runningStateTv);
        mJourneyReportNextStationTv = (TextView) findViewById(R.id.nextStationTv);
        mJourneyReportStateTv = (TextView) findViewById(R.id.journeyReportStateTv);
        mReportSuccessPromptTv = (TextView) findViewById(R.id.reportSuccessPromptTv);

        mVoiceEngine = AbbusApplication.getInstance().getVoiceEngine(this);

        //底部输入
        mEditStation = (EditText) findViewById(R.id.edit_station);
        mEditStation.addTextChangedListener(mStationEditTextWatcher);

        mLineSearchText = (TextView) findViewById(R.id.tv_line_searchText);
        mLineSearchInput = (LinearLayout) findViewById(R.id.ll_line_searchInput);

        mVoiceView = findViewById(R.id.voice);
        tvNoStation = findViewById(R.id.tv_no_station);
        rlSearchInput = (RelativeLayout) findViewById(R.id.rl_search_input);
    }

    /**
     * The report panel is painted before the adapter exists, so its adapter refresh is skipped on
     * this first call.
     */
    private void ensureUi() {
        ensureJourneyReportEntrancePanel();

        ensureNearbyLineListView();
    }


    /**
     * Touching the list hides the keyboard; returning false lets the list still scroll and receive
     * clicks.
     */
    private void setListener() {
        mLineSearchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMengStatisticalUtil.onEvent(NearbyLineActivity.this, "EVENT_ID_STATION_TAB_FAV");
                onSearchTextClick(v);
            }
        });

        mNearbyLineLv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                UIUtils.dismissInputmethod(NearbyLineActivity.this);
                return false;
            }
        });

    }

    /**
     * Starts voice input; the text comes back through onActivityResult under REQUEST_VOICE_CODE.
     */
    public void onVoiceClick(View v){
        if (mVoiceEngine != null){
            mVoiceEngine.voiceInput(REQUEST_VOICE_CODE);
        }
    }

    /**
     * Opens the search input only when there are lines to filter; with an empty list the tap does
     * nothing.
     */
    public void onSearchTextClick(View v){
        if (mNearbyLineDataList == null || mNearbyLineDataList.isEmpty()){
            return ;
        }else {
            mLineSearchText.setVisibility( View.GONE);
            rlSearchInput.setVisibility( View.VISIBLE);
            mEditStation.setFocusable(true);
            mEditStation.requestFocusFromTouch();
            UIUtils.showInputmethod(mEditStation);
        }

    }

   /**
    * Clearing the text runs the watcher, which restores the full list and the voice button before
    * the keyboard is hidden.
    */
   public void onCancelClick(View v){
       mLineSearchText.setVisibility( View.VISIBLE);
       rlSearchInput.setVisibility( View.GONE);
       mEditStation.setText("");
       UIUtils.dismissInputmethod(this);
   }

    /**
     * Returns a new list, in master order, of lines whose getLeftStatNames contains the search
     * text exactly as typed, case and spaces included. Example: with station names "North
     * Gate,Bridge" and "Park" and the search "Bri", only the first line is kept.
     */
    private List<NearbyLineData> initRefreshData()
    {
        List<NearbyLineData> dataList=new ArrayList<NearbyLineData>();
        for (NearbyLineData data:mNearbyLineDataList)
        {
            String name=data.getLeftStatNames();
            if (name.contains(bottomSearchStr))
            {
                dataList.add(data);
            }
        }

        return dataList;
    }


    /**
     * The header view must be looked up before the adapter is created, because the watcher and the
     * panel code change mImageViewHeader.
     */
    private void ensureNearbyLineListView() {
        ensureListViewmImageViewHeaderView();
        mNearbyLineListViewAdapter = new NearbyLineListViewAdapter();
        mNearbyLineLv.setAdapter(mNearbyLineListViewAdapter);
    }



    /**
     * Picks one of two header images depending on whether the green-trip recorder reports being
     * inside its normal duration.
     */
    private void ensureListViewmImageViewHeaderView() {
         mImageViewHeader = ((ImageView) findViewById(R.id.promptIv));

        // 判断是否处于绿色出行时段
        boolean isInNormalDuration = AbbusApplication.getInstance().getSettingsManager().getGreenTripDataRecorder().isInNormalDuration() ;
        if ( isInNormalDuration){
            mImageViewHeader.setImageResource(R.drawable.icon_nearby_lines_during_green_trip);
        } else {
            mImageViewHeader.setImageResource(R.drawable.icon_nearby_lines);
        }
    }

    /**
     * Shows the empty-state panel instead of the list when no lines are held.
     */
    private void showNearbyLineListView() {
        if (mNearbyLineDataList.size() > 0) {
            mNearbyLineLv.setVisibility(View.VISIBLE);
            mNoNearbyLinesRl.setVisibility(View.GONE);
        } else {
            mNoNearbyLinesRl.setVisibility(View.VISIBLE);
            mNearbyLineLv.setVisibility(View.GONE);
        }

    }

    /**
     * When a report is running, shows the summary panel, hides the header and the search entry,
     * and refreshes the adapter so rows redraw; otherwise it reverses those three views.
     */
    private void ensureJourneyReportEntrancePanel() {
        isReporting = JourneyReportHelper.isShowJourneyReportEntrancePanel();
        if (isReporting) {

            mJourneyReportEntrancePanel.setVisibility( View.VISIBLE);
            findViewById(R.id.promptIv).setVisibility(  View.GONE);

            mLineSearchInput.setVisibility( View.GONE);

            if (mNearbyLineListViewAdapter != null){
                  mNearbyLineListViewAdapter.refresh(mNearbyLineDataList);
            }

            // The tap decides at that moment: a finished report opens the green-trip record
            // screen, otherwise the report screen opens with the report data read again from
            // settings.
            mJourneyReportEntrancePanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mJourneyReportData.isFinish(NearbyLineActivity.this)) {
                        gotoGreenTripRecordActivity();
                    } else {
                        gotoJoureyReportActivity(AbbusApplication.getInstance().getSettingsManager().getJourneyReportData(), null);
                    }
                }
            });
            if (mJourneyReportData != null) {
                mJourneyReportLineTv.setText(mJourneyReportData.mBusLine.getSimpelName());

                // The arrived text is shown when the user is at the next or the nearest station or
                // the report is finished; otherwise the heading-to-next-stop text.
                if (mJourneyReportData.mUserCurrentPosition.isArriveNextStation() ||
                        mJourneyReportData.mUserCurrentPosition.isArriveNearestStation() ||
                        mJourneyReportData.isFinish(NearbyLineActivity.this)) {
                    mJourneyReportRunningStateTv.setText("已到达");
                } else {
                    mJourneyReportRunningStateTv.setText("下站开往");
                }
                // The nearest station is named only when the user is at it but not at the next
                // station; every other case names the next station.
                if (mJourneyReportData.mUserCurrentPosition.isArriveNextStation()) {
                    mJourneyReportNextStationTv.setText(mJourneyReportData.mUserCurrentPosition.mNextStation.mStationName);
                } else if (mJourneyReportData.mUserCurrentPosition.isArriveNearestStation()) {
                    mJourneyReportNextStationTv.setText(mJourneyReportData.mUserCurrentPosition.mNearestStation.mStationName);
                } else {
                    mJourneyReportNextStationTv.setText(mJourneyReportData.mUserCurrentPosition.mNextStation.mStationName);
                }
                if (mJourneyReportData.isFinish(NearbyLineActivity.this)) {
                    mJourneyReportStateTv.setText("报站结束");
                } else {
                    mJourneyReportStateTv.setText("报站中");
                }
            }
        } else {
            findViewById(R.id.promptIv).setVisibility(  View.VISIBLE);
            mJourneyReportEntrancePanel.setVisibility( View.GONE);

            mLineSearchInput.setVisibility( View.VISIBLE);
        }
    }

    /**
     * Uses the cached fix when the client says no new locate is needed, skipping the locating
     * dialog.
     */
    private void dealLocate() {
        mLocationClient = AbbusApplication.getInstance().getLocationClient();
        if (mLocationClient.isNeedReLocate()) {
            locate();
        } else {
            mLocation = mLocationClient.getLastLocation();
            getNearbyLines();
        }
    }

    private void getSaveJourneyReportData() {
        mJourneyReportData = AbbusApplication.getInstance().getSettingsManager().getJourneyReportData();
    }

    private void hideReportSuccessPromptTextView() {
        mReportSuccessPromptTv.setVisibility(View.GONE);
    }

    /**
     * Shows the full list and clears the search box when a report is running or the search is
     * empty or blank; otherwise reapplies the current filter to the new data. With an empty list
     * only the empty-state panel changes.
     */
    private void refreshUi() {
        showNearbyLineListView();
        if (mNearbyLineDataList.size() > 0) {
            if (JourneyReportHelper.isShowJourneyReportEntrancePanel() || TextUtils.isEmpty(bottomSearchStr) || TextUtils.isEmpty(bottomSearchStr.trim())){
                 // setText("") runs the text watcher, which also refreshes the adapter and
                 // restores the voice button.
                 mEditStation.setText("");
                 mNearbyLineListViewAdapter.refresh(mNearbyLineDataList);
            }else {

                  mNearbyLineListViewAdapter.refresh(initRefreshData());
            }
        }
    }

    /**
     * 根据路线名称刷新NearbyLineDataList数据
     */
    protected void refreshNearbyLineDataList(boolean isReportSuccess) {
        // Updates every entry whose line name equals the last opened line; nothing happens when no
        // row has been opened. Success resets mIsFirstType to 0 and adds one answer, failure adds
        // one ask, e.g. an ask count of 2 becomes 3. The caller must redraw the list afterwards.
        if (mReportData != null) {
            for (int i = 0; i < mNearbyLineDataList.size(); i++) {
                NearbyLineData nearbyLineData = mNearbyLineDataList.get(i);
                if (nearbyLineData.mLineName.equals(mReportData.mReportLine)) {
                    if (isReportSuccess) {
                        nearbyLineData.mIsFirstType = 0;
                        nearbyLineData.setAnswerCount(nearbyLineData.getAnswerCount() + 1);
                    } else {
                        nearbyLineData.setAskCount(nearbyLineData.getAskCount() + 1);
                    }
                }
            }
        }
    }

    /**
     * Without network only a toast is shown. Otherwise the dialog is handed MESSAGE_LOCATING and
     * the address request reports to mLocationListener; if that message reaches mHandler before an
     * address does, the attempt counts as failed.
     */
    private void locate() {
        if (Device.isNetWorkValid()) {
            Message msg = new Message();
            msg.what = MESSAGE_LOCATING;
            showLocatingProcessDialog(msg);
            mLocationClient.requestAddress(mLocationListener);
        } else {
            UIUtils.showShortToast(NearbyLineActivity.this, R.string.check_net_work);
        }
    }

    /**
     * Posts the request runnable with a 200 ms delay on mHandler, so it runs on the main thread
     * after the current callback has returned.
     */
    private void getNearbyLines() {
        if (Device.isNetWorkValid()) {
            if (mGetNearbyLinesTimerTAsk != null) {
                mHandler.postDelayed(mGetNearbyLinesTimerTAsk, 200);
            }
        } else {
            UIUtils.showShortToast(NearbyLineActivity.this, R.string.check_net_work);
        }

    }

    /**
     * A failure opens the locate-fail dialog instead of falling back to an older position.
     */
    private void dealLocalResult(boolean isLocateSuccess) {
        if (isLocateSuccess) {
            getNearbyLines();
        } else {
            popupLocateFailDialog();
        }
    }

    /**
     * Cancelling the dialog only removes the location listeners; no failure dialog follows.
     */
    private void showLocatingProcessDialog(Message finallyMessage) {
        mProgressDialog = mMyProgressDialog.showCountDownProgressDialog(this, R.string.locate, R.string.locating, new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                AbbusApplication.getInstance().getLocationClient().removeAllListeners();
            }
        }, finallyMessage);
    }

    /**
     * Only address callbacks are acted on; plain location and error callbacks are ignored.
     */
    private LocatorListener mLocationListener = new LocatorListener() {

        @Override
        public void onReceiveLocation(Location location, Locator locator) {

        }

        @Override
        public void onReceiveAddress(Location location, Address address) {
            doOnGetReceiveAddress(location, address);
        }

        // The pending MESSAGE_LOCATING is removed first so the handler does not also take the
        // failure path. Success needs an address, a city known to ABLocalCityConfig and a
        // location, so a fix in an unsupported city is handled like no fix.
        private void doOnGetReceiveAddress(Location location, Address address) {
            P.pLocation(1, location);

            if (mHandler.hasMessages(MESSAGE_LOCATING)) {
                mHandler.removeMessages(MESSAGE_LOCATING);
            }
            mMyProgressDialog.dismissProgressDialog(mProgressDialog);
            AbbusApplication.getInstance().getLocationClient().removeAllListeners();

            boolean isLocateSuccess = (address != null && ABLocalCityConfig.isLocateCityExist(address.getCity()) && location != null);
            if (isLocateSuccess) {
                mLocation = location;
                dealLocalResult(true);
            } else {
                dealLocalResult(false);
            }
        }

        @Override
        public void onError() {

        }
    };

    /**
     * Shows a toast with the reason a nearby-lines request failed.
     */
    public void dealRequestNearbyLinesFail(Exception e) {
        NotificationsUtil.ToastReasonForFailure(this, e);
    }

    /**
     * Hands the row's line name to JourneyReportHelper; once setup is done it calls back to open
     * the report screen.
     */
    private void dealJourneyReport(NearbyLineData data) {
        JourneyReportHelper helper = new JourneyReportHelper(new JourneyReportInitCallBack(), NearbyLineActivity.this, data.mLineName, null, null);
        helper.dealJourneyReport();
    }

    /**
     * A null row leaves the previous report target in place.
     */
    private void reSetReportData(NearbyLineData nearbyLineData) {
        if (nearbyLineData != null) {
            mReportData = new ReportData();
            mReportData.mReportLine = nearbyLineData.mLineName;
        }
    }

    /**
     * The BusLine only carries the name into the parameter bundle; comeFrom is set to 2 for this
     * entry point.
     */
    private void gotoLineDetailAtivity(NearbyLineData data) {
        LineList.BusLine busLine = new LineList.BusLine();
        busLine.busName = data.mLineName;
        Intent intent = new Intent(NearbyLineActivity.this, LineDetailActivity.class);
        LineDetailActivity.BundleParam param = new LineDetailActivity.BundleParam();
        param.setComeFrom(2);
        param.setBusLineName(busLine.busName);
        intent.putExtra("activity_param", param);
        startActivity(intent);
    }

    private void gotoSetPhoneActivity() {
        Intent intent = new Intent(this, SetPhoneActivity.class);
        startActivity(intent);
    }

    private void gotoGreenTripRecordActivity() {
        Intent intent = new Intent(this, GreenTripRecordActivity.class);
        startActivity(intent);
    }

    /**
     * Each extra is added only when non-null, so the report screen can receive either, both or
     * neither.
     */
    private void gotoJoureyReportActivity(JourneyReportData journeyReportData, ContinueJourneyReportData continueJourneyReportData) {
        Intent intent = new Intent(this, JourneyReportActivity.class);
        if (journeyReportData != null) {
            intent.putExtra("EXTRA_JOURNEY_REPORT_DATA", journeyReportData);
        }
        if (continueJourneyReportData != null) {
            intent.putExtra("EXTRA_CONTINUE_JOURNEY_REPORT_DATA", continueJourneyReportData);
        }
        startActivity(intent);
    }

    /**
     * Offers three actions: locate again, open settings and locate again on return through
     * mIsGotoOpenGPS, or give up and keep the current list.
     */
    private void popupLocateFailDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog alertDialog = builder.create();
        View view = View.inflate(this, R.layout.dialog_locate_fail, null);
        Button reLocateBtn = (Button) view.findViewById(R.id.reLocateBtn);
        reLocateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                locate();
            }
        });
        Button openGpsBtn = (Button) view.findViewById(R.id.openGpsBtn);
        openGpsBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mIsGotoOpenGPS = true;
                alertDialog.dismiss();
                UIUtils.gotoSecuritySettings(NearbyLineActivity.this);
            }
        });
        Button giveUpBtn = (Button) view.findViewById(R.id.giveUpBtn);
        giveUpBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.setView(view, 0, 0, 0, 0);
        alertDialog.show();

    }

    /**
     * Handles the nearby-lines task result behind a progress dialog.
     */
    private class GetNearbyLinesTaskListener extends ProgressDialogTaskListener<NearbyLineDataList> {

        public GetNearbyLinesTaskListener(Activity act, int titleRes, int msgRes) {
            super(act, titleRes, msgRes);
        }

        /**
         * A null or empty result keeps the old list instead of clearing it; only a non-empty one
         * replaces it and asks for real-time buses. refreshUi runs in every case.
         */
        @Override
        protected void processResult(NearbyLineDataList result) {
            if (result != null) {
                if (result.nearbyLineDataList.size() > 0) {
                    mNearbyLineDataList = result.nearbyLineDataList;
                    sendGetRealTimeDataMsg();
                }
            }
            refreshUi();
        }

        /**
         * Sent through the handler so getJourneyReportList runs after this callback, using the
         * list just stored.
         */
        private void sendGetRealTimeDataMsg() {
            Message msg = new Message();
            msg.what = MESSAGE_GET_REAL_TIME_DATA;
            mHandler.sendMessage(msg);
        }

        /**
         * Cancelling the progress dialog does nothing further here.
         */
        @Override
        public void onCancel(DialogInterface dialog) {

        }
    }

    /**
     * Fills one row's real-time data, found by its index in the master list.
     */
    class GetRealTimeDataTaskListener implements TaskListener<RealTimeData> {
        private int position;

        public GetRealTimeDataTaskListener(int position) {
            this.position = position;
        }

        /**
         * Marks the row as loading only while the index is still in range.
         */
        @Override
        public void onTaskStart(TaskListener<RealTimeData> task) {
            if (mNearbyLineDataList.size() > position) {
                NearbyLineData nearbyLineData = mNearbyLineDataList.get(position);
                nearbyLineData.mRealTimeData.mIsGettingRealTimeData = true;
            }

        }

        @Override
        public void onTaskComplete(TaskListener<RealTimeData> task, RealTimeData result, Exception e) {
            if (result != null) {
                reFillNearbyLineDataList(position, result);
            }
            mNearbyLineListViewAdapter.notifyDataSetChanged();
        }

        /**
         * Both the index range and the line id are checked, so a result for a list that has since
         * been replaced or shortened is dropped.
         */
        private void reFillNearbyLineDataList(int position, RealTimeData realTimeData) {
            if (mNearbyLineDataList.size() > position) {
                NearbyLineData nearbyLineData = mNearbyLineDataList.get(position);
                if (nearbyLineData.mLineId.equals(realTimeData.mLineId)) {
                    nearbyLineData.mRealTimeData = realTimeData;
                    nearbyLineData.mRealTimeData.mIsGettingRealTimeData = false;
                }
            }
        }
    }





    /**
     * Repaints the report panel from the data carried by the broadcast; a broadcast without that
     * extra is ignored.
     */
    private BroadcastReceiver mJoureyReportReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            JourneyReportData data = intent.getParcelableExtra("EXTRA_JOURNEY_REPORT_DATA");
            if (data != null) {
                mJourneyReportData = data;
                ensureJourneyReportEntrancePanel();
            }
        }
    };

    /**
     * Builds the real-time text for a row from its first bus, so the bus list must not be empty;
     * ensureRealDataTextView checks this before calling.
     */
    public CharSequence getRealDataShowMsg(NearbyLineData data) {
        String arriveHead="刚刚到达";
        String station="站";
        String after="后";
        String arrive="到达";
        String token="##";

        BusOnLine busOnLine = data.mRealTimeData.mBusOnLineList.get(0) ;
        String distanceTagetStationNo = busOnLine.getDistanceTargetStationNo() + "";
        StringBuilder sb = new StringBuilder();
        List<ForegroundColorSpan> colorSpanList = new ArrayList<ForegroundColorSpan>();

        // Arrived means zero stops away and flagged as arrived; zero stops without the flag still
        // takes the count branch.
        boolean isArrive = busOnLine.getDistanceTargetStationNo() == 0 && busOnLine.isArrive();
        if (isArrive) {
             sb.append(arriveHead);
        } else {
             // Produces "##N站##后到达" plus one red span, and "##" is passed to colorToText as the
             // marker token; e.g. 3 stops away with closest station X gives "##3站##后到达X". The
             // closest station is appended in both branches.
             sb.append(new StringBuilder(token).append(distanceTagetStationNo).append(station).append(token).append(after).append(arrive).toString());
             colorSpanList.add(new ForegroundColorSpan(Color.RED));
        }
            sb.append(data.mClosestStation);
            return UIUtils.colorToText(sb.toString(), colorSpanList, "##");


    }

    /**
     * Merges one real-time response that covers all nearby lines at once.
     */
    class GetJourneyReportDataListTaskListener implements TaskListener<RealTimeData> {

        public GetJourneyReportDataListTaskListener() {
        }

        @Override
        public void onTaskStart(TaskListener<RealTimeData> task) {
        }

        @Override
        public void onTaskComplete(TaskListener<RealTimeData> task, RealTimeData result, Exception e) {
            // Only a result without an error is merged, but the list is redrawn either way.
            if (e == null && result != null) {
                reFillNearbyLineDataList(result);
            }
            mNearbyLineListViewAdapter.notifyDataSetChanged();
        }

        /**
         * For each nearby line, appends every bus whose line name matches, so one line can gain
         * several buses; buses already in its list are kept. The work is rows times buses.
         */
        private void reFillNearbyLineDataList(RealTimeData realTimeData) {
            for (int i = 0; i < mNearbyLineDataList.size(); i++) {
                NearbyLineData nearbyLineData = mNearbyLineDataList.get(i);

                for (int j = 0; j < realTimeData.mBusOnLineList.size(); j++) {
                    BusOnLine busOnLine = realTimeData.mBusOnLineList.get(j);

                    if (nearbyLineData.mLineName.equals(busOnLine.getLineName())) {
                        nearbyLineData.mRealTimeData.mBusOnLineList.add(busOnLine);
                    }

                }

            }
        }
    }

    /**
     * Does nothing offline. Cancelling the previous task keeps one request in flight, and the new
     * one covers every line in the master list.
     */
    private void getJourneyReportList() {
        if (Device.isNetWorkValid()) {
            // 取消当前的GetJourneyReportDataTask
            if (mGetJourneyReportListTask != null) {
                mGetJourneyReportListTask.cancel(true);
            }

            GetJourneyReportDataTask.GetJourneyReportDataTaskParams params = prepareGetJourneyReportDataTaskParams();
            mGetJourneyReportListTask  = new GetJourneyReportDataTask( new GetJourneyReportDataListTaskListener(), params);
            mGetJourneyReportListTask.execute();
        }
    }

    /**
     * Takes the city from settings and the station and line pairs from the master list; limit is
     * 1, interval level 0 and user info is not requested.
     */
    private GetJourneyReportDataTask.GetJourneyReportDataTaskParams prepareGetJourneyReportDataTaskParams() {
        GetJourneyReportDataTask.GetJourneyReportDataTaskParams params = new GetJourneyReportDataTask.GetJourneyReportDataTaskParams();
        params.mCity = AbbusApplication.getInstance().getSettingsManager().getCity();
        params.mStationAndLineNameStr = getLineNameAndStationStr();
        params.mLimit = 1;
        params.mIntervalLevel = 0;
        params.mNeedUserInfo = 0;
        return params;
    }

    /**
     * Writes each line as its closest station, "@", and its line name, joined by ";" with no
     * trailing separator; e.g. two lines give "S1@L1;S2@L2", and an empty list gives an empty
     * string.
     */
    private String getLineNameAndStationStr() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mNearbyLineDataList.size(); ++i) {
            NearbyLineData nearbyLineData = mNearbyLineDataList.get(i);
            sb.append(nearbyLineData.mClosestStation);
            sb.append("@");
            sb.append(nearbyLineData.mLineName);
            if (i < mNearbyLineDataList.size() - 1) {
                sb.append(";");
            }
        }
        return sb.toString();
    }




    /**
     * List adapter that keeps its own copy of the rows it shows.
     */
    private class NearbyLineListViewAdapter extends BaseAdapter {
        private List<NearbyLineData> mLineDataList = new ArrayList<NearbyLineData>();

        /**
         * Copies the given list, so replacing the master list does not change the rows until the
         * next refresh; entries are shared objects, so edits to them appear after
         * notifyDataSetChanged. "this." is needed because the parameter has the field's name.
         */
        public void refresh(List<NearbyLineData> mLineDataList) {
            this.mLineDataList.clear();
            this.mLineDataList.addAll(mLineDataList);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mLineDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mLineDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when given; each bind reattaches click listeners and sets the row
         * parts for the current item.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_item_choose_nearby_line, parent, false);
            }

            final NearbyLineData data = (NearbyLineData) getItem(position);
            if (data != null) {

                Log.d("getView", "---------------New了一个新View");

                ensureNearbyLineLinearLayout(position, convertView, data);
                ensureNearbyLineDetailView(convertView, data);

                ensureReportButton(convertView, data);

                ensureReportAndHelpView(position, convertView, data);
                ensureRealDataPanel(position, convertView, data);

                ensureRealDataTextView(convertView, data);

            }

            return convertView;
        }

        /**
         * Sets the text and makes the view visible only when the row has buses; otherwise the
         * view's text and visibility are left as they were.
         */
        private void ensureRealDataTextView(View convertView, NearbyLineData data) {
            SingleLineTextView realDataTv = (SingleLineTextView) convertView.findViewById(R.id.realDataTv);
            if (data.mRealTimeData.mBusOnLineList.size() > 0) {
                realDataTv.setVisibility(View.VISIBLE);
                realDataTv.setTextColor(Color.BLACK);
				realDataTv.setText( getRealDataShowMsg(data));
            }
        }

        /**
         * Visibility is decided per row by the real-time data manager.
         */
        private void ensureRealDataPanel(int position, View convertView, NearbyLineData data) {
            LinearLayout realDataPanel = (LinearLayout) convertView.findViewById(R.id.realDataPanel);
            boolean isShowRealDataPanel = AbbusApplication.getInstance().getRealTimeDataManager().isShowRealDataPanel(data);
            if (isShowRealDataPanel) {
                realDataPanel.setVisibility(View.VISIBLE);
            } else {
                realDataPanel.setVisibility(View.GONE);
            }

        }

        /**
         * The report-and-help block is always hidden; both counts show together when either is
         * above zero, e.g. answers 0 and asks 1 shows "0" and "1".
         */
        private void ensureReportAndHelpView(int position, View convertView, NearbyLineData data) {
            LinearLayout reportAndHelpLl = (LinearLayout) convertView.findViewById(R.id.reportAndHelpLl);
            reportAndHelpLl.setVisibility(View.GONE);

            TextView reportCountTv = (TextView) convertView.findViewById(R.id.reportCountTv);
            reportCountTv.setText(data.getAnswerCount() + "");
            reportCountTv.setVisibility(data.getAnswerCount() > 0 || data.getAskCount() > 0 ? View.VISIBLE : View.GONE);

            TextView helpCountTv = (TextView) convertView.findViewById(R.id.helpCountTv);
            helpCountTv.setText(data.getAskCount() + "");
            helpCountTv.setVisibility(data.getAnswerCount() > 0 || data.getAskCount() > 0 ? View.VISIBLE : View.GONE);

        }

        /**
         * A tap records a statistics event and starts a journey report for this row's line.
         */
        private void ensureReportButton(View convertView, final NearbyLineData data) {
            Button getonCarBtn = (Button) convertView.findViewById(R.id.getonCarBtn);
            getonCarBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    UMengStatisticalUtil.onEvent(NearbyLineActivity.this, "EVNET_ID_JOURNEY_REPORT_ENTRANCE_NEARBY_LINE");
                    dealJourneyReport(data);
                }
            });
        }

        /**
         * Passes the current search text to the panel together with the row data.
         */
        private void ensureNearbyLineDetailView(View convertView, final NearbyLineData data) {
            TextView nearbyLineTv = (TextView) convertView.findViewById(R.id.nearbyLineTv);
            nearbyLineTv.setText(data.getName());

            NearByLineItemsPanel nearByLineItemsPanel = (NearByLineItemsPanel) convertView.findViewById(R.id.nearByLineItemsPanel);
            nearByLineItemsPanel.setData(data);
            nearByLineItemsPanel.setSearchKeyWord(bottomSearchStr);
            nearByLineItemsPanel.refreshView();

        }

        /**
         * Offline without data for the current city, a tap only prompts to download or switch
         * mode; otherwise the line becomes the report target and its details open.
         */
        private void ensureNearbyLineLinearLayout(int position, View convertView, final NearbyLineData data) {
            LinearLayout nearbyLineLl = (LinearLayout) convertView.findViewById(R.id.nearbyLineLl);
            nearbyLineLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AbbusApplication.getInstance().getSearchModeManager().isOfflineAndCurrrentCityNoData(NearbyLineActivity.this)) {
                        UIUtils.showPromptDownloadAndSwitchSearchModeDialog(NearbyLineActivity.this);
                    } else {
                        reSetReportData(data);
                        gotoLineDetailAtivity(data);
                    }
                }
            });
        }
    }

    /**
     * Opens the report screen with whatever data the helper provides.
     */
    private class JourneyReportInitCallBack implements JourneyReportHelper.Callback {

        @Override
        public void onCallBack(JourneyReportData journeyReportData, ContinueJourneyReportData continueJourneyReportData) {
            gotoJoureyReportActivity(journeyReportData, continueJourneyReportData);
        }
    }



    /**
     * Runs on the main thread via mHandler and does nothing while no location is held. encode
     * receives longitude then latitude, and the request is sent only when it returns exactly two
     * parts, joined as "a,b".
     */
    private Runnable mGetNearbyLinesTimerTAsk = new Runnable() {

        @Override
        public void run() {
            if (mLocation != null) {
                P.pLocation(2, mLocation);

                CoorTrans coor = new CoorTrans();
                String[] s = coor.encode(new double[]{mLocation.getLongitude(), mLocation.getLatitude()});

                if (s.length == 2) {
                    StringBuffer sb = new StringBuffer(64);
                    sb.append(s[0]);
                    sb.append(',');
                    sb.append(s[1]);

                    P.p("get neay line coor : " + sb.toString());

                    String city = AbbusApplication.getInstance().getSettingsManager().getCity();
                    GetNearbyLinesTask getNearbyLinesTask = new GetNearbyLinesTask(new GetNearbyLinesTaskListener(NearbyLineActivity.this, R.string.get_nearby_line, R.string.loading), city, sb.toString());
                    getNearbyLinesTask.execute();
                }
            }
        }
    };

    /**
     * After a help success, adds one ask to the last opened line and redraws the list.
     */
    private BroadcastReceiver mHelpSuccessBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshNearbyLineDataList(false);
            refreshUi();
        }
    };

    /**
     * Prompt offered after a report made without a phone number.
     */
    private class SetPhoneDialgConfirm {

        /**
         * Both buttons save setPhonePromptComired(true) when the checkbox is ticked; only the
         * submit button opens the phone screen.
         */
        public void popDialog() {

            View view = getLayoutInflater().inflate(R.layout.dialog_set_phone_conifirm, null);
            TextView tv = (TextView) view.findViewById(R.id.tv);
            if (mIsFirst == 1) {
                tv.setText(R.string.first_report_success_but_no_phone);
            } else {
                tv.setText(R.string.report_success_but_no_phone);
            }
            final CheckBox cb = (CheckBox) view.findViewById(R.id.cb);

            AlertDialog.Builder builder = new AlertDialog.Builder(NearbyLineActivity.this);
            builder.setView(view).setTitle(R.string.prompt).setPositiveButton(R.string.submit_phone, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (cb.isChecked()) {
                        AbbusApplication.getInstance().getSettingsManager().setPhonePromptComired(true);
                    }
                    gotoSetPhoneActivity();
                }

            }).setNegativeButton(R.string.give_up_submit_phone, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (cb.isChecked()) {
                        AbbusApplication.getInstance().getSettingsManager().setPhonePromptComired(true);
                    }
                }
            });
            builder.create().show();

        }
    }

}
