/*
 * Base screen for station search: it lists the current city's recent station searches and starts a
 * search from typed text or from a tapped history row. ensureUI expects a layout with listView,
 * list_view_panel and root views, and is not called within this class itself. deleteHistory and
 * clearHistory change the database and then rebuild the list. A history search opens
 * AddressActivity for a landmark, queries the offline engine in place when the search mode is 1,
 * or otherwise runs a StationSearchTask whose listener opens StationDetailActivity. The
 * offline-data broadcast helper is registered in onCreate and unregistered in onDestroy.
 */
package com.draronia.abbus.station;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draronia.abbus.app.AbbusSettings;
import com.draronia.abbus.app.baseactivity.BaseActivity;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.db.StatisticsDataBaseAdapter;
import com.draronia.abbus.offlinedata.OfflineDataInitBroadcastHelper;
import com.draronia.abbus.util.BusLineNameFormatUtil;
import com.draronia.abbus.util.StatisticsDataLogger;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.error.AbException;
import com.draronia.common.task.ProgressDialogTaskListener;
import com.draronia.common.util.Device;
import com.draronia.common.widget.ClearableEditText;
import com.draronia.common.widget.HideImeTouchListener;
import com.draronia.ose.OSEManager;

import java.util.ArrayList;
import java.util.List;

public class StationBaseActivity extends BaseActivity {

    /**
     * The online search tracked here is cancelled before a new one starts and in onDestroy, so
     * this field holds at most one task.
     */
    private   StationSearchTask mStationDetailTask;

    protected ClearableEditText mEdit;

    protected StationSearchHistoryAdapter2 mHistoryAdapter;
    
    /**
     * History limit passed to the database query when the device is offline and the current city
     * has no offline data.
     */
    private static final int HISTORY_ZERO = 0;

    /**
     * History limit for the normal case, and the qCount that every adapter built here is given, so
     * each reload asks for this many rows.
     */
    private static final int HISTORY_NUM = 5;

    private OfflineDataInitBroadcastHelper mOfflineDataInitBroadcastHelper;

    /**
     * Set by ensureUI, which also registers it for the context menu.
     */
    protected ListView listView;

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
        // The running search is cancelled before the receiver goes away.
        if (mStationDetailTask != null) {
            mStationDetailTask.cancel(true);
            mStationDetailTask = null;
        }
        unregisterOfflineDataInitBroadcastHelper();
        super.onDestroy();
    }

    private void registerOfflineDataInitBroadcastHelper() {
        mOfflineDataInitBroadcastHelper = new OfflineDataInitBroadcastHelper(this);
        mOfflineDataInitBroadcastHelper.regBroadcastReceiver();
    }

    private void unregisterOfflineDataInitBroadcastHelper() {
        // Null only if onCreate never reached registration; this avoids a crash on an early
        // destroy.
        if (null != mOfflineDataInitBroadcastHelper) {
            mOfflineDataInitBroadcastHelper.unregBroadcastReceiver();
        }
    }

    private boolean isOnLine() {
        return AbbusApplication.getInstance().getSearchModeManager().isOnline();
    }

    protected void ensureUI() {

        List<String> stationList;
        // Only the query limit differs between the branches. Both adapters get qCount HISTORY_NUM,
        // so the first notifyDataSetChanged re-queries with 5 even after an offline start with 0.
        if (!AbbusApplication.getInstance().getSearchModeManager()
                .isOfflineAndCurrrentCityNoData(this)) {
            stationList = AbbusApplication
                    .getInstance().getDbHelper()
                    .queryStationHistoryWithLimit2(
                            AbbusApplication.getInstance().getSettingsManager().getCity(),
                            StationHistoryQuery.PROJECTION, HISTORY_NUM);
            mHistoryAdapter = new StationSearchHistoryAdapter2(stationList,
                    HISTORY_NUM);
        } else {
            stationList = AbbusApplication
                    .getInstance().getDbHelper()
                    .queryStationHistoryWithLimit2(
                            AbbusApplication.getInstance().getSettingsManager().getCity(),
                            StationHistoryQuery.PROJECTION, HISTORY_ZERO);
            mHistoryAdapter = new StationSearchHistoryAdapter2(stationList,
                    HISTORY_NUM);
        }

        List<String> stationInfoList = new ArrayList<String>();
        listView = (ListView) findViewById(R.id.listView);
        // Touches on the panel or the list hide the soft keyboard through the root view.
        findViewById(R.id.list_view_panel).setOnTouchListener(
                new HideImeTouchListener(findViewById(R.id.root)));
        listView.setOnTouchListener(new HideImeTouchListener(findViewById(R.id.root)));

        UIUtils.setupListViewAdapter(listView, mHistoryAdapter,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        // Logs the tap on a background thread with the activity's class name and
                        // the tapped position as text.
                        new StatisticsDataLogger.insertThread(
                                StationBaseActivity.this.getClass().getSimpleName(),
                                18, "listView",
                                String.valueOf(position)).start();
                        // Marks the search that follows as started from the history list, in a
                        // shared static field.
                        AbbusSettings.WEBIO_LOG_VALUSE.STAT_FROM = "history_listview";
                        // Checked again at click time, since the mode or the data may have changed
                        // after the list was built.
                        if (AbbusApplication.getInstance().getSearchModeManager()
                                .isOfflineAndCurrrentCityNoData(StationBaseActivity.this)) {
                            UIUtils.showPromptDownloadAndSwitchSearchModeDialog(StationBaseActivity.this);
                        } else {
                            String station = (String) ((Adapter)parent.getAdapter())
                                    .getItem(position);                            
                            startSearchFromHistory(StationBaseActivity.this, station);
                        }
                    }
                });

        // The context menu is registered on the list; deleteHistory takes the chosen row's id,
        // which is its position.
        registerForContextMenu(listView);
    }

    /**
     * The column indices match the order of PROJECTION: _id is column 0 and station is column 1.
     */
    private interface StationHistoryQuery {
        int _ID = 0;

        int STATION = 1;

        String[] PROJECTION = {
                "_id",
                "station"
        };
    }

    /**
     * Cursor-backed history adapter that reads the station column and formats each row in the same
     * way as StationSearchHistoryAdapter2.
     */
    private class StationSearchHistoryAdapter extends CursorAdapter {

        public StationSearchHistoryAdapter(Context context, Cursor cursor) {
            super(context, cursor);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            UIUtils.setListItemBackgroundWhite(StationBaseActivity.this, v);
            return v;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Get the station name from this row in the database.
            String s = cursor.getString(StationHistoryQuery.STATION);

            // Set the station name
            TextView stationNameTv = (TextView)view.findViewById(R.id.tvLineName);
            stationNameTv.setText(BusLineNameFormatUtil.getStationName(s));

            // Set the station type name
            TextView tvLineType = (TextView)view.findViewById(R.id.tvLineType);

            // Set an icon
            ImageView flagView = (ImageView)view.findViewById(R.id.ivFlagView);
            flagView.setBackgroundResource(R.drawable.icon_history);

            TextView linestation = (TextView)view.findViewById(R.id.tvLineStation);

            // Online, the type appears with a dash prefix only for "公交站" (bus stop) or "地铁站"
            // (metro station), and the line row is shown. Offline, the raw type is shown and the
            // line row is hidden.
            if (isOnLine()) {
                if ("公交站".equals(BusLineNameFormatUtil.getTypeName(s))
                        || "地铁站".equals(BusLineNameFormatUtil
                                .getTypeName(s))) {
                    tvLineType.setText("-" + BusLineNameFormatUtil.getTypeName(s));
                } else {
                    tvLineType.setText("");
                }
                linestation.setVisibility(View.VISIBLE);
                linestation.setText(BusLineNameFormatUtil.getStationLineName(s));
            } else {
                tvLineType.setText(BusLineNameFormatUtil.getTypeName(s));
                linestation.setVisibility(View.GONE);

            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Inflate a new view for the container.
            return StationBaseActivity.this.getLayoutInflater().inflate(R.layout.list_item_searchhistory, parent, false);
        }

    }

    /**
     * List-backed history adapter that copies the given list and keeps qCount as the row limit it
     * uses when it reloads.
     */
    public class StationSearchHistoryAdapter2 extends BaseAdapter {
        
        private List<String> stationInfoList = new ArrayList<String>();
      
        private int qCount;

        public StationSearchHistoryAdapter2(List<String> stationInfoList, int qCount) {
            this.stationInfoList.addAll(stationInfoList);
            this.qCount = qCount;
        }
        
        @Override
        public void notifyDataSetChanged() {
           // notifyDataSetChanged also re-queries the database for the current city on the calling
           // thread before refreshing the views. Any caller that only wants a redraw still pays
           // for this query.
           stationInfoList.clear();
           stationInfoList.addAll(AbbusApplication
                   .getInstance().getDbHelper()
                   .queryStationHistoryWithLimit2(
                           AbbusApplication.getInstance().getSettingsManager().getCity(),
                           StationHistoryQuery.PROJECTION, qCount));
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return stationInfoList.size();
        }

        @Override
        public String  getItem(int position) {
            return stationInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id equals the position, and deleteHistory casts it back to an index.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            // Recycled views keep their background, so the background is set only when a row is
            // inflated.
            if (view == null) {
                view = LayoutInflater.from(StationBaseActivity.this).inflate(
                        R.layout.list_item_searchhistory, null);
                view.setBackgroundResource(R.drawable.bg_list_item_1);
            }

            TextView stationNameTv = (TextView)view.findViewById(R.id.tvLineName);
            stationNameTv
                    .setText(BusLineNameFormatUtil.getStationName(getItem(position)));

            TextView tvLineType = (TextView)view.findViewById(R.id.tvLineType);

            // Set an icon
            ImageView flagView = (ImageView)view.findViewById(R.id.ivFlagView);
            flagView.setBackgroundResource(R.drawable.icon_history);

            TextView linestation = (TextView)view.findViewById(R.id.tvLineStation);

            // The display rules are the same as in the cursor adapter's bindView: the
            // dash-prefixed type appears only for bus or metro stations online, and the line row
            // is hidden offline.
            if (isOnLine()) {
                if ("公交站".equals(BusLineNameFormatUtil
                        .getTypeName(getItem(position)))
                        || "地铁站".equals(BusLineNameFormatUtil
                                .getTypeName(getItem(position)))) {
                    tvLineType
                            .setText("-"
                                    + BusLineNameFormatUtil.getTypeName(getItem(position)));
                } else {
                    tvLineType.setText("");
                }
                linestation.setVisibility(View.VISIBLE);
                linestation.setText(BusLineNameFormatUtil
                        .getStationLineName(getItem(position)));
            } else {
                tvLineType.setText(BusLineNameFormatUtil.getTypeName(getItem(position)));
                linestation.setVisibility(View.GONE);

            }

            return view;
        }

    }

    /**
     * The id is the row's position (the history adapter's ids), so the station shown there is
     * deleted. notifyDataSetChanged reloads the rows from the database. ensureUI then builds a
     * fresh adapter with the current city and mode.
     */
    public void deleteHistory(long id) {
        AbbusApplication.getInstance().getDbHelper().deleteStationHistory(mHistoryAdapter.getItem((int) id),
                AbbusApplication.getInstance().getSettingsManager().getCity());
        mHistoryAdapter.notifyDataSetChanged();
        // The panel is invalidated so it redraws before ensureUI swaps in a new adapter.
        findViewById(R.id.list_view_panel).invalidate();
        ensureUI();
    }

    public void clearHistory() {
        AbbusApplication.getInstance().getDbHelper().clearStationHistory(
                AbbusApplication.getInstance().getSettingsManager().getCity());
        mHistoryAdapter.notifyDataSetChanged();
        // notifyDataSetChanged has already emptied the old adapter; ensureUI then attaches a new
        // one built with the current mode's limit.
        ensureUI();
    }

    public void startSearch(Activity activity, String station) {
        
        // The network check applies only in online mode. Offline searches go ahead without a
        // connection.
        if (isOnLine() && !Device.isNetWorkValid()) {
            UIUtils.showShortToast(activity, R.string.check_net_work);
        } else {
            Intent intent = new Intent(activity, StationListActivity.class);
            // The query travels as an extra, together with a true flag under the SAVE key.
            intent.putExtra("com.draronia.abbusV2.STATION_QUERY", station);
            intent.putExtra("com.draronia.abbusV2.STATION_QUERY_SAVE", true);
            activity.startActivity(intent);
            // When the caller is the input screen, this activity finishes after launching the
            // list, so back skips the input screen.
            if (activity instanceof StationInputActivity) {
                finish();
            }
        }
    }

    protected void startSearchFromHistory(Activity activity, String queryStr) {
        
        // The missing-data check runs before the network check, so an offline city without data
        // never reaches the network test.
        if (AbbusApplication.getInstance().getSearchModeManager()
                .isOfflineAndCurrrentCityNoData(activity)) {
            UIUtils.showShortToast(activity, R.string.offline_search_no_data_prompt_msg);
            return;
        }
        
        if (isOnLine()
                && !Device.isNetWorkValid()) {
            UIUtils.showShortToast(activity, R.string.check_net_work);
            return;
        }
        
        // Landmark entries bypass the station search. An empty type name means no coordinates, and
        // the toast says this landmark has no coordinates.
        if (BusLineNameFormatUtil.isLandmark(queryStr)) {
            StationList.LandMark landmark = new StationList.LandMark(queryStr);

            if (TextUtils.isEmpty(BusLineNameFormatUtil.getTypeName(queryStr))) {
                UIUtils.showShortToast(activity, "该地标没有坐标");
            } else {
                Intent intent = new Intent(activity, AddressActivity.class);
                intent.putExtra("LandMark", landmark);
                startActivity(intent);
                if (activity instanceof StationInputActivity) {
                    activity.finish();
                }
            }
        } else {
            request(activity, queryStr);
        }
    }

    /**
     * Mode 1 asks the offline engine on the calling thread with index 0. Any other mode starts an
     * asynchronous task.
     */
    private void request(Activity activity, String stationInfo) {

        // Search mode 1: search the offline data directly
        if (1 == AbbusApplication.getInstance().getSearchModeManager()
                .getSearchMode()) {
            OSEManager ose = AbbusApplication.getInstance().getOSEManager();

            StationSearchResult resultData = null;
            try {
                resultData = ose.stationDetail(stationInfo, 0);
                // A null result does nothing. A non-empty list is saved to history and opens the
                // detail screen at index 0. An empty list shows a toast saying that offline names
                // must be exact.
                if (null != resultData) {
                    if (resultData.mData.stationlist.size() > 0) {
                        AbbusApplication
                                .getInstance()
                                .getDbHelper()
                                .insertStationHistoryItem(stationInfo,
                                        AbbusApplication.getInstance().getSettingsManager()
                                                .getCity());
                        Intent intent = new Intent(this, StationDetailActivity.class);
                        intent.putExtra("com.draronia.abbusV2.STATION_INDEX", 0);
                        intent.putExtra("com.draronia.abbusV2.STATION_LIST", resultData.mData);
                        startActivity(intent);
                        if (activity instanceof StationInputActivity) {
                            finish();
                        }
                    } else {
                        UIUtils.showShortToast(this, "无查询结果！离线模式，站点名称需准确");
                        if (activity instanceof StationInputActivity) {
                            finish();
                        }
                    }
                }
            } catch (AbException e) {
                e.printStackTrace();
                UIUtils.showShortToast(activity, R.string.no_result);
            }
        } else {

            // The previous task is cancelled so that two searches cannot both finish and open
            // detail screens.
            if (mStationDetailTask != null) {
                mStationDetailTask.cancel(true);
            }

            // The task searches by the bare station name. The listener keeps the full entry so it
            // can read the type and save the history.
            mStationDetailTask = new StationSearchTask(
                    new StationSearchTaskListener(this,
                            R.string.search_station, R.string.loading,stationInfo),
                    AbbusApplication.getInstance().getSettingsManager().getCity(),
                    BusLineNameFormatUtil.getStationName(stationInfo), 1, 0, 1, "");
            mStationDetailTask.execute();
        }
    }

    class StationSearchTaskListener extends ProgressDialogTaskListener<StationSearchResult> {
        /**
         * Index of the matching station in the result list. It stays 0 when nothing matches.
         */
        int mNum=0;
        String mStationInfo;
        Activity mActivity;
        public StationSearchTaskListener(Activity activity, int strId, int strMessageId,String stationInfo) {
            super(activity, strId, strMessageId);
            mStationInfo = stationInfo;
            mActivity=activity;
        }

        @Override
        protected void processResult(StationSearchResult result) {
            if (result.mHttpResult.isSuccess()) {
                if (result.mData != null && null != result.mData.stationlist
                        && result.mData.stationlist.size() > 0) {
                    // A probe Station is built from the query's name and a type code: 0 for bus, 1
                    // for metro, 2 otherwise. Any exception while reading the type, for example a
                    // null type name, also gives 2.
                    final Station station = new Station();
                    station.mStationName = BusLineNameFormatUtil.getStationName(mStationInfo);
                    
                    try{
                        if(BusLineNameFormatUtil.getTypeName(mStationInfo).equals("公交站")){
                            station.setType(0);
                        }else if(BusLineNameFormatUtil.getTypeName(mStationInfo).equals("地铁站")){
                            station.setType(1);
                        }else{
                            station.setType(2);
                        }
                    }catch(Exception e){
                        station.setType(2);
                    }
                    // The loop keeps the last match. For example, with three results where entries
                    // 0 and 2 equal the probe, mNum ends as 2; with no match it stays 0.
                    for(int i=0;i<result.mData.stationlist.size();i++){
                        if(station.equals(result.mData.stationlist.get(i))){
                            mNum=i;
                        }
                    }
                    // History is saved only after a successful search with results, and uses the
                    // full entry rather than the bare name.
                    AbbusApplication
                            .getInstance()
                            .getDbHelper()
                            .insertStationHistoryItem(mStationInfo,
                                    AbbusApplication.getInstance().getSettingsManager()
                                            .getCity());
                    Intent intent = new Intent(StationBaseActivity.this, StationDetailActivity.class);
                    intent.putExtra("com.draronia.abbusV2.STATION_INDEX", mNum);
                    intent.putExtra("com.draronia.abbusV2.STATION_LIST", result.mData);
                    StationBaseActivity.this.startActivity(intent);
                    if (mActivity instanceof StationInputActivity) {
                        StationBaseActivity.this.finish();
                    }
                } else {
                    UIUtils.showLongToast(getActivity(), R.string.no_result);
                }
            } else {
                // A failed HTTP result shows the server's message instead of the generic no-result
                // text.
                Toast.makeText(getActivity(), result.mHttpResult.getMessage(),
                        Toast.LENGTH_LONG).show();
            }            
        }

        /**
         * Cancelling the progress dialog closes the whole activity, not just the search.
         */
        @Override
        public void onCancel(DialogInterface dialog) {
            StationBaseActivity.this.finish();
        }        
    }

    /**
     * Logs the query action, then trims the input. Empty or blank text shows a prompt and starts
     * no search.
     */
    protected void search() {
        new StatisticsDataLogger.insertThread(
                getClass().getSimpleName(), 20,
                "query", StatisticsDataBaseAdapter.EXTRA_NOTHING).start();
        String query = mEdit.getText().toString().trim();
        if (TextUtils.isEmpty(query)) {
            Toast.makeText(this, R.string.input_station, Toast.LENGTH_LONG).show();
        } else {
            startSearch(this, query);
        }
    }
}
