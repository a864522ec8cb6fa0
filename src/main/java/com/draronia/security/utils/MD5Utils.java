/*
 * Hashes a string's UTF-8 bytes with the JDK's MD5 digest and has Md5Util turn them into hex text.
 */
package com.draronia.security.utils;

import com.draronia.common.util.Md5Util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

	/**
	 * MD5 of the text's UTF-8 bytes as 32 lowercase hex characters.
	 */
	public static String MD5(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return Md5Util.byteArrayToHex(md.digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so its absence is rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}
}
