/*
 * Holds a bus-line search result (city, query word, count and a list of BusLine) and carries it
 * between components through Parcel and through a single-line XML form. writeToParcel and the
 * private Parcel constructor must read and write fields in exactly the same order, at both the
 * LineList and BusLine level. getSQLData emits one line as XML, and CreateFromSQLData turns such
 * text back into a LineList through LineParser. Inside BusLine, setPassDepotName builds
 * stationList with 1-based mNum values. setPassDepotCoordinate then looks those numbers up to
 * attach coordinates, so stations must exist before coordinates are set.
 */
package com.draronia.abbus.line;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.draronia.abbus.parsers.LineParser;
import com.draronia.abbus.parsers.TransferListParser;
import com.draronia.abbus.realdatabus.RealTimeData;
import com.draronia.abbus.station.Station;
import com.draronia.abbus.util.BusLineNameFormatUtil;
import com.draronia.abbus.widget.NextbusCarsPanel;
import com.draronia.common.types.AbType;
import com.draronia.common.util.LogUtils;
import com.draronia.common.util.ParcelUtils;
import com.draronia.common.util.Utils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import static com.draronia.abbus.util.StringUtils.escapeXml;

/**
 * 线路数据类
 */

public class LineList implements AbType, Parcelable {
    
    private static final String TAG = "LineData";
    
    /**城市*/
    public String city;
    /**数量*/
    public int count = 0;
    /**查询词*/
    public String queryWord = "";
    
    /**公交线路列表*/
    public ArrayList<BusLine> linelist = new ArrayList<BusLine>();
    
    public static final Parcelable.Creator<LineList> CREATOR = new Creator<LineList>() {
        
        @Override
        public LineList[] newArray(int size) {
            return new LineList[size];
        }
        
        @Override
        public LineList createFromParcel(Parcel in) {
            return new LineList(in);
        }
    };
    
    public LineList() {
    }

    /**
     * 反序列化
     */
    private LineList(Parcel in) {
        // Read order must mirror writeToParcel: city, count, queryWord, list size, then each
        // BusLine.
        city = ParcelUtils.readStringFromParcel(in);
        count = in.readInt();
        queryWord = ParcelUtils.readStringFromParcel(in);
        
        // The stored size drives how many BusLine parcelables are read; a mismatch with the writer
        // shifts every later read.
        int len = in.readInt();
        for(int i = 0; i < len; i++){
            BusLine busLine = in.readParcelable(BusLine.class.getClassLoader());
            linelist.add(busLine);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
    
    /**
     * Digest input is "1" followed by city and name; for city "X" and name "Y" it hashes "1XY", so
     * both parts decide the key.
     */
    public static String getLineHash(String city, String busName) {
        return Utils.getMD5("1"+city+busName);
    }
    
    /**
     * For a name such as "5路(A-B)" returns "5路"; any name lacking one of "(", "-", ")" yields an
     * empty string.
     */
    public String getTitle(int index) {
        String line = linelist.get(index).busName;
        try{
            if(line.contains("(") && line.contains("-") && line.contains(")")){
                return line.substring(0,line.indexOf("(", 0));
            }
        }catch(Exception e){
            System.out.println("线路收藏解析出错");
            e.printStackTrace();
        }
        return "";
    }
    
    public String getSubtitle(int index) {
        String line = linelist.get(index).busName;
        try{
            if(line.contains("(") && line.contains("-") && line.contains(")")){
                // Takes the text between the first "(" and the last ")"; "5路(A-B)" gives "A-B" and
                // finally "A→B". If the "-" lies outside the parentheses, the split has one
                // element, the index 1 access throws, and the catch returns "".
                String str = line.substring(line.indexOf("(", 0)+1, line.lastIndexOf(")"));
                String from = str.split("-")[0];
                String to = str.split("-")[1];
                return from +"→"+to;
            }
        }catch(Exception e){
            System.out.println("线路收藏解析出错");
            e.printStackTrace();
        }
        return "";
    }
    
    /**
     * Emits an XML document for the single line at index, escaping every string field; the two int
     * fields, type and passDepotCount, are appended directly.
     */
    public String getSQLData(int index) {
        StringBuilder sb = new StringBuilder();
        
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>");
        sb.append("<TransferJ>");
        sb.append("<city>").append(escapeXml(city)).append("</city>");
        sb.append("<queryWord>").append(escapeXml(queryWord)).append("</queryWord>");
        // Count is fixed at 1 because only the one selected line is written.
        sb.append("<count>").append(1).append("</count>");
        sb.append("<busLineList>");
        
        {
            BusLine busline = linelist.get(index);
            System.out.println("sb sns = " + busline.passDepotNo);
            
            sb.append("<busLine>");
            sb.append("<lineId>").append(escapeXml(busline.lineId)).append("</lineId>");
            sb.append("<busName>").append(escapeXml(busline.busName)).append("</busName>");
            // busInfo is written under the element name bufInfo, so whatever reads this text must
            // use that exact name.
            sb.append("<bufInfo>").append(escapeXml(busline.busInfo)).append("</bufInfo>");
            sb.append("<ticketType>").append(escapeXml(busline.ticketType)).append("</ticketType>");
            sb.append("<time>").append(escapeXml(busline.time)).append("</time>");
            sb.append("<expense>").append(escapeXml(busline.expense)).append("</expense>");
            sb.append("<type>").append(busline.type).append("</type>");
            sb.append("<passDepotName>").append(escapeXml(busline.passDepotName)).append("</passDepotName>");
            sb.append("<ssgj_passDepotNo>").append(escapeXml(busline.passDepotNo)).append("</ssgj_passDepotNo>");
            sb.append("<passDepotCount>").append(busline.passDepotCount).append("</passDepotCount>");
            sb.append("<passDepotCoordinate>").append(escapeXml(busline.getPassDepotCoordinate())).append("</passDepotCoordinate>");
            sb.append("<coordinateList>").append(escapeXml(busline.coordinateList)).append("</coordinateList>");
            sb.append("<hotspot>").append(escapeXml(busline.hotspot)).append("</hotspot>");
            sb.append("<passSubwayPos>").append(escapeXml(busline.passSubwayPos)).append("</passSubwayPos>");
            sb.append("<passSubwayStations>").append(escapeXml(busline.passSubwayStations)).append("</passSubwayStations>");
            sb.append("</busLine>");
        }
        
        sb.append("</busLineList>");
        sb.append("</TransferJ>");
        
        return sb.toString();
    }
    
    /**
     * Any failure, including a null input or malformed XML, is logged and turns into a null
     * return, so callers must handle null.
     */
    public static LineList CreateFromSQLData(String input) {
        try {
            LineParser linep = new LineParser();
            // getBytes uses the platform default charset, which on Android is UTF-8, matching the
            // encoding declared by getSQLData.
            ByteArrayInputStream fs =new ByteArrayInputStream(input.getBytes());
            XmlPullParser p = TransferListParser.createXmlPullParser(fs);
            LineSearchResult r = linep.parse(p);
            LogUtils.v(TAG, "complete");
            return r.mData;
            
        } catch (Exception e) {
            LogUtils.v(TAG, e.toString());
        }
        return null;
    }

    /**
     * Write order is the contract read back by the private Parcel constructor; any new field must
     * be added at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        ParcelUtils.writeStringToParcel(out, city);
        out.writeInt(count);
        ParcelUtils.writeStringToParcel(out, queryWord);
        out.writeInt(linelist.size());
        for(int i = 0; i < linelist.size(); i++){
            out.writeParcelable(linelist.get(i), flags);
        }
    }
    
    /**
     * 
     * 单个公交线路
     *
     */
    public static class BusLine implements AbType, Parcelable {

        public static final Parcelable.Creator<BusLine> CREATOR = new Creator<BusLine>() {

            @Override
            public BusLine[] newArray(int size) {
                return new BusLine[size];
            }

            @Override
            public BusLine createFromParcel(Parcel in) {
                return new BusLine(in);
            }
        };

        public BusLine() {
        }

        /**
         * 反序列化
         * @param in 数据来源
         */
        public BusLine(Parcel in) {
            // Field order here must match BusLine.writeToParcel one to one, from lineId through
            // isSsgj.
            lineId = ParcelUtils.readStringFromParcel(in);
            busName = ParcelUtils.readStringFromParcel(in);
            busDetail = ParcelUtils.readStringFromParcel(in);
            busInfo = ParcelUtils.readStringFromParcel(in);
            ticketType = ParcelUtils.readStringFromParcel(in);
            time = ParcelUtils.readStringFromParcel(in);
            expense = ParcelUtils.readStringFromParcel(in);
            type = in.readInt();
            passDepotName = ParcelUtils.readStringFromParcel(in);
            int length = in.readInt();
            // Field initializers have already created an empty list; clearing keeps the parcel as
            // the only source of stations.
            stationList.clear();

            for (int i = 0; i < length; i++) {
                Station stationInfo = in.readParcelable(Station.class
                        .getClassLoader());
                stationList.add(stationInfo);

            }
            passDepotNo = ParcelUtils.readStringFromParcel(in);
            passDepotCount = in.readInt();
            // Called after stationList is read so the coordinates can be reattached to the
            // parcelled stations by their mNum.
            setPassDepotCoordinate(ParcelUtils.readStringFromParcel(in));
            coordinateList = ParcelUtils.readStringFromParcel(in);
            hotspot = ParcelUtils.readStringFromParcel(in);
            statPos = ParcelUtils.readStringFromParcel(in);
            passSubwayPos = ParcelUtils.readStringFromParcel(in);
            passSubwayStations = ParcelUtils.readStringFromParcel(in);

            // Replaces the default RealTimeData created by the field initializer with whatever was
            // parcelled.
            mRealTimeData = in.readParcelable(RealTimeData.class.getClassLoader());
            statDirection = ParcelUtils.readStringFromParcel(in);
            isOneWayList = in.readArrayList(Boolean.class.getClassLoader());
            startTime = ParcelUtils.readStringFromParcel(in);
            endTime = ParcelUtils.readStringFromParcel(in);
            lineLen = ParcelUtils.readStringFromParcel(in);

            lineNameReturn = ParcelUtils.readStringFromParcel(in);
            abbrBusName = ParcelUtils.readStringFromParcel(in);
            busPriceInfo = ParcelUtils.readStringFromParcel(in);
            busOtherInfo = ParcelUtils.readStringFromParcel(in);
            shortName = ParcelUtils.readStringFromParcel(in);
            startStation = ParcelUtils.readStringFromParcel(in);
            endStation = ParcelUtils.readStringFromParcel(in);
            startStationReturn = ParcelUtils.readStringFromParcel(in);
            endStationReturn = ParcelUtils.readStringFromParcel(in);
            startTimeReturn = ParcelUtils.readStringFromParcel(in);
            endTimeReturn = ParcelUtils.readStringFromParcel(in);
            
            isSsgj = in.readInt();
        }

        /**
         * Passes this line's stations and the realtime bus list to NextbusCarsPanel; mRealTimeData
         * must be non-null.
         */
        public void refillStationListNode() {
            NextbusCarsPanel.refillStationAssciatedNextbus(stationList,
                    mRealTimeData.mBusOnLineList);
        }

        /**
         * These three arrays are not written to the parcel, so they are empty after a parcel round
         * trip.
         */
        public String[] coordList;
        public String[] passDepotCoords;
        public String[] passDepots;

        /** 线路id */
        public String lineId = "";
        /** 线路名称 */
        public String busName = "";
        /** 线路具体信息 */
        public String busDetail = "";
        public String busInfo = "";
        public String ticketType = "";
        /** 运营时间 */
        public String time = "";
        public String expense = "";
        /** 公交0，地铁1 */
        public int type = 0;
        /** 站点信息 */
        public String passDepotName = "";
        /** 站点id */
        public String passDepotNo = "";
        /** 地点总数 */
        public int passDepotCount = 0;
        /** 安卓客户端要用的地点坐标 */
        public String passDepotCoordinate = "";
        /** 公交线路段坐标点字符串，"|"分隔 */
        public String coordinateList = "";
        /** 公交线路段坐标热点，按截面从起点到终点依次给出代表热度的整数值 */
        public String hotspot = "";
        /** 公交车位置数据(保留字段) */
        public String statPos = "";

        /** 搜索出来的地铁涉及的站点经纬度 */
        public String passSubwayPos;
        /** 搜索出来的地铁涉及的站点 */
        public String passSubwayStations;

        /** 站点列表 */
        public List<Station> stationList = new ArrayList<Station>();

        /** 实时公交数据 */
        public RealTimeData mRealTimeData = new RealTimeData();

        /** 行驶方向，以"-"分隔 */
        public String statDirection = "";

        /**保存是否单向的列表*/
        public List<Boolean> isOneWayList = new ArrayList<Boolean>();

        public String startTime = "";
        public String endTime = "";

        public String lineLen = "";

        /**返程线路名称*/
        public String lineNameReturn = "";

        /**短公交名*/
        public String abbrBusName = "";

        /**票价*/
        public String busPriceInfo = "";

        /**其他信息*/
        public String busOtherInfo = "";
        
        public String shortName;
        public String startStation, endStation;
        public String startStationReturn, endStationReturn;
        public String startTimeReturn, endTimeReturn;
        
        public int isSsgj = 0;

        /**
         * @return true 地铁
         */
        public boolean isSubway() {
            return type == 1;
        }

        public String getLineName() {
            return busName;
        }

        /**
         * Assumes at least one station; an empty list throws, unlike getStartForLineDetail, which
         * returns null.
         */
        public String getStart() {
            return stationList.get(0).mStationName;
        }

        public String getEnd() {
            return stationList.get(stationList.size() - 1).mStationName;
        }

        public String getStartForLineDetail() {
            return stationList.size() > 0 ? stationList.get(0).mStationName
                    : null;
        }

        public String getEndForLineDetail() {
            return stationList.size() > 0 ? stationList.get(
                    stationList.size() - 1).mStationName : null;
        }

        /**
         * 保存passDepotName的同时，要把每个站点信息分离出来
         * @param passDepotName 以空格分隔的站点名称
         */
        public void setPassDepotName(String passDepotName) {
            // Appends to stationList without clearing it, so calling this twice duplicates
            // stations.
            this.passDepotName = passDepotName;
            // 给车站列表赋值
            String[] lines = passDepotName.split(" ");
            // Numbers are 1-based: "A B C" gives A=1, B=2, C=3. An empty string still yields one
            // station with an empty name.
            int i = 1;
            for (String line : lines) {
                Station tmp = new Station();
                tmp.mStationName = line;
                tmp.mNum = i;
                stationList.add(tmp);
                i++;
            }
        }

        public void setPassDepotNo(String passDepotNo) {
            this.passDepotNo = passDepotNo;
        }

        /**
         * "0-1-0" appends [true, false, true]; a value without "-", such as a lone "0", adds
         * nothing to isOneWayList.
         */
        public void setStatDirection(String statDirection) {
            this.statDirection = statDirection;
            if (!TextUtils.isEmpty(statDirection) && statDirection.contains("-")) {
                String[] arr = statDirection.split("-");
                for (String str : arr) {
                    if (str.equals("0")) {
                        isOneWayList.add(true);
                    } else {
                        isOneWayList.add(false);
                    }
                }
            }
        }

        /**
         * Stores a display string in kilometres: "12500" becomes "12.5公里" and "13000" becomes
         * "13.0公里"; non-numeric input or 0 stores "".
         */
        public void setLineLen(String lineLen) {
            int len = 0;
            try {
                len = Integer.parseInt(lineLen);
            } catch (Exception e) {
            }
            float mLength = len / 1000f;
            this.lineLen = len == 0 ? "" : (String.valueOf(mLength) + "公里");
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes through getPassDepotCoordinate so the reader's setPassDepotCoordinate can rebuild
         * each station's xy.
         */
        @Override
        public void writeToParcel(Parcel out, int flags) {
            ParcelUtils.writeStringToParcel(out, lineId);
            ParcelUtils.writeStringToParcel(out, busName);
            ParcelUtils.writeStringToParcel(out, busDetail);
            ParcelUtils.writeStringToParcel(out, busInfo);
            ParcelUtils.writeStringToParcel(out, ticketType);
            ParcelUtils.writeStringToParcel(out, time);
            ParcelUtils.writeStringToParcel(out, expense);
            out.writeInt(type);

            ParcelUtils.writeStringToParcel(out, passDepotName);
            int length = stationList.size();
            out.writeInt(length);
            for (Station mStationTmp : stationList) {
                out.writeParcelable(mStationTmp, flags);
            }

            ParcelUtils.writeStringToParcel(out, passDepotNo);
            out.writeInt(passDepotCount);
            ParcelUtils.writeStringToParcel(out, getPassDepotCoordinate());
            ParcelUtils.writeStringToParcel(out, coordinateList);

            ParcelUtils.writeStringToParcel(out, hotspot);
            ParcelUtils.writeStringToParcel(out, statPos);

            ParcelUtils.writeStringToParcel(out, passSubwayPos);
            ParcelUtils.writeStringToParcel(out, passSubwayStations);

            out.writeParcelable(mRealTimeData, flags);
            ParcelUtils.writeStringToParcel(out, statDirection);
            out.writeList(isOneWayList);
            ParcelUtils.writeStringToParcel(out, startTime);
            ParcelUtils.writeStringToParcel(out, endTime);
            ParcelUtils.writeStringToParcel(out, lineLen);
            ParcelUtils.writeStringToParcel(out, lineNameReturn);
            ParcelUtils.writeStringToParcel(out, abbrBusName);
            ParcelUtils.writeStringToParcel(out, busPriceInfo);
            ParcelUtils.writeStringToParcel(out, busOtherInfo);
            ParcelUtils.writeStringToParcel(out, shortName);
            ParcelUtils.writeStringToParcel(out, startStation);
            ParcelUtils.writeStringToParcel(out, endStation);
            ParcelUtils.writeStringToParcel(out, startStationReturn);
            ParcelUtils.writeStringToParcel(out, endStationReturn);
            ParcelUtils.writeStringToParcel(out, startTimeReturn);
            ParcelUtils.writeStringToParcel(out, endTimeReturn);
            out.writeInt(isSsgj);
        }

        /**
         * 获取线路短名称，如果没有则重新格式化
         */
        public String getSimpelName() {
            return !TextUtils.isEmpty(abbrBusName) ? abbrBusName
                    : BusLineNameFormatUtil.getLineName(busName);
        }

        /**
         * @return 线路名称括号中以"-"分隔的两个方向对应的站点
         */
        public String[] getLineDirection() {
            // Drops the last character as the closing parenthesis: "5路(A-B)" gives "A-B", then
            // ["A", "B"]. Without "(", start is 0 and the whole name minus its last character is
            // split.
            int start = busName.indexOf("(") + 1;
            int end = busName.length() - 1;
            return busName.substring(start, end).split("-");
        }

        /**
         * 判断线路两个方向的站点是否不同，解析出错时也返回true
         */
        public boolean isHasReTransferLine() {
            // Returns false only when both directions are equal; a one-part result throws on
            // line[1], and the catch makes the answer true.
            try {
                String[] line = getLineDirection();
                if (line[0].equals(line[1]))
                    return false;
                else
                    return true;

            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            return true;
        }
        
        //根据站点名称查找站点
        public Station findStation(String mStation){
        	// Returns the first station whose name matches, or null if none does.
        	for (Station station : stationList) {
        		if (station.mStationName.equals(mStation)){
        			return station;
        		}
        	}
        	return null;
        }
        //根据站点名称查找站点的编号
        public int findStationNumber(String mStation){
        	for (Station station : stationList) {
        		if (station.mStationName.equals(mStation)){
        			return station.mNum;
        		}
        	}
        	return -1;
        }
        /**
         * Equality rests on busName alone, and o is cast directly, so it must be a BusLine.
         */
        @Override
		public boolean equals(Object o) {
        	BusLine busline = (BusLine)o;
            return busName.equals(busline.getLineName());
		}
        
        // 根据站点编号查找站点
        public Station findStationByStationNum(int stationNum) {
            for (Station station : stationList) {
                if (station.mNum == stationNum) {
                    return station;
                }
            }
            return null;
        }
        
        /**
         * 判断是不是实时公交的线路
         */
        public boolean isRealDataLine() {
            // Any non-zero isSsgj marks a realtime line.
            return isSsgj != 0;
        }

        public String getPassDepotCoordinate() {
            return passDepotCoordinate;
        }

        /**
         * Comma-separated pairs map to stations by number: "x1,y1,x2,y2" sets station 1 to "x1,y1"
         * and station 2 to "x2,y2".
         */
        public void setPassDepotCoordinate(String passDepotCoordinate) {
            this.passDepotCoordinate = passDepotCoordinate;
            if (TextUtils.isEmpty(passDepotCoordinate)) {
                return;
            }
            String[] coords = passDepotCoordinate.split(",");
            if (coords != null) {
                // Integer division drops an unpaired trailing value. A station numbered i+1 must
                // exist for every pair, since the result of findStationByStationNum is used
                // without a null check.
                for (int i = 0; i < coords.length / 2; i++) {
                    Station station = findStationByStationNum(i + 1);
                    station.xy = coords[i * 2] + "," + coords[i * 2 + 1];
                }
            }
        }
    }
}
