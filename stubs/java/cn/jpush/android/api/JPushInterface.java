// Stand-in for the JPush SDK (not available here): constants the app reads; init does nothing.
// A push arrives as a broadcast with one of the ACTION_ actions and EXTRA_ extras below, which
// the app's own receiver (push.JPushReceiver) handles.
package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;

public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.intent.extra.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.intent.extra.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.intent.extra.EXTRA";
	public static final String EXTRA_MSG_ID = "cn.jpush.android.intent.extra.MSG_ID";
	/** Carried as an int extra. */
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.intent.extra.NOTIFICATION_ID";

	private JPushInterface() {
	}

	public static void init(Context context) {
	}

	public static void setDebugMode(boolean debug) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void reportNotificationOpened(Context context, String msgId) {
	}
}
