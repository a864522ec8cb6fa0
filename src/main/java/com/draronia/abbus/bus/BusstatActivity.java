/*
 * Lets the user pick one candidate place for the start and one for the end of a real-time bus
 * query. It then runs a transfer search and opens the result list. The candidates come from the
 * BusstatResult kept in Abbus, or from the StateHolder retained across a configuration change.
 * They are drawn as two radio groups whose ids encode list positions. The search runs in
 * SearchTask off the UI thread and ends in onTaskComplete on the UI thread; the direct-search
 * switch and the drawer's state are stored in Abbus.
 */
package com.draronia.abbus.bus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.draronia.abbus.types.BusstatData;
import com.draronia.abbus.types.BusstatResult;
import com.draronia.abbus.types.TransferListResult;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.util.NotificationsUtil;

import java.util.ArrayList;

/**
 * 实时公交,选择地名消歧
 */
public class BusstatActivity extends Activity implements CompoundButton.OnCheckedChangeListener {
    private final static String TAG = "BusstatActivity";
    /**
     * Bases for the radio ids: the i-th start candidate gets ID_RADIO_START + i and the i-th end
     * candidate gets ID_RADIO_END + i. The bases differ by 4,000,000, so the two groups' ids stay
     * apart for any shorter list.
     */
    private static int ID_RADIO_START = 5689455;
    private static int ID_RADIO_END = 1689455;
    private String mStart;
    private String mEnd;
    private String mStartXy;
    private String mEndXy;
    private Abbus mApp;
    private ProgressDialog mProgressDialog;
    private StateHolder mStateHolder;
    private RadioGroup mRgStart;
    private RadioGroup mRgEnd;
    /**
     * Set only when the layout was inflated. onStart checks it because without the layout the
     * views it looks up are absent.
     */
    private boolean isCreateSuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = (Abbus) getApplication();
        mProgressDialog = new ProgressDialog(this);
        
        // A retained holder means a configuration change, so its candidate lists are reused
        // without reading Abbus again.
        Object retained = getLastNonConfigurationInstance();
        if (retained != null && retained instanceof StateHolder) {
            mStateHolder = (StateHolder) retained;
            isCreateSuccess = true;
            mStart = mStateHolder.start;
            mEnd = mStateHolder.end;
            mStartXy = mStateHolder.startXy;
            mEndXy = mStateHolder.endXy;
            setContentView(R.layout.activity_transfer_select_station);
            ensureUi();
        } else {
            BusstatResult data = mApp.getBusstatResult();
            // Without both place names there is nothing to choose, so the screen closes at once
            // and isCreateSuccess stays false.
            if (data == null || TextUtils.isEmpty(data.start) || TextUtils.isEmpty(data.end)) {
                UIUtils.showLongToast(this, R.string.no_result);
                finish();
            } else {
                isCreateSuccess = true;
                mStateHolder = new StateHolder();
                mStateHolder.start = data.start;
                mStateHolder.end = data.end;
                mStart = mStateHolder.start;
                mEnd = mStateHolder.end;
                mStartXy = data.startxy;
                mEndXy = data.endxy;
                mStateHolder.startXy = mStartXy;
                mStateHolder.endXy = mEndXy;
                mStateHolder.fromList = data.mFrom;
                mStateHolder.toList = data.mTo;
                // An empty candidate list gets one entry holding only the typed name, so each
                // group has a button to check.
                if (mStateHolder.fromList.size() == 0) {
                    BusstatData data1 = new BusstatData();
                    data1.mAddr = mStateHolder.start;
                    mStateHolder.fromList.add(data1);
                }
                if (mStateHolder.toList.size() == 0) {
                    BusstatData data1 = new BusstatData();
                    data1.mAddr = mStateHolder.end;
                    mStateHolder.toList.add(data1);
                }
                setContentView(R.layout.activity_transfer_select_station);
                ensureUi();
            }
        }
    }

    /**
     * Builds one radio button per candidate, each followed by a divider view, and checks the first
     * button of each group. For three start candidates the ids are 5689455, 5689456 and 5689457.
     */
    private void ensureUi() {
        mRgStart = (RadioGroup) findViewById(R.id.startAddrGroup);
        mRgEnd = (RadioGroup) findViewById(R.id.endAddrGroup);

        LinearLayout.LayoutParams LP_FW = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        if (mStateHolder.fromList != null) {
            for (int i = 0; i < mStateHolder.fromList.size(); i++) {
                RadioButton rb = (RadioButton) getLayoutInflater().inflate(R.layout.radio_button,
                        null);
                BusstatData data = mStateHolder.fromList.get(i);
                rb.setText(data.mAddr);
                rb.setId(ID_RADIO_START + i);
                UIUtils.setListItemBackground(this, rb, i);
                mRgStart.addView(rb, LP_FW);
                mRgStart.addView(getLayoutInflater().inflate(R.layout.horizontal_divider, null),
                        LP_FW);
            }
            mRgStart.check(ID_RADIO_START);
        }
        
        if (mStateHolder.toList != null) {
            for (int i = 0; i < mStateHolder.toList.size(); i++) {
                RadioButton rb = (RadioButton) getLayoutInflater().inflate(R.layout.radio_button,
                        null);
                BusstatData data = mStateHolder.toList.get(i);
                rb.setText(data.mAddr);
                rb.setId(ID_RADIO_END + i);
                UIUtils.setListItemBackground(this, rb, i);
                mRgEnd.addView(rb, LP_FW);
                mRgEnd.addView(getLayoutInflater().inflate(R.layout.horizontal_divider, null),
                        LP_FW);
            }
            mRgEnd.check(ID_RADIO_END);
        }
        View drawer_body = findViewById(R.id.drawer_body);
        drawer_body.setVisibility(mApp.isBusstatDrawerOpen() ? View.VISIBLE : View.GONE);
        CompoundButton cb = (CompoundButton) findViewById(R.id.drawer);
        // The listener is detached while the stored state is restored. onCheckedChanged flips the
        // drawer body instead of reading the checked value, so letting it fire here would invert
        // the body just set.
        cb.setOnCheckedChangeListener(null);
        cb.setChecked(mApp.isBusstatDrawerOpen());
        cb.setOnCheckedChangeListener(this);
    }

    /**
     * Resets the direct-search switch to the stored search type on every start; type 0 shows it
     * checked.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (isCreateSuccess) {
            CompoundButton cb = (CompoundButton) findViewById(R.id.use_direct_search);
            cb.setOnCheckedChangeListener(null);
            cb.setChecked(mApp.getTransferSearchType() == 0);
            cb.setOnCheckedChangeListener(this);
        }
    }

    /**
     * Turns the checked ids back into list positions; for example, 5689456 minus ID_RADIO_START
     * gives start index 1. A group with nothing checked reports -1, and then the click is ignored.
     */
    public void onSearchClick(View view) {
        int sid = mRgStart.getCheckedRadioButtonId();
        int eid = mRgEnd.getCheckedRadioButtonId();

        if (sid == -1 || eid == -1) {
            return;
        } else {
            sid = sid - ID_RADIO_START;
            eid = eid - ID_RADIO_END;
            if (sid >= mStateHolder.fromList.size() || eid >= mStateHolder.toList.size()) {
                return;
            } else {
                BusstatData statFrom = mStateHolder.fromList.get(sid);
                BusstatData statTo = mStateHolder.toList.get(eid);
                String from = "";
                String to = "";
                // Coordinates are sent as "x,y" only when both parts are non-empty. Otherwise ""
                // is sent, which doInBackground turns into null.
                if (statFrom.mMapX != null && statFrom.mMapX.length() > 0
                        && statFrom.mMapY != null && statFrom.mMapY.length() > 0) {
                    StringBuffer sbStart = new StringBuffer(64);
                    sbStart.append(statFrom.mMapX);
                    sbStart.append(',');
                    sbStart.append(statFrom.mMapY);
                    from = sbStart.toString();
                }
                
                if (statTo.mMapX != null && statTo.mMapX.length() > 0
                        && statTo.mMapY != null && statTo.mMapY.length() > 0) {
                    StringBuffer sbEnd = new StringBuffer(64);
                    sbEnd.append(statTo.mMapX);
                    sbEnd.append(',');
                    sbEnd.append(statTo.mMapY);
                    to = sbEnd.toString();
                }
                new SearchTask().execute(statFrom.mAddr,
                        statTo.mAddr, from, to, "busstatloc|query");
            }
        }
    }

    /**
     * Ignores the chosen candidates and searches with the names and coordinates from the original
     * BusstatResult.
     */
    public void onDirectSearchClick(View view) {
        new SearchTask().execute(mStart, mEnd,mStartXy,mEndXy, "busstatloc|direct");
    }

    public void onQuestionClick(View view) {
        View v = findViewById(R.id.transfer_search_explain);
        if (v.getVisibility() == View.GONE) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * Any exception is stored in mReason and a null result is returned, so unless the task is
     * cancelled, onTaskComplete shows either the data or the failure.
     */
    private class SearchTask extends AsyncTask<String, Void, TransferListResult> {
        private Exception mReason;

        @Override
        protected void onPreExecute() {
            UIUtils.showProgressDialog(mProgressDialog, BusstatActivity.this.getResources()
                    .getString(R.string.search_transfer), BusstatActivity.this.getResources()
                    .getString(R.string.loading));
        }

        @Override
        protected TransferListResult doInBackground(String... params) {
            TransferListResult transferList = null;
            try {
                Abbus app = (Abbus) getApplication();
                String startxy = params[2];
                String endxy = params[3];
                if (startxy.length() == 0) 
                    startxy = null;
                if (endxy.length() == 0) 
                    endxy = null;
                transferList = app.app.getTransferList(app.getCity(), params[0], params[1],startxy, endxy,
                        mApp.getTransferSearchSort(),params[4]);
            } catch (Exception e) {
                mReason = e;
            }
            return transferList;
        }

        @Override
        protected void onPostExecute(TransferListResult result) {
            onTaskComplete(result, mReason);
        }

        /**
         * onPostExecute is not called after a cancel, so the dialog is closed here instead.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            // cancel don't trigger onPostExecuted, so dismiss the progressDialog
            // here
            UIUtils.dismissProgressDialog(mProgressDialog);
        }
    }

    /**
     * A non-null result with status 200 or 0 is stored in Abbus, and TransferListActivity opens
     * with the FROM_BUSSTAT flag. Any other status shows the server message. A null result reports
     * the stored exception, and the dialog is dismissed in every case.
     */
    private void onTaskComplete(TransferListResult result, Exception ex) {
        if (result != null) {
            if (result.mHttpResult.getStat() != 200 && result.mHttpResult.getStat() != 0) {
                Toast.makeText(this, result.mHttpResult.getMessage(), Toast.LENGTH_LONG)
                        .show();
            } else {
                Abbus app = (Abbus) getApplication();
                app.setTransferListData(result.mData);
                Intent intent = new Intent(this, TransferListActivity.class);
                intent.putExtra("com.draronia.abbusV2.FROM_BUSSTAT", true);
                startActivity(intent);
            }
        } else {
            NotificationsUtil.ToastReasonForFailure(this, ex);
        }
        UIUtils.dismissProgressDialog(mProgressDialog);
    }

    /**
     * Holds what is needed to rebuild the screen after a configuration change without another
     * request.
     */
    static class StateHolder {
        public String start;

        public String end;

        public ArrayList<BusstatData> fromList;

        public ArrayList<BusstatData> toList;

        public String startXy;

        public String endXy;
    }

    /**
     * Returns null when onCreate found no data.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        return mStateHolder;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        // Toggles the drawer body from its current visibility and stores the checked value for
        // ensureUi to restore.
        if (id == R.id.drawer) {
            View drawer_body = findViewById(R.id.drawer_body);
            if (drawer_body.getVisibility() == View.GONE) {
                drawer_body.setVisibility(View.VISIBLE);
            } else {
                drawer_body.setVisibility(View.GONE);
            }
            mApp.setBusstatDrawerOpen(isChecked);
        } else if (id == R.id.use_direct_search) {
            // Checked stores type 0 and unchecked stores type 1; onStart maps the type back the
            // same way.
            if (isChecked) {
                mApp.setTransferSearchType(0);
            } else {
                mApp.setTransferSearchType(1);
            }
        }
    }
}
