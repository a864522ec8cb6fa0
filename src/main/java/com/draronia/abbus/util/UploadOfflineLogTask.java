/*
 * Uploads all locally stored statistics records as one string and deletes them after a non-null
 * upload result. doInBackground reads the records, joins them with record2String and sends the
 * text through HttpRequester. onPostExecute runs the delete.
 */
package com.draronia.abbus.util;

import android.content.Context;
import android.util.Log;

import com.draronia.abbus.types.StatisticsData;
import com.draronia.common.http.HttpRequester;
import com.draronia.common.types.AbType;

import java.util.List;

public class UploadOfflineLogTask extends UploadLogCommon {

	private static final String TAG = "UploadLogTask";
	private static final boolean DEBUG = true;

	private HttpRequester mHttpRequester;

	private Context context;

	public UploadOfflineLogTask(HttpRequester httpRequester, Context context) {
		this.context = context;
		this.mHttpRequester = httpRequester;

	}

	@Override
	protected void onPostExecute(AbType result) {
		if (result != null) {
			StatisticsDataLogger.deleteAllOldRecords();
		}
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected AbType doInBackground(Void... params) {
		try {
			List<StatisticsData> records = StatisticsDataLogger.getAllRecords();
			// An empty table means no request is made and null is returned, so nothing is deleted
			// afterwards.
			if (!records.isEmpty()) {
				return mHttpRequester.uploadStaticsLog(recordList2String(records));
			}
		} catch (Exception e) {
			if (DEBUG) {
				Log.v(TAG, "upload log: exception");
			}
		}
		return null;

	}

	private String recordList2String(List<StatisticsData> items) {
		// Records are appended in list order into one builder, each one ending with "@@@".
		StringBuilder sb = new StringBuilder();
		for (StatisticsData record : items) {
			record2String(sb, record);
		}
		return sb.toString();
	}
}
