/*
 * Reminder-input screen for a transfer route, built on StationsReminderInputBaseActivity.
 * initStateHolder reads the cluster parcelable from the intent and reports whether it was there.
 * initData turns it into one ReminderData per segment and signals the base class, and ensureUi
 * attaches the station adapter. createReminderData builds a stop reminder for a chosen station,
 * taking state and distance from a matching stored reminder when one exists.
 */
package com.draronia.abbus.transfer;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.draronia.abbus.app.AbbusSettings;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.georeminder.StationsReminderInputBaseActivity;
import com.draronia.abbus.types.ReminderData;
import com.draronia.common.util.CoorTrans;
import com.draronia.georeminder.ReminderInfo;

import java.util.ArrayList;

public class TransferReminderActivity extends StationsReminderInputBaseActivity {
    private TransferList.BusClusterData mBusClusterData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    @Override
    public void setContentView() {
        setContentView(R.layout.activity_transfer_reminder);
    }
    
    @Override
    public boolean initStateHolder() {
        boolean hasClusterData = false;
        
        // Returns false when the extra is absent and leaves mBusClusterData null.
        // getReminderDataList would throw on a null cluster.
        if (getIntent().getExtras().containsKey("EXTRA_TRANSFER_CLUSTER_DATA")) {
            mBusClusterData = getIntent().getParcelableExtra("EXTRA_TRANSFER_CLUSTER_DATA");
            hasClusterData = true;
        }
        
        return hasClusterData;
    }
    
    @Override
    public void initData() {
        mBusdataList = getReminderDataList(mBusClusterData);
        callOnDataInitFinish();
    }
    
    @Override
    public void ensureUi() {
        mStationListViewAdapter = new StationListViewAdapter();
        mStationListView.setAdapter(mStationListViewAdapter);
    }

    /**
     * Builds one reminder per segment in segment order, and only the last one gets station type 1.
     * Each segment needs at least one bus, because the trailing-character removals and get(0) fail
     * on an empty bus list.
     */
    public static ArrayList<ReminderData> getReminderDataList(TransferList.BusClusterData cluster) {
        ArrayList<ReminderData> reminderDataList = new ArrayList<ReminderData>();
        int size = cluster.segmentList.size();
        int count = 0;
        for (TransferList.BusSegmentData segment : cluster.segmentList) {
            count++;
            ReminderData rd = new ReminderData();
            StringBuffer desc = new StringBuffer();
            StringBuffer stations = new StringBuffer();
            for (TransferList.Bus bus : segment.busList) {
                desc.append(bus.name + "、");
                // A pass list of 4 space-separated names counts 3 stops. With two buses of 4 and 6
                // names, the text becomes 3 and 5, each followed by the unit suffix and joined by
                // a slash.
                stations.append(bus.passDepotName.split(" ").length - 1 + "站/");
            }
            // Drops the trailing slash and name separator added by the last loop pass.
            stations.deleteCharAt(stations.length() - 1);
            desc.deleteCharAt(desc.length() - 1);
            rd.setLineName(desc.toString());
            rd.setStations(stations.toString());
            // The stop name is the last station of the first bus only.
            String[] names=segment.busList.get(0).passDepotName.split(" ");
            rd.setStopName(names[names.length-1]);
            try {
            	// The last coordinate pair belongs to the last station
            	String []  coordStr={"",""};
				if (!TextUtils.isEmpty(segment.busList.get(0).passDepotCoordinate)) {
					String [] coords = segment.busList.get(0).passDepotCoordinate.split(",");
					// Coordinates are used only when there is exactly one x,y pair per station
					// name. Otherwise coordStr stays empty and the reminder gets no coordinates.
					if(coords != null && coords.length ==  names.length * 2){
					coordStr[0] = coords[coords.length - 2];
					coordStr[1] = coords[coords.length - 1];
					}
				}
				if (!TextUtils.isEmpty(coordStr[0])
						&& !TextUtils.isEmpty(coordStr[1])) {
					CoorTrans coor = new CoorTrans();
					double[] decoded = coor.decode(coordStr);

					// decoded[1] is stored as latitude and decoded[0] as longitude, each scaled by
					// 1e6 and truncated, so 39.9 becomes 39900000.
					rd.setCoordLat((int) (decoded[1] * 1E6));
					rd.setCoordLong((int) (decoded[0] * 1E6));

				}

			} catch (Exception e) {
			}
            rd.setState(1);
            int index = AbbusApplication.getInstance().getSettingsManager()
                    .getReminderDistanceIndex();
            // The user's saved distance index selects the notify distance from REMINDER_DISTANCE.
            int distance = AbbusSettings.REMINDER_DISTANCE[index];
            rd.setNotifyDistance(distance);
            rd.setType(0);
            rd.setHash(getHash());
            rd.setIndex(0);
            if(count == size){
                rd.setStationType(1);
            }else{
                rd.setStationType(0);
            }
            reminderDataList.add(rd);
        }
        return reminderDataList;
    }
    
    @Override
    public ReminderData createReminderData(ReminderData busData) {
        ReminderData data = new ReminderData();
        data.setAddTime(System.currentTimeMillis());
        data.setLineName("");
        data.setHash(getHash());
        data.setStations("0站");

        data.setStopName(busData.getStopName());
        try {
            data.setCoordLat(busData.getCoordLat());
            data.setCoordLong(busData.getCoordLong());
        } catch (Exception e) {
        }
        data.setState(1);
        int index = AbbusApplication.getInstance().getSettingsManager().getReminderDistanceIndex();
        int distance = AbbusSettings.REMINDER_DISTANCE[index];
        data.setNotifyDistance(distance);
        data.setType(1);
        data.setStationType(1);

        Cursor cursor = AbbusApplication.getInstance().getReminderManager()
                .queryAssignReminder(data);

        // The loop leaves info on the last matching row, so when several rows match, the last
        // row's state and notify distance replace the defaults set above.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            ReminderInfo info = null;
            while (!cursor.isAfterLast()) {
                info = ReminderInfo.createFromCursor(cursor);
                cursor.moveToNext();
            }

            data.setState(info.mState);
            data.setNotifyDistance(info.mNotifyDistance);
        }
        if (cursor != null) {
            cursor.close();
        }
        return data;
    }
    
    private static String getHash() {
        return "123";
    }
}
