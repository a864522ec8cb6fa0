/*
 * A station suggestion holding the name, a coordinate string, the lines it serves, search keywords
 * and the live buses tied to it, passed between components as a Parcelable. putBus sorts buses
 * into an on-the-way list and a paused list, clearAllAssociatedCars empties both, and sort orders
 * a list by distance. Coordinates are kept as one comma-separated string that getX, getY, hasCoor
 * and getLongLat split on demand. The parcel constructor must read every field in the order
 * writeToParcel writes it, including the four count-prefixed lists.
 */
package com.draronia.abbus.types;

import android.os.Parcel;
import android.os.Parcelable;

import com.draronia.abbus.realdatabus.BusOnLine;
import com.draronia.abbus.station.LineListNode;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.util.CoorTrans;
import com.draronia.common.util.ParcelUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CueWordStation extends CueWord implements Parcelable {
	public String mStationName = "站点名称";
	public String mStationLineInfo = "";
	public String xy = "";
	public int type = 0;
	public ArrayList<LineListNode> stationInfoList = new ArrayList<LineListNode>();
	public ArrayList<String> keywordsList = new ArrayList<String>();
	public String statPinyin = "";
	public int mNum;
	public List<BusOnLine> mBusOnWayList = new ArrayList<BusOnLine>();
	public List<BusOnLine> mBusPauseList = new ArrayList<BusOnLine>();
	public CueWordStation() {
		// Overrides the field default of 0, so isSubway reports false for a freshly built station;
		// the parcel constructor instead restores type from the parcel.
		type = 1;
	}
	
	public String getX(){
	    if(!UIUtils.isXYEmpty(xy)){
	        // Takes the text before the first comma; getY takes the part after it.
	        return  xy.split(",")[0];
	    }
	    return "";
	}
	
	public String getY(){
	    if(!UIUtils.isXYEmpty(xy)){
	        return  xy.split(",")[1];
	    }
	    return "";
	    
	}
	
	public boolean isSubway(){
		return type==0;
	}
	
	public void setType(int type) {
		this.type = type;
	}

    public int getNumber() {
        return mNum;
    }

    public void setNum(int num) {
        this.mNum = num;
    }
    
	public static final Parcelable.Creator<CueWordStation> CREATOR = new Parcelable.Creator<CueWordStation>() {
		public CueWordStation createFromParcel(Parcel in) {
			return new CueWordStation(in);
		}
		public CueWordStation[] newArray(int size) {
			return new CueWordStation[size];
		}
	};

	public void sort(List<BusOnLine> buses) {
		// Sorts the given list in place, putting the bus nearest its next station first.
		Collections.sort(buses, new CompareBuses());
	}

	/**
	 * 比较两辆公交车距离站点的远近
	 */
	public class CompareBuses implements Comparator<BusOnLine> {
		public int compare(BusOnLine lineInfo1, BusOnLine lineInfo2) {
			BusOnLine bus1 = lineInfo1;
			BusOnLine bus2 = lineInfo2;
			// Orders buses by ascending distance to the next station; equal distances return 0, so
			// Collections.sort, which is stable, keeps their existing relative order.
			if (bus1.getNextStationDistince() > bus2.getNextStationDistince()) {
				return 1;
			} else if (bus1.getNextStationDistince() < bus2.getNextStationDistince()) {
				return -1;
			} else {
				return 0;
			}
		}
	}
	
	/**
	 * 清空站点绑定的所有车辆数据
	 */
	public void clearAllAssociatedCars() {
		mBusOnWayList.clear();
		mBusPauseList.clear();

	}

	/**
	 * 为站点绑定车辆
	 * 
	 * @param bus
	 */
	public void putBus(BusOnLine bus) {
		// A bus that is paused or has arrived goes to the paused list, and one running toward the
		// next station goes to the on-way list; a bus in neither state is not stored.
		if (bus.isPausedForNextStation() || bus.isArrive()) {
			mBusPauseList.add(bus);
		} else if (bus.isRunningForNextStation()) {
			mBusOnWayList.add(bus);
		}
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flag) {
		ParcelUtils.writeStringToParcel(dest, mStationName);
		ParcelUtils.writeStringToParcel(dest, mStationLineInfo);
		ParcelUtils.writeStringToParcel(dest, xy);
		dest.writeInt(type);
		// Each list is written as its size followed by its items, which tells the reader how many
		// entries to read back.
		dest.writeInt(stationInfoList.size());
		for (int i = 0; i < stationInfoList.size(); i++) {
			dest.writeParcelable(stationInfoList.get(i), flag);
		}
		ParcelUtils.writeStringToParcel(dest, statPinyin);
		dest.writeInt(mNum);
		int size = mBusOnWayList.size();
		dest.writeInt(size);
		for (BusOnLine busOnLine : mBusOnWayList) {
			dest.writeParcelable(busOnLine, flag);
		}
		
		size = mBusPauseList.size();
		dest.writeInt(size);
		for (BusOnLine busOnLine : mBusPauseList) {
			dest.writeParcelable(busOnLine, flag);
		}
		size = keywordsList.size();
		dest.writeInt(size);
		for(String key : keywordsList){
		    ParcelUtils.writeStringToParcel(dest, key);

		}
	}


    private CueWordStation(Parcel p) {
	    mStationName = ParcelUtils.readStringFromParcel(p);
	    mStationLineInfo = ParcelUtils.readStringFromParcel(p);
        xy = ParcelUtils.readStringFromParcel(p);
        type = p.readInt();
		int numberOfLine = p.readInt();
		for (int i=0;i<numberOfLine;i++) {
			LineListNode stationInfo = p.readParcelable(LineListNode.class.getClassLoader());
			stationInfoList.add(stationInfo);
		}
		statPinyin = ParcelUtils.readStringFromParcel(p);
		mNum = p.readInt();
		int size = p.readInt();
		mBusOnWayList.clear();
		for (int i=0;i<size; i++) {
			BusOnLine b = p.readParcelable(BusOnLine.class.getClassLoader());
			mBusOnWayList.add(b);
		}
		
		size = p.readInt();
		mBusPauseList.clear();
        for (int i = 0; i < size; i++) {
            BusOnLine b = p.readParcelable(BusOnLine.class.getClassLoader());
            mBusPauseList.add(b);
        }
        size = p.readInt();
        keywordsList.clear();
        for (int i = 0; i < size; i++) {
            String b = ParcelUtils.readStringFromParcel(p);
            keywordsList.add(b);
        }
	}

    public String getLongLat() {
        String restltStr=null;
        // Returns null when isXYEmpty reports no coordinate; otherwise it decodes the two parts
        // through CoorTrans and joins the first two results with a comma.
        if(!UIUtils.isXYEmpty(xy)){CoorTrans trans = new CoorTrans();
    	double[] coorDouble=trans.decode(xy.split(","));
    	restltStr=coorDouble[0]+","+coorDouble[1];}
        return restltStr;
    }

	public boolean hasCoor() {
		try{
			// Any failure, such as a null xy or a string with no comma, is caught and reported as
			// no coordinate; for example, "123,4567" passes because "4567" has 4 characters, while
			// "123,456" fails.
			String testString = xy.split(",")[1];
			if(testString.length()>3){
				return true;
			}else{
				return false;
			}
		}catch (Exception e) {
			return false;
		}
	}
}
