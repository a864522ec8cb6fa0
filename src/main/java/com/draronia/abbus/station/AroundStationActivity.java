/*
 * Shows bus stations near the device's position in a list, where each row has a pointer that turns
 * with the compass. onCreate uses the location client's last location if there is one. Otherwise
 * it asks for a fresh fix and arms a delayed LOCATE_FAILED message that opens a retry dialog. Both
 * paths reach preStartSearch and then a StationNearbyTask. The task's listener stores the
 * StationList, fills mStationBearing with each station's distance and bearing in list order, and
 * builds a StationListAdapter that reads those values by row position. Tapping a station either
 * returns it to the caller or opens its detail page.
 */
package com.draronia.abbus.station;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draronia.abbus.app.baseactivity.BaseActivity;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.manager.RealLocationCityManager;
import com.draronia.abbus.types.Address;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.location.Locator;
import com.draronia.common.location.LocatorListener;
import com.draronia.common.task.TaskListener;
import com.draronia.common.util.ArrayUtils;
import com.draronia.common.util.CoorTrans;
import com.draronia.common.util.Device;
import com.draronia.common.util.NotificationsUtil;
import com.draronia.common.widget.BaseGroupAdapter;
import com.draronia.common.widget.OnActionClickListener;
import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class AroundStationActivity extends BaseActivity {

	/**
	 * Boolean extra. When true, a tapped station is handed back as this activity's result instead
	 * of opening its detail page, and the map screen receives the same flag.
	 */
	public static final String STATION_NEED_RESULT = "com.draronia.abbusV2.STATION_NEED_RESULT";
	/**
	 * String extra; this activity only stores it and forwards it to the map screen.
	 */
	public static final String ACTION_TITLE = "ACTION_TITLE";

	private ListView mListView;
	private TextView mTitleView;
	private ViewGroup mTitlePanle;

	private StationList mStationList;
	private StationNearbyTask mStationSearchTask;
	private StationListAdapter mListAdapter;

	/**
	 * Wait of 10 * 1000 ms (10 s) for a fresh fix before LOCATE_FAILED fires and the retry dialog
	 * appears.
	 */
	private long delayMillis = 10 * 1000;
	private static final int LOCATE_FAILED = 9999;

	private static final int REQUEST_MAP = 100;

	private boolean mIsNeedResult;

	private String mActionTitle;

	/**
	 * True between onResume and onPause, so an adapter built later by the search task knows
	 * whether to start the orientation sensor right away.
	 */
	private boolean mIsResumed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_around_station);

		Intent intent = getIntent();
		mIsNeedResult = intent.getBooleanExtra(STATION_NEED_RESULT, false);
		mActionTitle = intent.getStringExtra(ACTION_TITLE);
		initView();

		setTitle(R.string.nearby_station);
		addActionBarButton("map", R.drawable.ic_map, R.string.map);
		setOnActionClickListener(mOnActionClickListener);

		// The progress indicator stays until the search task completes, the network check fails,
		// or the user dismisses the retry dialog.
		showActionBarProgress();

		Location location = AbbusApplication.getInstance().getLocationClient()
				.getLastLocation();
		if (location != null) {
			preStartSearch(location, true);
		} else {
			requestAddress();

		}

	}

	/**
	 * Arms the timeout before requesting a fix; the observer removes the timeout when a non-null
	 * location arrives. Without a network it does neither, and ends the wait with the station
	 * count title.
	 */
	private void requestAddress() {
		if (Device.isNetWorkValid()) {
			Message msg = new Message();
			msg.what = LOCATE_FAILED;
			mHandler.sendMessageDelayed(msg, delayMillis);
			AbbusApplication.getInstance().getLocationClient()
					.requestAddress(mSearchLocationObserver);
		} else {
			UIUtils.showShortToast(this, R.string.check_net_work);
			hideActionBarProgress();
			setTitle();
		}
	}

	/**
	 * One button ends the wait and shows the title with the current count. The other calls
	 * requestAddress again, which re-arms the 10-second timeout.
	 */
	private void popupLocateFailed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("查询附近站点定位失败，重新定位？")
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						hideActionBarProgress();
						setTitle();

					}
				})
				.setNegativeButton("重新定位",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								requestAddress();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private SearchLocationObserver mSearchLocationObserver = new SearchLocationObserver();

	@SuppressWarnings("unused")
	private class SearchLocationObserver implements LocatorListener {

		private Location mLocation;

		@Override
		public void onReceiveAddress(Location location, Address address) {
		}

		@Override
		public void onReceiveLocation(Location location, Locator locator) {
			if (location != null) {
				mHandler.removeMessages(LOCATE_FAILED);
				this.mLocation = location;
				// false marks a fresh fix, as opposed to the cached one used in onCreate.
				preStartSearch(this.mLocation, false);

			}

		}

		@Override
		public void onError() {

		}
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.listView);

		mTitleView = (TextView) findViewById(R.id.title);
		mTitlePanle = (ViewGroup) findViewById(R.id.title_panel);

	}

	@Override
	protected void onDestroy() {
		// Clears the pending timeout, detaches the location client's listeners and cancels any
		// running search before the activity goes away.
		mHandler.removeMessages(LOCATE_FAILED);
		AbbusApplication.getInstance().getLocationClient()
				.removeAllListeners();
		if (mStationSearchTask != null) {
			mStationSearchTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mIsResumed = true;
		if (mListAdapter != null) {
			mListAdapter.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mIsResumed = false;
		if (mListAdapter != null) {
			mListAdapter.stop();
		}
	}

	/**
	 * Handles only LOCATE_FAILED, which is posted by requestAddress and removed once a location
	 * arrives or the activity is destroyed.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOCATE_FAILED:
				popupLocateFailed();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Holds one entry per station in mStationList.stationlist, in the same order, so the adapter
	 * can look up distance and bearing by row position.
	 */
	private List<StationInfo> mStationBearing = new ArrayList<StationInfo>();

	/**
	 * Relays the map screen's outcome. RESULT_OK passes its data on as this activity's result and
	 * closes; RESULT_CANCELED also closes; any other code leaves the list open.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_MAP:
			if (resultCode == RESULT_OK) {

				setResult(RESULT_OK, data);
				finish();
			} else if (resultCode == RESULT_CANCELED) {
				finish();
			}
			break;
		}
	}

	/**
	 * Location.distanceBetween writes meters into results[0] and the initial bearing in degrees
	 * into results[1]. The call passes val[1] as latitude and val[0] as longitude of the decoded
	 * xy pair. For example, a station 500 m due east gives a distance near 500 and a bearing near
	 * 90.
	 */
	private void initStationBearing(double lat, double lng) {
		mStationBearing.clear();
		for (Station stat : mStationList.stationlist) {
			float results[] = new float[2];
			double[] val = new CoorTrans().decode(stat.xy.split(","));
			Location.distanceBetween(lat, lng, val[1], val[0], results);
			float distance = results[0];
			float degree = results[1];

			StationInfo si = new StationInfo();
			si.mBearing = degree;
			si.mDistance = distance;
			mStationBearing.add(si);
		}
	}

	private void preStartSearch(Location location, boolean isOldLocation) {
		RealLocationCityManager realLocationCityManager = AbbusApplication
				.getInstance().getRealLocationCityManager();
		// If the current city is not the located one, the app switches city first and then
		// searches anyway.
		if (realLocationCityManager.currentCityIsRealLocationCity()) {
			startSearch(location, isOldLocation);
		} else {
			UIUtils.switchCity(this);
			startSearch(location, isOldLocation);
		}
	}

	/**
	 * Cancels any earlier search so that only the newest task's listener updates the list. A null
	 * location starts nothing.
	 */
	private void startSearch(Location location, boolean isOldLocation) {
		if (location != null) {
			if (mStationSearchTask != null) {
				mStationSearchTask.cancel(true);
			}

			if (isInDebugMode()) {
				d("start search");
			}

			mStationSearchTask = new StationNearbyTask(
					new StationNearbyTaskListener(location, !isOldLocation),
					location, 1, 0);
			mStationSearchTask.execute();
		}
	}

	/**
	 * The count comes from mStationBearing, so it reads 0 until a search returns stations.
	 */
	private void setTitle() {
		mTitlePanle.setVisibility(View.VISIBLE);
		StringBuffer sb = new StringBuffer();
		sb.append("附近的公交站点，共找到");
		sb.append(mStationBearing != null ? mStationBearing.size() : 0);
		sb.append("个");
		mTitleView.setText(sb.toString());
	}

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// In result mode, returns the station's name and xy. Otherwise it passes the row
			// position and the whole list to the detail screen.
			Station stat = mListAdapter.getItem(position);
			if (stat != null) {
				if (mIsNeedResult) {
					rebackTransferTab(stat);
				} else {
					Intent intent = new Intent(AroundStationActivity.this,
							StationDetailActivity.class);
					intent.putExtra("com.draronia.abbusV2.STATION_INDEX",
							position);
					intent.putExtra("com.draronia.abbusV2.STATION_LIST",
							mStationList);
					startActivity(intent);
				}
			}
		}

	};

	/**
	 * Opens the map with the current list and the same result mode; REQUEST_MAP lets
	 * onActivityResult relay what the map returns.
	 */
	private OnActionClickListener mOnActionClickListener = new OnActionClickListener() {
		@Override
		public void onClickAction(String tag, int index) {
			if ("map".equals(tag)) {
				Intent intent = new Intent(AroundStationActivity.this,
						AroundMapActivity.class);
				intent.putExtra("com.draronia.abbusV2.STATION_LIST",
						mStationList);
				intent.putExtra(STATION_NEED_RESULT, mIsNeedResult);
				intent.putExtra(ACTION_TITLE, mActionTitle);
				startActivityForResult(intent, REQUEST_MAP);
			}
		}
	};

	/**
	 * Distance in meters and bearing in degrees, both taken from Location.distanceBetween.
	 */
	class StationInfo {
		public float mDistance;
		public float mBearing;
	}

	private class StationNearbyTaskListener implements
			TaskListener<StationSearchResult> {

		private boolean mHideProgress;
		private Location mLocation;

		StationNearbyTaskListener(Location location, boolean hideProgress) {
			mHideProgress = hideProgress;
			mLocation = location;
		}

		@Override
		public void onTaskStart(TaskListener<StationSearchResult> task) {
		}

		@Override
		public void onTaskComplete(TaskListener<StationSearchResult> task,
				StationSearchResult result, Exception exception) {

			// Progress is hidden on every outcome before branching.
			hideActionBarProgress();
			if (exception != null) {
				NotificationsUtil.ToastReasonForFailure(
						AroundStationActivity.this, exception);
				setTitle();
				return;
			}

			if (result.mHttpResult.isSuccess()) {
				mStationList = result.mData;
				// A null or empty list only refreshes the title; any existing adapter and bearings
				// are left as they were.
				if (mStationList == null
						|| ArrayUtils.isEmpty(mStationList.stationlist)) {
					setTitle();
					return;
				}

				// Bearings are computed before the adapter is built, so getView finds one entry
				// for each row.
				if (!ArrayUtils.isEmpty(mStationList.stationlist)
						&& mLocation != null) {
					initStationBearing(mLocation.getLatitude(),
							mLocation.getLongitude());
				}
				mListAdapter = new StationListAdapter(AroundStationActivity.this,
						mStationList.stationlist);
				mListView.setAdapter(mListAdapter);
				UIUtils.setupListViewAdapter(mListView, mListAdapter, mOnItemClickListener);
				// If the activity is paused, the sensor waits for onResume to call start.
				if (mIsResumed) {
					mListAdapter.start();
				}
				setTitle();

			} else {
				Toast.makeText(AroundStationActivity.this,
						result.mHttpResult.getMessage(), Toast.LENGTH_LONG)
						.show();
				setTitle();
			}
		}
	}

	/**
	 * Keeps each visible row's pointer view in a weak map. On every orientation event it rotates
	 * each pointer by the device heading plus that row's station bearing.
	 */
	private class StationListAdapter extends BaseGroupAdapter<Station>
			implements SensorEventListener {
		private AQuery mAq;
		private SensorManager mSensorManager = null;
		private float mLastAngle = 0;
		/**
		 * The map is used as a set of pointer views; its Object values are placeholders. Weak keys
		 * let views that are no longer referenced drop out.
		 */
		private WeakHashMap<View, Object> mCompassList;

		public StationListAdapter(Context context, ArrayList<Station> list) {
			super(context);
			mAq = new AQuery(AroundStationActivity.this);
			mCompassList = new WeakHashMap<View, Object>();
			setGroup(list);
			mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		}

		/**
		 * Registers for orientation events at normal rate. It is paired with stop from onPause, so
		 * the sensor listens only while the screen is in front.
		 */
		public void start() {
			mSensorManager.registerListener(
					this,
					mSensorManager
							.getDefaultSensor(Sensor.TYPE_ORIENTATION),
					SensorManager.SENSOR_DELAY_NORMAL);
		}

		public void stop() {
			mSensorManager.unregisterListener(this);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.list_item_around_station, parent, false);
			}

			Station stat = getItem(position);
			convertView.setTag(stat);
			// After recycle, the mAq.id lookups below search within this row's view.
			mAq.recycle(convertView);

			mAq.id(R.id.index).text(position + 1 + "");
			TextView titleView = (TextView) convertView
					.findViewById(R.id.station_title);
			UIUtils.setLineListItemTitle(AroundStationActivity.this,
					titleView, stat.mStationName);
			UIUtils.setListItemBackgroundGray(AroundStationActivity.this,
					convertView);

			mAq.id(R.id.compass).visible();
			int pointerId = R.id.pointer;
			View v = mAq.id(pointerId).getView();

			// A reused convertView brings back the same pointer view. Its tag is overwritten below
			// with the current row's bearing, so rotation follows the station now shown.
			if (!mCompassList.containsKey(v))
				mCompassList.put(v, new Object());

			mAq.id(R.id.station_distance).text(
					getDistanceString(mStationBearing.get(position).mDistance))
					.visible();

			if (position < mStationBearing.size()) {
				v.setTag(Float.valueOf(mStationBearing.get(position).mBearing));
			}

			if (mIsNeedResult) {
				mAq.id(R.id.arrow).invisible();
			} else {
				mAq.id(R.id.arrow).visible();
			}

			return convertView;
		}

		/**
		 * Below 1000 the meters are truncated to whole units, e.g. 842.7 gives 842 with the meter
		 * suffix. Otherwise it shows kilometers to one decimal, e.g. 1530 gives 1.5 with the
		 * kilometer suffix.
		 */
		private String getDistanceString(float distance) {

			return distance < 1000 ? ((int) distance) + "米" : String.format(
					"%.1f公里", (distance / 1000f));

		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
				// values[0] is the azimuth in degrees. It is negated so that adding a station's
				// bearing gives the angle from the phone's top, e.g. heading 30 and bearing 90
				// give 60.
				float newAngle = -event.values[0];
				for (View v : mCompassList.keySet()) {
					// Each pointer animates from the previous heading to the new one, both offset
					// by its own bearing. mLastAngle is shared by all rows.
					rotate(v, mLastAngle + (Float) v.getTag(),
							newAngle + (Float) v.getTag());
				}
				mLastAngle = newAngle;
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		/**
		 * Rotates about the view's center over 300 ms. setFillAfter keeps the final angle, so the
		 * next turn starts where this one stopped.
		 */
		private void rotate(View v, float from, float to) {
			Animation ani = new RotateAnimation(from, to,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			ani.setDuration(300);
			ani.setFillAfter(true);
			v.startAnimation(ani);

		}

	}

	/**
	 * The result carries the station's name and its raw xy string under the keys name and xy.
	 */
	private void rebackTransferTab(Station stat) {
		Intent data = new Intent();
		data.putExtra("name", stat.mStationName);
		data.putExtra("xy", stat.xy);
		setResult(RESULT_OK, data);
		finish();
	}

}
