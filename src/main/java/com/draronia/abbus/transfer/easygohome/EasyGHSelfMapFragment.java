/*
 * Map fragment for choosing the home location from bus stations. When its activity is created, it
 * reads a query string from the intent and, if it isn't empty, searches stations in the current
 * city. Stations with coordinates become clickable markers, and the map zooms to fit them all.
 * Tapping a marker's popup turns its station into an Address and passes it to
 * EasyGHMapChooseActivity. When the map finishes loading, it centres on a valid "extral_address"
 * from the intent, or else on the city centre, at zoom 14.
 */
package com.draronia.abbus.transfer.easygohome;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.map.imp.MapHelper;
import com.draronia.abbus.map.imp.SelfMapFragment;
import com.draronia.abbus.maps.OverlayData;
import com.draronia.abbus.maps.WindowTitle;
import com.draronia.abbus.station.Station;
import com.draronia.abbus.station.StationSearchResult;
import com.draronia.abbus.station.StationSearchTask;
import com.draronia.abbus.types.Address;
import com.draronia.abbus.types.GeoPoint;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.task.ProgressDialogTaskListener;
import com.draronia.common.util.CoorTrans;
import com.draronia.common.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 回家API - 设置家的地址 - 地图Fragment
 */
@Deprecated
public class EasyGHSelfMapFragment extends SelfMapFragment implements
		MapHelper.OnABPopWindownClickListener {

	private StationSearchTask mStationListTask;
	private String mQueryStr;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Intent intent = getActivity().getIntent();
		// getExtras() must be non-null, so the starting intent has to carry at least one extra.
		mQueryStr = intent.getExtras().getString(
				"com.draronia.abbus.extra.home.address");
		if (!TextUtils.isEmpty(mQueryStr)) {
			request();
		}
	}

	@Override
	public void onPopClick(Bundle bundle) {
		if (bundle != null) {
			// Same key under which addStationsOverlay stores each station in its marker bundle.
			Station station = bundle.getParcelable("EXTRA_STATION");
			if (station != null && getActivity() instanceof EasyGHMapChooseActivity) {
				Address address = getAddressWith(station);
				((EasyGHMapChooseActivity) getActivity()).doOnGetMapResult(address);
			}
		}
	}

	private Address getAddressWith(Station station) {
		CoorTrans coorTrans = new CoorTrans();
		// The station's "x,y" string is decoded with index 0 as longitude and index 1 as latitude,
		// the same order the overlay code uses.
		double[] xy = coorTrans.decode(station.xy.split(","));
		Location location = new Location("");
		location.setLongitude(xy[0]);
		location.setLatitude(xy[1]);
		Address address = new Address();
		address.setLocation(location);
		// The station name is used as the address detail.
		address.setDetail(station.mStationName);
		return address;
	}

	@Override
	protected void onMapInitFinish() {

		Address address = getActivity().getIntent().getParcelableExtra(
				"extral_address");

		GeoPoint centre;

		GeoPoint geoPoint;

		// 如果存在选址的地址，设为该地图中心点
		if (Address.isValid(address)) {

			geoPoint = Utils.convertToBaiduGeoPoint1(address.getLocation());
			setCentre(geoPoint);
		} else { // 如果没有，去系统当前城市的中心点

			String city = AbbusApplication.getInstance().getSettingsManager()
					.getCity();

			centre = AbbusApplication.getInstance().getCityManager()
					.getCityCenter(city);

			geoPoint = Utils.convertToBaiduGeoPoint1(centre);
		}

		setCentre(geoPoint);
		// The popup listener is registered only once the map is ready, so marker taps before then
		// reach no handler.
		setZoom(14);
		mMapHelper.setOnPopClickListener(this);

	}

	private void doOnGetStations(List<Station> stationList) {
		addStationsOverlay(stationList);
	}

	private void addStationsOverlay(List<Station> stationList) {
		List<OverlayData> dataList = new ArrayList<OverlayData>();
		for (Station station : stationList) {
			// Stations without coordinates are skipped, so fewer markers than results can appear.
			if (UIUtils.isXYEmpty(station.xy)) {
				continue;
			}
			OverlayData od = new OverlayData();
			CoorTrans coorTrans = new CoorTrans();
			double[] ab = coorTrans.decode(station.xy.split(","));
			// The first argument is latitude in micro-degrees, cut to int: latitude 31.2345678
			// gives 31234567.
			GeoPoint geoPoint = new GeoPoint((int) (ab[1] * 1E6),
					(int) (ab[0] * 1E6));
			od.mPosConverted = Utils.convertToBaiduGeoPoint1(geoPoint);
			od.mIconResId = R.drawable.map_station_small;
			od.mBundle = new Bundle();
			od.mBundle.putParcelable("EXTRA_STATION", station);
			od.setClickable(true, new WindowTitle(station.mStationName));
			dataList.add(od);
		}
		mMapHelper.addOverlays(dataList);
		// Markers are added first so the zoom fits every station just placed.
		mMapHelper.zoomToSpan(dataList);

	}

	private void request() {
		// Cancels any running search, so only the latest query's results reach the map.
		if (mStationListTask != null) {
			mStationListTask.cancel(true);
		}
		mStationListTask = new StationSearchTask(
				new StationSearchTaskListener(getActivity(),
						R.string.search_station, R.string.loading),
				AbbusApplication.getInstance().getSettingsManager().getCity(),
				mQueryStr, 1, 0, 0, "");
		mStationListTask.execute();
	}

	class StationSearchTaskListener extends
			ProgressDialogTaskListener<StationSearchResult> {

		public StationSearchTaskListener(Activity act, int titleRes, int msgRes) {
			super(act, titleRes, msgRes);
		}

		@Override
		protected void processResult(StationSearchResult result) {
			// A failed request shows the server message. A successful one with no data or an empty
			// station list shows a no-result toast instead of drawing markers.
			if (result.mHttpResult.isSuccess()) {
				if (result.mData == null || result.mData.stationlist == null
						|| result.mData.stationlist.size() <= 0) {
					UIUtils.showLongToast(getActivity(), R.string.no_result);
				} else {
					doOnGetStations(result.mData.stationlist);
				}
			} else {
				Toast.makeText(getActivity(), result.mHttpResult.getMessage(),
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onCancel(DialogInterface dialog) {
		}
	}
}
