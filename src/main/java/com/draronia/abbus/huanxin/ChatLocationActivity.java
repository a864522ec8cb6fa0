/*
 * Shows a map in one of two modes chosen by the boolean EXTRA_FUNC_TAG extra: picking the device's
 * current position to send, or viewing a position passed in through the lat/lng/address extras.
 * onCreate inflates the layout, wraps the map view in a MapHelper with my-location and
 * quick-locate turned on, then either adds a send button or draws a single marker, and finally
 * centers the map and starts a reverse geocode. The quick-locate callback repeats the centering
 * and the reverse geocode once a fix arrives. mWillSendAddress is shared between the geocoder
 * callback and the send handler, which puts it in the result intent with the coordinates.
 */
package com.draronia.abbus.huanxin;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;

import com.draronia.abbus.app.baseactivity.BaseMapActivity;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.manager.CityManager;
import com.draronia.abbus.map.imp.ABGeoCoder;
import com.draronia.abbus.map.imp.MapHelper;
import com.draronia.abbus.map.imp.ReverseResult;
import com.draronia.abbus.maps.OverlayData;
import com.draronia.abbus.maps.WindowTitle;
import com.draronia.abbus.types.GeoPoint;
import com.draronia.common.util.Utils;
import com.draronia.common.widget.OnActionClickListener;
import com.baidu.mapapi.map.MapView;

import java.util.ArrayList;

public class ChatLocationActivity extends BaseMapActivity {

	/**
	 * Placeholder address used until reverse geocoding yields a non-empty address; reverse()
	 * compares against it to decide whether a lookup is still needed.
	 */
	private static final String UNKOWN_ADDRESS = "未知路段";
	/**
	 * Extra keys are shared by the incoming intent (view mode) and the result intent (pick mode).
	 */
	public static final String EXTRA_ADDRESS = "address";
	public static final String EXTRA_LAT = "lat";
	public static final String EXTRA_LNG = "lng";
	public static final String EXTRA_FUNC_TAG = "func_tag";

	private static final String TAG = "ChatLocationActivity";

	private ArrayList<OverlayData> mOverlayDatas;
	private MapHelper mMapHelper;
	private ABGeoCoder mAbGeoCoder=new ABGeoCoder();

	/**
	 * Starts as the placeholder and is replaced only by a non-empty reverse-geocode result.
	 */
	private String mWillSendAddress = UNKOWN_ADDRESS;

	/**
	 * Created only in pick mode and stays null in view mode, which is why the locate callback
	 * null-checks it.
	 */
	private Button mRightButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_location);
		setTitle(getTitleStr());

		findView();

		initMapView();

		// Pick mode gets a send button enabled according to the current fix; view mode instead
		// gets one marker built from the intent extras.
		if (isChooseCurrentPos()) {
			ensuerRightButton();
			setRightButtonEnable();
		} else {
			mOverlayDatas = prepareOverlays();
			updateMapOverlay(mOverlayDatas);
		}

		setMapCenter();
		
		// Here the geocode only starts if a valid location is already known; otherwise the
		// quick-locate callback triggers it once a fix comes in.
		reverse();

	}

	/**
	 * Pick mode centers on the device location when it is valid, otherwise on the configured
	 * city's center from CityManager, and leaves the center untouched if that is null. View mode
	 * centers on the intent coordinates, each defaulting to 0 when missing. Every point goes
	 * through Utils.convertToBaiduGeoPoint1 before setCenter.
	 */
	private void setMapCenter() {
		if (isChooseCurrentPos()) {
			if (isLocateSuccess()) {
				mMapHelper.setCenter(Utils.convertToBaiduGeoPoint1(mMapHelper
						.getLocation()));
			} else {
				CityManager cityManager = AbbusApplication.getInstance()
						.getCityManager();
				GeoPoint point = cityManager.getCityCenter(AbbusApplication
						.getInstance().getSettingsManager().getCity());
				if (point != null) {
					mMapHelper.setCenter(Utils.convertToBaiduGeoPoint1(point));
				}
			}
		} else {
			double lat = getIntent().getDoubleExtra(EXTRA_LAT, 0);
			double lng = getIntent().getDoubleExtra(EXTRA_LNG, 0);
			
			GeoPoint centerPoint = Utils.convertToBaiduGeoPoint1(new GeoPoint(lat, lng));
			mMapHelper.setCenter(centerPoint);
		}
	}

	private boolean isLocateSuccess() {
		return Utils.isValidLocation(mMapHelper.getLocation());
	}

	private void reverse() {
		// Runs only while the address is still the placeholder, so once a lookup succeeds, later
		// locate callbacks send no further queries.
		if (UNKOWN_ADDRESS.equals(mWillSendAddress) && Utils.isValidLocation(mMapHelper.getLocation())) {
			// The listener is registered before reverse() is called so the result has somewhere to
			// land.
			mAbGeoCoder.setABOnGetGeoCoderResultListener(new ABGeoCoder.ABOnGetGeoCoderResultListener() {
				@Override
				public void onGetReverseGeoCodeResult(ReverseResult reverseResult) {
					String address = reverseResult.getSimpleAddress();
					log("地址反解析成功:"+address);
					
					
					// An empty result keeps the placeholder, which lets a later locate callback
					// try again.
					if (!TextUtils.isEmpty(address)) {
						mWillSendAddress = address;
					}
				}
			});
			GeoPoint baiduPoint = Utils.convertToBaiduGeoPoint1(mMapHelper.getLocation());
			log("开始地址反解析");
			mAbGeoCoder.reverse(baiduPoint);
		}
	}

	private void setRightButtonEnable() {
		// Reflects only the fix available at creation time; the quick-locate callback enables the
		// button later.
		mRightButton.setEnabled(Utils
				.isValidLocation(mMapHelper.getLocation()));
	}

	public String getTitleStr() {
		return isChooseCurrentPos() ? "位置信息" : "查看位置";
	}

	private boolean isChooseCurrentPos() {
		return getIntent().getBooleanExtra(EXTRA_FUNC_TAG, false);
	}

	private void updateMapOverlay(ArrayList<OverlayData> overlays) {
		// Nothing is added for a null or empty list; otherwise the first overlay is pre-clicked,
		// which for the list from prepareOverlays is its single marker with the address title.
		if (overlays != null && overlays.size() > 0) {
			mMapHelper.addOverlays(overlays);
			mMapHelper.preClickMarker(overlays.get(0));
		}
	}

	/**
	 * Builds a one-element list whose marker sits at the converted intent coordinates and whose
	 * window title is the address extra, which is passed through unchanged even when it is absent.
	 */
	private ArrayList<OverlayData> prepareOverlays() {
		ArrayList<OverlayData> overlays = new ArrayList<OverlayData>();
		OverlayData data = new OverlayData();
		overlays.add(data);

		double lat = getIntent().getDoubleExtra(EXTRA_LAT, 0);
		double lng = getIntent().getDoubleExtra(EXTRA_LNG, 0);
		String address =getIntent().getStringExtra(EXTRA_ADDRESS);
		
		log(lat+","+lng+address);
		data.mIconOffsetX = 0.5f;
		data.mIconOffsetY = 1f;
		data.mIconResId = R.drawable.map_marker_bus;
		data.mPosConverted = Utils.convertToBaiduGeoPoint1(new GeoPoint(lat, lng));
		data.setClickable(true, new WindowTitle(address));
		data.mPopWindowOffset = 35;
		
		return overlays;
	}

	private void findView() {
		mMapView = (MapView) findViewById(R.id.mapView);
	}

	private void initMapView() {

		// Depends on findView having already set mMapView.
		mMapHelper = new MapHelper(mMapView);

		mMapHelper.setMyLocationEnabled(true);
		mMapHelper.setLocateQuicklyEnabled(true);

		mMapHelper.setLocateQuicklyCallback(new MapHelper.OnLocateListener() {

			@Override
			public void onLocate(Location location) {
				log("快速当前位置成功");
				if (mRightButton != null) {
					mRightButton.setEnabled(true);
				}

				setMapCenter();
				
				reverse();

			}
		});
		mMapHelper.setZoom(14.0f);
	}

	private void log(String string) {
		Log.d(TAG, string);
	}

	@Override
	protected void onDestroy() {
		// The helper is released before the base activity tears down.
		mMapHelper.onDestory();
		super.onDestroy();
	}

	private void ensuerRightButton() {
		// The action is registered under the name "send", which the click listener matches.
		mRightButton = addActionBarButton("send", 0, R.string.send);
		setOnActionClickListener(mOnActionClickListener);
	}

	private OnActionClickListener mOnActionClickListener = new OnActionClickListener() {

		@Override
		public void onClickAction(String actionName, int id) {
			// Only the "send" action is handled. With a null location the click does nothing and
			// the activity stays open.
			if ("send".equals(actionName)) {
				Location location = mMapHelper.getLocation();
				if (location != null) {
					// The result carries the raw getLocation coordinates, without the conversion
					// applied to them for display.
					double lat = location.getLatitude();
					double lng = location.getLongitude();
					Intent intent = new Intent();
					intent.putExtra(EXTRA_ADDRESS, mWillSendAddress);
					intent.putExtra(EXTRA_LAT, lat);
					intent.putExtra(EXTRA_LNG, lng);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		}
	};
}
