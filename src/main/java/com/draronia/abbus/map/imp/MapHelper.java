/*
 * Wraps a Baidu MapView and its BaiduMap: it animates center and zoom changes, draws marker,
 * polyline and circle overlays, shows the user's location, and adds its own locate and zoom
 * buttons once the map has loaded. Markers added through addOverlay are tracked in two maps keyed
 * by their OverlayData, one holding the map overlay and one holding the icon descriptor, so that
 * removeOverlayData, clearAll and onDestory can remove them and recycle the descriptors. Tapping a
 * marker reads the OverlayData stored in its extra-info bundle, centers the map on it and shows an
 * info window. Dismissals, clicks and shows of that window are reported through the listener
 * interfaces declared at the end.
 */
package com.draronia.abbus.map.imp;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ZoomControls;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.maps.CircleOverlayData;
import com.draronia.abbus.maps.OverlayData;
import com.draronia.abbus.maps.PathOverlayData;
import com.draronia.abbus.trace.P;
import com.draronia.abbus.types.Address;
import com.draronia.abbus.types.GeoPoint;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.location.AbLocationClient;
import com.draronia.common.location.Locator;
import com.draronia.common.location.LocatorListener;
import com.draronia.common.util.Utils;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class MapHelper {

	private static final int ZOOM_X_PADDING = 10;
	public static final int ZOOM_Y_PADDING = 50;
	/**
	 * These static defaults are copied into the instance fields when an instance is created, so
	 * changing them later affects only helpers built afterwards.
	 */
	private static int LOCATE_QUICKLY_X_PADDING = 10;
	public static int LOCATE_QUICKLY_Y_PADDING = 60;

	private Context mContext;

	private OnABMapClickListener mOnABMapClickListener;

	private OnLocateListener mOnLocateQuicklyListener;

	private BitmapDescriptor mZoomToSpanDescriptor;

	private ImageView mLocateQuicklyView;

	private BitmapDescriptor mLocationDescriptor;

	private OnABMapLoadedCallback mOnMapLoadedCallback;

	/**
	 * Read only when the locate button is built in onMapLoaded; setting it later does not change a
	 * button that already exists.
	 */
	private boolean mShowLocateQuickly = true;

	private int mLocateQuicklyXPadding = LOCATE_QUICKLY_X_PADDING;

	private int mLocateQuicklyYPadding = LOCATE_QUICKLY_Y_PADDING;

	private LinearLayout mZoomControls;

	private int mZoomXPadding = ZOOM_X_PADDING;

	private int mZoomYPadding = ZOOM_Y_PADDING;

	private boolean mShowZoomCOntrols = true;

	private OnABPopWindownClickListener mOnPopWindownClickListener;

	private OnPopViewDismiss mOnPopViewDismissListener;

	/**
	 * Keyed through OverlayData's equals/hashCode; each entry is recycled by removeOverlayData or
	 * destoryBitmapDescriptors.
	 */
	private HashMap<OverlayData, BitmapDescriptor> mBitmapDescriptors = new HashMap<OverlayData, BitmapDescriptor>();

	/**
	 * Data of the marker tapped last, set by the marker click listener and passed to the dismiss
	 * listener when its window is hidden.
	 */
	protected OverlayData mPopupOverlayData;

	private HashMap<OverlayData, Overlay> mOverlays = new HashMap<OverlayData, Overlay>();

	private BaiduMap mBaiduMap;

	private MapView mMapView;

	private AbLocationClient mLocationClient;

	/**
	 * The application context is kept for building popups and zoom controls. init must run after
	 * mBaiduMap is assigned because it registers listeners on it.
	 */
	public MapHelper(MapView mapView) {
		mLocationClient = AbbusApplication.getInstance().getLocationClient();
		mMapView = mapView;
		mContext = mMapView.getContext().getApplicationContext();
		mBaiduMap = mMapView.getMap();
		init();
	}

	public void setCenter(GeoPoint centre) {
		// A null centre is ignored and the map stays where it is.
		if (centre != null) {
			LatLng centreLatLnt = new LatLng(centre.getLatitude(),
					centre.getLongitude());
			MapStatus mapStatus = new MapStatus.Builder().target(centreLatLnt).build();
			MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
			mBaiduMap.animateMapStatus(mapStatusUpdate);
		}
	}

	public void setZoom(float zoom) {
		float maxZoom = mBaiduMap.getMaxZoomLevel();
		float minZoom = mBaiduMap.getMinZoomLevel();
		// Out-of-range levels are dropped, not clamped: with a maximum of 21 and a current zoom of
		// 21, zoomIn asks for 22 and nothing happens.
		if (zoom > maxZoom || zoom < minZoom) {
			return;
		}
		MapStatus mapStatus = new MapStatus.Builder().zoom(zoom).build();
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
		mBaiduMap.animateMapStatus(mapStatusUpdate);
		
	}

	public void setZoomCentre(float zoom,GeoPoint centre) {
		float maxZoom = mBaiduMap.getMaxZoomLevel();
		float minZoom = mBaiduMap.getMinZoomLevel();
		if (zoom > maxZoom || zoom < minZoom) {
			return;
		}
		LatLng centreLatLnt = new LatLng(centre.getLatitude(),
				centre.getLongitude());
		MapStatus mapStatus = new MapStatus.Builder().zoom(zoom).target(centreLatLnt).build();
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
		mBaiduMap.animateMapStatus(mapStatusUpdate);
		
	}

	/**
	 * Steps one level from the current zoom; at either limit the range check in setZoom makes this
	 * a no-op.
	 */
	public void zoomIn() {
		setZoom(mBaiduMap.getMapStatus().zoom + 1);
	}

	public void zoomOut() {
		setZoom(mBaiduMap.getMapStatus().zoom - 1);
	}

	/**
	 * Simulates a tap by feeding the tracked marker to the same listener a real tap uses, so the
	 * data must have been added through addOverlay first.
	 */
	public void preClickMarker(OverlayData data) {
		Marker marker = (Marker) mOverlays.get(data);
		mOnMarkerClickListener.onMarkerClick(marker);
	}

	public void setOnPopClickListener(OnABPopWindownClickListener popWindowClickListener) {
		this.mOnPopWindownClickListener = popWindowClickListener;
	}

	public void setOnPopViewDismiss(OnPopViewDismiss onPopViewDismiss) {
		this.mOnPopViewDismissListener = onPopViewDismiss;
	}

	public void setLocateQuicklyCallback(OnLocateListener callback) {
		this.mOnLocateQuicklyListener = callback;
	}

	public OnPopViewShow getOnPopViewShow() {
		return mOnAbPopViewShow;
	}

	public void setOnPopViewShow(OnPopViewShow onAbPopViewShow) {
		this.mOnAbPopViewShow = onAbPopViewShow;
	}

	public void setOnMapClickListener(OnABMapClickListener listener) {
		this.mOnABMapClickListener = listener;
	}

	public void setOnMapLoadedCallback(OnABMapLoadedCallback callback) {
		this.mOnMapLoadedCallback = callback;
	}

	/**
	 * Each inner point list becomes its own polyline. Lists with fewer than 2 or more than 1000
	 * points are logged and skipped. These polylines are not tracked, so only clearAll removes
	 * them.
	 */
	public void addPathOverlay(PathOverlayData pathOverlayData) {
		List<LatLng> list = new ArrayList<LatLng>();
		for (ArrayList<GeoPoint> path : pathOverlayData.mPoints) {
			if (path.size() > 1000||path.size()<2) {
				P.p("path路径的大小异常:"+path.size());
				continue;
			}
			// The same list object is refilled for every path, so it is cleared first to drop the
			// previous path's points.
			list.clear();
			for (GeoPoint point : path) {
				list.add(new LatLng(point.getLatitude(),point.getLongitude()));
			}
			OverlayOptions polylineOverlay = new PolylineOptions().points(list).color(pathOverlayData.mColor).width(pathOverlayData.mWith);
			mBaiduMap.addOverlay(polylineOverlay);
		}
	}

	public void addCircleOverlay(CircleOverlayData circleOverlayData) {
		LatLng centre = new LatLng(circleOverlayData.mCentrePoint.getLatitude(),circleOverlayData.mCentrePoint.getLongitude());
		// Uses a fixed stroke width of 2 and fixed colours; like polylines, circles are not
		// tracked and are removed only by clearAll.
		OverlayOptions polygonOption = new CircleOptions().center(centre).radius(circleOverlayData.mRadius).stroke(new Stroke(2, 0x99333399)).fillColor(0x336699FF);
		mBaiduMap.addOverlay(polygonOption);
	}

	public void addOverlays(List<OverlayData> overlayDatas) {
		if (overlayDatas != null) {
			for (OverlayData overlayData : overlayDatas) {
				addOverlay(overlayData);
			}
		}
	}

	public void addOverlay(OverlayData overlayData) {
		// The descriptor is built before overlayData.recycle() runs, while mIconResId and mIcon
		// are still read from the data.
		BitmapDescriptor bmpDescriptor = getBitmapDescriptor(overlayData);
		addBitmapDescriptors(overlayData, bmpDescriptor);
		overlayData.recycle();

		// mPosConverted is used as is, already in map coordinates, and the anchor comes from the
		// data's icon offsets.
		OverlayOptions stationOptions = new MarkerOptions().icon(bmpDescriptor).position(getLatLng(overlayData.mPosConverted)).anchor(overlayData.mIconOffsetX, overlayData.mIconOffsetY);

		Overlay stationOverlay = mBaiduMap.addOverlay(stationOptions);
		mOverlays.put(overlayData, stationOverlay);
		Bundle bunle = new Bundle();
		// The key "OverLayData" must match the one the marker click listener reads back from the
		// bundle.
		bunle.putParcelable("OverLayData", overlayData);
		stationOverlay.setExtraInfo(bunle);
	}

	public void clearAll() {
		// mBaiduMap.clear() removes everything drawn, tracked or not; freeOverlayRes then forgets
		// the tracked markers and recycles their icons.
		mBaiduMap.clear();
		freeOverlayRes();
	}

	public void clear(List<OverlayData> overlayDatas) {

		for (OverlayData data : overlayDatas) {
			removeOverlayData(data);
		}

	}

	/**
	 * Removes only what this helper tracks; data with no entries, or data removed a second time,
	 * leaves both maps unchanged.
	 */
	public void removeOverlayData(OverlayData data) {
		Overlay overlay = mOverlays.get(data);
		if (overlay != null) {
			mOverlays.remove(data);
			overlay.remove();
		}
		BitmapDescriptor descriptor = mBitmapDescriptors.get(data);
		if (descriptor != null) {
			mBitmapDescriptors.remove(data);
			descriptor.recycle();
		}
	}

	/**
	 * Places two temporary markers at the corners, lets the overlay manager fit the camera to
	 * them, then removes them, so the markers exist only for the fit.
	 */
	public void zoomToSpan(double minLat, double minLng, double maxLat,
			double maxLng) {
		List<OverlayOptions> overlayOptions = new ArrayList<OverlayOptions>();
		MyOverlayManager overlays = new MyOverlayManager(mMapView);
		OverlayOptions stationOptions1 = new MarkerOptions().icon(
				mZoomToSpanDescriptor).position(new LatLng(minLat, minLng));
		OverlayOptions stationOptions2 = new MarkerOptions().icon(
				mZoomToSpanDescriptor).position(new LatLng(maxLat, maxLng));
		overlayOptions.add(stationOptions1);
		overlayOptions.add(stationOptions2);
		overlays.setData(overlayOptions);
		overlays.addToMap();
		overlays.zoomToSpan();

		overlays.removeFromMap();
	}

	public void zoomToSpan(List<OverlayData> overlayDatas) {

		// Minimums start at Double.MAX_VALUE and maximums at 0; an empty list passes those values
		// on unchanged. For points (31.2, 121.4) and (31.3, 121.5), the bounds become 31.2, 121.4,
		// 31.3, 121.5.
		double minLat = Double.MAX_VALUE;
		double minLng = Double.MAX_VALUE;
		double maxLat = 0;
		double maxLng = 0;

		for (OverlayData data : overlayDatas) {

			minLat = Math.min(minLat, data.mPosConverted.getLatitude());
			minLng = Math.min(minLng, data.mPosConverted.getLongitude());
			maxLat = Math.max(maxLat, data.mPosConverted.getLatitude());
			maxLng = Math.max(maxLng, data.mPosConverted.getLongitude());
		}
		zoomToSpan(minLat, minLng, maxLat, maxLng);
	}

	public void setMyLocationEnabled(boolean enable) {
		mBaiduMap.setMyLocationEnabled(enable);
		// Keeps the location mode of any existing configuration, otherwise uses NORMAL, and always
		// installs mLocationDescriptor as the marker.
		MyLocationConfiguration myLocationConfiguration = mBaiduMap.getLocationConfigeration();
		MyLocationConfiguration.LocationMode currentMode = MyLocationConfiguration.LocationMode.NORMAL;
		if(myLocationConfiguration!=null){
			currentMode = myLocationConfiguration.locationMode;
		}
		MyLocationConfiguration config = new MyLocationConfiguration(currentMode,true,mLocationDescriptor);
		mBaiduMap.setMyLocationConfigeration(config);
		// Shows the last valid fix right away, if there is one, instead of waiting for the next
		// update.
		Location location = getLocation();
		Log.d("temp09","location = "+location);
		if (location != null) {
			updateMyLocation(location);
		}
	}

	/**
	 * 注意使用的非地图坐标系的经纬度坐标
	 * 
	 * @param locationGcj
	 */
	public void updateMyLocation(Location locationGcj) {
		if (locationGcj != null) {
			// The direction is fixed at 0, so no heading is shown; the position goes through
			// Utils.convertToBaiduGeoPoint1 before reaching the map.
			GeoPoint geoPoint = Utils.convertToBaiduGeoPoint1(locationGcj);
			float direction = 0;
			MyLocationData locData = new MyLocationData.Builder()
					.direction(direction)
					.latitude(geoPoint.getLatitude())
					.longitude(geoPoint.getLongitude())
					.build();
			mBaiduMap.setMyLocationData(locData);
		}
	}

	/**
	 * This and the three setters below only store values; they take effect when onMapLoaded next
	 * builds the controls.
	 */
	public void setLocateQuicklyEnabled(boolean enable) {
		mShowLocateQuickly = enable;
	}

	public void setLocateQuicklyOffsetY(int offsetYDpi) {
		mLocateQuicklyYPadding = offsetYDpi;
	}

	public void setZoomOffsetY(int offsetYDpi) {
		mZoomYPadding = offsetYDpi;
	}

	public void setZoomEnable(boolean enable) {
		mShowZoomCOntrols = enable;
	}

	public Location getLocation() {
		// Returns null for an invalid fix; getLastLocation is called a second time to return the
		// value.
		return Utils.isValidLocation(mLocationClient.getLastLocation()) ? mLocationClient
				.getLastLocation() : null;
	}

	/**
	 * Unlike hidePopupWindow, this also reports the dismissal, passing whatever data it is given,
	 * which may be null.
	 */
	public void hidePopupWindownInner(OverlayData popupData) {
		mBaiduMap.hideInfoWindow();
		if (mOnPopViewDismissListener != null) {
			mOnPopViewDismissListener.onPopViewDismiss(popupData);
		}
	}

	public void hidePopupWindow() {
		mBaiduMap.hideInfoWindow();
	}

	/**
	 * Also recycles the two shared descriptors that zoomToSpan and setMyLocationEnabled use, so
	 * neither should be called after this.
	 */
	public void onDestory() {
		freeOverlayRes();
		mLocationDescriptor.recycle();
		mZoomToSpanDescriptor.recycle();
		mBaiduMap.setMyLocationEnabled(false);
	}

	/**
	 * 释放overlay的资源
	 */
	private void freeOverlayRes() {
		// Only drops the references; taking the markers off the map is left to mBaiduMap.clear()
		// in clearAll.
		mOverlays.clear();
		destoryBitmapDescriptors();
	}

	private void init() {
		mZoomToSpanDescriptor = BitmapDescriptorFactory
				.fromResource(R.drawable.icon);
		mLocationDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_my_location);
		
		//不展示缩放控件
		setBuiltInZoomControls(false);
		
		// The listener field is set by its initializer, which Java runs before the constructor
		// body, so it is not null here even though it is declared further down.
		mBaiduMap.setOnMarkerClickListener(mOnMarkerClickListener);
		// The custom controls are added once the map has loaded, because their positions are
		// computed from the map's height and width.
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {

			@Override
			public void onMapLoaded() {
				addLocateQuickly();
				addZoomControls();
				if (mOnMapLoadedCallback != null) {
					mOnMapLoadedCallback.onMapLoaded();
				}
			}
		});
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				return false;
			}

			@Override
			public void onMapClick(LatLng latLng) {
				if (mOnABMapClickListener != null) {
					mOnABMapClickListener.onMapClick();
				}
				// Every map tap reports a dismissal of mPopupOverlayData, even when no window is
				// open, in which case it may be null.
				hidePopupWindownInner(mPopupOverlayData);
			}
		});
	}

	/**
	 * Shows or hides any ZoomControls child the MapView created; if there is none, nothing
	 * changes.
	 */
	private void setBuiltInZoomControls(boolean b) {
		int count = mMapView.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				if (b) {
					child.setVisibility(View.VISIBLE);
				} else {
					child.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 添加一键定位
	 */
	private void addLocateQuickly() {
		// The old button is removed first so that another onMapLoaded does not stack a second
		// button.
		mMapView.removeView(mLocateQuicklyView);
		int mapHeight = mMapView.getHeight();
		// The x offset is the padding from the left and the y offset is the height minus the
		// padding: with a height of 1200 px and density 2, 60 dp becomes 120 px, so y is 1080.
		MapViewLayoutParams lp = new MapViewLayoutParams.Builder()
				.layoutMode(MapViewLayoutParams.ELayoutMode.absoluteMode)
				.align(1, 16)
				.point(new Point(getLocateQuicklyXPadding(), mapHeight - getLocateQuicklyYPadding())).build();

		mLocateQuicklyView = new ImageView(mMapView.getContext());
		mLocateQuicklyView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doQuickLocate();
			}

			// A valid cached fix recenters the map and moves the dot at once, without calling
			// mOnLocateQuicklyListener. Otherwise a fix is requested; when it arrives, the dot is
			// updated only if that listener is set, and recentering is left to the listener.
			private void doQuickLocate() {
				Location location = mLocationClient.getLastLocation();
				if (Utils.isValidLocation(location)) {
					GeoPoint centre = Utils.convertToBaiduGeoPoint1(location);
					setCenter(centre);
					updateMyLocation(location);
				} else {
					UIUtils.showShortToast(mMapView.getContext(), "正在定位...");
					mLocationClient.requestLocation(new LocatorListener() {

						@Override
						public void onReceiveLocation(Location location, Locator locator) {
							if (Utils.isValidLocation(location)) {
								if (mOnLocateQuicklyListener != null) {
									updateMyLocation(location);
									mOnLocateQuicklyListener.onLocate(location);
								}
							}
						}

						@Override
						public void onReceiveAddress(Location location,
								Address address) {
						}

						@Override
						public void onError() {
						}
					});
				}

			}
		});
		mLocateQuicklyView.setImageResource(R.drawable.bg_button_locate_centre);
		mMapView.addView(mLocateQuicklyView, lp);
		// Visibility is decided when the button is built, from mShowLocateQuickly.
		if (!mShowLocateQuickly) {
			mLocateQuicklyView.setVisibility(View.GONE);
		}
	}

	/**
	 * 添加缩放控件
	 */
	private void addZoomControls() {
		// Builds a vertical stack of a zoom-in icon, a 1 px divider and a zoom-out icon, removing
		// any earlier stack first.
		mMapView.removeView(mZoomControls);
		mZoomControls = new LinearLayout(mContext);
		mZoomControls.setGravity(Gravity.CENTER_HORIZONTAL);
		mZoomControls.setOrientation(LinearLayout.VERTICAL);
		
		ImageView zoomIn = new ImageView(mContext);
		zoomIn.setImageResource(R.drawable.ic_zoom_in);
		zoomIn.setClickable(true);
		zoomIn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				zoomIn();
			}
		});
		LinearLayout.LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		mZoomControls.addView(zoomIn,lp1);
		
		LinearLayout divder = new LinearLayout(mContext);
		divder.setBackgroundColor(mContext.getResources().getColor(R.color.gray));
		int zoomWidht = mContext.getResources().getDrawable(R.drawable.ic_zoom_in).getIntrinsicWidth();
		// The divider is narrower than the icon by 14 dp: a 96 px icon at density 2 gives 96 - 28
		// = 68 px.
		zoomWidht = zoomWidht - UIUtils.dpi2px(mContext, 14);
		LinearLayout.LayoutParams lpDivder = new LayoutParams(zoomWidht, 1);
		mZoomControls.addView(divder,lpDivder);
		
		ImageView zoomOut = new ImageView(mContext);
		zoomOut.setImageResource(R.drawable.ic_zoom_out);
		zoomOut.setClickable(true);
		zoomOut.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				zoomOut();
			}
		});
		LinearLayout.LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		mZoomControls.addView(zoomOut,lp2);
		
		int mapHeight = mMapView.getMeasuredHeight();
		int mapWidth = mMapView.getMeasuredWidth();
		MapViewLayoutParams lp = new MapViewLayoutParams.Builder()
				.layoutMode(MapViewLayoutParams.ELayoutMode.absoluteMode)
				.align(2, 16)
				.point(new Point(mapWidth - getZoomXPadding(),mapHeight - getZoomYPadding())).build();
		mMapView.addView(mZoomControls, lp);

		if (!mShowZoomCOntrols) {
			mZoomControls.setVisibility(View.GONE);
		}
	}

	/**
	 * destroy all bitmap descriptor
	 */
	private void destoryBitmapDescriptors() {
		// Recycles every tracked icon, then empties the map so the descriptors are not recycled
		// twice.
		Collection<BitmapDescriptor> bitmapDescriptors = mBitmapDescriptors.values();
		for (BitmapDescriptor bitmapDescriptor : bitmapDescriptors) {
			bitmapDescriptor.recycle();
		}
		mBitmapDescriptors.clear();
	}

	private void addBitmapDescriptors(OverlayData overlayData,BitmapDescriptor bitmapDescriptor) {
		mBitmapDescriptors.put(overlayData, bitmapDescriptor);
	}

	private LatLng getLatLng(
			GeoPoint pos) {
		return new LatLng(pos.getLatitude(), pos.getLongitude());
	}

	private BitmapDescriptor getBitmapDescriptor(OverlayData overlayData) {
		// A positive resource id wins; otherwise a non-null bitmap is used; with neither, the
		// result is null.
		return overlayData.mIconResId > 0 ? BitmapDescriptorFactory
				.fromResource(overlayData.mIconResId) : (overlayData.mIcon != null ? BitmapDescriptorFactory
				.fromBitmap(overlayData.mIcon) : null);
	}

	private BaiduMap.OnMarkerClickListener mOnMarkerClickListener = new BaiduMap.OnMarkerClickListener() {

		@Override
		public boolean onMarkerClick(Marker marker) {
			Bundle bunder = marker.getExtraInfo();
			if (bunder != null) {
				// The previous popup's dismissal is reported before mPopupOverlayData is replaced,
				// so the listener receives the old data, which may be null.
				if (mOnPopViewDismissListener != null) {
					mOnPopViewDismissListener
							.onPopViewDismiss(mPopupOverlayData);
				}
				OverlayData popupOverlayData = bunder
						.getParcelable("OverLayData");
				mPopupOverlayData = popupOverlayData;
				// Markers without data, or whose data is not clickable, still replace
				// mPopupOverlayData but get no window.
				if (mPopupOverlayData != null
						&& mPopupOverlayData.isClickable()) {
					setCenter(mPopupOverlayData.mPosConverted);
					
					// 点击Popview后的操作
					InfoWindow.OnInfoWindowClickListener onInfoWindowClickListener = new InfoWindow.OnInfoWindowClickListener() {
						@Override
						public void onInfoWindowClick() {
							// With no click listener set, tapping the window does nothing at all,
							// not even hiding it.
							if (mOnPopWindownClickListener != null) {
								hidePopupWindownInner(mPopupOverlayData);
								mOnPopWindownClickListener.onPopClick(mPopupOverlayData.mBundle);
							}
						}
					};
					
					// popview
					View popView = mPopupOverlayData
							.createPopWindow(mContext);
					popView.setTag(mPopupOverlayData);
					if (getOnPopViewShow() != null) {
						// The show listener gets the view before it is turned into a bitmap
						// descriptor, so changes made there appear in the window.
						getOnPopViewShow().onPopViewShow(popView);
					}
					LatLng ll = marker.getPosition();

					// The y offset is the negative pixel value of mPopWindowOffset dp: 30 dp at
					// density 2 gives -60.
					InfoWindow infoWindow = new InfoWindow(
							BitmapDescriptorFactory.fromView(popView), ll,
							-UIUtils.dpi2px(mContext,mPopupOverlayData.mPopWindowOffset),
							onInfoWindowClickListener);
					mBaiduMap
							.showInfoWindow(infoWindow);

				}
			}
			// Always returns true, so every marker tap counts as handled.
			return true;
		}
	};

	private int getZoomXPadding() {
		return UIUtils.dpi2px(mContext,mZoomXPadding);
	}

	private int getZoomYPadding() {
		return UIUtils.dpi2px(mContext,mZoomYPadding);
	}

	private int getLocateQuicklyXPadding() {
		return UIUtils.dpi2px(mContext,mLocateQuicklyXPadding);
	}

	private int getLocateQuicklyYPadding() {
		return UIUtils.dpi2px(mContext,mLocateQuicklyYPadding);
	}
	
	/**
	 * Declared here but used only through getOnPopViewShow and setOnPopViewShow; it stays null
	 * until set.
	 */
	private OnPopViewShow mOnAbPopViewShow;

	public interface OnLocateListener {
		public void onLocate(Location location);
	}

	public interface OnABPopWindownClickListener {
		public void onPopClick(Bundle bundle);
	}

	public interface OnPopViewDismiss {
		public void onPopViewDismiss(OverlayData overlayData);
	}

	public interface OnPopViewShow {
		public void onPopViewShow(View v);
	}

	public interface OnABMapClickListener {
		public void onMapClick();
	}

	public interface OnABMapLoadedCallback {
		public void onMapLoaded();
	}
}
