/*
 * Shows on a map the stations of a StationList and the landmark they were found around, both read
 * from the intent along with a title. onCreate builds one numbered, clickable marker per station
 * plus a landmark marker, adds them all through MapHelper and pre-selects the landmark marker.
 * Once the map has loaded, it zooms to fit every marker. Tapping a station popup opens
 * StationDetailActivity at that station's list index.
 */
package com.draronia.abbus.station;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.draronia.abbus.app.baseactivity.BaseMapActivity;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.map.imp.MapHelper;
import com.draronia.abbus.maps.OverlayData;
import com.draronia.abbus.maps.WindowTitleSubTitleNarrow;
import com.draronia.abbus.types.GeoPoint;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.util.ArrayUtils;
import com.draronia.common.util.CoorTrans;
import com.draronia.common.util.Utils;
import com.baidu.mapapi.map.MapView;
import com.eltanix.ui.QianyuUICommon;

import java.util.ArrayList;

public class AddressMapActivity extends BaseMapActivity implements MapHelper.OnABPopWindownClickListener{
	public static final String TITLE = "title";
	public static final String STAIONLIST = "stationlist";
	public static final String LANDMARK = "landmark";

	private OverlayData mAddressOverlayData;
	private ArrayList<OverlayData> mOverlayDatas;
	private MapHelper mMapHelper;
	public static final String LOC_TEXT = "当前位置";
	private StationList mStationList;
	private StationList.LandMark mLandMark;
	public static final int REQUEST_VOICE_CODE = 300;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_address_map);
		initData();
		findView();
		// initMapView needs mMapView from findView, and showAddressOverlay needs
		// mAddressOverlayData, which prepareOverlays creates; zoomToSpan skips the zoom while
		// mOverlayDatas is still null.
		initMapView();
		mOverlayDatas = prepareOverlays();
		updateMapOverlay(mOverlayDatas);
		showAddressOverlay();
	}

	private void initData() {
		Intent intent = getIntent();
		mStationList = intent.getParcelableExtra(STAIONLIST);
		// The station list may be absent, but mLandMark must be present because prepareOverlays
		// dereferences it without a check.
		mLandMark = intent.getParcelableExtra(LANDMARK);
		String title = intent.getStringExtra(TITLE);
		setTitle(title);
	}

	@Override
	protected void onDestroy() {
		mMapHelper.onDestory();
		super.onDestroy();
	}

	private void findView() {
		mMapView = (MapView) findViewById(R.id.mapView);
	}

	View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			UIUtils.dismissInputmethod(AddressMapActivity.this);
			return false;
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	private void initMapView() {
		mMapHelper = new MapHelper(mMapView);
		mMapHelper.setLocateQuicklyEnabled(true);
		mMapHelper.setMyLocationEnabled(true);
		mMapHelper.setZoom(14.0f);
		mMapHelper.setOnMapLoadedCallback(new MapHelper.OnABMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				zoomToSpan();
			}
		});
		mMapHelper.setOnPopClickListener(this);
	}

	private void showAddressOverlay() {
		mMapHelper.preClickMarker(mAddressOverlayData);
	}

	private void updateMapOverlay(ArrayList<OverlayData> list) {
		mMapHelper.addOverlays(list);
	}

	private void zoomToSpan() {
		if (mOverlayDatas != null) {
			mMapHelper.zoomToSpan(mOverlayDatas);
		}
	}

	/**
	 * Station markers come first, in list order, and the landmark marker is appended last, so it
	 * is always the final element of the returned list, even when there are no stations.
	 */
	private ArrayList<OverlayData> prepareOverlays() {
		ArrayList<OverlayData> overlayDatas = new ArrayList<OverlayData>();
		int stationIndex = 0;
		if (!isStationListEmpty()) {
			for (Station st : mStationList.stationlist) {

				OverlayData overlayData = new OverlayData();
				overlayDatas.add(overlayData);

				// stationIndex is incremented before the label is drawn, so the marker shows a
				// 1-based number while the bundle stores stationIndex-1, the 0-based list index;
				// e.g. the third station shows "3" and carries index 2.
				stationIndex++;
				CoorTrans coor = new CoorTrans();
				// Every station needs an xy holding a comma-separated pair. The decoded values are
				// scaled by 1E6 into integers, with data[1] first, e.g. 30.25 becomes 30250000.
				String[] str = st.xy.split(",");
				double[] data = coor.decode(str);
				GeoPoint ab_point = new GeoPoint((int) (data[1] * 1E6), (int) (data[0] * 1E6));
				overlayData.mPosConverted = Utils.convertToBaiduGeoPoint1(ab_point);
				int icon;
				if (st.getType() == 0) {
					icon = R.drawable.map_marker_bus;
				} else {
					icon = R.drawable.map_marker_subway;
				}
				// 在图标上写字
				overlayData.mIcon = UIUtils.writeOnDrawable(this, icon, String.valueOf(stationIndex));

				String type = "";
				if (st.getType() == 0) {
					type = "公交站";
				} else {
					type = "地铁站";
				}
				WindowTitleSubTitleNarrow WindowTitleSubTitleCreator = new WindowTitleSubTitleNarrow(
						"站点：" + st.mStationName + "-" + type, st.getStationAllLineNamesWithLimit(30),
						R.drawable.icon_arrow_goto_statin_detail);
				overlayData.setClickable(true, WindowTitleSubTitleCreator);
				//为了跳转到详情页
				overlayData.mBundle = new Bundle();
				overlayData.mBundle.putInt("index", stationIndex-1);
			}
		}
		// 地址
		mAddressOverlayData = new OverlayData();
		overlayDatas.add(mAddressOverlayData);
		// The landmark's position goes through convertAB2Baidu from an "x,y" string instead of the
		// decode-and-scale path used for stations, and its icon is a resource id rather than a
		// drawn bitmap.
		mAddressOverlayData.mPosConverted = Utils.convertAB2Baidu(new StringBuilder(String.valueOf(mLandMark.x)).append(",").append(mLandMark.y).toString());
		mAddressOverlayData.mIconResId = R.drawable.map_marker_landmark;
		mAddressOverlayData.setClickable(true, new WindowTitleSubTitleNarrow(mLandMark.name, mLandMark.detail));

		return overlayDatas;
	}

	@Override
	public void onPopClick(Bundle bundle) {
		// Only station markers carry "index"; the landmark marker has no bundle, so a tap on its
		// popup does nothing.
		if (bundle!=null&&bundle.containsKey("index")) {
			int index = bundle.getInt("index");
			gotoStationDetailActivity(index);
		}
	}
	private void gotoStationDetailActivity(int index) {
		Intent intent = new Intent(this, StationDetailActivity.class);
		intent.putExtra("com.draronia.abbusV2.STATION_INDEX", index);
		intent.putExtra("com.draronia.abbusV2.STATION_LIST", mStationList);
		startActivity(intent);
	}

	private boolean isStationListEmpty() {
		return mStationList == null || ArrayUtils.isEmpty(mStationList.stationlist);
	}

	class StationInfo {
		public float mBearing;
		public float mDistance;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK && resultCode != QianyuUICommon.SR_RESULT_OK) {
		}
	}
}
