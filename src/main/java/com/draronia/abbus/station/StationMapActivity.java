/*
 * Shows one station as a marker on a Baidu map, centred on it, with the station name and the lines
 * serving it in the marker's popup. The Station comes from the EXTRA_STATION extra or, after a
 * configuration change, from the retained StateHolder. Its encoded xy string is split on commas,
 * decoded with CoorTrans and converted to a Baidu GeoPoint before the overlay is built; any
 * exception on that path shows a toast and closes the screen.
 */
package com.draronia.abbus.station;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.draronia.abbus.app.baseactivity.BaseMapActivity;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.map.imp.MapHelper;
import com.draronia.abbus.maps.OverlayData;
import com.draronia.abbus.maps.WindowTitleSubTitleNarrow;
import com.draronia.abbus.types.GeoPoint;
import com.draronia.common.util.CoorTrans;
import com.draronia.common.util.Utils;
import com.baidu.mapapi.map.MapView;

import java.util.ArrayList;
import java.util.List;

public class StationMapActivity extends BaseMapActivity {

	public static final String TAG = "StationMapActivity";
	/**
	 * Extras key for the Station to show; without it the activity finishes.
	 */
	public static final String EXTRA_STATION = "com.draronia.abbus.bus.StationMapActivity.STATION";

	private StateHolder mStateHolder;
	private MapHelper mMapHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);

		if (!initStateHolder()) {
			finish();
			return;
		}
		try {

			setTitle(mStateHolder.station.mStationName);

			initMap();

			/*
			 * 解析station的坐标信息
			 */
			CoorTrans coor = new CoorTrans();
			// A null xy or a failing decode throws into the catch below, which covers stations
			// without coordinates.
			String[] xy = mStateHolder.station.xy.split(",");
			double[] un = coor.decode(xy);
			GeoPoint gp = null;

			// The decoded pair is used second value first, each scaled by 1E6 and truncated, so
			// 39.9 becomes 39900000.
			gp = new GeoPoint((int) (un[1] * 1E6), (int) (un[0] * 1E6));

			/*
			 * 转换成百度地图坐标
			 */
			gp = Utils.convertToBaiduGeoPoint1(gp);

			List<String> buslist = new ArrayList<String>();
			for (int i = 0; i < mStateHolder.station.stationInfoList.size(); i++) {

				buslist.add(mStateHolder.station.stationInfoList.get(i).lineName);
			}
			// Line names go one per line into the popup's subtitle.
			String lines = Utils.join(buslist, "\n");

			OverlayData mStationOverlayData = new OverlayData();
			mStationOverlayData.mPosConverted = gp;

          mStationOverlayData.mIconResId = R.drawable.map_marker;
			// Makes the marker clickable, with a popup titled by the station name.
			mStationOverlayData.setClickable(true, new WindowTitleSubTitleNarrow(mStateHolder.station.mStationName,lines));
			updateMap(mStationOverlayData);
		} catch (Exception e) {
			// Catches every exception from the map setup as well, not just missing coordinates.
			Toast.makeText(this,"该站点暂时没有坐标",Toast.LENGTH_SHORT).show();
			finish();
			return ;
		}

	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return mStateHolder;
	}

	private boolean initStateHolder() {
		boolean result = true;
		Object data = getLastNonConfigurationInstance();
		// A retained holder wins over the intent, so rotation keeps the same station.
		if (data != null && data instanceof StateHolder) {
			mStateHolder = (StateHolder) data;
		} else {
			Intent intent = getIntent();
			if (intent.getExtras() != null
			                && intent.getExtras().containsKey(EXTRA_STATION)) {
				mStateHolder = new StateHolder();
				mStateHolder.station = (Station) intent.getExtras()
				                .get(EXTRA_STATION);
			} else {
				result = false;
			}
		}
		return result;
	}

	private void initMap() {
		// mMapView comes from BaseMapActivity and must be set here before MapHelper wraps it.
		mMapView = (MapView) findViewById(R.id.mapView);
		mMapView.setVisibility(View.VISIBLE);
		mMapHelper = new MapHelper(mMapView);
		mMapHelper.setMyLocationEnabled(true);
	}

	private void updateMap(OverlayData data) {
		mMapHelper.addOverlay(data);
		// The map is centred on the converted point, the same one the marker uses.
		mMapHelper.setCenter(data.mPosConverted);
	}

	private static class StateHolder {
		public Station station;
	}

	@Override
	protected void onDestroy() {
		// finish() before initMap() leaves the helper unset
		if (mMapHelper != null) {
			mMapHelper.onDestory();
		}
		super.onDestroy();
	}

}
