package com.draronia.abbus.bus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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

import com.draronia.abbus.types.BusstatResult;
import com.draronia.abbus.types.POI;
import com.draronia.abbus.types.TransferListResult;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.location.BestLocationListener;
import com.draronia.common.util.CoorTrans;
import com.draronia.common.util.NotificationsUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class TransferTab extends Activity {
    static final String TAG = "TransferTab";
    static final boolean DEBUG = false;

    static final String PROMPT = "站站查询暂不支持定位或选址";

    private Abbus mApp;

    private Cursor mHistoryCursor;
    private CursorAdapter mHistoryAdapter;

    private EditText mStartEdit, mEndEdit;

    private String mStart, mEnd;

    /** 保存经纬度，逗号分割 */
    private String mStartXY = "", mEndXY = "";

    private ProgressDialog mProgressDialog;

    /**
     * 0 means no field selected, 1 the start field and 2 the end field. It is set before the
     * select dialog opens and read by the location and map observers.
     */
    private int mFlag = 0;

    private SearchLocationObserver mSearchLocationObserver = new SearchLocationObserver();
    private MapObserver mMapObserver = new MapObserver();
    
    public static final String LOC_TEX = "当前位置";
    public static final String MAP_TEX = "选定的位置";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = (Abbus) getApplication();
        mProgressDialog = new ProgressDialog(this);
        // The observer is held by the application object. Its update writes into this activity's
        // fields according to mFlag.
        mApp.mMapObserver = mMapObserver;

        setContentView(R.layout.activity_transfer);

        ensureUi();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Editor text and coordinates are saved to the application so ensureUi can restore them.
        // Location updates stop so a pending fix does not arrive while paused.
        mApp.setStartEditorValue(mStartEdit.getText().toString().trim());
        mApp.setEndEditorValue(mEndEdit.getText().toString().trim());
        mApp.setStartXyEditorValue(mStartXY);
        mApp.setEndXyEditorValue(mEndXY);
        mApp.removeLocationUpdates(mSearchLocationObserver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Back asks to confirm leaving the application instead of finishing this tab.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handled = true;
            UIUtils.confirmExitApplication(this);
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    private void ensureUi() {
        mStartEdit = (EditText) findViewById(R.id.startEdit);
        mEndEdit = (EditText) findViewById(R.id.endEdit);
        UIUtils.setEditorHintColor(this, mStartEdit);
        UIUtils.setEditorHintColor(this, mEndEdit);

        mStartEdit.setText(mApp.getStartEditorValue());
        mEndEdit.setText(mApp.getEndEditorValue());
        mStartXY = mApp.getStartXyEditorValue();
        mEndXY = mApp.getEndXyEditorValue();

        mHistoryCursor = mApp.getDbHelper().queryTransferHistory(mApp.getCity(), TransferHistoryQuery.PROJECTION);
        mHistoryAdapter = new TransferHistoryAdapter(this, mHistoryCursor);
        // The activity manages this cursor's lifecycle. The cursors in the query helpers are
        // closed by hand instead.
        startManagingCursor(mHistoryCursor);

        ListView lv = (ListView) findViewById(R.id.listView);
        UIUtils.setupListViewAdapter(lv, mHistoryAdapter, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor c = (Cursor) ((Adapter) parent.getAdapter()).getItem(position);
                startSearch(c.getString(TransferHistoryQuery.START), c.getString(TransferHistoryQuery.END),
                        c.getString(TransferHistoryQuery.START_XY), c.getString(TransferHistoryQuery.END_XY),
                        "index|history");
            }
        });
        UIUtils.setListEmptyView(this, lv, R.string.transfer_history_empty);

        registerForContextMenu(lv);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.cm_history, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        boolean handled = true;
        switch (item.getItemId()) {
        case R.id.delete_item:
            UIUtils.confirmDelete(this, 0, info.id);
            break;
        case R.id.delete_all:
            UIUtils.confirmDelete(this, 0, -1);
            break;
        default:
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    public void deleteHistory(long id) {
        mApp.getDbHelper().deleteTransferHistory(id);
        // Requery first, then notify, so the list redraws from the updated rows.
        mHistoryCursor.requery();
        mHistoryAdapter.notifyDataSetChanged();
    }

    public void clearHistory() {
        mApp.getDbHelper().clearTransferHistory(mApp.getCity());
        mHistoryCursor.requery();
        mHistoryAdapter.notifyDataSetChanged();
    }

    public void onSelectStartClick(View v) {
        mFlag = 1;
        showSelectDialog();
    }

    public void onSelectEndClick(View v) {
        mFlag = 2;
        showSelectDialog();
    }

    private void showSelectDialog() {
        List<POI> data = null;

        // Any other mFlag shows no dialog, so data is never null past this point.
        if (mFlag == 1) {
            data = queryTransferStartHistory(mApp.getCity());
        } else if (mFlag == 2) {
            data = queryTransferEndHistory(mApp.getCity());
        } else {
            return;
        }

        ArrayList<String> items = new ArrayList<String>();
        items.add(getResources().getString(R.string.current_location));
        items.add(getResources().getString(R.string.map_location));

        // The dialog row order must match the offset used in TempClickHandler: current location,
        // map location, then the history names.
        for (int i = 0; i < data.size(); i++) {
            items.add(data.get(i).getName());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (mFlag == 1) {
            builder.setTitle(R.string.select_start);
        } else if (mFlag == 2) {
            builder.setTitle(R.string.select_end);
        }
        builder.setItems(items.toArray(new String[items.size()]), new TempClickHandler(data));
        builder.create().show();
    }

    class TempClickHandler implements DialogInterface.OnClickListener {
        final List<POI> mData;

        public TempClickHandler(List<POI> data) {
            mData = data;
        }

        public void onClick(DialogInterface dialog, int which) {
            if (which == 0) {
                UIUtils.showProgressDialog(mProgressDialog, R.string.locate, R.string.locating);
                mApp.requestLocationUpdates(mSearchLocationObserver);

            } else if (which == 1) {
                Intent intent = new Intent(TransferTab.this, SelMapActivity.class);
                startActivity(intent);

            } else if ((which >= 2) && (which < (mData.size() + 2))) {
                if (mFlag == 1) {
                    mStartEdit.setText(mData.get(which - 2).getName());
                    mStartXY = mData.get(which - 2).getMapxy();
                } else if (mFlag == 2) {
                    mEndEdit.setText(mData.get(which - 2).getName());
                    mEndXY = mData.get(which - 2).getMapxy();
                }
            }

        }
    }

    public void onExchangeClick(View v) {
        final String tmp = mStartEdit.getText().toString();
        mStartEdit.setText(mEndEdit.getText().toString());
        mEndEdit.setText(tmp);

        // Coordinates swap with the text so a LOC_TEX or MAP_TEX label stays paired with its
        // coordinate.
        final String tmp1 = mStartXY;
        mStartXY = mEndXY;
        mEndXY = tmp1;
    }

    public void onSearchClick(View v) {
        String start = mStartEdit.getText().toString().trim();
        String end = mEndEdit.getText().toString().trim();
        if (TextUtils.isEmpty(start)) {
            Toast.makeText(this, R.string.input_start, Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(end)) {
            Toast.makeText(this, R.string.input_end, Toast.LENGTH_LONG).show();
        } else {
            // This must run before start and end are rewritten below, because getQueryLogsrc
            // compares them against LOC_TEX and MAP_TEX.
            final String logsrc = getQueryLogsrc(start, end);
            // The LOC_TEX or MAP_TEX label means the coordinate in mStartXY stands for the place,
            // so the name sent is emptied. If that coordinate is empty, the search is refused.
            // Typed text clears the coordinate so an older fix is not sent with a new name.
            if (start.equals(LOC_TEX)) {
                if (mStartXY.length() == 0) {
                    Toast.makeText(this, R.string.re_loc, Toast.LENGTH_LONG).show();
                    return;
                } else {
                    start = "";
                }
            } else if (start.equals(MAP_TEX)) {
                if (mStartXY.length() == 0) {
                    Toast.makeText(this, R.string.re_map, Toast.LENGTH_LONG).show();
                    return;
                } else {
                    start = "";
                }
            } else {
                mStartXY = "";
            }

            // The end field follows the same rules as the start field above.
            if (end.equals(LOC_TEX)) {
                if (mEndXY.length() == 0) {
                    Toast.makeText(this, R.string.re_loc, Toast.LENGTH_LONG).show();
                    return;
                } else {
                    end = "";
                }
            } else if (end.equals(MAP_TEX)) {
                if (mEndXY.length() == 0) {
                    Toast.makeText(this, R.string.re_map, Toast.LENGTH_LONG).show();
                    return;
                } else {
                    end = "";
                }
            } else {
                mEndXY = "";
            }

            startSearch(start, end, mStartXY, mEndXY, logsrc);
        }
    }

    
    
    /**
     * The result is "index|query|<start>|<end>", and each part is current, map, history or input.
     * For example, "index|query|current|history". History means the name is among the up-to-five
     * names offered in the select dialog. Searches started from the history list use
     * "index|history" instead.
     */
    private String getQueryLogsrc(String start, String end) {
        StringBuilder sb = new StringBuilder();
        sb.append("index");
        sb.append("|query");

        if (start.equals(LOC_TEX)) {
            sb.append("|current");
        } else if (start.equals(MAP_TEX)) {
            sb.append("|map");
        } else {
            boolean is_history = false;
            final List<POI> data = queryTransferStartHistory(mApp.getCity());
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).getName().equals(start)) {
                    is_history = true;
                    break;
                }
            }

            if (is_history) {
                sb.append("|history");
            } else {
                sb.append("|input");
            }
        }

        if (end.equals(LOC_TEX)) {
            sb.append("|current");
        } else if (end.equals(MAP_TEX)) {
            sb.append("|map");
        } else {
            boolean is_history = false;
            final List<POI> data = queryTransferEndHistory(mApp.getCity());
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).getName().equals(end)) {
                    is_history = true;
                    break;
                }
            }

            if (is_history) {
                sb.append("|history");
            } else {
                sb.append("|input");
            }
        }

        return sb.toString();
    }

    private void onTaskComplete(TransferListResult result, Exception ex) {
        if (result != null) {
            // A status of 200 or 0 counts as success. Only then is the search added to history and
            // the result screen opened.
            if ((result.mHttpResult.getStat() == 200) || (result.mHttpResult.getStat() == 0)) {
                mApp.getDbHelper().insertTransferHistoryItem(mStart, mEnd, mStartXY, mEndXY, mApp.getCity());
                mApp.setTransferListData(result.mData);
                Intent intent = new Intent(this, TransferListActivity.class);
                startActivity(intent);
            } else {
                // Application level failure.
                Toast.makeText(this, result.mHttpResult.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else {
            // Transport level failure.
            NotificationsUtil.ToastReasonForFailure(this, ex);
        }

        // The dialog is dismissed on every outcome: success, server message or exception.
        UIUtils.dismissProgressDialog(mProgressDialog);
    }

    private void onTaskComplete(BusstatResult result, Exception ex) {
        if (result != null) {
            if ((result.mHttpResult.getStat() == 200) || (result.mHttpResult.getStat() == 0)) {
                mApp.getDbHelper().insertTransferHistoryItem(mStart, mEnd, mStartXY, mEndXY, mApp.getCity());
                mApp.setBusstatResult(result);
                Intent intent = new Intent(this, BusstatActivity.class);
                startActivity(intent);
            } else {
                // Application level failure.
                Toast.makeText(this, result.mHttpResult.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else {
            // Transport level failure.
            NotificationsUtil.ToastReasonForFailure(this, ex);
        }

        UIUtils.dismissProgressDialog(mProgressDialog);
    }

    private void startSearch(String start, String end, String startxy, String endxy, String logsrc) {
        // Search type 0 runs the transfer search. Any other value runs BusstatTask.
        if (mApp.getTransferSearchType() == 0) {
            new SearchTask().execute(new String[] { start, end, startxy, endxy, logsrc });
        } else {
            new BusstatTask().execute(new String[] { start, end, startxy, endxy, logsrc });
        }
    }

    /**
     * 转车查询
     */
    private class SearchTask extends AsyncTask<String, Void, TransferListResult> {
        /**
         * This is set only when doInBackground throws. A null result with it set is reported as a
         * transport failure.
         */
        private Exception mReason;

        @Override
        protected void onPreExecute() {
            UIUtils.showProgressDialog(mProgressDialog,
                    TransferTab.this.getResources().getString(R.string.search_transfer),
                    TransferTab.this.getResources().getString(R.string.loading));
        }

        @Override
        protected TransferListResult doInBackground(String... params) {
            TransferListResult result;
            try {
                Abbus app = (Abbus) getApplication();
                // These fields keep the names of the latest search, possibly "" for location or
                // map searches. onTaskComplete reads them to record history, together with the
                // current mStartXY and mEndXY.
                mStart = params[0];
                mEnd = params[1];

                String startxy = params[2];
                String endxy = params[3];
                // Empty coordinate strings become null before getTransferList is called.
                if (startxy.length() == 0) {
                    startxy = null;
                }
                if (endxy.length() == 0) {
                    endxy = null;
                }
                result = app.app.getTransferList(app.getCity(), params[0], params[1], startxy, endxy, mApp
                        .getTransferSearchSort(), params[4]);
            } catch (Exception e) {
                result = null;
                mReason = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(TransferListResult result) {
            onTaskComplete(result, mReason);
        }

        /**
         * onPostExecute does not run after cancellation, so the dialog has to be dismissed here.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            UIUtils.dismissProgressDialog(mProgressDialog);
        }
    }

    private class BusstatTask extends AsyncTask<String, Void, BusstatResult> {
        private Exception mReason;

        @Override
        protected void onPreExecute() {
            UIUtils.showProgressDialog(mProgressDialog, R.string.search_transfer, R.string.loading);
        }

        @Override
        protected BusstatResult doInBackground(String... params) {
            BusstatResult result;
            try {
                Abbus abbus = (Abbus) getApplication();

                mStart = params[0];
                mEnd = params[1];

                result = abbus.app.getBusstat(abbus.getCity(), params[0], params[1], params[2], params[3], params[4]);
            } catch (Exception e) {
                result = null;
                mReason = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(BusstatResult result) {
            onTaskComplete(result, mReason);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            UIUtils.dismissProgressDialog(mProgressDialog);
        }
    }

    private class TransferHistoryAdapter extends CursorAdapter {
        public TransferHistoryAdapter(Context context, Cursor c) {
            super(context, c);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            UIUtils.setListItemBackground(TransferTab.this, view, position);
            return view;
        }

        public void bindView(View view, Context context, Cursor cursor) {
            // String.valueOf turns a null start into the text "null" rather than throwing.
            String text = new StringBuilder(String.valueOf(cursor.getString(TransferHistoryQuery.START))).append(" --- ").append(
                    cursor.getString(TransferHistoryQuery.END)).toString();
            TextView textView = (TextView) view.findViewById(R.id.list_item);
            textView.setText(text);
        }

        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return getLayoutInflater().inflate(R.layout.list_item_history, parent, false);
        }
    }

    private interface TransferHistoryQuery {
        /**
         * The index constants below must follow this column order.
         */
        static final String[] PROJECTION = new String[] { "_id", "start", "end", "startxy", "endxy" };

        static final int _ID = 0;
        static final int START = 1;
        static final int END = 2;
        static final int START_XY = 3;
        static final int END_XY = 4;
    }

    private class SearchLocationObserver implements Observer {
        private boolean mRequestedFirstSearch = false;

        @Override
        public void update(Observable observable, Object data) {
            Location location = (Location) data;
            // Only fixes the listener judges accurate enough are used. The first one accepted ends
            // location updates and closes the dialog, even if encode returned other than two
            // parts.
            if (!mRequestedFirstSearch
                    && ((BestLocationListener) observable).isAccurateEnough(location)) {
                CoorTrans ct = new CoorTrans();
                String mstaion;
                double dlatitude, dlongitude;
                dlongitude = location.getLongitude();
                dlatitude = location.getLatitude();
                String[] res1 = ct.encode(new double[] { dlongitude, dlatitude });

                // The editor and coordinate are set only when encode yields exactly two parts,
                // which are joined as "first,second".
                if (res1.length == 2) {
                    StringBuffer strb = new StringBuffer(64);
                    strb.append(res1[0]);
                    strb.append(',');
                    strb.append(res1[1]);
                    mstaion = strb.toString();
                    // mFlag chooses the field set by the latest select dialog. With 0, nothing is
                    // written.
                    if(mFlag == 1){
                        mStartXY = mstaion;
                        mStartEdit.setText(LOC_TEX);
                    } else if (mFlag == 2) {
                        mEndXY = mstaion;
                        mEndEdit.setText(LOC_TEX);
                    }
                }

                mApp.removeLocationUpdates(mSearchLocationObserver);

                UIUtils.dismissProgressDialog(mProgressDialog);
            }
        }
    }

    public static class MapData {
        public double x;
        public double y;
    }

    public class MapObserver implements Observer {
        @Override
        public void update(Observable observable, Object data) {
            if (data instanceof MapData) {
                CoorTrans ct = new CoorTrans();
                String[] res1 = ct.encode(new double[] { ((MapData) data).x, ((MapData) data).y });
                StringBuffer strb = new StringBuffer(64);
                strb.append(res1[0]);
                strb.append(',');
                strb.append(res1[1]);
                Log.v("TransferTab", "map select locate result: " + strb.toString());
                
                // As in SearchLocationObserver, mFlag picks the field. The label MAP_TEX marks
                // that mStartXY or mEndXY holds the place.
                if (mFlag == 1) {
                    mStartXY = strb.toString();
                    mStartEdit.setText(MAP_TEX);
                } else if (mFlag == 2) {
                    mEndXY = strb.toString();
                    mEndEdit.setText(MAP_TEX);
                }
            }
        }
    }
    
    private List<POI> queryTransferStartHistory(String city) {
        final ArrayList<POI> data = new ArrayList<POI>();

        Abbus app = (Abbus) getApplication();

        Cursor c = app.getDbHelper().queryTransferHistory(city, TransferHistoryQuery.PROJECTION);

        ArrayList<String> history_poi = new ArrayList<String>();
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                String poi = c.getString(TransferHistoryQuery.START);
                if (!history_poi.contains(poi)) {
                    history_poi.add(poi);
                    data.add(new POI(poi, c.getString(TransferHistoryQuery.START_XY)));
                }

                // The list stops at five distinct names, checked after each add. Within a row the
                // start column is read before the end column, so start names come first. Rows
                // (A,B), (A,C), (D,B) give A, B, C, D; the first coordinate seen for a name is
                // kept.
                if (data.size() >= 5) {
                    break;
                }

                poi = c.getString(TransferHistoryQuery.END);
                if (!history_poi.contains(poi)) {
                    history_poi.add(poi);
                    data.add(new POI(poi, c.getString(TransferHistoryQuery.END_XY)));
                }

                if (data.size() >= 5) {
                    break;
                }

                c.moveToNext();
            }
        }
        // This cursor is not managed by the activity, so it is closed here after each call.
        c.close();

        return data;
    }

    private List<POI> queryTransferEndHistory(String city) {
        final ArrayList<POI> data = new ArrayList<POI>();

        Abbus app = (Abbus) getApplication();

        Cursor c = app.getDbHelper().queryTransferHistory(city, TransferHistoryQuery.PROJECTION);

        ArrayList<String> history_poi = new ArrayList<String>();
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                // This mirrors queryTransferStartHistory but reads the end column first, so end
                // names lead the list. It has the same five-name cap and the same first-seen
                // coordinate rule.
                String poi = c.getString(TransferHistoryQuery.END);
                if (!history_poi.contains(poi)) {
                    history_poi.add(poi);
                    data.add(new POI(poi, c.getString(TransferHistoryQuery.END_XY)));
                }

                if (data.size() >= 5) {
                    break;
                }

                poi = c.getString(TransferHistoryQuery.START);
                if (!history_poi.contains(poi)) {
                    history_poi.add(poi);
                    data.add(new POI(poi, c.getString(TransferHistoryQuery.START_XY)));
                }

                if (data.size() >= 5) {
                    break;
                }

                c.moveToNext();
            }
        }
        c.close();

        return data;
    }
}
