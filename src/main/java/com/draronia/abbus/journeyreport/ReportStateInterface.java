/*
 * The base class for report states. Its entry, step and exit hooks do nothing, so a subclass
 * overrides only the ones it needs. The default broadcast only logs the concrete class name, and
 * the default state name is empty.
 */
package com.draronia.abbus.journeyreport;

import android.location.Location;

import com.draronia.abbus.trace.P;

public class ReportStateInterface {

	public void onEntryState(ReportStateManager manager, Location currentLocation) {
	}

	public void next(Location currentLocation, ReportStateManager manager) {
	}

    public void onExitState(ReportStateManager manager, Location currentLocation) {
    }
	
	public void sendBroadcast2MainProcess(ReportStateManager manager, Location currentLocation){
	    P.log2File("发送receiver的状态:" + this.getClass().getSimpleName());
	}

	public String getStateName() {
		return "";
	}

}
