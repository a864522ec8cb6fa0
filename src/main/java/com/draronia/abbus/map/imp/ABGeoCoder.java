/*
 * Wraps the Baidu GeoCoder for reverse geocoding. reverse converts a GeoPoint to a LatLng,
 * remembers it and starts an asynchronous request. The SDK callback then pairs the answer with
 * that remembered coordinate in a ReverseResult for the registered listener. Forward geocoding
 * results are ignored.
 */
package com.draronia.abbus.map.imp;

import com.draronia.abbus.types.GeoPoint;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

public class ABGeoCoder implements OnGetGeoCoderResultListener {

	private GeoCoder mGeoCoder;

	private ABOnGetGeoCoderResultListener mABOnGetGeoCoderResultListener;

	/**
	 * Holds only the latest requested point, so a callback is paired with the right coordinate
	 * only when one request is outstanding at a time.
	 */
	private LatLng mReverseCode;

	public ABGeoCoder() {
		mGeoCoder = GeoCoder.newInstance();
		mGeoCoder.setOnGetGeoCodeResultListener(this);
	}

	public void setABOnGetGeoCoderResultListener(
			ABOnGetGeoCoderResultListener listener) {
		mABOnGetGeoCoderResultListener = listener;
	}

	/**
	 * 
	 * @param geoPoint
	 *            反解坐标点
	 */
	public void reverse(GeoPoint geoPoint) {
		mReverseCode = new LatLng(geoPoint.getLatitude(),
				geoPoint.getLongitude());
		ReverseGeoCodeOption op = new ReverseGeoCodeOption().location(mReverseCode);
		mGeoCoder.reverseGeoCode(op);
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
		// With no listener set, the result is dropped.
		if (mABOnGetGeoCoderResultListener != null) {
			ReverseResult mReverseResult = new ReverseResult(mReverseCode);
			mReverseResult.setResult(reverseGeoCodeResult);
			mABOnGetGeoCoderResultListener.onGetReverseGeoCodeResult(mReverseResult);
		}
	}

	/**
	 * 反解回调接口
	 * 
	 */
	public interface ABOnGetGeoCoderResultListener {

		/**
		 * 回调方法
		 * 
		 * @param reverseResult
		 *            反解结果
		 */
		public void onGetReverseGeoCodeResult(ReverseResult reverseResult);
	}

}
