/*
 * Receives JPush broadcasts and routes them by action. A registration id is stored through
 * PushClient. A custom message has its JSON extra decoded with Gson into a PushMessage and handed
 * to PushClient.onReceivedPush. A notification open is reported back to JPush, and any other
 * action is only logged. Every broadcast is logged first, together with all of its extras.
 */
package com.draronia.abbus.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;

public class JPushReceiver extends BroadcastReceiver {
	private static final String TAG = "pushJPushReceiver";

	// Read when a broadcast comes: the host may create the receiver before the application's onCreate.
	private PushClient mClient;

	@Override
	public void onReceive(Context context, Intent intent) {
		mClient = PushClient.getInstance();
		Bundle bundle = intent.getExtras();
		log("[JPushReceiver] onReceive - " + intent.getAction() + ", extras: "
				+ printBundle(bundle));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			log("[JPushReceiver] 接收Registration Id : " + regId);
			mClient.savePushAppId(regId);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED
				.equals(intent.getAction())) {
			log("[JPushReceiver] 接收到推送下来的自定义消息: "
					+ bundle.getString(JPushInterface.EXTRA_MESSAGE));
			// The message text itself is only logged; what is forwarded comes from the separate
			// EXTRA_EXTRA JSON.
			sendPushMessage2PushClient(bundle);
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED
				.equals(intent.getAction())) {
			log("[JPushReceiver] 接收到推送下来的通知");

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			log("[JPushReceiver] 用户点击打开了通知");
			// Reports the open to the SDK, keyed by the message id extra.
			JPushInterface.reportNotificationOpened(context,
					bundle.getString(JPushInterface.EXTRA_MSG_ID));

		} else {
			log("[JPushReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	private void sendPushMessage2PushClient(Bundle bundle) {
		PushMessage message = getPushMessage(bundle);
		log("将PushMessage发送到处理的客户端");
		PushClient.getInstance().onReceivedPush(message);
	}

	private PushMessage getPushMessage(Bundle bundle) {
		String msg = bundle.getString(JPushInterface.EXTRA_EXTRA);
		Gson gson = new Gson();
		// A missing or empty extra makes Gson return null, which onReceivedPush then skips.
		PushMessage message = gson.fromJson(msg, PushMessage.class);
		log("反序列化出来的message : " + (message == null ? null : message.toString()));
		return message;
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			// The notification id key is read with getInt and every other key with getString.
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	private void log(String string) {
		Log.d(TAG, string);
	}

}
