/*
 * Background task that sends the finished journey's figures to the server through the
 * application's HTTP requester and returns the journey-report result.
 */
package com.draronia.abbus.journeyreport;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.common.task.AbstractTask;
import com.draronia.common.task.TaskListener;
import com.draronia.common.types.AbType;

public class GetJourneyReportResultTask extends AbstractTask<JourneyReportResult> {
	private GetJourneyReportResultTaskParams mParams;

	public static class GetJourneyReportResultTaskParams implements AbType {
		public String mId;
		public String mUserEndStaton;

		public String mUserEndCoor;

		public String mUserEndStationCoor;

		public String mTotalDistance;

		public String mTotoalTime;

		public String mAverageSpeed;

		/**
		 * Converts the numbers to strings by concatenation and always leaves mUserEndCoor empty.
		 * The arrival station and mUserCurrentPosition.mNearestStation must be non-null, or this
		 * throws. The end station coordinate comes from the nearest station's xy.
		 */
		public static GetJourneyReportResultTaskParams create(JourneyReportData journeyReportData) {
			GetJourneyReportResultTaskParams params = new GetJourneyReportResultTaskParams();
			params.mId = journeyReportData.mId + "";
			params.mUserEndCoor = "";
			params.mUserEndStaton = journeyReportData.getArriveStation().mStationName;
			params.mUserEndStationCoor = journeyReportData.mUserCurrentPosition.mNearestStation.xy;
			params.mTotalDistance = journeyReportData.getGoneDistance() + "";
			params.mTotoalTime = journeyReportData.getGoneTime() + "";
			params.mAverageSpeed = journeyReportData.getAverageSpeed() + "";
			return params;
		}
	}

	public GetJourneyReportResultTask(TaskListener<JourneyReportResult> listener,
			GetJourneyReportResultTaskParams params) {
		super(listener);
		this.mParams = params;
	}

	@Override
	protected JourneyReportResult doExecute() throws Exception {
		return AbbusApplication.getInstance().getHttpRequester()
				.getJourneyReportResult(mParams);
	}

}
