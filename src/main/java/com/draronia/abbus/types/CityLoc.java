/*
 * Plain holder of int x and y, both -1 by default, plus string map coordinates.
 */
package com.draronia.abbus.types;

public class CityLoc {
    public int x = -1;
    public int y = -1;
    public String mapx ;
    public String mapy ;
}
