/*
 * Uploads the crash report kept by SettingsManager as a background task, and clears the stored
 * report only when the upload returns a result. doInBackground reads the report and hands it to
 * upload, which sends it through HttpRequester. onPostExecute then uses the returned value to
 * decide whether to clear the report.
 */
package com.draronia.abbus.util;

import android.util.Log;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.manager.SettingsManager;
import com.draronia.abbus.trace.P;
import com.draronia.abbus.types.CrashInfo;
import com.draronia.abbus.types.OperationResult;
import com.draronia.common.error.AbCredentialsException;
import com.draronia.common.error.AbError;
import com.draronia.common.error.AbException;
import com.draronia.common.http.HttpRequester;
import com.draronia.common.types.AbType;

import java.io.IOException;

/**
 * 上传错误日志
 */
public class UploadCrashLogTask extends UploadLogCommon {

	private static final String TAG = "UploadCrashLogTask";
	private static final boolean DEBUG = true;

	private HttpRequester mHttpRequester;
	private SettingsManager mSettingManager;

	public UploadCrashLogTask(HttpRequester httpRequester) {
		this.mHttpRequester = httpRequester;
		mSettingManager = AbbusApplication.getInstance().getSettingsManager();
	}

	@Override
	protected void onPostExecute(AbType result1) {
		// A null result covers both "no stored report" and any failed upload, so in those cases
		// the report stays stored for a later run.
		if (result1 != null) {
			// 上传成功后，则清除保存的 Crashinfo
			P.log2File("上传crashInfo 成功，清楚保存的crashinfo");
			mSettingManager.clearCrashInfo();
		}

	}

	@Override
	protected AbType doInBackground(Void... params) {
		OperationResult or = null;
		try {
			// 获取crashinfo
			CrashInfo crashInfo = getCrashInfo();

			or = upload(crashInfo);

		} catch (Exception e) {
			// Every exception from reading or uploading is caught here, so the task ends with a
			// null result instead of failing.
			if (DEBUG) {
				Log.v(TAG, "upload log: exception");
				e.printStackTrace();
			}
		}

		return or;
	}

	/**
	 * 上传Crashinfo
	 */
	private OperationResult upload(CrashInfo crashInfo) throws AbException,
			AbCredentialsException, AbError, IOException {
		OperationResult or = null;
		// With no stored report, no request is made and null is returned.
		if (crashInfo != null) {
			P.log2File("上传crash info");
			or = mHttpRequester.uploadCrashInfo(crashInfo);
		} else {
			if (DEBUG)
				Log.v(TAG, "upload log: none");
		}
		return or;
	}

	private CrashInfo getCrashInfo() {
		return mSettingManager.getCrashInfo();
	}
}
