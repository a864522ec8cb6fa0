/*
 * Records its creation time in milliseconds; both output methods are empty, so calling them
 * produces no output.
 */
package com.draronia.common.util;

/**
 * 功能:此类用于获取程序消耗的时间和输出info
 * 
 */
public class SystemUtil {
	private long mCurrrentTime;

	public SystemUtil() {
		mCurrrentTime = System.currentTimeMillis();
	}

	/**
	 * 功能:输出信息,当前不输出任何内容
	 * 
	 * @param info
	 */
	public static void println(String info) {
	}

	/**
	 * 功能:输出程序消耗的时间,当前不输出任何内容
	 * 
	 * @param info
	 */
	public void printlnUsedTime(String info) {
	}
}
