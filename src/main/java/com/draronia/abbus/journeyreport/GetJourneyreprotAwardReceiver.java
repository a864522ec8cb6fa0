/*
 * Takes journey report data from a broadcast and asks the server for the award earned by that
 * report. Each broadcast first clears the stored report data. A request is made only when the data
 * has a non-empty id and the network is usable. When the task returns a non-null award, the nested
 * listener adds its coins, score and grade to the stored user and hands the user back to the
 * settings manager. The task is kept in a field so that a later request cancels one still running.
 */
package com.draronia.abbus.journeyreport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.types.ABUser;
import com.draronia.common.task.TaskListener;
import com.draronia.common.util.Device;

public class GetJourneyreprotAwardReceiver extends BroadcastReceiver {
	private GetJourneyReportAwardTask mGetJourneyReportAwardTask;
	private JourneyReportData mJourneyReportData;

	@Override
	public void onReceive(Context context, Intent intent) {
		mJourneyReportData = intent
				.getParcelableExtra("EXTRA_JOURNEY_REPORT_DATA");
		// The stored report data is removed before the null and id checks, so it is cleared even
		// when no award request follows.
		AbbusApplication.getInstance().getSettingsManager()
				.revoveJourneyReportData();
		if (mJourneyReportData != null
				&& !TextUtils.isEmpty(mJourneyReportData.mId)) {
			getJourneyReportAward();
		}
	}

	private void getJourneyReportAward() {

		if (Device.isNetWorkValid()) {
			// Cancels a previous request still held by this receiver, so two award fetches never
			// run from the same instance.
			if (mGetJourneyReportAwardTask != null) {
				mGetJourneyReportAwardTask.cancel(true);
			}
			GetJourneyReportAwardTask.GetJourneyReportAwardTaskParams params = new GetJourneyReportAwardTask.GetJourneyReportAwardTaskParams();
			params.mId = mJourneyReportData.mId;
			mGetJourneyReportAwardTask = new GetJourneyReportAwardTask(
					new GetJourneyReportAwardTaskListener(), params);
			mGetJourneyReportAwardTask.execute();
		}
	}

	class GetJourneyReportAwardTaskListener implements
			TaskListener<JourneyReportAward> {

		public GetJourneyReportAwardTaskListener() {
		}

		@Override
		public void onTaskStart(TaskListener<JourneyReportAward> task) {
		}

		@Override
		public void onTaskComplete(TaskListener<JourneyReportAward> task,
				JourneyReportAward result, Exception ex) {
			// A null result covers both a failed request and an exception; ex is not inspected,
			// and the user is then left unchanged.
			if (result != null) {
				refreshUser(result);
			}
		}

		private void refreshUser(JourneyReportAward result) {
			ABUser user = AbbusApplication.getInstance().getSettingsManager()
					.getUser();
			user.updateABUser(result.mAddCoin, result.mAddCoin,
					result.mAddScore, result.mGrade, result.mGradeName);
			// The modified user is written back through the settings manager, so later getUser
			// calls see the new values.
			AbbusApplication.getInstance().getSettingsManager().setUser(user);
		}

	}
}
