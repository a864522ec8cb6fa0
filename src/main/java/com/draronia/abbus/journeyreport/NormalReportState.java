/*
 * Runs the active-reporting step of the journey report state machine as one shared instance. On
 * each next call it broadcasts the current journey data, then decides between two paths. If the
 * position is close enough to the line and far enough along it from the last reported location, it
 * sends a report to the server and switches to the finished state once the end is reached.
 * Otherwise it moves to the finished state or the cannot-report state. Messages gathered through
 * print during a step are shown together as a toast at the end of that step.
 */
package com.draronia.abbus.journeyreport;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.draronia.abbus.app.UMengStatisticalUtil;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.trace.P;
import com.draronia.abbus.types.Result;
import com.draronia.common.task.TaskListener;

/**
 * 正常播报进行中
 */
public class NormalReportState extends ReportStateInterface {
    public static final String NAME = "进行播报状态";

    /**
     * The single shared instance carries its fields across every journey, including the
     * first-success flag and the message buffer.
     */
    private static NormalReportState instance = new NormalReportState();

    private StateBusiness mStateBusiness = new StateBusiness();

    /**
     * Gathers all print messages for one next call; it is cleared at the start of each step.
     */
    private StringBuffer mTmpSb = new StringBuffer();

    /**
     * Cleared after the first successful send, so the first-success event fires only once for the
     * life of this instance.
     */
    private boolean mIsFirstSendReportSuccess = true;

    public static NormalReportState instance() {
        return instance;
    }

    @Override
    public void onEntryState(ReportStateManager manager, Location currentLocation) {
        print("进入播报状态");
        // Entering the state runs a step straight away with the entry location, so that position
        // is reported or checked without waiting for another fix.
        next(currentLocation, manager);
    }

    @Override
    public void onExitState(ReportStateManager manager, Location currentLocation) {
    }

    @Override
    public void next(Location currentLocation, ReportStateManager manager) {
        // Clearing first makes the toast at the end show only this step's messages.
        mTmpSb.setLength(0);
        // The data is updated and broadcast before any state change, so listeners see this
        // location even when the step leaves the state.
        sendBroadcast2MainProcess(manager, currentLocation);

        if (isNormalState(currentLocation, manager)) {
            sendReport2Server(currentLocation, manager);
            // After a send, the end check still runs, so a report at the last station is sent and
            // then the state switches to finished.
            if (isFinishedState(currentLocation, manager)) {
                manager.setState(FinishedReportState.instance(), currentLocation);
            }
        } else {
            // A position that is not reportable ends the journey only if it is far off the line or
            // at or past the end; otherwise reporting is paused in the cannot-report state.
            if (isFinishedState(currentLocation, manager)) {
                manager.setState(FinishedReportState.instance(), currentLocation);
            } else {
                manager.setState(CanNotReportState.instance(), currentLocation);
            }
        }
        P.logWithToast(mTmpSb.toString());
    }

    private void sendReport2Server(Location currentLocation, ReportStateManager manager) {
        P.logWithToast("发送采信信息");
        // The last report location moves forward before the task runs, so the next distance check
        // counts from here even if this send fails.
        setLastLocation(currentLocation, manager);
        SendReportTask.SendReportTaskParam sendReportTaskParam = new SendReportTask.SendReportTaskParam(currentLocation, manager);
        SendReportTask sendReportTask = new SendReportTask(sendReportTaskParam, mSendReportTaskListener);
        sendReportTask.execute();
    }

    /**
     * The listener only logs and counts; a failed send does not change the state or retry.
     */
    private TaskListener<Result> mSendReportTaskListener = new TaskListener<Result>() {

        @Override
        public void onTaskStart(TaskListener<Result> sender) {

        }

        @Override
        public void onTaskComplete(TaskListener<Result> sender, Result result,
                                   Exception exception) {
            if (exception == null) {
                if(mIsFirstSendReportSuccess){
                    mIsFirstSendReportSuccess = false;
                    UMengStatisticalUtil.onEvent(AbbusApplication.getInstance(),
                                                 "EVNET_ID_JOURNEY_REPORT_FIRST_SEND_SUCCESS_COUNT");
                }
                
                UMengStatisticalUtil.onEvent(AbbusApplication.getInstance(),
                                             "EVNET_ID_JOURNEY_REPORT_SEND_SUCCESS_COUNT");

                print("播报成功");
            } else {
                print("播报失败:" + exception.getMessage());
                testDNS();
            }
        }

        private void testDNS() {

        }
    };

    /**
     * @return 是否为正常状态
     */
    private boolean isNormalState(Location currentLocation, ReportStateManager manager) {

        // 是否离线路过远
        double distanceFromLine = ReportUtils.lineMinOffsetDistance(manager.getLine(), currentLocation);
        // The position counts as near only when it is strictly below the configured maximum
        // reporting distance.
        boolean isNearLine = distanceFromLine < JourneyReportConfigManager.getCanReportMaxDistance();

        // 设定最小的采信距离： 从上次采信位置运动了最小距离
        boolean isSatisfiedInterval = isSatisfieMinDistanceBetweenTwoReports(manager, currentLocation);

        if (!isNearLine) {
            print("超过可采信的距离最大距离：" + distanceFromLine);
        }
        // Both checks must pass for a report; a position near the line but too close to the
        // previous report is not reported.
        return isNearLine && isSatisfiedInterval;
    }

    /**
     * 两次采信是否满足最小距离
     */
    private boolean isSatisfieMinDistanceBetweenTwoReports(ReportStateManager manager,
			Location currentLocation) {
    	boolean result = true;
    	
    	// With no previous report location, the distance check is skipped and passes, so the first
    	// report depends only on nearness to the line.
    	if (getLastLocation(manager) != null) {
			int canReportDistance = ReportUtils.linkDistanceBetween(manager.getLine(), getLastLocation(manager), currentLocation);

			// The distance is measured along the line between the two locations and must reach the
			// configured minimum; being exactly at the minimum is enough.
			result = !(canReportDistance < JourneyReportConfigManager.getMinDistanceBetweenTwoReports());
			if (!result) {
				print("两次播报距离小于200，进入不采信:" + canReportDistance);
			}
		}
    	
		return result;
	}

	/**
     * @return 是否结束播报（偏离线路过远或已到达/经过终点站）
     */
    private boolean isFinishedState(Location currentLocation, ReportStateManager manager) {
        boolean result = true;
        double distanceFromLine = ReportUtils.lineMinOffsetDistance(manager.getLine(), currentLocation);
        // Being off the line takes priority over arrival. A distance equal to the maximum already
        // counts as off-line, and the finish flag is written onto the shared journey data.
        if (distanceFromLine >= JourneyReportConfigManager.getLineMaxDistance()) {
            manager.getJourneyReportData().mFinishFlag = JourneyReportData.FINISH_FLAG_EXCEPTION_OFF_LINE;
            print("当前位置(" + currentLocation.getLongitude() + "," +
                    currentLocation.getLatitude() + ")距离线路超过500米，结束播报 ：" + distanceFromLine);
        } else if (mStateBusiness.isArrivedOrPassEndStation(currentLocation, manager)) {
            // The arrival flag is set only when the position is within the line limit and the
            // state business reports the end station reached or passed.
            manager.getJourneyReportData().mFinishFlag = JourneyReportData.FINISH_FLAG_ARRIVED_END;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Each message is written to the log file at once and is also kept for the end-of-step toast.
     */
    private void print(String print) {
        P.log2File(print);
        mTmpSb.append(print);
        mTmpSb.append("\n");
    }

    @Override
    public void sendBroadcast2MainProcess(ReportStateManager manager, Location currentLocation) {
        // The base method only logs the state class name; if the manager has no data, nothing else
        // is sent.
        super.sendBroadcast2MainProcess(manager, currentLocation);
        JourneyReportData data = manager.getJourneyReportData();
        if (data != null) {
            // The data object is filled for this location before it is put in the intent, so the
            // broadcast carries the updated values.
            setData(manager, currentLocation);
            Intent intent = new Intent("com.draronia.abbus.journeyhubreport.ACTION");
            intent.putExtra("EXTRA_JOURNEY_REPORT_DATA", data);
            Context context = manager.getJourneyReportService();
            context.sendBroadcast(intent);
        }
    }

    private void setData(ReportStateManager manager, Location currentLocation) {
        JourneyReportData data = manager.getJourneyReportData();
        WaitingState.setData(manager, currentLocation, data);

    }

    private Location getLastLocation(ReportStateManager manager) {
        return manager.getLastReportLocation();
    }

    private void setLastLocation(Location mLastLocation, ReportStateManager manager) {
        // The manager's stored report location is what getLastLocation returns for the next
        // distance check.
        manager.setLastReportStation(mLastLocation);
    }

    @Override
    public String getStateName() {
        return NAME;
    }
}
