/*
 * A tab that searches bus lines by name. It lists the current city's earlier queries from the
 * database, and either the search button or a tap on a history row starts a SearchTask in the
 * background. On success the query is stored in the history, the result is kept in the
 * application, and LineListActivity is opened. The editor text is saved to the application in
 * onPause and restored in ensureUi. The public deleteHistory and clearHistory change the database,
 * then requery the shared cursor and refresh the list.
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
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draronia.abbus.types.LineResult;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.util.NotificationsUtil;

public class LineTab extends Activity {
    static final String TAG = "LineTab";
    static final boolean DEBUG = false;

    private Abbus mApp;

    private CursorAdapter mHistoryAdapter;
    private ProgressDialog mProgressDialog;
    private EditText mLineEdit;

    /**
     * Managed by the activity through startManagingCursor. It is requeried after each deletion so
     * the list stays current.
     */
    private Cursor mHistoryCursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mApp = (Abbus) getApplication();
        mProgressDialog = new ProgressDialog(this);

        setContentView(R.layout.activity_line);

        ensureUi();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stores the trimmed text in the application so it outlives the activity; ensureUi puts it
        // back on the next create.
        mApp.setLineEditorValue(mLineEdit.getText().toString().trim());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back asks whether to exit the application instead of finishing only this tab. The key is
        // consumed, so super is not called for it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            UIUtils.confirmExitApplication(this);
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    private void ensureUi() {
        mLineEdit = (EditText) findViewById(R.id.lineEdit);
        UIUtils.setEditorHintColor(this, mLineEdit);
        mLineEdit.setText(mApp.getLineEditorValue());

        // Only rows for the current city are loaded. The _id column in the projection is required
        // by CursorAdapter.
        mHistoryCursor =
                mApp.getDbHelper().queryLineHistory(mApp.getCity(),
                        LineHistoryQuery.PROJECTION);

        mHistoryAdapter = new LineHistoryAdapter(this, mHistoryCursor);
        startManagingCursor(mHistoryCursor);

        ListView listView = (ListView) this.findViewById(R.id.listView);
        UIUtils.setupListViewAdapter(listView, mHistoryAdapter,
                new OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        // getItem returns the cursor moved to the tapped row, and column 1 is the
                        // line text, matching LineHistoryQuery.LINE.
                        Cursor c =
                                (Cursor) ((Adapter) parent.getAdapter())
                                        .getItem(position);
                        startSearch(c.getString(1));
                    }
                });
        UIUtils
                .setListEmptyView(this, listView, R.string.line_history_empty);
        registerForContextMenu(listView);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.cm_history, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterContextMenuInfo info =
                (AdapterContextMenuInfo) item.getMenuInfo();
        boolean handled = false;
        switch (item.getItemId()) {
        case R.id.delete_item:
            // info.id is the history row's _id. For delete_all, -1L is passed in its place.
            UIUtils.confirmDelete(this, 1, info.id);
            handled = true;
            break;
        case R.id.delete_all:
            UIUtils.confirmDelete(this, 1, -1L);
            handled = true;
            break;
        default:
            handled = super.onContextItemSelected(item);
            break;
        }
        return handled;
    }

    public void deleteHistory(long id) {
        mApp.getDbHelper().deleteLineHistory(id);
        mHistoryCursor.requery();
        mHistoryAdapter.notifyDataSetChanged();
    }

    public void clearHistory() {
        mApp.getDbHelper().clearLineHistory(mApp.getCity());
        mHistoryCursor.requery();
        mHistoryAdapter.notifyDataSetChanged();
    }

    /**
     * Runs on the UI thread from onPostExecute. A status of 200 or 0 counts as success. A null
     * response means the task caught an exception, and its reason is shown. The progress dialog is
     * dismissed on every path.
     */
    private void onTaskComplete(LineResult response, Exception reason) {
        if (response != null) {
            if (response.mHttpResult.getStat() == 200
                    || response.mHttpResult.getStat() == 0) {
                // 添加到历史记录中
                mApp.getDbHelper().insertLineHistoryItem(
                        response.mData.queryWord, mApp.getCity());
                // 将结果放入全局变量中
                mApp.setLineData(response.mData);
                // The result reaches the next screen through the application object, not through
                // the intent.
                Intent intent = new Intent(this, LineListActivity.class);
                startActivity(intent);
            } else {
                Toast.makeText(this, response.mHttpResult.getMessage(),
                        Toast.LENGTH_LONG).show();
            }
        } else {
            NotificationsUtil.ToastReasonForFailure(this, reason);
        }
        UIUtils.dismissProgressDialog(mProgressDialog);
    }

    public void onSearchClick(View view) {

        // Empty or whitespace-only input shows a prompt and starts no search.
        String line = mLineEdit.getText().toString().trim();
        if (TextUtils.isEmpty(line)) {
            Toast.makeText(this, R.string.input_line, Toast.LENGTH_LONG).show();
            return;
        }
        startSearch(line);
    }

    /**
     * A new task is created for each search, because an AsyncTask instance can execute only once.
     */
    private void startSearch(String line) {
        new SearchTask().execute(line);
    }

    /**
     * The index constants match the order of the columns in PROJECTION.
     */
    private interface LineHistoryQuery {
        String[] PROJECTION = new String[] { "_id", "line" };

        int _ID = 0;
        int LINE = 1;
    }

    private class LineHistoryAdapter extends CursorAdapter {

        public LineHistoryAdapter(Context context, Cursor c) {
            super(context, c);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The superclass creates or binds the row, and UIUtils then sets its background from
            // the row position.
            View v = super.getView(position, convertView, parent);
            UIUtils.setListItemBackground(LineTab.this, v, position);
            return v;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            final String item = cursor.getString(LineHistoryQuery.LINE);
            TextView listItem = (TextView) view.findViewById(R.id.list_item);
            listItem.setText(item);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            final LayoutInflater inflater = getLayoutInflater();
            final View view =
                    inflater.inflate(R.layout.list_item_history, parent, false);
            return view;
        }
    }

    private class SearchTask extends AsyncTask<String, Void, LineResult> {

        /**
         * Set on the worker thread in doInBackground and read in onPostExecute, which runs only
         * after doInBackground has returned.
         */
        private Exception mReason;

        @Override
        protected void onPreExecute() {
            UIUtils.showProgressDialog(mProgressDialog, getResources()
                    .getString(R.string.search_line), getResources().getString(
                    R.string.loading));
        }

        @Override
        protected LineResult doInBackground(String... params) {
            LineResult response = null;
            try {
                Abbus app = (Abbus) getApplication();
                // Queries that start with this prefix are sent with the "subway" type; all others
                // are sent with null.
                if (params[0].startsWith("地铁")) {
                    response = app.app.getLine(app.getCity(), params[0],
                            "subway");
                } else {
                    response = app.app.getLine(app.getCity(), params[0], null);
                }
            } catch (Exception ex) {
                // Any exception leaves the response null, so onTaskComplete takes the failure path
                // with this reason.
                mReason = ex;
            }
            return response;
        }

        @Override
        protected void onPostExecute(LineResult result) {
            onTaskComplete(result, mReason);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            UIUtils.dismissProgressDialog(mProgressDialog);
        }
    }
}
