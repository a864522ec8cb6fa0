/*
 * Serves as the base for station real-time screens. It holds view and state fields for subclasses
 * and ties the broadcast receiver of an OfflineDataInitBroadcastHelper to the activity lifetime:
 * the receiver is registered after super.onCreate and unregistered before super.onDestroy.
 */
package com.draronia.abbus.app.baseactivity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draronia.abbus.offlinedata.OfflineDataInitBroadcastHelper;
import com.draronia.abbus.station.Station;
import com.draronia.abbus.station.StationList;
import com.draronia.abbus.types.RealDataCallBackParams;
import com.draronia.common.widget.IndicatorViewPager;

public class BaseStatoinRealTimeDataActivity extends BaseActivity {
    /**
     * 配置数据的Holder类
     * 
     */
    public static class StateHolder {
        public StationList stationlist;
        public Station station;
        /**
         * getCurrent reads the entry at this index, so it must lie within stationlist.stationlist.
         */
        public int index;

        public Station getCurrent() {
            return stationlist.stationlist.get(index);
        }
    }

    protected IndicatorViewPager mViewPager;
    protected StateHolder mStateHolder;
    protected BaseAdapter mAataper;
    protected ProgressDialog mProgressDialog = null;
    protected RealDataCallBackParams mRealDataCBParams;
    protected LinearLayout mIsRereshingLl;
    protected TextView mRefreshResultMessageTv;
    private OfflineDataInitBroadcastHelper mOfflineDataInitBroadcastHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerOfflineDataInitBroadcastHelper();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before super.onDestroy, mirroring its registration after
        // super.onCreate.
        unregisterOfflineDataInitBroadcastHelper();
        super.onDestroy();
    }

    private void registerOfflineDataInitBroadcastHelper() {
        // A new helper bound to this activity is created on each onCreate, and its receiver is
        // registered at once.
        mOfflineDataInitBroadcastHelper = new OfflineDataInitBroadcastHelper(this);
        mOfflineDataInitBroadcastHelper.regBroadcastReceiver();
    }

    private void unregisterOfflineDataInitBroadcastHelper() {
        if (null != mOfflineDataInitBroadcastHelper) {
            mOfflineDataInitBroadcastHelper.unregBroadcastReceiver();
        }
    }
}
