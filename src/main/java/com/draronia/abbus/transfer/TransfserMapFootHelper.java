/*
 * Finds the two end points of one walking leg in a transfer plan and turns them into a StartEnd
 * for a walk request. The chosen foot segment is located by its position in the cluster's segment
 * list. Position 0 walks from the trip start to the first segment's start station. A middle
 * position walks from the previous segment's end station to this one's start station. A segment
 * that isn't found is treated as the final walk, from the last segment's end station to the trip
 * end.
 */
package com.draronia.abbus.transfer;

import android.text.TextUtils;

import com.draronia.abbus.map.imp.WalkRequestManager;
import com.draronia.abbus.types.GeoPoint;
import com.draronia.common.util.Utils;

import java.util.ArrayList;

public class TransfserMapFootHelper {
	
	private TransferList.BusSegmentData mFootSegmentData;
	private TransferList.BusClusterData mBusClusterData;
	
	private String mStartXY;
	private String mEndxy;
	
	public TransfserMapFootHelper(TransferList.BusSegmentData fJourSegmentData,
			TransferList.BusClusterData busClusterData, String startXY, String endXY) {
		mFootSegmentData = fJourSegmentData;
		mBusClusterData = busClusterData;
		mStartXY = startXY;
		mEndxy = endXY;
	}
	
	
	/**
	 * A walking leg is selected only when a foot segment was passed in.
	 */
	public boolean isPartState(){
		return mFootSegmentData != null;
	}
	
	/**
	 * Compares with BusSegmentData.isEquals and returns -1 when no segment in the list matches.
	 */
	private int getChoosedIndex(){
		for(int i = 0 ;i < mBusClusterData.segmentList.size();i++){
			TransferList.BusSegmentData busSegmentData = mBusClusterData.segmentList.get(i);
			if(TransferList.BusSegmentData.isEquals(busSegmentData, mFootSegmentData)){
				return i;
			}
		}
		return -1;
	}
	
	public WalkRequestManager.StartEnd getStartEnd() {
		WalkRequestManager.StartEnd startEnd;
		ArrayList<TransferList.BusSegmentData> allSegments = mBusClusterData.segmentList;
		int index = getChoosedIndex();
		String abXyStart;
		String abXyEnd;
		if (index == 0) {
			abXyStart = mStartXY;
			// Station coordinates always come from the first bus in a segment's busList, so that
			// list must not be empty.
			abXyEnd = allSegments.get(index).busList.get(0).startStationXY;
		}else if(index == -1){
			abXyStart = allSegments.get(allSegments.size() - 1).busList.get(0).endStationXY;
			abXyEnd = mEndxy;
		}else{
			abXyStart = allSegments.get(index -1).busList.get(0).endStationXY;
			abXyEnd = allSegments.get(index).busList.get(0).startStationXY;
		}
		
		
		// If either end coordinate is empty, no walk request can be built and null is returned.
		if(!TextUtils.isEmpty(abXyStart) && !TextUtils.isEmpty(abXyEnd)){
			GeoPoint start;
			GeoPoint end;
			start = Utils.convertAB2Baidu(abXyStart);
			end = Utils.convertAB2Baidu(abXyEnd);

			startEnd = new WalkRequestManager.StartEnd(start, end);
		}else{
			startEnd = null;
		}
		
		return startEnd;
	}

}
