/*
 * Shows the user's current position and the stations near it, either as a map with numbered
 * markers or as a text list that can be filtered. onCreate wires the views and posts a delayed
 * locate(). That call shows a countdown dialog carrying a LOCATE_FAILED message for mHandler and
 * asks the location client for an address. SearchLocationObserver receives the address and removes
 * that message, and both paths meet in dealLocateResult. On success a StationNearbyTask runs; its
 * listener stores mStationList and feeds both the map overlays and mNearbyInfoList. The search box
 * filters that list by line names, and the action bar toggles the view mode, which is saved in
 * SharedPreferences.
 */
package com.draronia.abbus.mylocation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draronia.abbus.app.UMengStatisticalUtil;
import com.draronia.abbus.app.baseactivity.BaseMapActivity;
import com.draronia.abbus.bean.VoiceEngine;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.config.ABLocalCityConfig;
import com.draronia.abbus.map.imp.MapHelper;
import com.draronia.abbus.maps.OverlayData;
import com.draronia.abbus.maps.WindowTitle;
import com.draronia.abbus.maps.WindowTitleSubTitleNarrow;
import com.draronia.abbus.station.Station;
import com.draronia.abbus.station.StationDetailActivity;
import com.draronia.abbus.station.StationList;
import com.draronia.abbus.station.StationNearByInfo;
import com.draronia.abbus.station.StationNearbyTask;
import com.draronia.abbus.station.StationSearchResult;
import com.draronia.abbus.types.Address;
import com.draronia.abbus.types.GeoPoint;
import com.draronia.abbus.util.UIUtils;
import com.draronia.abbus.widget.MyProgressDialog;
import com.draronia.common.location.Locator;
import com.draronia.common.location.LocatorListener;
import com.draronia.common.task.ProgressDialogTaskListener;
import com.draronia.common.util.ArrayUtils;
import com.draronia.common.util.CoorTrans;
import com.draronia.common.util.Device;
import com.draronia.common.util.NotificationsUtil;
import com.draronia.common.util.StringUtils;
import com.draronia.common.util.Utils;
import com.draronia.common.widget.BaseGroupAdapter;
import com.draronia.common.widget.OnActionClickListener;
import com.baidu.mapapi.map.MapView;
import com.eltanix.ui.QianyuUICommon;

import java.util.ArrayList;
import java.util.List;

public class MyLocationActivity extends BaseMapActivity implements
		MapHelper.OnABPopWindownClickListener {

	/**
	 * The "what" of the message handed to the countdown dialog. The same value is removed in
	 * onReceiveAddress and onDestroy, so a pending timeout cannot report failure after a real
	 * result or after the activity is gone.
	 */
	private static final int LOCATE_FAILED = 0;

	public static final String STATION_NEED_RESULT = "com.draronia.abbusV2.STATION_NEED_RESULT";

	/**
	 * Passed to the voice engine and matched again in onActivityResult to pick out the recognised
	 * keyword.
	 */
	public static final int REQUEST_VOICE_CODE = 300;

	/**
	 * Used as the "name" extra, as the marker bubble prefix and as the fallback for mMyAddress
	 * when no detailed address exists. That fallback keeps rebackTransferTab's empty-address check
	 * from failing after a successful fix.
	 */
	public static final String LOC_TEXT = "当前位置";

	private FrameLayout mMyLocationMapShowFl;
	private TextView mMyLocationTv;
	private RelativeLayout mMyLocationTextShowRl;
	private TextView mMyLocationTv_text;
	private ListView mListView_text;
	private LinearLayout mLocateFailMsgLl;
	private StationList mStationList;
	private String mMyAddress;

	private MapHelper mMapHelper;
	private SharedPreferences mSp;
	private String mMylocationShowWay;

	/**
	 * The preference key holding one of the two values below; init falls back to text mode when
	 * nothing is stored.
	 */
	public static final String MY_LOCATIONE_SHOW_WAY = "my_location_show_way";
	public static final String MY_LOCATIONE_SHOW_MAP = "my_location_show_map";
	public static final String MY_LOCATIONE_SHOW_TEXT = "my_location_show_text";
	/**
	 * Set only by a successful onReceiveAddress. startSearch and rebackTransferTab do nothing
	 * useful while it is null.
	 */
	private Location mMyLocation;
	/**
	 * Overlays from the last station result, kept so the map-loaded callback can still zoom to
	 * them if the map finishes loading after the result arrived.
	 */
	private List<OverlayData> mOverlayDatas;

	private ProgressDialog mProgressDialog;

	private MyProgressDialog mMyProgressDialog;

	/**
	 * The full, unfiltered list built by ensureTextShow. The adapter copies from it, so filtering
	 * never changes this list.
	 */
	private ArrayList<StationNearByInfo> mNearbyInfoList;

	private NearbyListAdapter nListAdapter;
	private boolean mIS_FROM_STATION_SEARCHTAB;
	private EditText mEditStation;
	/**
	 * The current search text, written by the text watcher and read by initRefreshData and by the
	 * adapter's getView for highlighting.
	 */
	private String bottomSearchStr = "";
	private VoiceEngine mVoiceEngine;
	private View mVoiceView;
	private TextView mLocationSearchText;
	private RelativeLayout rlSearchInput;
	private View tvNoStation;
	private LinearLayout llSearchInput;

	private SearchLocationObserver mSearchLocationObserver = new SearchLocationObserver();
	private StationNearbyTask mStationSearchTask;
	double minLat = Double.MAX_VALUE;
	double minLng = Double.MAX_VALUE;

	double maxLat = 0;
	double maxLng = 0;

	/**
	 * Runs on the thread that created the activity. MyProgressDialog is built with it, and it
	 * turns LOCATE_FAILED into a failed locate result.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOCATE_FAILED:
				dealLocateResult(false);
				break;
			}
		}
	};
	/**
	 * Returns false so the list still receives the touch for scrolling and item clicks after the
	 * keyboard is hidden.
	 */
	View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			UIUtils.dismissInputmethod(MyLocationActivity.this);
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		minLat = Double.MAX_VALUE;
		minLng = Double.MAX_VALUE;
		setContentView(R.layout.activity_my_location);
		findView();
		setTitle(R.string.myLocation);
		init();
		initBaiduMap();
		ensureUi();
		setListener();
		// The flag defaults to false; it decides whether rebackTransferTab broadcasts the location
		// or returns it as the activity result.
		try {
			Intent intent = getIntent();
			mIS_FROM_STATION_SEARCHTAB = intent.getBooleanExtra(
					"IS_FROM_STATION_SEARCHTAB", false);
		} catch (Exception e) {

		}
		// Locating starts 200 ms after creation. onDestroy removes this runnable so it cannot fire
		// after the activity is destroyed.
		mHandler.postDelayed(mDealRequestTask, 200L);
	}

	private void initBaiduMap() {

		this.mMapHelper = new MapHelper(mMapView);
		mMapHelper.setOnPopClickListener(this);

		// This covers stations that arrive before the map is ready; ensureMapShow also zooms
		// directly for the opposite order.
		mMapHelper.setOnMapLoadedCallback(new MapHelper.OnABMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				zoomToSpan();
			}
		});

	}

	@Override
	public void onPopClick(Bundle bundle) {

		// Station markers carry "index", a zero-based position in mStationList. The
		// current-position marker carries "current_pos", and a click on it does nothing.
		if (bundle == null) {
			return;
		}
		if (bundle.containsKey("index")) {
			int stationIndex = bundle.getInt("index");
			gotoStationDetailActivity(stationIndex);
		} else if (bundle.containsKey("current_pos")) {

		}
	}

	private void zoomToSpan() {

		if (mOverlayDatas != null) {
			mMapHelper.zoomToSpan(mOverlayDatas);
		}
	}

	/**
	 * Must run before ensureUi, which reads mMylocationShowWay.
	 */
	protected void init() {
		mSp = getSharedPreferences("config", Context.MODE_PRIVATE);
		mMylocationShowWay = mSp.getString(MY_LOCATIONE_SHOW_WAY,
				MY_LOCATIONE_SHOW_TEXT);
		mMyProgressDialog = new MyProgressDialog(mHandler);
	}

	@Override
	protected void onDestroy() {
		// Detaching the location listeners and cancelling the station task keeps their callbacks
		// from touching views after destruction.
		mMapHelper.onDestory();
		mHandler.removeMessages(LOCATE_FAILED);
		mHandler.removeCallbacks(mDealRequestTask);
		AbbusApplication.getInstance().getLocationClient().removeAllListeners();
		if (mStationSearchTask != null) {
			mStationSearchTask.cancel(true);
		}
		UIUtils.dismissInputmethod(this);
		super.onDestroy();

	}

	private void findView() {
		mMyLocationMapShowFl = (FrameLayout) findViewById(R.id.myLocationMapShowFl);
		mMyLocationTv = (TextView) findViewById(R.id.myLocationTv);

		// mMapView is inherited from BaseMapActivity. It must be assigned here, because
		// initBaiduMap builds MapHelper around it.
		mMapView = (MapView) findViewById(R.id.mapView);
		mMyLocationTextShowRl = (RelativeLayout) findViewById(R.id.myLocationTextShowRl);
		mMyLocationTv_text = (TextView) findViewById(R.id.myLocationTv_text);
		mListView_text = (ListView) findViewById(R.id.listView_text);
		mLocateFailMsgLl = (LinearLayout) findViewById(R.id.locateFailMsgLl);
		mVoiceEngine = AbbusApplication.getInstance().getVoiceEngine(this);
		mEditStation = (EditText) findViewById(R.id.edit_station);
		// The watcher dereferences nListAdapter, which exists only after the first successful
		// station search.
		mEditStation.addTextChangedListener(mStationEditTextWatcher);
		mVoiceView = findViewById(R.id.voice);
		mLocationSearchText = (TextView) findViewById(R.id.tv_myLocation_searchText);
		this.rlSearchInput = (RelativeLayout) findViewById(R.id.rl_search_input);
		this.tvNoStation = findViewById(R.id.tv_no_station);
		this.llSearchInput = (LinearLayout) findViewById(R.id.ll_myLocation_searchInput);
	}

	private void setListener() {

		mLocationSearchText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UMengStatisticalUtil.onEvent(MyLocationActivity.this,
						"EVENT_ID_NEARBY_STATION_QUICK_SEARCH");

				onSearchTextClick(v);
			}
		});
		// 触摸列表时隐藏输入法
		mListView_text.setOnTouchListener(mOnTouchListener);

	}

	/**
	 * The action button always names the other mode: map mode offers "text" and text mode offers
	 * "map". mOnActionClickListener handles both.
	 */
	private void ensureUi() {
		if (MY_LOCATIONE_SHOW_MAP.equals(mMylocationShowWay)) {
			mMyLocationMapShowFl.setVisibility(View.VISIBLE);
			mMyLocationTextShowRl.setVisibility(View.GONE);
			addActionBarButton("text", R.drawable.ic_text, R.string.text);
			setOnActionClickListener(mOnActionClickListener);
		} else {
			mMyLocationMapShowFl.setVisibility(View.GONE);
			mMyLocationTextShowRl.setVisibility(View.VISIBLE);
			addActionBarButton("map", R.drawable.ic_map, R.string.map);
			setOnActionClickListener(mOnActionClickListener);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);

	}

	private OnActionClickListener mOnActionClickListener = new OnActionClickListener() {

		@Override
		public void onClickAction(String action, int stringResId) {
			// Each toggle swaps the button, flips the two containers and commits the new mode, so
			// the next launch opens in the same view.
			if ("text".equals(action)) {
				addActionBarButton("map", R.drawable.ic_map, R.string.map);
				setOnActionClickListener(mOnActionClickListener);
				mMyLocationMapShowFl.setVisibility(View.GONE);
				mMyLocationTextShowRl.setVisibility(View.VISIBLE);
				SharedPreferences.Editor editor = mSp.edit();
				editor.putString(MY_LOCATIONE_SHOW_WAY, MY_LOCATIONE_SHOW_TEXT);
				editor.commit();
			} else if ("setstart".equals(action)) {
				// When the search mode manager reports mode 1, only a toast is shown and nothing
				// is returned to the caller.
				if (1 == AbbusApplication.getInstance().getSearchModeManager()
						.getSearchMode()) {
					UIUtils.showShortToast(MyLocationActivity.this,
							R.string.prompt_switch_search_mode_msg);
					return;
				}
				rebackTransferTab();
			} else if ("map".equals(action)) {
				addActionBarButton("text", R.drawable.ic_text, R.string.text);
				setOnActionClickListener(mOnActionClickListener);
				mMyLocationMapShowFl.setVisibility(View.VISIBLE);
				mMyLocationTextShowRl.setVisibility(View.GONE);
				SharedPreferences.Editor editor = mSp.edit();
				editor.putString(MY_LOCATIONE_SHOW_WAY, MY_LOCATIONE_SHOW_MAP);
				editor.commit();
			}
		}
	};

	public void onVoiceClick(View v) {
		if (mVoiceEngine != null) {
			mVoiceEngine.voiceInput(REQUEST_VOICE_CODE);
		}
	}

	/**
	 * Clearing the text fires the watcher, which restores the full list in the adapter.
	 */
	public void onCancelClick(View v) {
		this.mLocationSearchText.setVisibility(View.VISIBLE);
		this.rlSearchInput.setVisibility(View.GONE);
		this.mEditStation.setText("");
		UIUtils.dismissInputmethod(this);
	}

	public void onSearchTextClick(View v) {
		// The search box opens only after nearby stations have loaded, which also ensures
		// nListAdapter exists before typing reaches the watcher.
		if (mNearbyInfoList == null || mNearbyInfoList.isEmpty()) {
			return;
		}
		this.mLocationSearchText.setVisibility(View.GONE);
		this.rlSearchInput.setVisibility(View.VISIBLE);
		mEditStation.setFocusable(true);
		mEditStation.requestFocusFromTouch();
		UIUtils.showInputmethod(mEditStation);
	}

	private Runnable mDealRequestTask = new Runnable() {
		@Override
		public void run() {
			locate();
		}
	};

	/**
	 * 底部搜索栏被操作监听器
	 */
	private TextWatcher mStationEditTextWatcher = new TextWatcher() {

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

			// Empty text restores the full list and the voice button. Whitespace-only text also
			// shows the full list but hides the voice button. Any other text is filtered through
			// initRefreshData, and the "no station" view appears when nothing matches.
			bottomSearchStr = s.toString();
			tvNoStation.setVisibility(View.GONE);
			if (TextUtils.isEmpty(s.toString())) {
				mVoiceView.setVisibility(View.VISIBLE);
				nListAdapter.refresh(mNearbyInfoList);
				tvNoStation.setVisibility(View.GONE);
				return;
			} else {
				mVoiceView.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(bottomSearchStr.trim())) {
				ArrayList<StationNearByInfo> list = initRefreshData();
				nListAdapter.refresh(list);
				if (list.isEmpty()) {
					tvNoStation.setVisibility(View.VISIBLE);
				}
			} else {
				nListAdapter.refresh(mNearbyInfoList);
				tvNoStation.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Keeps the stations whose unsorted nearby-line string contains the trimmed query. A longer
	 * query that starts or ends with a comma loses every comma: "1,2," becomes "12". A lone "," is
	 * kept as typed, and "1,2" is left unchanged.
	 */
	private ArrayList<StationNearByInfo> initRefreshData() {
		ArrayList<StationNearByInfo> newList = new ArrayList<StationNearByInfo>();
		for (StationNearByInfo snbi : mNearbyInfoList) {
			String defaultName;
			if (bottomSearchStr.trim().length() == 1) {
				defaultName = bottomSearchStr.trim();
			} else {
				if (bottomSearchStr.trim().endsWith(",")
						|| bottomSearchStr.trim().startsWith(",")) {
					defaultName = bottomSearchStr.trim().replace(",", "");
				} else {
					defaultName = bottomSearchStr.trim();
				}
			}
			if (snbi.getNearbyLine(false) != null
					&& snbi.getNearbyLine(false).contains(defaultName))

			{
				newList.add(snbi);
			}
		}
		return newList;
	}

	private void ensureMyLocationView(boolean isLocateSuccess) {
		// Any exception while reading the address detail leaves mMyAddress unchanged.
		// showMyLocation runs before the fallback below, so the marker title uses the raw address.
		if (isLocateSuccess) {
			llSearchInput.setVisibility(View.VISIBLE);
			mLocateFailMsgLl.setVisibility(View.GONE);
			try {
				mMyAddress = AbbusApplication.getInstance()
						.getRealLocationCityManager().getAddress().getDetail();
			} catch (Exception e) {
			}
			showMyLocation();
			if (StringUtils.isStringEmpty(mMyAddress)
					|| "我的家".equals(mMyAddress)) {
				mMyAddress = LOC_TEXT;
				mMyLocationTv.setText(R.string.locateSuccess);
				mMyLocationTv_text.setText(R.string.locateSuccess);
			} else {
				mMyLocationTv.setText("当前位置：" + mMyAddress);
				mMyLocationTv_text.setText("当前位置：" + mMyAddress);
			}

		} else {
			// INVISIBLE rather than GONE keeps the search bar's space in the layout.
			mMyLocationTv.setText(R.string.locateFail);
			mMyLocationTv_text.setText(R.string.locateFail);
			mLocateFailMsgLl.setVisibility(View.VISIBLE);
			llSearchInput.setVisibility(View.INVISIBLE);
		}
	}

	private void showMyLocation() {
		// The bubble shows the label alone, or the label plus "：" and the address when a usable
		// address exists. The "current_pos" key is what onPopClick checks to ignore clicks on this
		// marker.
		String address = LOC_TEXT;
		if (!StringUtils.isStringEmpty(mMyAddress)
				&& !"我的家".equals(mMyAddress)) {
			address += "：" + mMyAddress;
		}

		OverlayData data = new OverlayData();
		data.mIconResId = R.drawable.ic_my_location;
		data.mPosConverted = Utils.convertToBaiduGeoPoint1(mMyLocation);
		data.mBundle = new Bundle();
		data.mBundle.putString("current_pos", LOC_TEXT);
		data.setClickable(true, new WindowTitle(address));
		mMapHelper.addOverlay(data);
		mMapHelper.preClickMarker(data);
	}

	private void showBalloonView() {

	}

	private void locate() {
		// Without a network only a toast appears: no dialog and no request, so no failure dialog
		// follows either.
		if (Device.isNetWorkValid()) {
			Message msg = new Message();
			msg.what = LOCATE_FAILED;
			popupLocatingProcessDialog(msg);
			AbbusApplication.getInstance().getLocationClient()
					.requestAddress(mSearchLocationObserver);
		} else {
			UIUtils.showShortToast(this, R.string.check_net_work);
		}
	}

	private void popupLocatingProcessDialog(Message finallyMessage) {
		mProgressDialog = mMyProgressDialog.showCountDownProgressDialog(this,
				R.string.locate, R.string.locating,
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg) {
						AbbusApplication.getInstance().getLocationClient()
								.removeAllListeners();
					}
				}, finallyMessage);
	}

	private class SearchLocationObserver implements LocatorListener {

		@Override
		public void onError() {

		}

		@Override
		public void onReceiveLocation(Location location, Locator locator) {

		}

		@Override
		public void onReceiveAddress(Location location, Address address) {
			// The pending timeout is removed first so a reply is not followed by a second, failed
			// result.
			mHandler.removeMessages(LOCATE_FAILED);

			// Success needs a non-null location and an address whose city exists in the local city
			// config. A fix in an unsupported city counts as a failure.
			boolean isLocateSuccess = ((address != null && ABLocalCityConfig
					.isLocateCityExist(address.getCity())) && location != null);
			if (isLocateSuccess) {
				mMyLocation = location;
				dealLocateResult(true);
			} else {
				dealLocateResult(false);
			}

		}
	}

	/**
	 * Reached from both the observer and the timeout. It dismisses the dialog and detaches the
	 * listeners before updating the views.
	 */
	public void dealLocateResult(boolean isLocateSuccess) {
		mMyProgressDialog.dismissProgressDialog(mProgressDialog);
		AbbusApplication.getInstance().getLocationClient().removeAllListeners();
		if (isLocateSuccess) {
			ensureMyLocationView(true);
			preStartSearch();
		} else {
			ensureMyLocationView(false);
			popupLocateFailedDialog();
		}
	}

	private class StationNearbyTaskListener extends
			ProgressDialogTaskListener<StationSearchResult> {

		public StationNearbyTaskListener(Activity act, int titleRes, int msgRes) {
			super(act, titleRes, msgRes);
		}

		@Override
		protected void processResult(StationSearchResult result) {
			if (result != null) {
				mStationList = result.mData;
				dealRequestSuccess();
			}
		}

		@Override
		public void onCancel(DialogInterface dialog) {
		}
	}

	private void popupLocateFailedDialog() {
		// The positive button, labelled as cancel, only closes the dialog; the negative button
		// runs locate again.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("当前位置定位失败，重新定位？")
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setNegativeButton("重新定位",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								locate();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void preStartSearch() {
		startSearch();
	}

	private void startSearch() {
		if (mMyLocation == null) {
			return;
		}

		// Any earlier task is cancelled before a new one replaces it in mStationSearchTask.
		if (mStationSearchTask != null) {
			mStationSearchTask.cancel(true);
		}

		mStationSearchTask = new StationNearbyTask(
				new StationNearbyTaskListener(this, R.string.get_nearby_station,
						R.string.loading), mMyLocation, 1, 0);
		mStationSearchTask.execute(new Void[0]);
	}

	public void dealRequestFail(Exception e) {
		NotificationsUtil.ToastReasonForFailure(this, e);
		ensureMyLocationView(false);
	}

	public void dealRequestSuccess() {
		ensureMapShow();
		ensureTextShow();
		showBalloonView();
	}

	private void rebackTransferTab(Station station) {
		final Intent intent = new Intent();
		intent.putExtra("name", station.mStationName);
		intent.putExtra("xy", station.xy);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	private void rebackTransferTab(StationList.LandMark landmark) {
		final Intent intent = new Intent();
		intent.putExtra("name", landmark.name);
		// The "xy" extra is the landmark's x and y joined by a comma.
		intent.putExtra("xy", (landmark.x + "," + landmark.y).trim());
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * Both branches return LOC_TEXT as "name" and the two CoorTrans-encoded strings of longitude
	 * and latitude, joined by a comma, as "xy". From the station search tab this goes out as a
	 * broadcast; otherwise it is the activity result.
	 */
	private void rebackTransferTab() {
		if (StringUtils.isStringEmpty(mMyAddress)) {
			UIUtils.showShortToast(this, R.string.locateFail);
			return;
		}

		if (this.mMyLocation != null) {
			final Intent intent = new Intent();
			if (mIS_FROM_STATION_SEARCHTAB) {
				intent.putExtra("name", LOC_TEXT);
				CoorTrans coor = new CoorTrans();
				String[] s = coor.encode(new double[] {
						mMyLocation.getLongitude(), mMyLocation.getLatitude() });
				intent.putExtra("xy", s[0] + "," + s[1]);
				intent.setAction("ACTION_REFRESH_LOCATON_SEARCH_MODE");
				sendBroadcast(intent);
			} else {
				intent.putExtra("name", LOC_TEXT);
				CoorTrans coor = new CoorTrans();
				String[] s = coor.encode(new double[] {
						mMyLocation.getLongitude(), mMyLocation.getLatitude() });
				intent.putExtra("xy", s[0] + "," + s[1]);
				setResult(Activity.RESULT_OK, intent);
			}

			finish();

		} else {
			UIUtils.showShortToast(this, R.string.locateFail);
		}
	}

	private void gotoStationDetailActivity(int stationIndex) {
		Intent intent = new Intent(this, StationDetailActivity.class);
		// stationIndex is zero-based, and the whole list travels with it so the detail screen can
		// look the station up.
		intent.putExtra("com.draronia.abbusV2.STATION_INDEX", stationIndex);
		intent.putExtra("com.draronia.abbusV2.STATION_LIST", mStationList);
		startActivity(intent);
	}

	private void ensureMapShow() {
		if (mMapView == null) {
			return;
		}

		// Overlays are added even in text mode, because the map container is only hidden.
		mOverlayDatas = prepareStations();
		mMapHelper.addOverlays(mOverlayDatas);
		zoomToSpan();
	}

	/**
	 * Markers are numbered from 1 while the bundle index is zero-based: the third station gets
	 * label "3" and index 2. The decoded xy[1] becomes latitude and xy[0] longitude, in integer
	 * micro-degrees, so 39.9 becomes 39900000. Type 0 gets the bus marker and any other type the
	 * subway marker.
	 */
	private List<OverlayData> prepareStations() {
		int stationIndex = 0;
		List<OverlayData> overlayDatas = new ArrayList<OverlayData>();
		if (isStationListEmpty()) {
			return overlayDatas;
		}

		for (Station station : mStationList.stationlist) {
			OverlayData data = new OverlayData();
			stationIndex++;

			CoorTrans coor = new CoorTrans();
			String s[] = station.xy.split(",");
			double[] xy = coor.decode(s);
			GeoPoint gcj_point = new GeoPoint((int) (xy[1] * 1e6),
					(int) (xy[0] * 1e6));

			data.mPosConverted = Utils.convertToBaiduGeoPoint1(gcj_point);
			Bitmap stationBmp = UIUtils.writeOnDrawable(this, station
					.getType() == 0 ? R.drawable.map_marker_bus
					: R.drawable.map_marker_subway, String.valueOf(stationIndex));
			data.mIcon = stationBmp;
			data.mBundle = new Bundle();
			data.mBundle.putInt("index", stationIndex - 1);

			WindowTitleSubTitleNarrow windowCreator = new WindowTitleSubTitleNarrow(
					"站点：", station.mStationName,
					R.drawable.icon_arrow_goto_statin_detail);

			data.setClickable(true, windowCreator);

			overlayDatas.add(data);
		}

		return overlayDatas;
	}

	private void ensureTextShow() {

		// mStationList must be non-null here; it is set in processResult just before this runs.
		if (mStationList.stationlist.isEmpty()) {
			mLocateFailMsgLl.setVisibility(View.VISIBLE);
			llSearchInput.setVisibility(View.INVISIBLE);
		} else {
			mLocateFailMsgLl.setVisibility(View.GONE);
			this.llSearchInput.setVisibility(View.VISIBLE);
		}

		// Each entry's position i matches the station's index in mStationList, which item clicks
		// pass on to the detail screen.
		mNearbyInfoList = new ArrayList<StationNearByInfo>();
		for (int i = 0; i < mStationList.stationlist.size(); i++) {

			StationNearByInfo snbi = new StationNearByInfo(i,
					mStationList.stationlist.get(i), mMyLocation);
			mNearbyInfoList.add(snbi);
		}

		if (nListAdapter == null) {
			nListAdapter = new NearbyListAdapter(this);
			nListAdapter.refresh(mNearbyInfoList);
			UIUtils.setupListViewAdapter(mListView_text, nListAdapter,
					mOnItemClickListener);
		} else {
			nListAdapter.notifyDataSetChanged();
		}
	}

	class StationInfo {
		public float mDistance;
		public float mBearing;
	}

	private boolean isStationListEmpty() {
		// Null-safe check for both the result and its station list.
		return mStationList == null || ArrayUtils.isEmpty(mStationList.stationlist);
	}

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			StationNearByInfo snbi = (StationNearByInfo) parent
					.getItemAtPosition(position);
			// getPosition returns the index given in ensureTextShow, so clicks stay correct on a
			// filtered list.
			gotoStationDetailActivity(snbi.getPosition());

		}
	};

	class NearbyListAdapter extends BaseGroupAdapter<StationNearByInfo> {
		/**
		 * A private copy, so a refresh with a filtered list never alters mNearbyInfoList.
		 */
		private ArrayList<StationNearByInfo> mSNearbyInfoList = new ArrayList<StationNearByInfo>();
		private Context ctx;

		public NearbyListAdapter(Context context) {
			super(context);
			ctx = context;
		}

		public void refresh(ArrayList<StationNearByInfo> newNearbyInfoList) {
			mSNearbyInfoList.clear();
			mSNearbyInfoList.addAll(newNearbyInfoList);
			setGroup(mSNearbyInfoList);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			StationNearByInfo info = mSNearbyInfoList.get(position);

			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(ctx).inflate(
						R.layout.panel_nearby_station_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String stationName = info.getStationName() + "-"
					+ (info.getType() == 0 ? "公交站" : "地铁站");
			// The type suffix, such as "-公交站", is drawn in gray after the station name.
			UIUtils.setHightLightText(holder.tvStationName,
					Color.GRAY,
					stationName,
					"-" + (info.getType() == 0 ? "公交站" : "地铁站"));
			holder.tvStationMeter.setText(info.getStationDistance());
			if (TextUtils.isEmpty(bottomSearchStr.trim())) {
				holder.tvNearbyStation.setText(info.getNearbyLine(true));
			} else {
				// With a query, info.sort is called with it before the unsorted line string is
				// read, and every occurrence of the query is highlighted in red.
				info.sort(bottomSearchStr.trim());
				UIUtils.setHightLightText(holder.tvNearbyStation,
						Color.RED,
						info.getNearbyLine(false),
						bottomSearchStr.trim());
			}
			return convertView;
		}

		private class ViewHolder {
			TextView tvStationMeter;
			TextView tvStationName;
			TextView tvNearbyStation;

			public ViewHolder(View v) {
				tvStationMeter = ((TextView) v
						.findViewById(R.id.tv_item_station_meter));
				tvStationName = ((TextView) v
						.findViewById(R.id.tv_item_station_name));
				tvNearbyStation = ((TextView) v
						.findViewById(R.id.tv_item_nearby_station));

			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Accepts the standard RESULT_OK or the voice UI's own OK code. Setting the keyword into
		// the search box triggers filtering through the watcher.
		if (resultCode == Activity.RESULT_OK
				|| resultCode == QianyuUICommon.SR_RESULT_OK) {
			switch (requestCode) {
			case REQUEST_VOICE_CODE:
				String keyword = mVoiceEngine.getResult(resultCode, data);
				mEditStation.setText(keyword);
				break;
			}
		}
	}
}
