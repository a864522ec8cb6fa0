// Stand-in for the Baidu map SDK (not available here): no search service; every search answers "nothing found".
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/**
 * The answer to a walking search. Without a found route, the route lines are null.
 */
public class WalkingRouteResult extends SearchResult {

	private final List<WalkingRouteLine> mRouteLines;

	WalkingRouteResult(ERRORNO error, List<WalkingRouteLine> routeLines) {
		super(error);
		mRouteLines = routeLines;
	}

	public List<WalkingRouteLine> getRouteLines() {
		return mRouteLines;
	}
}
