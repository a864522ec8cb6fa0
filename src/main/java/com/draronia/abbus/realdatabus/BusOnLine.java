/*
 * Holds one bus's live position and its progress toward the next stop and a chosen target stop,
 * mostly as raw strings, and turns them into display text. Numeric getters parse those strings on
 * each call and fall back to -1 when parsing fails. The status checks compare station numbers and
 * treat a run-time string of exactly "-1" as stopped. The two message builders chain these checks
 * in a fixed order of urgency. Instances cross process boundaries as a Parcelable whose read and
 * write sequences mirror each other field for field.
 */
package com.draronia.abbus.realdatabus;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.draronia.abbus.station.Station;
import com.draronia.common.types.AbType;
import com.draronia.common.util.DateUtil;
import com.draronia.common.util.ParcelUtils;
import com.draronia.security.utils.MD5Utils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BusOnLine implements AbType,Parcelable{
    /**
     * Shared by every instance; timeFormatToHS reads its input as epoch seconds and renders it
     * through this pattern for toString.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * 车辆id
     */
    private String mId = "";
    private String mType = "";
    /**
     * 下一站
     */
    private String mNextStation = "";
    /**
     * 下一站到这一站的距离
     */
    private String mNextStationDistince = "";
    /**
     * 需要多长时间到达下一站
     */
    private String mNextStationRunTimes = "";
    /**
     * 到达下一个站的时间
     */
    private String mNextStationTime = "";
    
    /**
     * The three target-station fields: distance, run time and arrival time.
     */
    private String mTargetStationDistince = "";
    /**
     * Holds "-1" when the bus is not moving toward the target; isRunningForTarget and
     * isArrivedForTarget test for that exact string, and getStationRunTimes parses it to a long.
     */
    private String mTargetStationRunTimes = "";
    /**
     * Set through setStationTime; fed to getTimeDesc for the target message and to timeFormatToHS
     * in toString.
     */
    private String mTargetStationTime = "";
    
    /**
     * Compared with Station numbers to decide whether the target is the very next stop.
     */
    private int mNextStationNo;
    /**
     * 车辆自身的显示数据，上班调用方原样显示
     */
    private String mExtraInfo = "";
    /**
     * gps数据更新的时间
     */
    private String mGpsupdateTime = "";
    /**
     * Both coordinates start at -1 until setLon and setLat assign them.
     */
    private double mLon = -1;
    private double mLat = -1;
    /**
     * 速度  kmh/h
     */
    private int mSpeed;
    private String mCity = "";
    private String mLineName = "";
    
    /**
     * 是否已经到达目标站
     */
    private boolean mIsArrive;
    /**
     * 上车点No与目标站no差值的绝对值
     */
    private int mDistanceTargetStationNo;
    
    /**
     * Carried through the parcel and accessors; nothing in this class branches on it.
     */
    private int mUserType;
    
    /**
     * Only carried through the parcel and accessors; neither message builder reads it.
     */
    private String arrivalTime;
    
    public BusOnLine() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, including mNextStationNo right
     * after mNextStation rather than in declaration order; adding or moving a field on one side
     * only shifts every later read.
     */
    private BusOnLine(Parcel in) {
        mId = ParcelUtils.readStringFromParcel(in);
        mType = ParcelUtils.readStringFromParcel(in);
        mNextStation = ParcelUtils.readStringFromParcel(in);
        mNextStationNo = in.readInt();
        mNextStationDistince = ParcelUtils.readStringFromParcel(in);
        mNextStationRunTimes = ParcelUtils.readStringFromParcel(in);
        mNextStationTime = ParcelUtils.readStringFromParcel(in);
        mTargetStationDistince = ParcelUtils.readStringFromParcel(in);
        mTargetStationRunTimes = ParcelUtils.readStringFromParcel(in);
        mTargetStationTime = ParcelUtils.readStringFromParcel(in);
        mExtraInfo = ParcelUtils.readStringFromParcel(in);
        mGpsupdateTime = ParcelUtils.readStringFromParcel(in);
        mLon = in.readDouble();
        mLat = in.readDouble();
        mSpeed = in.readInt();
        mCity = ParcelUtils.readStringFromParcel(in);
        mLineName = ParcelUtils.readStringFromParcel(in);
        mIsArrive = ParcelUtils.readBooleanFromParcel(in);
        mDistanceTargetStationNo = in.readInt();
        mUserType = in.readInt();
        arrivalTime = ParcelUtils.readStringFromParcel(in);
    }

    @Override
    public String toString() {
        // Builds one comma-separated line of ids, distances, run times, three times rendered as
        // date strings, and coordinates; a time that is not a whole number of seconds prints as
        // empty.
        StringBuffer sb = new StringBuffer();
        sb.append(mId);
        sb.append(",");
        sb.append(mType);
        sb.append(",");
        sb.append(mNextStation);
        sb.append(",");
        sb.append(mNextStationNo);
        sb.append(",");
        sb.append(mNextStationDistince);
        sb.append(",");
        sb.append(mNextStationRunTimes);
        sb.append(",");
        sb.append(timeFormatToHS(mNextStationTime));
        sb.append(",");
        sb.append(mTargetStationDistince);
        sb.append(",");
        sb.append(mTargetStationRunTimes);
        sb.append(",");
        sb.append(timeFormatToHS(mTargetStationTime));
        sb.append(",");
        sb.append(timeFormatToHS(mGpsupdateTime));
        sb.append(",");
        sb.append(mLon);
        sb.append(",");
        sb.append(mLat);
        
        return sb.toString();
    }

    /**
     * Any change to this sequence must be repeated in the Parcel constructor, since both sides
     * read and write positionally.
     */
    public void writeToParcel(Parcel out, int flags) {
        ParcelUtils.writeStringToParcel(out, mId);
        ParcelUtils.writeStringToParcel(out, mType);
        ParcelUtils.writeStringToParcel(out, mNextStation);
        out.writeInt(mNextStationNo);
        ParcelUtils.writeStringToParcel(out, mNextStationDistince);
        ParcelUtils.writeStringToParcel(out, mNextStationRunTimes);
        ParcelUtils.writeStringToParcel(out, mNextStationTime);
        ParcelUtils.writeStringToParcel(out, mTargetStationDistince);
        ParcelUtils.writeStringToParcel(out, mTargetStationRunTimes);
        ParcelUtils.writeStringToParcel(out, mTargetStationTime);
        ParcelUtils.writeStringToParcel(out, mExtraInfo);
        ParcelUtils.writeStringToParcel(out, mGpsupdateTime);
        out.writeDouble(mLon);
        out.writeDouble(mLat);
        out.writeInt(mSpeed);
        ParcelUtils.writeStringToParcel(out, mCity);
        ParcelUtils.writeStringToParcel(out, mLineName);
        ParcelUtils.writeBooleanToParcel(out, mIsArrive);
        out.writeInt(mDistanceTargetStationNo);
        out.writeInt(mUserType);
        ParcelUtils.writeStringToParcel(out, arrivalTime);
    }
    
    /**
     * Android rebuilds instances from a Parcel through this creator, which calls the private
     * constructor.
     */
    public static final Parcelable.Creator<BusOnLine> CREATOR =
        new Parcelable.Creator<BusOnLine>() {
        public BusOnLine createFromParcel(Parcel in) {
            return new BusOnLine(in);
        }

        public BusOnLine[] newArray(int size) {
            return new BusOnLine[size];
        }
    };
    public void setId(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getType() {
        return mType;
    }

    public void setNextStation(String nextStation) {
        mNextStation = nextStation;
    }

    public String getNextStation() {
        return mNextStation;
    }

    public void setNextStationNo(int nextStationNo) {
        mNextStationNo = nextStationNo;
    }

    public int getNextStationNo() {
        return mNextStationNo;
    }

    public void setNextStationDistince(String nextStationDistince) {
        mNextStationDistince = nextStationDistince;
    }

    /**
     * Parses the stored text as meters in a float; null, empty or non-numeric text yields -1, e.g.
     * "420.5" gives 420.5 and "" gives -1.
     */
    public float getNextStationDistince() {
        float distince = -1;
        try {
            distince = Float.valueOf(mNextStationDistince);
        } catch (Exception e) {
        }
        return distince;
    }

    public void setNextStationRunTimes(String nextStationRunTimes) {
        mNextStationRunTimes = nextStationRunTimes;
    }

    public String getNextStationRunTimes() {
        return mNextStationRunTimes;
    }

    public void setNextStationTime(String nextStationTime) {
        mNextStationTime = nextStationTime;
    }

    public String getNextStationTime() {
        return mNextStationTime;
    }

    public void setExtraInfo(String extraInfo) {
        mExtraInfo = extraInfo;
    }

    public String getExtraInfo() {
        return mExtraInfo;
    }

    public void setGpsupdateTime(String gpsupdateTime) {
        mGpsupdateTime = gpsupdateTime;
    }

    public String getGpsupdateTime() {
        return mGpsupdateTime;
    }

    public void setLon(double lon) {
        mLon = lon;
    }

    public double getLon() {
        return mLon;
    }

    public void setLat(double lat) {
        mLat = lat;
    }

    public double getLat() {
        return mLat;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public String getLineName() {
        return mLineName;
    }
    
    public void setLineName(String lineName) {
        mLineName = lineName;
    }

    public boolean isArrive() {
        return mIsArrive;
    }

    public void setIsArrive(boolean isArrive) {
        mIsArrive = isArrive;
    }

    public int getDistanceTargetStationNo() {
        return mDistanceTargetStationNo;
    }

    public void setDistanceTargetStationNo(int distanceTargetStationNo) {
        mDistanceTargetStationNo = distanceTargetStationNo;
    }

    public int getUserType() {
        return mUserType;
    }

    public void setUserType(int mUserType) {
        this.mUserType = mUserType;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(String arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public int describeContents() {
        return 0;
    }

    public void setTargetStationDistince(String stationDistince) {
        mTargetStationDistince = stationDistince;
    }
    
    /**
     * Unlike the next-station getter this parses with Integer.valueOf, so only whole numbers
     * succeed: "850" gives 850.0 while "850.5" or "" gives -1.
     */
    public float getTargetStationDistince(){
        float distince = -1;
        try {
            distince = Integer.valueOf(mTargetStationDistince);
        } catch (Exception e) {
        }
        return distince;
    }
    
    public void setStationRunTimes(String stationRunTimes) {
        mTargetStationRunTimes = stationRunTimes;
    }

    /**
     * Returns -1 both when the stored value is the "-1" marker and when it cannot be parsed as a
     * long.
     */
    public long getStationRunTimes() {
        long targetStationRunTimes = -1;
        try {
            targetStationRunTimes = Long.valueOf(mTargetStationRunTimes);
        } catch (Exception e) {
        }
        return targetStationRunTimes;
    }
    
    /**
     * 是否正在行驶中
     * @return
     */
    public boolean isRunningForNextStation(){
        return ! isPausedForNextStation();
    }
    /**
     * 是否（到达下站时）暂停中
     * @return
     */
    public boolean isPausedForNextStation(){
        // The literal comes first, so a null run-time field gives false and the bus counts as
        // running.
        return "-1".equals(mNextStationRunTimes);
    }
    
    /**
     * 是否正在行驶中
     * @return
     */
    public boolean isRunningForTarget(){
        // Null or any text other than "-1" counts as running.
        return ! "-1".equals(mTargetStationRunTimes) ;
    }
    
    /**
     * @param station
     * @return 是否到达目标站
     */
    public boolean isArrivedForTarget(Station station){
        // True only when the target is the next stop number and the target run time is the "-1"
        // marker, so a bus stopped one station earlier does not count.
        return station.getNumber() == mNextStationNo && ! isRunningForTarget();
    }

    public String getTimeDesc(String time) {
        String timeDesc = "";
        long timeMillis;
        try {
            // Null or non-numeric input returns the empty string before any formatting.
            timeMillis = Long.valueOf(time);
        } catch (Exception e) {
            return timeDesc;
        }
        // Zero or negative values give empty; otherwise the original string, not the parsed
        // number, is handed to DateUtil.formatDate with an HH:mm pattern.
        timeDesc = timeMillis <= 0 ? "" : DateUtil.formatDate(time, "HH:mm");
        return timeDesc;
    }
    
    public static final String KILOMETER = "公里";
    public static final String METER = "米";
    
    /**
     * Whole minutes elapsed since reportTime, truncated: a report 150 seconds old gives 2, and a
     * future report time gives a negative count.
     */
    public long getReportTimeDesc(String reportTime){
        long timeMillis = System.currentTimeMillis();
        long reportTimestamp = DateUtil.getTimeMillis(reportTime);
        long interval = (timeMillis-reportTimestamp) /1000 /60;
        return interval;
    }
    
    /**
     * 车辆到达目标站的时间
     * @param reportTime
     * @return
     */
    public long getReportTime2Target(String reportTime){
        // Stays -1 for a null or empty reportTime.
        long interval = -1;
        if(! TextUtils.isEmpty(reportTime)){
            long reportTimestamp = DateUtil.getTimeMillis(reportTime);
            long diff = reportTimestamp - System.currentTimeMillis();
            interval = diff / (1000*60);
            // Rounds a positive sub-minute remainder up, so a bus 30 seconds away shows 1 instead
            // of 0; 90 seconds still gives 1, and a time already passed gives 0 or a negative
            // count.
            if(interval == 0 && diff % (1000*60)>0){
                interval = 1;
            }
        }
        return interval;
    }
    
    public String getBusInfoByNextStation(Station station,String busInfo){
        String busInfoByNextStation = "";
        // Checks run from most to least urgent: at the target, near the target, stopped at the
        // next station, within 300 meters of it, and otherwise distance plus estimated arrival;
        // the first match wins, so reordering changes which message appears.
        if (isArrivedForTarget(station)) {
            busInfoByNextStation = busInfo + "车辆到站，请抓紧时间上车";
        } else if(isWillArriveForTarget(station)){
            busInfoByNextStation = busInfo + "车辆即将进站，请准备上车";
        } else{
            if(isPausedForNextStation()){
                busInfoByNextStation = busInfo
                        + "到达"+mNextStation+"站";
            }else if(isWillArriveForNextStation()){
                busInfoByNextStation = busInfo
                + "即将到达"+mNextStation+"站";
            }
            else{
                // For 1340 meters and a valid next-station time this appends "约1.3" followed by
                // the arrival phrase; without a usable time only the distance remains.
                StringBuffer sb = new StringBuffer();
                sb.append("约");
                sb.append(distanceDesc(getNextStationDistince()));
                if(! isPausedForNextStation()){
                    if(!TextUtils.isEmpty(getTimeDesc(mNextStationTime))){
                        sb.append(",");
                        sb.append("预计");
                        sb.append(getTimeDesc(mNextStationTime));
                        sb.append("到达");
                    }
                }
                busInfoByNextStation = busInfo + sb.toString();
            }
            
        }
        return busInfoByNextStation;
    }

    /**
     * 只是给目标站用的车辆信息
     * @param station
     * @param busInfo
     * @return
     */
    public CharSequence getBusInfoOnlyForTarget(Station station,String busInfo){
        String busInfoByTargetStation = "";
        // Arrival is tested before nearness because an arrived bus can also satisfy the next-stop
        // number match used by isWillArriveForTarget.
        if (isArrivedForTarget(station)) {
            busInfoByTargetStation = busInfo + "车辆已进站";
        }else{
            isPassedTargetStation(station);
            if(isWillArriveForTarget(station)){
                // Near the target only the caller's busInfo text is returned, with no distance or
                // time.
                busInfoByTargetStation = busInfo;
            }else{
                StringBuffer sb = new StringBuffer();
                // Segments are joined with "##" markers: 2000 meters gives "距目标站##2.0", then
                // "##约##", the formatted time and "##到达" are added only when a time is available.
                sb.append("距目标站##");
                sb.append(distanceDesc(getTargetStationDistince()));
                if (!TextUtils.isEmpty(getTimeDesc(mTargetStationTime))) {
                    sb.append("##");
                    sb.append("约");
                    sb.append("##");
                    sb.append(getTimeDesc(mTargetStationTime));
                    sb.append("##");
                    sb.append("到达");
                }
                busInfoByTargetStation = busInfo + sb.toString();
            }
            
        }
        return busInfoByTargetStation;
    }

    private boolean isPassedTargetStation(Station station) {
        return getNextStationNo() > station.mNum;
    }
    
    public String distanceDesc(final float arg) {
        float tempArg = arg;
        StringBuffer sb = new StringBuffer();
        // Converts meters to kilometers with one decimal, e.g. 1340 gives "1.3"; any value at or
        // below zero, including the -1 parse fallback, gives "0".
        if (tempArg > 0) {
            DecimalFormat df = new DecimalFormat("#0.0");
            sb.append(df.format(tempArg/1000));
        } else {
            sb.append("0");
        }
        return sb.toString();
    }

    public void setSpeed(double speed) {
        // The cast truncates toward zero, so 35.9 is stored as 35.
        mSpeed = (int) speed;
    }
    
    public int getSpeed() {
        return mSpeed;
    }
    
    public String getSpeedDesc(){
        // Zero or negative speed gives an empty string.
        return mSpeed >0?(mSpeed+"公里/小时"):"";
    }

    /**
     * 是否即将到达下一站
     * @return
     */
    public boolean isWillArriveForNextStation(){
        // 300 is in the same meters as the parsed distance; a -1 from a failed parse is also below
        // 300 and so counts as near.
        return getNextStationDistince() < 300;
    }

    
    /**
     * 是否即将到达目标站
     * @return
     */
    public boolean isWillArriveForTarget(Station station){
        // Requires both that the target is the next stop and that the next-stop distance is under
        // 300, with the same -1 fallback counting as near.
        return station.getNumber() == mNextStationNo &&
                getNextStationDistince() < 300;
    }
    
    public void setStationTime(String stationTime) {
        mTargetStationTime = stationTime;
    }

    public String getStationTime() {
        return mTargetStationTime;
    }
    
    private String timeFormatToHS(String time) {
        String ret = "";
        try {
            // Expects epoch seconds, hence the multiply by 1000; a parse failure prints the stack
            // trace and a message, then returns empty.
            long ts = Long.parseLong(time);
            Date date = new Date(ts*1000);
            ret =  sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("格式化时间出错");
        }
        return ret;
    }
    
    public String getKey() {
       // Depends only on the GPS update time behind a fixed prefix, so two reports with the same
       // update time share a key.
       return MD5Utils.MD5("draronia"+mGpsupdateTime);
    }

}
