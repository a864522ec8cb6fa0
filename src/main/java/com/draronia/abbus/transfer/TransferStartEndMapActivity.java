/*
 * Shows a map with start and end markers for a transfer and requests a walking route between the
 * two points. onCreate takes the start and end coordinate strings from the retained StateHolder or
 * from the launching intent, and finishes at once if neither supplies both. It then sets up the
 * map helper, adds the two overlays and starts the walk request. When the map reports it has
 * loaded, the view zooms to fit both markers. The StateHolder is returned on configuration change
 * so the coordinates survive a rotation.
 */
package com.draronia.abbus.transfer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.draronia.abbus.app.baseactivity.BaseMapActivity;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.map.imp.MapHelper;
import com.draronia.abbus.map.imp.WalkRequestManager;
import com.draronia.abbus.maps.OverlayData;
import com.draronia.abbus.maps.WindowTitle;
import com.draronia.abbus.types.GeoPoint;
import com.draronia.common.debug.ABTrace;
import com.draronia.common.util.Utils;
import com.baidu.mapapi.map.MapView;

import java.util.ArrayList;
import java.util.List;

public class TransferStartEndMapActivity extends BaseMapActivity {

	private OverlayData mStartOverlayData;

	private OverlayData mEndOverlayData;

	private MapHelper mMapHelper;

	private StateHolder mStateHolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		if (!initStateHolder()) {
			finish();
			return;
		}
		setTitle("方案");
		// initMap has to run first, because it assigns mMapView and mMapHelper, which updateMap
		// and requestWalk both use.
		initMap();
		updateMap();
		requestWalk();
	}

	private void requestWalk() {
		List<WalkRequestManager.StartEnd> list = new ArrayList<WalkRequestManager.StartEnd>();
		GeoPoint startXYPoint = Utils.convertAB2Baidu(mStateHolder.startxy);
		GeoPoint endXYPoint = Utils.convertAB2Baidu(mStateHolder.endxy);
		// Only one start-end pair is requested, covering the whole trip from the first point to
		// the second.
		list.add(new WalkRequestManager.StartEnd(startXYPoint, endXYPoint));
		
		WalkRequestManager walkRequestManager = new WalkRequestManager(mMapView);
		walkRequestManager.setData(list);
		walkRequestManager.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return mStateHolder;
	}

	private boolean initStateHolder() {
		boolean result = true;
		Object retained = getLastNonConfigurationInstance();
		// A retained holder takes priority over the intent, so a restart after rotation reuses the
		// coordinates read earlier.
		if (retained != null && retained instanceof StateHolder) {
			mStateHolder = (StateHolder) retained;
		} else {
			Intent intent = getIntent();
			// Both extras keys must be present; if either is missing this returns false and
			// onCreate finishes the activity.
			if (intent == null || intent.getExtras() == null) {
				result = false;
			} else if (!intent.getExtras().containsKey("com.draronia.abbusV2.TRANSFER_STARTXY") ||
					!intent.getExtras().containsKey("com.draronia.abbusV2.TRANSFER_ENDXY")) {
				result = false;
			} else {
				mStateHolder = new StateHolder();
				mStateHolder.startxy = getIntent().getExtras().getString("com.draronia.abbusV2.TRANSFER_STARTXY");
				mStateHolder.endxy = getIntent().getExtras().getString("com.draronia.abbusV2.TRANSFER_ENDXY");

				ABTrace.trace("起始坐标:" + mStateHolder.startxy + "," + mStateHolder.endxy);
			}
		}
		return result;
	}

	public void refresh(int queryId, TransferList result) {
		
	}

	private void initMap() {
		mMapView = (MapView) findViewById(R.id.mapView);
		mMapView.setVisibility(View.VISIBLE);
		mMapHelper = new MapHelper(mMapView);
		mMapHelper.setLocateQuicklyEnabled(true);
		mMapHelper.setMyLocationEnabled(true);
		mMapHelper.setOnMapLoadedCallback(new MapHelper.OnABMapLoadedCallback() {

			@Override
			public void onMapLoaded() {
				zoomToSpan();

			}
		});
	}

	private void updateMap() {

		mStartOverlayData = new OverlayData();
		mStartOverlayData.mPosConverted = Utils.convertAB2Baidu(mStateHolder.startxy);
		mStartOverlayData.mIconResId = R.drawable.ic_map_start;
		mStartOverlayData.setClickable(true, new WindowTitle("起点"));

		mEndOverlayData = new OverlayData();
		mEndOverlayData.mPosConverted = Utils.convertAB2Baidu(mStateHolder.endxy);
		mEndOverlayData.mIconResId = R.drawable.ic_map_end;
		mEndOverlayData.setClickable(true, new WindowTitle("终点"));

		mMapHelper.addOverlay(mStartOverlayData);
		mMapHelper.addOverlay(mEndOverlayData);

	}

	private void zoomToSpan() {
		// Guards against the load callback arriving before updateMap has created both overlays; in
		// that case no zoom happens.
		if (mStartOverlayData != null && mEndOverlayData != null) {
			mMapHelper.zoomToSpan(mStartOverlayData.mPosConverted.getLatitude(),
					mStartOverlayData.mPosConverted.getLongitude(), mEndOverlayData
							.mPosConverted.getLatitude(), mEndOverlayData
							.mPosConverted.getLongitude());
		}

	}

	/**
	 * Carries the start and end coordinate strings, the only state this screen keeps across
	 * configuration changes.
	 */
	static class StateHolder {

		public String startxy;

		public String endxy;

	}

}
