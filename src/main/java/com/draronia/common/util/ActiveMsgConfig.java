/*
 * Decides whether to flag a new activity-module item by comparing the server-config version with
 * two stored values. The stored values are the version the user last saw and the server version
 * last recorded. The constructor reads both once. setUserClick updates only the in-memory local
 * version, and setLastState writes it, together with the current server version, back to
 * preferences. The class also reads and clears an FAQ count in the same preferences.
 */
package com.draronia.common.util;

import android.content.SharedPreferences;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.config.MetaServerConfig;

public class ActiveMsgConfig {
	public static final String LOCAL_VERSION = "activeLocalVersion";
	public static final String LAST_SERVER_VERSION = "activeLastServerVersion";
	private int localVersion;
	private int lastServerVersion;

	public ActiveMsgConfig() {
		SharedPreferences mPrefs = AbbusApplication.getInstance()
				.getSharedPreferences();
		// Both values default to 0 when they have never been saved.
		localVersion = mPrefs.getInt(LOCAL_VERSION, 0);
		lastServerVersion = mPrefs.getInt(LAST_SERVER_VERSION, 0);
	}

	public boolean isHasNewActive() {
		MetaServerConfig config = new MetaServerConfig();
		int version = config.getActivityModuleVersion();
		// Example: lastServer 5, local 4, server 5 gives true; after setUserClick sets local to 5
		// it gives false. A server report of 3, below 5, also gives false.
		return version >= lastServerVersion && localVersion != version;
	}
	
	public boolean isHasFAQMessage() {
		int count = AbbusApplication.getInstance().getSharedPreferences().getInt("FAQ_COUNT", 0);
		
		return count > 0;
	}
	
	/**
	 * Resets FAQ_COUNT to 0, so isHasFAQMessage returns false until the count is set again.
	 */
	public void setUserEntryFeedBackTalkActivity() {
		SharedPreferences mPrefs = AbbusApplication.getInstance().getSharedPreferences();
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putInt("FAQ_COUNT", 0);
		editor.commit();
	}

	/**
	 * 用户点击后,设置本地版本等于服务器版本
	 */
	public void setUserClick() {
		MetaServerConfig config = new MetaServerConfig();
		int version = config.getActivityModuleVersion();
		// A server version below the last recorded one is not adopted as seen.
		if (version >= lastServerVersion) {
			localVersion = version;
		}
	}

	/**
	 * 保存最新版本
	 */
	public void setLastState() {
		SharedPreferences.Editor editor = AbbusApplication.getInstance()
				.getSharedPreferences().edit();
		editor.putInt(ActiveMsgConfig.LOCAL_VERSION, localVersion);

		MetaServerConfig config = new MetaServerConfig();
		int version = config.getActivityModuleVersion();
		// Records the current server version as the last one, so a later lower report is not
		// treated as new.
		editor.putInt(ActiveMsgConfig.LAST_SERVER_VERSION, version);
		editor.commit();
	}

}
