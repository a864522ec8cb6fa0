// Stand-in for the ShareSDK framework (not available here): hands out one Platform object per
// name; start, stop and event logging do nothing.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class ShareSDK {

	private static final HashMap<String, Platform> sPlatforms = new HashMap<String, Platform>();

	private ShareSDK() {
	}

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		synchronized (sPlatforms) {
			Platform platform = sPlatforms.get(name);
			if (platform == null) {
				platform = new Platform(name);
				sPlatforms.put(name, platform);
			}
			return platform;
		}
	}

	public static void logDemoEvent(int event, Platform platform) {
	}
}
