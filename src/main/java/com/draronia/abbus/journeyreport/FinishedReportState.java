/*
 * Final journey-report state, held as a singleton. Entering it logs with a toast, broadcasts the
 * journey data marked as finished, and then asks the JourneyReportService to stop reporting. Later
 * locations are ignored because next does nothing. Before broadcasting, the data is filled in
 * through WaitingState.setData, and the user's current position is updated from the end-station
 * checks.
 */
package com.draronia.abbus.journeyreport;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.draronia.abbus.app.UMengStatisticalUtil;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.trace.P;

public class FinishedReportState extends ReportStateInterface {
	public static final String NAME = "播报结束";
	private static FinishedReportState instance = new FinishedReportState();
	
	public static FinishedReportState instance() {
		return instance;
	}
	
	/**
	 * Nothing follows this state, so further locations are ignored.
	 */
	@Override
	public void next(Location curUserLocation, ReportStateManager rstateMgr) {
	}

	@Override
	public void onEntryState(ReportStateManager rstateMgr, Location curUserLocation) {
		P.logWithToast("进入播报结束状态");
		// The final broadcast goes out before the stop request, so receivers get the finished
		// data.
		sendBroadcast2MainProcess(rstateMgr, curUserLocation);
		
		JourneyReportService.actionStopOfReport(
				rstateMgr.getJourneyReportService());
	}
	
	@Override
	public void onExitState(ReportStateManager rstateMgr, Location curUserLocation) {
		
	}
	
	@Override
	public void sendBroadcast2MainProcess(ReportStateManager mReportStateManager, Location curLocation) {
		super.sendBroadcast2MainProcess(mReportStateManager, curLocation);
		final JourneyReportData journeyReportData = mReportStateManager.getJourneyReportData();
		if (journeyReportData != null) {
			setData(mReportStateManager, curLocation);
			Intent intent = new Intent("com.draronia.abbus.journeyhubreport.ACTION");
			intent.putExtra("EXTRA_JOURNEY_REPORT_DATA", journeyReportData);
			final Context context = mReportStateManager.getJourneyReportService();
			context.sendBroadcast(intent);
		}
	}

	private void setData(ReportStateManager mReportStateManager, Location curLocation) {
		final JourneyReportData data = mReportStateManager.getJourneyReportData();
		WaitingState.setData(mReportStateManager, curLocation, data);
		// These flags are set after WaitingState.setData, so they override whatever that call set.
		data.mIsSeeJourneyReportRecord = false;
		data.mIsFinish = true;
		setUserCurrentPosition(mReportStateManager, curLocation, data.mUserCurrentPosition);
	}

	/**
	 * Returns without changes if the manager, location or position holder is null. Otherwise it
	 * starts from the ReportUtils result, and each end-station check can overwrite it. The
	 * line-end check runs last, so when both match, the line end station is the one kept.
	 */
	private void setUserCurrentPosition(ReportStateManager mReportStateManager,
			Location curLocation, UserCurrentPosition userCurrentPosition) {
		if (mReportStateManager == null || curLocation == null || userCurrentPosition == null) {
			return;
		}
		userCurrentPosition.mIsArriveNextStation = ReportUtils.isArrivedStation(curLocation, mReportStateManager.getUserEndStation());
		userCurrentPosition.mNextStation = ReportUtils.nextStation(mReportStateManager.getLine(), curLocation);
		if (mStateBusiness.isArrivedOrPassUserEndStation(curLocation, mReportStateManager)) {
			UMengStatisticalUtil.onEvent(AbbusApplication.getInstance(), "EVNET_ID_JOURNEY_REPORT_ARRIVE_END_STATION_COUNT");
			userCurrentPosition.mNextStation = mReportStateManager.getUserEndStation();
			userCurrentPosition.mIsArriveNextStation = true;
		}
		if (mStateBusiness.isArrivedOrPassLineEndStation(curLocation, mReportStateManager)) {
			UMengStatisticalUtil.onEvent(AbbusApplication.getInstance(), "EVNET_ID_JOURNEY_REPORT_ARRIVE_END_STATION_COUNT");
			userCurrentPosition.mNextStation = mReportStateManager.getLineEndStation();
			userCurrentPosition.mIsArriveNextStation = true;
		}
	}
	
	private StateBusiness mStateBusiness = new StateBusiness();
	
	@Override
	public String getStateName() {
		return NAME;
	}
}
