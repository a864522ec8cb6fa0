/*
 * Holds the result of a transit route search: header fields shared by all routes, and
 * transferList, where each route is an ordered list of segments and each segment lists the buses
 * on it. Methods that take an index work on one route in transferList. getTransferHash and
 * getSubtitle both build the same route summary: bus abbrNames are joined with '/' inside a
 * segment and with '->' between segments. getSQLData writes the route as XML. CreateFromSQLData
 * goes the other way: it hands an XML string to TransferListParser and returns the data it builds,
 * or null if anything throws.
 */
package com.draronia.abbus.types;

import com.draronia.abbus.parsers.TransferListParser;
import com.draronia.common.types.AbType;
import com.draronia.common.util.LogUtils;
import com.draronia.common.util.Utils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class TransferListData implements AbType {
	private static final String TAG = "TransferListData";
	public int rc;			//返回码
	public int count = 0;	//搜索出来的公交结果总数
	public String city;		//城名
	public String start;	//起点名称
	public String end;		//终点名称
	public String startXy;	//起点坐标
	public String endXy;		
	
	/**
	 * One entry per route found; the index argument of the methods below selects from this list.
	 */
	public ArrayList<BusClusterData> transferList = new ArrayList<BusClusterData>();
	
	/**
	 * Returns "" for an index outside transferList. Otherwise it hashes, through Utils.getMD5, the
	 * text "0" + city + start + end + route summary. For city C, start A, end B and segments whose
	 * bus lists are [1,2] and [3], that text is "0CAB1/2->3". A null city, start or end is
	 * appended by StringBuilder as "null".
	 */
	public String getTransferHash(int index) {
		if( index < 0 || index >= transferList.size() )
			return "";
		
		StringBuilder builder = new StringBuilder();
		builder.append( 0 );
		
		builder.append( city );
		
		builder.append( start );
		builder.append( end );
		ArrayList<String> busline1 = new ArrayList<String>();
		for( BusSegmentData busSegmentData : transferList.get(index).segmentList ) {
			ArrayList<String> busline2 = new ArrayList<String>();
			for( Bus bus : busSegmentData.busList ) {
				busline2.add( bus.abbrName );
			}
			busline1.add( Utils.join(busline2, "/") );
			 
		}
		String busline = Utils.join(busline1, "->");
		builder.append( busline );
		return Utils.getMD5(builder.toString());
	}

	
	/**
	 * Joins start and end with a separator; for example, start A and end B give "A --- B".
	 */
	public String getTitle(int index) {
		StringBuilder builder = new StringBuilder();
		builder.append(start).append(" --- ").append(end);
		return builder.toString();
	}

	/**
	 * Builds the same summary text as getTransferHash, but unhashed: "1/2->3" for segments with
	 * bus lists [1,2] and [3]. There is no range check, so index must be valid or ArrayList.get
	 * throws IndexOutOfBoundsException.
	 */
	public String getSubtitle(int index) {
		StringBuilder builder = new StringBuilder();
		ArrayList<String> busline1 = new ArrayList<String>();
		for( BusSegmentData busSegmentData : transferList.get(index).segmentList ) {
			ArrayList<String> busline2 = new ArrayList<String>();
			for( Bus bus : busSegmentData.busList ) {
				busline2.add( bus.abbrName );
			}
			busline1.add( Utils.join(busline2, "/") );
			 
		}
		String busline = Utils.join(busline1, "->");
		builder.append( busline );
		return builder.toString();
	}
	

	/**
	 * Writes one route and the shared header fields as an XML string. Text values are XML-escaped,
	 * and nulls appear as "null". Coordinates, isSubway, type and pass-depot names are not
	 * written, so they are absent from this string.
	 */
	public String getSQLData( int index ) {
		StringBuilder builder = new StringBuilder();
		
		builder.append( "<?xml version=\"1.0\" encoding=\"utf-8\" ?>" );
		builder.append( "<TransferJ>" );
		
		builder.append( "<city>" ).append(escapeXml(city)).append("</city>" );
		builder.append( "<startAddr>" ).append(escapeXml(start)).append("</startAddr>" );
		builder.append( "<endAddr>" ).append(escapeXml(end)).append("</endAddr>" );
		builder.append( "<startxy>" ).append(escapeXml(startXy)).append("</startxy>" );
		builder.append( "<endxy>" ).append(escapeXml(endXy)).append("</endxy>" );
		
		builder.append( "<busCluster>" );
			
			// Segments are written in list order, each with its buses, and the route totals follow
			// the last segment inside busCluster. index must be in range, since transferList.get
			// throws otherwise.
			for( BusSegmentData segment : transferList.get(index).segmentList ) {
				builder.append( "<segment>" );
				builder.append( "<startName>" ).append(escapeXml(segment.start)).append("</startName>" );
				builder.append( "<endName>" ).append(escapeXml(segment.end)).append("</endName>" );
				builder.append( "<footLength>" ).append(segment.footDist).append("</footLength>" );
				
				for( Bus b : segment.busList ) {
					builder.append( "<bus>" );
					builder.append( "<busName>" ).append(escapeXml(b.name)).append("</busName>" );
					builder.append( "<busNameDigit>" ).append(escapeXml(b.abbrName)).append("</busNameDigit>" );
					builder.append( "<passDepotCount>" ).append(b.passDepotCount).append("</passDepotCount>" );
					builder.append( "</bus>" );
				}
				builder.append( "</segment>" );
			}
			
			BusClusterData clusterData = transferList.get(index);
			
			builder.append( "<footEndLength>" ).append(clusterData.footEndDist).append("</footEndLength>" );
			builder.append( "<footDist>" ).append(clusterData.footDist).append("</footDist>" );
			builder.append( "<busDist>" ).append(clusterData.busDist).append("</busDist>" );
			builder.append( "<subwayDist>" ).append(clusterData.subwayDist).append("</subwayDist>" );
			
			builder.append( "<allDist>" ).append(clusterData.totalDist).append("</allDist>" );
			builder.append( "<time>" ).append(escapeXml(clusterData.totalTime)).append("</time>" );
			builder.append( "<sms>" ).append(escapeXml(clusterData.sms)).append("</sms>" );
		builder.append( "</busCluster>" );
		
		builder.append( "</TransferJ>" );
		
		return builder.toString();		
	}

	/**
	 * & is replaced first so that the & of the &lt; and &gt; entities added later is not escaped
	 * again; "a<b&c" becomes "a&lt;b&amp;c". Quotes are left as they are, which holds while values
	 * go only into element text, as in getSQLData.
	 */
	private static String escapeXml(String s) {
		if (s == null)
			return "null";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * The parser is built with two empty strings and 0, and the string becomes bytes in the
	 * platform default charset. Any exception, including one from a null statement, is swallowed
	 * and null is returned, so callers must check for null.
	 */
	public static TransferListData CreateFromSQLData(String statement) {
		TransferListData data = null;
		try {
			TransferListParser parser = new TransferListParser("","",0);
			ByteArrayInputStream inputStream = new ByteArrayInputStream(statement.getBytes());
			XmlPullParser xml = TransferListParser.createXmlPullParser(inputStream);
			TransferListResult result = parser.parse(xml);
			LogUtils.v(TAG,"complete");
			data = result.mData;
		} catch(Exception e) {
		}
		return data;
	}
	
	/**
	 * One route: distance totals kept as ints and written unchanged to XML, time and sms text, and
	 * the ordered list of segments.
	 */
	public static class BusClusterData implements AbType {
		public int footEndDist;
		public int footDist;
		public int busDist;
		public int subwayDist;
		public int totalDist;
		public String totalTime;
		public String sms;
		public boolean isSubway;
		
		public ArrayList<String[]> coordlist;
		public ArrayList<String[]> passDepots;
		public ArrayList<String[]> passDepotCoords;
		public ArrayList<BusSegmentData> segmentList = new ArrayList<BusSegmentData>();
	}
	
	/**
	 * One leg of a route, from start to end, with its walking distance footDist; the buses in
	 * busList are joined with '/' in summaries.
	 */
	public static class BusSegmentData implements AbType {
		public String start;
		public String end;
		public int footDist;
		public int type;
		
		public ArrayList<Bus> busList = new ArrayList<Bus>();
	}
	
	/**
	 * abbrName is what the route summary and hash use, while name and passDepotCount are what
	 * getSQLData writes.
	 */
	public static class Bus implements AbType {
		public String name;
		public String abbrName;
		public boolean isSubway;
		public int passDepotCount = 0;
		public String passDepotName = "";
		public String passDepotCoordinate = "";
		public String coordinate = "";
	}
}
