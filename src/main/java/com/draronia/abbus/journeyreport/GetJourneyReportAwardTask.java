/*
 * Background task that fetches the journey-report award for the id in its params through the
 * application's HTTP requester. The result goes to the given listener.
 */
package com.draronia.abbus.journeyreport;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.common.task.AbstractTask;
import com.draronia.common.task.TaskListener;
import com.draronia.common.types.AbType;

public class GetJourneyReportAwardTask extends AbstractTask<JourneyReportAward> {
	public GetJourneyReportAwardTask(TaskListener<JourneyReportAward> listener, GetJourneyReportAwardTaskParams params) {
		super(listener);
		this.mParams = params;
	}

	@Override
	protected JourneyReportAward doExecute() throws Exception {
		return AbbusApplication.getInstance().getHttpRequester()
				.getJourneyReportAward(mParams);
	}

	private GetJourneyReportAwardTaskParams mParams;

	public static class GetJourneyReportAwardTaskParams implements AbType {
		public String mId;
	}
}
