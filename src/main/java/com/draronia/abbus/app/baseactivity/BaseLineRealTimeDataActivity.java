/*
 * Holds the views and state that real-time bus screens share, for subclasses of BaseActivity; it
 * adds fields only and no behaviour of its own.
 */
package com.draronia.abbus.app.baseactivity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.support.v4.view.ViewPager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draronia.abbus.line.LineList;
import com.draronia.abbus.types.RealDataCallBackParams;

/**
 * 公交实时信息处理（公交站和公交路线）
 *
 */
public class BaseLineRealTimeDataActivity extends BaseActivity {
    
    /**
     * Groups the selected line name, its BusLine and an index; getCurrent returns busLine as
     * stored, so it is null until set.
     */
    public static class StateHolder {
        public String line;
        public LineList.BusLine busLine;
        public int index;
        
        public LineList.BusLine getCurrent() {
            return busLine;
        }
    }
    
    protected TextView mRefreshResultMessageTv;
    protected RealDataCallBackParams mRealDataCBParams;
    protected TextView mLastCarTv;
    protected ViewPager mViewPager;
    protected LinearLayout mIsRereshingLl;
    protected BaseAdapter mAataper;
    protected StateHolder mStateHolder;
    protected Activity mChildActivity;
    /**
     * Null until a subclass creates the dialog; mIsLineNoRealData likewise starts false.
     */
    protected ProgressDialog mProgressDialog = null;
    protected boolean mIsLineNoRealData = false;
}
