/*
 * Persists the running journey report's state in the app's SharedPreferences and restores it into
 * a ReportStateManager, so a report can continue after its service restarts. saveStateMachine
 * copies seven values from the manager under separate keys, each with its own synchronous commit:
 * the last valid location, the last report location, all track locations, the create time, the
 * state name and two state start times. recoverStateMachine reads the same keys and pushes the
 * values back through the manager's setters. The single instance comes from a lazily initialized
 * holder class.
 */
package com.draronia.abbus.journeyreport;

import android.content.SharedPreferences;
import android.location.Location;
import android.text.TextUtils;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.trace.P;

import java.util.ArrayList;
import java.util.List;

/**
 * 状态机对外接口方法一共对应两个方法，save与recover
 */
public class JourneyStateMachine {
	/**
	 * Fetched once in the constructor, so every save and restore through the singleton uses the
	 * same preferences file.
	 */
	private SharedPreferences mPrefs;

	private JourneyStateMachine() {
		mPrefs = AbbusApplication.getInstance().getSharedPreferences();
	}

	/**
	 * 延迟加载的单例
	 * 
	 * @return
	 */
	public static JourneyStateMachine instace() {
		// The holder class is initialized only on the first call here, which builds the one
		// instance; JVM class initialization makes that thread-safe.
		return JourneyStateMachineInstance.instace;
	}

	public void saveStateMachine(ReportStateManager reportStateManager) {
		saveLastValidLocation(reportStateManager.getlastValidLocation());
		saveAllLocations(reportStateManager.getAllLocations());
		saveCreateReportTime(reportStateManager.getCreateReportTime());
		saveState(reportStateManager.getState());
		saveLastReportLocation(reportStateManager.getLastReportLocation());
		saveStartTimeOfCanNotReport(reportStateManager.getStartTimeOfCanNotReport());
		saveStartTimeOfWaitingState(reportStateManager.getStartTimeOfWaitingState());
	}


	public void recoverStateMachine(ReportStateManager reportStateManager) {
		// The last valid location has to be restored before recoverState, which passes it to
		// initState as the starting location of the restored state.
		recoverLastValidLocation(reportStateManager);
		recoverAllLocations(reportStateManager);
		recoverCreateReportTime(reportStateManager);
		recoverState(reportStateManager);
		recoverLastReportLocation(reportStateManager);
		recoverStartTimeOfCanNotReport(reportStateManager);
		recoverStartTimeOfWaitingState(reportStateManager);
	}

	// //////////////////////////////////////////////////////////////////////////保存与恢复最近一次可靠的gps点，最近一次的播报gps点//////////////////////////////////////////////
	private void recoverLastValidLocation(ReportStateManager reportStateManager) {
		// An empty string means nothing was saved; in that case, and when deserializing throws,
		// the exception is caught and the manager keeps its current last valid location.
		String locationStr = mPrefs.getString(LAST_VALID_LOCATION, "");
		try {
			if (!TextUtils.isEmpty(locationStr)) {
				Location location = ReportUtils.deserializeFrom(locationStr);
				reportStateManager.setLastValidLocation(location);
			}
		} catch (Exception e) {
			P.log2File("locationStr 异常:"+locationStr+"\n"+e.toString());
		}
	}

	private static final String LAST_VALID_LOCATION = "LAST_LOCATION";

	private void saveLastValidLocation(Location location) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString(LAST_VALID_LOCATION, ReportUtils.serialize(location));
		editor.commit();
	}
	

	// //////////////////////////////////////////////////////////////////////////保存与恢复上一次进入等待状态的起始时间////////////////////////////////////////////////////////////////////
	private long recoverStartTimeOfWaitingState(ReportStateManager reportStateManager) {
		long startTimeOfWaitingState = mPrefs.getLong(START_TIME_OF_WAITING_STATE, 0L);
		// 0 is the default for a missing key, so a store with no saved value gets the current time
		// here rather than the epoch.
		if(startTimeOfWaitingState == 0L) {
			P.log2File("startTimeOfWaitingState 不应该是０，运行到这里说明程序逻辑出现了问题，强制设置为当前时间");
			startTimeOfWaitingState = System.currentTimeMillis();
		}
		reportStateManager.setStartTimeOfWaitingState(startTimeOfWaitingState);
		return startTimeOfWaitingState;
	}
	private static final String START_TIME_OF_WAITING_STATE = "start_time_of_waiting_state";

	private void saveStartTimeOfWaitingState(long startTimeOfWaitingState) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putLong(START_TIME_OF_WAITING_STATE, startTimeOfWaitingState);
		editor.commit();
	}
	
	// /////////////////////////////////////////////////////////////////////////保存与恢复上一次进入不采信状态的起始时间////////////////////////////////////////////////////////////////////
	private long recoverStartTimeOfCanNotReport(ReportStateManager reportStateManager) {
		long startTimeOfCanNotReport = mPrefs.getLong(START_TIME_OF_CAN_NOT_REPORT, 0L);
		// Same fallback as for the waiting start time: a missing value becomes the current time.
		if(startTimeOfCanNotReport == 0L) {
			P.log2File("startTimeOfCanNotReport 不应该是０，运行到这里说明程序逻辑出现了问题，强制设置为当前时间");
			startTimeOfCanNotReport = System.currentTimeMillis();
		}
		reportStateManager.setStartTimeOfCanNotReport(startTimeOfCanNotReport);
		return startTimeOfCanNotReport;
	}
	private static final String START_TIME_OF_CAN_NOT_REPORT = "start_time_of_can_not_report";

	private void saveStartTimeOfCanNotReport(long startTimeOfCanNotReport) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putLong(START_TIME_OF_CAN_NOT_REPORT, startTimeOfCanNotReport);
		editor.commit();
	}
	
	// //////////////////////////////////////////////////////////////////////////保存与恢复最近一次位播报点////////////////////////////////////////////////////////////////////
	private void saveLastReportLocation(Location lastReportLocation) {
		String serializeLocation = ReportUtils.serialize(lastReportLocation);
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString(LAST_REPORT_LOCATION, serializeLocation);
		editor.commit();
	}
	private Location recoverLastReportLocation(ReportStateManager reportStateManager) {
		Location lastReportLocation = ReportUtils.deserializeFrom(mPrefs.getString(LAST_REPORT_LOCATION, ""));
		reportStateManager.setLastReportStation(lastReportLocation);
		return lastReportLocation;
	}
	private static final String LAST_REPORT_LOCATION = "last_report_location";
	
	// //////////////////////////////////////////////////////////////////////////保存与恢复上一次进入创建时间///////////////////////////////////////////////////////////////////
	
	private void saveCreateReportTime(long createReportTime) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putLong(CREATE_REPORT_TIME, createReportTime);
		editor.commit();
	}

	private long recoverCreateReportTime(ReportStateManager reportStateManager) {
		long createReportTime = mPrefs.getLong(CREATE_REPORT_TIME, 0L);
		// Same zero-means-missing fallback, so a restored report never has a create time of 0.
		if(createReportTime == 0L) {
			P.log2File("createReportTime 不应该是０，运行到这里说明程序逻辑出现了问题，强制设置为当前时间");
			createReportTime = System.currentTimeMillis();
		}
		reportStateManager.setCreateReportTime(createReportTime);
		return createReportTime;
	}
	private static final String CREATE_REPORT_TIME = "createReportTime";

	// //////////////////////////////////////////////////////////////////////////保存与恢复所有位置的线路////////////////////////////////////////////////////////////////////
	
	private void saveAllLocations(List<Location> list) {
		// Each location is serialized and followed by '#', and the final '#' is then removed, so
		// locations A and B become "A#B" and an empty list stores ""; a serialized location must
		// not contain '#' itself.
		StringBuffer sb = new StringBuffer();

		for (Location location : list) {
			sb.append(ReportUtils.serialize(location));
			sb.append("#");
		}
		if(list.size()>0) {
			sb.deleteCharAt(sb.length() - 1);
		}
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString(ALLLOCATIONS, sb.toString());
		editor.commit();
	}

	private List<Location> recoverAllLocations(ReportStateManager reportStateManager) {
		List<Location> allLocations = new ArrayList<Location>();
		String allLocationsStr = mPrefs.getString(ALLLOCATIONS, "");
		if (!TextUtils.isEmpty(allLocationsStr)) {
			// Splitting on '#' reverses the join in saveAllLocations; entries that deserialize to
			// null are dropped, so the restored list can be shorter than the saved one.
			String[] spliteLocationsStr = allLocationsStr.split("#");
			for (String locationStr : spliteLocationsStr) {
				Location location = ReportUtils.deserializeFrom(locationStr);
				if (location != null) {
					allLocations.add(location);
				}
			}
		}
		// Called even when nothing was stored, so in that case the manager's track is replaced by
		// an empty list.
		reportStateManager.setAllLocations(allLocations);
		return allLocations;
	}

	private static final String ALLLOCATIONS = "AllLocations";

	// /////////////////////////////////////////////////////////////////////////保存与恢复上一次进入状态////////////////////////////////////////////////////////////////////

	private void recoverState(ReportStateManager reportStateManager) {
		String currentStateName = mPrefs.getString(REPORT_STATE, "");

		// A missing name falls back to the name that maps to WaitingState below.
		if(TextUtils.isEmpty(currentStateName)) {
			P.log2File("创建ReportStateManager 状态的状态变量currentStateName是空，这是不正确的!!!为了不crash为currentStateName设置等待状态");
			currentStateName = "就绪状态";
		}

		P.log2File("创建ReportStateManager 状态："+currentStateName);

		// These four literals must match what each state's getStateName returns, because saveState
		// stores that name; any other non-empty name initializes no state.
		if ("就绪状态".equals(currentStateName)) {
			reportStateManager.initState(WaitingState.instance(), reportStateManager.getlastValidLocation());
		} else if ("进行播报状态".equals(currentStateName)) {
			reportStateManager.initState(NormalReportState.instance(), reportStateManager.getlastValidLocation());
		} else if ("不采信".equals(currentStateName)) {
			reportStateManager.initState(CanNotReportState.instance(), reportStateManager.getlastValidLocation());
		} else if ("播报结束".equals(currentStateName)) {
			reportStateManager.initState(FinishedReportState.instance(), reportStateManager.getlastValidLocation());
		}
	}

	private void saveState(ReportStateInterface state) {
		SharedPreferences.Editor editor = mPrefs.edit();
		// Only the name is stored, not the state object; recoverState turns it back into one of
		// the four singleton states.
		editor.putString(REPORT_STATE, state.getStateName());
		editor.commit();
	}

	private static final String REPORT_STATE = "report_state";

	/**
	 * 单例持有类
	 * 
	 */
	private static class JourneyStateMachineInstance {
		static final JourneyStateMachine instace = new JourneyStateMachine();
	}
}
