/*
 * Holds a transit route search result: a start and end point with their coordinates, taxi figures,
 * and a list of candidate plans. Each plan (BusClusterData) holds ordered segments
 * (BusSegmentData), and each segment holds one or more alternative lines (Bus) with stops,
 * coordinates, working hours and a time state. All four types are Parcelable, and each one's
 * parcel constructor reads fields in exactly the order its writeToParcel writes them. One plan can
 * also be written out as an XML string by getSQLData and its per-segment createSQL, and
 * CreateFromSQLData parses such XML back into a TransferList. Other helpers derive hashes, titles,
 * geo points, and normal or abnormal states from the stored strings and ints.
 */
package com.draronia.abbus.transfer;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.parsers.TransferListParser;
import com.draronia.abbus.realdatabus.RealTimeData;
import com.draronia.abbus.types.GeoPoint;
import com.draronia.common.types.AbType;
import com.draronia.common.util.CoorTrans;
import com.draronia.common.util.DateUtil;
import com.draronia.common.util.LogUtils;
import com.draronia.common.util.ParcelUtils;
import com.draronia.common.util.Utils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import static com.draronia.abbus.util.StringUtils.escapeXml;

/**
 * Top-level result object; transferList is ordered by plan position, and every position-taking
 * method below indexes into it.
 */
public class TransferList implements AbType, Parcelable {
	
	/**
	 * Log tag used when CreateFromSQLData finishes parsing.
	 */
	private static final String TAG = "TransferListData";
	public int count = 0;
	// 城市code
	public String city = "";
	// 起始点
	public String start = "";
	// 结束点
	public String end = "";
	// 起点坐标
	public String startXy = "";
	// 终点坐标
	public String endXy = "";
	// 从start到end的taxi距离
	public String taxiDist = "";
	// 从start到end的taxi费用
	public String taxiCost = "";
	// 当前时间戳
	public String currTimestamp = "";

	/**
	 * Carried through the parcel between city and start; it is not part of the XML that getSQLData
	 * builds.
	 */
	public int rc;
	// 转乘方案列表
	public ArrayList<BusClusterData> transferList = new ArrayList<BusClusterData>();

	/**
	 * One candidate plan. Its totals, prices and direction sit beside segmentList, and the state
	 * helpers below combine the per-segment answers with &=.
	 */
	static public class BusClusterData implements AbType, Parcelable {
		// 快速路线
		public int tagExpress;
		// 最少换乘
		public int tagTransfer;
		// 最少时间
		public int tagTime;
		// 最少步行
		public int tagFootdist;
		// 0数据请求错误 1正常 2批次首班之前 3批次末班车已过 4起点附近没有公交车 5终点附近没有公交车
		// 6无车次运营
		public int clusterState = 1;
		// 方案中的各个分段
		public ArrayList<BusSegmentData> segmentList = new ArrayList<BusSegmentData>();
		// 总步行距离
		public int footDist;
		// 总公交距离
		public int busDist;
		// 总地铁距离
		public int subwayDist;
		// 总距离
		public int totalDist;
		// 终点方向
		public String direct;
		// 总时间
		public String totalTime;
		public String sms;
		// 终点最后步行距离
		public int footEndDist;
		// 是否是地铁
		public boolean isSubway;
		// 各段票价之和
		public float price;
		// 新公交卡票价之和
		public float priceNew;
		// 学生卡之和
		public float priceStudent;
		// 市民卡之和
		public float priceCard;
		// 票价明细
		public String priceDetail;
		// 实时公交信息
		public RealTimeData mRealTimeData = new RealTimeData();
		/**
		 * Per segment, the first bus's coordinateList, passDepotName and passDepotCoordinate split
		 * into arrays. TransferMapActivity fills them from segmentList while they are null; they
		 * are not in the parcel, so a copy read from a parcel fills them again.
		 */
		public ArrayList<String[]> coordlist;
		public ArrayList<String[]> passDepots;
		public ArrayList<String[]> passDepotCoords;

		/**
		 * Rebuilds a plan through the private parcel constructor, so reads stay in step with
		 * writeToParcel.
		 */
		static public final Creator<BusClusterData> CREATOR = new Creator<BusClusterData>() {
			public BusClusterData createFromParcel(Parcel source) {
				return new BusClusterData(source);
			}

			public BusClusterData[] newArray(int size) {
				return new BusClusterData[size];
			}
		};

		public BusClusterData() {

		}

		@SuppressWarnings("unchecked")
		private BusClusterData(Parcel source) {
			// Every read here must stay in the same position as the matching write in
			// writeToParcel; inserting or reordering one field shifts every later value.
			tagExpress = source.readInt();
			tagTransfer = source.readInt();
			tagTime = source.readInt();
			tagFootdist = source.readInt();
			clusterState = source.readInt();
			footDist = source.readInt();
			busDist = source.readInt();
			subwayDist = source.readInt();
			totalDist = source.readInt();
			footEndDist = source.readInt();

			isSubway = ParcelUtils.readBooleanFromParcel(source);
			totalTime = ParcelUtils.readStringFromParcel(source);
			sms = ParcelUtils.readStringFromParcel(source);
			// Reads into the list created by the field initializer, which runs before this
			// constructor body, so segmentList is never null here.
			source.readList(segmentList, BusSegmentData.class.getClassLoader());

			direct = ParcelUtils.readStringFromParcel(source);
			priceCard = source.readFloat();
			priceStudent = source.readFloat();
			price = source.readFloat();
			priceNew = source.readFloat();
			priceDetail = ParcelUtils.readStringFromParcel(source);
			mRealTimeData = source.readParcelable(RealTimeData.class.getClassLoader());
		}

		public boolean isHasBasOnLine() {
			// Assumes mRealTimeData is set; it is assigned by the field initializer or by the
			// parcel read above.
			return mRealTimeData.mBusOnLineList.size() > 0;
		}
		
		/*判断方案中的所有公交线路是否正常，tf:全部正常是则为true，否则为false
		 * */
		public boolean	isAllBusNormal(){
			// Starts at true, so a plan with a null or empty segmentList counts as all normal.
			boolean  tf = true ;
			if(this.segmentList != null && this.segmentList.size() > 0){
				for(int i = 0 ;i< this.segmentList.size(); i++) 
					tf &= this.segmentList.get(i).isAllBusSegmentNormal();
			}
			return tf;
		}
		
		/*判断方案中的所有公交线路是否全部异常
		 * */
		public boolean isAllBusAbnormal(){
			// Also true for an empty plan, so an empty plan is both all normal and all abnormal,
			// while a plan with mixed segments is neither.
			boolean  tf = true ;
			if(this.segmentList != null && this.segmentList.size() > 0){
				for(int i = 0 ;i< this.segmentList.size(); i++){
					tf &= this.segmentList.get(i).isAllBusSegmentAbNormal();
				}
			}
			return tf;
		}
		
		public int passStationCount(){
			// Stays 0 when there are no segments.
			int passStationTotalCount = 0 ;
			if(this.segmentList != null && this.segmentList.size() > 0){
				for(int i = 0 ;i< this.segmentList.size(); i++){
					// Takes only the first bus of each segment; for example, counts 5 and 3 over
					// two segments give 8 - 2 = 6.
					passStationTotalCount+=this.segmentList.get(i).busList.get(0).passDepotCount;
				}
				passStationTotalCount = passStationTotalCount - this.segmentList.size();
			}
			return passStationTotalCount;
		}
		
		/*
		 * 获取方案中异常公交首班车时间中的最早时间
		 * */
		public String getEarliestBusTime(){
			// Only abnormal first-bus times are collected, so a plan in which every segment is
			// normal passes an empty list.
			return DateUtil.getEarliestTime(getEarliestBusTimeList());
		}
		
		/*
		 * 获取方案中异常公交末班车时间中的最晚时间
		 * */
		public String getLatestBusTime(){
			return DateUtil.getLatestTime(getLatestBusTimeList());
		}
		
		/**
		 * 获取方案中所有异常公交的首班车时间段集合
		 * @return
		 */
		private ArrayList<String> getEarliestBusTimeList() {
			ArrayList<String> busTimeList = new ArrayList<String>();
			// A segment contributes only when all of its buses are abnormal, and within it only
			// buses that are not normal and have a parsable first time are added.
			if (this.segmentList != null && this.segmentList.size() > 0) {
				for (int i = 0; i < this.segmentList.size(); i++) {
					if(this.segmentList.get(i).isAllBusSegmentAbNormal()){
						for(Bus bus : this.segmentList.get(i).busList){
							if(!TextUtils.isEmpty(bus.getFirstBusTime()) && !bus.isBusNormalState()){
								busTimeList.add(bus.getFirstBusTime());
							}
						}
					}
				}
			}
			return busTimeList;
		}

		/**
		 * 获取方案中所有非正常公交的末班车时间段集合
		 * @return
		 */
		private ArrayList<String> getLatestBusTimeList() {
			ArrayList<String> busTimeList = new ArrayList<String>();
			if (this.segmentList != null && this.segmentList.size() > 0) {
				for (int i = 0; i < this.segmentList.size(); i++) {
					// Uses the same filter as getEarliestBusTimeList, but collects last-bus times.
					if(this.segmentList.get(i).isAllBusSegmentAbNormal()){
						for(Bus bus : this.segmentList.get(i).busList){
							if(!TextUtils.isEmpty(bus.getLastBusTime()) && !bus.isBusNormalState()){
								busTimeList.add(bus.getLastBusTime());
							}
						}
					}
				}
			}
			return busTimeList;
		}
		
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Write order is the wire format and must mirror the parcel constructor exactly. The
			// coordlist, passDepots and passDepotCoords fields are deliberately left out.
			dest.writeInt(tagExpress);
			dest.writeInt(tagTransfer);
			dest.writeInt(tagTime);
			dest.writeInt(tagFootdist);
			dest.writeInt(clusterState);
			dest.writeInt(footDist);
			dest.writeInt(busDist);
			dest.writeInt(subwayDist);
			dest.writeInt(totalDist);
			dest.writeInt(footEndDist);

			ParcelUtils.writeBooleanToParcel(dest, isSubway);
			ParcelUtils.writeStringToParcel(dest, totalTime);
			ParcelUtils.writeStringToParcel(dest, sms);

			// Each element is a BusSegmentData, which is parceled through its own writeToParcel.
			dest.writeList(segmentList);
			ParcelUtils.writeStringToParcel(dest, direct);
			dest.writeFloat(priceCard);
			dest.writeFloat(priceStudent);
			dest.writeFloat(price);
			dest.writeFloat(priceNew);

			ParcelUtils.writeStringToParcel(dest, priceDetail);
			dest.writeParcelable(mRealTimeData, flags);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public boolean isHasCoord() {
			boolean isHasCoord = true;
			// Looks only at the first bus of the first segment, and throws if either list is
			// empty. An empty coordinate string gives false.
			String firstBusPassDeport = segmentList.get(0).busList.get(0).passDepotCoordinate;
			if (TextUtils.isEmpty(firstBusPassDeport)) {
				isHasCoord = false;
			}
			return isHasCoord;
		}
	}

	/**
	 * One leg of a plan. busList holds alternative lines for the same leg, and most single-bus
	 * helpers look only at element 0.
	 */
	static public class BusSegmentData implements AbType, Parcelable {

		// 起始点
		public String start = "";
		// 结束点
		public String end = "";
		// 公交线路列表
		public ArrayList<Bus> busList = new ArrayList<Bus>();
		// 单段的步行距离
		public int footDist;
		// 分段类型
		public int type = 0;
		// 方向
		public String direct = "";
		// 地铁起点出口
		public String startSubwayEntrance = "";
		// 地铁终点出口
		public String endSubwayEntrance = "";

		// 方向名称，下标即方向编号
		static String[] directs = { "", "正东方向", "正西方向", "正南方向", "正北方向",
				"东北方向", "东南方向", "西北方向", "西南方向" };

		static public final Creator<BusSegmentData> CREATOR = new Creator<BusSegmentData>() {
			public BusSegmentData createFromParcel(Parcel source) {
				return new BusSegmentData(source);
			}

			public BusSegmentData[] newArray(int size) {
				return new BusSegmentData[size];
			}
		};

		public BusSegmentData() {}

		@SuppressWarnings("unchecked")
		private BusSegmentData(Parcel source) {
			// Read order must mirror writeToParcel below: type, start, end, footDist, busList,
			// direct, then the two entrances.
			type = source.readInt();
			start = ParcelUtils.readStringFromParcel(source);
			end = ParcelUtils.readStringFromParcel(source);
			footDist = source.readInt();
			source.readList(busList, Bus.class.getClassLoader());
			direct = ParcelUtils.readStringFromParcel(source);
			startSubwayEntrance = ParcelUtils.readStringFromParcel(source);
			endSubwayEntrance = ParcelUtils.readStringFromParcel(source);
		}

		public boolean isSubway() {
			// Throws on an empty busList. A line counts as subway either by its flag or by an
			// abbrName that begins with "地铁".
			Bus bus = busList.get(0);
			return bus.isSubway || bus.abbrName.startsWith("地铁");
		}
		
		public boolean isAllSubway(){
			// Starts at true, so an empty busList reports all subway.
			boolean isAllSubway = true;
			for(int i = 0 ; i < this.busList.size() ; i++){
				isAllSubway &= (this.busList.get(i).isSubway || this.busList.get(i).abbrName.startsWith("地铁"));
			}
			return isAllSubway;
		}

		public void setType(int type) {
			this.type = type;
		}

		public static int formatDirection(String direct) {
			// Returns the index of the matching name in directs. For example, "正南方向" gives 3. A
			// direction not in the table gives 0, the index of the first entry. Because the loop
			// does not break, a later match would win.
			int direction = 0;
			for (int i = 0; i < directs.length; i++) {
				if (directs[i].equals(direct)) {
					direction = i;
				}
			}
			return direction;
		}
		
		public boolean isAllBusSegmentNormal(){
			// True for a null or empty busList; otherwise true only when every bus has timeState
			// 1.
			boolean tf = true;
			if(this.busList != null && this.busList.size() > 0){
				for(int i = 0 ;i < this.busList.size(); i++)
					tf &= this.busList.get(i).isBusNormalState();
			}
			return tf;
		}
		
		public boolean isAllBusSegmentAbNormal(){
			// True for a null or empty busList; otherwise true only when no bus has timeState 1.
			boolean tf = true;
			if(this.busList != null && this.busList.size() > 0){
				for(int i = 0 ;i < this.busList.size(); i++)
					tf &= !this.busList.get(i).isBusNormalState();
			}
			return tf;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Write order is the wire format shared with the private parcel constructor above.
			dest.writeInt(type);
			ParcelUtils.writeStringToParcel(dest, start);
			ParcelUtils.writeStringToParcel(dest, end);
			dest.writeInt(footDist);
			dest.writeList(busList);
			ParcelUtils.writeStringToParcel(dest, direct);
			ParcelUtils.writeStringToParcel(dest, startSubwayEntrance);
			ParcelUtils.writeStringToParcel(dest, endSubwayEntrance);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public String createSQL(StringBuilder sb) {
			// Appends to the caller's builder, so getSQLData can build one document. The returned
			// string is the whole builder content, not just this segment.
			sb.append("<segment>");
			sb.append("<startName>").append(start).append("</startName>");
			sb.append("<endName>").append(end).append("</endName>");
			sb.append("<footLength>").append(footDist).append("</footLength>");
			// The direction is stored as its index in directs, not as text.
			sb.append("<direction>").append(formatDirection(direct)).append(
					"</direction>");
			sb.append("<startSubwayEntrance>").append(startSubwayEntrance)
					.append("</startSubwayEntrance>");
			sb.append("<endSubwayEntrance>").append(endSubwayEntrance).append(
					"</endSubwayEntrance>");

			for (Bus bus : busList) {
				sb.append("<bus>");
				sb.append("<busName>").append(bus.name).append("</busName>");
				sb.append("<startStatXY>").append(bus.startStationXY).append(
						"</startStatXY>");
				sb.append("<endStatXY>").append(bus.endStationXY).append(
						"</endStatXY>");
				sb.append("<lineId >").append(bus.lineId).append(
						"</lineId>");
				sb.append("<startStatNo>").append(bus.passFirstStationNo)
						.append("</startStatNo>");
				sb.append("<busNameDigit>").append(bus.abbrName).append(
						"</busNameDigit>");
				// The subway flag is written as "1" or "0".
				sb.append("<isSubway>").append(bus.isSubway ? "1" : "0").append(
						"</isSubway>");
				sb.append("<passDepotCount>").append(bus.passDepotCount).append(
						"</passDepotCount>");
				sb.append("<coordinateList>").append(bus.coordinate).append(
						"</coordinateList>");
				sb.append("<passDepotCoordinate>").append(
						bus.passDepotCoordinate).append(
						"</passDepotCoordinate>");
				sb.append("<passDepotName>").append(bus.passDepotName).append(
						"</passDepotName>");
				// Writes the raw work-time string, not the display form from getWorkTimeUIDesc.
				sb.append("<workTime>").append(bus.getWorkTimeInfo()).append(
						"</workTime>");
				sb.append("</bus>");
			}
			sb.append("</segment>");
			return sb.toString();
		}

		/**
		 * 判断两个公交段是否是相等的
		 */
		public static boolean isEquals(BusSegmentData data1, BusSegmentData data2) {
			// Null on either side gives false.
			boolean isEquals = false;
			if (data1 != null && data2 != null) {
				boolean typeEquals = data1.type == data2.type;
				boolean startEquals = data1.start.equals(data2.start);
				boolean endEqueals = data1.end.equals(data2.end);
				boolean footDistEquals = data1.footDist == data2.footDist;
				boolean directEquals = data1.direct.equals(data2.direct);
				boolean startSubwayEntranceEquals = data1.startSubwayEntrance
						.equals(data2.startSubwayEntrance);
				boolean endSubwayEntranceEquals = data1.endSubwayEntrance
						.equals(data2.endSubwayEntrance);
				boolean isBusEquals = false;
				// Only the first bus of each side is compared, by name and passDepotName. If
				// either busList is empty, isBusEquals stays false, so the whole result is false.
				if (data1.busList.size() > 0 && data2.busList.size() > 0) {
					Bus data1Bus = data1.busList.get(0);
					Bus data2Bus = data2.busList.get(0);
					if (data1Bus.name.equals(data2Bus.name)
							&& data1Bus.passDepotName
									.equals(data2Bus.passDepotName)) {
						isBusEquals = true;
					} else {
						isBusEquals = false;
					}
				}
				isEquals = typeEquals && startEquals && endEqueals
						&& footDistEquals && directEquals
						&& startSubwayEntranceEquals && endSubwayEntranceEquals
						&& isBusEquals;
			}
			return isEquals;
		}
	}

	/**
	 * One line option within a segment. timeState 1 means normal, and workTimeInfo drives the
	 * first/last time parsing.
	 */
	static public class Bus implements AbType, Parcelable {

		public String name = "";

		public String abbrName = "";

		// 经过站点个数
		public int passDepotCount = 0;
		// 途经站点名称,用'空格'分隔
		public String passDepotName = "";
		// 途经站点坐标
		public String passDepotCoordinate = "";
		// 公交线路坐标
		public String coordinate = "";
		// 公交运营时间
		private String workTimeInfo = "";
		// 线路时间状态
		public int timeState = 1;
		// 线路id
		public String lineId = "";

		public String startStationXY;

		public String endStationXY;

		/**
		 * Parceled but not written into the XML; the XML carries passFirstStationNo as
		 * startStatNo.
		 */
		public int startStationNo;

		public int endStationNo;

		// 途经首站序号
		public int passFirstStationNo;

		// 是否是地铁
		public boolean isSubway;

		// 实时公交数据
		public RealTimeData realTimeData = new RealTimeData();

		static public final Creator<Bus> CREATOR = new Creator<Bus>() {
			public Bus createFromParcel(Parcel source) {
				return new Bus(source);
			}

			public Bus[] newArray(int size) {
				return new Bus[size];
			}
		};

		public Bus() {}

		@SuppressWarnings("rawtypes")
		private Bus(Parcel source) {
			name = ParcelUtils.readStringFromParcel(source);
			abbrName = ParcelUtils.readStringFromParcel(source);
			startStationXY = ParcelUtils.readStringFromParcel(source);
			endStationXY = ParcelUtils.readStringFromParcel(source);
			startStationNo = source.readInt();
			endStationNo = source.readInt();
			isSubway = ParcelUtils.readBooleanFromParcel(source);
			passDepotCount = source.readInt();
			passDepotName = ParcelUtils.readStringFromParcel(source);
			passDepotCoordinate = ParcelUtils.readStringFromParcel(source);
			coordinate = ParcelUtils.readStringFromParcel(source);
			// Goes through the setter, matching writeToParcel, which reads the value through the
			// getter.
			setWorkTimeInfo(ParcelUtils.readStringFromParcel(source));
			timeState = source.readInt();
			lineId = ParcelUtils.readStringFromParcel(source);
			passFirstStationNo = source.readInt();
			realTimeData = source
					.readParcelable(RealTimeData.class.getClassLoader());
		}
		
		public String getDirection() {
			// Takes the text between the first "(" and the last ")". For example, "K1(A-B)" gives
			// "A-B". A name without both brackets gives "".
			String direction = "";
			if (!TextUtils.isEmpty(this.name) &&
					this.name.contains("(") && this.name.contains(")")) {
				int from = this.name.indexOf("(") + 1;
				int to = this.name.lastIndexOf(")");
				direction = this.name.substring(from, to);
			}
			return direction;
		}
			
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Same order as the parcel constructor; the two must change together.
			ParcelUtils.writeStringToParcel(dest, name);
			ParcelUtils.writeStringToParcel(dest, abbrName);
			ParcelUtils.writeStringToParcel(dest, startStationXY);
			ParcelUtils.writeStringToParcel(dest, endStationXY);
			dest.writeInt(startStationNo);
			dest.writeInt(endStationNo);
			ParcelUtils.writeBooleanToParcel(dest, isSubway);
			dest.writeInt(passDepotCount);
			ParcelUtils.writeStringToParcel(dest, passDepotName);
			ParcelUtils.writeStringToParcel(dest, passDepotCoordinate);
			ParcelUtils.writeStringToParcel(dest, coordinate);
			ParcelUtils.writeStringToParcel(dest, getWorkTimeInfo());
			dest.writeInt(timeState);
			ParcelUtils.writeStringToParcel(dest, lineId);
			dest.writeInt(passFirstStationNo);
			dest.writeParcelable(realTimeData, flags);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public boolean isHasBusOnLine() {
			// Counts vehicles in this bus's own realTimeData, not in the plan-level data.
			return realTimeData.mBusOnLineList.size() > 0;
		}

		public String getSegmentEndStation() {
			String station = "";
			try {
				// Stop names are space-separated, so "A B C" gives "C". Any exception leaves "".
				String[] stations = passDepotName.split(" ");
				station = stations[stations.length - 1];
			} catch (Exception e) {
			}
			return station;
		}

		public String getSegmentStartStation() {
			String station = "";
			try {
				// The first space-separated stop name; "A B C" gives "A".
				station = passDepotName.split(" ")[0];
			} catch (Exception e) {
			}
			return station;
		}

		public boolean isBusNormalState() {
			// Only state 1 is normal. Every other value, including 0, counts as abnormal in the
			// segment and plan helpers.
			return this.timeState == 1;
		}

		public CharSequence getStateDesc() {
			String desc;
			// States 4 and 5 share one text. State 1 and any unlisted value give an empty string.
			switch (timeState) {
			case 2:
				desc = "需要等待首班车";
				break;
			case 3:
				desc = "可能错过末班车";
				break;
			case 4:
			case 5:
				desc = "没车了";
				break;
			default:
				desc = "";
				break;
			}
			return desc;
		}

		public String getWorkTimeInfo() {
			return workTimeInfo;
		}

		public String getWorkTimeUIDesc() {
			String text = "";
			// Handles three forms: empty text shows a resource string, text already holding "首" is
			// shown unchanged, and any other text is treated as "first-last".
			if (isNoBusWorkTimeInfo()) {
				AbbusApplication application = AbbusApplication.getInstance();
				Resources resources = application.getResources();
				text = resources.getString(R.string.transfer_no_bus_work_time);
			} else if (workTimeInfo.contains("首")) {
				text = workTimeInfo;
			} else {
				// For example, "06:00-22:30" becomes "首 06:00 末 22:30", the same shape that
				// getFirstBusTime and getLastBusTime parse from workTimeInfo.
				String[] times = workTimeInfo.split("-");
				text = "首 " + times[0] + " 末 " + times[1];
			}
			return text;
		}

		public void setWorkTimeInfo(String workTimeInfo) {
			this.workTimeInfo = workTimeInfo;
		}

		/**
		 * 获取首班车时间
		 * 
		 * @return
		 */
		public String getFirstBusTime() {
			String workTimeInfo = this.getWorkTimeInfo();
			String firstTime = "";
			// Needs both "首" and "末"; otherwise it returns "".
			if (workTimeInfo.contains("首") && workTimeInfo.contains("末")) {
				int from = workTimeInfo.indexOf("首");
				// Stops one character before "末" to drop the separator. For example, "首 06:00 末
				// 22:30" has 首 at 0 and 末 at 8, so substring(1, 7) is " 06:00", which trims to
				// "06:00".
				int to = workTimeInfo.indexOf("末") - 1;
				firstTime = workTimeInfo.substring(from + 1, to).trim();
			}
			return firstTime;
		}

		/**
		 * 获取末班车时间
		 * @return
		 */
		public String getLastBusTime() {
			String workTimeInfo = this.getWorkTimeInfo();
			String lastTime = "";
			if (workTimeInfo.contains("首") && workTimeInfo.contains("末")) {
				// Takes everything after "末"; in "首 06:00 末 22:30" this is " 22:30", trimmed to
				// "22:30".
				int from = workTimeInfo.indexOf("末");
				lastTime = workTimeInfo.substring(from + 1).trim();
			}
			return lastTime;
		}

		private boolean isNoBusWorkTimeInfo() {
			// Null also counts as no work time here, since TextUtils.isEmpty accepts null.
			return TextUtils.isEmpty(workTimeInfo);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The top-level wire order puts rc between city and start, and the private constructor
		// must read it in the same place.
		dest.writeInt(count);
		ParcelUtils.writeStringToParcel(dest, city);
		dest.writeInt(rc);
		ParcelUtils.writeStringToParcel(dest, start);
		ParcelUtils.writeStringToParcel(dest, end);
		ParcelUtils.writeStringToParcel(dest, startXy);
		ParcelUtils.writeStringToParcel(dest, endXy);
		ParcelUtils.writeStringToParcel(dest, taxiDist);
		ParcelUtils.writeStringToParcel(dest, taxiCost);
		ParcelUtils.writeStringToParcel(dest, currTimestamp);

		dest.writeList(transferList);
	}

	static public final Creator<TransferList> CREATOR = new Creator<TransferList>() {
		public TransferList createFromParcel(Parcel source) {
			return new TransferList(source);
		}

		public TransferList[] newArray(int size) {
			return new TransferList[size];
		}
	};

	public TransferList() {

	}

	@SuppressWarnings("unchecked")
	private TransferList(Parcel source) {
		// Mirrors writeToParcel field by field; transferList is filled last, into the list created
		// by its initializer.
		count = source.readInt();
		city = ParcelUtils.readStringFromParcel(source);
		rc = source.readInt();
		start = ParcelUtils.readStringFromParcel(source);
		end = ParcelUtils.readStringFromParcel(source);
		startXy = ParcelUtils.readStringFromParcel(source);
		endXy = ParcelUtils.readStringFromParcel(source);
		taxiDist = ParcelUtils.readStringFromParcel(source);
		taxiCost = ParcelUtils.readStringFromParcel(source);
		currTimestamp = ParcelUtils.readStringFromParcel(source);
		source.readList(transferList, BusClusterData.class.getClassLoader());
	}

	/**
	 * @param position
	 * @return 由城市、起终点和各段线路名生成的方案MD5
	 */
	public String getTransferHash(int position) {
		// A position outside transferList gives "" instead of throwing.
		if (position >= 0 && position < transferList.size()) {
			StringBuilder sb = new StringBuilder();
			// A leading 0, then city, start, end and the joined line names are hashed. Changing
			// any appended part or separator changes the hash for the same plan.
			sb.append(0);
			sb.append(city);
			sb.append(start);
			sb.append(end);
			ArrayList<String> segmentNames = new ArrayList<String>();
			for (BusSegmentData busSegment : transferList.get(position).segmentList) {
				ArrayList<String> busNames = new ArrayList<String>();
				for (Bus bus : busSegment.busList) {
					busNames.add(bus.abbrName);
				}
				segmentNames.add(Utils.join(busNames, "/"));
			}
			// Lines within a segment are joined by "/", and segments by "->". For example,
			// [[1,2],[3]] gives "1/2->3". getSubtitle uses "→" instead, so the two strings differ.
			String str = Utils.join(segmentNames, "->");
			sb.append(str);
			return Utils.getMD5(sb.toString());
		} else {
			return "";
		}
	}

	public GeoPoint getStartGeoPoint() {
		GeoPoint geo = null;
		try {
			CoorTrans coordTranschange = new CoorTrans();
			// Splits startXy on commas and decodes the parts with CoorTrans. An empty or malformed
			// value, or any other exception, gives null.
			double[] transer = coordTranschange.decode(startXy.split(","));
			// GeoPoint receives decoded element 1 first and element 0 second.
			geo = new GeoPoint(transer[1], transer[0]);
		} catch (Exception e) {
			geo =  null;
		}
		return geo;
	}
	
	public GeoPoint getEndGeoPoint() {
		GeoPoint geo = null;
		try {
			CoorTrans coordTranschange = new CoorTrans();
			// Same steps as getStartGeoPoint, applied to endXy.
			double[] transer = coordTranschange.decode(endXy.split(","));
			geo = new GeoPoint(transer[1], transer[0]);
		} catch (Exception e) {
			geo =  null;
		}
		return geo;
	}

	public String getTitle(int position) {
		// Falls back to fixed labels when start or end is empty, so the title is never just an
		// arrow.
		String startName = TextUtils.isEmpty(start) ? "起点" : start;
		String endName = TextUtils.isEmpty(end) ? "终点" : end;
		return startName + "→" + endName;
	}

	public String getSubtitle(int position) {
		StringBuilder sb = new StringBuilder();
		ArrayList<String> segmentNames = new ArrayList<String>();
		// The position must be a valid index; unlike getTransferHash, there is no range check
		// here.
		for (BusSegmentData busSegment : transferList.get(position).segmentList) {
			ArrayList<String> busNames = new ArrayList<String>();
			for (Bus bus : busSegment.busList) {
				busNames.add(bus.abbrName);
			}
			segmentNames.add(Utils.join(busNames, "/"));
		}
		String str = Utils.join(segmentNames, "→");
		sb.append(str);
		return sb.toString();
	}

	/**
	 * @return 生成SQL
	 */
	public String getSQLData(int position) {
		// Builds an XML document for one plan. Segments come first inside busCluster, followed by
		// the plan totals.
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>");
		sb.append("<TransferJ>");
		// Only city, start, end, sms and priceDetail pass through escapeXml; coordinates and
		// numbers are appended as they are.
		sb.append("<city>").append(escapeXml(city)).append("</city>");
		sb.append("<startAddr>").append(escapeXml(start)).append("</startAddr>");
		sb.append("<endAddr>").append(escapeXml(end)).append("</endAddr>");
		sb.append("<startxy>").append(startXy).append("</startxy>");
		sb.append("<endxy>").append(endXy).append("</endxy>");
		sb.append("<busCluster>");
		// Each segment appends into this same builder; the string createSQL returns is not used.
		for (BusSegmentData segment : transferList.get(position).segmentList) {
			segment.createSQL(sb);
		}
		BusClusterData busCluster = transferList.get(position);
		sb.append("<footEndLength>").append(busCluster.footEndDist).append(
				"</footEndLength>");
		// The end direction is written as its index in directs, the same mapping used for
		// segments.
		sb.append("<endDirection>").append(
				BusSegmentData.formatDirection(busCluster.direct)).append(
				"</endDirection>");
		sb.append("<footDist>").append(busCluster.footDist).append(
				"</footDist>");
		sb.append("<busDist>").append(busCluster.busDist).append("</busDist>");
		sb.append("<subwayDist>").append(busCluster.subwayDist).append(
				"</subwayDist>");
		sb.append("<allDist>").append(busCluster.totalDist).append(
				"</allDist>");
		sb.append("<time>").append(busCluster.totalTime).append("</time>");
		sb.append("<sms>").append(escapeXml(busCluster.sms)).append("</sms>");
		sb.append("<price>").append(busCluster.price).append("</price>");
		sb.append("<priceNew>").append(busCluster.priceNew).append(
				"</priceNew>");
		sb.append("<priceCard>").append(busCluster.priceCard).append(
				"</priceCard>");
		sb.append("<priceStudent>").append(busCluster.priceStudent).append(
				"</priceStudent>");
		// The priceDetail element is left out entirely when the detail is null or empty.
		if (!TextUtils.isEmpty(busCluster.priceDetail)) {
			sb.append("<priceDetail>").append(escapeXml(busCluster.priceDetail)).append(
					"</priceDetail>");
		}
		sb.append("</busCluster>");
		sb.append("</TransferJ>");
		return sb.toString();
	}
	
	/**
	 * @param sql
	 * @return 通过SQL创建
	 */
	public static TransferList CreateFromSQLData(String sql) {
		TransferList transferList = null;
		try {
			// Parses the given XML text with TransferListParser and returns the mData of the parse
			// result.
			TransferListParser parser = new TransferListParser("", "", 0);
			// 从字符串创建输入流
			byte[] bookContent = sql.getBytes();
			// The string is turned into bytes with the platform default charset before being
			// streamed to the pull parser.
			ByteArrayInputStream stream = new ByteArrayInputStream(bookContent);
			XmlPullParser xmlParser = TransferListParser
					.createXmlPullParser(stream);
			TransferListResult dataResult = parser.parse(xmlParser);
			LogUtils.v(TAG, "complete");
			transferList = dataResult.mData;
		} catch (Exception e) {
			// Any exception during parsing gives null, so callers must check for null.
			transferList = null;
		}

		return transferList;
	}
}
