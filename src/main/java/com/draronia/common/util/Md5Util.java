/*
 * Computes a file's MD5 as lowercase hex by streaming it through a DigestInputStream in 128 KB
 * reads. A missing file or any failure yields an empty string instead of an exception.
 */
package com.draronia.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;

/**
 * 计算含有路径的文件md5工具类
 */
public class Md5Util {

	public static String encodeFileByMD5(String path) {
		String md5Str = "";
		FileInputStream fis = null;
		DigestInputStream dis = null;
		try {
			File appFile = new File(path);
			// A missing path returns "" before any stream is opened.
			if (appFile == null || !appFile.exists())
				return md5Str;

			MessageDigest md = MessageDigest.getInstance("MD5");
			fis = new FileInputStream(appFile);
			dis = new DigestInputStream(fis, md);
			byte[] buffer = new byte[128 * 1024];

			// Each read updates the digest as a side effect, and the loop body re-fetches that
			// same digest.
			while (dis.read(buffer) != -1) {
				md = dis.getMessageDigest();
			}
			// digest() finishes the hash, giving 16 bytes and therefore 32 hex characters.
			byte[] digest = md.digest();
			md5Str = byteArrayToHex(digest);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// The finally block closes both streams whether hashing succeeded or not.
				if (fis != null)
					fis.close();
				if (dis != null)
					dis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return md5Str;
	}

	/**
	 * 以十六进制返回
	 * 
	 * @param bytes
	 * @return
	 */
	public static String byteArrayToHex(byte[] bytes) {
		char[] referChars = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		char[] result = new char[bytes.length * 2];
		int count = 0;
		for (byte singleByte : bytes) {
			// The high nibble is masked after the shift because the byte is sign-extended. For
			// example, byte 0xAB (-85) gives 'a' here and 'b' below, so it becomes "ab".
			result[count++] = referChars[(singleByte >>> 4) & 0x0f];
			result[count++] = referChars[singleByte & 0x0f];
		}
		return new String(result);
	}
}
