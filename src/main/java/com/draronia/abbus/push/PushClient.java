/*
 * Singleton that owns the push backend and the stored push app id. start() starts the JPush
 * implementation, onReceivedPush forwards non-null messages to PushProcesser for notifying, and
 * the registration id is saved and read through the application's SettingsManager.
 */
package com.draronia.abbus.push;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.manager.SettingsManager;

public class PushClient {

	/**
	 * Created when the class loads, which also reads SettingsManager from AbbusApplication, so the
	 * application instance must exist before first use.
	 */
	private static PushClient mPushClient = new PushClient();

	private SettingsManager mSettingsManager = AbbusApplication.getInstance()
			.getSettingsManager();

	private PushInterface mPushInterface = new JPushImp();

	private PushClient() {
	}

	public static PushClient getInstance() {
		return mPushClient;
	}

	public void start() {
		mPushInterface.start();
	}

	public void stop() {
	}

	// 收到push消息
	protected void onReceivedPush(PushMessage message) {
		if (message != null) {
			PushProcesser processer = PushProcesser.instance();
			processer.sendNotification(message);
		}
	}

	// 保存push的appid
	protected void savePushAppId(String appId) {
		mSettingsManager.setPushAppId(appId);
	}

	public String getPushAppId() {
		return mSettingsManager.getPushAppId();
	}

}
