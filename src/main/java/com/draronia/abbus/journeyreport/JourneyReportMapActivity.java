/*
 * Shows a bus journey on a Baidu map, from journey data that comes first in the launching intent
 * and later in each refresh broadcast. The data is split into a travelled polyline (from the
 * boarding stop to the user's position) and a remaining polyline (from the user's position to the
 * alighting stop, or to the line's terminus when there is none). Both are drawn with station,
 * boarding, alighting or terminus, and user markers, beside a panel giving distance, stop count
 * and arrival time. onCreate reads the data, filters the stations, builds both polylines, inflates
 * the views, creates the map helper and draws everything. Each broadcast rebuilds the polylines
 * and redraws, and a broadcast marked finished persists the finish flag, may open the trip-record
 * screen, and closes this one.
 */
package com.draronia.abbus.journeyreport;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draronia.abbus.app.baseactivity.BaseMapActivity;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.map.imp.MapHelper;
import com.draronia.abbus.maps.OverlayData;
import com.draronia.abbus.maps.PathOverlayData;
import com.draronia.abbus.maps.WindowTitle;
import com.draronia.abbus.station.Station;
import com.draronia.abbus.trace.P;
import com.draronia.abbus.types.GeoPoint;
import com.draronia.abbus.util.AssertUtils;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.util.CoorTrans;
import com.draronia.common.util.Utils;
import com.baidu.mapapi.map.MapView;

import java.util.ArrayList;
import java.util.List;

public class JourneyReportMapActivity extends BaseMapActivity {
	private Activity mActivity = this;

	/**
	 * One key serves two purposes: it reads the data from the launching intent in initIntentData
	 * and from the refresh broadcast in the receiver.
	 */
	public static final String EXTRA_JOURNEY_REPORT_DATA = "EXTRA_JOURNEY_REPORT_DATA";

	private LinearLayout mJourneyReportDetailLl;
	private TextView mHeadTv;
	private TextView mDistanceStationCountTv;
	private TextView mDistanceTv;
	private TextView mArriveTimeTv;
	/**
	 * Set to false after the first map-loaded callback, so the fit-to-span zoom and the delayed
	 * zoom-in happen only once, whatever later callbacks arrive.
	 */
	private boolean mNeedZoomToSpan = true;

	private MapHelper mMapHelper;

	/**
	 * Marker stations are filled once in onCreate and never rebuilt by broadcasts. When no
	 * alighting stop is found, this field points at the data's own list instead of a copy.
	 */
	private List<Station> mJourneyReportStations = new ArrayList<Station>();
	/**
	 * Each list holds at most one polyline, because the builders clear it before each rebuild. The
	 * path overlays take the whole nested list.
	 */
	public ArrayList<ArrayList<GeoPoint>> mJourneyReportPassStationGeolist = new ArrayList<ArrayList<GeoPoint>>();
	public ArrayList<ArrayList<GeoPoint>> mJourneyReportNoPassStationGeolist = new ArrayList<ArrayList<GeoPoint>>();

	/**
	 * Milliseconds to wait after the first fit-to-span before zooming in on the user.
	 */
	private static final int ZOOM_IN_MAP_DELAY = 2 * 1000;

	private static final int MSG_ZOOM_IN_MAP = 100;
	private static final int DEFAULT_ZOOM = 16;

	/**
	 * Carries out the delayed zoom-in to level 16 centred on the user. It is skipped while no
	 * journey data exists, because getCentreGeoPoint reads from that data.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ZOOM_IN_MAP:
				if (mJourneyReportData != null) {
					GeoPoint centrePoint = getCentreGeoPoint();
					mMapHelper.setZoomCentre(DEFAULT_ZOOM, centrePoint);
				}
				break;
			default:
				break;
			}
		}

	};

	private JourneyReportData mJourneyReportData;

	/**
	 * Handles the refresh action registered in onCreate. Order matters: the data is replaced
	 * first, so checkIsFinish and the rebuild both see the new values. The polylines and UI are
	 * still rebuilt after checkIsFinish calls finish().
	 */
	private BroadcastReceiver mJoureyReportReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			JourneyReportData journeyReportData = intent
					.getParcelableExtra(EXTRA_JOURNEY_REPORT_DATA);

			if (journeyReportData != null) {
				mJourneyReportData = journeyReportData;
				checkIsFinish(journeyReportData);
				updateData();
				ensureUi();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Data loading and polyline building run before setContentView because they touch no
		// views. findView must run before initMapView, because MapHelper wraps the mMapView that
		// findView assigns.
		initIntentData();
		initJourneyReportStations();
		updateData();
		setContentView(R.layout.activity_journey_report_map);
		setTitle(R.string.report_station);
		findView();

		initMapView();
		ensureUi();

		// The action string must match exactly the one used by whatever sends the refresh
		// broadcast.
		registerReceiver(mJoureyReportReceiver, new IntentFilter(
				"ACTION_REFRESH_JOUREY_REPORT_DATA"));
	}

	/**
	 * Requires non-null journey data with a current position. The raw device location is converted
	 * to Baidu coordinates so it lines up with the overlays.
	 */
	private GeoPoint getCentreGeoPoint() {
		Location userLocation = mJourneyReportData.mUserCurrentPosition.mLocation;
		GeoPoint userLocationBaidu = Utils.convertToBaiduGeoPoint1(userLocation);
		return userLocationBaidu;
	}

	protected void setCentre() {

		GeoPoint userLocationBaidu = getCentreGeoPoint();
		mMapHelper.setCenter(userLocationBaidu);
	}

	@Override
	protected void onDestroy() {
		// The pending zoom message is removed so the handler cannot call setZoomCentre on the map
		// helper after it has been destroyed.
		mMapHelper.onDestory();
		super.onDestroy();
		unregisterReceiver(mJoureyReportReceiver);
		if (mHandler != null && mHandler.hasMessages(MSG_ZOOM_IN_MAP)) {
			mHandler.removeMessages(MSG_ZOOM_IN_MAP);
		}
	}

	private void initIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			mJourneyReportData = intent
					.getParcelableExtra(EXTRA_JOURNEY_REPORT_DATA);
		}
	}

	/**
	 * Keeps only stations numbered at or before the alighting stop. For example, with the
	 * alighting stop at mNum 5 and stations 1 to 8, markers go on stations 1 to 5 only.
	 */
	private void initJourneyReportStations() {
		if (mJourneyReportData != null) {
			Station endStation = mJourneyReportData.mBusLine.findStation(mJourneyReportData.getJourneyReportEndStation());
			if (endStation != null) {
				for (int i = 0; i < mJourneyReportData.mJourneyReportStations
						.size(); i++) {
					Station station = mJourneyReportData.mJourneyReportStations
							.get(i);
					// 判断当前Station是否 不大于终下车站
					if (station.mNum <= endStation.mNum) {
						mJourneyReportStations.add(station);
					}
				}
			} else {
				mJourneyReportStations = mJourneyReportData.mJourneyReportStations;
			}
		}
	}

	private void updateData() {
		if (mJourneyReportData != null) {
			updateJourneyReportPassStationGeolist();
			updateJourneyReportNoPassStationGeolist();
		}
	}

	/**
	 * Decodes the station's "xy" pair into longitude (index 0) and latitude (index 1). It then
	 * snaps that point to the nearest vertex of the bus line, so the result can be matched against
	 * the line's coordinate strings. It returns null for a null station.
	 */
	private ReportUtils.AbPoint getPointByStation(Station station) {
		ReportUtils.AbPoint stationNearestPoint = null;
		if (station != null) {
			CoorTrans coorTrans = new CoorTrans();
			double[] array = coorTrans.decode(station.xy.split(","));
			Location stationLocation = new Location("");
			stationLocation.setLongitude(array[0]);
			stationLocation.setLatitude(array[1]);
			stationNearestPoint = ReportUtils.getNearestPoint(mJourneyReportData.mBusLine,
					stationLocation);
		}

		return stationNearestPoint;
	}

	/**
	 * Builds the travelled polyline. When the boarding and arrived stations share a name, it is
	 * left empty. Once the user has passed the alighting stop, it ends at the snapped alighting
	 * stop; otherwise it ends at the user's snapped position. Nothing is added unless the start
	 * vertex lies before the end vertex along the line.
	 */
	private void updateJourneyReportPassStationGeolist() {
		Station startStation = mJourneyReportData.mBusLine
				.findStation(mJourneyReportData.mJourneyReportStartStation);

		Station arriveStation = getArriveStation();
		if (startStation != null && arriveStation != null) {
			String startN = startStation.mStationName;
			String arriveN = arriveStation.mStationName;
			if (startN.equals(arriveN)) {
				mJourneyReportPassStationGeolist.clear();
				return;
			}

			ReportUtils.AbPoint startNearestPoint = getPointByStation(startStation);

			ReportUtils.AbPoint userPositionPoint;
			if (isArriveStationPassJourneyReportEndStation()) {
				userPositionPoint = getPointByStation(arriveStation);
			} else {
				userPositionPoint = ReportUtils.getNearestPoint(
						mJourneyReportData.mBusLine,
						mJourneyReportData.mUserCurrentPosition.mLocation);
			}

			if (startNearestPoint != null && userPositionPoint != null) {
				mJourneyReportPassStationGeolist.clear();

				// 沿线查找并修改
				if (startIndexSmallerEndIndex(startNearestPoint,
						userPositionPoint,
						mJourneyReportData.mBusLine.coordinateList)) {
					// The split array is cached on the bus line object itself. It alternates
					// longitude and latitude strings, and both polyline builders reuse it.
					if (mJourneyReportData.mBusLine.coordList == null) {
						mJourneyReportData.mBusLine.coordList = mJourneyReportData.mBusLine.coordinateList
								.split(",");
					}
					boolean isPassStation = false;
					ArrayList<GeoPoint> passStationGeoPointList = new ArrayList<GeoPoint>();
					CoorTrans coorTrans = new CoorTrans();
					// The pairs are walked in line order. The flag turns on at the start vertex
					// and turns off only after the end vertex has been added, so both endpoints
					// are included. For example, with vertices A, B, C, D, start B and end C, the
					// result is B and C. Matching is exact string equality.
					for (int i = 0; i < mJourneyReportData.mBusLine.coordList.length - 1; i = i + 2) {
						if (mJourneyReportData.mBusLine.coordList[i]
								.equals(startNearestPoint.mLon)
								&& mJourneyReportData.mBusLine.coordList[i + 1]
										.equals(startNearestPoint.mLat)) {
							isPassStation = true;
						}

						if (isPassStation) {
							double[] array = coorTrans
									.decode(new String[] {
											mJourneyReportData.mBusLine.coordList[i],
											mJourneyReportData.mBusLine.coordList[i + 1] });
							// decode returns longitude first, but convertToBaiduGeoPoint1 is
							// called with latitude first, so the two values are swapped here on
							// purpose.
							GeoPoint baiduP = Utils
									.convertToBaiduGeoPoint1(array[1],
											array[0]);
							passStationGeoPointList.add(baiduP);
						}

						if (mJourneyReportData.mBusLine.coordList[i]
								.equals(userPositionPoint.mLon)
								&& mJourneyReportData.mBusLine.coordList[i + 1]
										.equals(userPositionPoint.mLat)) {
							isPassStation = false;
						}
					}
					mJourneyReportPassStationGeolist.add(passStationGeoPointList);
				}
			}
		}

	}

	/**
	 * Compares the positions of the two snapped points within the split coordinate string. When
	 * both points are the same vertex the indices are equal and the result is false, so no
	 * travelled line is drawn.
	 */
	private boolean startIndexSmallerEndIndex(ReportUtils.AbPoint startPoint,
			ReportUtils.AbPoint endPositionPoint, String corrdinateList) {

		String[] coords = corrdinateList.split(",");
		int startPointIndex = indexOfPoint(coords, startPoint);
		int endPointIndex = indexOfPoint(coords, endPositionPoint);
		P.log2File("startPoint.mLat = " + startPoint.mLat + "startPointIndex = "
				+ startPointIndex);
		P.log2File("endPositionPoint.mLat = " + endPositionPoint.mLat
				+ "endPointIndex = " + endPointIndex);
		return startPointIndex < endPointIndex;
	}

	/**
	 * Returns the even index of the longitude entry of the first matching pair, or -1 if no pair
	 * matches.
	 */
	private int indexOfPoint(String[] coords, ReportUtils.AbPoint point) {
		for (int i = 0; i < coords.length - 1; i = i + 2) {
			if (coords[i].equals(point.mLon) && coords[i + 1].equals(point.mLat)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Builds the remaining polyline toward the alighting stop, or toward the line's terminus when
	 * none is set. When the arrived station is the end station, it is left empty. While the
	 * arrived station is still the boarding stop, it starts from the snapped boarding stop instead
	 * of the GPS position.
	 */
	private void updateJourneyReportNoPassStationGeolist() {
		Station startStation = mJourneyReportData.mBusLine
				.findStation(mJourneyReportData.mJourneyReportStartStation);

		Station arriveStation = getArriveStation();
		Station endStation;
		if (isHasJourneyReportEndStation()) {
			endStation = mJourneyReportData.mBusLine
					.findStation(mJourneyReportData.getJourneyReportEndStation());
		} else {
			endStation = mJourneyReportData.mBusLine.findStation(mJourneyReportData.mBusLine.getEnd());
		}
		if (startStation != null && arriveStation != null && endStation != null) {
			String arriveN = arriveStation.mStationName;
			String endN = endStation.mStationName;
			if (arriveN.equals(endN)) {
				mJourneyReportNoPassStationGeolist.clear();
				return;
			}

			ReportUtils.AbPoint userPositionPoint;
			if (startStation.mStationName.equals(arriveStation.mStationName)) {
				CoorTrans coor = new CoorTrans();
				double[] a = coor.decode(startStation.xy.split(","));
				Location startLocation = new Location("");
				startLocation.setLongitude(a[0]);
				startLocation.setLatitude(a[1]);
				userPositionPoint = ReportUtils.getNearestPoint(
						mJourneyReportData.mBusLine,
						startLocation);
			} else {
				userPositionPoint = ReportUtils.getNearestPoint(
						mJourneyReportData.mBusLine,
						mJourneyReportData.mUserCurrentPosition.mLocation);
			}

			CoorTrans coorTrans = new CoorTrans();
			double[] a = coorTrans.decode(endStation.xy.split(","));
			Location endLocation = new Location("");
			endLocation.setLongitude(a[0]);
			endLocation.setLatitude(a[1]);
			ReportUtils.AbPoint endNearestPoint = ReportUtils.getNearestPoint(
					mJourneyReportData.mBusLine, endLocation);

			if (userPositionPoint != null && endNearestPoint != null) {
				mJourneyReportNoPassStationGeolist.clear();
				// 沿线查找并修改
				if (mJourneyReportData.mBusLine.coordList == null) {
					mJourneyReportData.mBusLine.coordList = mJourneyReportData.mBusLine.coordinateList
							.split(",");
				}
				boolean isNoPassStation = false;

				ArrayList<GeoPoint> noPassStationGeoPointList = new ArrayList<GeoPoint>();
				// There is no order check here, unlike the travelled builder. If the end vertex
				// comes before the user vertex, the flag turns on after it and stays on through
				// the line's last vertex.
				for (int i = 0; i < mJourneyReportData.mBusLine.coordList.length - 1; i = i + 2) {
					if (mJourneyReportData.mBusLine.coordList[i]
							.equals(userPositionPoint.mLon)
							&& mJourneyReportData.mBusLine.coordList[i + 1]
									.equals(userPositionPoint.mLat)) {
						isNoPassStation = true;
					}

					if (isNoPassStation) {
						double[] array = coorTrans
								.decode(new String[] {
										mJourneyReportData.mBusLine.coordList[i],
										mJourneyReportData.mBusLine.coordList[i + 1] });
						GeoPoint baiduP = Utils.convertToBaiduGeoPoint1(
								array[1], array[0]);
						noPassStationGeoPointList.add(baiduP);
					}

					if (mJourneyReportData.mBusLine.coordList[i]
							.equals(endNearestPoint.mLon)
							&& mJourneyReportData.mBusLine.coordList[i + 1]
									.equals(endNearestPoint.mLat)) {
						isNoPassStation = false;
					}
				}

				mJourneyReportNoPassStationGeolist.add(noPassStationGeoPointList);
			}
		}

	}

	/**
	 * Once the alighting stop has been reached or passed, the alighting stop counts as the arrived
	 * station; otherwise it is taken from the user's current position.
	 */
	private Station getArriveStation() {
		return isArriveStationPassJourneyReportEndStation() ? mJourneyReportData.mBusLine
				.findStation(mJourneyReportData
						.getJourneyReportEndStation())
				: getArriveStation(mJourneyReportData);
	}

	/**
	 * Prefers the position's reported arrive station and falls back to the nearest station, so the
	 * result is null only when both are null.
	 */
	private Station getArriveStation(JourneyReportData data) {
		AssertUtils.assertNotNull(data, "data is null"
				+ Utils.getStackTrace(new Exception()));

		Station station = data.mUserCurrentPosition.getArriveStation();
		if (station == null) {
			station = data.mUserCurrentPosition.mNearestStation;
		}
		return station;
	}

	/**
	 * True only when an alighting stop is set, both stations resolve, and the arrived station's
	 * number is at least the alighting stop's. For example, with the alighting stop at 7, arriving
	 * at 7 or 8 gives true and arriving at 6 gives false.
	 */
	private boolean isArriveStationPassJourneyReportEndStation() {
		Station arriveStation = getArriveStation(this.mJourneyReportData);
		Station endStation = mJourneyReportData.mBusLine
				.findStation(mJourneyReportData.getJourneyReportEndStation());

		return isHasJourneyReportEndStation() && arriveStation != null
				&& endStation != null && arriveStation.mNum >= endStation.mNum;
	}

	private void findView() {
		mMapView = (MapView) findViewById(R.id.mapView);
		mJourneyReportDetailLl = (LinearLayout) findViewById(R.id.journeyReportDetailLl);
		mHeadTv = (TextView) findViewById(R.id.headTv);
		mDistanceStationCountTv = (TextView) findViewById(R.id.distanceStationCountTv);
		mDistanceTv = (TextView) findViewById(R.id.distanceTv);
		mArriveTimeTv = (TextView) findViewById(R.id.arriveTimeTv);

	}

	/**
	 * Does nothing until journey data exists, so a launch without the extra shows an empty screen
	 * until a broadcast arrives.
	 */
	private void ensureUi() {
		if (mJourneyReportData != null) {
			ensureJourneyReportDetailView();
			refreshMapView();
		}
	}

	private void initMapView() {
		mMapHelper = new MapHelper(mMapView);
		mMapHelper
				.setOnMapLoadedCallback(new MapHelper.OnABMapLoadedCallback() {

					@Override
					public void onMapLoaded() {
						if (mNeedZoomToSpan) {
							zoomToSpan();
							mNeedZoomToSpan = false;
							// 画完所有的要素，2s后地图进行一次zoom 更好的展示
							mHandler.sendEmptyMessageDelayed(MSG_ZOOM_IN_MAP,
									ZOOM_IN_MAP_DELAY);
						}
					}
				});

	}

	/**
	 * Fits the view between the boarding stop and the line's terminus, not the alighting stop, so
	 * the whole line ahead is framed. Each step is skipped when a station is missing or lacks
	 * coordinates.
	 */
	protected void zoomToSpan() {
		Station startStation = mJourneyReportData.mBusLine
				.findStation(mJourneyReportData.mJourneyReportStartStation);
		if (startStation != null && startStation.hasCoor()) {
			GeoPoint startPoint = Utils.convertAB2Baidu(startStation.xy);
			Station lineEndStation = mJourneyReportData.mBusLine
					.findStation(mJourneyReportData.mBusLine.getEnd());
			if (lineEndStation != null && lineEndStation.hasCoor()) {
				GeoPoint endPoint = Utils.convertAB2Baidu(lineEndStation.xy);
				if (startPoint != null && endPoint != null) {
					mMapHelper.zoomToSpan(startPoint.getLatitude(), startPoint.getLongitude(), endPoint.getLatitude(), endPoint.getLongitude());
				}
			}

		}
	}

	/**
	 * Each redraw starts from a cleared map, so repeated broadcasts do not stack duplicate
	 * overlays. The map is then re-centred on the user.
	 */
	private void refreshMapView() {
		removeOverlay();
		ensureJourneyReportPassTraceOverlay();
		ensureJourneyReportNoPassTraceOverlay();
		ensureJourneyReportStationOverlay();
		ensureJourneyReportStartOverlay();
		ensureJourneyReportEndOverlay();
		ensureLineEndOverlay();
		ensureUserPositionOverlay();
		setCentre();
	}

	private void removeOverlay() {
		mMapHelper.clearAll();
	}

	private void ensureJourneyReportPassTraceOverlay() {
		PathOverlayData passTraceOverlayData = new PathOverlayData(
				mJourneyReportPassStationGeolist);
		// Travelled track is opaque grey and the remaining track below is opaque green, both 10
		// wide.
		passTraceOverlayData.mColor = Color.argb(255, 188, 188, 188);
		passTraceOverlayData.mWith = 10;
		mMapHelper.addPathOverlay(passTraceOverlayData);
	}

	private void ensureJourneyReportNoPassTraceOverlay() {
		PathOverlayData noPassTraceOverlayData = new PathOverlayData(
				mJourneyReportNoPassStationGeolist);
		noPassTraceOverlayData.mColor = Color.argb(255, 78, 235, 144);
		noPassTraceOverlayData.mWith = 10;
		mMapHelper.addPathOverlay(noPassTraceOverlayData);
	}

	private void ensureJourneyReportStationOverlay() {
		List<OverlayData> stationOverlays = new ArrayList<OverlayData>();

		CoorTrans coorTrans = new CoorTrans();

		for (int i = 0; i < mJourneyReportStations.size(); i++) {
			Station station = mJourneyReportStations.get(i);
			double[] array = coorTrans.decode(station.xy.split(","));

			// Stations whose coordinates do not decode to exactly two values get no marker.
			// GeoPoint takes micro-degrees, so a latitude of 31.2304 becomes 31230400 after the
			// int cast truncates.
			if (array.length == 2) {
				OverlayData overlayData = new OverlayData();
				overlayData.mPosConverted = Utils
						.convertToBaiduGeoPoint1(new GeoPoint(
								(int) (array[1] * 1e6), (int) (array[0] * 1e6)));
				overlayData.mIconResId = R.drawable.icon_journey_report_map_station;
				WindowTitle winTitle = new WindowTitle(station.mStationName);
				overlayData.setClickable(true, winTitle);
				stationOverlays.add(overlayData);
			}

		}

		mMapHelper.addOverlays(stationOverlays);
	}

	/**
	 * Adds the boarding-stop marker, using the up-station icon and a title with the station name.
	 */
	private void ensureJourneyReportStartOverlay() {
		Station startStation = mJourneyReportData.mBusLine
				.findStation(mJourneyReportData.mJourneyReportStartStation);
		if (startStation != null && startStation.hasCoor()) {
			OverlayData startOverlayData = new OverlayData();
			CoorTrans coorTrans = new CoorTrans();
			double[] startArray = coorTrans.decode(startStation.xy.split(","));
			startOverlayData.mPosConverted = Utils
					.convertToBaiduGeoPoint1(new GeoPoint(
							(int) (startArray[1] * 1e6),
							(int) (startArray[0] * 1e6)));

			startOverlayData.mIconResId = R.drawable.icon_journey_report_map_up_station;
			WindowTitle winTitle = new WindowTitle(startStation.mStationName);
			startOverlayData.setClickable(true, winTitle);
			mMapHelper.addOverlay(startOverlayData);
		}

	}

	/**
	 * The alighting marker and the terminus marker below are mutually exclusive, because one
	 * requires an alighting stop and the other requires that there is none.
	 */
	private void ensureJourneyReportEndOverlay() {
		if (isHasJourneyReportEndStation()) {
			Station endStation = mJourneyReportData.mBusLine
					.findStation(mJourneyReportData
							.getJourneyReportEndStation());
			if (endStation != null && endStation.hasCoor()) {
				OverlayData downOverlayData = new OverlayData();
				CoorTrans coorTrans = new CoorTrans();
				double[] endArray = coorTrans.decode(endStation.xy.split(","));
				downOverlayData.mPosConverted = Utils
						.convertToBaiduGeoPoint1(new GeoPoint(
								(int) (endArray[1] * 1e6),
								(int) (endArray[0] * 1e6)));

				downOverlayData.mIconResId = R.drawable.icon_journey_report_map_down_station;
				WindowTitle winTitle = new WindowTitle(endStation.mStationName);
				downOverlayData.setClickable(true, winTitle);

				mMapHelper.addOverlay(downOverlayData);
			}
		}
	}

	private void ensureLineEndOverlay() {
		if (!isHasJourneyReportEndStation()) {
			Station lineEndStation = mJourneyReportData.mBusLine
					.findStation(mJourneyReportData.mBusLine.getEnd());
			if (lineEndStation != null && lineEndStation.hasCoor()) {
				OverlayData lineEndOverlayData = new OverlayData();
				CoorTrans coorTrans = new CoorTrans();
				double[] lineEndArray = coorTrans.decode(lineEndStation.xy
						.split(","));

				lineEndOverlayData.mPosConverted = Utils
						.convertToBaiduGeoPoint1(new GeoPoint(
								(int) (lineEndArray[1] * 1e6),
								(int) (lineEndArray[0] * 1e6)));

				lineEndOverlayData.mIconResId = R.drawable.icon_journey_report_map_end_station;
				WindowTitle winTitle = new WindowTitle(
						lineEndStation.mStationName);
				lineEndOverlayData.setClickable(true, winTitle);
				mMapHelper.addOverlay(lineEndOverlayData);
			}
		}
	}

	/**
	 * The user marker's title reads "到达：" plus the next station when the position reports
	 * arriving, otherwise "开往：" plus the next station.
	 */
	private void ensureUserPositionOverlay() {
		OverlayData userPosOverlay = new OverlayData();
		userPosOverlay.mPosConverted = Utils
				.convertToBaiduGeoPoint1(new GeoPoint(
						(int) (mJourneyReportData.mUserCurrentPosition.mLocation
								.getLatitude() * 1e6),
						(int) (mJourneyReportData.mUserCurrentPosition.mLocation
								.getLongitude() * 1e6)));

		userPosOverlay.mIconResId = R.drawable.icon_journey_report_map_user_position;
		StringBuffer title = new StringBuffer();
		if (mJourneyReportData.mUserCurrentPosition.isArriveNextStation()) {
			title.append("到达："
					+ mJourneyReportData.mUserCurrentPosition.mNextStation.mStationName);
		} else {
			title.append("开往："
					+ mJourneyReportData.mUserCurrentPosition.mNextStation.mStationName);
		}
		WindowTitle winTitle = new WindowTitle(title.toString());
		userPosOverlay.setClickable(true, winTitle);
		mMapHelper.addOverlay(userPosOverlay);
	}

	/**
	 * The detail panel shows only when an alighting stop is set. Its texts are filled either way,
	 * and they all fall back to placeholders when there is no alighting stop.
	 */
	private void ensureJourneyReportDetailView() {
		if (isShowJourneyReportDetailView()) {
			mJourneyReportDetailLl.setVisibility(View.VISIBLE);
		} else {
			mJourneyReportDetailLl.setVisibility(View.GONE);
		}

		mHeadTv.setText(getHead());
		mDistanceStationCountTv.setText(getUndoneStationCount());
		mDistanceTv.setText(getDistance());
		mArriveTimeTv.setText(getTime());

	}

	private String getHead() {
		return isHasJourneyReportEndStation() ? "距下车站：" : "距所选站：";
	}

	/**
	 * Gives "--" when there is no alighting stop or the count is zero or negative.
	 */
	private String getUndoneStationCount() {
		int undoneStationCount = 0;
		if (isHasJourneyReportEndStation()) {
			undoneStationCount = mJourneyReportData.mUndoneStationCount;
		}
		return undoneStationCount > 0 ? undoneStationCount + "" : "--";
	}

	private String getDistance() {
		float distance = 0;
		if (isHasJourneyReportEndStation()) {
			distance = mJourneyReportData.mUndoneDistance;
		}
		return distance > 0 ? mJourneyReportData.getDistanceDesc(distance)
				: "--";
	}

	/**
	 * Treats mExpectedArriveTime as seconds from now. For example, 300 gives the current time plus
	 * 300000 ms, so the label shows a clock time five minutes ahead.
	 */
	private String getTime() {
		long time = 0;
		if (isHasJourneyReportEndStation()) {
			time = mJourneyReportData.mExpectedArriveTime;
		}
		return time > 0 ? mJourneyReportData.getTimeDes(System
				.currentTimeMillis() + time * 1000) : "--:--";
	}

	private boolean isShowJourneyReportDetailView() {
		return isHasJourneyReportEndStation();
	}

	private boolean isHasJourneyReportEndStation() {
		return mJourneyReportData != null
				&& mJourneyReportData.isHasJourneyReportEndStation();
	}

	/**
	 * A non-empty id decides whether a trip record exists to open after finishing.
	 */
	private boolean isHasJouerneyReportId() {
		return !TextUtils.isEmpty(mJourneyReportData.mId);
	}

	/**
	 * Runs only for a finished trip: it shows the end reason as a toast, saves the finish flag,
	 * opens the trip-record screen when an id exists, and closes this activity.
	 */
	private void checkIsFinish(JourneyReportData data) {
		if (data.mIsFinish) {
			String reason = UIUtils.getEndReason(data.mFinishFlag);
			UIUtils.showShortToast(mActivity, reason);
			updateSaveJoureyReportData(data.mFinishFlag);

			if (isHasJouerneyReportId()) {
				gotoGreenTripRecordActivity();
			}
			finish();
		}
	}

	/**
	 * Marks the copy stored by the settings manager, not the broadcast instance, and saves it
	 * back. It does nothing when nothing is stored.
	 */
	private void updateSaveJoureyReportData(int finishFlag) {
		JourneyReportData data = AbbusApplication.getInstance()
				.getSettingsManager().getJourneyReportData();
		if (data != null) {
			data.mIsFinish = true;
			data.mFinishFlag = finishFlag;
			AbbusApplication.getInstance().getSettingsManager()
					.saveJourneyReportData(data);
		}
	}

	private void gotoGreenTripRecordActivity() {
		Intent intent = new Intent(mActivity, GreenTripRecordActivity.class);
		startActivity(intent);

	}

}
