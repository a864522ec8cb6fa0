/*
 * Tracks the report-data tasks still running. Adding a task first cancels and drops any earlier
 * task with the same flag and station/line string, then records and starts the new one.
 * removeOtherPageTasks cancels every task whose flag differs from the given one.
 */
package com.draronia.abbus.journeyreport;

import java.util.ArrayList;
import java.util.List;

public class GetJourneyReportDataTaskManager {
	private List<GetJourneyReportDataTask> mTaskList = new ArrayList<GetJourneyReportDataTask>();

	public void addTask(GetJourneyReportDataTask newTask) {
		// The loop runs backwards so removing an entry does not shift the entries still to be
		// checked.
		for (int i = mTaskList.size(); i > 0; i--) {
			GetJourneyReportDataTask oldTask = mTaskList.get(i - 1);
			// The new task's mStationAndLineNameStr must be non-null, since equals is called on
			// it.
			boolean isSameTask = newTask.getParams().mTaskFlag == oldTask.getParams().mTaskFlag && newTask.getParams().mStationAndLineNameStr.equals(oldTask.getParams().mStationAndLineNameStr);
			if (isSameTask) {
				oldTask.cancel(true);
				mTaskList.remove(i - 1);
			}
		}
		mTaskList.add(newTask);
		newTask.execute(new Void[0]);
	}

	public void removeOtherPageTasks(int taskFlag) {
		for (int i = mTaskList.size(); i > 0; i--) {
			GetJourneyReportDataTask oldTask = mTaskList.get(i - 1);
			boolean isOtherPageTask = oldTask.getParams().mTaskFlag != taskFlag;
			if (isOtherPageTask) {
				oldTask.cancel(true);
				mTaskList.remove(i - 1);
			}
		}

	}
}
