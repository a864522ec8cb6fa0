/*
 * Lists a journey report's stations as stacked rows, rebuilt whole from a JourneyReportData and
 * the station the user has checked. reCreateAllViews drops every row and inflates one per station
 * in list order; refreshView swaps in new data and a new checked station, then rebuilds. The
 * constructor only stores its inputs, so no rows exist until one of these is called. Each row
 * colours the report's end station differently and shows the flag icon on the checked station if
 * it is not yet passed. Outside transfer reports, tapping an unpassed station's name hands it to
 * the hosting JourneyReportActivity.
 */
package com.draronia.abbus.widget;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draronia.abbus.bus.R;
import com.draronia.abbus.journeyreport.JourneyReportActivity;
import com.draronia.abbus.journeyreport.JourneyReportData;
import com.draronia.abbus.station.Station;

public class JourneyReportLineDetatilPanel extends LinearLayout {
    private Activity mActivity;
    private JourneyReportData mJourneyReportData;
    private Station mCheckedStation;

    /**
     * The activity must be a JourneyReportActivity, since tapping a station name casts it to one.
     */
    public JourneyReportLineDetatilPanel(Activity activity,
            JourneyReportData journeyReportData,
            Station clickedStationInfo) {
        super(activity);
        mActivity = activity;
        mJourneyReportData = journeyReportData;
        mCheckedStation = clickedStationInfo;
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
    }

    public void reCreateAllViews() {
        removeAllViews();
        for (int i = 0; i < mJourneyReportData.mJourneyReportStations.size(); i++) {
            addView(getChildView(i));
        }
    }

    public void refreshView(JourneyReportData journeyReportData,
            Station clickedStationInfo) {
        mJourneyReportData = journeyReportData;
        mCheckedStation = clickedStationInfo;
        reCreateAllViews();
    }

    private View getChildView(int position) {
        final Station station = mJourneyReportData.mJourneyReportStations
                .get(position);

        View childView = mActivity.getLayoutInflater().inflate(
                R.layout.list_item_journey_report_station, null);
        ensureJourneyReportStationView(station, childView);
        ensureCheckedStationView(station, childView);
        return childView;
    }

    private void ensureCheckedStationView(final Station station, View childView) {
        ImageView checkedStationIv = (ImageView)childView
                .findViewById(R.id.checkedStationIv);
        if (isCanShowCheckedStationView(station)) {
            checkedStationIv.setVisibility(View.VISIBLE);
        } else {
            checkedStationIv.setVisibility(View.GONE);
        }

    }

    private void ensureJourneyReportStationView(final Station station, View childView) {
        TextView journeyReportStationTv = (TextView)childView
                .findViewById(R.id.journeyReportStationTv);
        journeyReportStationTv.setText(station.mStationName);
        // Matched by name, not number; mStationName must not be null since equals is called on it.
        if (station.mStationName.equals(mJourneyReportData
                .getJourneyReportEndStation())) {
            journeyReportStationTv
                    .setTextColor(0xFF1F98D7);
        } else {
            journeyReportStationTv
                    .setTextColor(0xFF000000);
        }
        // Rows that fail this get no click listener, so tapping a passed station or any station in
        // a transfer report does nothing.
        if(isCanSetJourneyReportEndStation(station)){
            journeyReportStationTv.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    ((JourneyReportActivity)mActivity).updateCheckedStationAndRefreshView(station);
                }
            });
        }
    }

    /** 是否可以设置结束详报站点 */
    private boolean isCanSetJourneyReportEndStation(final Station station) {
        return !mJourneyReportData.mIsTransferJourneyReport && isNotPassStation(station);
    }

    /** 是否可以显示提醒旗标位置 */
    private boolean isCanShowCheckedStationView(final Station station) {
        // Compared by name, so two rows sharing the checked station's name both show the flag
        // while unpassed.
        return mCheckedStation != null
                && station.mStationName.equals(mCheckedStation.mStationName)
                && isNotPassStation(station);
    }

    /** 是否是未经过的站 */
    private boolean isNotPassStation(final Station station) {
        // A station counts as passed if its number is below the next station's, or equal to it
        // once the user has arrived there; e.g. with next station 5, station 4 is passed, station
        // 5 only after arrival, and station 6 is not.
        boolean isPassStation = (station.mNum == mJourneyReportData.mUserCurrentPosition.mNextStation.mNum)
                && mJourneyReportData.mUserCurrentPosition.isArriveNextStation();
        isPassStation = isPassStation
                || (station.mNum < mJourneyReportData.mUserCurrentPosition.mNextStation.mNum);
        return !isPassStation;
    }

}
