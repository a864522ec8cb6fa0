/*
 * Takes journey report data from an incoming broadcast and drops it unless the user's current
 * position has a next station with a non-empty name. For data that passes, it records an analytics
 * event when the finish flag is one of three abnormal flags, saves the data through the settings
 * manager and re-broadcasts it under a refresh action. The received and re-sent intents use the
 * same extra key, so listeners read the object exactly as it arrived.
 */
package com.draronia.abbus.journeyreport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.draronia.abbus.app.UMengStatisticalUtil;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.trace.P;

public class JourneyreprotHubReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		P.log2File("JourneyreprotReceiver");
		JourneyReportData journeyReportData = intent
				.getParcelableExtra("EXTRA_JOURNEY_REPORT_DATA");
		// Only a non-null object with a named next station gets past here, so the lines below can
		// dereference the data without further checks.
		if (noNeedUpdate(journeyReportData)) {
			return;
		}
		P.log2File("receiver data/////start////////");
		P.log2File(journeyReportData.toString());
		P.log2File("receiver data/////end////////");
		
		// Only the off-line, no-locate and no-move finish flags are counted; any other flag,
		// including arrival at the end, records no event but is still saved and forwarded.
		if(journeyReportData.mFinishFlag ==  JourneyReportData.FINISH_FLAG_EXCEPTION_OFF_LINE){
			UMengStatisticalUtil.onEvent(context,
					"EVNET_ID_JOURNEY_REPORT_FINISH_OFF_LINE_COUNT");
		}else if(journeyReportData.mFinishFlag ==  JourneyReportData.FINISH_FLAG_EXCEPTION_LONG_TIME_NO_LOCATE){
			UMengStatisticalUtil.onEvent(context,
					"EVNET_ID_JOURNEY_REPORT_FINISH_TIMEOUT_TEN_MINUTE_COUNT");
		}else if(journeyReportData.mFinishFlag == JourneyReportData.FINISH_FLAG_EXCEPTION_LONG_TIME_NO_MOVE){
			UMengStatisticalUtil.onEvent(context,
					"EVNET_ID_JOURNEY_REPORT_FINISH_TIMEOUT_THIRTY_MINUTE_COUNT");
		}
		
		
		AbbusApplication.getInstance().getSettingsManager()
				.saveJourneyReportData(journeyReportData);
		sendJourneyReportData(journeyReportData);

	}

	private boolean noNeedUpdate(JourneyReportData data) {
		boolean noNeedUpdate = true;
		if (data == null) {
			P.log2File("JourneyreprotReceiver",
					"JourneyreprotReceiver received data is null");
		} else {
			// A null next station and an empty station name are treated the same: both mean there
			// is nothing new to show.
			noNeedUpdate = ((data.mUserCurrentPosition.mNextStation == null)
					|| (TextUtils
							.isEmpty(data.mUserCurrentPosition.mNextStation.mStationName)));
			if (noNeedUpdate) {
				P.log2File("JourneyreprotReceiver", "下一站");
			}

		}
		return noNeedUpdate;
	}

	private void sendJourneyReportData(JourneyReportData data) {
		// The data is sent under the same extra key it arrived with, through the application
		// context, after it has been saved.
		Intent intent = new Intent(
				"ACTION_REFRESH_JOUREY_REPORT_DATA");
		intent.putExtra("EXTRA_JOURNEY_REPORT_DATA", data);
		AbbusApplication.getInstance().sendBroadcast(intent);
	}
}
