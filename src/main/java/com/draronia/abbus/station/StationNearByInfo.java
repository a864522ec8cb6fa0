/*
 * Wraps a Station for a nearby-stations list, keeping its name, a readable distance, its type and
 * position, and a comma-joined string of the distinct lines serving it. The constructor formats
 * the distance and builds the line list from stationInfoList, normalising each name with
 * BusLineNameFormatUtil and removing duplicates through a HashSet. sort() moves lines containing a
 * given name to the front and rebuilds the joined string, while getNearbyLine(true) rebuilds it
 * from the station again, which undoes any sort.
 */
package com.draronia.abbus.station;

import android.location.Location;

import com.draronia.abbus.util.BusLineNameFormatUtil;
import com.draronia.common.types.AbType;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StationNearByInfo implements AbType{

	private String mStationName;
	private String mNearbyLine;
	private String mStationDistance;
	private Station mStation;
	private int type;
	/**
	 * Distinct formatted line names, cleared and refilled on each rebuild; mNearbyLine is its
	 * joined form.
	 */
	private List<String> stationList=new ArrayList<String>();
	private int position;//站点的位置

	public StationNearByInfo(int position,Station station, Location mMyLocation) {

		mStationName = station.mStationName;
		mStationDistance = getDistanceString(station.mStatDist);
		mStation = station;
		type = station.getType();
		this.position=position;

		getNearbyStationList();
		splitStationName();

	}

	public Integer getType() {
		return type;
	}

	public String getStationName() {
		return mStationName;
	}

	public void setStationName(String stationName) {
		this.mStationName = stationName;
	}

	public Station getStation() {
		return mStation;
	}

	public String getNearbyLine(boolean isRestore) {
		if(isRestore){
			getNearbyStationList(); 
			splitStationName();
		}
		return mNearbyLine;
	}

	public void setNearbyLine(String nearbyLine) {
		this.mNearbyLine = nearbyLine;
	}

	public String getStationDistance() {
		return mStationDistance;
	}

	public void setStationDistance(String stationDistance) {
		this.mStationDistance = stationDistance;
	}


	public int getPosition() {
		return position;
	}

	/**
	 * 获取距离字符串
	 *
	 * @param stationDistance
	 * @return
	 */
	private String getDistanceString(String stationDistance) {
		// An unparsable or null distance is caught and leaves 0, shown as "0米". Below 1000 the
		// value is truncated to whole metres (850.7 gives "850米"); otherwise it is shown in
		// kilometres with at most one decimal, so 1234 gives "1.2公里" and 2000 gives "2公里".
		float dist = 0;
		try {
			dist = Float.valueOf(Float.parseFloat(stationDistance));
		} catch (Exception e) {
			e.printStackTrace();
		}

		String distance = "";
		if (dist < 1000) {
			distance = String.valueOf((int)dist);
			distance = new StringBuilder(distance).append("米").toString();
		} else {
			dist = dist / 1000;
			distance = String.valueOf(new DecimalFormat("####.#").format(dist));
			distance = new StringBuilder(distance).append("公里").toString();
		}

		return distance;
	}

	/**
	 * 获取周边公交线路
	 *
	 * @return
	 */
	private List<String> getNearbyStationList() {
		stationList.clear();
	   	// A HashSet drops duplicate names, so the list follows the set's iteration order, not the
	   	// order of stationInfoList.
	   	Set<String> mStationSet=new HashSet<String>();
		for(LineListNode lln:mStation.stationInfoList){
			mStationSet.add(BusLineNameFormatUtil.getLineName(lln.lineName));
		}
		for(String str:mStationSet){
			stationList.add(str);
		}
		return stationList;
	}

	private void splitStationName(){
		List<String> infos = stationList;
		StringBuilder sb = new StringBuilder();
		for (String string : infos) {
			sb.append(string);
			sb.append(",");
		}
		// An empty line list leaves mNearbyLine unchanged, which is null for a new object.
		if (sb.length() > 0) {
			// Drops the trailing comma, so ["1","5"] becomes "1,5".
			String nearby_line = sb.subSequence(0, sb.length() - 1).toString();
			mNearbyLine = nearby_line;
		}
	}

	/**
	 * Collections.sort is stable, so lines that all match, or all do not match, keep the set order
	 * among themselves; the joined string is rebuilt afterwards.
	 */
	public void  sort(final String defaultName){
		//包含默认线路名的线路排在前面
		Collections.sort(getNearbyStationList(), new Comparator<String>() {
			@Override
			public int compare(String s1, String s2) {
				int result = 0;
				String newDefaultNAme=defaultName;
				// A defaultName that starts or ends with a comma has all its commas removed, so
				// "5," becomes "5"; a lone "," is kept. With "5", the lines "5路" and "K5" move
				// ahead of "12".
				if(defaultName.contains(",") && defaultName.length()!=1 && (defaultName.endsWith(",") || defaultName.startsWith(",")))
				    newDefaultNAme=defaultName.replace(",","");
				if (s1.contains(newDefaultNAme) && s2.contains(newDefaultNAme)) {
					result = 0;
				}else if(s1.contains(newDefaultNAme) && !s2.contains(newDefaultNAme)){
					result=-1;
				}else if(!s1.contains(newDefaultNAme) && s2.contains(newDefaultNAme)){
					result=1;
				}else if(!s1.contains(newDefaultNAme) && !s2.contains(newDefaultNAme)){
					result=0;
				}
				return result;
			}
		});
		splitStationName();
	}
}
