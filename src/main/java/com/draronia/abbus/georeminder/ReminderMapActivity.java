/*
 * Shows one reminder target on a map, with a circle at the configured reminder radius, and keeps
 * the user's position updated. onCreate needs either a retained StateHolder or an intent carrying
 * both EXTRA_TARGET and EXTRA_LOCATION. Without them it finishes before init, leaving mHandler and
 * mMapHelper null, which is why onDestroy checks both. A self-reposting task reads the latest
 * tracked location from ReminderManager every five seconds, and zoom runs once the map has loaded.
 * The StateHolder is handed back through onRetainNonConfigurationInstance so the target and
 * location survive a configuration change.
 */
package com.draronia.abbus.georeminder;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.draronia.abbus.app.AbbusSettings;
import com.draronia.abbus.app.baseactivity.BaseMapActivity;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.manager.SettingsManager;
import com.draronia.abbus.map.imp.MapHelper;
import com.draronia.abbus.maps.CircleOverlayData;
import com.draronia.abbus.maps.OverlayData;
import com.draronia.abbus.maps.WindowTitle;
import com.draronia.abbus.maps.WindowTitleSubTitleNarrow;
import com.draronia.abbus.types.GeoPoint;
import com.draronia.abbus.types.ReminderData;
import com.draronia.common.util.Utils;
import com.baidu.mapapi.map.MapView;

public class ReminderMapActivity extends BaseMapActivity {

	protected static final String TAG = "ReminderMapActivity";
	public static final String EXTRA_TARGET = "target_reminder";
	public static final String EXTRA_LOCATION = "user_current_location";

	protected static final long QUERY_LAST_LOCATION_INTERVAL = 5 * 1000;

	private Handler mHandler;
	private ReminderManager mRMManager;
	private SettingsManager mSettingsManager;
	private MapHelper mMapHelper;
	private StateHolder mStateHolder;

	/**
	 * The task reposts itself even when no location is found, so polling continues until onDestroy
	 * removes the callback.
	 */
	private Runnable mQueryLastLocationTask = new Runnable() {
		@Override
		public void run() {
			// 查询最新的位置
			Location Location = mRMManager.getLatestLocation();
			if (Location != null) {
				mStateHolder.setLocation(Location);
				updateLocation();
			}

			mHandler.postDelayed(mQueryLastLocationTask,
					QUERY_LAST_LOCATION_INTERVAL);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);

		// 初始化
		if (!initStateHolder()) {
			// 如果到这里，说明没有有效的引用传递进来，那么结束该activity
			finish();
		} else {
			// 开始工作
			init();
			// The steps run in this order because the map calls use the mMapHelper created in
			// initMap, and the handler used below is created in init.
			setTitle("提醒-" + mStateHolder.mTarget.getStopName());
			initMap();
			updateMap();

			// 定时查询最新位置
			mHandler.post(mQueryLastLocationTask);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void init() {
		mHandler = new Handler();
		mRMManager = AbbusApplication.getInstance().getReminderManager();
		mSettingsManager = AbbusApplication.getInstance().getSettingsManager();
	}

	private void updateMap() {
		// 清除上次的marker，然后重新添加提醒背景圆和目的marker
		clearAll();
		addBGCircle();
		addTarget();
	}

	/**
	 * Without a valid location, the map centres on the target at zoom level 14. Otherwise both
	 * points are converted with convertToBaiduGeoPoint1 and the view is fitted to span them.
	 */
	private void zoom() {
		if (!Utils.isValidLocation(mStateHolder.getLocation())) {
			// 定位无效，就以目的地为中心缩放即可
			setCentre();
			mMapHelper.setZoom(14);
		} else {
			GeoPoint target = Utils
					.convertToBaiduGeoPoint1(mStateHolder.mTarget
							.getLocation());
			GeoPoint myPostion = Utils.convertToBaiduGeoPoint1(mStateHolder
					.getLocation());
			mMapHelper.zoomToSpan(target.getLatitude(), target.getLongitude(),
					myPostion.getLatitude(), myPostion.getLongitude());
		}
	}

	private void setCentre() {
		GeoPoint target = Utils
				.convertToBaiduGeoPoint1(new GeoPoint(mStateHolder.mTarget
						.getCoordLat(), mStateHolder.mTarget.getCoordLong()));
		mMapHelper.setCenter(target);
	}

	private void addTarget() {
		OverlayData targetOverlay = new OverlayData();
		targetOverlay.mPosConverted = Utils
				.convertToBaiduGeoPoint1(new GeoPoint(
						mStateHolder.mTarget.getCoordLat(),
						mStateHolder.mTarget.getCoordLong()));
		targetOverlay.mIconOffsetY = 0.5f;
		targetOverlay.mIconResId = R.drawable.ic_reminder_map_target;
		// When the stop name equals the literal in this check, the info window adds a subtitle
		// line; any other name gets a window with only a title.
		if ("选定的位置".equals(mStateHolder.mTarget.getStopName())) {
			targetOverlay.setClickable(
					true,
					new WindowTitleSubTitleNarrow(mStateHolder.mTarget
							.getStopName(), "未知路段（不影响提醒）"));
		} else {
			targetOverlay
					.setClickable(true, new WindowTitle(
							mStateHolder.mTarget.getStopName()));
		}
		mMapHelper.addOverlay(targetOverlay);
		// 默认弹框
		mMapHelper.preClickMarker(targetOverlay);
	}

	private void addBGCircle() {
		CircleOverlayData circleOverlay = new CircleOverlayData();
		// The radius comes from the global distance setting index, not from the target's own
		// stored distance, and the index must lie within REMINDER_DISTANCE.
		int index = mSettingsManager.getReminderDistanceIndex();
		int distance = AbbusSettings.REMINDER_DISTANCE[index];
		circleOverlay.mRadius = distance;
		circleOverlay.mCentrePoint = Utils
				.convertToBaiduGeoPoint1(new GeoPoint(
						mStateHolder.mTarget.getCoordLat(),
						mStateHolder.mTarget.getCoordLong()));
		mMapHelper.addCircleOverlay(circleOverlay);
	}

	private void clearAll() {
		mMapHelper.clearAll();
	}

	private void updateLocation() {
		if (Utils.isValidLocation(mStateHolder.getLocation())) {
			mMapHelper.updateMyLocation(mStateHolder.getLocation());

		}
	}

	private boolean initStateHolder() {
		boolean isOK = false;

		Object o = getLastNonConfigurationInstance();
		// A retained StateHolder is preferred over the intent, so the target parcel is not read
		// again after a configuration change.
		if (o != null && o instanceof StateHolder) {
			mStateHolder = (StateHolder) o;
			isOK = true;
		} else {
			Intent intent = getIntent();
			if (intent.getExtras() != null
					&& intent.getExtras().containsKey(EXTRA_LOCATION)
					&& intent.getExtras().containsKey(EXTRA_TARGET)) {
				mStateHolder = new StateHolder();
				mStateHolder.mTarget = intent.getParcelableExtra(EXTRA_TARGET);
				mStateHolder.mLocation = intent
						.getParcelableExtra(EXTRA_LOCATION);
				isOK = true;
			}
		}
		return isOK;
	}

	private void initMap() {
		mMapView = (MapView) findViewById(R.id.mapView);
		mMapView.setVisibility(View.VISIBLE);
		mMapHelper = new MapHelper(mMapView);
		mMapHelper.setZoomEnable(true);
		mMapHelper.setMyLocationEnabled(true);
		mMapHelper.setLocateQuicklyEnabled(true);
		mMapHelper.setOnMapLoadedCallback(new MapHelper.OnABMapLoadedCallback() {

			@Override
			public void onMapLoaded() {
				zoom();
			}
		});
	}

	private static class StateHolder {
		private Location mLocation;
		public ReminderData mTarget;

		public Location getLocation() {
			return mLocation;
		}

		/**
		 * Stores a copy made with the Location copy constructor, so later changes to the caller's
		 * object do not alter the held state.
		 */
		public void setLocation(Location Location) {
			mLocation = new Location(Location);
		}

	}

	@Override
	protected void onDestroy() {
		// 没有有效数据时在初始化之前就已结束
		if (mHandler != null) {
			mHandler.removeCallbacks(mQueryLastLocationTask);
		}
		if (mMapHelper != null) {
			mMapHelper.onDestory();
		}
		super.onDestroy();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return mStateHolder;
	}
}
