/*
 * Shows the transit transfer plans between a start and an end place, runs the search behind them
 * and lets the user re-sort, re-time or open one plan. A search runs online, either directly or
 * through a station-picking screen, or offline; its result lands in StateHolder.data, and refresh
 * then refillView draw up to ten reusable item views from it. After an online search, real-time
 * arrival data is fetched per plan, merged into each BusClusterData and drawn again. Shared state
 * is mStateHolder (result and endpoints), mHour and mMinute (turned into the query time by
 * getCurrentTime) and the last sort type kept in the settings manager. onCreate must build the
 * time selector before setTitle and the views before refresh, because both read them.
 */
package com.draronia.abbus.transfer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draronia.abbus.app.AbbusSettings;
import com.draronia.abbus.app.UMengStatisticalUtil;
import com.draronia.abbus.app.baseactivity.BaseActivity;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.huanxin.ChatUtils;
import com.draronia.abbus.journeyreport.GetJourneyReportDataTask;
import com.draronia.abbus.journeyreport.GetJourneyReportDataTask.GetJourneyReportDataTaskParams;
import com.draronia.abbus.journeyreport.GetJourneyReportDataTaskManager;
import com.draronia.abbus.manager.ApplicationScopeStateManager;
import com.draronia.abbus.offlinedata.OfflineDataInitBroadcastHelper;
import com.draronia.abbus.offlinedata.SearchModeManager;
import com.draronia.abbus.realdatabus.BusOnLine;
import com.draronia.abbus.realdatabus.RealTimeData;
import com.draronia.abbus.self.FavoriteActivity;
import com.draronia.abbus.self.SpecialFavorite;
import com.draronia.abbus.subway.SubwayCityManager;
import com.draronia.abbus.trace.P;
import com.draronia.abbus.transfer.TransferList.Bus;
import com.draronia.abbus.transfer.TransferList.BusClusterData;
import com.draronia.abbus.types.BusstatData;
import com.draronia.abbus.types.GeoPoint;
import com.draronia.abbus.types.POI;
import com.draronia.abbus.types.TransferStationSelectResult;
import com.draronia.abbus.util.AnimationUtil;
import com.draronia.abbus.util.AssertUtils;
import com.draronia.abbus.util.UIUtils;
import com.draronia.abbus.widget.ForbiddenScrollView;
import com.draronia.common.task.TaskListener;
import com.draronia.common.task.TaskListener2;
import com.draronia.common.util.ArrayUtils;
import com.draronia.common.util.CoorTrans;
import com.draronia.common.util.DateUtil;
import com.draronia.common.util.Device;
import com.draronia.common.util.NotificationsUtil;
import com.draronia.common.util.Utils;
import com.draronia.common.widget.ActivityCompat;
import com.draronia.common.widget.CorrectControler;
import com.draronia.common.widget.OnActionClickListener;
import com.eltanix.ui.QianyuUICommon;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class TransferListActivity extends BaseActivity implements View.OnClickListener{
	public static final String BACK_TO_MAIN = "back_to_main";
	
	/**
	 * Queues the single-plan real-time requests started from a plan's refresh icon.
	 */
	private GetJourneyReportDataTaskManager mGetJourneyReportDataTaskManager;
	
	/**
	 * Scheme codes sent with each search; the same numbers are the values of SORT_MAP and the
	 * stored last sort type.
	 */
	public static final int SCHEME_COMBINE = 0;
	
	public static final int SCHEME_LESS_TRANSFER = 1;
	
	public static final int SCHEME_LESS_FOOT = 2;
	
	public static final int SCHEME_FASTEST = 3;
	
	public static final int SCHEME_ONLY_BUS = 7;
	
	public static final String FROM_BUSSTAT = "com.draronia.abbusV2.FROM_BUSSTAT";
	
	public static final int REQUEST_CODE_SELECT_STATION = 2;
	
	/**
	 * Maps each sort-option string resource id to its scheme code; filled in the static block at
	 * the end of the class.
	 */
	public static HashMap<Integer, Integer> SORT_MAP = new HashMap<Integer, Integer>();
	
	private LinearLayout mTransferListView;
	
	private StateHolder mStateHolder;
		
	/**
	 * Every list-wide real-time task started by getJourneyReportList is kept here so onDestroy can
	 * cancel it.
	 */
	List<GetJourneyReportDataTask> taskList = new ArrayList<GetJourneyReportDataTask>();
	 
	/**
	 * Set by setSearchCancelListener and passed to every search's progress dialog; cancelling that
	 * dialog closes the screen.
	 */
	DialogInterface.OnCancelListener dialogCancelListener;

	private TransferTimeSelector mTransferTimeSelector;
	
	OfflineDataInitBroadcastHelper mOfflineDataInitBroadcastHelper = new OfflineDataInitBroadcastHelper(this);

	private TransferTimeSelector.OnTimePickedListener mPromptOnTimePickedListener = null;
	
	private TransferSortSelector mTransferSortSelector;
	
	private View mPanelQueryDataFromNet;

	/**
	 * Query hour and minute; getCurrentTime turns them into seconds since midnight.
	 */
	private int mHour;

	private int mMinute;

	private TextView tvNoResultTryONline;

	public static final String TAG = "TransferListActivity";
	
	public static final int REQUEST_MAP = 3;
	
	private View mNoResult;
	
	public static final int MSG_GET_REAL_TIME_DATA = 100;
	
	/**
	 * Delay in ms between a finished online search and the start of the list-wide real-time
	 * requests.
	 */
	public static final int MSG_GET_REAL_TIME_DATA_DELAYED_MILLIS = 200;
	
	/**
	 * Read from the launching intent; its two POIs can be the same objects as those in
	 * mStateHolder, so the updates in dealTranserResult show up here too.
	 */
	private TransferSearchParams mSearchParasm;

	private String mTaxiCost;
	
	/**
	 * Holds the sort selector's view (R.id.sort_selector), not the time selector.
	 */
	private View timeSelector;
	  
	private LinearLayout requestSuccessView;
	
	private RelativeLayout requestFailView;
	
	/**
	 * True until the user picks a time; while true, onRfresh moves the query time back to now.
	 */
	private boolean isFromTransferTab;
	
	/**
	 * Lets the night-time shade appear on at most one item per refillView pass.
	 */
	private boolean mAlreadyShowShade;
	
	private GetJourneyReportDataTask mGetJourneyReportListTask;
	
	private ForbiddenScrollView svTransferInfo;
	
	private View warmPromptView;
	
	/**
	 * Whether real-time data is requested after a search; also passed to the detail screen.
	 */
	private boolean mSendRealDataRequest;
	
	private boolean mIsShowShade;
	
	private ImageView ivEmptyScheme;
	
	private TextView tvEmptyScheme;
	
	/**
	 * Only MSG_GET_REAL_TIME_DATA is handled, sent by sendGetJourneyReportDataMsg after an online
	 * search succeeds.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GET_REAL_TIME_DATA:
				getJourneyReportList();
				break;
			}
		}
	};

	/**
	 * Runs when the user picks a query time; it re-runs the search at that time with the stored
	 * sort type.
	 */
	private TransferTimeSelector.OnTimePickedListener mOnTimePickedListener = new TransferTimeSelector.OnTimePickedListener() {

		public void onTimePicked(int hout, int minute) {
			mHour = hout;
			mMinute = minute;
			// Real-time data only makes sense near now: when DateUtil.diffMinuFromSelectTime for
			// the picked time is within AbbusSettings.TIME_LIMIT the follow-up request is enabled,
			// otherwise it is skipped.
			if (DateUtil.diffMinuFromSelectTime(mHour, mMinute) <= AbbusSettings.TIME_LIMIT) {
				mSendRealDataRequest = true;
			} else {
				mSendRealDataRequest = false;
			}
			// Keeps the picked time: from now on onRfresh no longer resets it to the current
			// clock.
			isFromTransferTab = false;
			int rc = AbbusApplication.getInstance().getSettingsManager().getLastTransferSearchSortType();
			search(mStateHolder.mStartPOI, mStateHolder.mEndPOI, null,
					getCurrentTime(), rc);
		}
	};
	
	/**
	 * tag is a sort-option string resource id; SORT_MAP turns it into a scheme code, e.g.
	 * R.string.transfer_sort_time gives 3 (SCHEME_FASTEST).
	 */
	private TransferSortSelector.OnSortPickedListener mOnSortPickedListener = new TransferSortSelector.OnSortPickedListener() {

		@Override
		public void onSortPicked(final int tag) {
			log(getResources().getString(tag));
			// The search waits 300 ms; the new sort type is stored before search so that refresh
			// and isCompositeSort already see it.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					AbbusApplication.getInstance().getSettingsManager().setLastTransferSearchSortType(SORT_MAP.get(tag));
					search(mStateHolder.mStartPOI, mStateHolder.mEndPOI, null, getCurrentTime(), SORT_MAP.get(tag));
				}
			}, 300);
		}
	};

	private List<TransferItem> transferItemList = new ArrayList<TransferItem>();

	/**
	 * A search goes into history unless either endpoint is a special POI, or the app is in offline
	 * mode and this screen was forced online.
	 */
	private boolean isSaveToHistory() {
		boolean isSaveToHistory = true;
		if (mSearchParasm.mStartPOI.isSpecPoi() || mSearchParasm.mEndPOI.isSpecPoi()) {
			isSaveToHistory = false;
		}
		SearchModeManager manager = AbbusApplication.getInstance().getSearchModeManager();
		if (!manager.isOnline() && mStateHolder.forceOnline) {
			isSaveToHistory = false;
		}
		return isSaveToHistory;
	}

	/**
	 * Search endpoints and latest result, kept across configuration changes and in the saved
	 * bundle.
	 */
	public static class StateHolder implements Parcelable {

		public TransferList data;

		public POI mStartPOI;

		public POI mEndPOI;

		public boolean forceOnline;

		public boolean isSearchHome;

		public static final Creator<StateHolder> CREATOR = new Creator<StateHolder>() {
			public StateHolder createFromParcel(Parcel source) {
				return new StateHolder(source);
			}

			public StateHolder[] newArray(int size) {
				return new StateHolder[size];
			}
		};

		public StateHolder() {
		}

		/**
		 * Reads in the same order writeToParcel writes: data, start POI, end POI.
		 */
		private StateHolder(Parcel in) {
			data = in.readParcelable(TransferList.class.getClassLoader());
			mStartPOI = in.readParcelable(POI.class.getClassLoader());
			mEndPOI = in.readParcelable(POI.class.getClassLoader());
		}

		/**
		 * Only data and the two POIs are parcelled; after a restore from the bundle, forceOnline
		 * and isSearchHome take the default false.
		 */
		public void writeToParcel(Parcel out, int flags) {
			out.writeParcelable(data, flags);
			out.writeParcelable(mStartPOI, flags);
			out.writeParcelable(mEndPOI, flags);
		}

		public int describeContents() {
			return 0;
		}

		/**
		 * These getters and setters work on mStartPOI and mEndPOI in place, so both must be set
		 * first.
		 */
		public String getStart() {
			return mStartPOI.getName();
		}

		public String getEnd() {
			return mEndPOI.getName();
		}

		public String getStartxy() {
			return mStartPOI.getMapxy();
		}

		public String getEndxy() {
			return mEndPOI.getMapxy();
		}

		public void setStart(String start) {
			mStartPOI.setName(start);
		}

		public void setEnd(String end) {
			mEndPOI.setName(end);
		}

		public void setStartxy(String startXy) {
			mStartPOI.setMapxy(startXy);
		}

		public void setEndxy(String endXy) {
			mEndPOI.setMapxy(endXy);
		}
	}

	/**
	 * Handles the station-match reply used when the endpoints are not precise enough for a direct
	 * search.
	 */
	private TaskListener2<TransferStationSelectResult> mRequestStationListener = new TaskListener2<TransferStationSelectResult>() {
		
		ProgressDialog mProgressDialog;

		@Override
		public void onTaskStart(TaskListener<TransferStationSelectResult> listener) {
			mProgressDialog = UIUtils.showProgressDialog(TransferListActivity.this,
					R.string.loading,
					R.string.plear_wait,
					dialogCancelListener);
		}

		@Override
		public void onTaskComplete(
				TaskListener<TransferStationSelectResult> listener,
				TransferStationSelectResult result, Exception e) {
			UIUtils.dismissProgressDialog(mProgressDialog);
			if (result != null) {
				// State 200 or 0 counts as success; any other state shows the empty view.
				if (result.mHttpResult.getState() == 200 || result.mHttpResult.getState() == 0) {
				    // When either candidate list is empty, the stored start and end editor texts
				    // are cleared through clearStartAndEndEditorValue.
				    if (!ArrayUtils.isEmpty(result.mFrom) && !ArrayUtils.isEmpty(result.mTo)) {
					} else {
						clearStartAndEndEditorValue();
				    }
					// The start counts as found when it has coordinates or candidates; the end is
					// checked the same way below.
					if (!UIUtils.isXYEmpty(result.startxy)
							|| !ArrayUtils.isEmpty(result.mFrom)) {
						if (UIUtils.isXYEmpty(result.endxy)
								&& ArrayUtils.isEmpty(result.mTo)) {
							// In a city with coordinates the user picks the unknown end on the
							// station screen, seeded with the end's search word, and this screen
							// closes; elsewhere the empty view shows.
							if (isCityHasCoor()) {
								AbbusApplication.getInstance().getIntentExtraManager().setTransferStationSelectResult(null);
								Intent intent = new Intent(TransferListActivity.this, TransferStationSelectActivity.class);
								intent.putExtra("is_start", false);
								intent.putExtra("search_word",
										result.end);
								startActivity(intent);
								finish();
							} else {
								mNoResult.setVisibility(View.VISIBLE);
								setEmptView(View.VISIBLE);
							}

						} else {
							// Both ends usable: the result is handed over through the intent-extra
							// manager and the user picks stations; onActivityResult then runs the
							// real search.
							AbbusApplication.getInstance().getIntentExtraManager().setTransferStationSelectResult(result);
							Intent intent = new Intent(TransferListActivity.this, TransferStationSelectActivity.class);
							intent.putExtra("is_start", true);
							startActivityForResult(intent, REQUEST_CODE_SELECT_STATION);
							mNoResult.setVisibility(View.GONE);
							setEmptView(View.GONE);
						}
					} else {
						// The start was not found, so the station screen opens for the start,
						// seeded with its search word.
						if (isCityHasCoor()) {
							AbbusApplication.getInstance().getIntentExtraManager().setTransferStationSelectResult(null);
							Intent intent = new Intent(TransferListActivity.this, TransferStationSelectActivity.class);
							intent.putExtra("is_start", true);
							intent.putExtra("search_word",
									result.start);
							startActivity(intent);
							finish();
						} else {
							mNoResult.setVisibility(View.VISIBLE);
							setEmptView(View.VISIBLE);
						}
					}

				// This slide-up transition applies to all three station-screen launches above, and
				// also runs when the empty view was shown.
				new ActivityCompat(TransferListActivity.this).overridePendingTransition(
						R.anim.slide_up_in,
						R.anim.keep);
				}else{
						
					mNoResult.setVisibility(View.VISIBLE);
					setEmptView(View.VISIBLE);
				}
			} else {
 				 // A null result means the request failed: the failure view replaces the list, the
 				 // sort selector and the empty view.
 				 NotificationsUtil.ToastReasonForFailure(
						TransferListActivity.this,
						e);	
 				 requestFailView.setVisibility(View.VISIBLE);	
				timeSelector.setVisibility(View.GONE);
				requestSuccessView.setVisibility(View.GONE);
				mNoResult.setVisibility(View.GONE);
				setTitle();
				mPanelQueryDataFromNet.setVisibility(View.GONE);
			}
		}

		@Override
		public void onTaskCancel(TaskListener2 taskListener) {
			UIUtils.dismissProgressDialog(mProgressDialog);
		}
	};
	
	/**
	 * Handles offline search replies.
	 */
	TaskListener2<TransferListResult> mRequestSearchOfflinelistener = new TaskListener2<TransferListResult>() {
		
		ProgressDialog mProgressDialog;

		@Override
		public void onTaskStart(TaskListener<TransferListResult> listener) {
			mProgressDialog = UIUtils.showProgressDialog(TransferListActivity.this,
					R.string.loading,
					R.string.plear_wait,
					dialogCancelListener);
		}

		@Override
		public void onTaskComplete(TaskListener<TransferListResult> listener,
				TransferListResult result, Exception e) {
			UIUtils.dismissProgressDialog(mProgressDialog);
			// Offline, the panel that re-runs the query online is shown whether or not plans were
			// found.
			mPanelQueryDataFromNet.setVisibility(View.VISIBLE);
			if (result != null && result.mData.transferList.size() > 0) {
				mNoResult.setVisibility(View.GONE);
				svTransferInfo.setVisibility(View.VISIBLE);
				dealTranserResult(result);
				refresh();
				
			} else {
				// No offline plans: the fixed phrase inside the no-result text is highlighted in
				// blue (0xFF007AFF) and the offline empty image shows.
				UIUtils.setHightLightText(tvNoResultTryONline, 0xFF007AFF,
						getResources().getString(R.string.transfer_no_result_try_online), "在线查询");
				svTransferInfo.setVisibility(View.GONE);
				mNoResult.setVisibility(View.VISIBLE);
				ivEmptyScheme.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onTaskCancel(TaskListener2 taskListener) {
			UIUtils.dismissProgressDialog(mProgressDialog);
		}
	};
	
	/**
	 * Handles online search replies.
	 */
	TaskListener2<TransferListResult> mRequestSearchOnlinelistener = new TaskListener2<TransferListResult>() {

		ProgressDialog mProgressDialog;

		@Override
		public void onTaskStart(TaskListener<TransferListResult> listener) {
			mProgressDialog = UIUtils.showProgressDialog(
					TransferListActivity.this, R.string.loading,
					R.string.plear_wait, dialogCancelListener);

		}

		@Override
		public void onTaskComplete(TaskListener<TransferListResult> listener,
				TransferListResult result, Exception e) {
			UIUtils.dismissProgressDialog(mProgressDialog);
			if (result != null) {
				if (result.mHttpResult.getState() == 200 || result.mHttpResult.getState() == 0) {
					scrollToTop();
					setTimeSelectorPromptVisibility();
					// An empty plan list is the case for start and end close enough to walk, and
					// the case for no route at all.
					if (result.mData.transferList.size() <= 0) {
						if (isCompositeSort() && isOnline()) {
							mTransferSortSelector.setVisibility(View.GONE);
						}
						setTimeSelectorPromptPanleVisibilty(View.GONE);
						
						// Both coordinates present, different and at most 1000 m apart falls
						// through to dealTranserResult and refresh, where showTaxiOrWalkView shows
						// the walking prompt. An empty coordinate makes getDistance return -1,
						// which passes the first test, so the two isXYEmpty checks are what reject
						// it.
						if ((getDistance(result.mData.startXy,result.mData.endXy)<=1000
								&& !UIUtils.isXYEmpty(result.mData.startXy) && !UIUtils.isXYEmpty(result.mData.endXy))
								&& !result.mData.startXy.equals(result.mData.endXy)) {
							
						} else {
							mNoResult.setVisibility(View.VISIBLE);
							// The plans of an earlier sort go; refresh shows them again for the next result.
							requestSuccessView.setVisibility(View.GONE);
							// With no style extra the normal title is restored; with one, the time
							// selector is reduced to its title.
							if (TextUtils.isEmpty(getIntent().getStringExtra("style"))) {
								setTitle();
							} else {
								mTransferTimeSelector.onlyShowTitle();
							}
							mPanelQueryDataFromNet.setVisibility(View.GONE);
							setEmptView(View.VISIBLE);
							// Returning here keeps the previous data in mStateHolder and skips the
							// real-time request.
							return;
						}
					} else {
						mNoResult.setVisibility(View.GONE);
					}
					dealTranserResult(result);
					refresh();
					// The real-time request goes out after a short delay, so it follows the list
					// drawn by refresh.
					if (mSendRealDataRequest) {
						sendGetJourneyReportDataMsg();
					}
				} else {
					Toast.makeText(TransferListActivity.this,
							result.mHttpResult.getMessage(), Toast.LENGTH_LONG)
							.show();
				}
			} else {
				NotificationsUtil.ToastReasonForFailure(
						TransferListActivity.this, e);
				requestFailView.setVisibility(View.VISIBLE);
				requestSuccessView.setVisibility(View.GONE);
				mNoResult.setVisibility(View.GONE);
				setTitle();
				mPanelQueryDataFromNet.setVisibility(View.GONE);
			}
		}

		@Override
		public void onTaskCancel(TaskListener2 taskListener) {
			UIUtils.dismissProgressDialog(mProgressDialog);
		}
	};

	/**
	 * Fetches real-time data for one plan when its refresh icon is tapped; position is the plan's
	 * index in the list.
	 */
	class GetJourneyReportDataTaskListener implements TaskListener<RealTimeData> {

		public int position;
		public BusClusterData busClusterData;
		private ImageView refreshIv;

		public GetJourneyReportDataTaskListener(int position, BusClusterData busClusterData) {
			this.position = position;
			this.busClusterData = busClusterData;
		}

		public void onTaskStart(TaskListener<RealTimeData> listener) {
			// The tag matches the one set in ensureRefreshIv, so the icon of the same row spins
			// until the reply comes in.
			refreshIv = (ImageView) mTransferListView.findViewWithTag("viewtag_index"+position);
			if (refreshIv != null) {
				AnimationUtil.startRotateAnimation(refreshIv);
			}
		}

		@Override
		public void onTaskComplete(
				TaskListener<RealTimeData> listener, RealTimeData result, Exception e) {
			if (refreshIv != null) {
				refreshIv.clearAnimation();
			}
			if (e == null && result != null) {
				reFillData(position, result);
				refillView();
			}
		}

		/**
		 * Only the plan's first segment is checked, and only against the first line in the reply.
		 * The loop sets an empty RealTimeData for each bus whose name does not match, and stores
		 * the reply and stops at the first one that does. With buses [A, B] and a reply for B, k=0
		 * sets an empty value and k=1 stores the reply; with no match the plan ends up with empty
		 * data.
		 */
		private void reFillData(int position, RealTimeData result) {
			if (mStateHolder.data.transferList.size() > position) {
				BusClusterData busClusterData = mStateHolder.data.transferList.get(position);
				TransferList.BusSegmentData busSegmentData = busClusterData.segmentList.get(0);
				for (int k = 0; k < busSegmentData.busList.size(); k++) {
					if (result.mBusOnLineList.size() > 0
							&& busSegmentData.busList.get(k).name.equals(result.mBusOnLineList.get(0).getLineName())) {
						busClusterData.mRealTimeData = result;
						return;
					} else {
						busClusterData.mRealTimeData = new RealTimeData();
					}
				}
			}
		}
	}

	/**
	 * Handles one reply of the list-wide real-time fetch started by getJourneyReportList.
	 */
	class GetJourneyReportDataListTaskListener implements
			TaskListener<RealTimeData> {

		@Override
		public void onTaskStart(TaskListener<RealTimeData> listener) {

		}

		@Override
		public void onTaskComplete(
				TaskListener<RealTimeData> listener, RealTimeData result, Exception e) {
			if (e == null && result != null) {
				reFillNearbyLineDataList(result);
				refillView();
			}
		}

		/**
		 * Every line in the reply is added to each plan whose first segment has a bus of the same
		 * name. Lines are appended to what the plan already holds, so each reply can add to any
		 * plan, not just the one it was requested for.
		 */
		private void reFillNearbyLineDataList(RealTimeData realTimeData) {
			for (int i = 0; i < mStateHolder.data.transferList.size(); i++) {
				BusClusterData busClusterData = mStateHolder.data.transferList
						.get(i);
				TransferList.BusSegmentData busSegmentData = busClusterData.segmentList
						.get(0);
				for (int j = 0; j < realTimeData.mBusOnLineList.size(); j++) {
					BusOnLine busOnLine = realTimeData.mBusOnLineList.get(j);
					for (int k = 0; k < busSegmentData.busList.size(); k++) {
						if (busSegmentData.busList.get(k).name.equals(busOnLine
								.getLineName())) {
							busClusterData.mRealTimeData.mBusOnLineList
									.add(busOnLine);
						}
					}
				}
			}
		}
	}

	/**
	 * The steps depend on each other: the state holder comes first, the time selector must exist
	 * before setTitle, the views before refresh, and the cancel listener before search.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		log("onCreate");
		if (!initStateHolder(savedInstanceState)) {
			finish();
		} else {
			mGetJourneyReportDataTaskManager = new GetJourneyReportDataTaskManager();
			setContentView(R.layout.activity_transfer_list);
			initTransferTimeSelector();
			initTransferSortSelector();
			setTitle();
			initView();
			addRightButton();
			setSearchCancelListener();
			// Only a fresh start searches; a state carried over a rotation or restored from the
			// bundle is redrawn as it is.
			if (mStateHolder.data == null) {
				// A fresh screen starts in composite sort, stored before search so that refresh
				// sees type 0.
				AbbusApplication.getInstance().getSettingsManager().setLastTransferSearchSortType(0);
				search(mStateHolder.mStartPOI, mStateHolder.mEndPOI, null, getCurrentTime(), SCHEME_COMBINE);
			}
		    refresh();
			mOfflineDataInitBroadcastHelper.regBroadcastReceiver();
			// Registered here and unregistered in onDestroy; receiving this action closes the
			// screen.
			registerReceiver(mSetHomeAddressSuccess, new IntentFilter("com.draronia.abbus.action.easy.go.home.receiver"));
		}
	}

	/**
	 * Only the "tab" style gets the fixed home title; the time selector is told to redraw in all
	 * cases, so it must already exist.
	 */
	private void setTitle() {
		String str = getIntent().getStringExtra("style");
	    if ("tab".equals(str)) {
	    	setGoHomeTitle();
	    }
	    mTransferTimeSelector.noticeSetDataChanged();
	}

	public void setGoHomeTitle() {
		TextView title = (TextView) findViewById(R.id.title);
		if (title != null) {
			title.setText("回家");
		}
	}
	
	/**
	 * The modify action appears only when the launching intent has a style extra, and opens the
	 * place picker for changing the home address.
	 */
	public void addRightButton() {
		 if (!TextUtils.isEmpty(getIntent().getStringExtra("style"))) {
			 addActionBarButton("alter", 0, R.string.modifyStr);
			 setOnActionClickListener(new OnActionClickListener() {
					@Override
					public void onClickAction(String name, int state) {
						goToReminderActivity();
					}
			});
		 }
	}
	
	/**
	 * The picker is forced online and hides favourites; its result arrives in onActivityResult
	 * under REQUEST_CODE_ALTER_HOME.
	 */
	private void goToReminderActivity() {		
		Intent intent = new Intent(this, FavoritePOIProviderActivity.class);
		POIProviderConfig config = new POIProviderConfig();
		config.mIsShowFav = false;
		config.mForceOnline = true;
		intent.putExtra("TranfserInputConfig", config);
		startActivityForResult(intent, REQUEST_CODE_ALTER_HOME);
	}
	
	public static final int REQUEST_CODE_ALTER_HOME = 1024;
	
	private void initTransferSortSelector() {
		if (mTransferSortSelector == null) {
			timeSelector = findViewById(R.id.sort_selector);
			List<Integer> schemes = getSortSchemes();
			mTransferSortSelector = new TransferSortSelector(timeSelector, schemes, this, mOnSortPickedListener);
			// Sorting is hidden offline and in cities without coordinates.
			if (!isOnline() || !isCityHasCoor()) {
				mTransferSortSelector.setVisibility(View.GONE);
			}
		}
	}
	
	protected void log(String string) {
		Log.d(TAG, string);
	}

	/**
	 * Option order is composite, time, only-bus (just in cities with a subway), fewer transfers,
	 * less walking; without a subway there are four options.
	 */
	private List<Integer> getSortSchemes() {
		List<Integer> tags = new ArrayList<Integer>();
		tags.add(R.string.transfer_sort_composite);
		tags.add(R.string.transfer_sort_time);
		boolean isCurrrentCityHasSubway = new SubwayCityManager().isCurrrentCityHasSubway(AbbusApplication.getInstance().getSettingsManager().getCity());
		if (isCurrrentCityHasSubway) {
			tags.add(R.string.transfer_sort_onlybus);
		}
		tags.add(R.string.transfer_sort_transfer);
		tags.add(R.string.transfer_sort_foot);
		return tags;
	}

	private void scrollToTop() {
		svTransferInfo.scrollTo(0, 0);
	}

	private void initTransferTimeSelector() {
		if (mTransferTimeSelector == null) {
			mTransferTimeSelector = new TransferTimeSelector(this, findViewById(R.id.title_continer), mStateHolder);
			mTransferTimeSelector.addOnTimerPickedListener(mOnTimePickedListener);
		}
	}

	/**
	 * Unregisters the two receivers set up in onCreate and cancels the list-wide real-time tasks.
	 */
	protected void onDestroy() {
		mOfflineDataInitBroadcastHelper.unregBroadcastReceiver();
		unregisterReceiver(mSetHomeAddressSuccess);
		for (GetJourneyReportDataTask task : taskList) {
			if (task != null) {
				task.cancel(true);
			}
		}
		super.onDestroy();
	}
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initView() {
		initTimeSelectorPrompt();
		mPanelQueryDataFromNet = findViewById(R.id.panel_query_data_from_net);
		mPanelQueryDataFromNet.setOnClickListener(this);
		mNoResult = findViewById(R.id.transfer_no_result);
		tvNoResultTryONline = (TextView) findViewById(R.id.tv_transfer_no_result_try_online);
		requestSuccessView = (LinearLayout) findViewById(R.id.requestSuccessView);
		requestFailView = (RelativeLayout) findViewById(R.id.requestFailView);
		svTransferInfo = (ForbiddenScrollView) findViewById(R.id.sv_transfer_info);
		// A horizontal swipe over the list moves the sort choice: left-to-right goes to the
		// previous option, the other way to the next.
		svTransferInfo.setOnScrollHListener(new ForbiddenScrollView.OnScrollHListener() {
			@Override
			public void onScrollHListener(boolean fromLeftToRight) {
				if (fromLeftToRight) {
					mTransferSortSelector.prev();
				} else {
					mTransferSortSelector.next();
				}
			}
		});
		ivEmptyScheme = (ImageView) findViewById(R.id.iv_empty_scheme_offline);
		tvEmptyScheme = (TextView) findViewById(R.id.tv_empty_scheme_online);
		findViewById(R.id.gotoCorrect).setOnClickListener(new View.OnClickListener() {
			
			private CorrectControler mCorrectControler;

			@Override
			public void onClick(View v) {
				// The correction controller is made on first tap and reused; each tap sends it a
				// new bundle built from the current endpoints.
				if (mCorrectControler == null) {
					mCorrectControler = new CorrectControler(TransferListActivity.this);
				}
				Bundle bundle = new Bundle();
				bundle = ChatUtils.getTansferListActivityPrompty(mStateHolder.mStartPOI, mStateHolder.mEndPOI);
				mCorrectControler.setExtra(bundle);
				mCorrectControler.preGotoCorrectSession();
			}

		});
		// A fresh screen queries at the current time with real-time data on, and onRfresh follows
		// the clock until a time is picked.
		resetTime();
		mSendRealDataRequest = true;
		isFromTransferTab = true;
	}
	
	protected void setTimeSelectorPromptVisibility() {
		boolean isSetedTag = AbbusApplication.getInstance().getSettingsManager().isShowTransferListTimePrompt();
		// The time prompt shows only when its settings flag is on and the screen is online.
		boolean isPromptVisible = (isSetedTag && isOnline()) ? true : false;
		if (isPromptVisible) {
			setTimeSelectorPromptPanleVisibilty(View.VISIBLE);
		} else {
			setTimeSelectorPromptPanleVisibilty(View.GONE);
		}
	}

	private void setTimeSelectorPromptPanleVisibilty(int visibility) {
		View timeSelectorPromptPanle = findViewById(R.id.time_select_prompt);
		timeSelectorPromptPanle.setVisibility(visibility);
	}

	/**
	 * Sets up the one-time time prompt: tapping it opens the time picker, and the first pick
	 * removes the prompt for good.
	 */
	private void initTimeSelectorPrompt() {
		View timeSelectorPromptPanle = findViewById(R.id.time_select_prompt);
		boolean isSetedTag = AbbusApplication.getInstance().getSettingsManager().isShowTransferListTimePrompt();
		boolean isPromptVisible = (isSetedTag && isOnline()) ? true : false;
		if (isPromptVisible) {
			timeSelectorPromptPanle.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					UMengStatisticalUtil.onEvent(TransferListActivity.this, "EVNET_ID_TRANSFER_LIST_CHANGE_TIME_PROMPT");
					scrollToTop();
					mTransferTimeSelector.show();
				}
			});

			if (mPromptOnTimePickedListener == null) {
				mPromptOnTimePickedListener = new TransferTimeSelector.OnTimePickedListener() {
					public void onTimePicked(int hout, int minute) {
						// The listener removes itself, so only the first pick hides the prompt,
						// clears the settings flag and blinks the title.
						mTransferTimeSelector.removeTimerPickedListener(mPromptOnTimePickedListener);
						setTimeSelectorPromptPanleVisibilty(View.GONE);
						startTitleAnimation();
						setHidePromptTag();
					}

					private void setHidePromptTag() {
						AbbusApplication.getInstance().getSettingsManager().setTransferListTimePromptVisibility(false);
					}

					private void startTitleAnimation() {
						// Fades the title between 0.1 and full alpha, 400 ms per run, repeated 8
						// times in reverse mode: 9 runs, about 3.6 s.
						AlphaAnimation alphaAnimation1 = new AlphaAnimation(0.1f, 1.0f);
						alphaAnimation1.setDuration(400);
						alphaAnimation1.setRepeatCount(8);
						alphaAnimation1.setRepeatMode(AlphaAnimation.REVERSE);
						findViewById(R.id.title_continer).setAnimation(alphaAnimation1);
						alphaAnimation1.start();
					}
				};
			}
			mTransferTimeSelector.addOnTimerPickedListener(mPromptOnTimePickedListener);
		}
	}
	
	/**
	 * Sets the query time to the current hour and minute.
	 */
	private void resetTime() {
		Calendar c = Calendar.getInstance();
		mHour = c.getTime().getHours();
		mMinute = c.getTime().getMinutes();
	}
	
	/**
	 * Shows or hides the online empty text; the correction entry is only shown here, when online,
	 * never hidden.
	 */
	protected void setEmptView(int visible) {
		tvEmptyScheme.setVisibility(visible);
		if (isOnline()) {
			findViewById(R.id.gotoCorrect).setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		  if (requestCode == REQUEST_MAP) {
			if (resultCode == RESULT_OK) {
				// The map screen returns the chosen plan index; 0 is used when the extra is
				// missing.
				int index = data.getIntExtra("index", 0);
				entryTransferDetailActivity(index);
			}
		  } else {
			// Backing out of station picking leaves nothing to show, so this screen closes too.
			if (requestCode == REQUEST_CODE_SELECT_STATION && resultCode == RESULT_CANCELED) {
				finish();
			}
			// A new home place is saved as the special favourite of type 3 for the current city;
			// when FavoriteActivity.setSpecialFavoriteData returns false nothing is saved and the
			// screen stays open.
			if (requestCode == REQUEST_CODE_ALTER_HOME && resultCode == RESULT_OK) {
					String currentCity = AbbusApplication.getInstance().getSettingsManager().getCity();
					POI result = data.getParcelableExtra("reback_string");
					SpecialFavorite favorite = new SpecialFavorite();
					favorite.setName("家");
					favorite.setType(3);
					if (!FavoriteActivity.setSpecialFavoriteData(currentCity, result, favorite)) return;
					favorite.updateSpecialFavorite(favorite.getName());
					finish();
					UIUtils.showLongToast(AbbusApplication.getInstance(), "家的位置修改成功");
			}
			// Picked stations start a new search with logsrc "select" and the stored sort type.
			if (((resultCode == RESULT_OK) || (resultCode == QianyuUICommon.SR_RESULT_OK))
					&& (requestCode == REQUEST_CODE_SELECT_STATION)) {
				BusstatData start = data.getParcelableExtra("start");
				BusstatData end = data.getParcelableExtra("end");
				int rc = AbbusApplication.getInstance().getSettingsManager().getLastTransferSearchSortType();
				search(start.newPOI(), end.newPOI(), "select", getCurrentTime(), rc);
			}
		}
	}
	
	protected void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		state.putParcelable("state_holder", mStateHolder);
	}

	/**
	 * Sources are tried in order: the object kept across a configuration change, then the saved
	 * bundle, then the launching intent. mSearchParasm is always read from the launching intent,
	 * and isSaveToHistory and entryTransferDetailActivity both dereference it.
	 */
	private boolean initStateHolder(Bundle savedInstanceState) {
		mSearchParasm = getIntent().getParcelableExtra("transferSearchParams");
		Object retained = getLastNonConfigurationInstance();
		if (retained != null && (retained instanceof StateHolder)) {
			mStateHolder = (StateHolder) retained;
		} else if (savedInstanceState != null
				&& savedInstanceState.containsKey("state_holder")) {
			mStateHolder = savedInstanceState.getParcelable("state_holder");
		} else {
			AssertUtils.assertNotNull(mSearchParasm, "搜索参数为空，禁止程序运行");
			mStateHolder = new StateHolder();
			mStateHolder.mStartPOI = mSearchParasm.mStartPOI;
			mStateHolder.mEndPOI = mSearchParasm.mEndPOI;
			mStateHolder.forceOnline = mSearchParasm.mForceOnline;
			mStateHolder.isSearchHome = mSearchParasm.mIsSearchHome;
		}
		return true;
	}
	
	/**
	 * Does nothing until a result is stored. showTaxiOrWalkView runs last because it can reduce
	 * the time selector to its title after setTitle redrew it.
	 */
	private void refresh() {
		if (mStateHolder != null && mStateHolder.data != null) {			
			setTitle();
			requestFailView.setVisibility(View.GONE);
			requestSuccessView.setVisibility(View.VISIBLE);
			RelativeLayout taxiCostRl = (RelativeLayout) findViewById(R.id.taxiCostRl);
			TextView taxiCostTv = (TextView) findViewById(R.id.taxiCostTv);
			if (isOnline()) {
				showOnlineView(taxiCostRl);
			} else {
				showOfflineView(taxiCostRl);	
			}
			refillView();
			invalidBody();
			showTaxiOrWalkView(taxiCostTv);
		}
	}

	/**
	 * Taxi text shows only online, in a city with coordinates, and when both cost and distance are
	 * non-empty and not "0" or "-1"; e.g. distance "12" and cost "35" give a line with 12 km and
	 * 35 yuan.
	 */
	private void setTaxiViewText(TextView taxiCostTv) {
		taxiCostTv.setVisibility(View.GONE);
		boolean show = !(!isOnline() || !isCityHasCoor() || TextUtils.isEmpty(mStateHolder.data.taxiCost)
				|| "0".equals(mStateHolder.data.taxiCost) || "-1".equals(mStateHolder.data.taxiCost) || TextUtils.isEmpty(mStateHolder.data.taxiDist)
				|| "0".equals(mStateHolder.data.taxiDist) || "-1".equals(mStateHolder.data.taxiDist));
		if (show) {
			mTaxiCost = "打车：约" + mStateHolder.data.taxiDist +"公里  " + mStateHolder.data.taxiCost +"元";
			taxiCostTv.setText(mTaxiCost);
			taxiCostTv.setVisibility(View.VISIBLE);
		}
	}

	private void showOfflineView(RelativeLayout taxiCostRl) {
		mPanelQueryDataFromNet.setVisibility(View.VISIBLE);
		taxiCostRl.setVisibility(View.GONE);
	}

	private void showOnlineView(RelativeLayout taxiCostRl) {
		mPanelQueryDataFromNet.setVisibility(View.GONE);
		taxiCostRl.setVisibility(View.VISIBLE);
	}

	/**
	 * A start-end distance in [0, 1000) m in a city with coordinates shows the walking prompt
	 * instead of the taxi line; -1 (missing coordinates) fails the >= 0 test.
	 */
	private void showTaxiOrWalkView(TextView taxiCostTv) {
		boolean isCityHasCoord = AbbusApplication.getInstance().getCityManager().isUserSetCityHasCoor();
		warmPromptView = findViewById(R.id.warm_prompt);
		if (getDistance(mStateHolder.getStartxy(), mStateHolder.getEndxy()) < 1000
				&& getDistance(mStateHolder.getStartxy(), mStateHolder.getEndxy()) >= 0
				&& isCityHasCoord ) {
			warmPromptView.setVisibility(View.VISIBLE);
			taxiCostTv.setVisibility(View.GONE);
			warmPromptView.setOnClickListener(this);
			// With no plans, the prompt says the two places are close enough to walk, using
			// default names for empty ones, and the time selector shows only its title.
			if (mStateHolder.data.transferList.size() <= 0) {
				StringBuffer sb = new StringBuffer();
				sb.append(TextUtils.isEmpty(mStateHolder.getStart()) ? "起点" : mStateHolder.getStart())
				.append("和")
				.append(TextUtils.isEmpty(mStateHolder.getEnd()) ? "终点" : mStateHolder.getEnd())
				.append("距离较近，可步行前往。");
				TextView warmText = (TextView) warmPromptView.findViewById(R.id.warm_text);
				warmText.setText(sb.toString());
				mTransferTimeSelector.onlyShowTitle();
			}
		} else {
			warmPromptView.setVisibility(View.GONE);
			taxiCostTv.setVisibility(View.VISIBLE);
			setTaxiViewText(taxiCostTv);
		}
	}
	
	/**
	 * Ten item slots are made once and reused. The first call inflates ten views and adds them;
	 * later calls refresh the first size views by index and hide the rest. With 3 plans, slots 0-2
	 * show and 3-9 hide; plans past the tenth are not shown.
	 */
	private void refillView() {
		if (mTransferListView == null) {
			mTransferListView = (LinearLayout) findViewById(R.id.listview);
		}
		// The shade flag is read again and the once-per-pass marker reset before the items are
		// refreshed.
		mIsShowShade = getIsShowShade();
		mAlreadyShowShade = false;
		int size = mStateHolder.data.transferList.size();
		for (int i = 0; i < 10; i++) {
			if (transferItemList.size() >= 10) {
				if (i < size) {
					transferItemList.get(i).refresh(mTransferListView.getChildAt(i));
					mTransferListView.getChildAt(i).setVisibility(View.VISIBLE);;
				} else {
					mTransferListView.getChildAt(i).setVisibility(View.GONE);;
				}
			} else {
				TransferItem item = new TransferItem(i);
				final View v = item.createView();
				v.setVisibility(View.GONE);
				if (i < size) {
					item.refresh(v);
					v.setVisibility(View.VISIBLE);
				}
				mTransferListView.addView(v);
				transferItemList.add(item);
			}
		}
	}

	/**
	 * 处理换乘列表Item的点击
	 */
	class MyonclickListener implements View.OnClickListener {
		
		int position;
		
		public MyonclickListener(int i) {
			position = i;
		}

		@Override
		public void onClick(View v) {
            if (AbbusApplication.getInstance().getSearchModeManager().isOnline()) {
				UMengStatisticalUtil.onEvent(TransferListActivity.this, "EVNET_ID_TRANSFER_LIST_ITEM");
            } else {
                UMengStatisticalUtil.onEvent(TransferListActivity.this, "EVENT_ID_TRANSFER_LIST_ITEM_OFFLINE");
            }
            try {
            	// An index past the list end or a missing list throws here; the error is logged to
            	// file and the tap does nothing.
            	BusClusterData obj = mStateHolder.data.transferList.get(position);
            	if (obj != null) {
            		entryTransferDetailActivity(position);
				}
			} catch (Exception e) {
				P.log2File("换乘列表进详情出错了。" + e.getMessage());
			}
		}
	}

	/**
	 * One list row bound to a fixed index; refresh reads the plan at that index, so callers only
	 * call it for index < list size.
	 */
	private class TransferItem {
		public TransferItem(int index) {
			this.index = index;
		}
		
		int index;
		private TextView mTransferDetailView;
		TextView tvTransferLines;
		TextView tvSubTitle;
		TextView tvIconNum;
		LinearLayout transferMark;
		Button showShade;
		View tvShade;
		LinearLayout.LayoutParams params;
		@SuppressLint("InflateParams")
		public View createView() {
			// Inflated without a parent, so the margins below are applied through params in
			// refresh.
			final View convertView = getLayoutInflater().inflate(R.layout.list_item_transfer, null);
			convertView.setOnClickListener(new MyonclickListener(index));
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 0;
			params.rightMargin = 0;
			params.topMargin = UIUtils.dpi2px(getApplicationContext(), 5);
			params.bottomMargin = UIUtils.dpi2px(getApplicationContext(), 5);
			
			findView(convertView);
			return convertView;
		}
		
		public void refresh(View convertView) {
			BusClusterData cluster = mStateHolder.data.transferList
					.get(index);
			UIUtils.setTransferListItemTitle(TransferListActivity.this, tvTransferLines, cluster);
			UIUtils.setTransferListItemSubtitle(TransferListActivity.this, tvSubTitle, cluster, isOnline(), isCityHasCoor(), isBJCity());
			tvIconNum.setText(String.valueOf(index + 1));
			ensureTransferStatePanel(convertView, cluster);
			ensureRealDataPanel(index, convertView,cluster);
			ensureTransferDetailView(convertView, cluster);
			// The transfer mark shows only in composite sort (type 0) and in cities with
			// coordinates.
			boolean isMarkShow = AbbusApplication.getInstance().getSettingsManager().getLastTransferSearchSortType() == 0 ? true : false;
			if (isCityHasCoor() && isMarkShow ) {
				UIUtils.ensureTransferMark(TransferListActivity.this, transferMark, convertView, cluster);
				transferMark.setVisibility(View.VISIBLE);
			} else {
				transferMark.setVisibility(View.GONE);
			}
			
			setNotBusPromptViewVisibility(cluster);
			convertView.setLayoutParams(params);
		}

		private void findView(final View convertView) {
			tvTransferLines = (TextView) convertView
					.findViewById(R.id.transfer_title);
			tvIconNum = (TextView) convertView.findViewById(R.id.nav_icon);
			transferMark = (LinearLayout) convertView
					.findViewById(R.id.transfer_mark);
			tvShade = convertView.findViewById(R.id.v_shade);
			showShade = (Button) convertView.findViewById(R.id.btn_not_show_shade);
			showShade.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    UMengStatisticalUtil.onEvent(TransferListActivity.this, "EVNET_ID_TRANSFER_LIST_ITEM_SHADE");
                    tvShade.setVisibility(View.GONE);
                    //添加一个标记，此用户点击了不在显示这个阴影 
                    setIsShowShade(false);
                }
            });
			mTransferDetailView = (TextView) convertView.findViewById(R.id.detailView);
			
			tvSubTitle = (TextView) convertView.findViewById(R.id.sub_title);
		}
		
		private void setNotBusPromptViewVisibility(BusClusterData cluster) {
			// The night shade needs online mode and DateUtil.isTimeFrom21to6 to hold for the query
			// time, then a plan whose buses are neither all normal nor all abnormal, no shade yet
			// in this pass, and the shade preference still on.
			if (isOnline() && DateUtil.isTimeFrom21to6(getCurrentTime()) ) {
				if (!cluster.isAllBusNormal() && !cluster.isAllBusAbnormal()
						&& !mAlreadyShowShade && mIsShowShade) {
					tvShade.setVisibility(View.VISIBLE);
					mAlreadyShowShade = true;
				} else {
					tvShade.setVisibility(View.GONE);
				}
			} else {
				tvShade.setVisibility(View.GONE);
			}
		}
		
		
		private void ensureRealDataPanel(int position, View convertView, BusClusterData cluster) {
			LinearLayout realDataPanel = (LinearLayout) convertView.findViewById(R.id.realDataPanel);
			boolean isShowRealDataPanel = AbbusApplication.getInstance().getRealTimeDataManager().isShowRealDataPanel(cluster);
			// States 4 and 5 are the no-bus states; real-time data is not shown for them.
			boolean isShow = (cluster.clusterState == 4 
					|| cluster.clusterState == 5) ? true : false;
			if (isShowRealDataPanel && !isShow) {
				// Runs after ensureTransferStatePanel in refresh, so when real-time data shows it
				// overrides the state panel.
				convertView.findViewById(R.id.transferStatePanel).setVisibility(View.GONE);
				realDataPanel.setVisibility(View.VISIBLE);
				ensureRealDataTextView(convertView, cluster);
				ensureRefreshIv(position, convertView, cluster);
			} else {
				realDataPanel.setVisibility(View.GONE);
			}
		}

		private void ensureTransferStatePanel(View convertView, BusClusterData cluster) {
			final LinearLayout transferStatePanel = (LinearLayout) convertView.findViewById(R.id.transferStatePanel);
			if (isOnline()) {
				final TextView transferStateTv = (TextView) convertView.findViewById(R.id.transferStateTv);
				// State 1 has no notice; 2 shows the earliest bus time, 3 the latest bus time, and
				// 4 and 5 the same no-bus text.
				if (cluster.clusterState == 1) {
					transferStatePanel.setVisibility(View.GONE);
				} else {
					transferStatePanel.setVisibility(View.VISIBLE);
						if (cluster.clusterState == 2) {
							transferStateTv.setText("需要等待首班车" + "   " + cluster.getEarliestBusTime());
						} else if (cluster.clusterState == 3) {
							transferStateTv.setText("可能错过末班车" + "   " + cluster.getLatestBusTime());
						} else if (cluster.clusterState == 4) {
							transferStateTv.setText("没车了");
						} else if (cluster.clusterState == 5) {
							transferStateTv.setText("没车了");
						}
				}
				// This listener only records an analytics event.
				transferStateTv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
                        UMengStatisticalUtil.onEvent(TransferListActivity.this, "EVNET_ID_TRANSFER_LIST_BUS_STATE");
                    }
				});
			} else {
				transferStatePanel.setVisibility(View.GONE);
			}
		}
		
		
		
		private void ensureTransferDetailView(View convertView,
				BusClusterData cluster) {
			mTransferDetailView.setText(getSpan(descString(cluster)));
			
		}
		/**
		 * Builds HTML for the route line with img sources set to drawable resource ids as decimal
		 * text, which the image getter parses back. A plan with a walk at the start, two segments
		 * and a walk at the end gives: walk icon, segment 1, walk, segment 2, walk, end label.
		 */
		private String descString(BusClusterData cluster) {
			String format = "<img src='" + R.drawable.icon_seg_bus_no_background + "'/>%s<font color=#007aff> ─── </font><img src='"
					+ R.drawable.icon_seg_end_no_background +"'/>%s";
			String foot = " ····· <img src='" + R.drawable.icon_seg_foot_no_background +"'/> ····· ";
			
			String end = " ····· <img src='" + R.drawable.icon_seg_foot_no_background +"'/> ····· %s";
			String start = "<img src='" + R.drawable.icon_seg_foot_no_background +"'/> ····· ";
			StringBuilder builder = new StringBuilder();
			if (cluster.segmentList.get(0).footDist > 0) {
				builder.append(start);
			}
			for (int i = 0; i < cluster.segmentList.size(); i++) {
				TransferList.BusSegmentData busSegmentData = cluster.segmentList.get(i);
				builder.append(String.format(format, busSegmentData.start, busSegmentData.end));
				if (i != (cluster.segmentList.size() - 1)) {
					builder.append(foot);
				}
			}
			if (cluster.footEndDist > 0) {
				builder.append(String.format(end, "终点"));
			}
			return builder.toString();
		}
		
		public Html.ImageGetter getImageGetterInstance() {
			Html.ImageGetter imgGetter = new Html.ImageGetter() {
				@Override
				public Drawable getDrawable(String source) {
					// source is always one of the resource ids written into descString, so
					// parseInt gets a number.
					int id = Integer.parseInt(source);
					int padding = UIUtils.sp2px(TransferListActivity.this, 20);
					Drawable d = getResources().getDrawable(id);
					int w = d.getIntrinsicWidth();
					int h = d.getIntrinsicHeight();
					// The walking icon keeps its own size; the bus and end icons are squared to 20
					// sp in pixels.
					if (id == R.drawable.icon_seg_foot_no_background) {
						d.setBounds(0, 0, w, h);
					} else {
						d.setBounds(0, 0, padding, padding);
					}
					return d;
				}
			};
			return imgGetter;
		}
		
		/**
		 * Each ImageSpan made by Html.fromHtml is swapped for a StickerSpan on the same range and
		 * drawable, which changes only how it is placed vertically.
		 */
		private Spanned getSpan(String str) {
			Spanned spanned = Html.fromHtml(str,getImageGetterInstance(),null);
			if(spanned instanceof SpannableStringBuilder){  
			    ImageSpan imageSpans[]=spanned.getSpans(0, spanned.length(), ImageSpan.class);  
			    for (ImageSpan imageSpan : imageSpans)  
			    {  
		         int start=spanned.getSpanStart(imageSpan);  
		         int end=spanned.getSpanEnd(imageSpan);  
		         Drawable d=imageSpan.getDrawable();  
		         StickerSpan newImageSpan=new StickerSpan(d,ImageSpan.ALIGN_BASELINE); 
		          ((SpannableStringBuilder)spanned).setSpan(newImageSpan, start, end,SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
		          ((SpannableStringBuilder)spanned).removeSpan(imageSpan);  
			    }  
			    return spanned;
			}  
			return spanned;
			}
		
		/**
		 * Text is set only when real-time data has at least one line; otherwise the view keeps the
		 * text it already had.
		 */
		private void ensureRealDataTextView(View convertView, BusClusterData cluster) {
			TextView realDataTv = (TextView) convertView.findViewById(R.id.realDataTv);
			if (cluster.mRealTimeData.mBusOnLineList.size() > 0) {
				realDataTv.setTextColor(Color.BLACK);
				realDataTv.setText(getRealDataShowMsg(cluster));
			}
		}
		
		private void ensureRefreshIv(final int position, View convertView, final BusClusterData cluster) {
			ImageView refreshIv = (ImageView) convertView.findViewById(R.id.refreshIv);
			refreshIv.setVisibility(View.VISIBLE);
			// This tag is what GetJourneyReportDataTaskListener looks up to spin the icon.
			refreshIv.setTag("viewtag_index"+position);
			refreshIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    UMengStatisticalUtil.onEvent(TransferListActivity.this, "EVNET_ID_TRANSFER_LIST_REAL_DATA");
					addGetJourneyReportDataTask(position, cluster);
				}
			});
		}
		
		
		
		/**
		 * Uses only the first real-time line and the first segment. The bus starts as the first in
		 * the list and is replaced by the last one whose name matches the line.
		 */
		private CharSequence getRealDataShowMsg(BusClusterData cluster) {
			final String arriveHead = "刚刚到达";
			final String station = "站";
			final String after = "后";
			final String arrive = "到达";
			final String token = "##";
			TransferList.BusSegmentData segment = cluster.segmentList.get(0);
			BusOnLine busOnLine = cluster.mRealTimeData.mBusOnLineList.get(0);
			Bus bus = segment.busList.get(0);
			for (int k = 0; k < segment.busList.size(); k++) {
			   if (segment.busList.get(k).name.equals(busOnLine.getLineName())) {
				   bus = segment.busList.get(k);
			   }
			}
			String distanceTagetStationNo = busOnLine.getDistanceTargetStationNo() + "";
	        StringBuilder sb = new StringBuilder();
	        List<ForegroundColorSpan> colorSpanList = new ArrayList<ForegroundColorSpan>();
	        // "Just arrived" needs both zero stations left and the arrive flag; otherwise the stop
	        // count is shown.
	        boolean isArrive = busOnLine.getDistanceTargetStationNo() == 0 && busOnLine.isArrive();
	        sb.append(bus.abbrName+ "  ");
	        if (isArrive) {
	        	sb.append(arriveHead);
	   		} else {
	   			// The count and its unit sit between two ## tokens, which UIUtils.colorToText
	   			// receives along with one red span; e.g. 3 stops gives "##3站##后到达".
	   			sb.append(token + distanceTagetStationNo + station + token + after + arrive);
	   			colorSpanList.add(new ForegroundColorSpan(Color.RED));
	   		}
	        sb.append("  " + segment.start);
			return UIUtils.colorToText(sb.toString(), colorSpanList, token);
		}
		class StickerSpan extends ImageSpan{

		    public StickerSpan(Drawable b, int verticalAlignment) {
		        super(b, verticalAlignment);
		    }
		    @Override 
		    public void draw(Canvas canvas, CharSequence text, int start, int end, float x,int top, int y, int bottom, Paint paint) { 
		        Drawable b = getDrawable(); 
		        canvas.save(); 
		        // Puts the drawable's bottom 2 dp above the line bottom; with bottom 60, drawable
		        // bottom 40 and 2 dp = 4 px, transY is 16.
		        int transY = bottom - b.getBounds().bottom -  UIUtils.dpi2px(getApplicationContext(), 2); 
		        // In baseline mode, when the text has any letter or digit the icon is raised once
		        // more by the font descent, e.g. 16 - 8 = 8.
		        if (mVerticalAlignment == ALIGN_BASELINE) { 
		        	int textLength = text.length();
		        	for (int i = 0; i < textLength; i++) {
		        		if (Character.isLetterOrDigit(text.charAt(i))) {
			        		transY -= paint.getFontMetricsInt().descent; 
			        		break;
		            	}
		        	}
		        }
		        canvas.translate(x, transY); 
		        b.draw(canvas); 
		        canvas.restore(); 
		    }
		}
		


	}
	
	/**
	 * Empty endpoint names are replaced by defaults. The shared mSearchParasm gets the current
	 * query time and the real-time flag before it goes to the detail screen.
	 */
	private void entryTransferDetailActivity(int position) {
		Intent intent = new Intent(this, TransferDetailActivity.class);
		intent.putExtra("com.draronia.abbusV2.TRANSFER_INDEX", position);
		intent.putExtra("com.draronia.abbusV2.TRANSFER_START",  getStationDefaultName(mStateHolder.getStart(), true));
		intent.putExtra("com.draronia.abbusV2.TRANSFER_END",  getStationDefaultName(mStateHolder.getEnd(), false));
		intent.putExtra("TRASFER_FORCE_ONLINE", mStateHolder.forceOnline);
		intent.putExtra("com.draronia.abbusV2.TRANSFER_LIST", (Parcelable) mStateHolder.data);
		mSearchParasm.mTime = getCurrentTime();
		mSearchParasm.mIsQuestNextBus = mSendRealDataRequest;
		intent.putExtra("transferSearchParams", mSearchParasm);
		startActivity(intent);
	}
	
	/**
	 * 稍后重绘列表容器
	 */
	private void invalidBody() {
		// Redraws the list container 100 ms later, after the item views have been updated.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				View listViewContainer = findViewById(R.id.body);
				listViewContainer.invalidate();
			}
		}, 100);
	}

	/**
	 * Returned object comes back through getLastNonConfigurationInstance in initStateHolder,
	 * keeping the result across a rotation without a new search.
	 */
	public Object onRetainNonConfigurationInstance() {
		return mStateHolder;
	}

	private void setSearchCancelListener() {
		dialogCancelListener = new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		};
	}

	/**
	 * The POI's description is used when its flag asks for it; a special POI without a name gives
	 * an empty string; otherwise its name.
	 */
	private String getTransferDesc(POI poi) {
		return poi.isUseDesForTransferStartOrEnd() ? poi.getDesc() : (poi.isSpecPoi() && TextUtils.isEmpty(poi.getName())) ? "" : poi.getName();
	}

	
	/**
	 * Searches directly when the city has no coordinates or both endpoints are precise; otherwise
	 * stations must be matched first.
	 */
	private boolean isSearchDirectly(POI startPOI, POI endPOI) {
		boolean isCityNoCoord = AbbusApplication.getInstance().getCityManager().isUserSetCityHasCoor() ? false : true;
		boolean isPreciseStartAndEnd = (isPrecisePOI(startPOI) && isPrecisePOI(endPOI)) ? true : false;
		return (isCityNoCoord || isPreciseStartAndEnd) ?  true : false;
	}

	/**
	 * A POI counts as precise when it has coordinates or, failing that, is stationable.
	 */
	private boolean isPrecisePOI(POI poi) {
		return !UIUtils.isXYEmpty(poi.getMapxy()) || (UIUtils.isXYEmpty(poi.getMapxy()) && poi.isStationble()) ? true : false;
	}
	
	/**
	 * Online: a direct search, or station matching first. Offline: the local search. The reply
	 * goes to the matching listener above.
	 */
	private void search(POI startPOI, POI endPOI, String logsrc, String time, int searchSchemeType) {
		TransferInfoAccessor infoAccessor = new TransferInfoAccessor(getTransferDesc(startPOI), getTransferDesc(endPOI), startPOI.getMapxy(),
					endPOI.getMapxy(), logsrc, time, searchSchemeType);
		if (isOnline()) {
			if (isSearchDirectly(startPOI, endPOI)) {
				infoAccessor.requestOnLineTransfer(mRequestSearchOnlinelistener);
			} else {
				infoAccessor.requestStation(mRequestStationListener);
			}
		} else {
			infoAccessor.requestOfflineTransfer(mRequestSearchOfflinelistener);
		}
	}
	
	/**
	 * Online only: each endpoint with a name has its stored editor value cleared and marked to be
	 * refreshed.
	 */
	private void clearStartAndEndEditorValue() {
		if (isOnline()) {
			ApplicationScopeStateManager manager = AbbusApplication.getInstance().getApplicationScopeStateManager();
			if (!TextUtils.isEmpty(mStateHolder.getStart())) {
				manager.setNeedRefreshStartEditorValue(true);
				manager.setStartEditorValue(null);
				manager.setStartXyEditorValue("");
			}
			if (!TextUtils.isEmpty(mStateHolder.getEnd())) {
				manager.setNeedRefreshEndEditorValue(true);
				manager.setEndEditorValue(null);
				manager.setEndXyEditorValue("");
			}
		}
	}

	/**
	 * Online when the app mode is online or this screen was forced online.
	 */
	private boolean isOnline() {
		SearchModeManager manager = AbbusApplication.getInstance().getSearchModeManager();
		return manager.isOnline() || mStateHolder.forceOnline;
	}
	
	private boolean isCityHasCoor() {
		return AbbusApplication.getInstance().getCityManager().isUserSetCityHasCoor();
	}
	
	public boolean isBJCity() {
		return AbbusApplication.getInstance().getSettingsManager().getCity().contains("北京");
	}

	private String getStationDefaultName(String stationName, boolean isStart) {
		return TextUtils.isEmpty(stationName) ? (isStart ? "起点" : "终点") : stationName;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.warm_prompt) {
			if (Device.isNetWorkValid()) {
				UMengStatisticalUtil.onEvent(TransferListActivity.this, "EVENT_ID_TRANSFER_FOOT_MAP");
				Intent intent = new Intent(TransferListActivity.this, TransferStartEndMapActivity.class);
				// The map opens only when both endpoints have coordinates; otherwise the tap does
				// nothing.
				if (!UIUtils.isXYEmpty(mStateHolder.getStartxy()) && !UIUtils.isXYEmpty(mStateHolder.getEndxy())) {
						intent.putExtra("com.draronia.abbusV2.TRANSFER_STARTXY",mStateHolder.getStartxy());
				        intent.putExtra("com.draronia.abbusV2.TRANSFER_ENDXY",mStateHolder.getEndxy());
				        startActivity(intent);
				}
			} else {
				UIUtils.showShortToast(this, R.string.check_net_work);
			}
		}else if (id == R.id.panel_query_data_from_net) {
			UMengStatisticalUtil.onEvent(this, "EVENT_ID_TRANSFER_OFFLINE_TRY_ONLINE");
			// Forces this screen online, queries at the current time with logsrc "off2on", and
			// shows the list area again.
			mStateHolder.forceOnline = true;
			resetTime();
			int rc = AbbusApplication.getInstance().getSettingsManager().getLastTransferSearchSortType();
			search(mStateHolder.mStartPOI, mStateHolder.mEndPOI, "off2on", getCurrentTime(), rc);
			svTransferInfo.setVisibility(View.VISIBLE);
			ivEmptyScheme.setVisibility(View.GONE);
		}
			
	}
	
	
	private float getDistance(String startXY, String endXY) {
		float returnDistance = -1;
		// -1 stands for unknown distance; callers test for it through their range checks.
		if (TextUtils.isEmpty(startXY) || TextUtils.isEmpty(endXY)) {
			return returnDistance;
		}
		// Each "a,b" string is split on the comma and decoded. Element 1 goes first into GeoPoint
		// and element 0 second, each times 1E6 and cut to int, e.g. 39.9 becomes 39900000.
		double[] valStart = new CoorTrans().decode(startXY.split(","));
        double[] valEnd = new CoorTrans().decode(endXY.split(","));
        GeoPoint p1 = new GeoPoint((int)(valStart[1] * 1E6), (int)(valStart[0] * 1E6));
        GeoPoint p2 = new GeoPoint((int)(valEnd [1]* 1E6), (int)(valEnd[0]* 1E6));
        return (float) Utils.getDistance(p1, p2);
	}
	
	private void dealTranserResult(TransferListResult result) {
		if (isSaveToHistory()) {
			// History entries take names and coordinates from the reply, but type and line detail
			// from the current endpoints.
			POI startPOI = new POI(result.mData.start, result.mData.startXy, mStateHolder.mStartPOI.getType(), mStateHolder.mStartPOI.getLineDetatil(), 0);
			POI endPOI = new POI(result.mData.end, result.mData.endXy, mStateHolder.mEndPOI.getType(), mStateHolder.mEndPOI.getLineDetatil(), 0);
			AbbusApplication.getInstance().getDbHelper().insertTransferHistoryItem(startPOI, endPOI,
					AbbusApplication.getInstance().getSettingsManager().getCity());
		}
		// Replaces the shown result; refresh and refillView read only this field.
		mStateHolder.data = result.mData;
		if (mStateHolder.data != null) {
			mStateHolder.data.city = AbbusApplication.getInstance().getSettingsManager().getCity();
		}
		// Writes the reply's names and coordinates into the existing POI objects, so later
		// searches, the detail screen and mSearchParasm use the resolved values.
		mStateHolder.setStart(result.mData.start);//更新StateHolder中的数据mdata
		mStateHolder.setEnd(result.mData.end);//更新StateHolder中的数据mdata
		mStateHolder.setStartxy(result.mData.startXy);//更新StateHolder中的数据mdata
		mStateHolder.setEndxy(result.mData.endXy);//更新StateHolder中的数据mdata
	}

	static {
		// Keys are sort-option string ids and values the scheme codes above; transfer_sort_onlybus
		// is mapped even where getSortSchemes leaves it out.
		SORT_MAP.put(R.string.transfer_sort_composite, 0);
		SORT_MAP.put(R.string.transfer_sort_transfer, 1);
		SORT_MAP.put(R.string.transfer_sort_foot, 2);
		SORT_MAP.put(R.string.transfer_sort_time, 3);
		SORT_MAP.put(R.string.transfer_sort_onlybus, 7);
	}
	
	protected boolean isCompositeSort() {
		return AbbusApplication.getInstance().getSettingsManager().getLastTransferSearchSortType() == 0 ? true : false;
	}

	
	
	/**
	 * Wraps the single plan in a one-item list so the shared parameter builder reads it at index
	 * 0, while the listener keeps the real row position.
	 */
	public void addGetJourneyReportDataTask(int position, BusClusterData cluster) {
		ArrayList<BusClusterData> transferList = new ArrayList<BusClusterData>();
		transferList.add(cluster);
		GetJourneyReportDataTaskParams params = prepareGetJourneyReportDataTaskParams(transferList, 0);
    	GetJourneyReportDataTask task = new GetJourneyReportDataTask(
    			new GetJourneyReportDataTaskListener(position, cluster), params);
    	mGetJourneyReportDataTaskManager.addTask(task);
	}

	/**
	 * Delays the list-wide real-time fetch by MSG_GET_REAL_TIME_DATA_DELAYED_MILLIS; mHandler then
	 * calls getJourneyReportList.
	 */
	private void sendGetJourneyReportDataMsg() {
	     Message msg = new Message();
	     msg.what = MSG_GET_REAL_TIME_DATA;
	     mHandler.sendMessageDelayed(msg,
	                MSG_GET_REAL_TIME_DATA_DELAYED_MILLIS);
	}
    
	/**
	 * Re-runs the search with the stored sort. Before any time is picked the time moves to now;
	 * after a pick such as 18:00, the refresh keeps 18:00.
	 */
	public void onRfresh(View view) {
		if (isFromTransferTab) {
			resetTime();
		}
		int rc = AbbusApplication.getInstance().getSettingsManager().getLastTransferSearchSortType();
		if (isOnline()) {
			timeSelector.setVisibility(View.VISIBLE);
		}
		search(mStateHolder.mStartPOI,mStateHolder.mEndPOI, null, getCurrentTime(), rc);
	}
	
	/**
	 * Asks for one result per line and in total, with no interval level and no user info.
	 */
	private GetJourneyReportDataTaskParams prepareGetJourneyReportDataTaskParams(ArrayList<BusClusterData> transferList, int i) {
		GetJourneyReportDataTaskParams params = new GetJourneyReportDataTaskParams();
		params.mCity = AbbusApplication.getInstance().getSettingsManager().getCity();
		params.mStationAndLineNameStr = getLineNameAndStationStr(transferList, i);
		params.mLimit = 1;
		params.mIntervalLevel = 0;
		params.mNeedUserInfo = 0;
		params.mTotalLimit = 1;
		return params;
	}
	/**
	 * Runs only when the app mode itself is online, not just forced. It starts one task per plan
	 * and keeps each in taskList; mGetJourneyReportListTask ends up holding the last one.
	 */
	private void getJourneyReportList() {
		if (AbbusApplication.getInstance().getSearchModeManager().isOnline()) {
			for (int i = 0; i < mStateHolder.data.transferList.size(); i ++) {
				GetJourneyReportDataTaskParams params = prepareGetJourneyReportDataTaskParams(mStateHolder.data.transferList, i);
				mGetJourneyReportListTask = new
						GetJourneyReportDataTask(new GetJourneyReportDataListTaskListener(), params);
				taskList.add(mGetJourneyReportListTask);
				mGetJourneyReportListTask.execute();
			}
		}else {
			return;
		}
		
	}
	
	/**
	 * Seconds since midnight as text, e.g. 8:30 gives 8*3600 + 30*60 = "30600".
	 */
	private String getCurrentTime() {
		return String.valueOf(mHour * 3600 + mMinute * 60); 
	}
	
	
	private BroadcastReceiver mSetHomeAddressSuccess = new BroadcastReceiver() {
		
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	
	/**
	 * Pairs the first segment's boarding station with each bus name, joined by ";": station S with
	 * buses L1 and L2 gives "S@L1;S@L2".
	 */
	private String getLineNameAndStationStr(ArrayList<BusClusterData> transferList, int position) {
		 StringBuilder sb = new StringBuilder();
		 BusClusterData busClusterData = transferList.get(position);
		 TransferList.BusSegmentData busSegmentData = busClusterData.segmentList.get(0);
		final  ArrayList<Bus> busList = busSegmentData.busList;
	    	int size = busList.size();
	    	for(int i = 0; i < size; i++){
	    		Bus bus = busSegmentData.busList.get(i);
	    		sb.append(busSegmentData.start).append("@").append(bus.name);
	    		if(i < size - 1){
	    			sb.append(";");
	    		}
	    	}
		return sb.toString();
	}
	
	private void setIsShowShade(boolean isShowShade) {
		// The shade preference defaults to true and is set to false once the user dismisses the
		// shade; commit writes it synchronously.
		SharedPreferences.Editor editor = AbbusApplication.getInstance().getSharedPreferences().edit();				
		editor.putBoolean("IS_SHOW_SHADE", isShowShade);
		editor.commit();
	}
	
	private boolean getIsShowShade() {
		return AbbusApplication.getInstance().getSharedPreferences().getBoolean("IS_SHOW_SHADE", true);
	}
}
