/*
 * Lets the user review and edit one stop reminder for a bus line, then submit it. onCreate gets a
 * StateHolder, either retained or built from the intent. It then fills mReminderDataList with one
 * ReminderData: either a new one for the intent's stop, with defaults replaced by any matching
 * stored reminder, or one copied from the in-progress reminder stored for the line hash. A deep
 * copy taken right after is the baseline for isReminderDataHasChange. That check decides whether
 * the submit button is enabled for an edit and whether leaving asks for confirmation. Picking an
 * entry in the adapter's distance popup edits the shown ReminderData in place, and submitting
 * saves the list and finishes.
 */
package com.draronia.abbus.line;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.draronia.abbus.app.AbbusSettings;
import com.draronia.abbus.app.baseactivity.BaseActivity;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.georeminder.ReminderManager;
import com.draronia.abbus.georeminder.ReminderUtils;
import com.draronia.abbus.types.Address;
import com.draronia.abbus.types.BusData;
import com.draronia.abbus.types.ReminderData;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.location.AbLocationClient;
import com.draronia.common.location.Locator;
import com.draronia.common.location.LocatorListener;
import com.draronia.common.util.ArrayUtils;
import com.draronia.common.util.CoorTrans;
import com.draronia.common.util.ParserUtils;
import com.draronia.common.widget.OnActionClickListener;
import com.draronia.georeminder.ReminderInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class LineReminderInputActivity extends BaseActivity {
    
    /**
     * Keys of the intent extras read by initStateHolder: a Parcelable BusData, the line name and
     * hash as strings, and a boolean that defaults to false when absent.
     */
    public static final String EXTRA_BUSDATA = "EXTRA_BUSDATA";
    public static final String EXTRA_LINE_NAME = "EXTRA_LINE_NAME";
    public static final String EXTRA_LINE_HASH = "EXTRA_LINE_HASH";
    public static final String EXTRA_IS_FROM_LINEREMINDERACTIVITY = "EXTRA_IS_FROM_LINEREMINDERACTIVITY";
    
    private boolean mIsFromLineReminderActivity;
    /**
     * Stays true unless a stored reminder matching this line or stop is found. True means a new
     * reminder: submit is enabled at once and success shows the "set" message. False means an
     * edit: submit starts disabled and success shows the "altered" message.
     */
    private boolean mIsFirstSetReminderFlag = true;
    private StateHolder mStateHolder; 
    /**
     * Deep copy of mReminderDataList taken once in onCreate, used as the unchanged baseline that
     * isReminderDataHasChange compares against.
     */
    private ArrayList<ReminderData> mPrimitiveReminderDataList = new ArrayList<ReminderData> ();
    /**
     * Holds at most one entry, because each init path adds exactly one and
     * queryLineReminderInProgress may add none; the adapter and popup edit its items in place.
     */
    private ArrayList<ReminderData> mReminderDataList = new ArrayList<ReminderData> ();
    private StationListViewAdapter mStationListViewAdapter;
    private ListView mListView;
    /**
     * Null until a fix is cached or delivered; while null, any distance choice is accepted without
     * a distance check.
     */
    private Location mLocation;
    private AbLocationClient mLocationClient;
    
    /**
     * Only the "submit" action id leads to a submit; the listener is registered each time the
     * enabled submit button is added.
     */
    private OnActionClickListener mOnActionClickListener = new OnActionClickListener() {
        
        @Override
        public void onClickAction(String id, int position) {
            if ("submit".equals(id)) {
                onSubmitClick();
            }
        }
    };
    
    /**
     * Only onReceiveLocation acts: it stores the fix for the popup's distance check.
     */
    private LocatorListener mLocationListener = new LocatorListener() {

        @Override
        public void onReceiveLocation(Location location, Locator locator) {
            mLocation = location;
        }

        @Override
        public void onError() {

        }

        @Override
        public void onReceiveAddress(Location location, Address address) {

        }
    };
    
    /**
     * If getLastNonConfigurationInstance returns one of these, initStateHolder reuses it instead
     * of reading the intent.
     */
    public static class StateHolder {
        public BusData busData;
        public String lineName;
        public String lineHash;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_reminder_input);
        setTitle(R.string.reminder_set);
        // Starts with the cached fix; only when there is none is a request made, with the result
        // arriving later through mLocationListener.
        mLocationClient = AbbusApplication.getInstance().getLocationClient();
        mLocation = mLocationClient.getLastLocation();
        if (mLocation == null) {
            mLocationClient.requestAddress(mLocationListener);
        }
        // Without a StateHolder there is nothing to show, so the activity finishes and skips all
        // setup.
        if (!initStateHolder()) {
            finish();
        } else {
            if (mIsFromLineReminderActivity) {
                //如果是从LineReminderActivity进入，根据intent数据初始化
                initReminderDataByIntentData();
            } else {
                //否则根据数据查询初始化
                queryLineReminderInProgress();
            }
            //用于判断数据是否改变
            mPrimitiveReminderDataList = (ArrayList<ReminderData>) ArrayUtils.deepCopyList(mReminderDataList);
            // findView must run before ensureUi, which sets the adapter on mListView.
            findView();
            ensureUi();
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
       
    }
    
    /**
     * Returns true whenever a StateHolder is available. On the retained path
     * mIsFromLineReminderActivity is not read and stays false. On the intent path, any extra that
     * is absent leaves its field null.
     */
    private boolean initStateHolder() {
        boolean result = false;
        Object retained = getLastNonConfigurationInstance();
        if (retained != null && retained instanceof StateHolder) {
            mStateHolder = (StateHolder) retained;
            result = true;
        } else {
            Intent intent = getIntent();
            if (intent == null || intent.getExtras() == null) {
                return result;
            }
            mIsFromLineReminderActivity = intent.getBooleanExtra(EXTRA_IS_FROM_LINEREMINDERACTIVITY, false);
            mStateHolder = new StateHolder();
            mStateHolder.busData = intent.getParcelableExtra(EXTRA_BUSDATA);
            mStateHolder.lineName = intent.getStringExtra(EXTRA_LINE_NAME);
            mStateHolder.lineHash = intent.getStringExtra(EXTRA_LINE_HASH);
            result = true;
        }
        return result;
    }
    
    //查询当前线路下所有进行中的提醒
    private void queryLineReminderInProgress() {
        // Asks for in-progress reminders with this line hash and type 1. When there are no rows,
        // the list stays empty and the flag stays true.
        ReminderManager reminderManager = AbbusApplication.getInstance().getReminderManager();
        Cursor cursor = reminderManager.queryInProgressReminderByHashAndType(mStateHolder.lineHash, 1);
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) cursor.close();
            return;
        }
        // A stored reminder exists, so the screen edits it rather than creating one.
        mIsFirstSetReminderFlag = false;
        cursor.moveToFirst();
        ReminderInfo reminder = null;
        // Walks every row but keeps only the last; with three rows, only the third becomes a
        // ReminderData.
        while (!cursor.isAfterLast()) {
            reminder = ReminderInfo.createFromCursor(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        initReminderDataByDatabaseData(reminder);
    }
    
    //根据查询数据初始化
    private void initReminderDataByDatabaseData(ReminderInfo reminderInfo) {
        // Copies the stored reminder's fields one-to-one. Adding the object to the list before
        // filling it is fine, because the list holds the same reference.
        ReminderData reminderData = new ReminderData();
        mReminderDataList.add(reminderData);
        reminderData.setAddTime(reminderInfo.mCreated);
        reminderData.setLineName(reminderInfo.mDescription);
        reminderData.setHash(reminderInfo.mHash);
        reminderData.setStations(reminderInfo.mStations);
        reminderData.setStopName(reminderInfo.mTitle);
        reminderData.setCoordLat(reminderInfo.mLatE6);
        reminderData.setCoordLong(reminderInfo.mLngE6);
        reminderData.setState(reminderInfo.mState);
        reminderData.setNotifyDistance(reminderInfo.mNotifyDistance);
        reminderData.setType(reminderInfo.mType);
        reminderData.setStationType(reminderInfo.mStationType);
        reminderData.setState(reminderInfo.mState);
    }
    
    //根据intent数据初始化
    private void initReminderDataByIntentData() {
        // New reminder for the intent's stop, using the current time and defaults: state 1, notify
        // distance REMINDER_DISTANCE[1], type 1 and station type 1.
        ReminderData reminderData = new ReminderData();
        mReminderDataList.add(reminderData);
        reminderData.setAddTime(System.currentTimeMillis());
        reminderData.setLineName(mStateHolder.lineName);
        reminderData.setHash(mStateHolder.lineHash);
        reminderData.setStations("0站");
        reminderData.setStopName(mStateHolder.busData.getName());
        //换算
        try {
            // The decoded array is read with index 0 as longitude and index 1 as latitude,
            // matching the input order. Each value is scaled by 1e6 and truncated to int, so
            // 116.397128 becomes 116397128. If decoding throws, no coordinates are set.
            CoorTrans coor = new CoorTrans();
            double[] coords = coor.decode(new String[] {
                    mStateHolder.busData.mGeolong, mStateHolder.busData.mGeolat
            });
            reminderData.setCoordLat((int) (coords[1] * 1e6));
            reminderData.setCoordLong((int) (coords[0] * 1e6));
        } catch (Exception e) {}
        reminderData.setState(1);
        reminderData.setNotifyDistance(AbbusSettings.REMINDER_DISTANCE[1]);
        reminderData.setType(1);
        reminderData.setStationType(1);
        // Looks for an identical stored reminder. If one is found, the screen becomes an edit and
        // the last row's state and notify distance replace the defaults; otherwise the defaults
        // and the true flag remain.
        Cursor cursor = AbbusApplication.getInstance().getReminderManager().queryAssignReminder(reminderData);
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) cursor.close();
            return;
        }
        mIsFirstSetReminderFlag = false;
        cursor.moveToFirst();
        ReminderInfo reminderInfo = null;
        while (!cursor.isAfterLast()) {
            reminderInfo = ReminderInfo.createFromCursor(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        reminderData.setState(reminderInfo.mState);
        reminderData.setNotifyDistance(reminderInfo.mNotifyDistance);
    }
    
    private void findView() {
        mListView = (ListView) findViewById(R.id.list);
    }
    
    /**
     * A new reminder gets an enabled submit button straight away. An existing one starts with the
     * disabled icon until refreshRightActionIcon sees a change.
     */
    private void ensureUi() {
        if (mIsFirstSetReminderFlag) {
            addActionBarButton("submit", R.drawable.icon_submit);
            setOnActionClickListener(mOnActionClickListener);
        } else {
            adDdisabledActionBarButton(R.drawable.icon_submit_disabled);
        }
        mStationListViewAdapter = new StationListViewAdapter ();
        mListView.setAdapter(mStationListViewAdapter);
    }
    
    //提交
    private void onSubmitClick() {
        // An empty list means no stored reminder was found, so there is nothing to save.
        if (mReminderDataList.isEmpty()) {
            return;
        }
        ReminderData reminderData = mReminderDataList.get(0);
        // A new reminder whose state is -1 is refused with a failure toast. Otherwise the whole
        // list goes to ReminderUtils.addReminder, the toast distinguishes set from altered, and
        // the activity closes.
        if (mIsFirstSetReminderFlag && reminderData.getState() == -1) {
            UIUtils.showShortToast(this, R.string.reminder_set_fail);
        } else if (mReminderDataList.size() > 0) {
            ReminderUtils.addReminder(mReminderDataList);
            if (mIsFirstSetReminderFlag) {
                UIUtils.showShortToast(this, R.string.reminder_set_success);
            } else {
                UIUtils.showShortToast(this, R.string.reminder_alter_success);
            }
            finish();
        }
    }
    
    /**
     * Runs after each accepted distance choice. Only for edits does the button toggle: enabled
     * while state or distance differs from the baseline, disabled again once they match. New
     * reminders keep the enabled button from ensureUi.
     */
    private void refreshRightActionIcon() {
        isReminderDataHasChange();
        if (!mIsFirstSetReminderFlag) {
            if (isReminderDataHasChange()) {
                addActionBarButton("submit", R.drawable.icon_submit);
                setOnActionClickListener(mOnActionClickListener);
            } else {
                adDdisabledActionBarButton(R.drawable.icon_submit_disabled);
            }
        }
    }
    
    //判断数据是否改变
    private boolean isReminderDataHasChange() {
        // Compares only state and notify distance, index by index. An empty or size-mismatched
        // baseline counts as no change. Example: baseline state 1 with distance d, current state 0
        // with distance d gives true.
        if (mPrimitiveReminderDataList == null || mPrimitiveReminderDataList.size() <= 0 
                || mPrimitiveReminderDataList.size() != mReminderDataList.size()) {
            return false;
        }
        for (int i = 0; i < mPrimitiveReminderDataList.size(); i++) {
            ReminderData primitiveReminderData = mPrimitiveReminderDataList.get(i);
            ReminderData reminderData = mReminderDataList.get(i);
            if (primitiveReminderData.getState() != reminderData.getState() 
                    || primitiveReminderData.getNotifyDistance() != reminderData.getNotifyDistance()) {
                return true;
            }
        }
        return false;
    }
    
    
    /**
     * The action bar back button takes the same path as the hardware back key.
     */
    @Override
    protected void onActionBarBack() {
        dealBack();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so unsaved edits go through dealBack instead of closing
        // directly; other keys fall through.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            dealBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    
    private void dealBack() {
        if (isReminderDataHasChange()) {
            showEnsureBackDialog();
        } else {
            finish();
        }
    }

    /**
     * The neutral button only dismisses the dialog. The positive button finishes the activity
     * without saving the edits.
     */
    private void showEnsureBackDialog() {
        new AlertDialog.Builder(this).setMessage("您的修改未提交，确定要放弃修改？")
                .setNeutralButton("否", null)
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                }).show();
    }
    
    /**
     * One row per entry of mReminderDataList; it also hosts the distance popup, whose fields are
     * replaced each time the popup opens.
     */
    private class StationListViewAdapter extends BaseAdapter {
        
        private PopupWindow mPopupWindow;
        private ListView mPopupWindowLv;
        private PopupWindowListViewAdapter mAdapter;
        
        @Override
        public int getCount() {
            return mReminderDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mReminderDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are inflated only when there is no recycled view; every field is set again
                // below, so reused rows show current data.
                convertView = getLayoutInflater().inflate(R.layout.list_item_reminder_input, null);
            }
            ReminderData reminderData = mReminderDataList.get(position);
            ImageView reminderIconIv = (ImageView) convertView.findViewById(R.id.reminderIconIv);
            reminderIconIv.setImageResource(R.drawable.icon_reminder_end);
            TextView stationTv = (TextView) convertView.findViewById(R.id.stationTv);
            stationTv.setText(reminderData.getStopName());
            TextView lineTv = (TextView) convertView.findViewById(R.id.lineTv);
            lineTv.setText(reminderData.getLineName());
            TextView distanceTv = (TextView) convertView.findViewById(R.id.distanceTv);
            // The label defaults to REMINDER_DISTANCE_DES[1]. State 1 replaces it with the notify
            // distance in metres and state 0 with REMINDER_DISTANCE_DES[3]; any other state keeps
            // the default.
            distanceTv.setText(AbbusSettings.REMINDER_DISTANCE_DES[1]);
            if (reminderData.getState() == 1) {
                distanceTv.setText("提前" + reminderData.getNotifyDistance() + "米");
            } else if (reminderData.getState() == 0) {
                distanceTv.setText(AbbusSettings.REMINDER_DISTANCE_DES[3]);
            }
            // The row's ReminderData rides on the label's tag, so the click edits that exact
            // object.
            distanceTv.setTag(reminderData);
            distanceTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReminderData reminderData = (ReminderData) v.getTag();
                    popupSelectDistanceWindow (v, reminderData);
                }
            });
            return convertView;
        }
        
        /**
         * Builds a fresh ListView and PopupWindow on every tap: 300 px wide, focusable, with a
         * transparent background, dropped down under the tapped label.
         */
        private void popupSelectDistanceWindow(View referenceView, ReminderData reminderData) {
            if (referenceView != null) {
                mPopupWindowLv = new ListView(LineReminderInputActivity.this);
                mPopupWindowLv.setFadingEdgeLength(0);
                mPopupWindowLv.setDivider(null);
                mPopupWindowLv.setVerticalScrollBarEnabled(false);
                mAdapter = new PopupWindowListViewAdapter(referenceView);
                mPopupWindowLv.setAdapter(mAdapter);
                mPopupWindow = new PopupWindow(mPopupWindowLv,300,ViewGroup.LayoutParams.WRAP_CONTENT,true);
                mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
                mPopupWindow.showAsDropDown(referenceView, 0, 0);
                setPopupWindowLvOnItemClick(referenceView, reminderData);
            }
        }
        
        /**
         * The popup closes first. Picking the label already shown does nothing. The last option
         * sets state 0 with that option's distance. Any other option sets state 1, but when a
         * position is known, the choice is refused with a toast if the rounded straight-line
         * distance to the stop is at or below the chosen distance. At 450 m away, a 500 m option
         * is refused and a 300 m one accepted.
         */
        private void setPopupWindowLvOnItemClick(View referenceView, final ReminderData reminderData) {
            final TextView tv = (TextView)referenceView;
             mPopupWindowLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                 @Override
                 public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                     mPopupWindow.dismiss();
                     if (tv.getText().toString().trim().equals(AbbusSettings.REMINDER_DISTANCE_DES[position])) return;
                     if (position == AbbusSettings.REMINDER_DISTANCE_DES.length - 1) {
                         tv.setText(AbbusSettings.REMINDER_DISTANCE_DES[position]);
                         reminderData.setState(0);
                         reminderData.setNotifyDistance(AbbusSettings.REMINDER_DISTANCE[position]);
                         refreshRightActionIcon();
                     } else {
                         if (mLocation != null) {
                             float[] results = new float[1];
                             // Stored coordinates are degrees scaled by 1e6, so they are divided
                             // back; results[0] receives the distance in metres.
                             Location.distanceBetween(mLocation.getLatitude(), mLocation.getLongitude(),
                                     reminderData.getCoordLat() / 1E6, reminderData.getCoordLong() / 1E6, results);
                             // The "##0" pattern keeps no fraction digits, rounding half-even by
                             // default (180.5 becomes 180). Parsing the text back gives the int
                             // used in the comparison.
                             DecimalFormat fnum  = new DecimalFormat("##0");
                             String realityDistanceStr = fnum.format(results[0]);
                             int realityDistance = ParserUtils.parserInt(realityDistanceStr);
                             if (realityDistance <= AbbusSettings.REMINDER_DISTANCE[position]) {
                                 UIUtils.showShortToast(LineReminderInputActivity.this,
                                         "您距离提醒站" + realityDistance + "米，已小于设置距离");
                             } else {
                                 tv.setText(AbbusSettings.REMINDER_DISTANCE_DES[position]);
                                 reminderData.setState(1);
                                 reminderData.setNotifyDistance(AbbusSettings.REMINDER_DISTANCE[position]);
                                 refreshRightActionIcon();
                             }
                         } else {
                             tv.setText(AbbusSettings.REMINDER_DISTANCE_DES[position]);
                             reminderData.setState(1);
                             reminderData.setNotifyDistance(AbbusSettings.REMINDER_DISTANCE[position]);
                             refreshRightActionIcon();
                         }
                     }
                 }
            });
        }
        
        
    }
    
    /**
     * Lists every REMINDER_DISTANCE_DES entry, greying the one equal to the tapped label's current
     * text.
     */
    private class PopupWindowListViewAdapter extends BaseAdapter {

        private View mReferenceView;
        
        public PopupWindowListViewAdapter(View referenceView) {
            mReferenceView = referenceView;
        }
        
        @Override
        public int getCount() {
            return AbbusSettings.REMINDER_DISTANCE_DES.length;
        }

        @Override
        public Object getItem(int position) {
            return AbbusSettings.REMINDER_DISTANCE_DES[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_item_popupwindow, null);
            }
            TextView itemTv = (TextView) convertView.findViewById(R.id.itemTv);
            // The colour is reset to black first because recycled rows may still be grey.
            itemTv.setTextColor(Color.BLACK);
            if (((TextView)mReferenceView).getText().toString().equals(AbbusSettings.REMINDER_DISTANCE_DES[position])) {
                itemTv.setTextColor(Color.GRAY);
            }
            itemTv.setText(AbbusSettings.REMINDER_DISTANCE_DES[position]);
            return convertView;
        }
        
    }
    
}
