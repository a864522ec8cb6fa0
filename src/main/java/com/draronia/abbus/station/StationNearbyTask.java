/*
 * Background task that asks the server for stations near a location in the current city. doExecute
 * encodes longitude and latitude with CoorTrans, joins the two encoded parts as "lon,lat" and
 * passes them, with the combine and distance flags, to the HTTP requester. With a null location no
 * request is made and the result is null.
 */
package com.draronia.abbus.station;

import android.location.Location;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.common.task.AbstractTask;
import com.draronia.common.task.TaskListener;
import com.draronia.common.util.CoorTrans;

public class StationNearbyTask extends AbstractTask<StationSearchResult> {

	private Location mLocation;

	/**
	 * Values for combineflag; the task passes whichever value it gets through unchanged.
	 */
	public static final int COMBINE_FLAG_YES = 1;

	public static final int COMBINE_FLAG_NO = 0;

	private int mCombineflag;

    private int distflag;

	public StationNearbyTask(TaskListener<StationSearchResult> listener,
			Location location, int combineflag,int distflag) {
		super(listener);
		mLocation = location;
		this.mCombineflag = combineflag;
		this.distflag = distflag;
	}

	@Override
	protected StationSearchResult doExecute() throws Exception {

		StationSearchResult result = null;
		CoorTrans coor = new CoorTrans();
		if (mLocation != null) {
			// Longitude goes first, matching the order of the joined string sent below.
			double[] de = { mLocation.getLongitude(), mLocation.getLatitude() };
			String encodeStr[] = coor.encode(de);
			result = AbbusApplication
			                .getInstance()
			                .getHttpRequester()
			                .getNearbyStation(
			                                AbbusApplication.getInstance()
			                                                .getSettingsManager()
			                                                .getCity(),
			                                new StringBuilder(String.valueOf(encodeStr[0]))
			                                                .append(",")
			                                                .append(encodeStr[1])
			                                                .toString(),
			                                mCombineflag,distflag);

		}
		return result;
	}

}
