/*
 * Holds the stations returned for one query, each with its name, coordinates and bus names, and
 * converts them between three forms. The first is an Android Parcel. The second is an escaped XML
 * text built by getSQLData and parsed back by CreateFromSQLData. The third is an MD5 key per
 * station from getStationHash.
 */
package com.draronia.abbus.types;

import android.os.Parcel;
import android.os.Parcelable;

import com.draronia.abbus.parsers.StationParser;
import com.draronia.abbus.parsers.TransferListParser;
import com.draronia.common.types.AbType;
import com.draronia.common.util.LogUtils;
import com.draronia.common.util.ParcelUtils;
import com.draronia.common.util.Utils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * 公交站点
 */
public class StationData implements AbType, Parcelable {
    private static final String TAG = "StationData";

    public String city;// 城市
    public int count = 0;// 返回站点数
    public String queryWord = "";// 查询词"地址,公交"
    public String xy = "";// 中心点坐标
    public String dist = "";// 中心点到geoCode距离
    public ArrayList<Station> stationlist = new ArrayList<Station>();

    public StationData() {

    }

    /**
     * Reads in writeToParcel's order: count, xy, dist, the number of stations, then each Station.
     */
    public StationData(Parcel in) {
        count = in.readInt();
        xy = ParcelUtils.readStringFromParcel(in);
        dist = ParcelUtils.readStringFromParcel(in);
        int num = in.readInt();
        for (int i = 0; i < num; i++) {
            Station busLine = (Station) in.readParcelable(Station.class
                    .getClassLoader());
            stationlist.add(busLine);
        }

    }

    /**
     * An out-of-range index gives "". Otherwise the key is the MD5 of "2", the city and the
     * station name. The prefix "2", against the "1" in LineData.getLineHash, keeps the hash input
     * for a station different from that of a line with the same name.
     */
    public String getStationHash(int i) {
        if (i < 0 || i >= stationlist.size()) {
            return "";
        } else {
            return Utils.getMD5("2" + city + stationlist.get(i).stationName);
        }
    }

    public String getTitle(int i) {
        return stationlist.get(i).stationName;
    }

    /**
     * The subtitle is the first bus name; a station with an empty buslist throws
     * IndexOutOfBoundsException.
     */
    public String getSubtitle(int i) {
        return stationlist.get(i).buslist.get(0);
    }

    /**
     * Writes only station i, with count fixed at 1: one stat element holding the name, the
     * coordinates and one bus element per bus name, each value escaped.
     */
    public String getSQLData(int i) {
        StringBuilder sb = new StringBuilder();

        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>");
        sb.append("<TransferJ>");
        sb.append("<city>").append(escapeXml(city)).append("</city>");
        sb.append("<queryWord>").append(escapeXml(queryWord)).append("</queryWord>");
        sb.append("<count>").append(1).append("</count>");
        sb.append("<xy>").append(escapeXml(xy)).append("</xy>");
        sb.append("<dist>").append(escapeXml(dist)).append("</dist>");

        sb.append("<stat>");
        Station ld = stationlist.get(i);
        sb.append("<statName>").append(escapeXml(ld.stationName)).append("</statName>");
        sb.append("<statXY>").append(escapeXml(ld.xy)).append("</statXY>");
        for (int j = 0; j < ld.buslist.size(); j++) {
            sb.append("<bus>").append("<busName>").append(escapeXml(ld.buslist.get(j)))
                    .append("</busName>").append("</bus>");
        }
        sb.append("</stat>");

        sb.append("</TransferJ>");
        return sb.toString();
    }

    private static String escapeXml(String s) {
        // String.valueOf turns null into the text "null". The & must be replaced first, or the &
        // in each new &lt; and &gt; would be escaped again. For example, a<b&c becomes
        // a&lt;b&amp;c. Quotes are left as they are, which element text allows.
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Parses XML such as getSQLData's output with StationParser. Any exception, including one from
     * a null argument, is logged and returns null.
     */
    static public StationData CreateFromSQLData(String data) {
        StationData mData = null;
        try {
            StationParser tlp = new StationParser();
            ByteArrayInputStream bi = new ByteArrayInputStream(data.getBytes());
            XmlPullParser parser = TransferListParser.createXmlPullParser(bi);
            StationResult r = tlp.parse(parser);
            LogUtils.v(TAG,"complete");
            mData = r.mData;
        } catch (Exception e) {
            LogUtils.v( TAG, e.toString());
        }
        return mData;

    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(count);
        ParcelUtils.writeStringToParcel(out, xy);
        ParcelUtils.writeStringToParcel(out, dist);
        out.writeInt(stationlist.size());

        for (int i = 0; i < stationlist.size(); i++) {
            out.writeParcelable(stationlist.get(i), flags);
        }

    }

    public static final Parcelable.Creator<StationData> CREATOR = new Parcelable.Creator<StationData>() {
        public StationData createFromParcel(Parcel in) {
            return new StationData(in);
        }

        public StationData[] newArray(int size) {
            return new StationData[size];
        }
    };

    public static class Station implements AbType, Parcelable {

        public String stationName;// 站点名
        public String xy; // 该站点坐标X,Y
        public ArrayList<String> buslist = new ArrayList<String>();

        public Station() {

        }

        public Station(Parcel in) {
            stationName = ParcelUtils.readStringFromParcel(in);
            xy = ParcelUtils.readStringFromParcel(in);
            // readStringList fills the list created by the field initializer, matching
            // writeStringList in writeToParcel.
            in.readStringList(buslist);
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel out, int flag) {
            ParcelUtils.writeStringToParcel(out, stationName);
            ParcelUtils.writeStringToParcel(out, xy);
            out.writeStringList(buslist);
        }

        public static final Parcelable.Creator<Station> CREATOR = new Parcelable.Creator<Station>() {
            public Station createFromParcel(Parcel in) {
                return new Station(in);
            }

            public Station[] newArray(int size) {
                return new Station[size];
            }
        };

    }
}
