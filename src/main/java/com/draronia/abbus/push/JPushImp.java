/*
 * Implements PushInterface with the JPush SDK: start() turns the SDK's debug mode off and
 * initialises it with the application instance.
 */
package com.draronia.abbus.push;

import cn.jpush.android.api.JPushInterface;

import com.draronia.abbus.bus.AbbusApplication;

/**
 * 基于JPush的推送实现
 */
public class JPushImp implements PushInterface {

	@Override
	public void start() {
		JPushInterface.setDebugMode(false);
		JPushInterface.init(AbbusApplication.getInstance());
	}

}
