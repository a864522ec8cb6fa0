/*
 * Background task that requests journey-report data for the stations and lines in its params
 * through the application's HTTP requester. The params class holds the request fields and the
 * separator and flag constants used to build them. mTaskFlag is not sent through toString but lets
 * GetJourneyReportDataTaskManager group tasks by the page that issued them.
 */
package com.draronia.abbus.journeyreport;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.realdatabus.RealTimeData;
import com.draronia.common.task.AbstractTask;
import com.draronia.common.task.TaskListener;
import com.draronia.common.types.AbType;

public class GetJourneyReportDataTask extends AbstractTask<RealTimeData> {
	private GetJourneyReportDataTaskParams mGetNewReportListTaskParams;

	public GetJourneyReportDataTask(TaskListener<RealTimeData> listener,
			GetJourneyReportDataTaskParams getRealDataTaskParams) {
		super(listener);
		this.mGetNewReportListTaskParams = getRealDataTaskParams;
	}
	
	@Override
	protected RealTimeData doExecute() throws Exception {
		RealTimeData getJourneyReportList = AbbusApplication
				.getInstance()
				.getHttpRequester().getJourneyReportList(
						mGetNewReportListTaskParams);
		return getJourneyReportList;
	}

	public GetJourneyReportDataTaskParams getParams() {
		return mGetNewReportListTaskParams;
	}

	public static class GetJourneyReportDataTaskParams implements AbType {
		/**
		 * Separators for building mStationAndLineNameStr: ";" between entries and "@" between a
		 * station and its line.
		 */
		public static final String LINE_AND_LINE_CONNECTOR = ";";
		public static final String STATION_AND_LINE_CONNECTOR = "@";
		public static final int INTERVAL_LEVEL_NO = 0;
		public static final int NEED_USER_INFO_NO = 0;
		public static final int NEED_USER_INFO_YES = 1;
		public static final int LIMIT_NO = 0;
		public static final int TOTAL_LIMIT_NO = 1;

		public String mCity;

		public String mStationAndLineNameStr;

		public int mIntervalLevel;

		public int mNeedUserInfo;

		public int mLimit;

		public int mTotalLimit;

		public int mTaskFlag;

		/**
		 * The text is for logging and leaves out mLimit and mTaskFlag.
		 */
		@Override
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("city:" + mCity + "\n");
			sb.append("statAtLine:" + mStationAndLineNameStr + "\n");
			sb.append("intervalLv:" + mIntervalLevel + "\n");
			sb.append("needUserInfo:" + mNeedUserInfo + "\n");
			sb.append("totalLimit:" + mTotalLimit + "\n");
			return sb.toString();
		}
	}

}
