/*
 * Reads the station list, the need-result flag and an action title from the intent, builds markers
 * for the stations that have coordinates, and zooms to them once the map has loaded. Marker number
 * i+1 and bundle index i both come from the list position. A station skipped for empty xy
 * therefore leaves a gap in the numbering, and the index that onPopClick receives still points at
 * the right list entry.
 */
package com.draronia.abbus.station;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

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

import java.util.ArrayList;

/**
 * Map of the nearby stations found by AroundStationActivity, one numbered marker each. Tapping a
 * station's popup opens its details or, when STATION_NEED_RESULT is set, returns its name and xy
 * as the result, as AroundStationActivity does for a list row.
 */
public class AroundMapActivity extends BaseMapActivity implements
		MapHelper.OnABPopWindownClickListener {

	/**
	 * The same extra key names both the incoming list and the list passed on to
	 * StationDetailActivity, as in AddressActivity and AddressMapActivity.
	 */
	private static final String STATION_LIST = "com.draronia.abbusV2.STATION_LIST";

	private StationList mStationList;
	private boolean mIsNeedResult;
	private String mActionTitle;

	private MapHelper mMapHelper;
	private ArrayList<OverlayData> mOverlayDatas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		setTitle(R.string.nearby_station);
		initData();
		initMap();
		mOverlayDatas = prepareOverlays();
		// The load callback calls isEmpty on mOverlayDatas without a null check, so it relies on
		// this assignment having happened first; prepareOverlays returns an empty list rather than
		// null when there are no stations.
		mMapHelper.addOverlays(mOverlayDatas);
	}

	private void initData() {
		Intent intent = getIntent();
		mStationList = intent.getParcelableExtra(STATION_LIST);
		mIsNeedResult = intent.getBooleanExtra(
				AroundStationActivity.STATION_NEED_RESULT, false);
		mActionTitle = intent.getStringExtra(AroundStationActivity.ACTION_TITLE);
	}

	private void initMap() {
		mMapView = (MapView) findViewById(R.id.mapView);
		mMapHelper = new MapHelper(mMapView);
		mMapHelper.setLocateQuicklyEnabled(true);
		mMapHelper.setMyLocationEnabled(true);
		mMapHelper.setZoom(14.0f);
		mMapHelper.setOnMapLoadedCallback(new MapHelper.OnABMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				// With no markers, no zoom is done and the map keeps the zoom of 14 set above.
				if (!mOverlayDatas.isEmpty()) {
					mMapHelper.zoomToSpan(mOverlayDatas);
				}
			}
		});
		mMapHelper.setOnPopClickListener(this);
	}

	/**
	 * Markers are numbered as the rows of the list; the popup's bundle carries the station's index
	 * in the list. A station without coordinates gets no marker.
	 */
	private ArrayList<OverlayData> prepareOverlays() {
		ArrayList<OverlayData> overlayDatas = new ArrayList<OverlayData>();
		if (mStationList == null || ArrayUtils.isEmpty(mStationList.stationlist)) {
			return overlayDatas;
		}
		CoorTrans coor = new CoorTrans();
		for (int i = 0; i < mStationList.stationlist.size(); i++) {
			Station st = mStationList.stationlist.get(i);
			if (UIUtils.isXYEmpty(st.xy)) {
				continue;
			}
			double[] data = coor.decode(st.xy.split(","));
			// decode gives longitude then latitude; GeoPoint takes latitude first, in degrees * 1E6.
			GeoPoint point = new GeoPoint((int) (data[1] * 1E6), (int) (data[0] * 1E6));

			OverlayData overlayData = new OverlayData();
			overlayData.mPosConverted = Utils.convertToBaiduGeoPoint1(point);
			int icon = st.getType() == 0 ? R.drawable.map_marker_bus
					: R.drawable.map_marker_subway;
			overlayData.mIcon = UIUtils.writeOnDrawable(this, icon, String.valueOf(i + 1));

			String subTitle;
			// In result mode a non-empty action title replaces the line-names subtitle, so the
			// popup shows what tapping it will do.
			if (mIsNeedResult && !TextUtils.isEmpty(mActionTitle)) {
				subTitle = mActionTitle;
			} else {
				subTitle = st.getStationAllLineNamesWithLimit(30);
			}
			overlayData.setClickable(true, new WindowTitleSubTitleNarrow("站点："
					+ st.mStationName, subTitle, R.drawable.icon_arrow_goto_statin_detail));
			overlayData.mBundle = new Bundle();
			overlayData.mBundle.putInt("index", i);
			overlayDatas.add(overlayData);
		}
		return overlayDatas;
	}

	@Override
	public void onPopClick(Bundle bundle) {
		if (bundle == null || !bundle.containsKey("index")) {
			return;
		}
		int index = bundle.getInt("index");
		// index came from the loop counter over this same list, so get(index) is within range. The
		// reply carries "name" and "xy" with RESULT_OK before the screen closes.
		if (mIsNeedResult) {
			Station stat = mStationList.stationlist.get(index);
			Intent data = new Intent();
			data.putExtra("name", stat.mStationName);
			data.putExtra("xy", stat.xy);
			setResult(RESULT_OK, data);
			finish();
		} else {
			Intent intent = new Intent(this, StationDetailActivity.class);
			intent.putExtra("com.draronia.abbusV2.STATION_INDEX", index);
			intent.putExtra(STATION_LIST, mStationList);
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		// The null check lets teardown run even if onCreate stopped before initMap created the
		// helper.
		if (mMapHelper != null) {
			mMapHelper.onDestory();
		}
		super.onDestroy();
	}
}
