// Stand-in for the Baidu map SDK (not available here): no search service; every search answers "nothing found".
package com.baidu.mapapi.search.route;

public interface OnGetRoutePlanResultListener {

	public void onGetWalkingRouteResult(WalkingRouteResult result);

	public void onGetTransitRouteResult(TransitRouteResult result);

	public void onGetDrivingRouteResult(DrivingRouteResult result);
}
