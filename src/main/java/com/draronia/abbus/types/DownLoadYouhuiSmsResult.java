/*
 * Holds a result code and an info text, both filled through setters; only the info text has a
 * getter.
 */
package com.draronia.abbus.types;

import com.draronia.common.types.AbType;

public class DownLoadYouhuiSmsResult implements AbType{
	
	private String mCode;
	private String mInfo;
	public void setCode(String code) {
		this.mCode = code;
	}
	public void setInfo(String info) {
		this.mInfo = info;
	}
	public String getInfo() {
		return mInfo;
	}
}
