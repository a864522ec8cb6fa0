/*
 * Holds the bus lines returned for one query and converts them between three forms. The first is
 * an Android Parcel: writeToParcel and the Parcel constructor must handle the same fields in the
 * same order. The second is an XML text built by getSQLData and read back by CreateFromSQLData.
 * The third is an MD5 key per line from getLineHash. Each BusLine keeps its stops, stop
 * coordinates and path as joined strings.
 */
package com.draronia.abbus.types;

import android.os.Parcel;
import android.os.Parcelable;

import com.draronia.abbus.parsers.LineParser;
import com.draronia.abbus.parsers.TransferListParser;
import com.draronia.common.types.AbType;
import com.draronia.common.util.LogUtils;
import com.draronia.common.util.ParcelUtils;
import com.draronia.common.util.Utils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * 公交线路
 */

public class LineData implements AbType, Parcelable {
    private static final String TAG = "LineData";
    public String city;// 城市
    public int count = 0;// 返回线路数
    public String queryWord = "";// 查询词"地址,公交"

    public ArrayList<BusLine> linelist = new ArrayList<BusLine>();

    public LineData() {

    }

    /**
     * Reads in writeToParcel's order: count, queryWord, the number of lines, then each BusLine.
     */
    public LineData(Parcel in) {
        count = in.readInt();
        queryWord = ParcelUtils.readStringFromParcel(in);
        int num = in.readInt();
        for (int i = 0; i < num; i++) {
            BusLine busLine = (BusLine) in.readParcelable(BusLine.class
                    .getClassLoader());
            linelist.add(busLine);
        }

    }

    /**
     * An out-of-range index gives an empty string. Otherwise the key is the MD5 of "1", the city
     * and the line name joined together, so it depends on both city and name. A null city is
     * joined as the text "null".
     */
    public String getLineHash(int i) {
        if (i < 0 || i >= linelist.size()) {
            return "";
        } else {
            return Utils.getMD5("1" + city + linelist.get(i).busName);
        }
    }

    /**
     * i must be a valid index; unlike getLineHash, there is no range check here.
     */
    public String getTitle(int i) {
        return linelist.get(i).busName;
    }

    public String getSubtitle(int i) {
        return linelist.get(i).busInfo;
    }

    /**
     * Writes only line i, with count fixed at 1, inside the TransferJ, busLineList and busLine
     * elements that CreateFromSQLData hands to LineParser. The info field is written under the
     * bufInfo tag.
     */
    public String getSQLData(int i) {
        StringBuilder sb = new StringBuilder();

        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>");
        sb.append("<TransferJ>");
        sb.append("<city>").append(city).append("</city>");
        sb.append("<queryWord>").append(queryWord).append("</queryWord>");
        sb.append("<count>").append(1).append("</count>");

        sb.append("<busLineList>");
        BusLine ld = linelist.get(i);
        sb.append("<busLine>");
        sb.append("<busName>").append(ld.busName).append("</busName>");
        sb.append("<bufInfo>").append(ld.busInfo).append("</bufInfo>");
        sb.append("<ticketType>").append(ld.ticketType).append("</ticketType>");
        sb.append("<time>").append(ld.time).append("</time>");
        sb.append("<expense>").append(ld.expense).append("</expense>");
        sb.append("<passDepotName>").append(ld.passDepotName)
                .append("</passDepotName>");
        sb.append("<passDepotCount>").append(ld.passDepotCount)
                .append("</passDepotCount>");
        sb.append("<passDepotCoordinate>").append(ld.passDepotCoordinate)
                .append("</passDepotCoordinate>");
        sb.append("<coordinateList>").append(ld.coordinateList)
                .append("</coordinateList>");
        sb.append("<hotspot>").append(ld.hotspot).append("</hotspot>");
        sb.append("</busLine>");

        sb.append("</busLineList>");
        sb.append("</TransferJ>");
        return sb.toString();
    }

    /**
     * Parses XML such as getSQLData's output with LineParser and returns the parsed LineData. Any
     * exception, including one from a null argument, is logged and yields null, so callers must
     * check for null.
     */
    static public LineData CreateFromSQLData(String data) {
        LineData mData = null;
        try {
            LineParser tlp = new LineParser();
            ByteArrayInputStream bi = new ByteArrayInputStream(data.getBytes());
            XmlPullParser parser = TransferListParser.createXmlPullParser(bi);
            LineResult r = tlp.parse(parser);
            LogUtils.v(TAG,"complete");
            mData = r.mData;
        } catch (Exception e) {
            LogUtils.v(TAG, e.toString());
        }
        return mData;

    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes count, queryWord, the line count and then each line; the Parcel constructor relies on
     * this exact order.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(count);
        ParcelUtils.writeStringToParcel(out, queryWord);
        out.writeInt(linelist.size());

        for (int i = 0; i < linelist.size(); i++) {
            out.writeParcelable(linelist.get(i), flags);
        }

    }

    public static final Parcelable.Creator<LineData> CREATOR = new Parcelable.Creator<LineData>() {
        public LineData createFromParcel(Parcel in) {
            return new LineData(in);
        }

        public LineData[] newArray(int size) {
            return new LineData[size];
        }
    };

    /**
     * One line of results; every string field starts as "", so a line built with the default
     * constructor has no null text fields.
     */
    public static class BusLine implements AbType, Parcelable {
        public String busName = "";// 公交名
        public String busInfo = "";// 公交属性
        public String ticketType = "";
        public String time = "";// 时间
        public String expense = "";// 票价
        public String passDepotName = "";// 途经站点名
        /**
         * This and the other split arrays are neither written to the parcel nor written by
         * getSQLData; after unparceling they are null.
         */
        public String[] passDepots;// 途经站点名split(String[])

        public int passDepotCount = 0;// 途经站点数
        public String passDepotCoordinate = ""; // 途经站点坐标
        public String[] passDepotCoords;// 途经站点坐标detail String[]
        public String coordinateList = ""; // 公交路径坐标队列
        public String[] coordList;
        public String hotspot = ""; // 热点

        public BusLine() {

        }

        /**
         * Reads ten values in writeToParcel's order, with passDepotCount as an int between
         * passDepotName and passDepotCoordinate.
         */
        public BusLine(Parcel in) {
            busName = ParcelUtils.readStringFromParcel(in);
            busInfo = ParcelUtils.readStringFromParcel(in);
            ticketType = ParcelUtils.readStringFromParcel(in);
            time = ParcelUtils.readStringFromParcel(in);
            expense = ParcelUtils.readStringFromParcel(in);
            passDepotName = ParcelUtils.readStringFromParcel(in);
            passDepotCount = in.readInt();
            passDepotCoordinate = ParcelUtils.readStringFromParcel(in);
            coordinateList = ParcelUtils.readStringFromParcel(in);
            hotspot = ParcelUtils.readStringFromParcel(in);
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel out, int flags) {
            ParcelUtils.writeStringToParcel(out, busName);
            ParcelUtils.writeStringToParcel(out, busInfo);
            ParcelUtils.writeStringToParcel(out, ticketType);
            ParcelUtils.writeStringToParcel(out, time);
            ParcelUtils.writeStringToParcel(out, expense);
            ParcelUtils.writeStringToParcel(out, passDepotName);
            out.writeInt(passDepotCount);
            ParcelUtils.writeStringToParcel(out, passDepotCoordinate);
            ParcelUtils.writeStringToParcel(out, coordinateList);
            ParcelUtils.writeStringToParcel(out, hotspot);
        }

        public static final Parcelable.Creator<BusLine> CREATOR = new Parcelable.Creator<BusLine>() {
            public BusLine createFromParcel(Parcel in) {
                return new BusLine(in);
            }

            public BusLine[] newArray(int size) {
                return new BusLine[size];
            }
        };

    }
}
