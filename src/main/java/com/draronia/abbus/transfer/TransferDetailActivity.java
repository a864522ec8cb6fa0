/*
 * Displays the transfer plans of one route search as pages in a pager, one page per bus cluster,
 * with a button bar of actions on the page being shown. All screen state sits in a StateHolder,
 * built from the launching intent or taken back after a configuration change, and its index field
 * follows the selected page. Selecting a page updates the title, the favourite and reminder icons,
 * and queues a real-time bus query whose listener merges the live data into that cluster and
 * redraws the page. Saving a favourite and opening the reminder screen may first fetch
 * coordinates: mQueryFlag records which of the two to resume, and onQueryCoordCompelte continues
 * it. Two broadcast receivers, registered in onCreate and unregistered in onDestroy, reorder buses
 * and refresh the reminder icon.
 */
package com.draronia.abbus.transfer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ScrollView;

import cn.sharesdk.framework.utils.BitmapHelper;
import cn.sharesdk.onekeyshare.SharedActivity;

import com.draronia.abbus.app.UMengStatisticalUtil;
import com.draronia.abbus.app.baseactivity.BaseActivity;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.db.StatisticsDataBaseAdapter;
import com.draronia.abbus.georeminder.ReminderUtils;
import com.draronia.abbus.huanxin.ChatUtils;
import com.draronia.abbus.journeyreport.ContinueJourneyReportData;
import com.draronia.abbus.journeyreport.GetJourneyReportDataTask;
import com.draronia.abbus.journeyreport.GetJourneyReportDataTaskManager;
import com.draronia.abbus.journeyreport.TransferDetailJourneyReportHelper;
import com.draronia.abbus.offlinedata.SearchModeManager;
import com.draronia.abbus.realdatabus.BusOnLine;
import com.draronia.abbus.realdatabus.RealTimeData;
import com.draronia.abbus.station.StationSearchResult;
import com.draronia.abbus.trace.P;
import com.draronia.abbus.types.ReminderData;
import com.draronia.abbus.util.AssertUtils;
import com.draronia.abbus.util.NumberUtils;
import com.draronia.abbus.util.ShareUtil;
import com.draronia.abbus.util.StatisticsDataLogger;
import com.draronia.abbus.util.UIUtils;
import com.draronia.abbus.widget.BusTransferListView;
import com.draronia.common.error.AbException;
import com.draronia.common.task.TaskListener;
import com.draronia.common.util.NotificationsUtil;
import com.draronia.common.widget.ButtonBar;
import com.draronia.common.widget.CorrectControler;
import com.draronia.common.widget.IndicatorViewPager;
import com.draronia.common.widget.OnActionClickListener;
import com.draronia.ose.OSEManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 换成公交方案的详细界面
 */
public class TransferDetailActivity extends BaseActivity {
	/**
	 * Request code for the map screen; on RESULT_OK its "index" extra can switch the shown page.
	 */
	private static final int REQUEST_MAP = 100;
	/**
	 * Request code for the reminder screen; on RESULT_OK a success dialog is shown.
	 */
	private static final int REQUEST_CODE_ADD_REMINDER = 200;

	public static final String TAG = "TransferDetailActivity";

	/**
	 * Intent keys read by initStateHolder and written again by gotoTransferMapActivity, so the map
	 * screen gets the same state this screen was opened with.
	 */
	public static final String TRANSFER_INDEX = "com.draronia.abbusV2.TRANSFER_INDEX";
	public static final String TRANSFER_QUERY_INDEX = "com.draronia.abbusV2.TRANSFER_QUERY_INDEX";
	public static final String TRANSFER_START = "com.draronia.abbusV2.TRANSFER_START";
	public static final String TRANSFER_END = "com.draronia.abbusV2.TRANSFER_END";
	public static final String TRANSFER_STARTXY = "com.draronia.abbusV2.TRANSFER_STARTXY";
	public static final String TRANSFER_ENDXY = "com.draronia.abbusV2.TRANSFER_ENDXY";
	public static final String TRANSFER_LIST = "com.draronia.abbusV2.TRANSFER_LIST";
	public static final String TRANSFER_SIZE = "com.draronia.abbusV2.TRANSFER_SIZE";

	/**
	 * Extra holding the segment chosen in a step; it is null when the map is opened from the
	 * action bar.
	 */
	public static final String TRNSFER_CHOOSE_SEGMENT_DATA = "TRNSFER_CHOOSE_SEGMENT_DATA";

	/**
	 * Boolean extra copied into StateHolder.forceOnline, which makes isOnline true even when the
	 * search mode is offline.
	 */
	public static final String TRASFER_FORCE_ONLINE = "TRASFER_FORCE_ONLINE";

	public static final String TRANSFER_EXCHAGE_TRAVEL = "exchange_travel";

	/**
	 * Set once in onCreate and returned from onRetainNonConfigurationInstance, so a restarted
	 * instance keeps the selected page and the loaded list.
	 */
	private StateHolder mStateHolder;
	private Activity mActivity = this;
	private IndicatorViewPager mViewPager;
	private TransferDetailPageAdapter mPagerAdapter;
	private ButtonBar mButtonBar;
	/**
	 * Page position mapped to true when that cluster's busDist is not positive; filled once in
	 * onCreate.
	 */
	private Map<Integer, Boolean> mCurrentPageIsNoBusSegmentMap = new HashMap<Integer, Boolean>();
	private GetJourneyReportDataTaskManager mGetJourneyReportDataTaskManager;
	private CorrectControler mCorrectControler;
	/**
	 * Only the latest coordinate lookup is kept; queryClusterDataCoord cancels the previous one
	 * before starting another.
	 */
	private TransferCoordTask mCoordTask;
	/**
	 * Null when the screen is opened from a favourite; then isRequestNextBus returns false and
	 * getSearchTime returns -1.
	 */
	private TransferSearchParams mSearchParasm;
	/**
	 * Action to resume once coordinates arrive: "collect" or "reminder"; the empty string matches
	 * neither branch in onQueryCoordCompelte.
	 */
	private String mQueryFlag = "";
	// 提醒
	private Button mReminderView;

	/**
	 * One listener serves the button bar and the action bar map button; each action string must
	 * equal the name given to addButton, addToggleButton or addActionBarButton.
	 */
	private OnActionClickListener mOnActionClickListener = new OnActionClickListener() {

		@Override
		public void onClickAction(String action, int state) {
			// arrowScroll moves one page; the page change listener then updates
			// mStateHolder.index.
			if ("prev".equals(action)) {
				mViewPager.arrowScroll(View.FOCUS_LEFT);

				// 换成方案
				UMengStatisticalUtil.onEvent(TransferDetailActivity.this,
						"EVNET_ID_TRANSFER_DETAIL_CHANGE_SCHEME");

			} else if ("next".equals(action)) {
				mViewPager.arrowScroll(View.FOCUS_RIGHT);

				// 换成方案
				UMengStatisticalUtil.onEvent(TransferDetailActivity.this,
						"EVNET_ID_TRANSFER_DETAIL_CHANGE_SCHEME");

			} else if ("map".equals(action)) {
				// 【公交搜索结果详情】搜索结果详情页中选择换乘详情查看地图按钮的总点击次数（该数据已经记录在eventID:EVNET_ID_TRANSFER_DETAIL_MAP）
				new StatisticsDataLogger.insertThread(getClass().getSimpleName(), 3410,
						"view_map", StatisticsDataBaseAdapter.EXTRA_NOTHING).start();
				UMengStatisticalUtil.onEvent(TransferDetailActivity.this, "EVNET_ID_TRANSFER_DETAIL_MAP");
				Intent intent = new Intent(TransferDetailActivity.this, TransferMapActivity.class);
				// Passing null opens the map without a chosen segment.
				gotoTransferMapActivity(mStateHolder, intent, null/* 没有选择某个segmment */);

			} else if ("sendtofriend".equals(action)) {
				UMengStatisticalUtil.onEvent(TransferDetailActivity.this, "EVNET_ID_TRANSFER_DETAIL_TAB_SHARE");
				ShareUtil.ShareData data = new ShareUtil.ShareData();
				String smsInfo = getSmsInfo();
				if (!TextUtils.isEmpty(smsInfo)) {
					// Replaces "%20" with the start word before "到" and with the end word from "到"
					// on; for example "%20到X" has "到" at 3, giving "起点" + "到X". If "到" is missing
					// or first, the text is used unchanged.
					int i = smsInfo.indexOf("到");
					if (i > 0) {
						String sms = smsInfo.substring(0, i);
						if (sms.contains("%20")) {
							sms = sms.replace("%20", "起点");
						}
						String sms1 = smsInfo.substring(i, smsInfo.length());
						if (sms1.contains("%20")) {
							sms1 = sms1.replace("%20", "终点");
						}
						data.mText = sms + sms1;
					} else {
						data.mText = smsInfo;
					}
				} else {
					data.mText = "";
				}

				// The image share needs the city check, online mode and a non-empty priceDetail on
				// the current cluster; any other case falls back to a text-only share.
				if (isBJCity() && isOnline() && !TextUtils.isEmpty(mStateHolder.transferlist.transferList.get(mStateHolder.index).priceDetail)) {

					gotoShare(data);

				} else {
					ShareUtil.share(TransferDetailActivity.this, data);
				}
				// The SMS text is sent on a background thread so the network call stays off the UI
				// thread; any exception is swallowed.
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							AbbusApplication.getInstance().getHttpRequester().logSms(getSmsInfo());
						} catch (Exception e) {
						}

					}
				}).start();

			} else if ("collect".equals(action)) {

				UMengStatisticalUtil.onEvent(TransferDetailActivity.this, "EVNET_ID_TRANSFER_DETAIL_TAB_COLLECT");
				// state is the toggle's new state: STATE_ON saves, STATE_OFF deletes, and any
				// other value does nothing.
				if (state == ButtonBar.STATE_ON) {
					saveTransferFavorite();
				} else if (state == ButtonBar.STATE_OFF) {
					cancelTransferFavorite();
				}

			} else if ("reminder".equals(action)) {
				// 【公交搜索结果详情】提醒按钮
				new StatisticsDataLogger.insertThread(getClass().getSimpleName(), 22,
						"reminder", StatisticsDataBaseAdapter.EXTRA_NOTHING).start();
				UMengStatisticalUtil.onEvent(TransferDetailActivity.this, "EVNET_ID_TRANSFER_DETAIL_TAB_REMINDER");
				// After the user ticks the checkbox in the confirm dialog, this setting skips the
				// dialog from then on.
				if (AbbusApplication.getInstance().getSettingsManager().isReminderPromptComired()) {
					// 不弹出
					preGotoReminderInputActivity();
				} else {
					new ReminderDialgConfirm().popDialog();
				}

			} else if ("journeyreport".equals(action)) {
				// 行程报告
				dealJourneyReport();
			} else if ("correct".equals(action)) {
				// Created lazily and kept, so onActivityResult can forward results to it; until
				// the first "correct" tap it stays null.
				if (mCorrectControler == null) {
					mCorrectControler = new CorrectControler(mActivity);
				}
				Bundle extra = ChatUtils.getChatTranserPromptParams(mStateHolder);
				mCorrectControler.setExtra(extra);
				mCorrectControler.preGotoCorrectSession();
			}
		}

		protected void cancelTransferFavorite() {
			new StatisticsDataLogger.insertThread(getClass().getSimpleName(), 9,
					"favorite_delete", StatisticsDataBaseAdapter.EXTRA_NOTHING).start();
			// The favourite is identified by the whole list plus the current page index.
			AbbusApplication.getInstance().getDbHelper().deleteTransferFavorite(mStateHolder.transferlist, mStateHolder.index);
		}

		protected void saveTransferFavorite() {

			new StatisticsDataLogger.insertThread(getClass().getSimpleName(), 8,
					"favorite_insert", StatisticsDataBaseAdapter.EXTRA_NOTHING).start();

			// When the cluster lacks coordinates while online in a city with coordinates, the
			// insert is deferred to onQueryCoordCompelte; otherwise it happens at once.
			TransferList.BusClusterData cluterData = mStateHolder.getCurrentPageCluster(mStateHolder.index);

			// 先判断当先的公交簇是否需要查询坐标
			if (!isCurrentBusClusterHasCoor(cluterData) && isOnline() && isCityHasCoor()) {
				mQueryFlag = "collect";
				queryClusterDataCoord();
			} else {
				AbbusApplication.getInstance().getDbHelper().insertTransferFavorite(mStateHolder.transferlist, mStateHolder.index,
						AbbusApplication.getInstance().getSettingsManager().getCity(), mStateHolder.getQueryIndex());
			}
		}
	};

	private BroadcastReceiver mBusSwapReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context content, Intent intent) {

			// INDEX carries [segmentIndex, busIndex]; a missing array or one shorter than two is
			// ignored.
			int[] indexs = intent.getIntArrayExtra("INDEX");
			if (indexs == null || indexs.length < 2) {
				return;
			}

			refreshBuslist(indexs[0], indexs[1]);
		}
	};

	private BroadcastReceiver mRefreshReminderState = new BroadcastReceiver() {

		@Override
		public void onReceive(Context content, Intent intent) {
			// Sent when reminders change elsewhere, so the icon reflects the current reminder
			// list.
			refreshReminderIcon();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		setContentView(R.layout.activity_transfer_detail);

		// Without valid state the screen closes before any view is wired, and the return keeps the
		// rest of onCreate from running.
		if (!initStateHolder()) {
			finish();
			return;
		}
		// Must exist before the first onPageSelected, which queues real-time tasks into it.
		mGetJourneyReportDataTaskManager = new GetJourneyReportDataTaskManager();
		// Needs mStateHolder.transferlist, so it runs only after initStateHolder succeeded.
		initCurrentPageIsNoBusSegmentMap();
		ensureRightButton();
		initPageAdapter();

		mViewPager = (IndicatorViewPager) findViewById(R.id.viewpager);
		mViewPager.setOnPageChangeListener(mOnPageChangeListener);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setPageMargin(UIUtils.dpi2px(this, 0));
		mViewPager.setPageMarginDrawable(R.drawable.bg_workspace_separator);
		mViewPager.setIsShowIndicator(false);
		// Keeping every page alive lets getShareView and getCurrentPageView find any page by tag,
		// not only the neighbours of the shown one.
		mViewPager.setOffscreenPageLimit(mPagerAdapter.getCount());

		mButtonBar = (ButtonBar) findViewById(R.id.buttonbar);// 添加actionbar
		// 收藏
		mButtonBar.addToggleButton("collect", R.drawable.ic_split_btn_fav, R.string.collect, R.drawable.ic_split_btn_disfav,
				R.string.uncollect);
		// 发短信
		mButtonBar.addButton("sendtofriend", R.drawable.ic_split_btn_send, R.string.sendtofriend);

		// 纠错
		mButtonBar.addButton("correct", R.drawable.ic_split_btn_correct, R.string.correct);
		mButtonBar.addButton("journeyreport", AbbusApplication.getInstance().getSettingsManager().getJourneyReportRandomDrawableResId(this), AbbusApplication.getInstance().getSettingsManager().getJourneyReportRandomNameResId(this));

		// The reminder button is added only in cities with coordinate data; its icon shows whether
		// a reminder for this plan is already stored.
		if (isCityHasCoor()) {
			int iconId = isHasReminderInProgress() ? R.drawable.ic_journey_report_remindering : R.drawable.ic_split_btn_reminder;
			mReminderView = (Button) mButtonBar.addButton("reminder", iconId, R.string.stop_reminder);
		}

		mButtonBar.setOnButtonBarClickListener(mOnActionClickListener);

		mViewPager.setCurrentItem(mStateHolder.index);
		// Calling the listener directly gives the first page its title, icons and real-time query
		// even when setCurrentItem dispatches no change, as when index is 0.
		mOnPageChangeListener.onPageSelected(mStateHolder.index);

		registerReceiver(mRefreshReminderState, new IntentFilter("com.draronia.abbus.action.refresh.reminder.icon"));
		registerReceiver(mBusSwapReceiver, new IntentFilter("com.draronia.broadcast.EXCHANGE_POSITION"));
	}

	private void initPageAdapter() {
		mPagerAdapter = new TransferDetailPageAdapter(this, mStateHolder);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reminders may be added or removed on other screens, so the icon is checked again on each
		// resume.
		refreshReminderIcon();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mRefreshReminderState);
		unregisterReceiver(mBusSwapReceiver);
		// 释放图片
		if (BigBundleData.bitmap != null && !BigBundleData.bitmap.isRecycled()) {
			BigBundleData.bitmap.recycle();
			BigBundleData.bitmap = null;
		}
		super.onDestroy();
	}

	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			if (mStateHolder != null) {
				mStateHolder.index = position;
				// The number shown is getQueryIndex plus one: a favourite with queryIndex 2 shows
				// "方案3", while a search result on page 0 shows "方案1".
				String title = "方案" + (mStateHolder.getQueryIndex() + 1);
				setActionBarTitle(title);

				refreshCollectIcon();
				refreshReminderIcon();

				// 查询数据
				if (!isFromFav() && AbbusApplication.getInstance().getSearchModeManager().isOnline()) {
					queryJourneyReportData(mStateHolder.index);
					mGetJourneyReportDataTaskManager.removeOtherPageTasks(mStateHolder.index);
				}
			}
		}

		protected void refreshCollectIcon() {
			// The toggle is read back from the database on every page change, since each page is a
			// separate favourite.
			boolean isFav = AbbusApplication.getInstance().getDbHelper().isTransferFavorite(mStateHolder.transferlist, mStateHolder.index);
			mButtonBar.setButtonState("collect", isFav ? ButtonBar.STATE_ON : ButtonBar.STATE_OFF, false);
		}
	};

	public TransferList getTransferList() {
		return mStateHolder.transferlist;
	}

	public void queryJourneyReportData(int page) {
		// All buses of all segments in the page's cluster are gathered into one request; a null
		// cluster queues nothing.
		TransferList.BusClusterData clusterData = mStateHolder.getCurrentPageCluster(page);
		List<TransferList.Bus> buses = null;
		if (clusterData != null) {
			buses = new ArrayList<TransferList.Bus>();
			for (TransferList.BusSegmentData segmentData : clusterData.segmentList) {
				buses.addAll(segmentData.busList);
			}
			GetJourneyReportDataTask.GetJourneyReportDataTaskParams params = prepareGetJourneyReportDataTaskParams(buses, mStateHolder.index);
			// The listener stores getQueryIndex as its page; this path runs only when not from a
			// favourite, where that equals the current index.
			GetJourneyReportDataTask getJourneyReportListTask = new GetJourneyReportDataTask(new GetJourneyReportListTaskListener(
					mStateHolder.getQueryIndex()), params);
			mGetJourneyReportDataTaskManager.addTask(getJourneyReportListTask);
		}
	}

	public static GetJourneyReportDataTask.GetJourneyReportDataTaskParams prepareGetJourneyReportDataTaskParams(List<TransferList.Bus> buses, int taskTag) {
		GetJourneyReportDataTask.GetJourneyReportDataTaskParams params = new GetJourneyReportDataTask.GetJourneyReportDataTaskParams();
		// The tag identifies the page the task was queued for; the other fields ask for one
		// result, interval level 0 and no user info.
		params.mTaskFlag = taskTag;
		params.mCity = AbbusApplication.getInstance().getSettingsManager().getCity();
		params.mStationAndLineNameStr = getLineNameAndStationStr(buses);
		params.mLimit = 1;
		params.mIntervalLevel = 0;
		params.mNeedUserInfo = 0;
		return params;
	}

	public void refreshCurrenPageView(int page) {

		// Nothing happens when the page view or its list cannot be found, for example before the
		// page has been built.
		View rootView = getCurrentPageView(page);
		if (rootView != null) {
			BusTransferListView listView = (BusTransferListView) rootView.findViewById(R.id.listView);
			if (listView != null) {
				((TransferDetailListAdapter) listView.getAdapter()).notifyDataSetChanged();
			}
		}

	}

	protected View getCurrentPageView(int page) {
		View rootView = mViewPager.findViewWithTag(page);
		return rootView;
	}

	private static String getLineNameAndStationStr(List<TransferList.Bus> buses) {
		StringBuilder sb = new StringBuilder();
		for (TransferList.Bus bus : buses) {
			// Keeps the text before the first space as the station; buses with passDepotName "A
			// B", name "1" and passDepotName "C", name "2" give "A@1;C@2" once the trailing ";" is
			// deleted.
			String startStationName = bus.passDepotName.split(" ")[0];// 获取站名
			String stationAndLineName = startStationName + "@" + bus.name;
			sb.append(stationAndLineName);
			sb.append(";");
		}
		sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}

	/** @return 是否是在线 */
	public boolean isOnline() {
		SearchModeManager manager = AbbusApplication.getInstance().getSearchModeManager();
		// forceOnline from the intent overrides an offline search mode.
		return manager.isOnline() || mStateHolder.forceOnline;
	}

	/** @return 是否从收藏中来 */
	public boolean isFromFav() {
		// queryIndex defaults to -1, so any non-negative value marks a screen opened from a
		// favourite.
		return mStateHolder.queryIndex >= 0;
	}

	/** @return 城市是否有坐标信息 */
	public boolean isCityHasCoor() {
		return AbbusApplication.getInstance().getCityManager().isUserSetCityHasCoor();
	}

	public boolean isBJCity() {
		return AbbusApplication.getInstance().getSettingsManager().getCity().contains("北京");
	}

	/** @return 是否是请求下一班车导致的重新查询 */
	public boolean isRequestNextBus() {
		if (!canResearch())
			return false;
		// Read only when search params exist, which never holds for favourites.
		return mSearchParasm.mIsQuestNextBus;
	}

	/** @return 是否有能让其重新查询的 TransferSearchParans 参数 */
	private boolean canResearch() {
		return mSearchParasm != null;
	}

	/** @return 当前方案是否有正在进行的提醒 */
	private boolean isHasReminderInProgress() {
		if (mStateHolder == null || mStateHolder.transferlist == null)
			return false;
		// Compares every reminder this cluster would create against every stored reminder and
		// stops at the first equal pair.
		TransferList.BusClusterData cluterData = mStateHolder.getCurrentPageCluster(mStateHolder.index);
		ArrayList<ReminderData> willReminders = TransferReminderActivity.getReminderDataList(cluterData);
		List<ReminderData> reminders = ReminderUtils.getAllReminders();
		for (ReminderData willReminder : willReminders) {
			Iterator<ReminderData> iterator = reminders.iterator();
			while (iterator.hasNext()) {
				ReminderData reminder = iterator.next();
				if (ReminderUtils.isEqualReminderData(willReminder, reminder)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 纠错
		if (resultCode == RESULT_OK) {
			if (mCorrectControler != null) {
				mCorrectControler.calledInActivityResultFunc(requestCode, resultCode, data);
			}

			// 地图
			if (requestCode == REQUEST_MAP) {
				// The map returns its chosen page in "index"; the current index is the default,
				// and the pager moves without animation only when the page differs.
				int index = data.getIntExtra("index", mStateHolder.index);
				if (index != mStateHolder.index) {
					mStateHolder.index = index;
					mViewPager.setCurrentItem(mStateHolder.index, false);
				}
			}

			if (requestCode == REQUEST_CODE_ADD_REMINDER) {
				ReminderUtils.popupAddReminderSucessDialog(this);
			}
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Handing back the holder lets initStateHolder reuse it instead of reading the intent
		// again.
		return mStateHolder;
	}

	private String getSmsInfo() {
		return mStateHolder.transferlist.transferList.get(mStateHolder.index).sms;
	}

	/**
	 * Plain holder of the screen state; index is the shown page, and queryIndex is -1 unless the
	 * screen came from a favourite.
	 */
	public static class StateHolder {
		public String start;
		public String end;
		public String startxy;
		public String endxy;
		public TransferList transferlist; // 查询的结果
		public int index;
		public int queryIndex = -1; // 源自收藏的索引
		public boolean forceOnline;

		public int getQueryIndex() {
			// A favourite opened with queryIndex 3 reports 3 on every page; otherwise the pager
			// index is returned.
			return queryIndex >= 0 ? queryIndex : index;
		}

		public TransferList.BusClusterData getCurrentPageCluster(int position) {
			// Returns null for a missing or empty list; otherwise get is called directly, so
			// position must lie within the list.
			if (transferlist != null && transferlist.transferList != null && transferlist.transferList.size() > 0) {
				TransferList.BusClusterData clusterData = transferlist.transferList.get(position);
				return clusterData;
			}
			return null;
		}
	}

	/**
	 * @return 初始化 StateHolder
	 */
	private boolean initStateHolder() {
		Object object = getLastNonConfigurationInstance();
		boolean ret = true;

		// After a configuration change the holder is reused, but the search params are not in it
		// and are read from the intent again.
		if (object != null && object instanceof StateHolder) {
			mStateHolder = (StateHolder) object;
			if (!isFromFav()) {
				mSearchParasm = (TransferSearchParams) getIntent().getParcelableExtra("transferSearchParams");
			}
		} else {
			Intent intent = getIntent();
			// INDEX, START, END and LIST must all be present or the method returns false and the
			// screen finishes.
			if (intent.getExtras() != null && intent.hasExtra(TransferDetailActivity.TRANSFER_INDEX)
					&& intent.hasExtra(TransferDetailActivity.TRANSFER_START) && intent.hasExtra(TransferDetailActivity.TRANSFER_END)
					&& intent.hasExtra(TransferDetailActivity.TRANSFER_LIST)) {

				mStateHolder = new StateHolder();
				mStateHolder.index = intent.getIntExtra(TransferDetailActivity.TRANSFER_INDEX, 0);
				mStateHolder.queryIndex = intent.getIntExtra(TransferDetailActivity.TRANSFER_QUERY_INDEX, -1);
				mStateHolder.start = intent.getStringExtra(TransferDetailActivity.TRANSFER_START);
				mStateHolder.end = intent.getStringExtra(TransferDetailActivity.TRANSFER_END);
				mStateHolder.transferlist = (TransferList) intent.getParcelableExtra(TransferDetailActivity.TRANSFER_LIST);
				// Start and end coordinates come from the list itself, not from the
				// TRANSFER_STARTXY and TRANSFER_ENDXY extras.
				mStateHolder.startxy = mStateHolder.transferlist.startXy;
				mStateHolder.endxy = mStateHolder.transferlist.endXy;
				mStateHolder.forceOnline = intent.getBooleanExtra(TransferDetailActivity.TRASFER_FORCE_ONLINE, false);
				if (!isFromFav()) {
					mSearchParasm = (TransferSearchParams) intent.getParcelableExtra("transferSearchParams");
					// Search results must carry their search params; favourites may omit them.
					AssertUtils.assertNotNull(mSearchParasm, "详情:搜索参数为空，禁止程序运行");
				}
			} else {
				ret = false;
			}
		}

		return ret;
	}

	private boolean isCurrentBusClusterHasCoor(TransferList.BusClusterData currentPageCluster) {
		return currentPageCluster.isHasCoord();
	}

	private void gotoShare(ShareUtil.ShareData data) {
		// The bitmap travels through the static BigBundleData slot rather than the intent, and the
		// "shared_bitmap" flag tells the share screen to read it.
		Bitmap bitmap = getViewToShare(getShareView());

		Intent intent = new Intent(mActivity, SharedActivity.class);
		intent.putExtra("shared_text", data.mText);
		intent.putExtra("shared_bitmap", true);// 是否有bitmap
		intent.putExtra("shared_start", mStateHolder.start);
		intent.putExtra("shared_end", mStateHolder.end);
		intent.putExtra("shared_money",
				NumberUtils.formatFloat(Float.valueOf(mStateHolder.transferlist.transferList.get(mStateHolder.index).priceNew)) + "");
		// A previous share bitmap is recycled before it is replaced, so only one capture is held
		// at a time.
		if (BigBundleData.bitmap != null && !BigBundleData.bitmap.isRecycled()) {
			BigBundleData.bitmap.recycle();
			BigBundleData.bitmap = null;
		}
		BigBundleData.bitmap = bitmap;

		startActivity(intent);
	}

	public View getShareView() {
		// Pages are tagged with their position; each is a ScrollView whose first child is the full
		// content, so the capture spans the whole page rather than the visible part.
		for (int i = 0; i < mViewPager.getChildCount(); i++) {
			if (mViewPager.getChildAt(i).getTag().equals(mStateHolder.index)) {
				return ((ScrollView) mViewPager.getChildAt(i)).getChildAt(0);
			}
		}
		return null;
	}

	public Bitmap getViewToShare(View view) {
		Bitmap bm = null;
		try {
			// Any Throwable, including running out of memory, is caught and the method then
			// returns null.
			bm = BitmapHelper.captureView(view, view.getMeasuredWidth(), view.getMeasuredHeight());
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return bm;
	}

	/**
	 * 查询坐标信息后，执行这个函数
	 */
	public void onQueryCoordCompelte(TransferListResult result, Exception e, int param) {
		// On failure the error is logged and a toast shown; the pending collect or reminder action
		// is not resumed.
		if (e != null) {
			P.log2File(e.toString());
			UIUtils.showShortToast(this, "请求坐标失败");
		} else {
			// Only the first cluster of the response is used, and it replaces the one at position
			// param.
			TransferList.BusClusterData clusterData = result.mData.transferList.get(0);
			mStateHolder.transferlist.transferList.set(param, clusterData);
			if (mQueryFlag.equals("collect")) {
				AbbusApplication.getInstance().getDbHelper()
						.insertTransferFavorite(mStateHolder.transferlist, mStateHolder.index,
								AbbusApplication.getInstance().getSettingsManager().getCity(), mStateHolder.getQueryIndex()); // 插入一行数据
			} else if (mQueryFlag.equals("reminder")) {
				gotoReminderInputActivity(clusterData);
			}
		}
	}

	/** 处理行程报告 */
	private void dealJourneyReport() {
		// 判断当前方案是否全为地铁
		if (isCurrentTransferNoBusSegment()) {
			UIUtils.showShortToast(mActivity, R.string.subway_can_not_journey_report);
		} else {
			// 把每一个公交方案的站的xy加上
			if (!AbbusApplication.getInstance().getSearchModeManager().isOnline()) {
				// In offline mode the station coordinates are filled in from the local station
				// search before the helper runs.
				initAllTransferStationXy();
			}
			initJourneyReport(mStateHolder.index, mStateHolder.transferlist);
		}
	}

	private void initAllTransferStationXy() {
		TransferList.BusClusterData busClusterData = mStateHolder.transferlist.transferList.get(mStateHolder.index);
		OSEManager oseManager = AbbusApplication.getInstance().getOSEManager();
		// Each segment's start station is looked up; the first match's xy is given to every bus of
		// that segment, and a failed lookup skips only that segment.
		for (int i = 0; i < busClusterData.segmentList.size(); i++) {
			TransferList.BusSegmentData busSegmentData = busClusterData.segmentList.get(i);
			try {
				StationSearchResult stationSearchResult = oseManager.stationDetail(busSegmentData.start, 0);
				if (stationSearchResult != null && stationSearchResult.mData.stationlist.size() > 0) {
					updateSegmentBusList(busSegmentData, stationSearchResult.mData.stationlist.get(0).xy);
				}
			} catch (AbException e) {
				e.printStackTrace();
			}
		}
	}

	private void updateSegmentBusList(TransferList.BusSegmentData busSegmentData, String xy) {
		for (int j = 0; j < busSegmentData.busList.size(); j++) {
			TransferList.Bus bus = busSegmentData.busList.get(j);
			bus.startStationXY = xy;// 重新设置每辆车的xy
		}
	}

	private void initJourneyReport(int currentTransferIndex, TransferList transferList) {
		// The helper receives the current cluster plus its index and its SQL form from getSQLData.
		TransferDetailJourneyReportHelper helper = new TransferDetailJourneyReportHelper(mActivity, transferList.transferList
				.get(currentTransferIndex), prepareContinueJourneyReportData(currentTransferIndex, transferList));
		helper.dealTransferDetailJourneyReport();
	}

	/**
	 * @return 当前指定公交方案页中，if 第一段segment是地铁？then true : false
	 */
	private boolean isCurrentTransferFirstSegmentIsSubway() {
		TransferList.BusClusterData busClusterData = mStateHolder.transferlist.transferList.get(mStateHolder.index);
		// Only segment 0 is read, so the cluster must have at least one segment.
		TransferList.BusSegmentData bussegmentData = busClusterData.segmentList.get(0);
		return bussegmentData.isSubway();
	}

	/** @return 当前方案是否都是地铁的segment，全是true，有一段不是就是false */
	private boolean isCurrentTransferNoBusSegment() {
		TransferList.BusClusterData busClusterData = mStateHolder.transferlist.transferList.get(mStateHolder.index);
		boolean isNoBusSegment = true;
		// An empty segment list leaves the flag true, so such a plan counts as all subway.
		for (int i = 0; i < busClusterData.segmentList.size(); i++) {
			TransferList.BusSegmentData busSegmentData = busClusterData.segmentList.get(i);
			if (!busSegmentData.isSubway()) {
				isNoBusSegment = false;
				break;
			}
		}
		return isNoBusSegment;
	}

	private ContinueJourneyReportData prepareContinueJourneyReportData(int currentTransferIndex, TransferList transferList) {
		ContinueJourneyReportData continueJourneyReportData = new ContinueJourneyReportData();
		continueJourneyReportData.setTransferIndex(currentTransferIndex);
		continueJourneyReportData.setBusClusterDataXML(transferList.getSQLData(currentTransferIndex));
		return continueJourneyReportData;
	}

	public void gotoTransferMapActivityFromStep(TransferList.BusSegmentData choosedFootSegment) {
		Intent intent = new Intent(this, TransferMapActivity.class);
		gotoTransferMapActivity(mStateHolder, intent, choosedFootSegment);
	}

	/** 跳转到地图界面 */
	public void gotoTransferMapActivity(StateHolder stateHolder, Intent intent, TransferList.BusSegmentData choosedFootSegment) {
		// Every piece of state is passed so the map can rebuild the plans; its result comes back
		// under REQUEST_MAP.
		intent.putExtra(TRNSFER_CHOOSE_SEGMENT_DATA, choosedFootSegment);
		intent.putExtra(TransferDetailActivity.TRANSFER_QUERY_INDEX, stateHolder.queryIndex);
		intent.putExtra(TransferDetailActivity.TRANSFER_INDEX, stateHolder.index);
		intent.putExtra(TransferDetailActivity.TRANSFER_START, stateHolder.start);
		intent.putExtra(TransferDetailActivity.TRANSFER_END, stateHolder.end);
		intent.putExtra(TransferDetailActivity.TRANSFER_STARTXY, stateHolder.startxy);
		intent.putExtra(TransferDetailActivity.TRANSFER_ENDXY, stateHolder.endxy);
		intent.putExtra(TransferDetailActivity.TRANSFER_LIST, stateHolder.transferlist);
		intent.putExtra("FROM_WHICH_ACTIVITY", "FROM_TRANSFER_DETAIL_ACTIVITY");
		intent.putExtra(TransferDetailActivity.TRANSFER_SIZE, stateHolder.transferlist.transferList.size());
		// Search params go along only for search results, matching initStateHolder.
		if (!isFromFav()) {
			intent.putExtra("transferSearchParams", mSearchParasm);
		}
		startActivityForResult(intent, REQUEST_MAP);
	}

	private class ReminderDialgConfirm {
		public void popDialog() {
			View view = getLayoutInflater().inflate(R.layout.dialog_reminder_conifirm, null);
			final CheckBox cb = (CheckBox) view.findViewById(R.id.cb);
			AlertDialog.Builder builder = new AlertDialog.Builder(TransferDetailActivity.this);
			builder.setView(view).setTitle("提示").setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The skip choice is saved only when OK is pressed with the box ticked; cancel
					// closes the dialog and saves nothing.
					if (cb.isChecked()) {
						AbbusApplication.getInstance().getSettingsManager().setReminderPromptComired(true);
					}
					preGotoReminderInputActivity();
				}
			}).setNegativeButton("取消", null);
			builder.create().show();
		}
	}

	/** 初始化currentPageIsNoBusSegmentMap */
	private void initCurrentPageIsNoBusSegmentMap() {
		boolean isHasTransferList = mStateHolder.transferlist.transferList != null && mStateHolder.transferlist.transferList.size() > 0;
		if (isHasTransferList) {
			for (int i = 0; i < mStateHolder.transferlist.transferList.size(); i++) {
				TransferList.BusClusterData busClusterData = mStateHolder.transferlist.transferList.get(i);
				// A positive busDist stores false and zero or less stores true; for example
				// busDist 0 on page 2 stores 2 → true.
				if (busClusterData.busDist > 0) {
					mCurrentPageIsNoBusSegmentMap.put(i, false);
				} else {
					mCurrentPageIsNoBusSegmentMap.put(i, true);
				}
			}
		}
	}

	/** 执行前往提醒输入界面 */
	private void preGotoReminderInputActivity() {
		int count = ReminderUtils.queryRemindersCount();
		// At most ten reminders may exist: with ten stored a toast is shown and nothing opens.
		if (count >= 10) {
			UIUtils.showShortToast(this, R.string.reminder_enough_failed);
			return;
		}

		TransferList.BusClusterData cluterData = mStateHolder.getCurrentPageCluster(mStateHolder.index);
		// 先判断当先的公交簇是否需要查询坐标
		if (!isCurrentBusClusterHasCoor(cluterData) && isOnline()) {
			mQueryFlag = "reminder";
			queryClusterDataCoord();
		} else {
			gotoReminderInputActivity(cluterData);
		}
	}

	/** 跳转到提醒输入界面 */
	private void gotoReminderInputActivity(TransferList.BusClusterData busClusterData) {
		Intent intent = new Intent(this, TransferReminderActivity.class);
		// The cluster travels as the "EXTRA_TRANSFER_CLUSTER_DATA" extra; the result returns under
		// REQUEST_CODE_ADD_REMINDER.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra("EXTRA_TRANSFER_CLUSTER_DATA", busClusterData);
		startActivityForResult(intent, REQUEST_CODE_ADD_REMINDER);
	}

	/** @return 搜索公交结果的时间，如果没有返回 -1 */
	public long getSearchTime() {
		try {
			if (mSearchParasm != null) {
				// mTime must hold a decimal long; a parse failure is logged and, like missing
				// params, yields -1.
				return Long.parseLong(mSearchParasm.mTime);
			}
		} catch (Exception e) {
			P.p("解析时间出错:" + e.toString());
		}
		return -1;
	}

	/** 刷新buslist：把选中的车移到第一位 */
	private void refreshBuslist(int segmentIndex, int busIndex) {
		// Any index out of range or null link ends the method without changes.
		if (mStateHolder == null || mStateHolder.transferlist == null || mStateHolder.transferlist.transferList == null
				|| mStateHolder.index < 0 || mStateHolder.index >= mStateHolder.transferlist.transferList.size()) {
			return;
		}
		TransferList.BusClusterData busClusterData = mStateHolder.transferlist.transferList.get(mStateHolder.index);
		if (busClusterData == null || busClusterData.segmentList == null || segmentIndex < 0
				|| segmentIndex >= busClusterData.segmentList.size()) {
			return;
		}
		TransferList.BusSegmentData busSegmentData = busClusterData.segmentList.get(segmentIndex);
		List<TransferList.Bus> buslist = busSegmentData.busList;
		if (buslist == null || busIndex < 0 || busIndex >= buslist.size()) {
			return;
		}
		// Inserting first and then removing busIndex + 1 moves the bus while keeping the others in
		// order; [a, b, c] with busIndex 2 becomes [c, a, b, c] and then [c, a, b].
		buslist.add(0, buslist.get(busIndex));
		buslist.remove(busIndex + 1);

	}

	/**
	 * 确保存在右边的actionbar按钮
	 */
	private void ensureRightButton() {
		// The map button appears only when isCanGotoMap holds at creation time; it is not re-added
		// later.
		boolean isShowRightButton = isCanGotoMap();
		if (isShowRightButton) {
			addActionBarButton("map", R.drawable.ic_map, R.string.map);
			setOnActionClickListener(mOnActionClickListener);
		}
	}

	/**
	 * @return 是否能够跳转到地图界面
	 */
	public boolean isCanGotoMap() {
		// Both end coordinates must be non-empty, the mode online and the city covered by
		// coordinate data.
		boolean startEndHasXY = !TextUtils.isEmpty(mStateHolder.startxy) && !TextUtils.isEmpty(mStateHolder.endxy);
		return isOnline() && isCityHasCoor() && startEndHasXY;
	}

	/**
	 * 设置当前的方案
	 */
	public void setCurrentTransfer(int position) {
		// Positions outside the adapter's range are ignored; valid ones scroll with animation.
		if (position >= 0 && position < mPagerAdapter.getCount()) {
			mViewPager.setCurrentItem(position, true);
		}
	}

	/** 刷新图标 */
	private void refreshReminderIcon() {
		boolean isReminder = isHasReminderInProgress();
		int resId = isReminder ? R.drawable.ic_journey_report_remindering : R.drawable.ic_split_btn_reminder;
		// The label and icon switch together depending on whether a matching reminder is stored.
		int strId = isReminder ? R.string.add_next_stop_reminder : R.string.stop_reminder;
		if (mReminderView != null) {
			mReminderView.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
			mReminderView.setText(strId);
		}
	}

	/** 查寻公交簇 ： 目前只需要查寻第一个 */
	private void queryClusterDataCoord() {
		if (mCoordTask != null) {
			mCoordTask.cancel(true);
		}
		// The listener gets the endpoints and query index to report progress and results; the task
		// also gets the city, sort type and search params.
		mCoordTask = new TransferCoordTask(
				new DefaultTransferCoordTaskListener(this, R.string.getting_coords, R.string.loading, mStateHolder.start, mStateHolder.end,
						mStateHolder.startxy, mStateHolder.endxy, mStateHolder.getQueryIndex()), AbbusApplication
						.getInstance().getSettingsManager().getCity(), mStateHolder.start, mStateHolder.end, mStateHolder.startxy,
				mStateHolder.endxy, AbbusApplication.getInstance().getSettingsManager().getLastTransferSearchSortType(), mSearchParasm,
				mStateHolder.getQueryIndex());
		mCoordTask.execute();
	}

	class GetJourneyReportListTaskListener implements TaskListener<RealTimeData> {

		/**
		 * The page recorded when the request was queued, used to find which cluster to update.
		 */
		public int page;

		public GetJourneyReportListTaskListener(int page) {
			this.page = page;
		}

		@Override
		public void onTaskStart(TaskListener<RealTimeData> task) {
			P.log2File("请求实时数据");
		}

		@Override
		public void onTaskComplete(TaskListener<RealTimeData> task, RealTimeData result, Exception e) {
			// A null result with no error is ignored; on an error the favourite toggle is read
			// again from the database and the failure reason is shown.
			if (e == null) {
				// 成功
				if (result != null) {
					setRealTimetoBusCluster(result, mStateHolder.getCurrentPageCluster(page));
					refreshCurrenPageView(page);

				}
			} else {
				// 失败
				boolean isFav = AbbusApplication.getInstance().getDbHelper().isTransferFavorite(mStateHolder.transferlist, mStateHolder.index);
				mButtonBar.setButtonState("collect", isFav ? ButtonBar.STATE_ON : ButtonBar.STATE_OFF, false);
				NotificationsUtil.ToastReasonForFailure(TransferDetailActivity.this, e);
			}
		}

		private void setRealTimetoBusCluster(RealTimeData realTimeData, TransferList.BusClusterData busClusterData) {
			for (TransferList.BusSegmentData busSegmentData : busClusterData.segmentList) {
				for (TransferList.Bus bus : busSegmentData.busList) {
					// Only a bus with at least one matching live entry has its list cleared; e.g.
					// live L1a then L1b for line "1" give [L1a], then [L1b, L1a], so the order is
					// reversed.
					boolean cleared = false;
					for (BusOnLine busOnline : realTimeData.mBusOnLineList) {
						if (bus.name.equals(busOnline.getLineName())) {
							// Each live bus whose line name matches is put at the front of that
							// bus's list. A new response replaces the entries of an earlier one.
							if (!cleared) {
								bus.realTimeData.mBusOnLineList.clear();
								cleared = true;
							}
							bus.realTimeData.mBusOnLineList.add(0, busOnline);
						}
					}

				}

			}
		}
	}
}
