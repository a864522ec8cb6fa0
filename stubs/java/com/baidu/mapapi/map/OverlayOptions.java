// Stand-in for the Baidu map SDK (not available here): keeps what the app puts on the map; draws nothing.
package com.baidu.mapapi.map;

/**
 * What describes an overlay before it is added with BaiduMap.addOverlay.
 */
public abstract class OverlayOptions {

	/**
	 * Makes the overlay that these options describe.
	 */
	abstract Overlay newOverlay();
}
