/*
 * Station search screen: an edit box for a station name and a list of past searches for the
 * current city read from the database. A search, typed or picked from history, runs SearchTask in
 * the background; on status 200 or 0, onTaskComplete records the query in history, stores the
 * results on the application and opens StationListActivity. The edit box text is saved to the
 * application in onPause and restored in ensureUi, so it survives leaving the screen. History rows
 * can be removed one by one or all at once from a context menu; deleteHistory and clearHistory
 * then requery the cursor so the list refreshes.
 */
package com.draronia.abbus.bus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draronia.abbus.types.StationResult;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.util.NotificationsUtil;

public class StationTab extends Activity {
    static final String TAG = "StationTab";

    static final boolean DEBUG = false;

    private Abbus mApp;

    private EditText mEdit;

    private ProgressDialog mProgressDialog;

    private Cursor mHistoryCursor;

    private CursorAdapter mHistoryAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mApp = (Abbus) getApplication();

        mProgressDialog = new ProgressDialog(this);
        setContentView(R.layout.activity_station);
        ensureUi();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Trimmed text is kept on the application, and ensureUi writes it back into the edit box
        // on the next creation.
        mApp.setStationEditorValue(mEdit.getText().toString().trim());
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        boolean result = true;

        // Back does not simply leave this screen; it asks to confirm exiting the whole application
        // and reports the key as handled.
        if (keycode == KeyEvent.KEYCODE_BACK) {
            UIUtils.confirmExitApplication(this);

        } else {
            result = super.onKeyDown(keycode, event);
        }

        return result;
    }

    private void ensureUi() {
        mEdit = (EditText) findViewById(R.id.edit_station);
        UIUtils.setEditorHintColor(this, mEdit);
        mEdit.setText(mApp.getStationEditorValue());

        mHistoryCursor = mApp.getDbHelper().queryStationHistory(mApp.getCity(),
                StationHistoryQuery.PROJECTION);

        mHistoryAdapter = new StationHistoryAdapter(this, mHistoryCursor);
        // Ties the cursor to the activity lifecycle instead of closing it by hand.
        startManagingCursor(mHistoryCursor);
        ListView lv = (ListView) findViewById(R.id.listView);
        UIUtils.setupListViewAdapter(lv, mHistoryAdapter, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Adapter adapter = (Adapter) parent.getAdapter();
                Cursor c = (Cursor) adapter.getItem(position);
                // The tapped row's station text is searched again as stored, without being copied
                // into the edit box.
                startSearch(c.getString(StationHistoryQuery.STATION));
            }

        });
        UIUtils.setListEmptyView(this, lv, R.string.station_history_empty);

        // Long-pressing a row opens the cm_history menu handled in onContextItemSelected.
        registerForContextMenu(lv);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.cm_history, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = true;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case R.id.delete_item:
                // info.id is the row's _id, which CursorAdapter reports as item id, so the
                // confirmation targets that exact history row.
                UIUtils.confirmDelete(this, 2, info.id);
                break;

            case R.id.delete_all:
                // -1 removes the whole history
                UIUtils.confirmDelete(this, 2, -1L);
                break;

            default:
                result = super.onContextItemSelected(item);
        }

        return result;
    }

    public void deleteHistory(long id) {
        mApp.getDbHelper().deleteStationHistory(id);
        // requery reruns the same query so the deleted row disappears; notifyDataSetChanged then
        // redraws the list.
        mHistoryCursor.requery();
        mHistoryAdapter.notifyDataSetChanged();
    }

    public void clearHistory() {
        // Only the current city's history is cleared, matching the rows the list shows.
        mApp.getDbHelper().clearStationHistory(mApp.getCity());
        mHistoryCursor.requery();
        mHistoryAdapter.notifyDataSetChanged();
    }

    /**
     * Runs the station search off the UI thread and keeps any exception in mReason, so
     * onTaskComplete receives either a result or the cause of a null one.
     */
    private class SearchTask extends AsyncTask<String, Void, StationResult> {
        private Exception mReason;

        @Override
        protected void onPreExecute() {
            UIUtils.showProgressDialog(mProgressDialog, getResources().getString(
                    R.string.search_station), getResources().getString(R.string.loading));
        }

        @Override
        protected StationResult doInBackground(String... params) {
            StationResult stationResult = null;

            try {
                Abbus app = (Abbus) getApplication();
                stationResult = app.app.getStation(app.getCity(), params[0]);
            } catch (Exception e) {
                mReason = e;
            }

            return stationResult;
        }

        @Override
        protected void onPostExecute(StationResult result) {
            onTaskComplete(result, mReason);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            UIUtils.dismissProgressDialog(mProgressDialog);
        }
    }

    private void onTaskComplete(StationResult result, Exception reason) {
        if (result != null) {
            if (result.mHttpResult.getStat() == 200
                    || result.mHttpResult.getStat() == 0) {
                // Success records mQuery from the result as history for the current city; the list
                // screen opens even when nothing was found, and StationListActivity hides its list
                // when the count is zero.
                mApp.getDbHelper().insertStationHistoryItem(result.mQuery, mApp.getCity());
                mApp.setStationData(result.mData);
                Intent intent = new Intent(StationTab.this, StationListActivity.class);
                intent.putExtra(StationListActivity.STATION_QUERY, result.mQuery);
                startActivity(intent);
            } else {
                Toast.makeText(this, result.mHttpResult.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else {
            NotificationsUtil.ToastReasonForFailure(this, reason);
        }

        UIUtils.dismissProgressDialog(mProgressDialog);
    }

    /**
     * Column order here fixes the indices below, _ID as 0 and STATION as 1, so a change to
     * PROJECTION needs both updated.
     */
    private interface StationHistoryQuery {
        String[] PROJECTION = {
                "_id",
                "station"
        };

        int _ID = 0;

        int STATION = 1;
    }

    private class StationHistoryAdapter extends CursorAdapter {

        public StationHistoryAdapter(Context context, Cursor c) {
            super(context, c);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // super.getView positions the cursor and calls newView or bindView, after which the
            // background is set by position.
            View v = super.getView(position, convertView, parent);
            UIUtils.setListItemBackground(StationTab.this, v, position);
            return v;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            String station = cursor.getString(StationHistoryQuery.STATION);
            TextView v = (TextView) view.findViewById(R.id.list_item);
            v.setText(station);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Inflated against the parent but not attached, so the parent's layout params apply to
            // the row.
            return getLayoutInflater().inflate(R.layout.list_item_history, parent, false);
        }

    }

    public void onSearchClick(View v) {
        String station = mEdit.getText().toString().trim();
        // Input is trimmed first, so text of only spaces counts as empty and shows a prompt
        // instead of searching.
        if (TextUtils.isEmpty(station)) {
            Toast.makeText(this, R.string.input_station, Toast.LENGTH_LONG).show();
        } else {
            startSearch(station);
        }
    }

    private void startSearch(String station) {
        new SearchTask().execute(station);
    }
}
