/*
 * Background task that requests the share reward for a journey report through the application's
 * HTTP requester; it needs no parameters.
 */
package com.draronia.abbus.journeyreport;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.common.task.AbstractTask;
import com.draronia.common.task.TaskListener;

public class GetJourneyReportShareCoinTask extends
		AbstractTask<JourneyReportShareResult> {
	public GetJourneyReportShareCoinTask(
			TaskListener<JourneyReportShareResult> listener) {
		super(listener);
	}

	@Override
	protected JourneyReportShareResult doExecute() throws Exception {
		return AbbusApplication.getInstance().getHttpRequester()
				.getJourneyReportShareCoin();
	}
}
