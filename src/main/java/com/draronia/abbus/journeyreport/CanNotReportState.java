/*
 * Journey-report state for fixes that cannot yet be trusted, held as one shared singleton whose
 * per-journey data lives on the ReportStateManager. On entry it stores the entry time on the
 * manager and evaluates the current location at once. Each next call broadcasts the journey data
 * and then picks one outcome. The journey finishes if the rider is off the line, has stayed here
 * too long, or has reached the end station. If the point is close to the line and far enough from
 * the last report, it moves to NormalReportState. Otherwise it stays and shows the collected log
 * messages in a toast.
 */
package com.draronia.abbus.journeyreport;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.draronia.abbus.trace.P;
import com.draronia.common.util.Utils;

public class CanNotReportState extends ReportStateInterface {
	public static final String NAME = "不采信";
	/**
	 * Only one instance exists, so no journey data is kept on it; the start time is read from and
	 * written to the manager instead.
	 */
	private static CanNotReportState instance = new CanNotReportState();

	public static CanNotReportState instance() {
		return instance;
	}

	@Override
	public void onEntryState(ReportStateManager rstateMgr,
			Location curUserLocation) {
		// The start time must be set before next runs, because isTimeOver measures from this
		// value.
		setStartTime(rstateMgr, System.currentTimeMillis());
		print("进入不采信");
		next(curUserLocation, rstateMgr);
	}

	@Override
	public void onExitState(ReportStateManager rstateMgr,
			Location curUserLocation) {

	}

	/**
	 * Collects the messages written by print during one next call, for the toast shown when the
	 * state does not change.
	 */
	private StringBuffer mTmpSb = new StringBuffer();
	private StateBusiness mStateBusiness = new StateBusiness();

	@Override
	public void next(Location curLocation, ReportStateManager rstateMgr) {
		// Cleared first so the toast holds only this evaluation's messages.
		mTmpSb.setLength(0);
		sendBroadcast2MainProcess(rstateMgr, curLocation);

		// The finish checks come before canReport, so a point that is off the line or timed out
		// ends the journey even if it could otherwise be reported.
		if (isFinishedState(curLocation, rstateMgr)) {
			change2Finish(curLocation, rstateMgr);
		} else if (canReport(curLocation, rstateMgr)) {
			rstateMgr.setState(NormalReportState.instance(), curLocation);
		} else {
			P.logWithToast(mTmpSb.toString());
		}
	}

	public void change2Finish(Location mayNullLocation,
			ReportStateManager rstateMgr) {
		rstateMgr.setState(FinishedReportState.instance(), mayNullLocation);
	}

	/**
	 * Both conditions must hold. For example, with configured limits of 150 and 200, a point 80
	 * from the line and 250 along the line from the last report passes, while one 80 off the line
	 * but only 120 from the last report stays here.
	 */
	private boolean canReport(Location curLocation, ReportStateManager rstateMgr) {
		double distanceForLine = ReportUtils.lineMinOffsetDistance(
				rstateMgr.getLine(), curLocation);
		boolean fitDistanceForLine = (distanceForLine < JourneyReportConfigManager
				.getCanReportMaxDistance());

		// The cast truncates the distance, so 199.9 becomes 199 before it is compared with the
		// minimum.
		int distanceForLastReport = (int) Utils.getDistance(
				rstateMgr.getLine(), rstateMgr.getLastReportLocation(),
				curLocation);
		boolean fitDistanceForLastReport = distanceForLastReport >= JourneyReportConfigManager
				.getMinDistanceBetweenTwoReports();

		boolean can = true;
		if (fitDistanceForLine && fitDistanceForLastReport) {
			print("由不采信进入采信状态");
		} else {
			can = false;
			if (!fitDistanceForLine)
				print("点线超过150m，仍旧不采信 : " + distanceForLine);
			if (!fitDistanceForLastReport)
				print("采信间隔小于200，仍旧不采信： " + distanceForLastReport);
		}
		return can;
	}

	/**
	 * Checks off-line distance first, then time spent in this state, then arrival at the end
	 * station; the first match sets mFinishFlag and the later checks are skipped.
	 */
	private boolean isFinishedState(Location curLocation,
			ReportStateManager rstateMgr) {
		double minDistanceForLine = ReportUtils.lineMinOffsetDistance(
				rstateMgr.getLine(), curLocation);
		boolean isFinishedState = false;
		// The comparison is inclusive: a distance exactly equal to the configured maximum already
		// ends the journey.
		if (minDistanceForLine >= JourneyReportConfigManager.getLineMaxDistance()) {
			print("当前位置(" + curLocation.getLongitude() + ","
					+ curLocation.getLatitude()
					+ ")距离线路超过500米，结束播报 ："
					+ minDistanceForLine);
			rstateMgr.getJourneyReportData().mFinishFlag = JourneyReportData.FINISH_FLAG_EXCEPTION_OFF_LINE;
			isFinishedState = true;
		}
		else if (isTimeOver(rstateMgr)) {
			print("不采信状态超过10分，结束播报");
			doTimeOverBeforeChangeState(rstateMgr);
			isFinishedState = true;
		}
		else if (mStateBusiness.isArrivedOrPassEndStation(curLocation,
				rstateMgr)) {
			rstateMgr.getJourneyReportData().mFinishFlag = JourneyReportData.FINISH_FLAG_ARRIVED_END;
			isFinishedState = true;
		}
		return isFinishedState;
	}

	public void doTimeOverBeforeChangeState(ReportStateManager rstateMgr) {
		rstateMgr.getJourneyReportData().mFinishFlag = JourneyReportData.FINISH_FLAG_EXCEPTION_LONG_TIME_NO_LOCATE;
	}

	/**
	 * The configured maximum is in seconds and is scaled to milliseconds; a setting of 600 means
	 * 600000 ms since entry.
	 */
	public boolean isTimeOver(ReportStateManager rstateMgr) {
		return System.currentTimeMillis() - getStartTime(rstateMgr) >= JourneyReportConfigManager
				.getCannotreportMaxTime() * 1000L;
	}

	/**
	 * Every message goes to the file log and is also kept in mTmpSb for a possible toast.
	 */
	private void print(String info) {
		P.log2File(info);
		mTmpSb.append(info).append("\n");
	}

	@Override
	public void sendBroadcast2MainProcess(ReportStateManager mReportStateManager, Location curLocation) {
		super.sendBroadcast2MainProcess(mReportStateManager, curLocation);
		final JourneyReportData journeyReportData = mReportStateManager.getJourneyReportData();
		// When no journey data exists, nothing is filled in and no broadcast is sent.
		if (journeyReportData != null) {
			// The data is refreshed through WaitingState.setData before it is put into the intent,
			// so receivers see the current location's values.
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
	}

	@Override
	public String getStateName() {
		return NAME;
	}

	private long getStartTime(ReportStateManager mReportStateManager) {
		return mReportStateManager.getStartTimeOfCanNotReport();
	}

	private void setStartTime(ReportStateManager mReportStateManager,
			long startTime) {
		mReportStateManager.setStartTimeOfCanNotReport(startTime);
	}
}
