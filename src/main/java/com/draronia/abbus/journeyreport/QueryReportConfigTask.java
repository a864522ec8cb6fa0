/*
 * A task that asks the application's shared HTTP requester for the report configuration and
 * returns the result, passing the given listener to the AbstractTask constructor.
 */
package com.draronia.abbus.journeyreport;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.types.ReportConfig;
import com.draronia.common.http.HttpRequester;
import com.draronia.common.task.AbstractTask;
import com.draronia.common.task.TaskListener;

public class QueryReportConfigTask extends AbstractTask<ReportConfig>{

	public QueryReportConfigTask(TaskListener<ReportConfig> listener) {
		super(listener);
	}

	@Override
	protected ReportConfig doExecute() throws Exception {
		HttpRequester httpRequester = AbbusApplication.getInstance()
				.getHttpRequester(); 
		// Any exception from the query propagates out of doExecute; it is not caught here.
		return httpRequester.queryReportConfig();
	}

}
