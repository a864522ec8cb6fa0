/*
 * Receives the broadcast fired when a push notification is tapped, takes the PushMessage from the
 * EXTRA_PUSH_MESSAGE extra and lets PushProcesser navigate; an intent without it is ignored.
 */
package com.draronia.abbus.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 处理Push消息意图的接收
 */
public class PushPorcessReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		PushMessage message = intent.getParcelableExtra(PushProcesser.EXTRA_PUSH_MESSAGE);
		if(message != null) {
			PushProcesser.instance().callOnPushProcessReceiver(message);
		}
	}

    
}
