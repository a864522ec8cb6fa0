package com.eltanix.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.eltanix.common.ClientVersion;
import com.eltanix.common.Common;
import com.eltanix.common.QianyuLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets up the voice client from the app's settings and maps grammar contexts to the keyword ids
 * that the server lists (see HttpGetRequest).
 */
public class QianyuSystem {
	/** Keyword name to id, as listed by the server; replaced whole by HttpGetRequest. */
	static volatile Map<String, String> keywordIds = new HashMap<String, String>();

	private int appId;
	private String server;
	private Activity activity;
	private int recordTimeout;
	private int accurateThreshold;
	private int silenceTimeout;

	/**
	 * server is host[:port] of the voice server; the timeouts are in ms; accurateThreshold is the
	 * weight from which the top result is taken without asking.
	 */
	public QianyuSystem(int appId, String server, Activity activity, int recordTimeout,
			int accurateThreshold, int silenceTimeout) {
		this.appId = appId;
		this.server = server;
		this.activity = activity;
		this.recordTimeout = recordTimeout;
		this.accurateThreshold = accurateThreshold;
		this.silenceTimeout = silenceTimeout;
	}

	/**
	 * Fills Common and, unless it is loaded, fetches the keyword list in the background.
	 */
	public void initSystem() {
		Common.appId = appId;
		Common.updateServerInfo(server);
		Common.timeout = recordTimeout;
		Common.srThreshold = accurateThreshold;
		Common.silenceTimeout = silenceTimeout;
		Common.os = "android " + Build.VERSION.RELEASE;
		Common.userDeviceId = Settings.Secure.getString(activity.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		try {
			TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			Common.imei = tm.getDeviceId();
		} catch (SecurityException e) {
			// READ_PHONE_STATE not granted; the id is only shown on the debug panel
			Common.imei = "";
		}
		Common.initSystem = true;
		QianyuLog.addLog(QianyuSystem.class, "init", "server=" + Common.serverIp + " appId=" + appId
				+ " version=" + ClientVersion.version);

		if (!Common.initKeyword) {
			new Thread(new HttpGetRequest("keyword/getallids/aid/" + appId + "/", null,
					Common.getKeywordList)).start();
		}
	}

	/**
	 * Returns the id of the keyword list named context, or "0" (the server's default) while the
	 * list is not loaded or does not name it.
	 */
	public static String getKeywordList(String context) {
		String id = keywordIds.get(context);
		return id != null ? id : "0";
	}
}
