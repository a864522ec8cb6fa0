/*
 * Background task that fetches coordinate data for one line in one city through the application's
 * HTTP requester, and hands the result to the listener given at construction.
 */
package com.draronia.abbus.line;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.common.task.AbstractTask;
import com.draronia.common.task.TaskListener;

public class LineCoordTask extends AbstractTask<LineSearchResult> {

	private String mCity;
	private String mLine;

	public LineCoordTask(TaskListener<LineSearchResult> listener, String city,
			String line) {
		super(listener);
		mCity = city;
		mLine = line;
	}

	@Override
	protected LineSearchResult doExecute() throws Exception {
        // Line names starting with "地铁" are sent with the type "subway"; all others pass null.
        boolean isSubway = mLine.startsWith("地铁");
		return AbbusApplication.getInstance().getHttpRequester().getLineCoord(mCity, mLine, isSubway ? "subway" : null);
	}

}
