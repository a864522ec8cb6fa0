/*
 * Runs the waiting stage of the journey report state machine as one shared instance. On each
 * non-null fix, next() refreshes and broadcasts the journey data, then moves the manager to
 * NormalReportState, moves it to FinishedReportState, or stays and toasts what it checked. Entry
 * stores a start time in the ReportStateManager, and isTimeOver compares against it. Messages from
 * print build up in mTmpSb, which is cleared at the start of each next() call. The static setData
 * fills a JourneyReportData from a fix and the manager's start station, end station and creation
 * time.
 */
package com.draronia.abbus.journeyreport;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.draronia.abbus.station.Station;
import com.draronia.abbus.trace.P;

/**
 * 就绪状态（单例）：等待用户上车，满足条件时切换到播报状态或结束状态
 */
public class WaitingState extends ReportStateInterface {

	/**
	 * Returned by getStateName.
	 */
	public static final String NAME = "就绪状态";

	/**
	 * Created eagerly, so the fields below are shared by every manager that uses this state.
	 */
	private static WaitingState instance = new WaitingState();

	/**
	 * Set from the first non-null fix passed to next and not reset anywhere in this class.
	 */
	private Location mStartLocatoin;
	StateBusiness mStateBusiness = new StateBusiness();
	/**
	 * Collects print messages for one next call; they reach the toast only when the state does not
	 * change.
	 */
	private StringBuffer mTmpSb = new StringBuffer();

	public static WaitingState instance() {
		return instance;
	}

	/**
	 * Stores the start time in the manager rather than in this singleton, so each manager keeps
	 * its own waiting clock.
	 */
	private void init(ReportStateManager context) {
		setStartTimeOfWaitingState(context, System.currentTimeMillis());
	}

	@Override
	public void next(Location location, ReportStateManager context) {
		// A null fix is ignored: no broadcast and no state change.
		if (location != null) {
			mTmpSb.setLength(0);
			sendBroadcast2MainProcess(context, location);
			if (mStartLocatoin == null) {
				mStartLocatoin = location;
			}
			// The move to normal is checked before the finish checks, so a fix that meets both
			// goes to normal.
			if (needWaiting2Normal(location, context)) {
				context.setState(NormalReportState.instance(), location);
			} else if (isFinishedState(location, context)) {
				change2Finish(location, context);
			} else {
				mTmpSb.append("当前在ready状态");
				P.logWithToast(mTmpSb.toString());
			}
		}
	}

	public void change2Finish(Location location, ReportStateManager context) {
		context.setState(FinishedReportState.instance(), location);
	}

	/**
	 * True only if the fix is strictly closer to the line than the maximum valid distance and
	 * isOnBus also holds.
	 */
	private boolean needWaiting2Normal(Location location,
			ReportStateManager context) {

		boolean result = false;
		double location2LineDis = ReportUtils.lineMinOffsetDistance(
				context.getLine(), location);
		boolean isOnBusLine;
		if (location2LineDis < JourneyReportConfigManager
				.getMaxValidDistanceToLine()) {
			isOnBusLine = true;
		} else {
			isOnBusLine = false;
		}
		if (!isOnBusLine) {
			this.print("当前位置与线路距离超过100m不能进入播报状态:"
					+ location2LineDis);
		} else {
			boolean isOnBus = isOnBus(context, location);
			if (isOnBus) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Speed is checked first; because of short-circuiting, the start-distance check and its log
	 * run only once speed reaches the threshold.
	 */
	private boolean isOnBus(ReportStateManager context, Location location) {
		boolean result = true;
		int currentVelocity = context.getInstantVelocity();

		boolean isSpeedEnough;
		if (currentVelocity >= JourneyReportConfigManager
				.getThresholdWaiting2Normal()) {
			isSpeedEnough = true;
		} else {
			isSpeedEnough = false;
		}
		// Logged whatever the outcome of the comparison.
		this.print("当前速度：" + currentVelocity + "< 预期"
				+ JourneyReportConfigManager.getThresholdWaiting2Normal() + "m/s");
		return !isSpeedEnough || !isInitDistanceEnough(context, location) ? false
				: result;
	}

	private boolean isInitDistanceEnough(ReportStateManager context,
			Location location) {
		// 最小起步距离 = 速度阈值 * 计算速度所用的定位周期总时长（秒）
		int intervalBySecond = JourneyReportConfigManager.getQueryGpsInterval() / 1000;
		int cycle = JourneyReportConfigManager
				.getAmountOfCycleToCalculateSpeed();
		// Example: a query interval of 5000 ms gives 5 s, and 3 cycles gives 15 s; with a
		// threshold of 2 the minimum is 30 m. The integer division turns 1500 ms into 1 s.
		int time = intervalBySecond * cycle;
		int minInitDis = JourneyReportConfigManager.getThresholdWaiting2Normal()
				* time;
		// Distance is measured from the manager's start XY, not from mStartLocatoin.
		String xy = context.getStartXY();
		double dis = ReportUtils.getDistance(location, xy);
		this.print("当前位置距离起点位置的距离: " + dis + " > " + minInitDis);

		return dis >= minInitDis;
	}

	private void print(String message) {
		P.log2File(message);
		mTmpSb.append(message);
		mTmpSb.append("\n");
	}

	private boolean isFinishedState(Location location,
			ReportStateManager context) {

		// The checks run in order: off line, then timeout, then end station. Each of the first
		// three cases returns true after setting a different finish flag on the journey data.
		boolean result = true;
		// 离线路过远则结束播报
		double dis = ReportUtils.lineMinOffsetDistance(context.getLine(),
				location);
		// Uses >=, so a distance exactly at the limit finishes. Distances between the valid-line
		// distance and this limit neither start nor finish reporting.
		if (dis >= JourneyReportConfigManager.getLineMaxDistance()) {
			print("当前位置" + "(" + location.getLongitude() + ","
					+ location.getLatitude() + ")" + "距离线路"
					+ "超过500米，结束播报" + " ："
					+ dis);
			context.getJourneyReportData().mFinishFlag = JourneyReportData.FINISH_FLAG_EXCEPTION_OFF_LINE;
		} else if (isTimeOver(context)) {
			print("readdy状态持续30分钟，结束播报");
			doTimeOverBeforeChangeState(context);
			return true;
        } else if (mStateBusiness.isArrivedOrPassEndStation(location, context)) {
			context.getJourneyReportData().mFinishFlag = JourneyReportData.FINISH_FLAG_ARRIVED_END;
		} else {
			result = false;
		}
		return result;
	}

	public void doTimeOverBeforeChangeState(ReportStateManager context) {
		context.getJourneyReportData().mFinishFlag = JourneyReportData.FINISH_FLAG_EXCEPTION_LONG_TIME_NO_MOVE;
	}

	public boolean isTimeOver(ReportStateManager context) {
		// Strictly greater than the limit. The configured seconds are multiplied by 1000L so the
		// product is computed as a long; for example, 1800 gives 1,800,000 ms.
		return System.currentTimeMillis() - getStartTimeOfWaitingState(context) > JourneyReportConfigManager
				.getWaitingMaxDuration() * 1000L;
	}

	@Override
	public void onEntryState(ReportStateManager context, Location location) {
		// init must run before the broadcast so that isTimeOver has a start time for this visit.
		print("进入Ready状态");
		init(context);
        sendBroadcast2MainProcess(context, location);
	}

	@Override
	public void onExitState(ReportStateManager context, Location location) {

	}

	@Override
	public void sendBroadcast2MainProcess(ReportStateManager context,
			Location location) {

        // The superclass broadcast runs first, then this app-specific one, which is sent only when
        // the manager holds journey data.
        super.sendBroadcast2MainProcess(context, location);

		JourneyReportData data = context.getJourneyReportData();
		if (data != null) {
            // The data is refreshed from the fix before it is put into the intent.
            setData(context, location);
			Intent intent = new Intent(
					"com.draronia.abbus.journeyhubreport.ACTION");
			intent.putExtra("EXTRA_JOURNEY_REPORT_DATA",
					data);
			Context service = context.getJourneyReportService();
			service.sendBroadcast(intent);
		}

	}

	private void setData(ReportStateManager context, Location location) {
        JourneyReportData data = context.getJourneyReportData();
        setData(context, location, data);
	}

	public static void setData(ReportStateManager context, Location location,
			JourneyReportData data) {
        // Static so it can fill any JourneyReportData. It needs both a fix and data, and otherwise
        // only prints.
        if (location != null && data != null) {
            // 能走到总是认为是没有查看过之前的数据
            data.mIsSeeJourneyReportRecord = false;
            // 正在播报
            data.mIsFinish = false;
            // 设置用户当前位置
            Station nextStation = ReportUtils.nextStation(data.mBusLine, location);
            // With a next station, its name, xy and number are copied into the existing
            // mNextStation. Without one, a placeholder name and a distance of -1 are set, and
            // mNextStation keeps its earlier xy and number.
            if (nextStation != null) {
                data.mUserCurrentPosition.mLocation = location;
                data.mUserCurrentPosition.mNextStation.mStationName = nextStation.mStationName;
                data.mUserCurrentPosition.mNextStation.xy = nextStation.xy;
                data.mUserCurrentPosition.mNextStation.mNum = nextStation.mNum;
                data.mUserCurrentPosition.mIsArriveNextStation = ReportUtils.isArrivedStation(location, nextStation);
                data.mUserCurrentPosition.mNextStationDistance = (int) ReportUtils.current2NextStationDistance(location,
                        nextStation);
                data.mUserCurrentPosition.mNearestStation =
                        ReportUtils.nearestStation(data.mBusLine, location);
                // The nearest distance is updated only when a nearest station is found; otherwise
                // it keeps its previous value.
                if (data.mUserCurrentPosition.mNearestStation != null) {
                    data.mUserCurrentPosition.mNearestStationDis =
                            (int) ReportUtils.getDistance(location, data.mUserCurrentPosition.mNearestStation
                                    .xy);
                }
            } else {
                data.mUserCurrentPosition.mLocation = location;
                data.mUserCurrentPosition.mNextStation.mStationName = "没找到下一站";
                data.mUserCurrentPosition.mIsArriveNextStation = false;
                data.mUserCurrentPosition.mNextStationDistance = -1;
                data.mUserCurrentPosition.mNearestStation =
                        ReportUtils.nearestStation(data.mBusLine, location);
                if (data.mUserCurrentPosition.mNearestStation != null) {
                    data.mUserCurrentPosition.mNearestStationDis =
                            (int) ReportUtils.getDistance(location, data.mUserCurrentPosition.mNearestStation
                                    .xy);
                }
            }

            // The manager must already have a user start station, because its xy is read here
            // without a check.
            String stationXY = context.getUserStartStation().xy;
            data.setGoneDistance(ReportUtils
                    .linkDistanceBetween(data.mBusLine, stationXY, location));
            // Elapsed whole seconds since the report was created.
            data.setGoneTime((System.currentTimeMillis() - context
                    .getCreateReportTime()) / 1000L);
            Log.d("temp8", data.getGoneDistance() + ", stationXY = " + stationXY
                    + "," + location.getLongitude() + ","
                    + location.getLatitude());
            Log.d("temp8", ""
                    + (System.currentTimeMillis() - context.getCreateReportTime())
                    / 1000L);
            // setSpeed runs only once at least one whole second has passed.
            if (data.getGoneTime() != 0L) {
                data.setSpeed();
            }
            // The passed count must be set before setRemainderProperty, which subtracts it.
            data.mPassStationCount = ReportUtils.computeStationCount(data,
                    context.getUserStartStation(), data.mUserCurrentPosition);
            setFlow(context, data);
            setRemainderProperty(context, location, data);
        } else {
            System.out.println("null");
        }
	}

	private static void setRemainderProperty(ReportStateManager context,
			Location location, JourneyReportData data) {
		if (data != null) {
			if (context.getUserEndStation() == null) {
				// 没有下车站
				data.mUndoneStationCount = -1;
			} else {
				// Example: end station number 12, start number 3 and 4 stations passed leaves 5.
				data.mUndoneStationCount = context.getUserEndStation().mNum
						- context.getUserStartStation().mNum
						- data.mPassStationCount;
			}
			data.mUndoneDistance = ReportUtils.exceptedArrivedDistance(
					data.mBusLine, location, context.getUserEndStation());
            // The estimate is the remaining distance divided by the instant velocity, truncated to
            // int. It is used only when average speed, remaining distance and instant velocity are
            // all positive; otherwise it is -1.
            if (data.getAverageSpeed() > 0.0F && data.mUndoneDistance > 0.0F
                    && context.getInstantVelocity() > 0) {
                data.mExpectedArriveTime = (int) (data.mUndoneDistance / context
                        .getInstantVelocity());
            } else {
                data.mExpectedArriveTime = -1L;
            }
		}
	}

	/**
	 * Example: 600000 ms elapsed with a 5000 ms interval gives 120 fixes, and 700 * 120 / 1024
	 * truncates to 82.
	 */
	private static void setFlow(ReportStateManager context, JourneyReportData data) {
		// 定位次数 * 700 字节，换算成 KB
		long locateCount = (System.currentTimeMillis() - context
				.getCreateReportTime())
				/ JourneyReportConfigManager.getQueryGpsInterval();

		int flow = (int) (700L * locateCount / 1024L);
		data.mFlow = flow;
	}

	private long getStartTimeOfWaitingState(ReportStateManager context) {
		// The waiting start time is kept on the manager, not on this shared instance.
		return context.getStartTimeOfWaitingState();
	}

	private void setStartTimeOfWaitingState(ReportStateManager context,
			long startTimeOfWaitingState) {
		context.setStartTimeOfWaitingState(startTimeOfWaitingState);
	}

	@Override
	public String getStateName() {
		return NAME;
	}

}
