/*
 * A plain record of a crash: a time value, a text description and the city.
 */
package com.draronia.abbus.types;

import com.draronia.common.types.AbType;

public class CrashInfo implements AbType {

	public long mTime;
	public String mInfo;
	public String mCity;
	
}
