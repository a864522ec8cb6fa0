/*
 * Shows the user's location reminders in a list backed by a cursor from the reminder manager. A
 * header has two fields that open pickers for the alert distance and the alert type. onCreate runs
 * init, initView and refreshHeadView in that order, then starts a task that reposts itself; each
 * run copies the manager's latest location into mMyCurrentLocation and redraws the list, and the
 * adapter reads that shared field to print each row's remaining distance. New reminders come back
 * through onActivityResult from a station picker or a line picker, and ring choices come back from
 * the system ringtone picker. Settings changes are written to the reminder manager, and the header
 * is then re-read from it.
 */
package com.draronia.abbus.georeminder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draronia.abbus.app.AbbusSettings;
import com.draronia.abbus.app.baseactivity.BaseListActivity;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.line.LineProviderActivity;
import com.draronia.abbus.manager.CityManager;
import com.draronia.abbus.manager.SettingsManager;
import com.draronia.abbus.station.StationList;
import com.draronia.abbus.trace.P;
import com.draronia.abbus.transfer.POIProviderConfig;
import com.draronia.abbus.transfer.ReminderProviderActivity;
import com.draronia.abbus.types.POI;
import com.draronia.abbus.types.ReminderData;
import com.draronia.abbus.util.NumberUtils;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.util.ArrayUtils;
import com.draronia.common.util.CoorTrans;
import com.draronia.common.util.Utils;
import com.draronia.common.widget.MyCheckBox;
import com.draronia.common.widget.OnActionClickListener;
import com.draronia.georeminder.ReminderContracts;
import com.draronia.georeminder.ReminderInfo;
import com.androidquery.AQuery;

import java.util.List;

public class RemindersActivity extends BaseListActivity {
    /**
     * Request codes passed to startActivityForResult; onActivityResult tells the returning picker
     * apart by these values, so each must stay distinct.
     */
    private static final int REQUEST_REMINDER_POS = 100;
    private static final int REQUEST_REMINDER_LINE = 101;
    /**
     * Codes for the ringtone picker: afterSelectReminderType uses REQUEST_RING for type 2 and
     * REQUEST_RING_VIBRATE for type 3, and onActivityResult maps them back to those same types.
     */
    private static final int REQUEST_RING_VIBRATE = 300;
    private static final int REQUEST_RING = 301;
    private static final int REQUEST_VIBRATE = 302;
    //每隔15s刷新一次当前位置
    protected static final long QUERY_LAST_LOCATION_INTERVAL = 15 * 1000;
    /**
     * Shared reminder manager taken from the application in init; header values and settings
     * writes all go through it.
     */
    private ReminderManager mRMManager;
    /**
     * List cursor from queryInNorFailedReminders, managed by the activity and requeried after a
     * single delete.
     */
    private Cursor mReminderaCursor;
    private RemindersAdapter mAdapter;
    private ListView mRemindersListView;
    private TextView mReminderDistanceView;
    private TextView mReminderTypeView;
    /**
     * Created with the activity, so it posts to the main thread; it runs the location refresh
     * loop, and its callbacks are removed in onDestroy.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminders);
        setTitle(R.string.busstop_reminders);
        // init must come first because it sets mRMManager and seeds mMyCurrentLocation, which
        // initView's adapter and refreshHeadView both read.
        init();
        initView();
        // Needs the header TextViews that initView inflates, so it cannot run earlier.
        refreshHeadView();
        // Runs the refresh task once right away; the task then reposts itself every
        // QUERY_LAST_LOCATION_INTERVAL milliseconds (15000).
        mHandler.post(mQueryLastLocationTask);
    }

    private void init() {
        mRMManager = AbbusApplication.getInstance().getReminderManager();
        // Seeded here so rows drawn before the first refresh tick can already show a distance if
        // the manager has a location.
        mMyCurrentLocation = mRMManager.getLatestLocation();

    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The inflated menu offers deleting one row or all rows; onContextItemSelected handles
        // both ids.
        getMenuInflater().inflate(R.menu.cm_reminders, menu);
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handle = true;
        // Menu info for the long-pressed row; its id is the row id the cursor adapter reports for
        // that reminder.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        switch (item.getItemId()) {
        case R.id.delete_all:
            // The delete-all case passes -1 as the id, while delete_item passes the row id; both
            // go to the same confirmation helper with the same first argument.
            UIUtils.confirmDeleteHistory(RemindersActivity.this,
                    4,
                    -1L);
            break;
        case R.id.delete_item:
            UIUtils.confirmDeleteHistory(RemindersActivity.this,
                    4, menuInfo.id);
            break;
        default:
            // Any other item goes to the superclass so its own menu handling still works.
            handle = super.onContextItemSelected(item);
        }
        return handle;
    }

    private void initView() {
        ensureRightButton();
        mReminderaCursor = AbbusApplication.getInstance().getReminderManager()
                .queryInNorFailedReminders();
        mAdapter = new RemindersAdapter(this, mReminderaCursor);
        //提醒数据变化时通知游标
        mReminderaCursor.setNotificationUri(getContentResolver(), ReminderContracts.Reminders.CONTENT_URI);
        // Ties the cursor to the activity lifecycle so it is deactivated, requeried and closed
        // along with the activity.
        startManagingCursor(mReminderaCursor);
        mRemindersListView = (ListView) findViewById(android.R.id.list);
        View headerViews = getLayoutInflater().inflate(
                R.layout.panel_reminder_list_header, null);
        initHeaderView(headerViews);
        // Added before setListAdapter, as ListView required before Android 4.4; the header also
        // shifts list positions by one.
        mRemindersListView.addHeaderView(headerViews);
        // A zero cache color hint stops the list from painting an opaque background while it
        // scrolls.
        mRemindersListView.setCacheColorHint(0);
        setListAdapter(mAdapter);
    }

    private void initHeaderView(View v) {
        mReminderDistanceView = (TextView) v
                .findViewById(R.id.sp_reminder_length);
        // Both header fields share one listener, which dispatches on the view id.
        mReminderDistanceView.setOnClickListener(mHeaderViewOnClickListener);
        mReminderTypeView = (TextView) v
                .findViewById(R.id.sp_reminder_choose_voice);
        mReminderTypeView.setOnClickListener(mHeaderViewOnClickListener);
    }

    private void refreshHeadView() {
        // The stored indexes select display strings here; chooseNewDistance uses the same index to
        // pick the numeric value from REMINDER_DISTANCE.
        int mDistanceIndex = mRMManager.getReminderDistanceIndex();
        String mDistanceDesc = AbbusSettings.REMINDER_DISTANCE_DES[mDistanceIndex];
        mReminderDistanceView.setText(mDistanceDesc);
        int mTypeIndex = mRMManager.getReminderTypeIndex();
        String mTypeDesc = AbbusSettings.REMINDER_TYPE_DES[mTypeIndex];
        mReminderTypeView.setText(mTypeDesc);
    }

    /**
     * Polls rather than listens: each tick takes whatever location the manager last recorded and
     * redraws the rows so distances stay current.
     */
    private Runnable mQueryLastLocationTask = new Runnable() {
        @Override
        public void run() {
            mMyCurrentLocation = mRMManager.getLatestLocation();
            // Makes visible rows bind again, and bindView reads mMyCurrentLocation afresh.
            mAdapter.notifyDataSetChanged();
            // Reposting from inside run keeps the loop alive until onDestroy removes the pending
            // callback.
            mHandler.postDelayed(mQueryLastLocationTask,QUERY_LAST_LOCATION_INTERVAL);
        }
    };

    private View.OnClickListener mHeaderViewOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.sp_reminder_length:
                chooseNewDistance();
                break;
            case R.id.sp_reminder_choose_voice:
                chooseReminderType();
                break;
            }
        }
    };

    @Override
    protected void onActivityResult(final int requestCode, int resultCode,
            final Intent data) {
        // A cancelled picker leaves every setting and reminder unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_REMINDER_POS) {
                // The station picker returns the chosen POI under this key; it is turned into a
                // ReminderData and stored, and a toast then describes the add result code.
                POI rebackPOI = (POI) data
                        .getParcelableExtra("reback_string");
                P.p(rebackPOI.toString());
                // A non-empty name replaces the description, because AddPOIReminderHelper builds
                // both the stop name and the hash from getDesc.
                if (!TextUtils.isEmpty(rebackPOI.getName())) {
                    rebackPOI.setDesc(rebackPOI.getName());
                }
                AddPOIReminderHelper arh = new AddPOIReminderHelper();
                ReminderData reminderData = arh.getReminderData(rebackPOI);
                int ret = ReminderUtils.addReminder(reminderData);
                int stringId = ReminderUtils.getAddReminderDesc(ret);
                UIUtils.showShortToast(RemindersActivity.this, stringId);
            } else if (requestCode == REQUEST_REMINDER_LINE) {
                // The line picker adds its own reminders, so only a success toast is shown here.
                UIUtils.showShortToast(RemindersActivity.this, "添加成功");
            } else if (requestCode == REQUEST_RING_VIBRATE || requestCode == REQUEST_RING) {
                // Ring alone maps to type 2 and ring plus vibrate to type 3, the reverse of the
                // mapping in afterSelectReminderType.
                int type = 2;
                if (requestCode == REQUEST_RING_VIBRATE) {
                    type = 3;
                }
                // Starts at REMINDER_TYPES.length, which stays the value when no entry matches;
                // otherwise the loop keeps the first matching index. Example: with REMINDER_TYPES
                // {1,2,3}, type 3 gives index 2.
                int index = AbbusSettings.REMINDER_TYPES.length;
                for (int i = 0; i < AbbusSettings.REMINDER_TYPES.length; i++) {
                    if (type == AbbusSettings.REMINDER_TYPES[i]) {
                        index = i;
                        break;
                    }
                }
                setDefaultReinderTypeIndex(index);
                setReminderSong(data);
                refreshHeadView();
                UIUtils.showShortToast(RemindersActivity.this, "修改成功");
                return;
            }
        }
    }

    /**
     * Deletes through the manager, then requeries the list cursor so the row disappears at once.
     */
    public void deleteReminder(long id) {
        AbbusApplication.getInstance().getReminderManager()
                .deleteReminder(id);
        mReminderaCursor.requery();
        mAdapter.notifyDataSetChanged();
        mRemindersListView.invalidate();
    }

    /**
     * Unlike deleteReminder, this does not requery the list cursor here.
     */
    public void clearAllReminders() {
        AbbusApplication.getInstance().getReminderManager()
        .clearAllReminders();
    }

    /**
     * The add button is created only when the user's city has coordinates; without them, the page
     * offers no way to add reminders.
     */
    private void ensureRightButton() {
        CityManager cityManager = AbbusApplication.getInstance()
                .getCityManager();
        if (cityManager.isUserSetCityHasCoor()) {
            addActionBarButton("add_reminder", 0,
                    R.string.add_reminder);
            setOnActionClickListener(new OnActionClickListener() {

                @Override
                public void onClickAction(String tag,
                        int clickType) {
                    if ("add_reminder".equals(tag)) {
                        prePopupAddRemindersDialog();
                    }

                }

                // Counts every stored reminder, not just the listed ones, and closes the cursor at
                // once since only the count is needed. Ten or more shows a failure toast; fewer
                // opens the add dialog.
                private void prePopupAddRemindersDialog() {
                    ReminderManager rm = AbbusApplication.getInstance()
                            .getReminderManager();
                    Cursor cursor = rm.queryAllReminders();
                    int count = cursor.getCount();
                    cursor.close();
                    if (count >= 10) {//有条件弹对话框
                        UIUtils.showShortToast(RemindersActivity.this, R.string.reminder_enough_failed);
                    }

                    if (count < 10) {//有条件弹对话框
                        popupAddRemindersDialog();
                    }
                }

            });
        } // 如果user的city没有坐标 则什么都不做

    }

    /**
     * Passes the manager's freshest location rather than the copy cached in mMyCurrentLocation.
     */
    private void gotoMapActivity(ReminderData data) {
        Intent intent = new Intent(RemindersActivity.this,
                ReminderMapActivity.class);
        Location myLocation = mRMManager.getLatestLocation();
        intent.putExtra("user_current_location", myLocation);
        intent.putExtra("target_reminder", data);
        startActivity(intent);
    }

    /**
     * Persists a row's switch change; the row listener sets ri.mState before calling this.
     */
    private void modifyStaioinsInCurrentPage(ReminderInfo ri) {
        mRMManager.updateReminderState(ri);
        UIUtils.showShortToast(this, "修改成功");
    }

    /**
     * The index comes from the popup and selects a type code in REMINDER_TYPES. Type 1 is saved at
     * once. Types 2 and 3 are saved only when the ringtone picker returns, so cancelling the
     * picker keeps the old type.
     */
    private void afterSelectReminderType(int index) {
        switch (AbbusSettings.REMINDER_TYPES[index]) {
        case 1:
            setDefaultReinderTypeIndex(index);
            refreshHeadView();
            UIUtils.showShortToast(this, "修改成功");
            break;
        case 2:
            gotoReminderRingActivity(REQUEST_RING);
            break;
        case 3:
            gotoReminderRingActivity(REQUEST_RING_VIBRATE);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds visible rows on return, so the distance text uses the latest cached location.
        mAdapter.notifyDataSetChanged();
    }
    
    /**
     * Opens the system picker for notification sounds with the current default preselected; the
     * result arrives in onActivityResult under the given request code.
     */
    private void gotoReminderRingActivity(final int requestCode) {
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
                RingtoneManager.TYPE_NOTIFICATION);
        Uri defaultUri = RingtoneManager.getActualDefaultRingtoneUri(this,
                RingtoneManager.TYPE_NOTIFICATION);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
                defaultUri);
        startActivityForResult(intent, requestCode);
    }

    /**
     * The popup marks the saved type index as chosen, and a pick is handed to
     * afterSelectReminderType.
     */
    protected void chooseReminderType() {
        PopupParam param = new PopupParam();
        param.mTitle = "设置提醒方式";
        param.datas = ArrayUtils.arr2list(AbbusSettings.REMINDER_TYPE_DES);
        param.mDefaultIndex = getDefaultReminderTypeIndex();
        param.mOnItemClickListener = new OnPopItemClickListener() {
            public void onItemClick(int position) {
                    Log.e("temp", "reminder type index = " + position);
                    afterSelectReminderType(position);
            }
        };
        popupSelectWindow(param);
    }

    /**
     * A pick saves the index, then pushes the matching REMINDER_DISTANCE value to every stored
     * reminder before refreshing the header.
     */
    private void chooseNewDistance() {
        PopupParam param = new PopupParam();
        param.mTitle = "设置提醒距离";
        param.datas = ArrayUtils.arr2list(AbbusSettings.REMINDER_DISTANCE_DES);
        param.mDefaultIndex = getDefaultDistanceIndex();
        param.mOnItemClickListener = new OnPopItemClickListener() {
            public void onItemClick(int position) {
                Log.e("temp", "distance index = " + position);
                setDefaultDistanceIndex(position);
                int distance = AbbusSettings.REMINDER_DISTANCE[position];
                mRMManager.updateAllReminderDistance(distance);
                refreshHeadView();
                UIUtils.showShortToast(RemindersActivity.this, "修改成功");
            }
        };
        popupSelectWindow(param);
    }

    /**
     * Written by the refresh task and read by bindView, which checks it with Utils.isValidLocation
     * before using it.
     */
    private Location mMyCurrentLocation;
    
    /**
     * Each bind sets every listener again, because row views are recycled between reminders.
     */
    private class RemindersAdapter extends CursorAdapter {
        private AQuery mAq;

        public RemindersAdapter(Context context, Cursor c) {
            super(context, c);
            mAq = new AQuery(context);
        }

        @Override
        public void bindView(final View view, Context context, Cursor cursor) {
            System.out.println("bindView");
            // Points the adapter's single AQuery at this row view instead of creating a new one
            // per row.
            mAq.recycle(view);
            // Each bind gets its own ReminderInfo; the listeners below capture it, so they act on
            // this row's reminder and not on one bound later.
            final ReminderInfo ri = ReminderInfo.createFromCursor(cursor);
            TextView stationTv = (TextView) view.findViewById(R.id.stationTv);
            stationTv.setText(ri.mTitle);
            
            MyCheckBox tb = (MyCheckBox) view
                    .findViewById(R.id.tb_reminder_switch);
            // State 1 means the reminder is on; any other value shows the switch off.
            tb.setChecked(ri.mState == 1);
            tb.setOnCheckedChangeListener(new MyCheckBox.OnCheckedChangeListener() {
                
                @Override
                public void onCheckedChanged(View v, boolean checked) {
                    ri.mState = checked ? 1 : 0;
                    modifyStaioinsInCurrentPage(ri);
                }
            });
            TextView tvReminderLeftLength = (TextView) view
                    .findViewById(R.id.tv_reminder_left_length);
            if (ri.mState == 1) {
                tvReminderLeftLength.setVisibility(View.VISIBLE);
            } else {
                tvReminderLeftLength.setVisibility(View.INVISIBLE);
            }
            Location location = mMyCurrentLocation;
            if (Utils.isValidLocation(location)) {
                    // Straight-line distance from the cached location to the reminder point,
                    // truncated to an int before formatting; for example, 1234.7 becomes 1234.
                    int distance = (int) Utils.getDistance(location,
                            ri.getLocation());
                    tvReminderLeftLength.setText("还有"
                            + NumberUtils.formatMeterToKilo2(distance));
            } else {
                tvReminderLeftLength.setText("距离获取中...");
            }
            

            TextView tvReminderMap = (TextView) view
                    .findViewById(R.id.tv_reminder_map);
            
            // Unlike the distance text, the map link stays hidden until a valid location is known.
            if((ri.mState == 1) && Utils.isValidLocation(location)){
                tvReminderMap.setVisibility(View.VISIBLE);
            }else{
                tvReminderMap.setVisibility(View.INVISIBLE);
            }

            // Runs last, so for reminders that are off it overrides both the visibility and the
            // distance text set above.
            if (ri.mState != 1) {
                tvReminderLeftLength.setVisibility(View.VISIBLE);
                tvReminderLeftLength.setText("提醒已关闭");
            }
            tvReminderMap.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Builds a minimal ReminderData holding only the stop name and location for
                    // the map page.
                    ReminderData reminderData = new ReminderData();
                    reminderData.setStopName(ri.mTitle);
                    reminderData.setLocation(ri.getLocation());
                    gotoMapActivity(reminderData);
                }
            });
            ImageView ivDelete = (ImageView)view
                    .findViewById(R.id.iv_reminder_delete);
            ivDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Same confirmation helper as the context menu's single delete, using the
                    // reminder id read from the cursor row.
                    UIUtils.confirmDeleteHistory(RemindersActivity.this,
                            4, ri.mId);
                }
            });
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            System.out.println("newView");
            return RemindersActivity.this.getLayoutInflater().inflate(
                    R.layout.list_item_reminder_manage, parent, false);
        }
    }

    /**
     * Turns a POI chosen in the station picker into a ReminderData for ReminderUtils.addReminder,
     * using the saved default distance index.
     */
    private class AddPOIReminderHelper {
        private SettingsManager mSettingManager;

        public AddPOIReminderHelper() {
            mSettingManager = AbbusApplication.getInstance()
                    .getSettingsManager();
        }

        public ReminderData getReminderData(POI p) {
            ReminderData reminderData = new ReminderData();
            reminderData.setAddTime(System.currentTimeMillis());
            reminderData.setLineName("未知路线");
            reminderData.setHash(getHash(p));
            reminderData.setStations("0站");
            String stopName = p.getDesc();
            reminderData.setStopName(stopName);
            try {
                // Map coordinates are a comma-separated pair decoded by CoorTrans; index 1 is
                // stored as latitude and index 0 as longitude, both as integer degrees times one
                // million, so 39.908823 becomes 39908823. If decoding throws, the coordinates stay
                // unset.
                if (!UIUtils.isXYEmpty(p.getMapxy())) {
                    CoorTrans ct = new CoorTrans();
                    double[] latlonArray = ct.decode(p.getMapxy().split(","));
                    //规格化一下Mapxy坐标
                    reminderData.setCoordLat((int) (latlonArray[1] * 1E6));
                    reminderData.setCoordLong((int) (latlonArray[0] * 1E6));
                }
            } catch (Exception e) {
            }
            reminderData.setState(1);
            int defaultDistanceIndex = mSettingManager.getReminderDistanceIndex();
            int distance = AbbusSettings.REMINDER_DISTANCE[defaultDistanceIndex];
            reminderData.setNotifyDistance(distance);
            // Type 2 and station type 1 are fixed here, whatever reminder type the user has saved.
            reminderData.setType(2);
            reminderData.setStationType(1);
            // A POI that came from the map is not flagged as a station reminder.
            reminderData.setIsStationReminder(!p.isMapPoi());
            return reminderData;
        }

        /**
         * Built from the POI description and the user's saved city through
         * StationList.getStationHash.
         */
        private String getHash(POI p) {
            String cityName = AbbusApplication.getInstance()
                    .getSettingsManager().getCity();
            String stationName = p.getDesc();
            return StationList.getStationHash(stationName, cityName);
        }
    }

    /**
     * Settings for one selection popup: the title, the item labels, the index to mark as chosen
     * and the callback for a pick.
     */
    private class PopupParam {
        public String mTitle;
        public List<String> datas;
        /**
         * Declared long so it can be compared directly with getItemId in the popup adapter.
         */
        public long mDefaultIndex;
        public OnPopItemClickListener mOnItemClickListener;
    }

    private class PopupWindowListViewAdapter extends BaseAdapter {
        private PopupParam mParam;

        public PopupWindowListViewAdapter(PopupParam param) {
            mParam = param;
        }

        @Override
        public int getCount() {
            return mParam.datas.size();
        }

        @Override
        public Object getItem(int position) {
            return mParam.datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is the position, which is how the chosen mark is matched against
            // mDefaultIndex; these positions exclude the popup's header.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given; the text and the mark are set again on
            // every call, so a reused row shows no stale state.
            if (convertView == null) {
                convertView = RemindersActivity.this.getLayoutInflater()
                        .inflate(R.layout.list_item_popupwindow, null);
            }

            String taxi_item = (String) getItem(position);
            TextView taxiItemTv = (TextView) convertView
                    .findViewById(R.id.itemTv);
            // Fixed opaque black, whatever the dialog theme.
            taxiItemTv.setTextColor(0xff000000);
            taxiItemTv.setText(taxi_item);

            if (mParam.mDefaultIndex == getItemId(position)) {
                convertView.findViewById(R.id.choosed).setVisibility(
                        View.VISIBLE);
            } else {
                convertView.findViewById(R.id.choosed).setVisibility(
                        View.GONE);
            }

            return convertView;
        }

    }

    private interface OnPopItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Builds the list in code and shows it in an AlertDialog. The title is a non-selectable
     * header, which shifts ListView positions by one, so position - 1 gives the index into
     * param.datas: the first label is position 1 and is reported as 0.
     */
    private void popupSelectWindow(final PopupParam param) {
        ListView mListView = new ListView(this);
        TextView headView = (TextView) View.inflate(this,
                R.layout.list_item_title, null);
        headView.setText(param.mTitle);
        mListView.addHeaderView(headView, null, false);

        mListView.setFadingEdgeLength(0);
        mListView.setDivider(null);
        mListView.setVerticalScrollBarEnabled(false);
        PopupWindowListViewAdapter adapter = new PopupWindowListViewAdapter(
                param);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The dialog is found through the list's tag, set just after show below, so the
                // handler can dismiss it before calling back.
                AlertDialog popupWindow = (AlertDialog) parent.getTag();
                popupWindow.dismiss();

                param.mOnItemClickListener.onItemClick(position - 1);
            }

        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(mListView);
        AlertDialog dialog = builder.show();
        mListView.setTag(dialog);
    }

    /**
     * Thin wrappers over the manager's stored indexes; the getters widen to long for
     * PopupParam.mDefaultIndex.
     */
    protected void setDefaultReinderTypeIndex(int index) {
        mRMManager.setReminderTypeIndex(index);
    }

    private long getDefaultReminderTypeIndex() {
        return mRMManager.getReminderTypeIndex();
    }

    protected void setDefaultDistanceIndex(int index) {
        mRMManager.setReminderDistanceIndex(index);
    }

    private long getDefaultDistanceIndex() {
        return mRMManager.getReminderDistanceIndex();
    }

    /**
     * The picked URI is always passed to the manager. Only a non-null one also becomes the system
     * default notification sound, which the picker then preselects next time; the picker returns
     * null when silence is chosen.
     */
    private void setReminderSong(Intent data) {

        Uri backUri = data
                .getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
        Log.e("remidner song ====", "" + backUri);
        if (backUri != null) {
            RingtoneManager.setActualDefaultRingtoneUri(this,
                    RingtoneManager.TYPE_NOTIFICATION, backUri);
        }
        mRMManager.setReminderSong(backUri);
    }

    /**
     * Index 0 opens the station picker and index 1 the line picker; each is started for a result
     * handled in onActivityResult.
     */
    private void popupAddRemindersDialog() {
        String items[] = {"按站点添加", "按线路添加"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("添加提醒");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    goToReminderProviderActivity();
                }else if (which == 1) {
                    goToLineProviderActivity();
                }
            }
            
            private void goToReminderProviderActivity(){
                Intent intent = new Intent(RemindersActivity.this,ReminderProviderActivity.class);
                POIProviderConfig mPOIProviderCfg = new POIProviderConfig();
                // Sets up the station picker without the nearby list and map, and forces it
                // online.
                mPOIProviderCfg.mIsShowNearyby = false;
                mPOIProviderCfg.mIsShowMap = false;
                mPOIProviderCfg.mForceOnline = true;
                intent.putExtra("TranfserInputConfig",mPOIProviderCfg);
                startActivityForResult(intent,REQUEST_REMINDER_POS);
            }

            private void goToLineProviderActivity() {
                Intent intent = new Intent(RemindersActivity.this,LineProviderActivity.class);
                startActivityForResult(intent, REQUEST_REMINDER_LINE);
            }
        });

        builder.create().show();
    }

    @Override
    protected void onDestroy() {
        // Stops the refresh loop; a pending post would otherwise keep running and holding this
        // activity after it is destroyed.
        mHandler.removeCallbacks(mQueryLastLocationTask);
        unregisterForContextMenu(mRemindersListView);
        super.onDestroy();
    }
}
