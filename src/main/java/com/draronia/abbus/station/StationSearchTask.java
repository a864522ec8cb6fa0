/*
 * Carries one station query (city, query text, three 0/1 flags and an xy string) and, when the
 * task framework runs it, passes them to the application's HTTP requester's getStation, returning
 * its StationSearchResult to the listener.
 */
package com.draronia.abbus.station;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.common.task.AbstractTask;
import com.draronia.common.task.TaskListener;

public class StationSearchTask extends AbstractTask<StationSearchResult> {
	/** 合并自己 **/
	public static final int COMBINE_FLAG_NO = 0;
	public static final int COMBINE_FLAG_YES = 1;

	/** 支持按线路搜索 **/
	public static final int LINE_FLAG_NO = 0;
	public static final int LINE_FLAG_YES = 1;

	/** 支持按站搜索 **/
	public static final int STAT_FLAG_NO = 0;
	public static final int STAT_FLAG_YES = 1;

	private String mCity;
	private String mQuery;
	private int mlineflag;
	private int mstatflag;
	private int mCombineflag;
	private String mxy;

	/**
	 * The flags arrive in the order combine, line, stat, and doExecute passes them to getStation
	 * in that same order.
	 */
	public StationSearchTask(TaskListener<StationSearchResult> listener, String city, String query, int combineflag,
			int lineflag, int statflag, String xy) {
		super(listener);
		mlineflag = lineflag;
		mstatflag = statflag;
		mCity = city;
		mQuery = query;
		mCombineflag = combineflag;
		mxy = xy;
	}

	@Override
	protected StationSearchResult doExecute() throws Exception {
		// Any exception from the request is thrown out of doExecute for AbstractTask to handle.
		StationSearchResult result = AbbusApplication.getInstance().getHttpRequester()
				.getStation(mCity, mQuery, mCombineflag, mlineflag, mstatflag, mxy);
		return result;
	}
}
