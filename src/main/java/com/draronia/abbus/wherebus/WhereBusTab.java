/*
 * Shows the user's followed bus lines with live bus positions, and a searchable overlay for
 * picking any real-time line in the current city. It also drives the subway button and the
 * search-mode switch in the parent's action bar. Focus lines are loaded in setData, and then
 * startQueryRealData polls GetJourneyReportDataTask on the main thread through a Timer and a
 * Handler. Each result is merged into the FocusLine objects, and the adapter is refreshed. Edit
 * mode, the line-list overlay and the activity lifecycle each stop the polling, and
 * refreshQueryRealDataImageView restarts it when the focus list is non-empty and not being edited.
 * The line list puts history rows from the database first, followed by the remaining configured
 * lines.
 */
package com.draronia.abbus.wherebus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.draronia.abbus.app.UMengStatisticalUtil;
import com.draronia.abbus.app.baseactivity.BaseActivity;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.db.AbbusDbHelper;
import com.draronia.abbus.interfaces.OnMyTabChangeListener;
import com.draronia.abbus.journeyreport.GetJourneyReportDataTask;
import com.draronia.abbus.journeyreport.GetJourneyReportDataTask.GetJourneyReportDataTaskParams;
import com.draronia.abbus.line.LineDetailActivity;
import com.draronia.abbus.line.LineDetailActivity.BundleParam;
import com.draronia.abbus.line.LineList.BusLine;
import com.draronia.abbus.line.LineSearchTask;
import com.draronia.abbus.offlinedata.SearchModeManager;
import com.draronia.abbus.realdatabus.BusOnLine;
import com.draronia.abbus.realdatabus.NextBusConfigProvider;
import com.draronia.abbus.realdatabus.NextBusLinesManager;
import com.draronia.abbus.realdatabus.RealTimeData;
import com.draronia.abbus.subway.SubwayActivity;
import com.draronia.abbus.subway.SubwayCityData;
import com.draronia.abbus.subway.SubwayCityManager;
import com.draronia.abbus.trace.P;
import com.draronia.abbus.transfer.SwitchSearchModeListener;
import com.draronia.abbus.types.FocusLine;
import com.draronia.abbus.types.NextBusItemList;
import com.draronia.abbus.util.AnimationUtil;
import com.draronia.abbus.util.UIUtils;
import com.draronia.abbus.wherebus.RealDataLineAdapter.RealDataLineItem;
import com.draronia.common.task.TaskListener;
import com.draronia.common.util.DateUtil;
import com.draronia.common.util.Device;
import com.draronia.common.widget.MyCheckBox;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WhereBusTab extends BaseActivity implements OnMyTabChangeListener {

	/**
	 * Kept as a field so that inner listeners and dialogs can reach the activity without
	 * qualifying this.
	 */
	private Activity mActivity = this;
	private ListView mListVeiw;
	private ListView mLineListView;
	private TextView mEditMyFocus;
	PopupWindow popupWindow;
	private ArrayList<FocusLine> mFocusLineList = new ArrayList<FocusLine>();
	private MyFocusAdapter mMyFocusAdapter;
	private RealDataLineAdapter mRealDataBusAdapter;
	private ImageButton mBusSpinnerBtn;
	private EditText mRealDataLineEdit;
	private EditText mRealDataLineEditAbove;
	private ImageButton mBusSpinnerBtn1;
	/**
	 * Real-time lines for the current city as read from the config provider; it is reloaded after
	 * every download and after every setData call.
	 */
	public List<RealDataLineAdapter.RealDataLineItem> mRealDataLineItemList = new ArrayList<RealDataLineAdapter.RealDataLineItem>();
	/**
	 * The list the line adapter shows: history rows from the database first, then every configured
	 * line not already among them. It is rebuilt in place by getRealDataLineFromDB.
	 */
	public List<RealDataLineAdapter.RealDataLineItem> mRealDataLineItemAdapterList = new ArrayList<RealDataLineAdapter.RealDataLineItem>();
	private NextBusConfigProvider mConfigPorvider;
	private LineSearchTask mRealDataLineSearchTask;
	private ImageView ivRefresh;
	private LinearLayout selectLine;
	private TextView mRealDataLineNum;
	private AbbusDbHelper mDbHelper;
	private boolean isFirstDownLoadData;
	private LinearLayout headviewLl;
	/**
	 * True only between onResume and onPause; the city-switch receiver ignores broadcasts while it
	 * is false.
	 */
	private boolean isCurrentRunning = false;
	private Handler handler = new Handler();
	/**
	 * The same Runnable instance is posted both directly and from the timer thread, so a single
	 * handler.removeCallbacks(runnable) cancels every pending query.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			queryJourneyReportData();
		}
	};
	private Dialog mDialog;
	private static final long REALDATA_REQUEST_TIME = 9000; // 实时数据9s更新一次
	private static final int TOAST_SHOW_TIME = 3000;// 提示Toast时间
	/**
	 * At most one query task is kept; each new query cancels the one before it.
	 */
	private GetJourneyReportDataTask mGetJourneyReportListTask;
	//历史线路数量
	private int mHistoryCount;
	/**
	 * When true, the next successful query runs quietly: no spin animation and no popup. The flag
	 * is cleared once that result arrives. It is set whenever edit mode is left.
	 */
	private boolean isFocusLineEidtOver ; 
	private boolean isEditState;
	private LinearLayout mActionbaRightLl;
	private LinearLayout mActionbarLeftLl;
	private SharedPreferences mSp;
	private int mSaveVersion;
	private SubwayCityData mCurrrentSubwayCity;
	private String mCityPinYin;
	private String mCity;
	private boolean mIsNeedRefresh;
	private MyCheckBox mSearchModeSwitchView;
	private ImageView mSubwayIv;
	/**
	 * Results of initSubwayViewStatus, used by refreshSubwayImageView to choose the subway
	 * button's visibility and icon.
	 */
	private static final int INIT_STATUS_NO_SUBWAY = 1;
	private static final int INIT_STATUS_HAS_SUBWAY = 2;
	private static final int INIT_STATUS_SUBWAY_NEED_UPDATE = 3;
	private static final String SDCARD_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Directory where the subway image file is looked up; the file name is the last path segment
	 * of the city's subway URL.
	 */
	private static final String IMAGE_DIR_PATH = SDCARD_PATH + "/draronia";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wherebus);
		ensureView();
		initData();
		// The two receivers are registered here for the activity's whole life and are unregistered
		// in onDestroy.
		registerReceiver(mSwitchCityBroadcastReceiver, new IntentFilter(
				"com.draronia.abbus.repace.history.cursor"));
		registerReceiver(mRefreshSearchModeReceiver, new IntentFilter(
				"ACTION_REFRESH_SEARCH_MODE"));
	}

	@Override
	public void onEntryTab(Activity parentActivity) {
		if (parentActivity != null) {
			UMengStatisticalUtil.onEvent(this, "where_bus_tab");
			mActionbarLeftLl = (LinearLayout) parentActivity
					.findViewById(R.id.actionbar_left_buttons);
			mActionbaRightLl = (LinearLayout) parentActivity
					.findViewById(R.id.actionbar_right_buttons);
			mSubwayIv = (ImageView) parentActivity
					.findViewById(R.id.subwayIv);
			setActionLeftClick(mActionbarLeftLl);
			setActionRight(mActionbaRightLl);
			mActionbaRightLl.setVisibility(View.VISIBLE);
			refreshSubwayImageView(getCurrentCity());
		}
	}

	@Override
	public void onExitTab(Activity parentActivity) {
		// Relies on onEntryTab having already run with a parent; otherwise the two action-bar
		// fields are still null.
		if (parentActivity != null) {
			mActionbarLeftLl.setVisibility(View.GONE);
			mActionbaRightLl.setVisibility(View.GONE);
		}
		stopQueryRealData();
	}

	@Override
	protected void onPause() {
		// Cleared before polling stops, so that city broadcasts arriving while paused do not
		// rebuild the lists.
		isCurrentRunning = false;
		stopQueryRealData();
		super.onPause();
	}

	@Override
	public void onResume() {
		isCurrentRunning = true;
		// setData reloads the focus and line lists first, because the calls below read them.
		// Example: getRealdataLineList checks mRealDataLineItemList, which setData has just
		// refreshed.
		setData();
		mCity = getCurrentCity();
		mCityPinYin = new SubwayCityManager().getSubwayCityPinYin(mCity);
		mSaveVersion = mSp.getInt(mCityPinYin, 0);
		refreshSubwayImageView(mCity);
		showOfflineToast();
		// Read before getRealdataLineList, which uses this flag to decide whether to show the
		// one-time success toast.
		isFirstDownLoadData = mSp.getBoolean("isFirstDownLoadData", false);
		getRealdataLineList();
		// This also hides the overlay and, through hideLineListView, restarts polling when the
		// focus list allows it.
		clearRealDataLineEditValue();
		hideLineListView();
		refreshQueryRealDataImageView();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		if (mRealDataLineSearchTask != null) {
			mRealDataLineSearchTask.cancel(true);
		}
		stopQueryRealData();
		timer.cancel();
		unregisterReceiver(mSwitchCityBroadcastReceiver);
		unregisterReceiver(mRefreshSearchModeReceiver);
		super.onDestroy();
	}

	/**
	 * Column indexes into the cursor returned by queryRealDataLines; interface fields are
	 * implicitly static and final.
	 */
	private interface RealDataLineQuery {

		public int _ID = 0;
		public int REALDATA_LINE_NAME = 1;
	}

	private void ensureView() {
		findView();
		setClickListener();

	}

	private void findView() {
		mRealDataLineEdit = (EditText) findViewById(R.id.busLineEdit);
		mRealDataLineEditAbove = (EditText) findViewById(R.id.busLineEditAbove);
		mListVeiw = (ListView) findViewById(R.id.focusListView);
		mLineListView = (ListView) findViewById(R.id.lineListView);
		mEditMyFocus = (TextView) findViewById(R.id.editMyFocus);
		mBusSpinnerBtn = (ImageButton) findViewById(R.id.busSpinnerBtn);
		mBusSpinnerBtn1 = (ImageButton) findViewById(R.id.busSpinnerBtn1);
		selectLine = (LinearLayout) findViewById(R.id.selectLine);
		ivRefresh = (ImageView) findViewById(R.id.iv_refresh);
	}

	private void setClickListener() {
		mRealDataLineEdit.setOnTouchListener(mEditTouchListener);
		mEditMyFocus.setOnClickListener(new MyOnClickListener());
		mBusSpinnerBtn.setOnClickListener(new MyOnClickListener());
		mBusSpinnerBtn1.setOnClickListener(new MyOnClickListener());
	}

	private void initData() {
		mSp = AbbusApplication.getInstance().getSharedPreferences();
		mConfigPorvider = new NextBusConfigProvider();
		mRealDataLineItemList = mConfigPorvider
				.getRealDataLineItem(getCurrentCity());
		mDbHelper = AbbusApplication.getInstance().getDbHelper();
		UIUtils.setListEmptyView(mActivity, mListVeiw);
		setEmptyView(mLineListView);
		isFocusLineEidtOver = false;
		setEditState(false);
		ensureLineEditText();
		// In edit mode a tap on a focus row does nothing, so a line cannot be opened while it is
		// being edited.
		mListVeiw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!isEditState()) {
					gotoLineDetailActivity(mFocusLineList.get(position)
							.getLineName());
				}
			}
		});
		// Guards against adding a second header. The header also sets headviewLl and
		// mRealDataLineNum, which showLineListView and the text watcher use later.
		if (mLineListView.getHeaderViewsCount() < 1) {
			mLineListView.addHeaderView(getListHeadView(), null, false);
		}

		mLineListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				UIUtils.dismissInputmethod(mActivity);
				ListView listView = (ListView) parent;
				// Goes through the ListView rather than the adapter list, because the header
				// shifts every position by one and getItemAtPosition accounts for that.
				gotoLineDetailActivity(((RealDataLineItem) listView
						.getItemAtPosition(position)).getSimpleName());
				hideLineListView();
			}
		});
		mLineListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				UIUtils.dismissInputmethod(mActivity);
				return false;
			}
		});
	}

	private void setData() {
		// Must run before refreshQueryRealDataImageView, which starts or stops polling depending
		// on whether the freshly loaded focus list is empty.
		getFocusLineDataFromDB();
		refreshQueryRealDataImageView();
		mMyFocusAdapter = new MyFocusAdapter(this, mFocusLineList);
		mListVeiw.setAdapter(mMyFocusAdapter);
		mRealDataLineItemList = mConfigPorvider
				.getRealDataLineItem(getCurrentCity());
		// The adapter receives the history count so it can treat the first mHistoryCount items as
		// history rows.
		mHistoryCount = getRealDataLineFromDB();
		mRealDataBusAdapter = new RealDataLineAdapter(this,
				mRealDataLineItemAdapterList, mHistoryCount);
		mLineListView.setAdapter(mRealDataBusAdapter);
		refreshEditStateView();
	}

	private void refreshEditStateView() {
		if (isEditState()) {
			mEditMyFocus.setText("完成");
		} else {
			mEditMyFocus.setText("编辑");
		}
		// With no focus lines there is nothing to edit, so the edit/done button is hidden.
		if (null == mFocusLineList || mFocusLineList.size() <= 0) {
			mEditMyFocus.setVisibility(View.GONE);
		} else {
			mEditMyFocus.setVisibility(View.VISIBLE);
		}
	}

	private void getRealdataLineList() {

		// No lines on hand: a toast is shown when offline; otherwise a download starts with a
		// progress dialog. When lines exist, the success toast appears only once, because the flag
		// is then saved as true.
		if (!isRealDataLineExist()) {
			if (!Device.isNetWorkValid()) {
				UIUtils.showShortToast(this, R.string.check_net_work);
			} else {

				realdataDownload();

			}
		} else if (!isFirstDownLoadData) {
			UIUtils.showToastWithTime(mActivity,
					R.string.nextbus_line_download_success, TOAST_SHOW_TIME);
			SharedPreferences.Editor edit = mSp.edit();
			edit.putBoolean("isFirstDownLoadData", true);
			edit.commit();
		}
	}

	private void getFocusLineDataFromDB() {
		mFocusLineList.clear();
		FocusLineProvider focusLineProvider = new FocusLineProvider();
		mFocusLineList = focusLineProvider.getFocusLineList(getCurrentCity());
	}

	/**
	 * Builds the adapter list as history rows followed by the unmatched configured lines, and
	 * returns the cursor row count as the history length. Example: config [1, 2, 3] and history
	 * [2] give [2, 1, 3] with count 1. Duplicates are removed through RealDataLineItem's equals.
	 */
	private int getRealDataLineFromDB() {
		mRealDataLineItemAdapterList.clear();
		List<RealDataLineAdapter.RealDataLineItem> list = new ArrayList<RealDataLineAdapter.RealDataLineItem>();
		list.addAll(mRealDataLineItemList);
		Cursor cs = mDbHelper.queryRealDataLines(getCurrentCity(), null);
		int count = cs.getCount();
		while (cs.moveToNext()) {
			BusLine line = new BusLine();
			// A history row that is not among the configured lines is still added; the remove
			// below then has no effect.
			line.abbrBusName = cs.getString(RealDataLineQuery.REALDATA_LINE_NAME).trim();
			RealDataLineAdapter.RealDataLineItem realDataLineItem = new RealDataLineAdapter.RealDataLineItem(
					line);
			mRealDataLineItemAdapterList.add(realDataLineItem);
			list.remove(realDataLineItem);
		}
		mRealDataLineItemAdapterList.addAll(list);
		cs.close();
		return count;

	}

	private void setRealDataLineEditValue() {
		mRealDataLineEdit.setText(mRealDataLineEditAbove.getText());
	}

	private void clearRealDataLineEditValue() {
		mRealDataLineEdit.setText("");
		mRealDataLineEditAbove.setText("");
		hideLineListView();
	}

	private void ensureLineEditText() {
		mRealDataLineEditAbove.addTextChangedListener(mLineEditTextWatcher);
	}

	private TextWatcher mLineEditTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The adapter list is rebuilt on every keystroke, and the match is a plain substring
			// test that is sensitive to case. Example: typing "1" with history ["15"] and others
			// ["21", "3", "101"] keeps ["15"] first, then ["21", "101"] sorted by WhereBusSort.
			// The header is hidden while the text is not empty.
			int nowHistoryCount = getRealDataLineFromDB();
			if (!TextUtils.isEmpty(s.toString())) {
				ArrayList<RealDataLineItem> filteredHistoryItems = getFilteredHistoryItems(
						s, nowHistoryCount);
				ArrayList<RealDataLineItem> filteredNotHistoryItems = getFilterdNoHistoryItems(
						s, nowHistoryCount);
				new WhereBusSort().sort(filteredNotHistoryItems, s.toString());
				ArrayList<RealDataLineItem> filteredList = new ArrayList<RealDataLineItem>();
				filteredList.addAll(filteredHistoryItems);
				filteredList.addAll(filteredNotHistoryItems);
				headviewLl.setVisibility(View.GONE);
				mRealDataBusAdapter.setData(filteredList,
						filteredHistoryItems.size(), false);
				mRealDataBusAdapter.notifyDataSetChanged();

			} else {
				headviewLl.setVisibility(View.VISIBLE);
				// With an empty filter the full list is shown again with the header, as in
				// showLineListView.
				mRealDataBusAdapter.setData(mRealDataLineItemAdapterList,
						nowHistoryCount, true);
				mRealDataBusAdapter.notifyDataSetChanged();
			}

		}

		// Scans only the indexes after the history rows, from nowHistoryCount to the end.
		private ArrayList<RealDataLineItem> getFilterdNoHistoryItems(
				Editable s, int nowHistoryCount) {
			ArrayList<RealDataLineItem> filteredNotHistoryItems = new ArrayList<RealDataLineItem>();
			for (int i = nowHistoryCount; i < mRealDataLineItemAdapterList
					.size(); i++) {
				if (mRealDataLineItemAdapterList.get(i).getSimpleName()
						.contains(s.toString())) {
					filteredNotHistoryItems.add(mRealDataLineItemAdapterList
							.get(i));
				}
			}

			return filteredNotHistoryItems;
		}

		private ArrayList<RealDataLineItem> getFilteredHistoryItems(
				Editable s, int nowHistoryCount) {
			ArrayList<RealDataLineItem> filteredHistoryItems = new ArrayList<RealDataLineItem>();
			for (int i = 0; i < nowHistoryCount; i++) {
				if (mRealDataLineItemAdapterList.get(i).getSimpleName()
						.contains(s.toString())) {
					filteredHistoryItems.add(mRealDataLineItemAdapterList
							.get(i));
				}
			}
			return filteredHistoryItems;
		}
	};

	/**
	 * Touches on the lower field are all consumed, so it never takes focus itself; typing happens
	 * in the upper field of the overlay. A press also calls realdataDownload, which does nothing
	 * unless lines are missing or the server version is newer.
	 */
	private View.OnTouchListener mEditTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (isRealDataLineExist()) {// 查看是否有线路
					mRealDataLineEditAbove.requestFocus();
					UIUtils.showInputmethod(mRealDataLineEditAbove);
					showLineListView();
				}
				realdataDownload();
			}
			return true;
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean value = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isEditState()) {
				UIUtils.confirmExitApplication(this);
			} else {
				clickEditAndFinishButton();
			}
		} else {

			value = super.onKeyDown(keyCode, event);
		}
		return value;
	}

	private void clickEditAndFinishButton() {
		setEditState(!isEditState());
	}

	private boolean isOnLine() {
		// Read from the application-wide search mode manager on each call, so the value is never
		// stale.
		return AbbusApplication.getInstance().getSearchModeManager()
				.isOnline();
	}

	private void setActionLeftClick(View view) {
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UMengStatisticalUtil.onEvent(mActivity,"subway_btn_clicked");
				// Passes the subway state computed by initSubwayViewStatus, so SubwayActivity
				// knows whether the stored image needs refreshing.
				Intent intent = new Intent();
				intent.putExtra("current_city", mCity);
				intent.putExtra("is_need_refresh", mIsNeedRefresh);
				intent.putExtra("subway_city", mCurrrentSubwayCity);
				intent.putExtra("city_pin_yin", mCityPinYin);
				intent.putExtra("save_version", mSaveVersion);
				intent.setClass(mActivity, SubwayActivity.class);
				startActivity(intent);
			}
		});

	}

	private void setActionRight(View rightView) {
		mSearchModeSwitchView = (MyCheckBox) rightView
				.findViewById(R.id.search_mode_switch_view);
		if (mSearchModeSwitchView != null) {
			ensureSwitchModeViewValue();
			mSearchModeSwitchView
					.setOnCheckedChangeListener(new SwitchSearchModeListener(
							mActivity));
		}

	}

	private void ensureSwitchModeViewValue() {
		if (mSearchModeSwitchView != null) {
			int mode = getSwitchModeViewValue();
			// The switch is checked only when the search mode is 0; this runs again whenever the
			// refresh-search-mode broadcast arrives.
			mSearchModeSwitchView.setChecked(mode == 0);
		}
	}

	private int getSwitchModeViewValue() {
		SearchModeManager searchModeManager = AbbusApplication.getInstance()
				.getSearchModeManager();
		return searchModeManager.getSearchMode();
	}

	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_refresh:// 刷新实时数据
				startQueryRealData();
				break;
			case R.id.busSpinnerBtn:
				if (!isRealDataLineExist()) {
					realdataDownload();
				} else {
					mRealDataLineEditAbove.requestFocus();
					UIUtils.showInputmethod(mRealDataLineEditAbove);
					showLineListView();
				}
				break;
			case R.id.busSpinnerBtn1:
				hideLineListView();
				break;
			case R.id.editMyFocus:
				clickEditAndFinishButton();
				// setEditState(false) has already set the flag through editStateChangeListener;
				// this sets it again after toggling.
				if (!isEditState)
					isFocusLineEidtOver = true;
				break;
			default:
				break;
			}
		}
	}

	private void refreshQueryRealDataImageView() {
		// Polling runs only with at least one focus line outside edit mode. Repeated calls are
		// harmless, because startQueryRealData removes the pending runnable and ensureTimeTask
		// cancels the old timer first.
		if (null != mFocusLineList && mFocusLineList.size() > 0
				&& !isEditState() && !isEditState()) {
			ivRefresh.setPadding(30, 30, 30, 30);
			ivRefresh.setVisibility(View.VISIBLE);
			startQueryRealData();
			ivRefresh.setOnClickListener(new MyOnClickListener());
		} else {
			stopQueryRealData();
			ivRefresh.setVisibility(View.GONE);
		}
	}

	private BroadcastReceiver mSwitchCityBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (isCurrentRunning) {
				String city = intent.getStringExtra("city");
				// Lists are rebuilt only for a city that has real-time buses; for other cities the
				// previous lists stay on screen.
				if (isCityHasRealBus(city)) {
					setData();
				}
			}

		}
	};

	private BroadcastReceiver mRefreshSearchModeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			ensureSwitchModeViewValue();
		}
	};

	private boolean isCityHasRealBus(String city) {
		NextBusConfigProvider provider = new NextBusConfigProvider();
		return provider.isCityHasRealBus(city);
	}

	private Timer timer;

	/**
	 * The timer thread never queries by itself; it posts the runnable to the main-thread handler
	 * 3000 ms later. With startQueryRealData posting at 0 ms, queries run at about 0 s, 12 s, 21
	 * s, 30 s and so on.
	 */
	private void ensureTimeTask() {

		if (timer != null) {
			timer.cancel();
		}

		timer = new Timer();

		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.postDelayed(runnable, TOAST_SHOW_TIME);
			}
		}, REALDATA_REQUEST_TIME, REALDATA_REQUEST_TIME);
	}

	private void gotoLineDetailActivity(String name) {
		BundleParam param = new BundleParam();
		param.setComeFrom(8);
		param.setBusLineName(name);
		param.setFilter("ssgj");
		// The current focus list goes along so the detail screen can tell which lines are already
		// followed.
		param.setAttentionList(mFocusLineList);

		Intent intent = new Intent(this, LineDetailActivity.class);
		intent.putExtra("activity_param", param);
		startActivity(intent);
	}

	class GetJourneyReportListTaskListener implements
			TaskListener<RealTimeData> {
		public GetJourneyReportListTaskListener() {
		}

		@Override
		public void onTaskStart(TaskListener<RealTimeData> listener) {
			// Quiet mode right after editing skips the spin; the popup is skipped too, in
			// onTaskComplete.
			if (!isFocusLineEidtOver) {
				AnimationUtil.startRotateAnimation(ivRefresh);
			}
			P.log2File("请求实时数据");
		}

		@Override
		public void onTaskComplete(TaskListener<RealTimeData> listener,
				RealTimeData result, Exception e) {
			// Any error, or a null result, shows the network toast and stops the spin, and leaves
			// the focus lines unchanged.
			if (e == null && result != null) {
				if (!isFocusLineEidtOver) {
					showPopWindow(ivRefresh);
					ivRefresh.clearAnimation();
				} else {
					isFocusLineEidtOver = false;
				}
				setRealTimetoFocusLine(result, mFocusLineList);
				mMyFocusAdapter.notifyDataSetChanged();
			} else {
				UIUtils.showToastWithTime(mActivity, R.string.check_net_work,
						TOAST_SHOW_TIME);
				ivRefresh.clearAnimation();
			}
		}

		private void setRealTimetoFocusLine(RealTimeData realTimeData,
				ArrayList<FocusLine> focusLineList) {
			for (FocusLine focusLine : focusLineList) {

				focusLine.setFocusLineStateType(realTimeData
						.getBusState(focusLine.getLineName()));
				// Each answer replaces the line's buses: buses that are gone are dropped.
				focusLine.getRealTimeData().mBusOnLineList.clear();
				// Buses are matched by exact line name. Because each one is inserted at the front,
				// a line's buses end up in the reverse of the response order.
				for (BusOnLine busOnline : realTimeData.mBusOnLineList) {
					if (focusLine.getLineName().equals(busOnline.getLineName())) {
						focusLine.getRealTimeData().mBusOnLineList.add(0,
								busOnline);
					}
				}

			}
		}

	}

	private void showPopWindow(View ivRefresh) {

		int[] location = new int[2];
		// The popup is placed with its top-left corner at the refresh icon's screen position. It
		// is not focusable, so input continues to go to the activity.
		ivRefresh.getLocationOnScreen(location);
		int x = location[0];
		int y = location[1];
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View view = layoutInflater.inflate(R.layout.popup_line_detail_refresh,
				null);

		TextView refreshTime = (TextView) view
				.findViewById(R.id.tv_text_refresh);
		refreshTime.setText("更新于"+DateUtil.getCurrentDayTime());
		popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setAnimationStyle(R.style.Animations_LineDetail);
		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAtLocation(ivRefresh, Gravity.NO_GRAVITY, x, y);
		// Each popup closes itself after 3000 ms unless stopQueryRealData dismisses it first.
		dismissPopup();

	}

	private void dismissPopup() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (popupWindow != null && popupWindow.isShowing()) {
					((LinearLayout) popupWindow.getContentView()).getChildAt(0)
							.clearAnimation();
					popupWindow.dismiss();
				}
			}
		}, 3000);
	}

	public void queryJourneyReportData() {

		// Cancelling the previous task first keeps at most one request in flight. With an empty
		// focus list nothing is sent at all.
		if (mGetJourneyReportListTask != null) {
			mGetJourneyReportListTask.cancel(true);
		}

		if (Device.isNetWorkValid()) {

			if (mFocusLineList != null && mFocusLineList.size() > 0) {
				GetJourneyReportDataTaskParams params = prepareGetJourneyReportDataTaskParams(mFocusLineList);
				mGetJourneyReportListTask = new GetJourneyReportDataTask(
						new GetJourneyReportListTaskListener(),
						params);
				mGetJourneyReportListTask.execute();

			}
		} else {
			// Offline: the icon spins for 2000 ms, then the network toast appears and the spin
			// stops. No request is made.
			AnimationUtil.startRotateAnimation(ivRefresh);
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					UIUtils.showToastWithTime(mActivity,
							R.string.check_net_work, TOAST_SHOW_TIME);
					ivRefresh.clearAnimation();
				}
			}, 2000);
		}
	}

	/**
	 * Static, and it takes the city from settings rather than from the activity's fields.
	 */
	public static GetJourneyReportDataTaskParams prepareGetJourneyReportDataTaskParams(
			ArrayList<FocusLine> focusLineList) {
		GetJourneyReportDataTaskParams params = new GetJourneyReportDataTaskParams();

		params.mCity = AbbusApplication.getInstance().getSettingsManager()
				.getCity();

		params.mStationAndLineNameStr = getLineNameAndStationStr(focusLineList);

		params.mLimit = 1;

		params.mIntervalLevel = 0;
		params.mNeedUserInfo = 0;
		return params;
	}

	/**
	 * Builds "station@line@stationNum" entries joined by ';'. Example: two lines give
	 * "A@5@3;B@12@7". The list must not be empty, because deleteCharAt(-1) throws;
	 * queryJourneyReportData only calls this with a non-empty list.
	 */
	private static String getLineNameAndStationStr(
			ArrayList<FocusLine> focusLineList) {
		StringBuilder sb = new StringBuilder();
		for (FocusLine focusLine : focusLineList) {
			String targetStation = focusLine.getFocusStation();
			sb.append(targetStation).append("@").append(focusLine.getLineName())
					.append("@").append(focusLine.getFoucusStationNum())
					.append(";");
		}

		sb.deleteCharAt(sb.length() - 1);
		String with_line_name_string = sb.toString();
		return with_line_name_string;
	}

	private void refreshSubwayImageView(String city) {
		// The status call also refreshes mCurrrentSubwayCity, mCityPinYin, mSaveVersion and
		// mIsNeedRefresh, which the subway button click passes on.
		int status = initSubwayViewStatus(city);
		switch (status) {
		case INIT_STATUS_NO_SUBWAY:
			if(mActionbarLeftLl != null){
				mActionbarLeftLl.setVisibility(View.GONE);
			}
			break;
		case INIT_STATUS_HAS_SUBWAY:
			if(mActionbarLeftLl != null){
				mActionbarLeftLl.setVisibility(View.VISIBLE);
			}
			if (mSubwayIv != null) {
				mSubwayIv.setImageResource(R.drawable.icon_subway);
			}
			break;
		case INIT_STATUS_SUBWAY_NEED_UPDATE:
			if(mActionbarLeftLl != null){
				mActionbarLeftLl.setVisibility(View.VISIBLE);
			}
			if (mSubwayIv != null) {
				mSubwayIv.setImageResource(
						R.drawable.icon_subway_refresh);
			}
			break;
		}
	}

	private int initSubwayViewStatus(String city) {
		int state = INIT_STATUS_NO_SUBWAY;
		boolean isCurrrentCityHasSubway = new SubwayCityManager()
				.isCurrrentCityHasSubway(city);
		if (isCurrrentCityHasSubway) {
			state = INIT_STATUS_HAS_SUBWAY;
			mCurrrentSubwayCity = new SubwayCityManager()
					.getCurrrentCitySubwayData(city);
			mCityPinYin = new SubwayCityManager().getSubwayCityPinYin(city);
			// A missing saved version reads as 1 here, while onResume reads it with a default of
			// 0.
			mSaveVersion = mSp.getInt(mCityPinYin, 1);
			P.p("TransferTab 获取存储的mCityPinYin和版本号："
					+ mCityPinYin + " : " + mSaveVersion);
			mIsNeedRefresh = false;
			if (mCurrrentSubwayCity != null) {
				String url = mCurrrentSubwayCity.getUrl();
				File subwayFile = new File(IMAGE_DIR_PATH,
						url.substring(url.lastIndexOf("/") + 1));
				// An update is flagged only when the image file already exists and the config
				// version is newer. Example: version 3 against saved 2 gives
				// INIT_STATUS_SUBWAY_NEED_UPDATE. Without the file, the status stays
				// INIT_STATUS_HAS_SUBWAY.
				if (subwayFile.exists()) {
					if (mCurrrentSubwayCity.getVersion() > mSaveVersion) {
						state = INIT_STATUS_SUBWAY_NEED_UPDATE;
						mIsNeedRefresh = true;
					}
				}
			}
		}
		return state;
	}

	// 更新myfocusadapt
	private void editFocusListView() {
		// The adapter is null only before the first setData. In that case there are no rows, so
		// there is nothing to redraw.
		if (mMyFocusAdapter != null) {
			mMyFocusAdapter.setIsEditState(isEditState());
			mMyFocusAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Copies the upper field's text into the lower one so the typed filter stays visible. It also
	 * restarts the polling that showLineListView stopped, when the polling policy allows it.
	 */
	private void hideLineListView() {
		selectLine.setVisibility(View.GONE);
		refreshQueryRealDataImageView();
		mRealDataLineEdit.clearFocus();
		setRealDataLineEditValue();
		UIUtils.dismissInputmethod(mActivity);
	}

	private void showLineListView() {
		// The overlay covers the focus list, so polling stops while it is open; hideLineListView
		// restarts it.
		stopQueryRealData(); // 停止查询实时数据
		int count = getRealDataLineFromDB();
		mRealDataBusAdapter.setData(mRealDataLineItemAdapterList, count, true);
		mRealDataLineNum.setText(getCurrentCity() + " 目前共有"
				+ mRealDataLineItemList.size() + "条实时公交线路");
		selectLine.setVisibility(View.VISIBLE);
		// Consumes every touch on the overlay so that taps do not reach the views beneath it.
		selectLine.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		selectLine.setBackgroundColor(Color.parseColor("#88B5B1AB"));
		// Carries text from the lower field up, so the overlay opens already filtered. The header
		// then stays hidden, matching the text watcher.
		if (!TextUtils.isEmpty(mRealDataLineEdit.getText())) {
			mRealDataLineEditAbove.setText(mRealDataLineEdit.getText());
		}

		if (!TextUtils.isEmpty(mRealDataLineEditAbove.getText().toString())) {
			headviewLl.setVisibility(View.GONE);
		} else {
			headviewLl.setVisibility(View.VISIBLE);
		}
	}

	private String getCurrentCity() {
		return AbbusApplication.getInstance().getSettingsManager().getCity();
	}

	private boolean isRealDataLineExist() {
		return mRealDataLineItemList != null
				&& mRealDataLineItemList.size() > 0;
	}

	/**
	 * Downloads with a progress dialog when no lines exist. When lines exist, it downloads
	 * silently only if the client version is older than the server version, for example client 2
	 * against server 3. Otherwise it does nothing.
	 */
	private void realdataDownload() {
		int clientVersion = mConfigPorvider.getClientVersion(getCurrentCity());
		int serverVersion = mConfigPorvider.getServerVersion(getCurrentCity());
		if (!isRealDataLineExist()) {
			NextBusLinesManager.instance().download(getCurrentCity(),
					downloadListener);
		} else if (clientVersion < serverVersion) {
			NextBusLinesManager.instance().download(getCurrentCity(),
					slientDownloadListener);
		}
	}

	private TaskListener<NextBusItemList> downloadListener = new TaskListener<NextBusItemList>() {
		@Override
		public void onTaskStart(TaskListener<NextBusItemList> listener) {
			showRealDataDialog();
		}

		@Override
		public void onTaskComplete(TaskListener<NextBusItemList> listener,
				NextBusItemList result, Exception e) {
			// mDialog was created in onTaskStart, so it exists by the time the task completes.
			mDialog.dismiss();
			if (e != null) {
				showTryAgainDialog();
			} else {
				UIUtils.showToastWithTime(mActivity,
						R.string.nextbus_line_download_success,
						TOAST_SHOW_TIME);
				// Only the source list is reloaded here; the adapter list is rebuilt the next time
				// getRealDataLineFromDB runs.
				mRealDataLineItemList = mConfigPorvider
						.getRealDataLineItem(getCurrentCity());
			}
		}
	};

	private TaskListener<NextBusItemList> slientDownloadListener = new TaskListener<NextBusItemList>() {
		@Override
		public void onTaskStart(TaskListener<NextBusItemList> listener) {
		}

		@Override
		public void onTaskComplete(TaskListener<NextBusItemList> listener,
				NextBusItemList result, Exception e) {
			// On failure the silent download leaves the current lines in place and shows nothing.
			if (result != null) {
				mRealDataLineItemList = mConfigPorvider
						.getRealDataLineItem(getCurrentCity());
			}
		}
	};

	public void showRealDataDialog() {
		mDialog = new Dialog(mActivity, R.style.real_data_dialog);
		LinearLayout view = (LinearLayout) LayoutInflater.from(mActivity)
				.inflate(R.layout.dialog_real_data_view, null);
		view.setBackgroundColor(Color.parseColor("#334A4A48"));
		// measure(0, 0) uses an unspecified measure spec, so the natural content height is used
		// next to a width of 90% of the display.
		view.measure(0, 0);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				(int) (Device.getDisplayWidth() * 0.9),
				view.getMeasuredHeight());
		mDialog.setContentView(view, lp);
		mDialog.show();

		ImageView cancel = (ImageView) view.findViewById(R.id.ic_delete);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling also stops the download in NextBusLinesManager, not only the dialog.
				mDialog.dismiss();
				NextBusLinesManager.instance().cancelDownload();
			}
		});
	}

	private void showTryAgainDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle("提示");
		builder.setMessage("无法成功获取实时线路");
		builder.setCancelable(false);
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.setNegativeButton("再试一次",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						// The retry goes through realdataDownload again, so it checks again
						// whether a download is still needed.
						realdataDownload();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void showOfflineToast() {
		// Shown at most once while the application flag stays set, because the flag is cleared
		// right after the toast.
		if (!isOnLine() && AbbusApplication.getInstance().isShowOfflineToast()) {
			UIUtils.showToastWithTime(mActivity,
					R.string.wherebus_offline_search_toast, TOAST_SHOW_TIME);
			AbbusApplication.getInstance().setShowOfflineToast(false);
		}
	}

	private View getListHeadView() {
		View view = LayoutInflater.from(mActivity).inflate(
				R.layout.where_bus_realdata_headview, null);
		headviewLl = (LinearLayout) view.findViewById(R.id.headviewLl);
		mRealDataLineNum = (TextView) view.findViewById(R.id.headviewText);
		mRealDataLineNum.setBackgroundResource(R.color.where_bus_bg_dark_gray);
		mRealDataLineNum.setTextColor(Color.parseColor("#FFFFFF"));
		mRealDataLineNum.setPadding(15, 0, 0, 0);
		return view;
	}

	private void setEmptyView(ListView listview) {
		TextView view = new TextView(mActivity);
		view.setText(R.string.where_bus_no_real_data_info);
		view.setBackgroundResource(R.color.white);
		view.setTextSize(16);
		view.setTextColor(Color.parseColor("#85827D"));
		int paddingVerti = UIUtils.dpi2px(mActivity, 20);
		int paddingVHoren = UIUtils.dpi2px(mActivity, 15);
		view.setPadding(paddingVHoren, paddingVerti, paddingVHoren, paddingVerti);
		 ((ViewGroup)listview.getParent()).addView(view);
		// The TextView was added to the list's parent above, because a ListView empty view only
		// appears when it is part of the view hierarchy.
		listview.setEmptyView(view);
	}

	private void startQueryRealData() {
		// Removes any pending run first, so repeated starts do not queue extra queries; the delay
		// of 0 runs the first query on the next pass of the main loop.
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, 0);
		ensureTimeTask();

	}

	/**
	 * Stops the in-flight task, pending posts, popup and timer. Because the timer posts the same
	 * runnable, removeCallbacks also clears a post queued by a timer tick.
	 */
	private void stopQueryRealData() {
		if (mGetJourneyReportListTask != null) {
			mGetJourneyReportListTask.cancel(true);
		}
		handler.removeCallbacks(runnable);
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		if (timer != null) {
			timer.cancel();
		}

	}

	public void dataChanged() {
		checkFocusListEmtpy();
	}

	private void checkFocusListEmtpy() {
		// Once the last focus line is gone, edit mode is left so that the button and polling state
		// match an empty list.
		if (mFocusLineList.isEmpty()) {
			setEditState(false);
		}
	}

	private void refreshViews() {
		refreshEditStateView();
	}

	private boolean isEditState() {
		return isEditState;
	}

	private void setEditState(boolean isEditState) {
		this.isEditState = isEditState;
		editStateChangeListener();
	}

	private void editStateChangeListener() {
		// Leaving edit mode sets quiet mode, so the refresh that restarts here shows no spin and
		// no popup. Entering edit mode stops polling through refreshQueryRealDataImageView.
		if (!isEditState()) {
			isFocusLineEidtOver = true;
		}
		refreshQueryRealDataImageView();
		refreshEditStateView();
		editFocusListView();
	}

}
