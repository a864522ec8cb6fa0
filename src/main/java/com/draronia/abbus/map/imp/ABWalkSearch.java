/*
 * Wraps the Baidu RoutePlanSearch for walking routes only. requestWalk turns two GeoPoints into
 * plan nodes and starts an asynchronous search, and the SDK's walking callback wraps the raw
 * result in a WalkSearchResult for the registered listener. The driving and transit callbacks are
 * left empty. The listener is read only when the callback arrives, so it can be set after the
 * request as long as that happens before the result comes back.
 */
package com.draronia.abbus.map.imp;

import com.draronia.abbus.types.GeoPoint;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;

public class ABWalkSearch implements OnGetRoutePlanResultListener{

	private RoutePlanSearch mSearch = null;
	
	private ABOnGetRoutePlanResultListener mABOnGetRoutePlanResultListener;
	
	public ABWalkSearch (){
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(this);
	}
	
	/**
	 * 异步请求步行方案 
	 *
	 * @param startPoint    起点
	 * @param endPoint      终点
	 */
	public void requestWalk(GeoPoint startPoint,GeoPoint endPoint){
		// Both points must be non-null, because their coordinates are read immediately.
		PlanNode stNode = PlanNode.withLocation(new LatLng(startPoint.getLatitude(), startPoint.getLongitude()));
		PlanNode enNode = PlanNode.withLocation(new LatLng(endPoint.getLatitude(), endPoint.getLongitude()));
		mSearch.walkingSearch(new WalkingRoutePlanOption()
				.from(stNode).to(enNode));
	}
	
	public void setOnGetRoutePlanResultListener(ABOnGetRoutePlanResultListener onGetRoutePlanResultListener){
		mABOnGetRoutePlanResultListener = onGetRoutePlanResultListener;
	}
	
	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
		
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
		
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult walkResult) {
		// If no listener is set when the callback arrives, the result is discarded.
		if(mABOnGetRoutePlanResultListener != null){
			mABOnGetRoutePlanResultListener.onGetWalkResult(new WalkSearchResult(walkResult));
		}
	}
	
	/**
	 * 路线规划结果回调接口
	 */
	public interface ABOnGetRoutePlanResultListener{
		/**
		 * 步行结果回调接口
		 * @param walkSearchResult 步行结果
		 */
		public void onGetWalkResult(WalkSearchResult walkSearchResult);
	}
	
	/**
	 * 步行结果类
	 */
	public static class WalkSearchResult {
		
		public WalkingRouteResult mWalkingRouteResult;
		
		public WalkSearchResult(WalkingRouteResult result){
			this.mWalkingRouteResult = result;
		}
		
		/**
		 * A result counts as usable only when the SDK returned one and its error code is NO_ERROR.
		 * A null result or any other code gives false.
		 */
		public boolean isValidResult(){
			return mWalkingRouteResult != null && mWalkingRouteResult.error == SearchResult.ERRORNO.NO_ERROR;
		}
	}

}
