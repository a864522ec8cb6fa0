/*
 * Whenever it receives a broadcast, stores the user's last contact string in settings and then
 * sends an "ACTION_USER_LOGIN_OUT" broadcast of its own.
 */
package com.draronia.abbus.personalcenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.manager.SettingsManager;
import com.draronia.abbus.trace.P;
import com.draronia.abbus.types.ABUser;

public class LogInOutReceiver extends BroadcastReceiver {
	// Read when a broadcast comes: the host may create the receiver before the application's onCreate.
	SettingsManager mManager;

	@Override
	public void onReceive(Context context, Intent intent) {
		mManager = AbbusApplication.getInstance().getSettingsManager();
		P.p(LogInOutReceiver.class.getSimpleName());
		setUserLastContact();
		Intent sendToActivity = new Intent("ACTION_USER_LOGIN_OUT");
		context.sendBroadcast(sendToActivity);
	}

	private void setUserLastContact() {
		// Stays empty when logged out or when the user has no phone, so the stored contact is
		// cleared.
		String contact = "";
		if (mManager.isLogin()) {
			ABUser mUser = AbbusApplication.getInstance().getSettingsManager()
					.getUser();
			String phoneNum = mUser.getPhone();
			String userName = mUser.getUserName();
			if (!TextUtils.isEmpty(phoneNum)) {
				// Name, two spaces, then phone: "A" and "555" give "A  555". A null name becomes
				// the text "null".
				contact = new StringBuilder(String.valueOf(userName)).append("  ").append(
						phoneNum).toString();
			}
		}
		mManager.setUserLastContact(contact);
	}
}
