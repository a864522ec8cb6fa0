// Stand-in for the Baidu map SDK (not available here): keeps what the app puts on the map; draws nothing.
package com.baidu.mapapi.map;

/**
 * A change of the map's status, made by MapStatusUpdateFactory.
 */
public class MapStatusUpdate {

	final MapStatus mStatus;

	MapStatusUpdate(MapStatus status) {
		mStatus = status;
	}
}
