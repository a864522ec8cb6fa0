package com.draronia.abbus.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.CharacterStyle;

/**
 * 文本样式工具
 */
public class StringUtils {

	/**
	 * Applies the styles to the text between the first pair of tokens and removes those two
	 * tokens. Only the first pair is handled, so a text with two pairs is passed twice:
	 * "兑换价：##500积分##" with "##" gives "兑换价：500积分" with "500积分" styled. Without a pair
	 * the text is returned unchanged.
	 */
	public static CharSequence setSpanBetweenTokens(CharSequence text, String token,
			CharacterStyle... cs) {
		int tokenLen = token.length();
		String str = text.toString();
		int first = str.indexOf(token);
		if (first < 0) {
			return text;
		}
		int start = first + tokenLen;
		int end = str.indexOf(token, start);
		if (end < 0) {
			return text;
		}
		SpannableStringBuilder ssb = new SpannableStringBuilder(text);
		for (CharacterStyle c : cs) {
			ssb.setSpan(c, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		ssb.delete(end, end + tokenLen);
		ssb.delete(first, start);
		return ssb;
	}

	/**
	 * The value as XML element text, for the records written by getSQLData and read back by a pull
	 * parser: & < > " ' are escaped, and null gives "null", as StringBuilder.append wrote it.
	 */
	public static String escapeXml(Object value) {
		return TextUtils.htmlEncode(String.valueOf(value));
	}
}
