/*
 * Shows one station from the station list held by the application object: its name, how many bus
 * lines stop there, those lines as a list, and a star toggle that stores or removes the station as
 * a favorite in the database. The station is chosen by the index in the STATION_INDEX extra, or
 * taken from a retained StateHolder after a configuration change; with neither, the activity
 * finishes at once. Tapping a line runs LineTask off the UI thread, and onTaskComplete hands the
 * result to the application and opens LineDetailActivity. The options menu opens the station map,
 * a correction form, or home.
 */
package com.draronia.abbus.bus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draronia.abbus.db.AbbusDbHelper;
import com.draronia.abbus.types.LineResult;
import com.draronia.abbus.types.StationData;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.util.NotificationsUtil;

import java.util.ArrayList;

public class StationDetailActivity extends Activity implements CompoundButton.OnCheckedChangeListener {
    public static final String TAG = "StationDetailActivity";

    /**
     * Key of the int extra holding the station's position in the application's station list;
     * onCreate reads that element with ArrayList.get, which throws for an index outside the list.
     */
    public static final String STATION_INDEX = "com.draronia.abbusV2.STATION_INDEX";

    private AbbusDbHelper mDbHelper;

    private ProgressDialog mProgressDialog;

    private String mCity;

    /**
     * Shared search result; every lookup and favorite call pairs it with mStateHolder.index.
     */
    private StationData mStationData;

    private ListAdapter mListAdapter;

    /**
     * Returned from onRetainNonConfigurationInstance, so a rotation keeps the selected station
     * without reading the intent again.
     */
    private StateHolder mStateHolder;

    CompoundButton mStarBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mProgressDialog = new ProgressDialog(this);
        Abbus app = (Abbus) getApplication();
        mCity = app.getCity();
        mStationData = app.getStationData();
        mDbHelper = app.getDbHelper();
        setContentView(R.layout.activity_station_detail);

        // A retained holder wins over the intent, since the new instance after a rotation gets the
        // previous StateHolder here.
        Object retained = getLastNonConfigurationInstance();
        if (retained != null && retained instanceof StateHolder) {
            mStateHolder = (StateHolder) retained;

            ensureUi();
        } else if (getIntent().getExtras() != null
                && getIntent().getExtras().containsKey(STATION_INDEX)) {
            mStateHolder = new StateHolder();
            mStateHolder.index = getIntent().getExtras().getInt(STATION_INDEX);
            mStateHolder.station = mStationData.stationlist.get(mStateHolder.index);
            mStateHolder.size = mStationData.stationlist.size();

            ensureUi();
        } else {
            // Without retained state or a station index there is nothing to show, so the activity
            // closes.
            finish();
        }
    }

    private void ensureUi() {
        mStarBtn = (CompoundButton) findViewById(R.id.star_button);

        TextView titleView = (TextView) findViewById(R.id.station_title);
        TextView subtitleView = (TextView) findViewById(R.id.station_subtitle);
        UIUtils.setStationDetailTitle(this, titleView, mStateHolder.station.stationName);
        // The subtitle gets the number of lines serving the station, e.g. 3 for a station whose
        // buslist holds three names.
        UIUtils.setStationDetailSubtitle(this, subtitleView, mStationData.stationlist.get(
                mStateHolder.index).buslist.size());

        // Detach the listener while restoring the saved state so no favorite is written
        mStarBtn.setOnCheckedChangeListener(null);
        mStarBtn.setChecked(mDbHelper.isStationFavorite(mStationData, mStateHolder.index));
        // Attached only after setChecked, so later user taps reach onCheckedChanged and change the
        // database.
        mStarBtn.setOnCheckedChangeListener(this);

        mListAdapter = new LineListAdapter(mStationData.stationlist.get(mStateHolder.index).buslist);
        ListView listView = (ListView) findViewById(R.id.listView);
        UIUtils.setupListViewAdapter(listView, mListAdapter, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                // Items are line names; the null check skips the search for a null entry.
                String line = (String) mListAdapter.getItem(pos);
                if (line != null) {
                    new LineTask().execute(line);
                }
            }

        });
    }

    /**
     * Looks up one line by name in the background for the current city; any exception is stored in
     * mReason instead of being thrown, so a null result reaches onTaskComplete together with its
     * cause.
     */
    private class LineTask extends AsyncTask<String, Void, LineResult> {
        private Exception mReason;

        @Override
        protected void onPreExecute() {
            UIUtils.showProgressDialog(mProgressDialog, getResources().getString(
                    R.string.search_line), getResources().getString(R.string.loading));
        }

        @Override
        protected LineResult doInBackground(String... params) {
            LineResult lineResult = null;

            try {
                Abbus app = (Abbus) getApplication();
                // Subway lines are queried with their own line type
                if (params[0].contains("地铁")) {
                    lineResult = app.app.getLine(app.getCity(), params[0], "Subway");
                } else {
                    lineResult = app.app.getLine(app.getCity(), params[0], null);
                }
            } catch (Exception e) {
                mReason = e;
            }

            return lineResult;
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

    /**
     * A non-null result with status 200 or 0 counts as success; any other status shows the server
     * message in a toast, and a null result reports the stored exception. On success with a
     * missing or empty line list no screen opens. The progress dialog is dismissed on every path.
     */
    private void onTaskComplete(LineResult result, Exception reason) {
        if (result != null) {
            if (result.mHttpResult.getStat() == 200
                    || result.mHttpResult.getStat() == 0) {
                if (result.mData != null && result.mData.linelist != null
                        && result.mData.linelist.size() > 0) {
                    Abbus app = (Abbus) getApplication();
                    // The line data travels through the application object and the intent carries
                    // only index 0, so LineDetailActivity starts at the first line returned.
                    app.setLineData(result.mData);

                    Intent intent = new Intent(StationDetailActivity.this, LineDetailActivity.class);
                    intent.putExtra("com.draronia.abbusV2.LINE_INDEX", 0);
                    startActivity(intent);
                }

            } else {
                Toast.makeText(this, result.mHttpResult.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else {
            NotificationsUtil.ToastReasonForFailure(this, reason);
        }

        UIUtils.dismissProgressDialog(mProgressDialog);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.station_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.map:
                Intent mapIntent = new Intent(StationDetailActivity.this, StationMapActivity.class);
                // The Station object itself is sent as an extra; StationMapActivity reads it back
                // under the same key.
                mapIntent.putExtra(StationMapActivity.EXTRA_STATION, mStateHolder.station);
                startActivity(mapIntent);
                break;
            case R.id.correct:
                Intent intent = new Intent(this, CorrectActivity.class);
                // The correction screen receives a fixed type of 2, a prefilled message, the
                // station name and the current city.
                intent.putExtra("com.draronia.abbus.bus.CorrectActivity.TYPE", 2);
                intent.putExtra("com.draronia.abbus.bus.CorrectActivity.INFO", getCorrectInfo());
                intent.putExtra("com.draronia.abbus.bus.CorrectActivity.STATION", mStateHolder.station.stationName);
                intent.putExtra("com.draronia.abbus.bus.CorrectActivity.CITY", mCity);
                startActivity(intent);
                break;
            case R.id.home:
                UIUtils.goHome(this);
                break;
            default:
                result = false;
                break;
        }

        return result;
    }

    private String getCorrectInfo() {
        // Prefilled correction text that embeds the station name between two fixed phrases.
        return "站点" + mStateHolder.station.stationName + "有错，应该是";
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return mStateHolder;
    }

    /**
     * Selected station, its index in the shared list, and the list length when it was chosen.
     */
    static private class StateHolder {
        public StationData.Station station;
        public int index;
        public int size;
    }

    /**
     * Adapts the station's list of bus line names; item ids are simply positions, and rows are
     * reused through convertView.
     */
    private class LineListAdapter extends BaseAdapter {

        private ArrayList<String> mList;

        public LineListAdapter(ArrayList<String> list) {
            mList = list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_item_index, null);
            }

            TextView index = (TextView) convertView.findViewById(R.id.list_item_index);
            // Row number and background depend on position, so every bind refreshes them on
            // recycled rows too.
            UIUtils.setListIndex(StationDetailActivity.this, index, position);
            TextView content = (TextView) convertView.findViewById(R.id.list_item_content);
            UIUtils.setStationDetailLine(StationDetailActivity.this, content, (String) getItem(position));
            UIUtils.setListItemBackground(StationDetailActivity.this, convertView, position);

            return convertView;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    };

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            mDbHelper.insertStationFavorite(mStationData, mStateHolder.index, mCity);
        } else {
            mDbHelper.deleteStationFavorite(mStationData, mStateHolder.index);
        }
    }
}
