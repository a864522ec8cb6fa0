/*
 * Supplies the thresholds that journey reporting works with: distances to the line and stations,
 * radii, refresh interval, waiting and no-report durations, and how many cycles are used to
 * average speed. The constants are fixed defaults. Each static getter instead reads the current
 * report config from the application's settings manager on every call, so a config change is seen
 * at once. No getter here falls back to a constant. Everything depends on the application instance
 * and its report config being available when a getter is called.
 */
package com.draronia.abbus.journeyreport;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.manager.SettingsManager;

public class JourneyReportConfigManager {
	/**
	 * This value is fixed; the live interval comes from getQueryGpsInterval, which reads the
	 * config's auto refresh time.
	 */
	public static final int QUERY_GPS_INTERVAL = 15000;

	public static final int AMOUNT_OF_CYCLE_TO_CALCULATE_SPEED = 4;
	// 缺省车速(米/秒)
	public static final int DEFAULT_AVERAGE_VELOCITY = 2;
	// 可报站的最大距离
	public static final int CAN_REPORT_MAX_DISTANCE = 250;

	// 更新两次报站的最短间距
	public static final int MIN_DISTANCE_BETWEEN_TWO_REPORTS = 200;
	/**
	 * Upper bound used by JourneyReportData.setSpeed; a computed speed above it is clamped down to
	 * it. It is in the same unit as DEFAULT_AVERAGE_VELOCITY, which is the lower clamp.
	 */
	public static final int MAX_VELOCITY = 15;
	public static final int LOCATE_DEVIATION = 100;
	public static final int CANNOTREPORT_MAX_TIME = 600;

	/**
	 * None of the getters below read these constants. Each getter returns a config value, which
	 * may differ from the constant whose name it resembles.
	 */
	public static final int LINE_MAX_DISTANCE = 600;
	public static final int OFF_LINE_MAX_DISTANCE = 400;
	public static final int OFF_STATION_RADIUS = 100;
	public static final int ARRIVED_STATION_RADIUS = 300;

	public static final int THRESHOLD_WAITING_2_NORMAL = 3;
	public static final int WAITING_MAX_DURATION = 1800;
	public static final int WAITING_MAX_DISTANCE = 200;

	/**
	 * The distance to the line comes from the config's stop report distance, not from
	 * LINE_MAX_DISTANCE.
	 */
	public static int getLineMaxDistance() {
		SettingsManager settingsManager = AbbusApplication.getInstance()
				.getSettingsManager();
		return settingsManager.getReportConfig().getStopReportDistanceToLine();
	}

	public static int getOffLineMaxDistance() {
		SettingsManager settingsManager = AbbusApplication.getInstance()
				.getSettingsManager();
		return settingsManager.getReportConfig()
				.getMaxDistanceToLineToEnterReport();
	}

	public static int getArrivedStationRadius() {
		SettingsManager settingsManager = AbbusApplication.getInstance()
				.getSettingsManager();
		return settingsManager.getReportConfig().getArrivedStationRadius();
	}

	public static int getOffStationRadius() {
		SettingsManager settingsManager = AbbusApplication.getInstance()
				.getSettingsManager();
		return settingsManager.getReportConfig().getOffStationRadius();
	}

	public static int getQueryGpsInterval() {
		SettingsManager settingsManager = AbbusApplication.getInstance()
				.getSettingsManager();
		return settingsManager.getReportConfig().getAutoRefreshTime();
	}

	/**
	 * The threshold for leaving the waiting state is read from the config's waiting status max
	 * speed.
	 */
	public static int getThresholdWaiting2Normal() {
		SettingsManager settingsManager = AbbusApplication.getInstance()
				.getSettingsManager();
		return settingsManager.getReportConfig().getWaitingStatusMaxSpeed();
	}

	public static int getMaxValidDistanceToLine() {
		SettingsManager settingsManager = AbbusApplication.getInstance()
				.getSettingsManager();
		return settingsManager.getReportConfig().getMaxValidDistanceToLine();
	}

	public static long getWaitingMaxDuration() {
		SettingsManager settingsManager = AbbusApplication.getInstance()
				.getSettingsManager();
		return settingsManager.getReportConfig().getWaitingMaxDuration();
	}

	public static int getCanReportMaxDistance() {
		SettingsManager settingsManager = AbbusApplication.getInstance()
				.getSettingsManager();
		// This returns the same config value as getMaxValidDistanceToLine, not a separate setting,
		// so changing one changes both.
		return settingsManager.getReportConfig().getMaxValidDistanceToLine();
	}

	public static int getMinDistanceBetweenTwoReports() {
		SettingsManager settingsManager = AbbusApplication.getInstance()
				.getSettingsManager();
		return settingsManager.getReportConfig()
				.getMinDistanceBetweenTwoReports();
	}

	/**
	 * The limit on time without a report comes from the config's unreport status max duration.
	 */
	public static long getCannotreportMaxTime() {
		SettingsManager settingsManager = AbbusApplication.getInstance()
				.getSettingsManager();
		return settingsManager.getReportConfig().getUnreportStatusMaxDuration();
	}

	public static int getAmountOfCycleToCalculateSpeed() {
		SettingsManager settingsManager = AbbusApplication.getInstance()
				.getSettingsManager();
		return settingsManager.getReportConfig().getAmountOfCycleToCalculateSpeed();
	}
}
