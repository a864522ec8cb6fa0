/*
 * Runs the live journey report screen for one bus ride: it builds the stations between the start
 * stop and the end stop from the line's space-separated names and comma-separated coordinates,
 * then keeps a topology panel, a detail strip (stations left, distance, arrival time) and a
 * reminder button in step with that data. On creation it asks the backend for a journey id through
 * GetJourneyReportIdTask, starting at most four tasks. On success it saves the data and starts
 * JourneyReportService. The service broadcasts updated JourneyReportData, which replaces the copy
 * in StateHolder and redraws the screen, or closes the page when the journey is finished. A
 * self-reposting timer refreshes the detail strip every ten seconds and recenters the scroll view
 * on the user's next station at most once a minute.
 */
package com.draronia.abbus.journeyreport;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.draronia.abbus.app.AbbusSettings;
import com.draronia.abbus.app.UMengStatisticalUtil;
import com.draronia.abbus.app.baseactivity.BaseActivity;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.georeminder.ReminderUtils;
import com.draronia.abbus.line.LineList;
import com.draronia.abbus.line.LineReminderInputActivity5_5_5;
import com.draronia.abbus.manager.SettingsManager;
import com.draronia.abbus.station.Station;
import com.draronia.abbus.trace.P;
import com.draronia.abbus.types.ReminderData;
import com.draronia.abbus.types.ReportStationData;
import com.draronia.abbus.util.UIUtils;
import com.draronia.abbus.widget.JourneyReportPanel;
import com.draronia.common.task.TaskListener;
import com.draronia.common.util.CoorTrans;
import com.draronia.common.util.Device;
import com.draronia.common.widget.OnActionClickListener;

import java.util.ArrayList;
import java.util.List;

public class JourneyReportActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds this activity so the anonymous listeners and dialogs below can use it as their
     * Context.
     */
    private Activity mActivity = this;
    private StateHolder mStateHolder;
    private boolean mIsResume;
    /**
     * Compared with MAX_COUNT in getJourneyReportId and only ever incremented, so the limit covers
     * the whole life of this instance.
     */
    private int mCount = 0; // 向后台请求行程id的次数;
    /**
     * The id request in flight, kept so that getJourneyReportId can cancel it before starting
     * another one.
     */
    private GetJourneyReportIdTask mGetJourneyReportIdTask;

    // 控件
    private TextView reminderIconButton; // 添加提醒控件
    private LinearLayout mJourneyReportDetailLl; // 线路详细信息
    private LinearLayout mJourneyReportDetailView; // 线路详细信息外容器
    private TextView mHeadTv; // "距下车站"或"距所选站"
    private TextView mDistanceStationCountTv; // 剩余站数
    private TextView mDistanceTv; // 距离
    private TextView mArriveTimeTv; // 预计达到时间

    private TextView mJourneyReportLineTv; // 线路名称
    private ScrollView mScrollView;
    private JourneyReportPanel mJourneyReportPanel; // 拓扑图

    private List<ReportStationData> mReportStationDatas; // 拓扑图上站点的数据
    private Station mCheckedStation; // 选中某一站点的数据

    /**
     * Shared journey state that every view refresh reads. initStateHolder reuses the instance
     * returned by getLastNonConfigurationInstance, or else fills a new one from the intent extras.
     */
    public static class StateHolder {

        public JourneyReportData mJourneyReportData;
        public ContinueJourneyReportData mContinueJourneyReportData;

    }

    /**
     * Key for the journey data in the launching intent, in the service's refresh broadcast and in
     * the extra handed to the map page.
     */
    public static final String EXTRA_JOURNEY_REPORT_DATA = "EXTRA_JOURNEY_REPORT_DATA";
    public static final String EXTRA_CONTINUE_JOURNEY_REPORT_DATA = "EXTRA_CONTINUE_JOURNEY_REPORT_DATA";

    /**
     * Matched in onActivityResult to recognise a return from the add-reminder page.
     */
    private static final int REQUEST_CODE_ADD_REMINDER = 100;

    // 常量
    private static final int MAX_COUNT = 4;

    /**
     * Placeholder for the arrival time when no positive time can be computed.
     */
    public static final String NO_TIME_DEFAULT_STR = "--:--";
    /**
     * Placeholder for the station count, and also for the distance, when the value is zero or
     * negative.
     */
    public static final String NO_STATION_COUNT_DEFAULT_STR = "--";

    public static final int MESSAGE_HIDE_PROMPT_VIEW = 1;
    public static final int SHOW_PROMPT_VIEW_TIMES = 3000;

    /**
     * Period in milliseconds (10 000) at which mTimer runs again and refreshes the detail strip.
     */
    private static int REFRESH_DELAY = 10*1000; // 滚动条自动更新的时间
    /**
     * Minimum gap in milliseconds (60 000) between two automatic recenters, measured from
     * mUpdateUserCurrentPositionTimeMillis.
     */
    private static int UPDATE_USER_CURRENT_POSITION_DELAY = 60*1000; // 滚动条自动更新的时间间隔

    /**
     * Set when a station is chosen. ensureJourneyReportDetailView plays the slide animation once
     * and then clears it.
     */
    private boolean mIsNeedStartAnimation;
    /**
     * Time of the last recenter or the last station tap. mTimer recenters only after
     * UPDATE_USER_CURRENT_POSITION_DELAY has passed since this time.
     */
    private long mUpdateUserCurrentPositionTimeMillis;

    /**
     * handleMessage has an empty body, so this handler only schedules mTimer on the thread that
     * builds the activity.
     */
    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
        }
    };

    // 普通栏右侧按钮的监听
    private OnActionClickListener mOnActionClickListener = new OnActionClickListener() {
		@Override
		public void onClickAction(String label, int id) {
			// "finish" is the label given to the action bar button in ensureRightButton. Without a
			// journey id the service was never started, so the dialog uses its not-started
			// wording.
			if ("finish".equals(label)){ // 下车
				if(isNeedGetJourneyReportId()){
                    showEnsureFinishDialog(false);
                }else {
                    showEnsureFinishDialog(true);
                }
			}
		}
	};

	// 获得行程ID的监听器
	private TaskListener<JourneyReportId> GetJourneyReportIdTaskListener = new TaskListener<JourneyReportId>() {
        @Override
		public void onTaskStart(TaskListener<JourneyReportId> task) {
			Log.d("temp9" , "onstart");
		}

        @Override
		public void onTaskComplete( TaskListener<JourneyReportId> task, JourneyReportId result,
				Exception e) {
			Log.d("temp9", "compelete");
			// A null result means the request failed. The exception argument is not examined.
			if (result != null) { // 请求成功 ,启动service进行播报;
				UMengStatisticalUtil.onEvent(mActivity,"EVNET_ID_JOURNEY_REPORT_SUCCESS_PEOPLE_COUNT"); //友盟统计代码;
				P.log2File("服务端返回的行程播报id = " + result.mId);
				// The id is stored before the data is saved, so the saved copy carries it and the
				// next getJourneyReportId call skips the request.
				mStateHolder.mJourneyReportData.mId = result.mId; // 保存获得的行程id
				SettingsManager settingsManager = AbbusApplication.getInstance().getSettingsManager();
				settingsManager.saveJourneyReportData(mStateHolder.mJourneyReportData); // 保存数据到本地以便还原;
				settingsManager.saveContinueJourneyReportData(mStateHolder.mContinueJourneyReportData);
				// isNeedCreateNewLine is set to true only on this first start after an id is
				// obtained.
				JourneyReportService.StartupServiceParam param = new JourneyReportService.StartupServiceParam();
				param.isNeedCreateNewLine = true;
				startJourneyReportService(param); // 启动播报service
			} else {
				// Another attempt. getJourneyReportId stops after MAX_COUNT tasks and then closes
				// the page.
				getJourneyReportId(); // 重新走一次流程
			}
		}
    };

    // 接收到service传递来的消息
    private BroadcastReceiver mJoureyReportReceiver = new BroadcastReceiver() {
    	long lastTime = System.currentTimeMillis();
        public void onReceive(Context context, Intent intent) {

            // The service's object replaces the held data as a whole. Every later refresh reads
            // mStateHolder, so no field-by-field copy is needed.
            JourneyReportData jData = intent.getParcelableExtra(EXTRA_JOURNEY_REPORT_DATA); // 从service获取JourneyReportData;
            if (jData != null) { // service返回的数据
                mStateHolder.mJourneyReportData = jData;
				// This may call finish(). The refresh steps below still run for this broadcast.
				checkIsFinish(jData); // 若行程已结束则结束本页面;
                // This returns at once when the station list already has entries, so it only
                // rebuilds a list that arrived empty.
                initJourneyReportStationList(); // 站点列表为空时重新初始化
                ensureJourneyReportDetailView();
                refreshView(); // 此处UI将直接绘制出来
            }
        }
    };

    // 滚动速度控制器
    private Runnable mTimer = new Runnable() {
        // Runs on the handler's thread every REFRESH_DELAY ms. The scroll part runs only once the
        // minute has passed.
        @Override
        public void run() {
            //mUpdateUserCurrentPositionTimeMillis必须已经被赋值
            if( (System.currentTimeMillis() - getUpdateUserCurrentPositionTimeMillis()) >= UPDATE_USER_CURRENT_POSITION_DELAY ){
                //真正移动用户当前位置
            	int srcollY = mScrollView.getScrollY(); // 顶部遮盖的最大高度
                int scrollViewHeight = mScrollView.getHeight(); // 可以显示的高度，定值
                int unitViewHeight = UIUtils.dpi2px(mActivity, 100); // 表示一个站点的高度，定值
                int userCurrentViewPosition = getUserCurrentPosition(); // 剩余站数对应的下标
              
                // Example: view height 800 px and 100 dp = 300 px give 2 visible stations. A
                // position of 5 is past the first screen, so targetStationY = 1500. With a current
                // scroll of 200, scrollBy moves -200 + 1500 - 400 = 900, ending at 1100, which
                // puts the station's top at 400 px, the middle of the view.
                int displayUnitViewCount = scrollViewHeight / unitViewHeight; // 滚动条可以显示的站点个数
                // 使用户位置在滚动条中间位置
                if (userCurrentViewPosition < displayUnitViewCount) { // 用户位置在滚动条第一屏可以显示的范围内
                    // Scrolling by the negative of the current offset brings the view back to the
                    // top.
                    mScrollView.scrollBy(0 , -srcollY); // 还原
                } else {
                    int targetStationY  = unitViewHeight * userCurrentViewPosition;
                    int scrollY = -srcollY + targetStationY  - (scrollViewHeight / 2);
                    mScrollView.scrollBy(0,  scrollY);
                }
                
                // Restarts the one-minute wait so that the next recenter is at least a minute
                // away.
                setUpdateUserCurrentPositionTimeMillis(System.currentTimeMillis());
            }
            
            ensureJourneyReportDetailView();
            // The runnable reposts itself, so it keeps running until onDestroy removes it.
            mHandler.postDelayed(this, REFRESH_DELAY);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jourey_report);
        setTitle(R.string.report_station);
     
        // The receiver is registered before the state is set up, and onDestroy unregisters it.
        regBroadcastReceiver();
        if (!initStateHolder()) {
            finish();
            return;
        }else{
        	// The station list must exist before getInitReportStationList wraps it. The panel and
        	// the reminder flags depend on that wrapped list.
        	initJourneyReportStationList(); // 初始化行程站点列表
        	mReportStationDatas = getInitReportStationList(mStateHolder.mJourneyReportData.mJourneyReportStations); // 初始化行程数据
    		// Reminder flags are set before initView and ensureUi, so the first drawing of the
    		// reminder button already reflects them.
    		updateRefreshStationData(mReportStationDatas); // 更新行程站点的数据，标识哪些是提醒站
    		// The views must be looked up first, because ensureUi and everything after it write to
    		// these fields.
    		initView(); 
            ensureUi();
            
            // 获取行程id
    		if (isNeedGetJourneyReportId()) { // 行程id为空时先保存行程数据
    			AbbusApplication.getInstance().getSettingsManager().saveJourneyReportData(mStateHolder.mJourneyReportData);
    		}
            // This does nothing when the data already has an id, for example when the state holder
            // was reused.
            getJourneyReportId();
            
            if(mTimer != null){
                // Back-dating the timestamp by the full delay makes the first timer run, 50 ms
                // later, recenter at once instead of waiting a minute.
                setUpdateUserCurrentPositionTimeMillis(System.currentTimeMillis()
                        - UPDATE_USER_CURRENT_POSITION_DELAY);
                mHandler.postDelayed(mTimer, 50);
			}
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsResume = true;
        // Reminders may have changed on another page, such as the add-reminder page, so the flags
        // are recomputed before redrawing.
        updateRefreshStationData(mReportStationDatas);
		refreshView(); // 此处表示动态更新拓扑图上的状态.
    }

    @Override
    protected void onPause() { // 到另一个活动中时
    	super.onPause();
        // mIsResume gates the end-of-journey toast and the redirect in checkIsFinish.
        mIsResume = false;
    }

    @Override
    protected void onDestroy() {
		Log.d("temp9","JourneyReportActivity.onDestroy");
        super.onDestroy();
        // Removing the callback stops the self-reposting timer. Without it the timer would keep
        // touching views after destroy.
        mHandler.removeCallbacks(mTimer);
		unregBroadcastReceiver();
    }

    /**
     * 地图展示行程路线页面
     */
    public void onMap(View view) {// 跳转到地图页面
        // A confirmation dialog appears only when an end station is set and that station has no
        // coordinate. In every other case the map opens directly.
        if (isHasJourneyReportEndStation() && isJourneyReportEndStationNoCoor()) {// 若设置了下车站，并且下车站没有坐标;
            showJourneyReportEndStationNoCoorDialog();
        } else {
            gotoJourneyReportMapActivity();
            UMengStatisticalUtil.onEvent(mActivity,"EVENT_ID_MAIN_REOPORT_MAP");
        }
    }

    /**
     * 更新选中站点的信息
     * 
     * @param newCheckedStation
     */
    public void updateCheckedStationAndRefreshView(Station newCheckedStation) {
        // 点击选中站点后自动1分钟不更新
        setUpdateUserCurrentPositionTimeMillis(System.currentTimeMillis());
		// 如果用户已经设置了下车站，没有动画
        if (!isHasJourneyReportEndStation()) {
            // The slide animation is requested only when no end station is set, because only then
            // does the detail strip follow the chosen station.
            setIsNeedStartAnimation(true);
        }
        // The panel redraw and the detail strip both read mCheckedStation, so it is set before
        // either of them runs.
        setCheckedStation(newCheckedStation);
        refreshView();
        ensureJourneyReportDetailView();
    }

    private void setCheckedStation(Station newCheckedStation) {
        mCheckedStation = newCheckedStation;
    }

    public Station getCheckedStation() {
        return mCheckedStation;
    }

    private void setIsNeedStartAnimation(boolean isNeed) {
        mIsNeedStartAnimation = isNeed;
    }

	private boolean isNeedStartAnimation() {
        return mIsNeedStartAnimation;
    }

    private void setUpdateUserCurrentPositionTimeMillis(long updateUserCurrentPositionTimeMillis) {
        mUpdateUserCurrentPositionTimeMillis = updateUserCurrentPositionTimeMillis;
    }

    private long getUpdateUserCurrentPositionTimeMillis() {
        return mUpdateUserCurrentPositionTimeMillis;
    }

    /**
     * @Description:注销广播
     */
    private void unregBroadcastReceiver() {
        if (mJoureyReportReceiver != null) {
            unregisterReceiver(mJoureyReportReceiver);
        }
    }

    /**
     * @Description:注册广播
     */
    private void regBroadcastReceiver() {
        // The filter accepts only the service's refresh action string.
        if (mJoureyReportReceiver != null) {
            IntentFilter filter = new IntentFilter("ACTION_REFRESH_JOUREY_REPORT_DATA");
            // From API 33 a runtime receiver must declare whether it is exported.
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(mJoureyReportReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(mJoureyReportReceiver, filter);
            }
        }
    }

    /**
     * A retained StateHolder takes priority over the intent extras. Later steps read
     * mJourneyReportData directly, so the launching intent is expected to carry it.
     */
    private boolean initStateHolder() {
        Object savedObject = getLastNonConfigurationInstance();
        if (savedObject != null && savedObject instanceof StateHolder) {
            mStateHolder = (StateHolder) savedObject;
        } else {
            Intent intent = getIntent();
            mStateHolder = new StateHolder();
            mStateHolder.mJourneyReportData = intent.getParcelableExtra(EXTRA_JOURNEY_REPORT_DATA); // 从上个活动获取行程数据;
			mStateHolder.mContinueJourneyReportData = intent.getParcelableExtra(EXTRA_CONTINUE_JOURNEY_REPORT_DATA);	//上一行程的未下车数据;
        }
        return true;
    }

    /**
     * Only the reminder button gets this activity as its click listener. The map entry is onMap,
     * wired by name.
     */
    private void initView() {
        mJourneyReportDetailLl = (LinearLayout) findViewById(R.id.journeyReportDetailLl);
        mJourneyReportDetailView = (LinearLayout) findViewById(R.id.journeyReportDetailView);
        mHeadTv = (TextView) findViewById(R.id.headTv);
        mDistanceStationCountTv = (TextView) findViewById(R.id.distanceStationCountTv);
        mDistanceTv = (TextView) findViewById(R.id.distanceTv);
        mArriveTimeTv = (TextView) findViewById(R.id.arriveTimeTv);

        mJourneyReportLineTv = (TextView) findViewById(R.id.journeyReportLineTv);
        mScrollView = (ScrollView) findViewById(R.id.scrollView);
        mJourneyReportPanel = (JourneyReportPanel) findViewById(R.id.journeyReportPanel);

        reminderIconButton = (TextView)findViewById(R.id.add_reminder);
        reminderIconButton.setOnClickListener(this);
    }

    // 预先处理数据
    private void initJourneyReportStationList() {
        // An existing list is kept as it is, which lets the receiver call this on every broadcast
        // without building duplicates.
        if ( mStateHolder.mJourneyReportData.mJourneyReportStations.size() > 0 ){
            return;
        }
        // Splits the raw name and coordinate strings into arrays first. The method leaves early
        // when either array is still null.
        initBusLinePassDepotsAndPassDepotCoords();
        if ( mStateHolder.mJourneyReportData.mBusLine.passDepots == null
                || mStateHolder.mJourneyReportData.mBusLine.passDepotCoords == null ) {
            return;
        }

        String endStation = getJourneyReportEndStation();
        boolean isJourneyReportStation = false;

        int passDepotsLength = mStateHolder.mJourneyReportData.mBusLine.passDepots.length;
        int passDepotCoordsLength = mStateHolder.mJourneyReportData.mBusLine.passDepotCoords.length;

        // i walks the station names and j walks the coordinates two at a time (x, y per station),
        // and the loop stops when either array runs out. Example: names "A B C D", start B, end C:
        // A is skipped, B sets the flag and is added, C is added and then clears the flag, D is
        // skipped, giving [B, C]. The start check comes before the add and the end check after it,
        // so both ends are included. If the start never matches, the list stays empty.
        for (int i = 0, j= 0 ; i < passDepotsLength && j + 1 < passDepotCoordsLength; i++, j += 2) {
            if (mStateHolder.mJourneyReportData.mJourneyReportStartStation
                    .equals(mStateHolder.mJourneyReportData.mBusLine.passDepots[i])) {
                isJourneyReportStation = true;
            }
            if (isJourneyReportStation) {
                Station station = initJourneyReportStation(i,j);
                mStateHolder.mJourneyReportData.mJourneyReportStations.add(station);
            }
            if (endStation.equals(mStateHolder.mJourneyReportData.mBusLine.passDepots[i])) {
                isJourneyReportStation = false;
            }
        }
    }

    // 得到初始化所有站点列表
    private List<ReportStationData> getInitReportStationList(List<Station> stations) {
        // Wraps each station with a reminder flag for the panel, keeping the same order. An empty
        // input gives an empty list.
        List<ReportStationData> reportStationDatas = new ArrayList<ReportStationData>();
        for (Station station : stations) {
            ReportStationData reportStationData = new ReportStationData();
            reportStationData.mStation = station;
            reportStationDatas.add(reportStationData);
        }

        return reportStationDatas;
    }

    // 根据线路的途经站名和坐标初始化站点
    private Station initJourneyReportStation(int i, int j) {
        // mNum is i + 1, the 1-based position on the whole line, not within the journey. xy is set
        // to "x,y" only when both halves are non-empty.
        Station station = new Station();
        station.mStationName = mStateHolder.mJourneyReportData.mBusLine.passDepots[i];
        station.mNum = i + 1;

        // station.xy
        if (!TextUtils.isEmpty(mStateHolder.mJourneyReportData.mBusLine.passDepotCoords[j])
                && !TextUtils.isEmpty(mStateHolder.mJourneyReportData.mBusLine.passDepotCoords[j + 1])) {
            station.xy = new StringBuilder(mStateHolder.mJourneyReportData.mBusLine.passDepotCoords[j])
                    .append(",").append(mStateHolder.mJourneyReportData.mBusLine.passDepotCoords[j + 1])
                    .toString();
        }

        return station;
    }

    /**
     * A transfer journey ends at its chosen stop. Any other journey runs to the line's terminus
     * from getEnd().
     */
    private String getJourneyReportEndStation() {
        String endStation;
        if (mStateHolder.mJourneyReportData.mIsTransferJourneyReport) {
            endStation = mStateHolder.mJourneyReportData.getJourneyReportEndStation();
        } else {
            endStation = mStateHolder.mJourneyReportData.mBusLine.getEnd();
        }
        return endStation;
    }

    private void initBusLinePassDepotsAndPassDepotCoords() {
        // The names are split on single spaces and the coordinates on commas. An empty source
        // leaves the array untouched, possibly null.
        if (!TextUtils.isEmpty(mStateHolder.mJourneyReportData.mBusLine.passDepotName)) {
            mStateHolder.mJourneyReportData.mBusLine.passDepots = mStateHolder.mJourneyReportData.mBusLine.passDepotName
                    .split(" ");
        }

        if (!TextUtils.isEmpty(mStateHolder.mJourneyReportData.mBusLine.passDepotCoordinate)) {
            mStateHolder.mJourneyReportData.mBusLine.passDepotCoords = mStateHolder.mJourneyReportData.mBusLine.passDepotCoordinate
                    .split(",");
        }
    }

    /**
     * refreshView redraws the panel with the current checked station and reminder flags, then
     * updates the reminder button.
     */
    private void refreshView() {
    	if (mJourneyReportPanel != null ) {
    		mJourneyReportPanel.refreshRealDataView(mStateHolder.mJourneyReportData, getCheckedStation(), mReportStationDatas);
    	}
    	refreshReminderAtRightBottom();
    }

    /**
     * 刷新右下角的“添加提醒”按钮
     */
	private void refreshReminderAtRightBottom() {
		// One boolean selects the background, icon, label and text colour together, so the four
		// always match.
		boolean isInReminder = isContainerInReminder();
		int bgResId = isInReminder ? R.drawable.ic_bg_journey_report_remindering : R.drawable.ic_bg_journey_report_reminder;
		int iconResId = isInReminder ? R.drawable.ic_journey_report_remindering : R.drawable.ic_split_btn_reminder;
		int nameResId = isInReminder ? R.string.add_next_stop_reminder: R.string.stop_reminder;
		int color = isInReminder ? R.color.orange: R.color.white;

		if (reminderIconButton != null) {
			reminderIconButton.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
			reminderIconButton.setText(nameResId);
			reminderIconButton.setTextColor(getResources().getColor(color));
			reminderIconButton.setBackgroundResource(bgResId);
		}
	}

	/**
	 * True when any station is flagged and false for an empty list. The flags are only as fresh as
	 * the last updateRefreshStationData call.
	 */
	private boolean isContainerInReminder() {
		boolean isContainerInReminder = false;
		for (ReportStationData data : mReportStationDatas) {
			if (data.isReminder) {
				isContainerInReminder = true;
				break;
			}
		}
		return isContainerInReminder;
	}

    private void updateRefreshStationData(List<ReportStationData> reportStationDatas) {
        // All reminders are fetched once, and each station is checked against that list.
        List<ReminderData> reminders = ReminderUtils.getAllReminders();
        
        for (ReportStationData reportStationData : reportStationDatas) {			// 更新是否是提醒站点
            reportStationData.isReminder =
                    ReminderUtils.isInReminder(reportStationData.mStation, reminders);
            if (reportStationData.isReminder) {
                Log.d("temp10", reportStationData.getStationName() + "is Reminder");
            }
        }
        Log.d("temp10" , "------------------------------------------------------------------");
    }

    /**
     * 添加提醒前校验
     * @param station
     */
    public boolean preAddReminders(Station station) {
        // All three must hold: a station is given, it has coordinate text, and fewer than 10
        // reminders are stored. This matches the limit in preGotoAddReminderActivity.
        return station != null
                && !TextUtils.isEmpty(station.xy)
                && ReminderUtils.queryRemindersCount() < 10;
    }

    /**
     * 添加提醒
     */
    public void addReminders(Station station) {
        // addReminders stores the ReminderData built by createReminderData for this station.
        ReminderUtils.addReminder(createReminderData(station));
    }

    /**
     * 创建提醒
     */
    public ReminderData createReminderData(Station station) {
        ReminderData reminderData = new ReminderData();

        reminderData.setAddTime(System.currentTimeMillis());
        reminderData.setLineName(mStateHolder.mJourneyReportData.mBusLine.getLineName());
        // The hash combines the city from settings with the line name, through getLineHash.
        reminderData.setHash(getLineHash(reminderData.getLineName()));
        reminderData.setStations("0站");
        reminderData.setStopName(station.mStationName);

        // 解码站点坐标并保存为整数形式的经纬度
        try {
            // xy "x,y" splits into two parts for CoorTrans. Index 0 is stored as longitude and
            // index 1 as latitude, each multiplied by 1e6 and truncated, so 116.397128 becomes
            // 116397128. If decoding throws, the coordinates stay unset and the reminder is still
            // built.
            double[] coors = new CoorTrans().decode(station.xy.split(","));
            reminderData.setCoordLat((int) (coors[1] * 1e6));
            reminderData.setCoordLong((int) (coors[0] * 1e6));
        } catch (Exception e) {
        }

        reminderData.setState(1);

        SettingsManager settingsManager = AbbusApplication.getInstance().getSettingsManager();
        int index = settingsManager.getReminderDistanceIndex();
        // The index stored in settings selects the notify distance from
        // AbbusSettings.REMINDER_DISTANCE, so it must be within that array.
        int notifyDistance = AbbusSettings.REMINDER_DISTANCE[index];
        reminderData.setNotifyDistance(notifyDistance);

        reminderData.setType(1);
        reminderData.setStationType(1);

        return reminderData;
    }

	private String getLineHash(String lineName) {
        String city = AbbusApplication.getInstance().getSettingsManager().getCity();
        return LineList.getLineHash(city, lineName);
	}


    /**
     * 当行程播报列表上的下车站被点击时的回调
     * @param endStation 添加了提醒的下车站
     */
    public void onReportEndStationClick(Station endStation) {

		// The reminder is added only when preAddReminders passes. The end station is set, saved
		// and sent to the service in every case.
		if (preAddReminders(endStation)) {
			addReminders(endStation);
			updateRefreshStationData(mReportStationDatas);
		}
        setIsNeedStartAnimation(true);
    	mStateHolder.mJourneyReportData.setJourneyReportEndStation(endStation.mStationName);
    	AbbusApplication.getInstance().getSettingsManager().saveJourneyReportData(mStateHolder.mJourneyReportData);
    	// The service receives the new end station through actionUpdateData. Its next broadcast
    	// brings back recomputed counts.
    	JourneyReportService.actionUpdateData(AbbusApplication.getInstance(),mStateHolder.mJourneyReportData);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The success dialog appears only when the reminder page returns RESULT_OK for
		// REQUEST_CODE_ADD_REMINDER.
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_ADD_REMINDER) { // 添加提醒成功 , 返回时会返回RESULTOK;
			ReminderUtils.popupAddReminderSucessDialog(mActivity); // 弹出一个添加成功的对话框;
		}
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_reminder: // 底部右侧按钮
                preGotoAddReminderActivity();
                break;
            default:
                break;
        }
    }

    /**
     * 进入添加提醒的页面
     */
    private void preGotoAddReminderActivity() {
        //前置检查，检查是否添加提醒是否超过上限
        int reminderlimit = 10;
        // At 10 or more stored reminders, only a toast is shown and the page is not opened.
        if (ReminderUtils.queryRemindersCount() >= reminderlimit) {
            UIUtils.showShortToast(this, R.string.reminder_enough_failed);
        } else {
            gotoAddReminderActivity();
        }
    }

    /**
     * 进入添加提醒的页面
     */
    private void gotoAddReminderActivity() {
        Intent intent = new Intent(mActivity, LineReminderInputActivity5_5_5.class);

        String lineName = mStateHolder.mJourneyReportData.mBusLine.getLineName();
        intent.putExtra("line_name", lineName);

        // Both extras carry integer indices, from getStartIndex and getEndIndex.
        int nameOfStartStation = getStartIndex();
        int nameOfEndStation = getEndIndex();

        intent.putExtra("name_of_start_station", nameOfStartStation);
        intent.putExtra("name_of_end_station", nameOfEndStation);
        P.p("startIndex = " + nameOfStartStation  + "\nendIndex = " + nameOfEndStation);

        startActivityForResult(intent, REQUEST_CODE_ADD_REMINDER);

        // The new page slides in from the bottom. A 0 means no exit animation for this page.
        overridePendingTransition(R.anim.slide_in_from_bottom, 0);
    }

    private int getEndIndex() {
        return mStateHolder.mJourneyReportData.getCurrentEndIndex();
    }

    /**
     * getStartIndex reads the next station from the panel's track panel, so it needs
     * ensureJourneyReportPanel to have run.
     */
    private int getStartIndex() {
        Station station = mJourneyReportPanel.mJourneyReportLineTrackPanel.getViewNextStation(); // 获取当前背景绘图需要的站点数据
        // mNum is 1-based, so mNum - 1 is the next station's index and + 1 moves one stop past it.
        // Example: next mNum 5 gives 5. With an end index of 4 it is clamped to 4.
        int startIndex = station.mNum - 1 + 1; // 下一站的下标再加1;
        if (startIndex >= getEndIndex()) { // 起始站不能超过下车站
            startIndex = getEndIndex();
        }
        return startIndex;
    }

    /**
     * 第一次进入提示对话框
     */
    private void showFirstEnterPromptDialog() {
        final Dialog dialog = new Dialog(mActivity, R.style.OfflinedataDownloadPromptDialog);
        View view = View.inflate(mActivity, R.layout.dialog_first_enter_journey_report_prompt, null);

        Button ensureBtn = (Button) view.findViewById(R.id.ensureBtn);
        ensureBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Only the button clears the flag. If the dialog is closed any other way, it is
                // shown again on the next visit.
                AbbusApplication.getInstance().getSettingsManager()
                        .setShowFirstEnterJourneyReportPromptPage(false);
            }
        });

        // The dialog content is sized to the full display width and height.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Device.getDisplayWidth(), Device.getDisplayHeight());
        dialog.setContentView(view, lp);
        dialog.show();
    }

    // 初始化UI
    private void ensureUi() {
        // ensureUi fills every view once after initView. The timer and the broadcasts keep the
        // detail strip and the panel up to date afterwards.
        ensureRightButton();
        ensurePromptView();
        ensureJourneyReportDetailView();
        ensureJourneyReportLineView();
        ensureJourneyReportPanel();
        refreshReminderAtRightBottom();
    }

    /**
     * 初始化右上角按钮
     */
    private void ensureRightButton() {
		// The "finish" label here is the one mOnActionClickListener checks.
		addActionBarButton("finish", 0, R.string.get_off_car);
        setOnActionClickListener(mOnActionClickListener);
    }

    /**
     * 确保显示“第一次进入行程播报”的弹出提示
     */
    private void ensurePromptView() {
        // The first-visit dialog appears while the stored flag is set. The button in that dialog
        // clears the flag.
        SettingsManager settingsManager = AbbusApplication.getInstance().getSettingsManager();
        if (settingsManager.isShowFirstEnterJourneyReportPromptPage()) {
            showFirstEnterPromptDialog();
        }
    }
    
    private boolean isHasJourneyReportEndStation() {
        return mStateHolder.mJourneyReportData.isHasJourneyReportEndStation();
    }

    private boolean isJourneyReportEndStationNoCoor() {
        final Station targetStation = mStateHolder.mJourneyReportData.mBusLine
                .findStation(mStateHolder.mJourneyReportData.getJourneyReportEndStation());

        // A missing station counts as having coordinates, so onMap then opens the map without
        // asking.
        return targetStation != null && !targetStation.hasCoor();
    }
    
    /**
     * 是否已到达或经过选中的站
     */
    private boolean isPassCheckedStation() {
        // Example with checked mNum 7: next station 7 and arrived gives true, next 8 gives true
        // (passed), next 7 and not arrived gives false.
        final boolean isArriveCheckedStation =  getCheckedStation() != null
                && (getCheckedStation().mNum == mStateHolder.mJourneyReportData.mUserCurrentPosition.mNextStation.mNum)
                && mStateHolder.mJourneyReportData.mUserCurrentPosition.isArriveNextStation();
        final boolean isPassCheckedStation = getCheckedStation() != null
                && (getCheckedStation().mNum < mStateHolder.mJourneyReportData.mUserCurrentPosition.mNextStation.mNum);
        return isArriveCheckedStation || isPassCheckedStation;
    }
    
    /**
     * 是否显示详细布局
     */
    private boolean isShowJourneyReportDetailView() {
        // The strip shows whenever an end station is set, or when a chosen station is still ahead.
        return isHasJourneyReportEndStation() // 设置了下车站
                || (getCheckedStation() != null && !isPassCheckedStation()); // 选中的车站是否还在后面
    }

    /**
     * Called from the timer every 10 s, so the texts are recomputed from the latest location even
     * between broadcasts.
     */
    private void ensureJourneyReportDetailView() {
        // 显示或隐藏
        if (isShowJourneyReportDetailView()) {
            mJourneyReportDetailLl.setVisibility(View.VISIBLE);
        } else {
            mJourneyReportDetailLl.setVisibility(View.GONE);
        }

        // 是否有动画
        if (isNeedStartAnimation()) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.translate_to_left);
            mJourneyReportDetailView.startAnimation(animation);
            setIsNeedStartAnimation(false);
        }
        // 刷新数据
        mHeadTv.setText(getHead());
        mDistanceStationCountTv.setText(getUndoneStationCount());
        mDistanceTv.setText(getDistance());
        mArriveTimeTv.setText(getTime());
    }

    /**
     * The heading reads "距下车站：" when an end station is set and "距所选站：" otherwise.
     */
    private String getHead() { // 线路详细信息head
        return isHasJourneyReportEndStation() ? "距下车站：" : "距所选站：";
    }

    /**
     * 得到剩余站数
     */
    private String getUndoneStationCount() {
        int undoneStationCount = 0;
        if (isHasJourneyReportEndStation()) {// 如果已经设置了下车车站提醒
            undoneStationCount = mStateHolder.mJourneyReportData.mUndoneStationCount;
        } else {// 如果没有设置下车站提醒，以用户点击的站点来计算剩余的站点数
            Station startStation = mStateHolder.mJourneyReportData.mBusLine.findStation(mStateHolder.mJourneyReportData.mJourneyReportStartStation);
            if (startStation!= null && getCheckedStation() != null) {
                // Example: checked station mNum 12, start mNum 5, 3 stations passed gives 12 - 5 -
                // 3 = 4. A result of zero or less, or a missing station, shows "--".
                undoneStationCount = getCheckedStation().mNum - startStation.mNum
                        - mStateHolder.mJourneyReportData.mPassStationCount;
            }
        }
        return undoneStationCount <= 0 ? NO_STATION_COUNT_DEFAULT_STR
                : String.valueOf(undoneStationCount);
    }

    /**
     * 得到距离
     */
    private String getDistance() {
        // With an end station set, the distance computed by the service is used. Otherwise it is
        // worked out from the last location to the chosen station.
        float distance = 0;
        if (isHasJourneyReportEndStation()) {
            distance = mStateHolder.mJourneyReportData.mUndoneDistance;
        } else {
            Location location = AbbusApplication.getInstance().getLocationClient().getLastLocation(); // 获取最后的定位信息
            if (location != null && getCheckedStation() != null) {
                distance = ReportUtils.exceptedArrivedDistance(mStateHolder.mJourneyReportData.mBusLine,
                        location, getCheckedStation());
            }
        }

        return distance > 0 ? mStateHolder.mJourneyReportData.getDistanceDesc(distance) : NO_STATION_COUNT_DEFAULT_STR;
    }

    /**
     * 得到剩余多少时间
     */
    private String getTime() { 
        long time = 0;
        if (isHasJourneyReportEndStation()) { // 设置了下车站
            time = mStateHolder.mJourneyReportData.mExpectedArriveTime;
        } else { // 没有设置下车站则根据距选中站的距离计算预计到达时间
            Location location = AbbusApplication.getInstance().getLocationClient().getLastLocation();
            if (location != null && getCheckedStation() != null) {
                float distance = ReportUtils.exceptedArrivedDistance(mStateHolder.mJourneyReportData.mBusLine, location, getCheckedStation());
                float averageSpeed = mStateHolder.mJourneyReportData.getAverageSpeed(); // 根据平均速度与距离计算时间
                
                if (distance > 0 && averageSpeed > 0) {
                    // The quotient is treated as seconds. Example: 1200 / 8 = 150, formatted as
                    // the clock time now + 150 000 ms. A zero distance or zero speed leaves time
                    // at 0, which shows "--:--".
                    time = (long) (distance / averageSpeed);
                }
            }
        }
        return time > 0 ? mStateHolder.mJourneyReportData.getTimeDes(
                (System.currentTimeMillis() + time * 1000)) : NO_TIME_DEFAULT_STR;
    }

    private void ensureJourneyReportLineView() { // 确保线路的标题显示
        // The title's maximum width is the screen width minus 120 dp.
        int rightFamePadding = UIUtils.dpi2px(mActivity, 120);
        (mJourneyReportLineTv).setMaxWidth(Device.getDisplayWidth() - rightFamePadding);
        mJourneyReportLineTv.setText(mStateHolder.mJourneyReportData.mBusLine.getSimpelName());
    }

    private void ensureJourneyReportPanel() { // 确保拓扑图
        // reCreatePanels rebuilds the panel's structure. refreshRealDataView then fills in the
        // live position and the reminder flags.
        mJourneyReportPanel.reCreatePanels(mActivity,mStateHolder.mJourneyReportData, getCheckedStation());
        mJourneyReportPanel.refreshRealDataView(mStateHolder.mJourneyReportData, getCheckedStation(), mReportStationDatas);
    }

    // 确定下车
    private void showEnsureFinishDialog(final boolean isJourneyReportStart) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.prompt);
        if (isJourneyReportStart) {
            builder.setMessage(R.string.finish_journey_report_prompt);
        } else {
            builder.setMessage("未开始报站，确定要下车吗？"); // 未开始报站
        }

        // The negative button carries the confirm action and the positive button only closes the
        // dialog.
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	
                UMengStatisticalUtil.onEvent(mActivity,"EVNET_ID_JOURNEY_REPORT_FORCE_FINISH_COUNT");
                // Once reporting has started: stop the service, mark the saved data finished with
                // the user-exit flag, open the record page, then close.
                if (isJourneyReportStart) { // 若报站开始
                    JourneyReportService.actionStopOfReport(mActivity); // 结束service
                    updateJoureyReportDataForFinish(JourneyReportData.FINISH_FLAG_USER_FORCE_EXIT);
                    gotoGreenTripRecordActivity();
                    finish();
                } else { // 未开始报站
                    AbbusApplication app = AbbusApplication.getInstance();
                    // Saving null removes the stored journey, so a journey that never got an id is
                    // not kept.
                    app.getSettingsManager().saveJourneyReportData(null);
                    finish();
                }
            }
        }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    // 行程播报下车站无坐标提示框
    private void showJourneyReportEndStationNoCoorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage("所选站点无坐标，不能在地图上显示其位置，是否仍然查看地图？");

        // Confirming opens the map anyway, without the end station's position.
        builder.setNegativeButton("继续", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                gotoJourneyReportMapActivity();
            }
        }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void updateJoureyReportDataForFinish(int finishFlag) {
    	AbbusApplication abbusApplication = AbbusApplication.getInstance();
        // Works on the copy stored in settings, not the in-memory holder. If nothing is stored,
        // nothing is written.
        JourneyReportData journeyReportData = abbusApplication.getSettingsManager().getJourneyReportData();

        if (journeyReportData != null) {
        	
            journeyReportData.mIsFinish = true;
            journeyReportData.mFinishFlag = finishFlag;
            abbusApplication.getSettingsManager().saveJourneyReportData(journeyReportData);
        }
    }
    
    private void gotoGreenTripRecordActivity() {
        Intent intent = new Intent(mActivity, GreenTripRecordActivity.class);
        startActivity(intent);
    }

    private void gotoJourneyReportMapActivity() {
        Intent intent = new Intent(mActivity, JourneyReportMapActivity.class);
        // Passes the in-memory journey data as it is now.
        intent.putExtra(EXTRA_JOURNEY_REPORT_DATA,
                mStateHolder.mJourneyReportData);

        startActivity(intent);
    }
    
    private boolean isNeedGetJourneyReportId() { // 行程id为空时需要获取行程id
        // A null or empty id both count as missing.
        return TextUtils.isEmpty(mStateHolder.mJourneyReportData.mId);
    }

    private void getJourneyReportId() { // 获取行程id
        // Example: calls made while mCount is 0 to 3 each start a task, four in all. A call with
        // mCount 4 shows the toast and closes the page.
        if (isNeedGetJourneyReportId()) {
            if (mCount < MAX_COUNT) {
                // 走一次流程之前cancel之前那次请求
                if (mGetJourneyReportIdTask != null) {
                    // Cancelling the old task first means only the newest request can report back.
                    mGetJourneyReportIdTask.cancel(true);
                }

                // 准备参数并启动task
                GetJourneyReportIdTask.GetJourneyReportIdTaskParams param = prepareParams();
                mGetJourneyReportIdTask = new GetJourneyReportIdTask(GetJourneyReportIdTaskListener, param);
                mGetJourneyReportIdTask.execute();
                mCount++;
            } else {
                UIUtils.showShortToast(mActivity, "获取行程id失败，无法行程播报");
                P.log2File("到这里已经,调用了播报页面接口");
                finish();
            }
        }
    }

	private GetJourneyReportIdTask.GetJourneyReportIdTaskParams prepareParams() {
		GetJourneyReportIdTask.GetJourneyReportIdTaskParams param = new GetJourneyReportIdTask.GetJourneyReportIdTaskParams();

        param.mCity = AbbusApplication.getInstance().getSettingsManager().getCity();
        param.mLineName = mStateHolder.mJourneyReportData.mBusLine.busName;
        // The user's start coordinate is always sent as an empty string.
        param.mUserStartCoor = "";
        param.mJourneyReportStartStion = mStateHolder.mJourneyReportData.mJourneyReportStartStation;

        Station journeyReportStartStation = mStateHolder.mJourneyReportData.mBusLine
                .findStation(mStateHolder.mJourneyReportData.mJourneyReportStartStation);
        // The start station must be found on the line, because its xy is read directly.
        param.mJourneyReportStartStionCoor = journeyReportStartStation.xy;
        param.mJourneyReportEndStion = mStateHolder.mJourneyReportData.getJourneyReportEndStation();
        // Without a chosen end station, the line terminus is sent along with its coordinate.
        if (TextUtils.isEmpty(param.mJourneyReportEndStion)) {
			param.mJourneyReportEndStion = mStateHolder.mJourneyReportData.mBusLine.getEnd();
        }
        param.mJourneyReportEndStionCoor = mStateHolder.mJourneyReportData.mBusLine.findStation(param.mJourneyReportEndStion).xy;
		return param;
	}

    private void startJourneyReportService(JourneyReportService.StartupServiceParam param) {
        // The service is started with the application instance as its context.
        JourneyReportService.actionStartReport(AbbusApplication.getInstance(),
                mStateHolder.mJourneyReportData, param);
    }

    /**
     * @Description:判断是否行程结束, 行程结束的话则结束本页面, 页面在前台且已获取行程id时跳转到绿色出行记录页面
     * @param:@param jData
     */
    private void checkIsFinish(JourneyReportData jData) {
        // mIsFinish is decided by the service.
        if (jData.mIsFinish) { // Service去判断;
            // The reason toast appears only while the page is in the foreground.
            if (mIsResume) {
                String endResaon = UIUtils.getEndReason(jData.mFinishFlag);
                UIUtils.showShortToast(mActivity, endResaon);
			}
            // Marks the stored copy as finished with the service's flag.
            updateJoureyReportDataForFinish(jData.mFinishFlag); // 覆盖设置了finish的jData
            // The record page opens only in the foreground and only when an id exists. The page
            // closes either way.
            if (mIsResume && !isNeedGetJourneyReportId()) {// 恢复后且id不为空, 跳转到绿色出行记录页面
                gotoGreenTripRecordActivity();
            }
            finish();
        }
    }

    private int getUserCurrentPosition(){ // 得到当前站点的下标
        int userCurrentPosition = 0;
        // Matches the service's next station by name within the journey list. Returns the first
        // match, or 0 when there is no match or the list is empty. mTimer multiplies this index by
        // the station height.
        for (int i = 0; i < mStateHolder.mJourneyReportData.mJourneyReportStations.size(); i++) {
            Station station = mStateHolder.mJourneyReportData.mJourneyReportStations.get(i);
            Station nextStation = mStateHolder.mJourneyReportData.mUserCurrentPosition.mNextStation;
            if (station.mStationName.equals(nextStation.mStationName)) {
                userCurrentPosition = i;
                break;
            }
        }
        return userCurrentPosition;
    }
}
