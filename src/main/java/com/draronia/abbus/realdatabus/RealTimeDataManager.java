/*
 * Decides whether to show the real-time data panel for three kinds of line data. Each overload
 * requires the item to report buses on its line and the app's search mode to be online.
 */
package com.draronia.abbus.realdatabus;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.communityreport.NearbyLineData;
import com.draronia.abbus.station.LineListNode;
import com.draronia.abbus.transfer.TransferList;

public class RealTimeDataManager {
	public boolean isShowRealDataPanel(LineListNode info) {
		return info.isHasBusOnLine() && AbbusApplication.getInstance().getSearchModeManager().isOnline();
	}
	
	public boolean isShowRealDataPanel(NearbyLineData data) {
		return data.isHasBasOnLine() && AbbusApplication.getInstance().getSearchModeManager().isOnline();
	}
	
	public boolean isShowRealDataPanel(TransferList.BusClusterData cluster) {
	  return cluster.isHasBasOnLine() && AbbusApplication.getInstance().getSearchModeManager().isOnline();
	}
}
