/*
 * Background task that asks the server, through the application's HTTP requester, for a
 * journey-report id. The params give the city, the line, the report's start and end stations with
 * their coordinates, and the user's starting coordinate.
 */
package com.draronia.abbus.journeyreport;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.common.task.AbstractTask;
import com.draronia.common.task.TaskListener;
import com.draronia.common.types.AbType;

public class GetJourneyReportIdTask extends AbstractTask<JourneyReportId> {
	private GetJourneyReportIdTaskParams mParams;

	public static class GetJourneyReportIdTaskParams implements AbType {
		public String mCity;
		public String mLineName;
		public String mJourneyReportStartStion;
		public String mJourneyReportEndStion;
		public String mJourneyReportStartStionCoor;
		public String mJourneyReportEndStionCoor;
		public String mUserStartCoor;
	}

	public GetJourneyReportIdTask(TaskListener<JourneyReportId> listener,
			GetJourneyReportIdTaskParams params) {
		super(listener);
		this.mParams = params;
	}

	@Override
	protected JourneyReportId doExecute() throws Exception {
		return AbbusApplication.getInstance().getHttpRequester()
				.getJourneyReportId(mParams);
	}
}
