/*
 * Runs a journey-report state machine from a stream of location fixes. updateLocation keeps every
 * raw fix in mAllLocations. It swaps a fix rejected by locationType for the last cached valid one,
 * caches the result, hands it to the current state's next method and then saves the manager
 * through JourneyStateMachine. States change through setState, which runs the old state's exit
 * hook before the new state's entry hook. init and reInit bind the service and journey data,
 * resolve the start and end stations on the line, and clear both location stores. The manager also
 * keeps the Waiting and CanNotReport start times and the last report location for the states to
 * read and write.
 */
package com.draronia.abbus.journeyreport;

import android.content.Intent;
import android.location.Location;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.line.LineList;
import com.draronia.abbus.station.Station;
import com.draronia.abbus.trace.P;
import com.draronia.common.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ReportStateManager {

	public static final int WAITING_STATE = 0;
	public static final int NORMAL_STATE = 1;
	public static final int CANNOT_STATE = 2;
	public static final int FINISH_STATE  =3;
	public static final int NONE_STATE  =4;
	private ReportStateInterface mState;
	private LineList.BusLine mLineDetail;
	private Station mUserStartStation;
	private Station mUserEndStation;
	/**
	 * Holds only fixes that passed filtering, or fallbacks taken from it, so it is the reference
	 * for the filter's comparisons. mAllLocations also keeps the rejected raw fixes.
	 */
	private LocationCache mLocationCache = new LocationCache();
	private List<Location> mAllLocations = new ArrayList<Location>();
	/**
	 * Stays -1 until init stamps the current wall-clock time in milliseconds.
	 */
	private long mCreateReportTime = -1L;
	private JourneyReportData mJourneyReportData = new JourneyReportData();
	private JourneyReportService mJourneyReportService;
	TestCoor testCoor = TestCoor.instance();
	/**
	 * 最后一次上报时，
	 */
	private Location mLastReportLocation;

	/**
	 * 开始进入待机状态的时间
	 */
	private long mStartTimeOfWaitingState;

	/**
	 * 进入无法播报状态的时间点
	 */
	private long mStartTimeOfCanNotReport;
	
	/**
	 * With a null service nothing is initialised and mState stays null, so reInit and initState
	 * must run before the first updateLocation.
	 */
	private ReportStateManager(JourneyReportService context, JourneyReportData journeyReportData) {
		if (context != null) {
			init(context, journeyReportData);
		}
	}

	public static ReportStateManager createReportStateManager(JourneyReportService context, JourneyReportData journeyReportData) {
		return new ReportStateManager(context,journeyReportData);
	}

	/**
	 * The fix must be non-null, since its coordinates are read before anything else.
	 */
	public void updateLocation(Location currLocation) {
		P.log2File("当前位置： "+currLocation.getLongitude()+","+currLocation.getLatitude()+"@"+currLocation.getTime());
		saveAllLocation(currLocation);

		// A rejected fix becomes the last cached valid location. That is null only when the cache
		// is empty, for example when the very first fix is rejected, and then the state machine
		// does not advance.
		currLocation =  filterLocation(currLocation);
		if(currLocation == null){
			P.log2File("currentLocation is null 这是不可能的,请检查这里");
			return;
		}
		// Runs for accepted fixes and for substituted fallbacks alike, so the state only ever sees
		// a location that passed filtering at some point.
		cacheLocation(currLocation);
		mState.next(currLocation, this);
		// The state machine is saved after every processed fix, not only on a state change.
		saveStateMachine();
	}

	protected Location filterLocation(Location currLocation){
		int locationType = locationType(currLocation);
		if(locationType !=FILTER_RESULT_OK){
			P.log2File("过滤掉的BAD坐标： "+currLocation.getLongitude()+","+currLocation.getLatitude());
			Location backupLocation = getlastValidLocation();
			currLocation = backupLocation;
		}
		return currLocation;
	}
	
	private void saveStateMachine() {
		JourneyStateMachine stateManchine = JourneyStateMachine.instace();
		stateManchine.saveStateMachine(this);
	}

	private void saveAllLocation(Location currLocation) {
		getAllLocations().add(currLocation);
	}

	public List<Location> getAllLocations(){
		return mAllLocations;
	}

	public void setAllLocations(List<Location> allLocations){
		this.mAllLocations=allLocations;
	}

	public Location getlastValidLocation() {
		return mLocationCache.getLastLocation();
	}

	/**
	 * The old state's exit hook and the new state's entry hook get the same location. Passing null
	 * runs the exit hook and leaves no state.
	 */
	public void setState(ReportStateInterface state, Location currLocation) {
		if (mState != null) {
			mState.onExitState(this, currLocation);
		}
		mState = state;
		if (mState != null) {
			mState.onEntryState(this, currLocation);
			P.p("进入状态："+mState.getStateName());
		}
	}

	public void reInit(JourneyReportService context, JourneyReportData journeyReportData) {
		init(context, journeyReportData);
	}

	/**
	 * If the data is null, the line and stations keep their earlier values, or stay null on first
	 * use. If the data is non-null, its mBusLine must be non-null, because findStation is called
	 * on it.
	 */
	private void init(JourneyReportService context, JourneyReportData journeyReportData) {
		P.log2File("完成ReportStateManager的初始化");
        mJourneyReportService = context;
		mJourneyReportData = journeyReportData;
		if(mJourneyReportData!=null){
			mLineDetail = mJourneyReportData.mBusLine;
			mUserStartStation = mLineDetail.findStation(journeyReportData.mJourneyReportStartStation);
			mUserEndStation = mLineDetail.findStation(journeyReportData.getJourneyReportEndStation());
		}
		getAllLocations().clear();
		mLocationCache.clear();
		mCreateReportTime = System.currentTimeMillis();
	}

	/**
	 * Acts only once a valid cached fix exists. Normal drops straight to CanNotReport, while
	 * Waiting and CanNotReport move to finish only after their isTimeOver check passes.
	 */
	private void dealBadLocation(int locationType){
		Location backupLocation = getlastValidLocation();
		if(backupLocation!=null){
			if(mState instanceof NormalReportState){
				setState(CanNotReportState.instance(), backupLocation);
			}else if(mState instanceof WaitingState){
				WaitingState waitingState = (WaitingState) mState;
				if(waitingState.isTimeOver(this)){
				     waitingState.doTimeOverBeforeChangeState(this);
					 waitingState.change2Finish(backupLocation,this);
				}
			}else if(mState instanceof CanNotReportState){
				CanNotReportState canNotReportState = (CanNotReportState) mState;
				if(canNotReportState.isTimeOver(this)){
				    canNotReportState.doTimeOverBeforeChangeState(this);
					canNotReportState.change2Finish(backupLocation,this);
				}
			}	
		}
	}

	/**
	 * Result codes of locationType. Any value other than FILTER_RESULT_OK makes filterLocation
	 * substitute the last valid fix.
	 */
	private static final int FILTER_RESULT_OK = 0;
	private static final int FILTER_RESULT_4_9E_324 = -1;
	private static final int FILTER_RESULT_SAME_LOCATION = -2;
	private static final int FILTER_RESULT_NO_NEXTSTATION = -3;
	private static final int FILTER_RESULT_LOCATION_BACK = -4;
	private static final int FILTER_RESULT_LARGE_JUMP = -5;
	
	/**
	 * Runs the checks in order and returns at the first failure: sentinel coordinate, same
	 * coordinates as the last cached fix, no next station on the line, speed above 15 m/s, next
	 * station behind the last fix's next station, and next station before the user's start
	 * station.
	 */
	private int locationType(Location currLocation) {
		int locationType = FILTER_RESULT_OK;
		
		// Double.MIN_VALUE is the smallest positive double, 4.9E-324, not a negative number, so
		// this matches that exact value.
		if(currLocation.getLongitude()==Double.MIN_VALUE || currLocation.getLatitude() == Double.MIN_VALUE) {	//4.9e-324无用点
			P.log2File("错误坐标：4.9E-324");
			return FILTER_RESULT_4_9E_324;
		}

		//相同inmap坐标过滤
		if(mLocationCache.size()>0){
			Location lastLocation = mLocationCache.getLastLocation();
			if(lastLocation!=null){
				boolean same = Utils.isSameCoordinates(currLocation, lastLocation);
				if(same){
					P.log2File("相同坐标过滤掉");
					return FILTER_RESULT_SAME_LOCATION;
				}
			}
		}
		
		//	附近没下一站
		Station nextStation = ReportUtils.nextStation(mLineDetail, currLocation);
		if(nextStation == null){
			P.log2File(currLocation.getLongitude() + "," + currLocation.getLatitude() + "没有下一站");
			return FILTER_RESULT_NO_NEXTSTATION;
		}

		//	算距离和时间，判断极大偏差点
		if(mLocationCache.size()>0){
			Location lastLocation = mLocationCache.getLastLocation();
			int dis = (int) ReportUtils.getDistance(lastLocation.getLongitude(), lastLocation.getLatitude(), currLocation.getLongitude(), currLocation.getLatitude());
			long durations = currLocation.getTime() - lastLocation.getTime();
			// Milliseconds are divided down to whole seconds first. Gaps under 1000 ms skip the
			// speed check, and 1999 ms counts as 1 s.
			if(durations / 1000 != 0){
				int actualVelocity = (int) (dis / (durations / 1000));//m/s
				P.log2File("判断极大偏差的速度："+actualVelocity+", dis = "+dis +"; durations = "+durations/1000);
				// Example: 200 m in 10 s gives 20 m/s and is rejected, while 100 m in 10 s gives
				// 10 m/s and passes. A fix timestamped before the last one gives a negative speed
				// and is also rejected.
				if(actualVelocity<0 || actualVelocity>15){
					P.log2File("错误坐标：极大偏差坐标:"+lastLocation.getLongitude()+","+lastLocation.getLatitude()+";"+currLocation.getLongitude()+","+currLocation.getLatitude());
					return FILTER_RESULT_LARGE_JUMP;	
				}

			}else{
				System.out.println();
			}
				
		}
		
		//	此点与上一点的下一站对比
		if(mLocationCache.size()>0){
			Location lastLocation = mLocationCache.getLastLocation();
			if(lastLocation!=null){
				Station oldNextStation = ReportUtils.nextStation(mLineDetail,lastLocation);
				Station cureentNextStation = ReportUtils.nextStation(mLineDetail, currLocation);
				if(oldNextStation!=null && cureentNextStation!=null){
					// Station numbers rise along the line, so a lower next-station number than for
					// the previous fix means the position moved backwards.
					if(cureentNextStation.mNum < oldNextStation.mNum){
						P.log2File("错误坐标：最新坐标回跳, oldNextStation = "+ oldNextStation.mStationName + "cureentNextStation = "+cureentNextStation.mStationName);
						return FILTER_RESULT_LOCATION_BACK;
					}
				}
				
			}
		}
		
		//	定位在起点站之前
		nextStation = ReportUtils.nextStation(getLine(), currLocation);
		Station startStation = getUserStartStation();
		if(nextStation!=null && startStation!=null){
			if(nextStation.mNum < startStation.mNum){
				P.log2File("定位的下一站在起点站之前");
				return FILTER_RESULT_LOCATION_BACK;
			}
		}
		return FILTER_RESULT_OK;
	}
	
	public ReportStateInterface getState() {
		return mState;
	}

	public LineList.BusLine getLine() {
		return mLineDetail;
	}

	public Station getUserEndStation() {
		return mUserEndStation;
	}

	public Station getUserStartStation() {
		return mUserStartStation;
	}

	public JourneyReportData getJourneyReportData() {
		return mJourneyReportData;
	}

	private void cacheLocation(Location location) {
		mLocationCache.addLocation(location);
	}

	public int getInstantVelocity(){
		return mLocationCache.getInstantVelocity(300);
	}

	public JourneyReportService getJourneyReportService() {
		return mJourneyReportService;
	}

	public long getCreateReportTime() {
		return mCreateReportTime;
	}

    public void setCreateReportTime(long reportTime){
		mCreateReportTime = reportTime;
	}

	 /**
     * 用户选择上报终点站
     *
     * @param journeyReportData
     */
    public void updateJourneyReportData(JourneyReportData journeyReportData) {
    	if(journeyReportData!=null){
    		mJourneyReportData.setJourneyReportEndStation(
    		journeyReportData.getJourneyReportEndStation());
    		mUserEndStation = mLineDetail.findStation(journeyReportData.getJourneyReportEndStation());
   
    		
    		Location currentLocation = mLocationCache.getLastLocation();
    		if(currentLocation == null){
    			// When no valid fix has been cached yet, the location client's last known location
    			// is used instead.
    			currentLocation = AbbusApplication.getInstance().getLocationClient().getLastLocation();
    		}
    		WaitingState.setData(this,currentLocation,mJourneyReportData);

    		// Broadcasts the updated data so the foreground side can show the new end station.
    		Intent intent = new Intent("com.draronia.abbus.journeyhubreport.ACTION");    		
    		intent.putExtra("EXTRA_JOURNEY_REPORT_DATA", mJourneyReportData);
    		P.log2File("向前台发送播报信息");
    		mJourneyReportService.sendBroadcast(intent);
    		
    	}

    }
    
    public Station getLineEndStation(){
    	// Relies on stations being numbered 1 to size, so the last station's number equals the
    	// list length.
    	return mLineDetail==null? null : mLineDetail.findStationByStationNum(mLineDetail.stationList.size());
    }
    

	public void initState(ReportStateInterface state, Location currLocation) {
		P.log2File("播报状态机初始化为"+state.getStateName());
		setState(state, currLocation);
	}
    

    /**
     * Requires a resolved start station; otherwise mUserStartStation is null and reading xy
     * throws.
     */
    public String getStartXY() {
		return mUserStartStation.xy;
	}

	public Location getLastReportLocation() {
		return mLastReportLocation;
	}

	/**
	 * Stores a Location, the position at the last report, despite the setter's name and parameter
	 * name.
	 */
	public void setLastReportStation(Location lastReportTime) {
		this.mLastReportLocation = lastReportTime;
	}

	public long getStartTimeOfCanNotReport() {
		return mStartTimeOfCanNotReport;
	}

	public void setStartTimeOfCanNotReport(long startTimeOfCanNotReport) {
		this.mStartTimeOfCanNotReport = startTimeOfCanNotReport;
	}

	public long getStartTimeOfWaitingState() {
		return mStartTimeOfWaitingState;
	}

	public void setStartTimeOfWaitingState(long startTimeOfWaitingState) {
		this.mStartTimeOfWaitingState = startTimeOfWaitingState;
	}

	/**
	 * Adds the location to the filtering cache, so it becomes both the comparison reference and
	 * the fallback for the next fix.
	 */
	public void setLastValidLocation(Location currentLocation) {
		cacheLocation(currentLocation);
	}
	

}
