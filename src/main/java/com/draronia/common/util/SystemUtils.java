package com.draronia.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.regex.Pattern;

/**
 * 输入校验与系统调用
 */
public class SystemUtils {

	/** Chinese characters, ASCII letters, digits and underscore, at least one. */
	private static final Pattern SCREEN_NAME_PATTERN = Pattern.compile("^[\\u4e00-\\u9fa5a-zA-Z0-9_]+$");

	/**
	 * A mobile number: "1" followed by ten digits. Null gives false.
	 */
	public static boolean isPhone(String phone) {
		return phone != null && InputValidateUtils.isValidMobile(phone);
	}

	/**
	 * The number RegTools.CheckPhone checks after its 11-digit test, so the same mobile rule as
	 * isPhone. Null gives false.
	 */
	public static boolean isTel(String tel) {
		return tel != null && InputValidateUtils.isValidMobile(tel);
	}

	/**
	 * xx@xxx.xxx, see InputValidateUtils.isValidEmailAddress. Null gives false.
	 */
	public static boolean isEmail(String email) {
		return email != null && InputValidateUtils.isValidEmailAddress(email);
	}

	/**
	 * Exactly length digits: isNumber("123456", 6) is true, isNumber("12345a", 6) is false.
	 */
	public static boolean isNumber(String str, int length) {
		if (str == null || str.length() != length) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
		}
		return true;
	}

	/**
	 * 昵称: only Chinese characters, letters, digits and underscore. Length is checked by the
	 * caller.
	 */
	public static boolean isScreenName(String name) {
		return name != null && SCREEN_NAME_PATTERN.matcher(name).matches();
	}

	/**
	 * Opens url in a browser.
	 */
	public static void browse(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
