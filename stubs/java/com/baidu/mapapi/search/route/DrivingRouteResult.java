// Stand-in for the Baidu map SDK (not available here): no search service; every search answers "nothing found".
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * The answer to a driving search, which the stand-in never gets asked.
 */
public class DrivingRouteResult extends SearchResult {

	DrivingRouteResult(ERRORNO error) {
		super(error);
	}
}
