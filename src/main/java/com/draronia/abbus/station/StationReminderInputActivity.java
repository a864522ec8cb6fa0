/*
 * Lets the user set or edit an arrival reminder for one bus station passed in through the
 * launching intent. onCreate builds a single ReminderData from the station, replaces its state and
 * distance with those of any stored reminder, and keeps a deep copy as the baseline. The list
 * adapter shows that one row and opens a popup of distance choices that change it in place.
 * Comparing the edited list with the baseline decides whether the submit button is enabled in edit
 * mode and whether leaving asks for confirmation. A location, taken at start or delivered later by
 * the listener, is used to reject distances the user is already within.
 */
package com.draronia.abbus.station;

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
import com.draronia.abbus.georeminder.ReminderUtils;
import com.draronia.abbus.types.Address;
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

public class StationReminderInputActivity extends BaseActivity {
    /**
     * Intent extra keys; both must be present or initStateHolder fails and onCreate finishes the
     * activity.
     */
    public static final String EXTRA_STATION = "EXTRA_STATION";
    public static final String EXTRA_STATION_HASH = "EXTRA_STATION_HASH";
    
    private AbLocationClient mLocationClient;
    /**
     * Device position for the distance check in the popup; it may stay null, in which case any
     * distance choice is accepted.
     */
    private Location mLocation;

    private ListView mListView;
    private StationListViewAdapter mStationListViewAdapter;
    
    private StateHolder mStateHolder;
    
    /**
     * Deep copy of mReminderDataList taken right after initReminderData, before any user edit; it
     * is the baseline for isReminderDataHasChange.
     */
    private ArrayList<ReminderData> mPrimitiveReminderDataList = new ArrayList<ReminderData>();
    /**
     * Working list that the adapter, the popup and onSubmitClick all read; initReminderData adds
     * its single entry.
     */
    private ArrayList<ReminderData> mReminderDataList = new ArrayList<ReminderData>();
    /**
     * Stays true unless initReminderData finds a stored reminder for this station; false means
     * edit mode, where submit starts disabled and refreshRightActionIcon toggles it.
     */
    private boolean mIsFirstSetReminderFlag = true;
    
    /**
     * Only the "submit" tag leads to onSubmitClick; other tags are ignored.
     */
    private OnActionClickListener mOnActionClickListener = new OnActionClickListener() {
        @Override
        public void onClickAction(String tag, int index) {
            if("submit".equals(tag)) {
                //提交
                onSubmitClick();
            }
        }
    };
    
    /**
     * Only the location callback does anything: it stores the fix for later distance checks. The
     * address and error callbacks are empty.
     */
    private LocatorListener mLocationListener = new LocatorListener() {
        
        @Override
        public void onReceiveLocation(Location location, Locator locator) {
            mLocation = location;
        }
        
        @Override
        public void onReceiveAddress(Location location, Address address) {
            
        }
        
        @Override
        public void onError() {
            
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here: initStateHolder must succeed before initReminderData reads the
        // station, the copy must be taken before any edit so it holds the loaded values, and
        // findView must run before ensureUi sets the adapter on mListView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_reminder_input);
        setTitle(R.string.reminder_set);
        
        if(!initStateHolder()){
            finish();
            
        }else{
            mLocationClient = AbbusApplication.getInstance().getLocationClient();
            mLocation = mLocationClient.getLastLocation();
            if(mLocation==null){//如果获取位置为空，则申请位置，为距离的设置做准备
                // The fix arrives later through mLocationListener, so a distance picked before
                // then skips the distance check.
                AbbusApplication.getInstance().getLocationClient().requestAddress(mLocationListener);
            }
            
            initReminderData();
            mPrimitiveReminderDataList = (ArrayList<ReminderData>)ArrayUtils.deepCopyList(mReminderDataList);
            findView();
            ensureUi();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * Returns true when a StateHolder is available. It prefers one retained across a configuration
     * change; otherwise it builds one from the intent, which needs both extras. With neither
     * source it returns false and leaves mStateHolder unset.
     */
    private boolean initStateHolder() {
        boolean result = false;
        final Object lastInstance = this.getLastNonConfigurationInstance();
        if(lastInstance != null && (lastInstance instanceof StateHolder)) {
            this.mStateHolder = (StateHolder) lastInstance;
            result = true;
            
        } else {
            final Intent intent = this.getIntent();
            if(intent != null && intent.getExtras() != null && intent.getExtras().containsKey(EXTRA_STATION) && intent.getExtras().containsKey(EXTRA_STATION_HASH)) {
                this.mStateHolder = new StateHolder();
                this.mStateHolder.station = (Station)intent.getParcelableExtra(EXTRA_STATION);
                this.mStateHolder.stationHash = intent.getStringExtra(EXTRA_STATION_HASH);
                result = true;
            }
        }

        return result;
    }
    
    /**
     * Builds the default reminder for the station: distance reminder (state 1) at
     * REMINDER_DISTANCE[1], then overrides state and distance from a stored reminder if one
     * exists.
     */
    private void initReminderData() {
        ReminderData reminderData = new ReminderData();
        mReminderDataList.add(reminderData);
        
        reminderData.setAddTime(System.currentTimeMillis());
        reminderData.setLineName("未知路线");
        reminderData.setHash(mStateHolder.stationHash);
        reminderData.setStations("0站");
        reminderData.setStopName(mStateHolder.station.mStationName);
        
        try {
            // The station xy is a comma-separated string decoded by CoorTrans into two doubles;
            // index 0 becomes longitude and index 1 latitude, each scaled by 1E06 and truncated to
            // int, e.g. 116.404 becomes 116404000. Any exception leaves the coordinates unset.
            if(!UIUtils.isXYEmpty(mStateHolder.station.xy)) {
                CoorTrans mCoorTrans = new CoorTrans();
                double[] pointXY = mCoorTrans.decode(mStateHolder.station.xy.split(","));
                
                reminderData.setCoordLat((int)(pointXY[1]*1E06));
                reminderData.setCoordLong((int)(pointXY[0]*1E06));
            }
            
        } catch (Exception e) {
        }
        
        reminderData.setState(1);//设置提醒的状态，默认为距离提醒
        reminderData.setNotifyDistance(AbbusSettings.REMINDER_DISTANCE[1]);//设置默认提醒距离
        reminderData.setType(2);
        reminderData.setStationType(1);
        
        // If the query returns rows, the loop walks to the last row, so that row's state and
        // distance win and the screen switches to edit mode. The cursor is closed whether or not
        // rows came back.
        Cursor cursor = AbbusApplication.getInstance().getReminderManager().queryAssignReminder(reminderData);
        if(cursor!=null&&cursor.getCount()>0){//说明已经设置
            mIsFirstSetReminderFlag = false;
            
            cursor.moveToFirst();
            ReminderInfo reminderInfo = null;
            while(!cursor.isAfterLast()) {
                reminderInfo = ReminderInfo.createFromCursor(cursor);
                cursor.moveToNext();
            }
            reminderData.setState(reminderInfo.mState);
            reminderData.setNotifyDistance(reminderInfo.mNotifyDistance);
        }
        if(cursor!=null) {
            cursor.close();
        }
    }
    
    private void findView() {
        mListView = (ListView) findViewById(R.id.list);
    }

    private void ensureUi() {
        // On a first set the submit button is active at once; in edit mode it starts disabled
        // because nothing differs from the baseline yet.
        if(mIsFirstSetReminderFlag) {
            addActionBarButton("submit", R.drawable.icon_submit);
            setOnActionClickListener(mOnActionClickListener);  
            
        } else {
            adDdisabledActionBarButton(R.drawable.icon_submit_disabled);
        }
        
        mStationListViewAdapter = new StationListViewAdapter();
        mListView.setAdapter(mStationListViewAdapter);
    }
    
    /**
     * Saves the whole working list through ReminderUtils.addReminder and closes the screen. A
     * first set whose state is -1 is refused with a failure toast; the success toast text differs
     * between a first set and an edit.
     */
    private void onSubmitClick() {//提交提醒
        ReminderData reminderData = mReminderDataList.get(0);
        
        if(mIsFirstSetReminderFlag&&reminderData.getState()==-1){
            UIUtils.showShortToast(this, R.string.reminder_set_fail);
        }else{
            if(mReminderDataList.size()>0) {
                ReminderUtils.addReminder(mReminderDataList);
                
                if(mIsFirstSetReminderFlag){
                    UIUtils.showShortToast(this, R.string.reminder_set_success);
                    
                }else{
                    UIUtils.showShortToast(this, R.string.reminder_alter_success);
                }
                finish();
            }
        }
    }
    
    /**
     * Acts only in edit mode, swapping between the active and disabled submit button depending on
     * whether state or distance differs from the baseline; on a first set the button stays active.
     */
    private void refreshRightActionIcon() {//刷新右上角提交按钮的状态
        isReminderDataHasChange();
        if(!mIsFirstSetReminderFlag) {//只有修改的时候才需要刷新
            if(isReminderDataHasChange()) {//如果有改变，按钮可点击
                addActionBarButton("submit", R.drawable.icon_submit);
                setOnActionClickListener(mOnActionClickListener);  
                
            } else {//灰色无法点击
                adDdisabledActionBarButton(R.drawable.icon_submit_disabled);
            }
        }
    }
    
    /**
     * Compares only state and notify distance, entry by entry; other fields are ignored. A null or
     * empty baseline, or one whose size differs from the working list, counts as no change.
     */
    private boolean isReminderDataHasChange() {
        if(mPrimitiveReminderDataList!=null
                &&mPrimitiveReminderDataList.size()>0
                &&mPrimitiveReminderDataList.size()==mReminderDataList.size()) {
            for(int i=0;i<mPrimitiveReminderDataList.size();i++) {
                ReminderData primitiveReminderData = mPrimitiveReminderDataList.get(i);
                ReminderData ensureReminderData = mReminderDataList.get(i);
                
                if((primitiveReminderData.getState()!=ensureReminderData.getState())
                        ||(primitiveReminderData.getNotifyDistance()!=ensureReminderData.getNotifyDistance())) {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    @Override
    protected void onActionBarBack() {
        dealBack();
    }
    
    //返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // The back key is handled on ACTION_DOWN through dealBack and consumed; every other key
        // goes to the base class.
        if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            dealBack();
            result = true;
        }
        
        if(!result) {
            result = super.onKeyDown(keyCode, event);
        }
        
        return result;
    }
    
    /**
     * Shared by the hardware back key and the action bar back button: confirm only when state or
     * distance changed, otherwise close at once.
     */
    private void dealBack() {
        if(isReminderDataHasChange()) {
            showEnsureBackDialog();
        } else {
            finish();
        }
    }
    
    //显示模态对话框，点击返回按钮时，如果提醒数据修改了，提示未提交的信息将会丢失
    private void showEnsureBackDialog() {
        // The neutral "否" button has no listener, so it only dismisses the dialog and the user
        // stays on the screen.
        new AlertDialog.Builder(StationReminderInputActivity.this)
        .setMessage("您的修改未提交，确定要放弃修改？")
        
        .setNeutralButton("否", null) 
        .setPositiveButton("是", new DialogInterface.OnClickListener() { 
           @Override
           public void onClick(DialogInterface dialog, int whichButton) {
                StationReminderInputActivity.this.finish(); 
           } 
           })
        .show();
    }
    
    /**
     * Adapter over mReminderDataList. The popup fields below are replaced on every tap of a
     * distance label, and each new popup is bound to the tapped label.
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
            if(convertView==null) {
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
            // The label starts as description index 1, the same index as the default distance in
            // initReminderData. State 1 replaces it with the stored distance, e.g. 500 gives
            // "提前500米", and state 0 uses description index 3; any other state keeps the default
            // label.
            distanceTv.setText(AbbusSettings.REMINDER_DISTANCE_DES[1]);
            if(reminderData.getState()==1) {
                distanceTv.setText("提前" + reminderData.getNotifyDistance() + "米");
            } else if(reminderData.getState()==0) {
                distanceTv.setText(AbbusSettings.REMINDER_DISTANCE_DES[3]);
            }
            
            // The row's ReminderData rides in the tag so the click handler edits that exact
            // object.
            distanceTv.setTag(reminderData);
            distanceTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReminderData reminderData = (ReminderData) v.getTag();
                    popupSelectDistanceWindow(v, reminderData);
                }
            }); 
            
            return convertView;
        }
        
        //弹出提醒选择框
        private void popupSelectDistanceWindow(View view, ReminderData reminderData) {
            if(view!=null) {
                mPopupWindowLv = new ListView(StationReminderInputActivity.this);
                mPopupWindowLv.setFadingEdgeLength(0);
                mPopupWindowLv.setDivider(null);
                mPopupWindowLv.setVerticalScrollBarEnabled(false);
                
                mAdapter = new PopupWindowListViewAdapter(view);
                mPopupWindowLv.setAdapter(mAdapter);
                
                // A fixed 300 px wide, focusable popup with a transparent background, shown just
                // below the tapped label.
                mPopupWindow = new PopupWindow(mPopupWindowLv, 300,ViewGroup.LayoutParams.WRAP_CONTENT, true);
                mPopupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                mPopupWindow.showAsDropDown(view, 0, 0);
                
                // The item listener is attached after showing; it uses mPopupWindow and
                // mPopupWindowLv, so it always acts on the popup just created.
                setPopupWindowLvOnItemClick(view, reminderData);
            }
        }
        
        private void setPopupWindowLvOnItemClick(View view, final ReminderData reminderData) {
            final TextView tv = (TextView)view;
            
            mPopupWindowLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    mPopupWindow.dismiss();
                    
                    // Picking the label already shown only dismisses the popup. The last option
                    // sets state 0 whatever the location. Any other option sets state 1, but when
                    // a location is known the straight-line distance to the station must exceed
                    // the chosen distance: 320 m away with 500 m chosen gives a toast and leaves
                    // the reminder unchanged.
                    if(!tv.getText().toString().trim().equals(AbbusSettings.REMINDER_DISTANCE_DES[position])) {
                        if(position==AbbusSettings.REMINDER_DISTANCE_DES.length-1) {//最后一项就是到站时提醒
                            tv.setText(AbbusSettings.REMINDER_DISTANCE_DES[position]);
                            reminderData.setState(0);//设置提醒的状态，到站提醒
                            reminderData.setNotifyDistance(AbbusSettings.REMINDER_DISTANCE[position]);
                            
                            refreshRightActionIcon();
                        } else {//如果是其他选项，进行当前位置与提醒站距离的判断，如果实际距离不大于设置距离则不进行设置，否则可以设置
                            if(mLocation!=null) {
                                float[] results = new float[1];
                                Location.distanceBetween(mLocation.getLatitude(), 
                                        mLocation.getLongitude(), 
                                        (double)reminderData.getCoordLat()/1E06, 
                                        (double)reminderData.getCoordLong()/1E06, 
                                        results);
                                // "##0" formats the float meters as a whole number, e.g. 320.6
                                // becomes "321", which is then parsed back to an int for the
                                // comparison.
                                DecimalFormat fnum = new DecimalFormat("##0");   
                                String realityDistanceStr=fnum.format(results[0]);
                                int realityDistance = ParserUtils.parserInt(realityDistanceStr);
                                if(realityDistance<=AbbusSettings.REMINDER_DISTANCE[position]) {
                                    UIUtils.showShortToast(StationReminderInputActivity.this, "您距离提醒站" + realityDistance + "米，已小于设置距离");
                                } else {
                                    tv.setText(AbbusSettings.REMINDER_DISTANCE_DES[position]);
                                    reminderData.setState(1);//设置提醒的状态，距离提醒
                                    reminderData.setNotifyDistance(AbbusSettings.REMINDER_DISTANCE[position]);//设置提醒的距离
                                    
                                    refreshRightActionIcon();
                                }
                            } else {
                                tv.setText(AbbusSettings.REMINDER_DISTANCE_DES[position]);
                                reminderData.setState(1);//设置提醒的状态，距离提醒
                                reminderData.setNotifyDistance(AbbusSettings.REMINDER_DISTANCE[position]);//设置提醒的距离
                                
                                refreshRightActionIcon();
                            }
                        }
                    }
                }
            });
        }
    }
    
    /**
     * Lists every entry of REMINDER_DISTANCE_DES; the entry equal to the anchor label's current
     * text is drawn gray to mark the present choice.
     */
    private class PopupWindowListViewAdapter extends BaseAdapter {
        private View mReferenceView;
        
        public PopupWindowListViewAdapter(View referenceView) {
            super();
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
            if(convertView==null) {
                convertView = getLayoutInflater().inflate(R.layout.list_item_popupwindow, null);
            }
            
            TextView tv = (TextView) convertView.findViewById(R.id.itemTv);
            // The colour is reset to black first because a recycled row may still be gray from an
            // earlier position.
            tv.setTextColor(Color.BLACK);
            TextView referenceTv = (TextView)mReferenceView;
            if(referenceTv.getText().toString().equals(AbbusSettings.REMINDER_DISTANCE_DES[position])) {
                tv.setTextColor(Color.GRAY);//灰色字体
            } 
            tv.setText(AbbusSettings.REMINDER_DISTANCE_DES[position]);
            
            return convertView;
        }
    }
    
    /**
     * Holds the station and its hash; initStateHolder takes it from the last non-configuration
     * instance or builds it from the intent extras.
     */
    public static class StateHolder {//默认参数的类
        public Station station;
        public String stationHash;
    }
}
