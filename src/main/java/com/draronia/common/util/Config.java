package com.draronia.common.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Settings read from a .properties file in assets. The file is read as UTF-8, so values may hold
 * Chinese text directly as well as \\u escapes.
 */
public class Config {

	private final Properties mProperties;

	private Config(Properties properties) {
		mProperties = properties;
	}

	/**
	 * Loads assets/fileName. A missing or unreadable file gives an empty Config, whose getters
	 * return null and 0.
	 */
	public static Config createFromAsset(Context context, String fileName) {
		Properties properties = new Properties();
		InputStream in = null;
		try {
			in = context.getAssets().open(fileName);
			properties.load(new InputStreamReader(in, "UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return new Config(properties);
	}

	/**
	 * The value, or null when the key is absent.
	 */
	public String getString(String key) {
		return mProperties.getProperty(key);
	}

	/**
	 * The value as an int, or 0 when the key is absent or not a number.
	 */
	public int getInt(String key) {
		return ParserUtils.parserInt(mProperties.getProperty(key), 0);
	}
}
