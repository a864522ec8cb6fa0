// Stand-in for the Baidu map SDK (not available here): no search service; every search answers "nothing found".
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

/**
 * A route's start or end.
 */
public class PlanNode {

	final LatLng mLocation;

	private PlanNode(LatLng location) {
		mLocation = location;
	}

	public static PlanNode withLocation(LatLng location) {
		return new PlanNode(location);
	}
}
