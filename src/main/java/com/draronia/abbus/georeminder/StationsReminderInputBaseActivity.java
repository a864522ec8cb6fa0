/*
 * Base screen for picking bus stops to set location reminders on. A subclass fills mBusdataList,
 * then callOnDataInitFinish gives each stop a state in the parallel mCheckFlags list, and tapping
 * a row switches it between unchecked and checking. Stops already in a saved reminder are marked
 * checked and can't be switched. The add button is enabled only while at least one row is
 * checking. Pressing it turns those rows into reminders through createReminderData, stores them if
 * the total stays within ten, and closes with RESULT_OK.
 */
package com.draronia.abbus.georeminder;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draronia.abbus.app.baseactivity.BaseActivity;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.types.ReminderData;
import com.draronia.abbus.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

public abstract class StationsReminderInputBaseActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Row states kept in mCheckFlags: CHECKING means picked on this screen, CHECKED means already
     * saved as a reminder, and UNCHECK means neither.
     */
    public static final int CHECKING = 1;
    public static final int CHECKED = 2;
    public static final int UNCHECK = 3;
    public static final String EXTRA_LINE_NAME = "line_name";

    
    /**
     * Stops shown in the list; position i here matches position i in mCheckFlags.
     */
    public ArrayList<ReminderData> mBusdataList = new ArrayList<ReminderData>();
    /**
     * Saved reminders, loaded once in init; they decide which stops start as CHECKED.
     */
    public List<ReminderData> mAllReminders;

    public List<Integer> mCheckFlags = new ArrayList<Integer>();

    public ListView mStationListView;
    public StationListViewAdapter mStationListViewAdapter;


    private Button mAddReminderBtn;
    /**
     * Row click handler attached in refreshStationView, which also sets the row's tag to its
     * ReminderData. Rows already CHECKED are ignored, so a saved reminder can't be switched from
     * here.
     */
    private View.OnClickListener mCheckListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ReminderData data = (ReminderData) view.getTag();
            int index = indexOf(data);
            int status = mCheckFlags.get(index);
            if (status != CHECKED) {
                doOnCheckBusiness(data);
                mStationListViewAdapter.notifyDataSetChanged();
            }
            
        }
    };

    public abstract void initData();

    public abstract ReminderData createReminderData(ReminderData busdata);

    public abstract boolean initStateHolder();

    public abstract void setContentView();
    
    
    /**
     * If initStateHolder returns false, the screen finishes without building any views. Otherwise
     * the subclass sets the layout before init runs the data setup.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!initStateHolder()) {
            finish();
        } else {
            setContentView();
            setMyTitle();
            init();
            ReminderUtils.queryRemindersCount();
        }
    }
    
    protected void setMyTitle() {
        
    }

    private void init() {
        mAllReminders = ReminderUtils.getAllReminders();
        initData();
    }
    
    /**
     * Nothing in this class calls this. The flags must be built after mBusdataList is filled,
     * since one flag is made per entry, and before rows can be clicked.
     */
    public void callOnDataInitFinish() { 
        initCheckFlags();
        initView();
        ensureUi();
    }

    /**
     * mCheckFlags starts empty, so add(i, ...) appends, which keeps each flag at the same index as
     * its stop.
     */
    private void initCheckFlags() {
        for (int i = 0; i < mBusdataList.size();i++) {
            ReminderData busData = mBusdataList.get(i);
            if (isDataInReminder(busData)) {
                mCheckFlags.add(i, CHECKED);
            } else { 
                mCheckFlags.add(i, UNCHECK);

            }
        }
    }

    protected void initView() {
        mStationListView = (ListView) findViewById(R.id.stationLv);
        mAddReminderBtn = (Button) findViewById(R.id.add_reminder);
        mAddReminderBtn.setOnClickListener(this);
        // Starts disabled; only setOKButtonWeatherEnable turns it on, once some row is CHECKING.
        mAddReminderBtn.setEnabled(false);
    }

    public void ensureUi() {
        
    }

    @Override
    public void onClick(View v) {
        doAddReminderBusiness();
    }

    /**
     * Looks the item up by ReminderData equality. A missing item fails the JUnit assertion instead
     * of returning -1.
     */
    private int indexOf(ReminderData data) {
        int ret = mBusdataList.indexOf(data);
        Assert.assertTrue(data.getStopName() + "must be in bus data list.", ret != -1);
        return ret;
    }

    private void doAddReminderBusiness() {
        List<ReminderData> reminderDatas = getReminderDatas();
        boolean matchCondiation = preAddReminder(reminderDatas);
        if (matchCondiation) {
            addReminders(reminderDatas);
            reback();
        }
    }

    /**
     * Caps saved reminders at ten. For example, with 8 saved and 3 picked, 3 + 8 = 11 exceeds 10,
     * so nothing is added and the toast says only 2 more can be added.
     */
    private boolean preAddReminder(List<ReminderData> reminderDatas) {
        int count = ReminderUtils.queryRemindersCount();
        boolean canAdd = true;
        if (reminderDatas.size() + count > 10) {
            UIUtils.showShortToast(this, "添加失败！当前仅可再添加"
                    + (10 - count) + "个提醒");
            canAdd = false;
        }
        return canAdd;
    }

    private void reback() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * A row without both latitude and longitude shows a toast and keeps its state. The button
     * state is recomputed either way.
     */
    protected void doOnCheckBusiness(ReminderData data) {
        boolean validReminderData = checkReminderData(data);
        if (validReminderData) {
            addDataToDataList(data);
        }
        setOKButtonWeatherEnable();
    }

    private void setOKButtonWeatherEnable() {
        boolean enable = false;
        for (Integer flag : mCheckFlags) {
            if (flag == CHECKING) {
                enable = true;
                break;
            }
        }
        mAddReminderBtn.setEnabled(enable);
    }

    /**
     * Switches UNCHECK to CHECKING and CHECKING back to UNCHECK; CHECKED rows stay as they are.
     */
    private void addDataToDataList(ReminderData data) {
        int index = indexOf(data);

        if (mCheckFlags.get(index) != CHECKED) {
            int value;
            if (mCheckFlags.get(index) == UNCHECK) {
                value = CHECKING;
            } else {
                value = UNCHECK;
            }
            mCheckFlags.set(index, value);
        }
    }

    private boolean checkReminderData(ReminderData data) {
        boolean valid = true;
        if (!(data.isHasLat() && data.isHasLng())) {
            valid = false;
            UIUtils.showShortToast(this, R.string.reminder_no_coor_cant_setting);
        }
        return valid;
    }

    /**
     * Collects only CHECKING rows, in list order, and turns each into a reminder through the
     * subclass's createReminderData.
     */
    private List<ReminderData> getReminderDatas() {
        List<ReminderData> reminderDatas = new ArrayList<ReminderData>();;
        int stationSize = mCheckFlags.size();
        for (int i = 0; i < stationSize; i++) {
            if (mCheckFlags.get(i) == CHECKING) {
                reminderDatas.add(createReminderData(mBusdataList.get(i)));
            }
        }
        return reminderDatas;
    }


    private void addReminders(List<ReminderData> reminderDatas) {
        ReminderUtils.addReminder(reminderDatas);
    }

    /**
     * Linear scan with ReminderUtils.isEqualReminderData; returns false when no reminders are
     * saved.
     */
    public boolean isDataInReminder(ReminderData data) {
        boolean flag = false;
        for (int i = 0;i < mAllReminders.size();i++) {
            if (ReminderUtils.isEqualReminderData(data, mAllReminders.get(i))) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Adapter over mBusdataList; each row's look is recomputed from the saved reminders and
     * mCheckFlags on every getView.
     */
    public class StationListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mBusdataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mBusdataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_item_line_reminder_select_station, null);
            }
            ReminderData busdata = mBusdataList.get(position);
            refreshView(convertView, busdata);
            return convertView;
        }

        private void refreshView(View convertView, ReminderData busdata) {
            refreshStationView(convertView, busdata);
            refreshCheckView(convertView, busdata);
        }

        private void refreshCheckView(View convertView, ReminderData busdata) {
            ImageView checkIconView = (ImageView) convertView.findViewById(R.id.check_view);
            // The saved-reminder test comes first, so it wins over a CHECKING flag.
            if (isDataInReminder(busdata)) {
                checkIconView.setImageResource(R.drawable.ic_reminder_checked);
            } else if (isInChecking(busdata)) {
                checkIconView.setImageResource(R.drawable.ic_reminder_checking);
            } else {
                checkIconView.setImageResource(R.drawable.ic_reminder_uncheck);
            }
            
        }

        private boolean isInChecking(ReminderData busdata) {
            int index = indexOf(busdata);
            return mCheckFlags.get(index) == CHECKING;
        }

        private void refreshStationView(View convertView, ReminderData busdata) {
            TextView stationTv = (TextView) convertView.findViewById(R.id.stationTv);
            if (isDataInReminder(busdata)) {
                stationTv.setTextColor(getResources().getColor(R.color.remanber_titlebar_line));
                stationTv.setEnabled(false);
            } else {
                stationTv.setTextColor(getResources().getColor(R.color.gray));
                stationTv.setEnabled(true);
            }
            if (busdata != null && !TextUtils.isEmpty(busdata.getStopName())) {
                stationTv.setText(busdata.getStopName());
            }
            
            // mCheckListener reads this tag back to find the row's data.
            convertView.setTag(busdata);
            convertView.setOnClickListener(mCheckListener);
        }
    }
}
