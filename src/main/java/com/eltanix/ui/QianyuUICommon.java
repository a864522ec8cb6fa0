/*
 * Shared Intent extra keys for starting speech input and reading its results, plus the success
 * result code.
 */
package com.eltanix.ui;

public class QianyuUICommon {
	public static String displayStr = "displaystr"; 
	public static String keyword = "keyword"; 
	
	// 识别的返回结果
	public static String srResults = "srResultStr";
	public static String srWeights = "srResultWeight";
	
	public static String firstSrResult = "firstSrResult"; 
	public static String firstSrWeight = "firstSrWeight";
	public static int SR_RESULT_OK = 10000;
}
