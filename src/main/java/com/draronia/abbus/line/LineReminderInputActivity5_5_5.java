/*
 * Station picker for line reminders, built on StationsReminderInputBaseActivity. initStateHolder
 * reads the line name and optional start and end station indexes from the intent. initData starts
 * a LineCoordTask for the current city and line. onGetRemindersData takes the resulting BusLine,
 * turns its stop names and coordinates into ReminderData entries in mBusdataList, then calls
 * callOnDataInitFinish. createReminderData turns a chosen stop into a reminder using the saved
 * default distance, or the state and distance of an identical stored reminder.
 */
package com.draronia.abbus.line;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.draronia.abbus.app.AbbusSettings;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.georeminder.StationsReminderInputBaseActivity;
import com.draronia.abbus.manager.SettingsManager;
import com.draronia.abbus.types.ReminderData;
import com.draronia.abbus.util.BusLineNameFormatUtil;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.util.CoorTrans;
import com.draronia.georeminder.ReminderInfo;

public class LineReminderInputActivity5_5_5 extends StationsReminderInputBaseActivity {

    private StateHolder mStateHolder;
    private LineCoordTask mCoordTask;
    private SettingsManager mSettingManager = AbbusApplication.getInstance()
            .getSettingsManager();
    
    public static class StateHolder {
        /**
         * -1 means the extra was absent. initBusData treats any start not above 0 as the first
         * stop and any end not above 0 as the last.
         */
        public int mStartIndex = -1;
        public int mEndIndex = -1;
        public LineList.BusLine mBusLine;
        public String lineName = "";
    }
    
    @Override
    public void setContentView() {
        setContentView(R.layout.activity_line_reminder);
    }
    
    @Override
    protected void setMyTitle() {
        setTitle("选择站点");
        TextView subTitle = (TextView) findViewById(R.id.sub_title);
        subTitle.setText(" - " + getSimpleName());
        subTitle.setVisibility(View.VISIBLE);
    }
    
    private String getSimpleName( ) {
        String name = mStateHolder.lineName;
        name = BusLineNameFormatUtil.getLineName(name);
        return name;
    }
    
    /**
     * The 55 dp white empty footer is added before setAdapter, which older Android releases
     * require for footers.
     */
    @Override
    public void ensureUi() {
        mStationListViewAdapter = new StationListViewAdapter();
        View footerView = new View(this);
        footerView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, UIUtils.dpi2px(this,
                        55)));
        mStationListView.addFooterView(footerView);
        footerView.setBackgroundColor(Color.WHITE);

        mStationListView.setAdapter(mStationListViewAdapter);
    }
    
    @Override
    public boolean initStateHolder() {
        // Fails only when nothing is retained and the intent lacks a "line_name" extra; absent
        // station indexes default to -1.
        boolean result = true;
        Object retained = getLastNonConfigurationInstance();
        if (retained != null && retained instanceof StateHolder) {
            mStateHolder = (StateHolder) retained;
        } else {
            Intent intent = getIntent();
            if (intent == null || intent.getExtras() == null
                    || !intent.getExtras().containsKey("line_name")) {
                result = false;
            } else {
                mStateHolder = new StateHolder();
                mStateHolder.lineName = intent.getStringExtra("line_name");
                mStateHolder.mStartIndex = intent
                        .getIntExtra("name_of_start_station", -1);
                mStateHolder.mEndIndex = intent.getIntExtra(
                        "name_of_end_station", -1);
            }
        }
        return result;
    }
    
    public void onGetRemindersData(LineList.BusLine busLine) {
        init(busLine);
        callOnDataInitFinish();
    }
    
    private void init(LineList.BusLine busLine) {
        initBusData(busLine);
    }
    
    @Override
    public void initData() {
        requestLineCoord();
    }
    
    /**
     * Any earlier coordinate task is cancelled before a new one starts for the current city and
     * line name.
     */
    private void requestLineCoord() {
        if (mCoordTask != null) {
            mCoordTask.cancel(true);
        }
        mCoordTask = new LineCoordTask(new LineCoordReminderTaskListener(this,
                R.string.getting_coords, R.string.loading), AbbusApplication
                .getInstance().getSettingsManager().getCity(),
                mStateHolder.lineName);
        mCoordTask.execute();
    }
    
    /**
     * Stop names are space-separated, and coordinates are comma-separated pairs, so stop i uses
     * entries 2i and 2i+1. Stops from start to end inclusive are added: start 2 and end 4 add
     * stops 2, 3 and 4 using entries 4–5, 6–7 and 8–9.
     */
    private void initBusData(LineList.BusLine busLine) {
        // Each string is split only when its separator is present; otherwise the BusLine's
        // existing arrays are used as they are.
        if (busLine.passDepotName != null && busLine.passDepotName.contains(" ")) {
            busLine.passDepots = busLine.passDepotName.split(" ");
        }

        if (busLine.getPassDepotCoordinate() != null
                && busLine.getPassDepotCoordinate().contains(",")) {
            busLine.passDepotCoords = busLine.getPassDepotCoordinate()
                    .split(",");
        }
        int index = 0;
        if (mStateHolder.mStartIndex > 0) {
            index = mStateHolder.mStartIndex;
        }
        int coordIndex = index * 2;
        int end;

        if (mStateHolder.mEndIndex > 0) {
            end = mStateHolder.mEndIndex;
        } else {
            end = busLine.passDepots.length - 1;
        }
        while (index <= end) {
            ReminderData reminder = new ReminderData();
            reminder.setStopName(busLine.passDepots[index]);
            // A stop whose pair is out of range or blank is still added, just without coordinates.
            if (coordIndex + 1 < busLine.passDepotCoords.length
                    && !TextUtils.isEmpty(busLine.passDepotCoords[coordIndex])
                    && !TextUtils
                            .isEmpty(busLine.passDepotCoords[coordIndex + 1])) {
                CoorTrans coor = new CoorTrans();
                double[] coords = coor.decode(new String[] {
                        busLine.passDepotCoords[coordIndex],
                        busLine.passDepotCoords[coordIndex + 1] });
                reminder.setCoordLong((int) (coords[0] * 1e6));
                reminder.setCoordLat((int) (coords[1] * 1e6));
            }
            mBusdataList.add(reminder);
            index++;
            coordIndex += 2;
        }
    }
    
    @Override
    public ReminderData createReminderData(ReminderData busData) {
        ReminderData reminderData = new ReminderData();
        reminderData.setAddTime(System.currentTimeMillis());
        reminderData.setLineName(mStateHolder.lineName);
        reminderData.setHash(getLineHash());
        reminderData.setStations("0站");
        reminderData.setStopName(busData.getStopName());
        try {
            reminderData.setCoordLat(busData.getCoordLat());
            reminderData.setCoordLong(busData.getCoordLong());
        } catch (Exception e) {
        }
        reminderData.setState(1);
        // The notify distance comes from the user's saved index into REMINDER_DISTANCE rather than
        // a fixed index.
        int index = mSettingManager.getReminderDistanceIndex();
        int distance = AbbusSettings.REMINDER_DISTANCE[index];
        reminderData.setNotifyDistance(distance);
        reminderData.setType(1);
        reminderData.setStationType(1);
        Cursor cursor = AbbusApplication.getInstance().getReminderManager()
                .queryAssignReminder(reminderData);
        // When an identical stored reminder exists, the last matching row's state and distance
        // replace the defaults; the cursor is closed either way.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            ReminderInfo reminderInfo = null;
            while (!cursor.isAfterLast()) {
                reminderInfo = ReminderInfo.createFromCursor(cursor);
                cursor.moveToNext();
            }
            reminderData.setState(reminderInfo.mState);
            reminderData.setNotifyDistance(reminderInfo.mNotifyDistance);
        }
        if (cursor != null) {
            cursor.close();
        }
        return reminderData;
    }
    
    private String getLineHash() {
        String city = AbbusApplication.getInstance().getSettingsManager()
                .getCity();
        // The hash is built from the current city and the line name.
        return LineList.getLineHash(city, mStateHolder.lineName);
    }
}
