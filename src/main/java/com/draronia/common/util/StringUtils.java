package com.draronia.common.util;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * Null, "" and text made only of whitespace count as empty.
	 */
	public static boolean isStringEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * Returns defaultValue when the text is null or not an int. Surrounding whitespace is ignored.
	 */
	public static int parseInt(String str, int defaultValue) {
		return ParserUtils.parserInt(str, defaultValue);
	}

	/**
	 * Removes every occurrence of c. delChars("a b c", ' ') gives "abc"; null gives null.
	 */
	public static String delChars(String str, char c) {
		if (str == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			if (ch != c) {
				sb.append(ch);
			}
		}
		return sb.toString();
	}
}
