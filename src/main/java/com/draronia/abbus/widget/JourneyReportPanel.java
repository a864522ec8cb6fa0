/*
 * Builds a station-detail panel and then a track panel from the same report data and station,
 * adding them in that order. It keeps both as public fields so refreshRealDataView can push new
 * data into each of them.
 */
package com.draronia.abbus.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.draronia.abbus.journeyreport.JourneyReportData;
import com.draronia.abbus.station.Station;
import com.draronia.abbus.types.ReportStationData;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.util.Device;

import java.util.List;

public class JourneyReportPanel extends LinearLayout {
	/**
	 * Both panel fields are null until reCreatePanels runs.
	 */
	public JourneyReportLineDetatilPanel mJourneyReportLineDetatilPanel;
	public JourneyReportLineTrackPanel mJourneyReportLineTrackPanel;

	public JourneyReportPanel(Context context) {
		super(context);
	}

	public JourneyReportPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void reCreatePanels(Activity activity,
			JourneyReportData journeyReportData, Station station) {
		// Old panels are dropped and replaced by new instances in the fields.
		removeAllViews();
		addJourneyReportLineDetatilPanel(activity, journeyReportData, station);
		addLineTrackPanel(activity, journeyReportData, station);
	}


	private void addJourneyReportLineDetatilPanel(Activity activity,
			JourneyReportData journeyReportData, Station station) {
		mJourneyReportLineDetatilPanel = new JourneyReportLineDetatilPanel(
				activity, journeyReportData, station);
		int displayWidth = Device.getDisplayWidth();
		// Example: a display width of 1080 with 30dp = 90 px gives 450 px.
		int width = (displayWidth/2) - UIUtils.dpi2px(activity, 30);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
				LayoutParams.WRAP_CONTENT);
		addView(mJourneyReportLineDetatilPanel, params);
		mJourneyReportLineDetatilPanel.reCreateAllViews();
	}

	private void addLineTrackPanel(Activity activity,
			JourneyReportData journeyReportData, Station station) {
		mJourneyReportLineTrackPanel = new JourneyReportLineTrackPanel(
				activity, journeyReportData, station);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addView(mJourneyReportLineTrackPanel, params);
		// Rebuilt once attached. Real-time data is still null here, so reminder icons appear only
		// after refreshRealDataView.
		mJourneyReportLineTrackPanel.reCreateAllViews();
	}

	public void refreshRealDataView(JourneyReportData journeyReportData,
			Station checkedStation, List<ReportStationData> reportStationDatas) {
		// Calling this before reCreatePanels does nothing.
		if (mJourneyReportLineDetatilPanel != null) {
			mJourneyReportLineDetatilPanel.refreshView(journeyReportData,
					checkedStation);
		}

		if (mJourneyReportLineTrackPanel != null) {
			mJourneyReportLineTrackPanel.refreshView(journeyReportData, checkedStation,reportStationDatas);
		}
	}
}
