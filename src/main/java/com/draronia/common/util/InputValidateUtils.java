/*
 * Checks email, mobile and landline strings against fixed regular expressions, compiling each
 * pattern on every call and requiring the whole string to match.
 */
package com.draronia.common.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用于检查用户输入的合法性
 */
public class InputValidateUtils {

	// 邮箱
	private static final String EMAIL_PATTERN = "^[\\w\\-]([\\.\\w])*[\\w]*@([\\w\\-]+\\.)+[A-Z]{2,4}$";
	// 手机
	private static final String MOBILE_PATTERN = "^(1)[0-9]{10}";
	// 固话，数字，空格，"-"，长度任意大于1位
	private static final String TEL_PATTERN = "^[-0-9 ]+$";

	/**
	 * 检查邮箱地址合法性有效性 判断依据:符合xx@xxx.xxx,字符"._-"及字母数字属于合法有效之内
	 */
	public static boolean isValidEmailAddress(String emailAddress) {
		CharSequence inputStr = emailAddress;
		Pattern pattern = Pattern.compile(EMAIL_PATTERN,
				Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);
		return matcher.matches();
	}

	/**
	 * 检查手机号码合法性有效性
	 */
	public static boolean isValidMobile(String phone) {
		CharSequence inputStr = phone;
		// Requires exactly 11 digits starting with 1: "12345678901" matches, and the ten-digit
		// "1234567890" does not.
		Pattern pattern = Pattern.compile(MOBILE_PATTERN,
				Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);
		return matcher.matches();
	}

	/**
	 * 检查固话合法性有效性
	 */
	public static boolean isValidTel(String phone) {
		CharSequence inputStr = phone;
		// Accepts one or more digits, spaces or hyphens, so "0-1 2" matches and "" does not.
		Pattern pattern = Pattern
				.compile(TEL_PATTERN, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);
		return matcher.matches();
	}
}
