/*
 * Holds reporting settings: refresh and waiting times, distance thresholds, availability flags and
 * the arrival and leaving radii for stations. Most values live in fields with plain setters and
 * getters. Three setters instead write straight into the application's shared settings manager,
 * which the constructor looks up. The two radius getters parse a comma-separated string and fall
 * back to fixed defaults when it cannot be read.
 */
package com.draronia.abbus.types;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.manager.SettingsManager;
import com.draronia.common.types.AbType;

public class ReportConfig implements AbType {

    private int mAutoRefreshTime;

    private int mWaitingMaxDuration;
    
    private boolean mIsAvaliable;

    private boolean mPrivateCollectAvaliable;

    /**
     * 进入上报状态的最大距离(单位米)
     */
    private int mMaxDistanceToLineToEnterReport;

    private int mAmountOfCycleToCalculateSpeed;
    /**
     * 两次上报间最小间隔距离(单位米)
     */
    private int mMinDistanceBetweenTwoReports;

    /**
     * 未上报时间最大间隔时间,即如果超过该时间没有上报,则上报状态改为未上报(单位s)
     */
    private int mUnreportStatusMaxDuration;

    /**
     * wated status below this max speed.unit:m/s
     */
    private int waitingStatusMaxSpeed;
    
    private int mMaxValidDistanceToLine;
    private int mStopReportDistanceToLine;

    /**
     * Looked up once in the constructor from the application singleton, and used only by the three
     * forwarding setters.
     */
    SettingsManager mSettingsManager;

    /**
     * Comma-separated text: the first value feeds getArrivedStationRadius and the second feeds
     * getOffStationRadius.
     */
    private String mDistanceToStationWhileArrivalInAndroid;

    public void setWaitingStatusMaxSpeed(int waitingStatusMaxSpeed) {
        this.waitingStatusMaxSpeed = waitingStatusMaxSpeed;
    }

    public int getWaitingStatusMaxSpeed() {
        return waitingStatusMaxSpeed;
    }

    /**
     * Forwarded to the settings manager rather than stored in this object, so no getter here
     * returns it. setCanReportMaxDistance and setLineMaxDistance behave the same way.
     */
    public void setCannotreportMaxTime(int cannotreportMaxTime) {
        mSettingsManager.setCannotreportMaxTime(cannotreportMaxTime);
    }

    public void setCanReportMaxDistance(int canReportMaxDistance) {
        mSettingsManager.setCanReportMaxDistance(canReportMaxDistance);
    }
    
    public void setLineMaxDistance(int lineMaxDistance) {
        mSettingsManager.setLineMaxDistance(lineMaxDistance);
    }

    /**
     * 在等待状态下距离上次状态的最大间隔
     */
    public void setWaitingMaxDuration(int waitingMaxDuration) {
        mWaitingMaxDuration = waitingMaxDuration;
    }

    public int getWaitingMaxDuration() {
        return mWaitingMaxDuration;
    }

    public ReportConfig() {
        mSettingsManager = AbbusApplication.getInstance().getSettingsManager();
    }

    /**
     * Only the exact string "1" turns the flag on; null, "0", "true" or any other text turns it
     * off.
     */
    public void setAvaliable(String available) {
        if ("1".equals(available)) {
            setAvaliable(true);
        } else {
            setAvaliable(false);
        }
    }

    public void setAvaliable(boolean isAvaliable) {
        mIsAvaliable = isAvaliable;
    }

    public boolean isAvaliable() {
        return mIsAvaliable;
    }

    public int getAutoRefreshTime() {
        return mAutoRefreshTime;
    }

    public void setAutoRefreshTime(int autoRefreshTime) {
        this.mAutoRefreshTime = autoRefreshTime;
    }

    public void setPrivateCollectAvaliable(boolean isAvaliable) {
        mPrivateCollectAvaliable = isAvaliable;
    }

    public boolean isPrivateCollectAvaliable() {
        return mPrivateCollectAvaliable;
    }

    public void setMaxDistanceToLineToEnterReport(int maxDistanceToLineToEnterReport) {
        this.mMaxDistanceToLineToEnterReport = maxDistanceToLineToEnterReport;
    }

    public int getMaxDistanceToLineToEnterReport() {
        return mMaxDistanceToLineToEnterReport;
    }

    public void setAmountOfCycleToCalculateSpeed(int amountOfCycleToCalculateSpeed) {
        this.mAmountOfCycleToCalculateSpeed = amountOfCycleToCalculateSpeed;
    }

    public int getAmountOfCycleToCalculateSpeed() {
        return mAmountOfCycleToCalculateSpeed;
    }

    public void setMinDistanceBetweenTwoReports(int minDistanceBetweenTwoReports) {
        this.mMinDistanceBetweenTwoReports = minDistanceBetweenTwoReports;
    }

    public int getMinDistanceBetweenTwoReports() {
        return mMinDistanceBetweenTwoReports;
    }

    public void setUnreportStatusMaxDuration(int unreportStatusMaxDuration) {
        this.mUnreportStatusMaxDuration = unreportStatusMaxDuration;
    }

    public int getUnreportStatusMaxDuration() {
        return mUnreportStatusMaxDuration;
    }

    public void setMaxValidDistanceToLine(int maxValidDistanceToLine) {
        this.mMaxValidDistanceToLine = maxValidDistanceToLine;
    }

    public int getMaxValidDistanceToLine() {
        return mMaxValidDistanceToLine;
    }

    public void setStopReportDistanceToLine(int stopReportDistanceToLine) {
        this.mStopReportDistanceToLine = stopReportDistanceToLine;
    }

    public int getStopReportDistanceToLine() {
        return mStopReportDistanceToLine;
    }

    public void setDistanceToStationWhileArrivalInAndroid(String distance) {
        this.mDistanceToStationWhileArrivalInAndroid = distance;
    }

    public String getDistanceToStationWhileArrivalInAndroid() {
        return mDistanceToStationWhileArrivalInAndroid;
    }
    
    // First comma-separated value; falls back to 300 if missing or invalid.
    public int getArrivedStationRadius(){
        int val = 300;
        try {
            // For "250,80" the first part parses to 250. A null string, a non-number such as
            // "abc", or an empty first part throws, and the catch leaves the default.
            val = Integer.parseInt((mDistanceToStationWhileArrivalInAndroid.split(","))[0]);
        } catch (Exception e) {
        }
        return val; 
    }
    
    // Second comma-separated value; falls back to 100 if missing or invalid.
    public int getOffStationRadius(){
        int val = 100;
        try {
            // A string with no comma, such as "250", splits into one element, so index 1 throws
            // and the default 100 is returned; "250,80" gives 80.
            val = Integer.parseInt((mDistanceToStationWhileArrivalInAndroid.split(","))[1]);
        } catch (Exception e) {
        }
        
        return val;
    }
}
