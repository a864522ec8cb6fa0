/*
 * Holds an entry-point key constant and two logging methods whose bodies are empty, so calls
 * produce no output.
 */
package com.draronia.abbus.util;

public class AbbusLogUtil {
    
    /**
     * 进入绿色出行提示的入口
     */
    public static final String GREEN_TRIP_ENTRY = "green_travel_tip_entry";

	public static void d(String TAG,String msg) {
	}
	public static void e(String TAG,String msg) {
	}
}
