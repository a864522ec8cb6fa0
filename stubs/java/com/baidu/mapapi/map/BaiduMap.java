// Stand-in for the Baidu map SDK (not available here): keeps what the app puts on the map; draws nothing.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a MapView: keeps its status, overlays, info window, my-location settings and
 * listeners. Nothing is drawn and no touch reaches it, so only status changes and the loaded
 * callback are ever reported.
 */
public class BaiduMap {

	private static final float MAX_ZOOM_LEVEL = 19f;

	private static final float MIN_ZOOM_LEVEL = 3f;

	private static final float DEFAULT_ZOOM_LEVEL = 12f;

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private MapStatus mMapStatus = new MapStatus(new LatLng(0, 0), DEFAULT_ZOOM_LEVEL);

	private final List<Overlay> mOverlays = new ArrayList<Overlay>();

	private InfoWindow mInfoWindow;

	private boolean mMyLocationEnabled;

	private MyLocationConfiguration mMyLocationConfiguration;

	private MyLocationData mMyLocationData;

	private OnMarkerClickListener mOnMarkerClickListener;

	private OnMapLoadedCallback mOnMapLoadedCallback;

	private OnMapClickListener mOnMapClickListener;

	private OnMapStatusChangeListener mOnMapStatusChangeListener;

	BaiduMap() {
	}

	public float getMaxZoomLevel() {
		return MAX_ZOOM_LEVEL;
	}

	public float getMinZoomLevel() {
		return MIN_ZOOM_LEVEL;
	}

	public MapStatus getMapStatus() {
		return mMapStatus;
	}

	/**
	 * Same as setMapStatus: the stand-in does not animate.
	 */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	/**
	 * Applies the parts of the update's status that are set; the zoom is kept within the map's
	 * range. A status change listener hears start, change and finish, posted on the main thread.
	 */
	public void setMapStatus(MapStatusUpdate update) {
		MapStatus status = update.mStatus;
		LatLng target = status.target != null ? status.target : mMapStatus.target;
		float zoom = mMapStatus.zoom;
		if (!Float.isNaN(status.zoom)) {
			zoom = Math.max(MIN_ZOOM_LEVEL, Math.min(MAX_ZOOM_LEVEL, status.zoom));
		}
		mMapStatus = new MapStatus(target, zoom);
		final MapStatus newStatus = mMapStatus;
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				OnMapStatusChangeListener listener = mOnMapStatusChangeListener;
				if (listener != null) {
					listener.onMapStatusChangeStart(newStatus);
					listener.onMapStatusChange(newStatus);
					listener.onMapStatusChangeFinish(newStatus);
				}
			}
		});
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay();
		overlay.mMap = this;
		mOverlays.add(overlay);
		return overlay;
	}

	void removeOverlay(Overlay overlay) {
		mOverlays.remove(overlay);
		overlay.mMap = null;
	}

	/**
	 * Takes every overlay and the info window off the map.
	 */
	public void clear() {
		for (Overlay overlay : mOverlays) {
			overlay.mMap = null;
		}
		mOverlays.clear();
		mInfoWindow = null;
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
	}

	/**
	 * Null until a configuration is set.
	 */
	public MyLocationConfiguration getLocationConfigeration() {
		return mMyLocationConfiguration;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		mMyLocationConfiguration = configuration;
	}

	public void setMyLocationData(MyLocationData data) {
		mMyLocationData = data;
	}

	/**
	 * Replaces the info window shown before, if any.
	 */
	public void showInfoWindow(InfoWindow infoWindow) {
		mInfoWindow = infoWindow;
	}

	public void hideInfoWindow() {
		mInfoWindow = null;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mOnMarkerClickListener = listener;
	}

	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		mOnMapLoadedCallback = callback;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mOnMapClickListener = listener;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		mOnMapStatusChangeListener = listener;
	}

	/**
	 * Called by the MapView after its first layout.
	 */
	void onMapLoaded() {
		if (mOnMapLoadedCallback != null) {
			mOnMapLoadedCallback.onMapLoaded();
		}
	}

	public interface OnMarkerClickListener {
		public boolean onMarkerClick(Marker marker);
	}

	public interface OnMapLoadedCallback {
		public void onMapLoaded();
	}

	public interface OnMapClickListener {
		public void onMapClick(LatLng latLng);

		public boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMapStatusChangeListener {
		public void onMapStatusChangeStart(MapStatus status);

		public void onMapStatusChange(MapStatus status);

		public void onMapStatusChangeFinish(MapStatus status);
	}
}
