// Stand-in for the Baidu map SDK (not available here): no search service; every search answers "nothing found".
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * The answer to a transit search, which the stand-in never gets asked.
 */
public class TransitRouteResult extends SearchResult {

	TransitRouteResult(ERRORNO error) {
		super(error);
	}
}
