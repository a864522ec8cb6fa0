// Stand-in for the Baidu map SDK (not available here): no search service; every search answers "nothing found".
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * A walking route: its steps, each with the points it passes.
 */
public class WalkingRouteLine {

	private final List<WalkingStep> mSteps = new ArrayList<WalkingStep>();

	public List<WalkingStep> getAllStep() {
		return mSteps;
	}

	public static class WalkingStep {

		private final List<LatLng> mWayPoints = new ArrayList<LatLng>();

		public List<LatLng> getWayPoints() {
			return mWayPoints;
		}
	}
}
