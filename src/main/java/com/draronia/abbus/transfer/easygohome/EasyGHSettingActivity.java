/*
 * Lets the user set a home address on a map, save it through the settings manager, and then close.
 * onCreate takes the address from the intent extra, or else from the saved home address, and shows
 * it as a single marker. Tapping the address text opens EghInputActivity, and tapping the map
 * opens a chooser; a chosen address comes back through onNewIntent and is reverse-geocoded. The
 * geocoder's callback writes its result into the shared mAddress, so the confirm button saves the
 * geocoded fields.
 */
package com.draronia.abbus.transfer.easygohome;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.draronia.abbus.app.baseactivity.BaseMapActivity;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.map.imp.ABGeoCoder;
import com.draronia.abbus.map.imp.MapHelper;
import com.draronia.abbus.map.imp.ReverseResult;
import com.draronia.abbus.maps.OverlayData;
import com.draronia.abbus.types.Address;
import com.draronia.abbus.types.GeoPoint;
import com.draronia.abbus.util.Entry;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.util.Utils;
import com.draronia.common.widget.OnActionClickListener;
import com.baidu.mapapi.map.MapView;

@Deprecated
public class EasyGHSettingActivity extends BaseMapActivity implements
		android.view.View.OnClickListener {
	/**
	 * Intent extra key read by both onCreate and onNewIntent; it holds a parcelable Address.
	 */
	public static final String EXTRA_PARCEL_ADDRESS = "extral_address";
	private MapHelper mMapHelper;
	private ProgressDialog mProcessDialog;
	private Address mAddress;
	private TextView mHomeAddressView;
	/** 地址解析 */
	private ABGeoCoder mABGeoCoder;
	private OnActionClickListener mEnsureClickListener = new OnActionClickListener() {

		@Override
		public void onClickAction(String name, int state) {

			// With no address the confirm button only shows a toast and the screen stays open.
			if (mAddress == null) {
				UIUtils.showShortToast(EasyGHSettingActivity.this, "您还没有选择家地址吆！");
			} else {
				saveEghAddress(mAddress, EasyGHSettingActivity.this);
				finish();
			}
		}

		private void saveEghAddress(Address newAddress,
				Context context) {
			// The settings manager reports success or failure, and each outcome shows its own
			// toast; finish runs in either case.
			boolean status = AbbusApplication.getInstance()
					.getSettingsManager().saveEghAddress(newAddress, context);
			if (status) {
				UIUtils.showShortToast(EasyGHSettingActivity.this,
						R.string.egh_set_success);
			} else {
				UIUtils.showShortToast(context, R.string.egh_address_saved);
			}

		}
	};
	/** 地址解析监听返回 */
	private ABGeoCoder.ABOnGetGeoCoderResultListener mOnGetReversReusltListener = new ABGeoCoder.ABOnGetGeoCoderResultListener() {
		@Override
		public void onGetReverseGeoCodeResult(ReverseResult result) {
			doOnGetReverseGeoResult(result);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_setting);
		mAddress = getIntent().getParcelableExtra(EXTRA_PARCEL_ADDRESS);

		if (mAddress == null) {
			Address savedHomeAddress = getSavedHomeAddress();
			if (Address.isValid(savedHomeAddress)) {

				mAddress = savedHomeAddress;
			}
		}
		// Order matters: the geocoder, text view and map helper must exist before updateMapData,
		// setAddressTextView or reverseGeocode use them.
		initGeoCoder();
		initView();
		addActionBarButton("确定", 0, R.string.ok);
		setOnActionClickListener(mEnsureClickListener);
		setTitle("家");
		initMap();
		updateMapData();
		if (mAddress != null) {
			setAddressTextView(mAddress.toString());
			// An address whose text form is empty only has a location, so it is reverse-geocoded
			// to fill in its fields; setAddressTextView leaves the view unchanged for empty text.
			if (TextUtils.isEmpty(mAddress.toString())) {
				reverseGeocode(mAddress.getLocation());
			}
		}

	}

	/**
	 * 初始化地址解析
	 * 
	 */
	private void initGeoCoder() {
		mABGeoCoder = new ABGeoCoder();
		mABGeoCoder.setABOnGetGeoCoderResultListener(mOnGetReversReusltListener);
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.home_addr) {

			Intent intent = new Intent(this, EghInputActivity.class);
			startActivity(intent);
		}

	}

	private void initView() {

		mHomeAddressView = (TextView) findViewById(R.id.home_addr);
		mHomeAddressView.setOnClickListener(this);

	}

	@Override
	protected void onDestroy() {
		// 清除图层
		mMapHelper.onDestory();
		super.onDestroy();
	}

	private void setAddressTextView(String addr) {
		if (!TextUtils.isEmpty(addr)) {
			mHomeAddressView.setText(addr);
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls return the newest one.
		setIntent(intent);
		Address addr = intent.getParcelableExtra(EXTRA_PARCEL_ADDRESS);
		if (addr != null) {
			mAddress = addr;
			setAddressTextView(mAddress.toString());
			// A newly delivered address is always reverse-geocoded, and the result overwrites its
			// city, detail, district, province and street.
			reverseGeocode(mAddress.getLocation());
		}
		updateMapData();
	}

	private void updateMapData() {
		// Clearing first keeps at most one marker, so the previous address's marker disappears.
		mMapHelper.clearAll();
		if (Address.isValid(mAddress)) {
			GeoPoint centerPoint = new GeoPoint(mAddress.getLatitudeE6(),
					mAddress.getLongitudeE6());
			// Stored coordinates are converted with convertToBaiduGeoPoint1 before they are drawn
			// on the Baidu map.
			centerPoint = Utils.convertToBaiduGeoPoint1(centerPoint);
			OverlayData overlay = new OverlayData();
			overlay.mPosConverted = centerPoint;
			overlay.mIconResId = R.drawable.map_marker;
			mMapHelper.addOverlay(overlay);
		}
		setCenter(mAddress);
	}

	private void setCenter(Address address) {
		GeoPoint centerPoint;
		// Without a valid address the map centres on the current city's centre from the settings;
		// if the converted point is null, the centre is left unchanged.
		if (Address.isValid(mAddress)) {

			centerPoint = new GeoPoint(mAddress.getLatitudeE6(),
					mAddress.getLongitudeE6());
			centerPoint = Utils.convertToBaiduGeoPoint1(centerPoint);
		} else {
			String city = AbbusApplication.getInstance().getSettingsManager()
					.getCity();
			GeoPoint centre = AbbusApplication.getInstance().getCityManager()
					.getCityCenter(city);
			centerPoint = Utils.convertToBaiduGeoPoint1(centre);
		}
		if (centerPoint != null) {
			mMapHelper.setCenter(centerPoint);
		}
	}

	private void initMap() {
		mMapView = (MapView) findViewById(R.id.mapView);
		mMapHelper = new MapHelper(mMapView);
		mMapHelper.setMyLocationEnabled(true);
		mMapHelper.setZoomEnable(false);
		mMapHelper.setLocateQuicklyEnabled(false);
		mMapHelper.setOnMapClickListener(new MapHelper.OnABMapClickListener() {

			@Override
			public void onMapClick() {
				// The chooser receives the saved home address rather than the one currently shown.
				Address addr = getSavedHomeAddress();
				Entry.getIntance().entryHomeMapChooseActivity(
						EasyGHSettingActivity.this, addr);
			}
		});
		mMapHelper.setZoom(14.0F);
	}

	/**
	 * 逆编码完成之后的处理
	 * 
	 * @param result
	 *            逆编码的结果
	 */
	private void doOnGetReverseGeoResult(ReverseResult result) {
		// The dialog is dismissed even on failure; a null or failed result leaves the address as it was.
		UIUtils.dismissProgressDialog(mProcessDialog);
		if (result != null && !result.isFailed()) {

			// 地址解析成功
			setAddressWith(result, mAddress);
			setAddressTextView(mAddress.toString());
		}
	}

	/**
	 * Mutates the given Address in place; called with mAddress, so the confirmed save includes
	 * these fields.
	 */
	private void setAddressWith(ReverseResult result, Address address) {
		address.setCity(result.getCity());
		address.setDetail(result.getSimpleAddress());
		address.setDistrict(result.getDistrict());
		address.setmProvince(result.getProvince());
		address.setStreet(result.getStreet());

	}

	/**
	 * 反编码更新地址信息
	 * 
	 * @param location
	 *            定位到的当前坐标系坐标
	 */
	private void reverseGeocode(Location location) {
		// Kept in a field so doOnGetReverseGeoResult can dismiss it when the geocoder's listener,
		// set in initGeoCoder, fires.
		mProcessDialog = UIUtils.showProgressDialog(EasyGHSettingActivity.this,
				"解析", "地址解析...", null);
		GeoPoint baiduPoint = Utils.convertToBaiduGeoPoint1(location
				.getLatitude(), location.getLongitude());
		mABGeoCoder.reverse(baiduPoint);
	}

	private Address getSavedHomeAddress() {
		Address savedHomeAddress = AbbusApplication.getInstance()
				.getSettingsManager().getEasyGoHomeAddress();
		return savedHomeAddress;
	}
}
