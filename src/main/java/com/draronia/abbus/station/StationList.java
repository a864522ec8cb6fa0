/*
 * Holds a station search result: city, query word, coordinates, and lists of stations, landmarks
 * and subway stations, with nested Subway, BusNode and LandMark types. Each type writes itself to
 * a Parcel and reads back in the same field order, so the write and read sides must change
 * together. One station can be turned into an XML string by getSQLData and rebuilt through
 * StationParser in CreateFromSQLData. getCity falls back to the city in app settings when none was
 * set.
 */
package com.draronia.abbus.station;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.parsers.StationParser;
import com.draronia.abbus.parsers.TransferListParser;
import com.draronia.abbus.trace.P;
import com.draronia.abbus.util.BusLineNameFormatUtil;
import com.draronia.common.types.AbType;
import com.draronia.common.util.LogUtils;
import com.draronia.common.util.ParcelUtils;
import com.draronia.common.util.Utils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import static com.draronia.abbus.util.StringUtils.escapeXml;

public class StationList implements AbType, Parcelable {
	private static final String TAG = "StationData";
	public int subwayListCount;
	public String queryWord;
	private String city;
	public int count = 0;
	public String xy = "";
	public String dist = "";
	public ArrayList<Station> stationlist = new ArrayList<Station>();
	public ArrayList<LandMark> landmarkList = new ArrayList<StationList.LandMark>();
	public ArrayList<Station> subWayList = new ArrayList<Station>();// 地铁
	public StationList(){
		this.queryWord = "";
		this.subwayListCount = 0;
	}
	/**
	 * A subway station holding one BusNode per line through it; getCount is the number of those
	 * nodes.
	 */
	public static class Subway extends StationAbstract{
		private List<BusNode> mBusNodeList = new ArrayList<StationList.Subway.BusNode>();
		private String statName;
		private String  statXY;
		private String statDist;
		public int getCount() {
			return mBusNodeList.size();
		}

		public String getStatName() {
			return statName;
		}

		public void setStatName(String statName) {
			this.statName = statName;
		}

		public String getStatXY() {
			return statXY;
		}

		public void setStatXY(String statXY) {
			this.statXY = statXY;
		}

		public String getStatDist() {
			return statDist;
		}

		public void setStatDist(String statDist) {
			this.statDist = statDist;
		}

		public List<BusNode> getBusNodeList() {
			return mBusNodeList;
		}

		public void setBusNodeList(List<BusNode> mBusNodeList) {
			this.mBusNodeList = mBusNodeList;
		}
		/**
		 * Drops duplicate line names from the station's own list in place, then joins the
		 * formatted names with commas.
		 */
		public String getSubwayAllLineNames(){
			List<BusNode> mList = deleteSame(mBusNodeList);
			StringBuilder sb = new StringBuilder();
			for(int i = 0;i<mList.size();i++){
				if(i==0){
					sb.append(BusLineNameFormatUtil.getLineName(mList.get(i).busName));

				}else
				sb.append("," + BusLineNameFormatUtil.getLineName(mList.get(i).busName));
			}
			return sb.toString();
		}
		// 得到格式化后的线路名称
		public String getStationAllLineNamesWithLimit(int limit) {
			// Same dedupe and join as above, then cuts the result to limit chars plus "...": with
			// limit 5, "1,2,34" becomes "1,2,3...".
			List<BusNode> mList = deleteSame(mBusNodeList);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < mList.size(); i++) {
				if (i == 0) {
					sb.append(BusLineNameFormatUtil.getLineName(mList.get(i).busName));
				} else
					sb.append(","
							+ BusLineNameFormatUtil.getLineName(mList.get(i).busName));
			}
			String limitStr = sb.toString();
			if (limitStr.length() > limit) {
				limitStr = new StringBuilder( limitStr.substring(0, limit)).append("...").toString();
			}
			return limitStr;
		}
		/**
		 * Removes later entries whose formatted name matches an earlier one, keeping the first:
		 * A,B,A,C becomes A,B,C. j runs from the end downward, so a removal never shifts an index
		 * still to be checked. The given list itself is changed and returned.
		 */
		private List<BusNode> deleteSame(List<BusNode> list) {

			for (int i = 0; i < list.size() - 1; i++) {
				for (int j = list.size() - 1; j > i; j--) {
					if (BusLineNameFormatUtil
							.getLineName(list.get(j).busName)
							.equals(BusLineNameFormatUtil
									.getLineName(list.get(i).busName))) {
						list.remove(j);
					}
				}
			}
			return list;
		}
		public static class BusNode implements AbType,Parcelable{
			private String busName;
			private String returnLineName;
			public String getBusName() {
				return busName;
			}
			public void setBusName(String busName) {
				this.busName = busName;
			}


			public String getReturnLineName() {
				return returnLineName;
			}
			public void setReturnLineName(String returnLineName) {
				this.returnLineName = returnLineName;
			}
			@Override
			public int describeContents() {
				return 0;
			}
			@Override
			public void writeToParcel(Parcel out, int flags) {
				// The field order here must match the BusNode(Parcel) constructor below.
				ParcelUtils.writeStringToParcel(out, busName);
				ParcelUtils.writeStringToParcel(out, returnLineName);
			}
			public static final Parcelable.Creator<BusNode> CREATOR = new Parcelable.Creator<BusNode>() {
				@Override
				public BusNode createFromParcel(Parcel in) {
					return new BusNode(in);
				}

				@Override
				public BusNode[] newArray(int size) {
					return new BusNode[size];
				}
			};

			private BusNode(Parcel in) {
				busName = ParcelUtils.readStringFromParcel(in);
				returnLineName = ParcelUtils.readStringFromParcel(in);
			}
			public BusNode(){
			}
		}

		@Override
		public int describeContents() {
			return 0;
		}
		@Override
		public void writeToParcel(Parcel out, int flags) {
			// Writes three strings, then the node count, then each node; Subway(Parcel) reads in
			// exactly this order.
			ParcelUtils.writeStringToParcel(out, statName);
			ParcelUtils.writeStringToParcel(out, statXY);
			ParcelUtils.writeStringToParcel(out, statDist);
			out.writeInt(getCount());
			for (int i = 0; i < getCount(); i++) {
				out.writeParcelable(mBusNodeList.get(i), flags);
			}
		}
		public Subway(){

		}
		public static final Parcelable.Creator<Subway> CREATOR = new Parcelable.Creator<Subway>() {
			@Override
			public Subway createFromParcel(Parcel in) {
				return new Subway(in);
			}

			@Override
			public Subway[] newArray(int size) {
				return new Subway[size];
			}
		};

		private Subway(Parcel in) {
			statName = ParcelUtils.readStringFromParcel(in);
			statXY = ParcelUtils.readStringFromParcel(in);
			statDist = ParcelUtils.readStringFromParcel(in);
			int num = in.readInt();
			for (int i = 0; i < num; i++) {
				BusNode node = in.readParcelable(BusNode.class.getClassLoader());
				mBusNodeList.add(node);

			}
		}
	}
	/**
	 * Reads fields in the same order writeToParcel writes them. The city goes through setCity, so
	 * the raw value, possibly empty, is stored.
	 */
	private StationList(Parcel in) {
		subwayListCount = in.readInt();
		setCity(ParcelUtils.readStringFromParcel(in));
		queryWord = ParcelUtils.readStringFromParcel(in);
		count = in.readInt();
		xy = ParcelUtils.readStringFromParcel(in);
		dist = ParcelUtils.readStringFromParcel(in);
		int num = in.readInt();
		for (int i = 0; i < num; i++) {
			Station station = in.readParcelable(Station.class.getClassLoader());
			stationlist.add(station);

		}
		int landmarkCount = in.readInt();
		for (int i = 0; i < landmarkCount; i++) {
			LandMark landmark = in.readParcelable(LandMark.class.getClassLoader());
			landmarkList.add(landmark);
		}
	}
	public String getStationHash(int i) {
		// An index outside stationlist gives "" instead of throwing.
		if (i >= 0 && i < stationlist.size()) {
			return getStationHash(stationlist.get(i).mStationName, getCity());
		} else {
			return "";
		}
	}

    public static String getStationHash(String name, String city) {
        StringBuilder sb = new StringBuilder();
        // Hashes "2" + city + name with MD5, so city "X" and name "Y" give the hash of "2XY".
        sb.append(2).append(city).append(name);
        P.p(sb.toString());
        return Utils.getMD5(sb.toString());
    }
	public String getTitle(int i) {
		return stationlist.get(i).mStationName;
	}

	/**
	 * Takes the text before the first "(" of each line name and keeps one copy of each in
	 * first-seen order, so "12(A-B)", "12(B-A)", "5(C-D)" gives "12,5". Each name must contain "("
	 * and the station must have at least one line, or substring or deleteCharAt throws
	 * StringIndexOutOfBoundsException.
	 */
	public String getSubtitle(int i) {
		List<String> filterLineNames = new ArrayList<String>();
		StringBuffer sb = new StringBuffer();
		ArrayList<LineListNode> lines = stationlist.get(i).stationInfoList;
		for (LineListNode line : lines) {
			String simpleLineName = line.lineName.substring(0, line.lineName.indexOf("(", 0));
			if (!filterLineNames.contains(simpleLineName)) {
				filterLineNames.add(simpleLineName);
				sb.append(simpleLineName).append(",");
			}
		}
		sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}

	public String getSQLData(int i) {
		// Builds the XML that CreateFromSQLData parses, for station i only, so count is written as
		// 1. Names, city, query and stop lists go through escapeXml, while coordinates, ids and
		// times are appended as they are.
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>");
		sb.append("<TransferJ>");
		sb.append("<city>").append(escapeXml(getCity())).append("</city>");
		sb.append("<queryWord>").append(escapeXml(queryWord)).append("</queryWord>");
		sb.append("<count>").append(1).append("</count>");
		sb.append("<xy>").append(xy).append("</xy>");
		sb.append("<dist>").append(dist).append("</dist>");
		sb.append("<stat>");
		Station stat = stationlist.get(i);
		sb.append("<statName>").append(escapeXml(stat.mStationName)).append("</statName>");
		sb.append("<statXY>").append(stat.xy).append("</statXY>");
		sb.append("<statPinyin>").append(stat.statPinyin).append("</statPinyin>");
		sb.append("<statType>").append(stat.getType()).append("</statType>");
		for (int j = 0; j < stat.stationInfoList.size(); j++) {
			LineListNode node = stat.stationInfoList.get(j);
			// Each line becomes one bus element that carries both line-id, stop-list and
			// stop-number sets.
			sb.append("<bus>");
			sb.append("<busName>").append(escapeXml(node.lineName)).append("</busName>");
			sb.append("<lineId>").append(node.mLineId).append("</lineId>");
			sb.append("<partStatNames>").append(escapeXml(node.mPartStatNames)).append("</partStatNames>");
			sb.append("<statNo>").append(node.mSearchStationNo).append("</statNo>");
			sb.append("<lineId2>").append(node.mLineId2).append("</lineId2>");
			sb.append("<partStatNames2>").append(escapeXml(node.mPartStatNames2)).append("</partStatNames2>");
			sb.append("<statNo2>").append(node.mSearchStationNo2).append("</statNo2>");
			sb.append("<startTime>").append(node.mStartTime).append("</startTime>");
			sb.append("<endTime>").append(node.mEndTime).append("</endTime>");
			sb.append("</bus>");
		}
		sb.append("</stat>");
		sb.append("</TransferJ>");
		return sb.toString();
	}

	/**
	 * Parses the XML with StationParser and returns its StationList. Any exception is logged and
	 * gives null, so callers must handle a null result.
	 */
	public static StationList CreateFromSQLData(String sqlData) {
		StationList mData = null;

		try {
			StationParser parser = new StationParser();
			// getBytes uses the platform default charset, which is UTF-8 on Android.
			ByteArrayInputStream in = new ByteArrayInputStream(sqlData.getBytes());
			XmlPullParser xmlParser = TransferListParser.createXmlPullParser(in);
			StationSearchResult searchResult = parser.parse(xmlParser);
			LogUtils.v(TAG, "complete");
			mData = searchResult.mData;

		} catch (Exception e) {
			LogUtils.v(TAG, e.toString());
			mData = null;
		}

		return mData;
	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    	// This order (count, city, query, count, xy, dist, stations, landmarks) must match the
    	// StationList(Parcel) constructor.
    	out.writeInt(subwayListCount);
    	ParcelUtils.writeStringToParcel(out, getCity());
        ParcelUtils.writeStringToParcel(out, queryWord);
        out.writeInt(count);
        ParcelUtils.writeStringToParcel(out, xy);
        ParcelUtils.writeStringToParcel(out, dist);
        out.writeInt(stationlist.size());
        for (int i = 0; i < stationlist.size(); i++) {
            out.writeParcelable(stationlist.get(i), flags);
        }
        out.writeInt(landmarkList.size());
        for (int i = 0; i < landmarkList.size(); i++) {
            out.writeParcelable(landmarkList.get(i), flags);
        }
    }

    public static final Parcelable.Creator<StationList> CREATOR = new Parcelable.Creator<StationList>() {
        @Override
        public StationList createFromParcel(Parcel in) {
            return new StationList(in);
        }

        @Override
        public StationList[] newArray(int size) {
            return new StationList[size];
        }
    };
    /**
     * A landmark with coordinates, distance and detail text, filled either from a Parcel or from
     * an encoded string.
     */
    public static class LandMark extends StationAbstract implements AbType,Parcelable
    {
    	public String x;
    	public String y;
    	public String name;
    	public float distance;
    	public String detail;
    	public LandMark(){

    	}
    	public LandMark(String landMark){
    		// A string that BusLineNameFormatUtil does not treat as a landmark leaves all fields
    		// null and the distance 0.
    		if(BusLineNameFormatUtil.isLandmark(landMark)){
     			 name = BusLineNameFormatUtil.getStationName(landMark);
 				 String[] xy = BusLineNameFormatUtil.getTypeName(landMark).split(",");

 				// x and y are set only when the coordinate part splits into at least two
 				// comma-separated values.
 				if(xy.length>1){
 					x = xy[0];
 					y = xy[1];
 				}
 				 detail = BusLineNameFormatUtil.getStationLineName(landMark);
 				}
    	}
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            ParcelUtils.writeStringToParcel(out, name);
            ParcelUtils.writeStringToParcel(out, x);
            ParcelUtils.writeStringToParcel(out, y);
            out.writeFloat(distance);
            ParcelUtils.writeStringToParcel(out, detail);
        }

        public static final Parcelable.Creator<LandMark> CREATOR = new Parcelable.Creator<LandMark>() {
            @Override
            public LandMark createFromParcel(Parcel in) {
                return new LandMark(in);
            }

            @Override
            public LandMark[] newArray(int size) {
                return new LandMark[size];
            }
        };

        private LandMark(Parcel in) {
        	// Reads in the order writeToParcel writes: name, x, y, distance, detail.
        	name = ParcelUtils.readStringFromParcel(in);
        	x = ParcelUtils.readStringFromParcel(in);
        	y = ParcelUtils.readStringFromParcel(in);
        	distance = in.readFloat();
        	detail = ParcelUtils.readStringFromParcel(in);
        }
    }
	public String getCity() {
		// An empty or null stored city falls back to the current city from the app's settings
		// manager.
		return TextUtils.isEmpty(city)?AbbusApplication.getInstance().getSettingsManager().getCity():city;
	}
	public void setCity(String city) {
		this.city = city;
	}


}
