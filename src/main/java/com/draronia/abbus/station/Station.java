/*
 * Holds one bus or subway stop for display: its name, distance text, an encoded coordinate string,
 * the lines that pass it, search keywords, and two lists of live buses. putBus sorts each bus into
 * the paused/arrived list or the running list, and clearAllAssociatedCars empties both lists so
 * they can be refilled without leftovers. UI toggles such as expand, attention and the two
 * show-car flags are stored alongside. The whole state, toggles included, travels through
 * Parcelable, where writeToParcel and the private Parcel constructor must use exactly the same
 * field order.
 */
package com.draronia.abbus.station;

import android.os.Parcel;
import android.os.Parcelable;

import com.draronia.abbus.realdatabus.BusOnLine;
import com.draronia.abbus.util.BusLineNameFormatUtil;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.types.AbType;
import com.draronia.common.util.CoorTrans;
import com.draronia.common.util.ParcelUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Station extends StationAbstract implements AbType, Parcelable {

    /**
     * Default text until replaced; writeToParcel stores only its toString(), so any styling spans
     * are lost and it comes back from a parcel as a plain String.
     */
    public CharSequence mRealCarMsg = "车辆信息加载中...";
    public String mStatDist;
    public String mStationName = "站点名称";
    public String mStationLineInfo;
    public int mNum;
    /**
     * Coordinate pair kept as "x,y" text; getX, getY, getLongLat and hasCoor all split it on the
     * comma, and the first three check UIUtils.isXYEmpty before doing so.
     */
    public String xy = "";
    /**
     * Lines serving this stop; getStationAllLineNames builds its text from the lineName of each
     * node.
     */
    public ArrayList<LineListNode> stationInfoList = new ArrayList<LineListNode>();
    public ArrayList<String> keywordsList = new ArrayList<String>();
    public String statPinyin = "";

    /**
     * Filled by putBus with buses still running toward their next stop.
     */
    public List<BusOnLine> mBusOnWayList = new ArrayList<BusOnLine>();
    /**
     * Filled by putBus with buses that are paused or have arrived.
     */
    public List<BusOnLine> mBusPauseList = new ArrayList<BusOnLine>();

    private boolean isExpand = false;
    private boolean isAttention = false;
    private boolean isShowOnTheWayCar = false;
    private boolean isShowOnPauseCar = false;

    private boolean isSubwayViewExpand = false;

    public boolean isSubwayViewExpand() {
        return isSubwayViewExpand;
    }

    public void setSubwayViewExpand(boolean isSubwayViewExpand) {
        this.isSubwayViewExpand = isSubwayViewExpand;
    }

    public boolean isShowOnPauseCar() {
        return isShowOnPauseCar;
    }

    public boolean isShowOnTheWayCar() {
        return isShowOnTheWayCar;
    }

    public void setShowOnPauseCar(boolean isShowOnPauseCar) {
        this.isShowOnPauseCar = isShowOnPauseCar;
    }

    public void setShowOnTheWayCar(boolean isShowOnTheWayCar) {
        this.isShowOnTheWayCar = isShowOnTheWayCar;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
    }

    public void setAttention(boolean isAttention) {
        this.isAttention = isAttention;
    }

    public boolean isAttention() {
        return isAttention;
    }

    /**
     * 获取站点的经度
     */
    public String getX() {
        // Takes the text before the first comma, e.g. "a,b" gives "a"; returns "" when
        // UIUtils.isXYEmpty reports no coordinates.
        return UIUtils.isXYEmpty(xy) ? "" : xy.split(",")[0];
    }

    /**
     * 获取站点的纬度
     */
    public String getY() {
        return UIUtils.isXYEmpty(xy) ? "" : xy.split(",")[1];
    }

    public boolean isSubway() {
        // Type 1 means subway here, and the public constructor sets 1, so a new Station reports
        // true until setType changes it.
        return getType() == 1;
    }

    private int type; // 类型

    public Station() {
        setType(1);
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * 站点序号
     */
    public int getNumber() {
        return mNum;
    }

    /**
     * 序号
     */
    public void setNum(int num) {
        this.mNum = num;
    }

    public void sort(List<BusOnLine> buses) {
        // Sorts the given list in place, nearest next-stop distance first; it need not be one of
        // this station's lists.
        Collections.sort(buses, new CompareBuses());
    }

    public class CompareBuses implements Comparator<BusOnLine> {
        @Override
        public int compare(BusOnLine bus1, BusOnLine bus2) {
            // Sorts buses by ascending next-station distance; equal distances compare as 0.
            return bus1.getNextStationDistince() > bus2.getNextStationDistince() ? 1
                    : bus1.getNextStationDistince() < bus2.getNextStationDistince() ? -1 : 0;
        }
    }

    /**
     * 获取站点经过线路
     */
    public String getStationAllLineNames() {
        List<String> stationList = new ArrayList<String>();
        // The set removes duplicate formatted names, so two nodes whose names format the same give
        // one entry, and the output order follows HashSet iteration rather than stationInfoList
        // order.
        Set<String> stationNames = new HashSet<String>();
        for (LineListNode lln : stationInfoList) {
            stationNames.add(BusLineNameFormatUtil.getLineName(lln.lineName));
        }
        for (String stationName : stationNames) {
            stationList.add(stationName);
        }

        String nearbyStation = "";
        StringBuilder sb = new StringBuilder();
        for (String stationName : stationList) {
            sb.append(stationName).append(",");
        }
        // Drops the trailing comma; with no lines the result stays "".
        if (sb.length() > 0) {
            nearbyStation = sb.subSequence(0, sb.length() - 1).toString();
        }
        return nearbyStation;
    }

    /**
     * 获取站点经过线路 指定长度
     */
    public String getStationAllLineNamesWithLimit(int limit) {
        String limitStr = getStationAllLineNames();
        // Example: "1路,2路,3路" (8 chars) with limit 5 gives "1路,2路..."; the added "..." makes the
        // result longer than limit.
        if (limitStr.length() > limit) {
            limitStr = limitStr.substring(0, limit) + "...";
        }
        return limitStr;
    }

    /**
     * 清空所有关联车辆
     */
    public void clearAllAssociatedCars() {
        mBusOnWayList.clear();
        mBusPauseList.clear();
    }

    /**
     * 统一封装添加车辆的逻辑
     * 
     * @param bus
     */
    public void putBus(BusOnLine bus) {

        // The paused check wins, so an arrived bus never counts as on the way; a bus that is
        // neither paused, arrived nor running goes into neither list.
        boolean isBusPause = bus.isPausedForNextStation() || bus.isArrive();
        boolean isBusOnWay = !isBusPause && bus.isRunningForNextStation();

        if (isBusPause) {
            mBusPauseList.add(bus);
        } else if (isBusOnWay) {
            mBusOnWayList.add(bus);
        }
    }

    public static final Parcelable.Creator<Station> CREATOR = new Parcelable.Creator<Station>() {

        @Override
        public Station createFromParcel(Parcel in) {

            Station item = new Station(in);

            return item;
        }

        @Override
        public Station[] newArray(int size) {

            return new Station[size];
        }

    };

    /**
     * Reads fields in the same order writeToParcel wrote them; each list comes after its int
     * count, and any change to one side must be mirrored on the other.
     */
    private Station(Parcel in) {

        mRealCarMsg = ParcelUtils.readStringFromParcel(in);
        mStatDist = ParcelUtils.readStringFromParcel(in);
        mStationName = ParcelUtils.readStringFromParcel(in);
        mStationLineInfo = ParcelUtils.readStringFromParcel(in);
        xy = ParcelUtils.readStringFromParcel(in);
        // Type comes right after xy, matching the writeInt(getType()) in writeToParcel.
        setType(in.readInt());

        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            LineListNode stationInfo = in.readParcelable(LineListNode.class.getClassLoader());
            stationInfoList.add(stationInfo);
        }

        statPinyin = ParcelUtils.readStringFromParcel(in);
        mNum = in.readInt();

        count = in.readInt();
        mBusOnWayList.clear();
        for (int i = 0; i < count; i++) {
            BusOnLine info = in.readParcelable(BusOnLine.class.getClassLoader());
            mBusOnWayList.add(info);
        }

        count = in.readInt();
        mBusPauseList.clear();
        for (int i = 0; i < count; i++) {
            BusOnLine info = in.readParcelable(BusOnLine.class.getClassLoader());
            mBusPauseList.add(info);
        }

        count = in.readInt();
        keywordsList.clear();
        for (int i = 0; i < count; i++) {
            String info = ParcelUtils.readStringFromParcel(in);
            keywordsList.add(info);
        }

        // The five flags are read last, in the order they were written.
        isExpand = ParcelUtils.readBooleanFromParcel(in);
        isAttention = ParcelUtils.readBooleanFromParcel(in);
        isShowOnTheWayCar = ParcelUtils.readBooleanFromParcel(in);
        isShowOnPauseCar = ParcelUtils.readBooleanFromParcel(in);
        isSubwayViewExpand = ParcelUtils.readBooleanFromParcel(in);

    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flag) {

        // Strings go through ParcelUtils helpers; the order here defines the layout the Parcel
        // constructor expects.
        ParcelUtils.writeStringToParcel(out, mRealCarMsg.toString());
        ParcelUtils.writeStringToParcel(out, mStatDist);
        ParcelUtils.writeStringToParcel(out, mStationName);
        ParcelUtils.writeStringToParcel(out, mStationLineInfo);
        ParcelUtils.writeStringToParcel(out, xy);
        out.writeInt(getType());

        // The count comes before the items so the reader knows how many parcelables to read.
        out.writeInt(stationInfoList.size());
        for (int i = 0; i < stationInfoList.size(); i++) {
            out.writeParcelable(stationInfoList.get(i), flag);
        }

        ParcelUtils.writeStringToParcel(out, statPinyin);
        out.writeInt(mNum);

        int size1 = mBusOnWayList.size();
        out.writeInt(size1);
        for (BusOnLine info : mBusOnWayList) {
            out.writeParcelable(info, flag);
        }

        size1 = mBusPauseList.size();
        out.writeInt(size1);
        for (BusOnLine info : mBusPauseList) {
            out.writeParcelable(info, flag);
        }

        size1 = keywordsList.size();
        out.writeInt(size1);
        for (String info : keywordsList) {
            ParcelUtils.writeStringToParcel(out, info);
        }

        // Booleans use the ParcelUtils helper and are written last.
        ParcelUtils.writeBooleanToParcel(out, isExpand);
        ParcelUtils.writeBooleanToParcel(out, isAttention);
        ParcelUtils.writeBooleanToParcel(out, isShowOnTheWayCar);
        ParcelUtils.writeBooleanToParcel(out, isShowOnPauseCar);
        ParcelUtils.writeBooleanToParcel(out, isSubwayViewExpand);
    }

    /**
     * 获取附属站经纬度
     */
    public String getLongLat() {
        // Returns null, not "", when there are no coordinates, unlike getX and getY.
        String longLat = null;
        if (!UIUtils.isXYEmpty(xy)) {
            CoorTrans coor = new CoorTrans();
            // CoorTrans decodes the two split parts into numbers, and the first two values are
            // joined back as "lon,lat" text.
            double tmp[] = coor.decode(xy.split(","));
            longLat = new StringBuilder().append(tmp[0]).append(",").append(tmp[1]).toString();
        }
        return longLat;
    }

    public boolean hasCoor() {
        try {
            // True only when the text after the first comma is longer than 3 characters; a null xy
            // or one without a comma throws, and the catch turns that into false.
            if (xy.split(",")[1].length() > 3) {
                return true;
            }
        } catch (Exception ex) {
            return false;
        }
        return false;
    }

    public String getSmsInfo() {
        return "站点详情";
    }

    @Override
    public boolean equals(Object o) {

        if (o instanceof Station) {
            Station station = (Station) o;
            // Two stations are equal when name, type and number all match; xy, lines, buses and
            // flags are ignored.
            return station.mStationName.equals(this.mStationName) && station.getType() == this.getType() && station.mNum == this.mNum;
        }
        return false;
    }

}
