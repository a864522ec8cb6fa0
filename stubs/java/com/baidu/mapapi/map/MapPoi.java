// Stand-in for the Baidu map SDK (not available here): keeps what the app puts on the map; draws nothing.
package com.baidu.mapapi.map;

/**
 * A point of interest on the base map. The stand-in draws no base map, so none is ever tapped.
 */
public class MapPoi {
}
