package com.draronia.common.util;

/**
 * 解析的工具
 */
public final class ParserUtils {
	private ParserUtils() {
	}

	/**
	 * 解析string为int 
	 *
	 * @param number 字符串
	 * @return 当解析不好的时候，返回-10
	 */
	public static int parserInt(String number) {

		// -10 marks failure. Null input is caught by the broad catch. Whitespace is trimmed, so "
		// 42 " gives 42.
		int status = -10;
		try {
			status = Integer.parseInt(number.trim());
		} catch (Exception e) {
		}
		return status;
	}

	/**
	 * 解析string为int,如果解析异常，返回 default
	 * 
	 * @param number
	 * @param defaultValue
	 * @return
	 */
	public static int parserInt(String number, int defaultValue) {
		try {
			return Integer.parseInt(number.trim());
		} catch (Exception e) {
		}
		return defaultValue;
	}

	/**
	 * 解析string为float 
	 * @param number 要解析的字符串
	 * @return 如解析异常会返回0;
	 */
	public static float parserFloat(String number) {
		// Only NumberFormatException is caught here, unlike parserInt, which catches every
		// exception.
		try {
			return Float.parseFloat(number);
		} catch (NumberFormatException e) {
		}
		return 0.0f;
	}

	/**
	 * 解析string为float.
	 * 
	 * @param number
	 * @param defaultValue
	 * @return 解析异常会返回defaultValue
	 */
	public static float parserFloat(String number, float defaultValue) {
		try {
			return Float.parseFloat(number);
		} catch (NumberFormatException e) {
		}
		return defaultValue;
	}

	/**
	 * 解析字符串为long，如果解析异常返回值为0
	 * 
	 * @param number
	 * @return
	 */
	public static long parserLong(String number) {
		try {
			// No trim here, so " 5" fails and returns 0.
			return Long.parseLong(number);
		} catch (NumberFormatException e) {
		}
		return 0;
	}

}
