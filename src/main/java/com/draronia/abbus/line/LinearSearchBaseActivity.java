/*
 * Base screen for searching bus lines, with a text field and a list of recent line searches for
 * the current city read from a database cursor. A search typed in the field opens
 * LineListActivity. A tapped history entry is resolved either by the local OSEManager or by a
 * background LineSearchTask, and a single match opens LineDetailActivity directly. mLineEdit,
 * mHistoryCursor and mHistoryAdapter are set only in initView (through ensureUi), so it must run
 * before onPause, deleteHistory or clearHistory. A broadcast only raises a flag, and the history
 * list is rebuilt on the next onResume.
 */
package com.draronia.abbus.line;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draronia.abbus.app.AbbusSettings;
import com.draronia.abbus.app.baseactivity.BaseActivity;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.db.StatisticsDataBaseAdapter;
import com.draronia.abbus.offlinedata.OfflineDataInitBroadcastHelper;
import com.draronia.abbus.offlinedata.SearchModeManager;
import com.draronia.abbus.util.BusLineNameFormatUtil;
import com.draronia.abbus.util.StatisticsDataLogger;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.error.AbException;
import com.draronia.common.task.ProgressDialogTaskListener;
import com.draronia.common.util.Device;
import com.draronia.common.widget.ClearableEditText;
import com.draronia.common.widget.HideImeTouchListener;
import com.draronia.ose.OSEManager;

public class LinearSearchBaseActivity extends BaseActivity {
    protected static final String TAG = "LinearSearchBaseActivity";

    protected ClearableEditText mLineEdit;
    protected ListView mLineHistoryLv;
    protected RelativeLayout mListViewPanel;
    protected TextView clearHistoryTv;
    protected Cursor mHistoryCursor;
    protected CursorAdapter mHistoryAdapter;
    protected TextView tvClearSearchHistory;

    private static final int HISTORY_NUM = 5;// show the first 5 histories
    // displayed
    private static final int HISTORY_ZERO = 0;// when offline, no data

    /**
     * Indexes into PROJECTION: _ID is column 0 ("_id") and LINE is column 1 ("line"), so
     * reordering the projection means changing these constants too.
     */
    private interface LineHistoryQuery {
        int _ID = 0;
        int LINE = 1;
        String[] PROJECTION = { "_id",
                "line", };
    }

    /**
     * Raised by the receiver below and cleared in onResume, so any number of broadcasts while
     * paused cause a single rebuild.
     */
    private boolean isRefreshHistoryListView = false;
    private BroadcastReceiver replaceHistoryCursorBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            isRefreshHistoryListView = true;
        }
    };
    private OfflineDataInitBroadcastHelper mOfflineDataInitBroadcastHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregisterReceiver in onDestroy; unregistering a receiver that was never
        // registered throws IllegalArgumentException, so the two must stay in step.
        registerReceiver(replaceHistoryCursorBroadcastReceiver, new IntentFilter(
                "com.draronia.abbus.repace.history.cursor"));
        registerOfflineDataInitBroadcastHelper();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(replaceHistoryCursorBroadcastReceiver);
        unregisterOfflineDataInitBroadcastHelper();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // mLineEdit is assigned only in initView, so a pause before initView has run would throw a
        // NullPointerException here.
        mLineEdit.setCursorVisible(false);
    }

    private void registerOfflineDataInitBroadcastHelper() {
        mOfflineDataInitBroadcastHelper = new OfflineDataInitBroadcastHelper(
                this);
        mOfflineDataInitBroadcastHelper.regBroadcastReceiver();
    }

    private void unregisterOfflineDataInitBroadcastHelper() {
        // Guards against onDestroy running when the helper was never created.
        if (mOfflineDataInitBroadcastHelper != null) {
            mOfflineDataInitBroadcastHelper.unregBroadcastReceiver();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.cm_history, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = true;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        // delete_item passes the long-pressed row's id, which CursorAdapter takes from the
        // cursor's "_id" column; delete_all passes -1L instead of a row id.
        switch (item.getItemId()) {
        case R.id.delete_item:
            UIUtils.confirmDeleteHistory(this,
                    1, info.id);
            break;
        case R.id.delete_all:
            UIUtils.confirmDeleteHistory(this,
                    1, -1L);
            break;
        default:
            result = super.onContextItemSelected(item);
            break;
        }
        return result;
    }

    private boolean isOnLine() {
        return AbbusApplication.getInstance().getSearchModeManager().isOnline();
    }

    /**
     * Two guards run in order: offline with no data for the city gives one toast, online without a
     * network gives another, and only otherwise does LineListActivity open with the query and its
     * save flag set to true.
     */
    protected void startSearch(String line) {
        if (AbbusApplication.getInstance().getSearchModeManager()
                .isOfflineAndCurrrentCityNoData(this)) {
            UIUtils.showShortToast(this,
                    R.string.offline_search_no_data_prompt_msg);
        } else {
            if (isOnLine() && !Device.isNetWorkValid()) {
                UIUtils.showShortToast(this, R.string.check_net_work);
            } else {
                Intent intent = new Intent(this, LineListActivity.class);
                intent.putExtra("com.draronia.abbusV2.LINE_QUERY", line);
                intent.putExtra("com.draronia.abbusV2.LINE_QUERY_SAVE",
                        true);
                startActivity(intent);
            }
        }
    }

    /**
     * Same guards as startSearch, but the lookup goes through request, which may skip the list
     * screen.
     */
    protected void startSearchFromHistory(Activity act, String linename) {
        if (AbbusApplication.getInstance().getSearchModeManager()
                .isOfflineAndCurrrentCityNoData(this)) {
            UIUtils.showShortToast(this,
                    R.string.offline_search_no_data_prompt_msg);
        } else {
            if (isOnLine() && !Device.isNetWorkValid()) {
                UIUtils.showShortToast(this, R.string.check_net_work);
            } else {
                request(act, linename);
            }
        }
    }

    private void request(Activity act, String lineName) {
        SearchModeManager searchModeManager = AbbusApplication.getInstance()
                .getSearchModeManager();
        // 离线模式：本地查询
        if (1 == searchModeManager
                .getSearchMode()) {
            // Search mode 1 is looked up synchronously through OSEManager on the calling thread;
            // any other mode goes to the online task below.
            OSEManager oseManager = AbbusApplication.getInstance()
                    .getOSEManager();
            try {
                LineSearchResult result = oseManager.searchline(lineName, 0, 0);
                // A null result does nothing at all, with no toast.
                if (null != result) {
                    // The match count picks the screen: for example 3 matches open
                    // LineListActivity, 1 match opens LineDetailActivity at index 0, and 0 matches
                    // show the long toast.
                    if (result.mData.linelist.size() > 1) {
                        Intent intent = new Intent(this, LineListActivity.class);
                        intent.putExtra("com.draronia.abbusV2.LINE_QUERY",
                                lineName);
                        intent.putExtra(
                                "com.draronia.abbusV2.LINE_QUERY_SAVE",
                                true);
                        startActivity(intent);
                        // finish() closes this activity, and only when the caller passed is a
                        // LineSearchInputActivity.
                        if (act instanceof LineSearchInputActivity) {
                            finish();
                        }
                    } else if (result.mData.linelist.size() == 1) {
                        LineDetailActivity.BundleParam activityParam = new LineDetailActivity.BundleParam();
                        activityParam
                                .setComeFrom(6);
                        activityParam.setBusLine(result.mData.linelist.get(0));
                        activityParam.setLineListTitle(result.mData.getTitle(0));
                        activityParam
                                .setLineListSubTitle(result.mData.getSubtitle(0));
                        activityParam.setSQLData(result.mData.getSQLData(0));
                        activityParam.setSearchCity(result.mData.city);
                        activityParam.setLineIndex(0);

                        Intent intent = new Intent(this,
                                LineDetailActivity.class);
                        intent.putExtra("activity_param",
                                activityParam);
                        startActivity(intent);
                        if (act instanceof LineSearchInputActivity) {
                            finish();
                        }
                    } else {
                        UIUtils.showLongToast(this,
                                "无查询结果！精确查询，请开启‘在线模式’");
                    }

                }
            } catch (AbException e) {
                // The failure is only printed, so the user sees no message.
                e.printStackTrace();
            }
        } else {
            // Cancels any earlier online search so that a repeated tap does not leave two tasks
            // delivering results.
            if (null != mLineListTask) {
                mLineListTask.cancel(true);
            }
            // 在线 请求服务
            mLineListTask = new LineSearchTask(new LineSearchTaskListener(this,
                    R.string.search_line, R.string.loading), AbbusApplication
                    .getInstance().getSettingsManager().getCity(), lineName,
                    null);
            mLineListTask.execute();
        }
    }

    /**
     * Holds the latest online search task so request can cancel it before starting a new one.
     */
    private LineSearchTask mLineListTask;

    class LineSearchTaskListener extends
            ProgressDialogTaskListener<LineSearchResult> {
        Activity mActivity;

        public LineSearchTaskListener(Activity act, int titleRes, int msgRes) {
            super(act, titleRes, msgRes);
            this.mActivity = act;
        }

        /**
         * Left empty, so dismissing the progress dialog does not cancel the task itself.
         */
        @Override
        public void onCancel(DialogInterface dialog) {

        }

        @Override
        protected void processResult(LineSearchResult result) {
            // Unlike the offline path, a successful reply always opens the first line's detail
            // even when several lines match. A success with a null or empty list shows nothing,
            // and only a failed request shows the toast.
            if (result.mHttpResult.isSuccess()) {
                if (null != result.mData && null != result.mData.linelist
                        && result.mData.linelist.size() > 0) {
                    LineDetailActivity.BundleParam activityParam = new LineDetailActivity.BundleParam();
                    activityParam
                            .setComeFrom(6);
                    activityParam.setLineListTitle(result.mData.getTitle(0));
                    activityParam.setBusLine(result.mData.linelist.get(0));
                    activityParam.setLineListSubTitle(result.mData
                            .getSubtitle(0));
                    activityParam.setSQLData(result.mData.getSQLData(0));
                    activityParam.setSearchCity(result.mData.city);
                    activityParam.setLineIndex(0);
                    Intent intent = new Intent(LinearSearchBaseActivity.this,
                            LineDetailActivity.class);
                    intent.putExtra("activity_param",
                            activityParam);
                    startActivity(intent);
                    // As in request, finish() closes this activity and not mActivity.
                    if (mActivity instanceof LineSearchInputActivity) {
                        finish();
                    }
                }
            } else {
                UIUtils.showLongToast(mActivity, "无查询结果");
            }
        }

    }

    /**
     * The statistics insert runs on its own thread before any check, so every click is counted,
     * even one with empty input.
     */
    public void onSearchClick(View view) {
        // 记录查询统计
        new StatisticsDataLogger.insertThread(
                getClass().getSimpleName(),
                20,
                "query",
                StatisticsDataBaseAdapter.EXTRA_NOTHING).start();

        if (AbbusApplication.getInstance().getSearchModeManager()
                .isOfflineAndCurrrentCityNoData(this)) {
            UIUtils.showPromptDownloadAndSwitchSearchModeDialog(this);
        } else {
            // Trimming turns input of only spaces into an empty string, which gets the input_line
            // toast instead of a search.
            String line = mLineEdit.getText().toString().trim();
            if (TextUtils.isEmpty(line)) {
                Toast.makeText(this, R.string.input_line, Toast.LENGTH_LONG)
                        .show();
            } else {
                startSearch(line);
            }
        }
    }

    /**
     * The row is deleted, the cursor is requeried and the adapter notified. replaceHistoryCursor
     * then closes that cursor and builds a new cursor and adapter through initView.
     */
    public void deleteHistory(long id) {
        AbbusApplication.getInstance().getDbHelper().deleteLineHistory(id);
        mHistoryCursor.requery();
        mHistoryAdapter.notifyDataSetChanged();
        if (mListViewPanel != null) {
            mListViewPanel.invalidate();
        }
        // rebuild the list and its adapter
        replaceHistoryCursor();
    }

    @Override
    protected void onResume() {
        // Rebuilds only if a broadcast arrived since the last resume, and does so before
        // super.onResume.
        if (isRefreshHistoryListView) {
            replaceHistoryCursor();
            isRefreshHistoryListView = false;
        }
        super.onResume();
    }

    /**
     * stopManagingCursor comes before close so the activity no longer handles a closed cursor
     * during its lifecycle. ensureUi then queries a new cursor and rebinds the views.
     */
    protected void replaceHistoryCursor() {
        if (mHistoryCursor != null) {
            stopManagingCursor(mHistoryCursor);
            mHistoryCursor.close();
        }
        ensureUi();
    }

    /**
     * Only history rows for the current city are cleared, and the list is then rebuilt like in
     * deleteHistory.
     */
    public void clearHistory() {
        AbbusApplication.getInstance().getDbHelper()
                .clearLineHistory(AbbusApplication.getInstance().getSettingsManager().getCity());
        mHistoryCursor.requery();
        mHistoryAdapter.notifyDataSetChanged();
        replaceHistoryCursor();
    }

    /**
     * Called again on every history rebuild, so views are looked up and listeners reattached each
     * time, and the edit text is reset to the stored application-scope value.
     */
    protected void initView() {
        tvClearSearchHistory = (TextView) findViewById(R.id.tvClearSearchHistory);
        // 当前为离线模式，且离线数据为空时的处理
        if (!AbbusApplication.getInstance().getSearchModeManager()
                .isOfflineAndCurrrentCityNoData(this)) {
            // Limit of 5 rows normally, or 0 when offline with no city data, so the history list
            // comes up empty in that case.
            getLineHistory(HISTORY_NUM);
        } else {
            getLineHistory(HISTORY_ZERO);
        }
        mHistoryAdapter = new LineHistoryAdapter(this, mHistoryCursor);
        // The new cursor is handed to the activity's lifecycle management; replaceHistoryCursor
        // undoes this before closing it.
        startManagingCursor(mHistoryCursor);
        mLineHistoryLv = (ListView) findViewById(R.id.listView);
        mListViewPanel = (RelativeLayout) findViewById(R.id.list_view_panel);
        mListViewPanel.setOnTouchListener(new HideImeTouchListener(
                this.findViewById(R.id.root)));
        mLineHistoryLv.setOnTouchListener(new HideImeTouchListener(this
                .findViewById(R.id.root)));

        UIUtils.setupListViewAdapter(mLineHistoryLv, mHistoryAdapter,
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        // Checked again at tap time, since the search mode or offline data may
                        // have changed since the list was built.
                        if (AbbusApplication.getInstance()
                                .getSearchModeManager()
                                .isOfflineAndCurrrentCityNoData(LinearSearchBaseActivity.this)) {
                            UIUtils.showPromptDownloadAndSwitchSearchModeDialog(LinearSearchBaseActivity.this);
                        } else {
                            lineHistoryItemClick(parent, view, position, id,
                                    LinearSearchBaseActivity.this);
                        }
                    }
                });
        // Long-pressing a history row opens the cm_history menu that onContextItemSelected
        // handles.
        registerForContextMenu(mLineHistoryLv);
        mLineEdit = (ClearableEditText) findViewById(R.id.lineEdit);
        UIUtils.setEditorHintColor(this, mLineEdit);
        mLineEdit.setText(AbbusApplication.getInstance().getApplicationScopeStateManager()
                .getLineEditorValue());
    }

    /**
     * Sets mHistoryCursor to the current city's history with the "_id" and "line" columns, limited
     * to num rows.
     */
    private void getLineHistory(int num) {
        mHistoryCursor = AbbusApplication
                .getInstance()
                .getDbHelper()
                .queryLineHistory(
                        AbbusApplication.getInstance().getSettingsManager().getCity(),
                        LineHistoryQuery.PROJECTION, num);
    }

    protected void lineHistoryItemClick(AdapterView<?> parent, View view,
            int position, long id, Activity act) {
        // 记录历史查询统计
        new StatisticsDataLogger.insertThread(
                getClass().getSimpleName(),
                18,
                "listView",
                String.valueOf(position)).start();

        // Stored in a static field shared across the app, so it keeps this value until other code
        // overwrites it.
        AbbusSettings.WEBIO_LOG_VALUSE.LINE_FROM = "history_listview";
        // 当前为离线模式，且离线数据为空时的处理
        if (AbbusApplication.getInstance().getSearchModeManager()
                .isOfflineAndCurrrentCityNoData(this)) {
            UIUtils.showPromptDownloadAndSwitchSearchModeDialog(this);
        } else {
            // For a CursorAdapter, getItem returns the cursor moved to that row, so LINE reads the
            // stored line name of the tapped entry.
            startSearchFromHistory(act, ((Cursor) parent.getAdapter()
                    .getItem(position)).getString(LineHistoryQuery.LINE));
        }
    }

    // Shows the line search history rows from the database cursor
    private class LineHistoryAdapter extends CursorAdapter {
        public LineHistoryAdapter(Context context, Cursor c) {
            super(context, c);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The background is set on every view, new or recycled, so every row uses
            // bg_list_item_1.
            View view = super.getView(position, convertView, parent);
            view.setBackgroundResource(R.drawable.bg_list_item_1);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Set the name
            ImageView iv = (ImageView) view.findViewById(R.id.ivFlagView);
            iv.setBackgroundResource(R.drawable.icon_history);
            final String lineName = cursor
                    .getString(LineHistoryQuery.LINE);

            TextView lineNameTv = (TextView) view.findViewById(R.id.tvLineName);
            TextView linestation = (TextView) view
                    .findViewById(R.id.tvLineStation);
            // The start→end text is built in both modes, but it is shown only when online.
            linestation.setText(BusLineNameFormatUtil.getStart(lineName) + "→"
                    + BusLineNameFormatUtil.getEnd(lineName));
            // The mode is read on each bind: online shows the formatted line name with the station
            // row, offline shows the stored name as is and hides the station row.
            if (isOnLine()) {
                lineNameTv.setText(BusLineNameFormatUtil.getLineName(lineName));
                linestation.setVisibility(View.VISIBLE);
            } else {
                lineNameTv.setText(lineName);
                linestation.setVisibility(View.GONE);
            }

        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            final LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.list_item_searchhistory,
                    parent, false);
            return view;
        }

    }

    /**
     * Hook used by replaceHistoryCursor for the rebuild; subclasses may override it to do more
     * than initView.
     */
    protected void ensureUi() {
        initView();
    }

}
