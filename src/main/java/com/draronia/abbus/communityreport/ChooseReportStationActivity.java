/*
 * Shows the stations of one bus line as a list and returns the tapped station to the caller. The
 * line arrives as a parcelable intent extra and is kept in a StateHolder that survives
 * configuration changes. initData either splits the line's space-separated station names right
 * away or, when none came with the line, starts a LineCoordTask for the current city and line
 * name. The task's listener replaces the held line with the first search hit and rebuilds the
 * list, or shows the failure view. Tapping any row but the last finishes with RESULT_OK and the
 * station name.
 */
package com.draronia.abbus.communityreport;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draronia.abbus.app.baseactivity.BaseActivity;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.line.LineCoordTask;
import com.draronia.abbus.line.LineList;
import com.draronia.abbus.line.LineSearchResult;
import com.draronia.common.task.ProgressDialogTaskListener;

/**
 * 选择上报站点的列表
 */
public class ChooseReportStationActivity extends BaseActivity {

    /**
     * Intent key under which callers pass the LineList.BusLine whose stations are listed.
     */
    public static final String EXTRA_LINE_DETAIL_BUSLINE = "EXTRA_LINE_DETAIL_BUSLINE";
    /** normal ui */
    private LinearLayout mNormalLl;

    /** choose transferstation */
    private ListView mChooseTransferStationLv;
    private TransferStationListViewAdapter mTransferStationListViewAdapter;
    private RelativeLayout mFailContentView;

    /**
     * The running line lookup, if any; it is kept so that a new request or onDestroy can cancel
     * it.
     */
    private LineCoordTask mGetLineCoordTask;

    /**
     * Holds the bus line and its split stations; the same object is handed back through
     * onRetainNonConfigurationInstance, so rotation keeps the data without a new request.
     */
    private StateHolder mStateHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_report_station);
        setTitle(R.string.choose_transfer_station);
        // Views are looked up before the state is restored, because initData may build the list
        // adapter or switch between the success and failure views straight away.
        findView();

        if (!initStateHolder()) {
            finish();
        } else {
            initData();
        }
    }

    private boolean initStateHolder() {
        // Non-null only when the activity is recreated after a configuration change; on a first
        // launch the line is read from the intent extra instead.
        Object retained = getLastNonConfigurationInstance();
        // recover ui
        if (retained != null && retained instanceof StateHolder) {
            mStateHolder = (StateHolder) retained;
        } else {

            Intent intent = getIntent();

            mStateHolder = new StateHolder();
            mStateHolder.busLine = (LineList.BusLine) intent
                    .getParcelableExtra(EXTRA_LINE_DETAIL_BUSLINE);
        }
        return true;
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return mStateHolder;
    }

    @Override
    protected void onDestroy() {
        if (mGetLineCoordTask != null) {
            mGetLineCoordTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Does nothing when no line was passed. When station names are present, "A B C" splits on
     * single spaces into three entries, and two spaces in a row would yield an empty entry. When
     * names are missing, the line is fetched through LineCoordTask.
     */
    private void initData() {
        if (mStateHolder.busLine != null) {
            if (!TextUtils.isEmpty(mStateHolder.busLine.passDepotName)) {
                mStateHolder.busLine.passDepots = mStateHolder.busLine.passDepotName
                        .split(" ");
                ensureUi();
            } else {
                requestLine();
            }
        }
    }

    private void findView() {
        mNormalLl = (LinearLayout) findViewById(R.id.normalLl);

        mChooseTransferStationLv = (ListView) findViewById(R.id.chooseTransferStationLv);
        mFailContentView = (RelativeLayout) findViewById(R.id.failContentView);
    }

    private void ensureUi() {
        ensureChooseTransferStationLvUi();
    }

    private void ensureChooseTransferStationLvUi() {
        // A fresh adapter is set each time, so the list always reads the current passDepots array
        // from mStateHolder.
        mTransferStationListViewAdapter = new TransferStationListViewAdapter();
        mChooseTransferStationLv.setAdapter(mTransferStationListViewAdapter);
        mChooseTransferStationLv
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(
                            AdapterView<?> parent,
                            View view, int position, long id) {
                        reback(position);
                    }
                });
    }

    /**
     * Request line success UI.
     */
    private void showRequestLineSuccessView() {
        if (mNormalLl != null) {
            mNormalLl.setVisibility(View.VISIBLE);
        }
        if (mFailContentView != null) {
            mFailContentView.setVisibility(View.GONE);
        }
    }

    /**
     * Request line fail UI.
     */
    private void showRequestLineFailView() {
        if (mFailContentView != null) {
            mFailContentView.setVisibility(View.VISIBLE);
        }
        if (mNormalLl != null) {
            mNormalLl.setVisibility(View.GONE);
        }
    }

    /**
     * Reback the transfer station. The last station cannot be chosen.
     * 
     * @param position
     */
    private void reback(int position) {
        // The last index is ignored: with stations A, B, C a tap on C does nothing, while a tap on
        // B returns "B" under EXTRA_TRANSFER_STATION. The adapter greys out that last row to
        // match.
        if (position != mStateHolder.busLine.passDepots.length - 1) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("EXTRA_TRANSFER_STATION",
                    mStateHolder.busLine.passDepots[position]);
            this.setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }
    }

    /****************************** refresh data start *******************************/
    public void refresh(View view) {
        // Reruns the line request; the View parameter gives this method the click-handler
        // signature.
        requestLine();
    }

    /****************************** refresh data end ************************************/
    private void requestLine() {
        // Any earlier lookup is cancelled before a new one starts, so only one task is referenced
        // at a time.
        if (mGetLineCoordTask != null) {
            mGetLineCoordTask.cancel(true);
        }

        // The lookup is keyed by the city from the settings manager and the held line's busName;
        // the listener gets the get_line title and loading message for its progress dialog.
        mGetLineCoordTask = new LineCoordTask(new LineCoordTaskListener(
                ChooseReportStationActivity.this, R.string.get_line,
                R.string.loading), AbbusApplication.getInstance()
                .getSettingsManager().getCity(), mStateHolder.busLine.busName);
        mGetLineCoordTask.execute();
    }

    private class LineCoordTaskListener extends
            ProgressDialogTaskListener<LineSearchResult> {
        public LineCoordTaskListener(Activity act, int titleId,
                int messageResId) {
            super(act, titleId, messageResId);
        }

        @Override
        protected void processResult(LineSearchResult result) {
            // Both state 200 and state 0 count as success; any other state leaves the current view
            // unchanged.
            if (result.mHttpResult.getState() == 200 || result.mHttpResult.getState() == 0) {
                if (result.mData != null
                        && result.mData.linelist.size() != 0) {
                    showRequestLineSuccessView();

                    // Only the first line in the result is used. Its passDepotName decides the
                    // outcome: if it is empty the failure view is shown, otherwise initData splits
                    // it into passDepots and the list is rebuilt.
                    mStateHolder.busLine = result.mData.linelist.get(0);
                    if (TextUtils.isEmpty(mStateHolder.busLine.passDepotName)) {
                        showRequestLineFailView();
                    } else {
                        initData();
                        ensureUi();
                    }
                } else {
                    showRequestLineFailView();
                }

            }
        }

        /**
         * Dismissing the progress dialog triggers no extra handling, so the current view stays as
         * it is.
         */
        @Override
        public void onCancel(DialogInterface dialog) {

        }
    }

    /**
     * Switches to the failure view whatever the exception was; the exception itself is not
     * inspected.
     */
    public void dealRequestFail(Exception e) {
        showRequestLineFailView();
    }

    /**
     * 选择站点的列表适配器
     */
    private class TransferStationListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count is the number of split station names, so the adapter must only be set
            // after initData has filled passDepots.
            return mStateHolder.busLine.passDepots.length;
        }

        @Override
        public Object getItem(int position) {
            return mStateHolder.busLine.passDepots[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when there is no recycled view to reuse.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.list_item_choose_transfer_station, parent,
                        false);
            }

            String station = (String) getItem(position);

            TextView transferStationTv = (TextView) convertView
                    .findViewById(R.id.transferStationTv);
            transferStationTv.setText(station);

            // The colour is set in both branches because a recycled row may still carry the grey
            // of the last row.
            if (position == getCount() - 1) {
                transferStationTv.setTextColor(Color.GRAY);
            } else {
                transferStationTv.setTextColor(Color.BLACK);
            }

            return convertView;
        }

    }

    public static class StateHolder {
        public LineList.BusLine busLine;
    }
}
