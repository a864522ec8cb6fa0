// Stand-in for the Baidu map SDK (not available here): no search service; every search answers "nothing found".
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Answers each walking search with "no route found", posted on the main thread to the listener
 * set at that time.
 */
public class RoutePlanSearch {

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private OnGetRoutePlanResultListener mListener;

	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		mListener = listener;
	}

	public void walkingSearch(WalkingRoutePlanOption option) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetWalkingRouteResult(new WalkingRouteResult(
							SearchResult.ERRORNO.RESULT_NOT_FOUND, null));
				}
			}
		});
	}
}
