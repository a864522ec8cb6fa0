/*
 * Puts a stations panel and then a cars panel side by side, both built from the same station list
 * and start station. Only the cars panel is kept, so refreshRealDataView can refill it with
 * real-time bus data.
 */
package com.draronia.abbus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.draronia.abbus.realdatabus.RealTimeData;
import com.draronia.abbus.station.Station;

import java.util.List;

public class NextBusLineDetailPanle extends LinearLayout {
	private NextbusCarsPanel mNextbusCarspanel;
	
	public NextBusLineDetailPanle(Context context) {
		super(context);
	}

	public NextBusLineDetailPanle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void reCreatePanels(List<Station> mCComparableStations,Station startStation) {
		// The stations panel is added before the cars panel, which fixes their order.
		removeAllViews();
		addStationsPanel(mCComparableStations,startStation);
		addCarsPanel(mCComparableStations,startStation);
	}
	
	private void addStationsPanel(List<Station> mCComparableStations,Station startStation) {
		NextbusStationPanel nextbusStationsPanel = new NextbusStationPanel(getContext() ,mCComparableStations,startStation);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addView(nextbusStationsPanel,params);
		// Rows are built after the panel is attached.
		nextbusStationsPanel.reCreateAllViews();
	}
	
	private void addCarsPanel(List<Station> mCComparableStations,Station startStation) {
		mNextbusCarspanel = new NextbusCarsPanel(getContext(),mCComparableStations,startStation);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addView(mNextbusCarspanel,params);
		mNextbusCarspanel.reCreateAllViews();
	}

	public void refreshRealDataView(RealTimeData nextBusCarData){
		// Does nothing before reCreatePanels.
		if(mNextbusCarspanel != null){
			// The new data is stored before the views are refreshed from it.
			mNextbusCarspanel.refillNextBus(nextBusCarData);
			mNextbusCarspanel.refreshRealDataView();
		}
	}
}
