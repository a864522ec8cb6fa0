/*
 * Describes one bus line entry with up to two directions: the unsuffixed fields and the fields
 * ending in 2. A flag selects which direction the getSearch methods and getNextStation read. Each
 * direction's stations are stored as one comma-separated string, which these methods split on
 * demand. The node also carries real-time data and crosses component boundaries as a Parcelable.
 * writeToParcel and the private Parcel constructor must keep exactly the same field order.
 */
package com.draronia.abbus.station;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.draronia.abbus.realdatabus.RealTimeData;
import com.draronia.abbus.util.BusLineNameFormatUtil;
import com.draronia.common.types.AbType;
import com.draronia.common.util.ParcelUtils;

public class LineListNode implements AbType, Parcelable {
	public static final int SEARCH_LINE_DIRECTION_FORWARD = 0;
	public static final int SEARCH_LINE_DIRECTION_REVERSE = 1;
	
	/**
	 * 0 by default; isSubway treats 1 as a subway line.
	 */
	public int type = 0;

	public String lineName = "";
	public String returnLineName = "";
	public String lineName2 = "";

	public String mLineId = "";
	public String mLineId2 = "";
	
	public int mSearchStationNo;
	public int mSearchStationNo2;

	/**
	 * Comma-separated station names for the forward direction, e.g. A,B,C; the field ending in 2
	 * holds the reverse list.
	 */
	public String mPartStatNames = "";
	public String mPartStatNames2 = "";
	
	public String mStartTime;
	public String mEndTime;
	
	public RealTimeData mRealTimeData = new RealTimeData();
	
	/**
	 * Chooses which direction's name, id, station number and station list the search getters
	 * return; it starts as forward.
	 */
	private int mSearchLineDirectionFlag = SEARCH_LINE_DIRECTION_FORWARD;

	public LineListNode() {
		type = 0;
	}

	public boolean isSubway() {
		return type == 1;
	}
	
	public String getStartTime() {
		return mStartTime;
	}

	public void setStartTime(String startTime) {
		this.mStartTime = startTime;
	}

	public String getEndTime() {
		return mEndTime;
	}

	public void setEndTime(String endTime) {
		this.mEndTime = endTime;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	/**
	 * True when the real-time data lists at least one bus on the line.
	 */
	public boolean isHasBusOnLine() {
		return mRealTimeData.mBusOnLineList.size() > 0;
	}
	
	public void setSearchLineDirectionFlag(int mSearchLineFlag) {
		this.mSearchLineDirectionFlag = mSearchLineFlag;
	}
	
	public int getSearchLineDirectionFlag() {
		return mSearchLineDirectionFlag;
	}
	
	public String getSearchLine() {
		return mSearchLineDirectionFlag == SEARCH_LINE_DIRECTION_FORWARD ? 
				lineName : lineName2;
	}
	
	public String getSearchLineId() {
		return mSearchLineDirectionFlag == SEARCH_LINE_DIRECTION_FORWARD ? 
				mLineId : mLineId2;
	}
	
	/**
	 * Returns the first name of the chosen direction's list. An empty list string yields an empty
	 * name, because split returns one empty element.
	 */
	public String getSearchStation() {
		String s;
		s = mSearchLineDirectionFlag == SEARCH_LINE_DIRECTION_FORWARD ? 
				mPartStatNames.split(",")[0] : mPartStatNames2.split(",")[0];
		return s;
	}
	
	public int getSearchStationNo() {
		return mSearchLineDirectionFlag == SEARCH_LINE_DIRECTION_FORWARD ?
				mSearchStationNo : mSearchStationNo2;
	}

	/**
	 * These three read lineName only, whatever the direction flag says.
	 */
	public String getLineNameNoDirection() {
		return BusLineNameFormatUtil.getLineName(lineName);
	}

	public String getStart() {
		return BusLineNameFormatUtil.getStart(lineName);
	}

	public String getEnd() {
		return BusLineNameFormatUtil.getEnd(lineName);
	}

	/**
	 * A line counts as two-way whenever a second direction name is present.
	 */
	public boolean isBothWayLine() {
		return !TextUtils.isEmpty(lineName2);
	}
	
	/**
	 * Scans the chosen direction's list. A match before the end returns the following name; a
	 * match at the end returns a fixed last-stop text; no match or an empty input returns an empty
	 * string. With A,B,C, B gives C. The loop does not stop early, so with repeated names the last
	 * match decides.
	 */
	public String getNextStation(String currentStation) {
		String nextStation = "";
		String statName[] = mSearchLineDirectionFlag == SEARCH_LINE_DIRECTION_FORWARD ? 
				mPartStatNames.split(",") : mPartStatNames2.split(",");
		for (int i = 0; i < statName.length; i++) {
			boolean findSucess = !TextUtils.isEmpty(currentStation) && currentStation.equals(statName[i]) 
					&& i < statName.length - 1;
			if (findSucess) { 
				nextStation = statName[i+1];
			}
			boolean findFailed = !TextUtils.isEmpty(currentStation) && currentStation.equals(statName[i]) 
					&& i == statName.length - 1;
			if (findFailed) {
				nextStation = "已是最后一站";
			}
		}

		return nextStation;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(type);
		ParcelUtils.writeStringToParcel(out, lineName);
		ParcelUtils.writeStringToParcel(out, returnLineName);
		ParcelUtils.writeStringToParcel(out, lineName2);
		ParcelUtils.writeStringToParcel(out, mLineId);
		out.writeInt(mSearchStationNo);
		ParcelUtils.writeStringToParcel(out, mLineId2);
		out.writeInt(mSearchStationNo2);
		ParcelUtils.writeStringToParcel(out, mPartStatNames);
		ParcelUtils.writeStringToParcel(out, mPartStatNames2);

		ParcelUtils.writeStringToParcel(out, mStartTime);
		ParcelUtils.writeStringToParcel(out, mEndTime);

		out.writeParcelable(mRealTimeData, flags);
	}

	public static final Parcelable.Creator<LineListNode> CREATOR = new Parcelable.Creator<LineListNode>() {
		@Override
		public LineListNode createFromParcel(Parcel in) {
			return new LineListNode(in);
		}

		@Override
		public LineListNode[] newArray(int size) {
			return new LineListNode[size];
		}
	};

	private LineListNode(Parcel in) {
		type = in.readInt();
		lineName = ParcelUtils.readStringFromParcel(in);
		returnLineName = ParcelUtils.readStringFromParcel(in);
		lineName2 = ParcelUtils.readStringFromParcel(in);
		mLineId = ParcelUtils.readStringFromParcel(in);
		mSearchStationNo = in.readInt();
		mLineId2 = ParcelUtils.readStringFromParcel(in);
		mSearchStationNo2 = in.readInt();
		mPartStatNames = ParcelUtils.readStringFromParcel(in);
		mPartStatNames2 = ParcelUtils.readStringFromParcel(in);

		mStartTime = ParcelUtils.readStringFromParcel(in);
		mEndTime = ParcelUtils.readStringFromParcel(in);
		// The nested real-time data is rebuilt with its own class loader, last in the sequence,
		// matching the final write.
		mRealTimeData = in.readParcelable(RealTimeData.class.getClassLoader());
	}

}
