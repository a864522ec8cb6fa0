/*
 * Shows one bus line from the application's shared LineData: a title, a subtitle, a favorite star
 * and a list of its stops. The line comes from a StateHolder retained across a configuration
 * change or, failing that, from the LINE_INDEX extra; with neither, the activity finishes. Tapping
 * a stop runs StationTask, which looks the stop up and opens StationDetailActivity. The map menu
 * item runs SearchTask, which fetches the line's coordinates, builds route points and stop markers
 * once into the StateHolder, and opens LineMapActivity. Both tasks share one progress dialog,
 * shown before each request and dismissed on completion or cancel.
 */
package com.draronia.abbus.bus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draronia.abbus.db.AbbusDbHelper;
import com.draronia.abbus.types.BusData;
import com.draronia.abbus.types.LineData;
import com.draronia.abbus.types.LineResult;
import com.draronia.abbus.types.StationResult;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.util.CoorTrans;
import com.draronia.common.util.NotificationsUtil;
import com.google.android.maps.GeoPoint;

import java.util.ArrayList;

public class LineDetailActivity extends Activity implements CompoundButton.OnCheckedChangeListener {
    public static final String TAG = "LineDetailActivity";

    /**
     * Intent extra key holding the position of the chosen line in the application's
     * LineData.linelist; that same index is also the key passed to the favorites database.
     */
    public static final String LINE_INDEX = "com.draronia.abbusV2.LINE_INDEX";

    private String      mCity;
    private LineData    mLineData;
    private ProgressDialog mProgressDialog;
    private AbbusDbHelper mDbHelper;
    private StateHolder mStateHolder;

    CompoundButton      mStarBtn;

    /**
     * Per-screen state handed back by onRetainNonConfigurationInstance, so a recreated activity
     * keeps the chosen line, its index and any map data already built; busdata and geoList stay
     * null until the first successful coordinate search.
     */
    private static class StateHolder {
        public LineData.BusLine         bus;
        public int                      index;
        public int                      size;
        public ArrayList<BusData>       busdata;
        public ArrayList<GeoPoint>      geoList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Abbus app = (Abbus) getApplication();
        mCity = app.getCity();
        mLineData = app.getLineData();
        mDbHelper = app.getDbHelper();

        mProgressDialog = new ProgressDialog(this);
        setContentView(R.layout.activity_line_detail);

        // A retained StateHolder is checked before the intent, so after a rotation the already
        // decoded map data is reused rather than rebuilt.
        Object obj = getLastNonConfigurationInstance();
        if ((obj != null) && (obj instanceof StateHolder)) {
            mStateHolder = (StateHolder) obj;
            ensureUi();
        } else if ((getIntent().getExtras() != null)
                && (getIntent().getExtras().containsKey(LINE_INDEX))) {
            mStateHolder = new StateHolder();
            mStateHolder.index = getIntent().getExtras().getInt(LINE_INDEX);
            // The index must lie within linelist, which holds when it is the clicked position sent
            // by LineListActivity over the same shared LineData.
            mStateHolder.bus = mLineData.linelist.get(mStateHolder.index);
            mStateHolder.size = mLineData.linelist.size();

            ensureUi();
        } else {
            finish();
        }
    }

    /**
     * Fills the header, star button and stop list from mStateHolder; it runs for both restored and
     * fresh state, so it relies only on bus and index being set.
     */
    private void ensureUi() {
        TextView textView = (TextView) findViewById(R.id.line_title);
        TextView subtitleText = (TextView) findViewById(R.id.line_subtitle);
        UIUtils.setLineDetailTitle(this, textView, mStateHolder.bus.busName);
        UIUtils.setLineDetailSubtitle(this, subtitleText, mStateHolder.bus.busInfo, mStateHolder.bus.passDepotCount);

        // star button
        mStarBtn = (CompoundButton) findViewById(R.id.star_button);
        // The listener is detached while the stored favorite state is applied, so setChecked does
        // not fire onCheckedChanged and write the favorite again; it is reattached afterwards for
        // user taps.
        mStarBtn.setOnCheckedChangeListener(null);
        mStarBtn.setChecked(mDbHelper.isLineFavorite(mLineData, mStateHolder.index));
        mStarBtn.setOnCheckedChangeListener(this);

        // stations
        if (mStateHolder.bus.passDepots == null) {
            // Stop names arrive as one space-separated string and are split once and cached on the
            // shared BusLine; for example "A B C" gives three rows.
            mStateHolder.bus.passDepots = mStateHolder.bus.passDepotName.split(" ");
        }
        ListView lv = (ListView) findViewById(R.id.listView);
        UIUtils.setupListViewAdapter(lv, 
                new StationListAdapter(this, mStateHolder.bus.passDepots),
                new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The tapped stop name, read back from the adapter, is the query for the station
                // search.
                new StationTask().execute((String)((Adapter)parent.getAdapter()).getItem(position));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.line_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rc = false;
        switch (item.getItemId()) {
            case R.id.map:
                // The map request searches by the line name, and the coordinates are read from
                // that search result.
                new SearchTask().execute(mStateHolder.bus.busName);
                rc = true;
                break;

            case R.id.correct:
                Intent intent = new Intent(this, CorrectActivity.class);
                // The extras give CorrectActivity a fixed type value, the prefilled text from
                // getCorrectInfo, the line name and the city.
                intent.putExtra("com.draronia.abbus.bus.CorrectActivity.TYPE", 1);
                intent.putExtra("com.draronia.abbus.bus.CorrectActivity.INFO", getCorrectInfo());
                intent.putExtra("com.draronia.abbus.bus.CorrectActivity.LINE", mStateHolder.bus.busName);
                intent.putExtra("com.draronia.abbus.bus.CorrectActivity.CITY", mCity);

                startActivity(intent);
                rc = true;
                break;

            case R.id.home:
                UIUtils.goHome(this);
                rc = true;
                break;
        }
        return rc;
    }

    //station
    private class StationTask extends AsyncTask<String, Void, StationResult> {
        /**
         * Holds any exception thrown by the background lookup, which then returns null, so
         * onPostExecute can report the failure on the UI thread.
         */
        private Exception mReason;

        @Override
        protected void onPreExecute() {
            UIUtils.showProgressDialog(mProgressDialog, 
                    getResources().getString(R.string.search_station), 
                    getResources().getString(R.string.loading));
        }

        @Override
        protected StationResult doInBackground(String... params) {
            StationResult rc = null;
            try {
                Abbus app = (Abbus) getApplication();
                rc = app.app.getStation(app.getCity(), params[0]);
            } catch (Exception e) {
                mReason = e;
            }
            return rc;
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

    /**
     * Status 200 or 0 counts as success. A success with no stations does nothing visible, any
     * other status toasts the server message, and a null result toasts the caught exception. The
     * progress dialog is dismissed on every path.
     */
    private void onTaskComplete(StationResult result, Exception reason) {
        if (result != null) {
            if ((result.mHttpResult.getStat() == 200)
                    || (result.mHttpResult.getStat() == 0)) {

                if ((result.mData == null)
                        || (result.mData.stationlist == null)
                        || (result.mData.stationlist.size() <= 0)) {
                    // do nothing
                } else {
                    // Starts the station detail activity
                    Abbus app = (Abbus) getApplication();
                    // The result is handed over through the application object, and
                    // StationDetailActivity is opened at index 0, the first returned station.
                    app.setStationData(result.mData);

                    Intent intent = new Intent(this, StationDetailActivity.class);
                    intent.putExtra("com.draronia.abbusV2.STATION_INDEX", 0);
                    startActivity(intent);
                }
            } else {
                Toast.makeText(this, result.mHttpResult.getMessage(),
                        Toast.LENGTH_LONG).show();
            }
        } else {
            NotificationsUtil.ToastReasonForFailure(this, reason);
        }

        UIUtils.dismissProgressDialog(mProgressDialog);
    }

    // line search -- responds to the map click
    private class SearchTask extends AsyncTask<String, Void, LineResult> {
        /**
         * Holds any exception from the coordinate request; as in StationTask, a null result plus
         * this reason drives the failure toast.
         */
        private Exception mReason;

        @Override
        protected void onPreExecute() {
            UIUtils.showProgressDialog(mProgressDialog, 
                    getResources().getString(R.string.getting_coords),
                    getResources().getString(R.string.loading));
        }

        @Override
        protected LineResult doInBackground(String... params) {
            LineResult rc = null;
            try {
                Abbus app = (Abbus) getApplication();
                // Names starting with the prefix checked here are queried with the type "subway";
                // all others pass null.
                if (params[0].startsWith("地铁")) {
                    rc = app.app.getLineCoord(app.getCity(), params[0], "subway");
                } else {
                    rc = app.app.getLineCoord(app.getCity(), params[0], null);
                }
            } catch (Exception e) {
                mReason = e;
            }
            return rc;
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
     * Uses the same status handling as the station variant; on success it builds map data from the
     * first line in the result.
     */
    private void onTaskComplete(LineResult result, Exception reason) {
        if (result != null) {
            if ((result.mHttpResult.getStat() == 200)
                    || (result.mHttpResult.getStat() == 0)) {
                if ((result.mData == null)
                        || (result.mData.linelist.size() == 0)) {
                    // do nothing
                } else {
                    LineData.BusLine busline = result.mData.linelist.get(0);

                    // init the busdata
                    if (mStateHolder.busdata == null) {
                        // Map data is built only on the first successful search; later map taps,
                        // and recreated instances holding the same StateHolder, reuse geoList and
                        // busdata even though a new request is still made.
                        mStateHolder.busdata = new ArrayList<BusData>();
                        if (mStateHolder.bus.passDepotCoords == null) {
                            // Coordinates arrive as comma-separated strings from the search
                            // result, but the split arrays are cached on the current BusLine, not
                            // on the searched one.
                            mStateHolder.bus.passDepotCoords = busline.passDepotCoordinate.split(",");
                        }
                        if (mStateHolder.bus.coordList == null) {
                            mStateHolder.bus.coordList = busline.coordinateList.split(",");
                        }

                        // decode the route coordinates into map points
                        mStateHolder.geoList = new ArrayList<GeoPoint>();
                        CoorTrans ll = new CoorTrans();
                        int i, j;
                        // Coordinates are read in pairs and decoded by CoorTrans; the decoded
                        // first value becomes longitude and the second latitude, each scaled by
                        // 1e6 and truncated to the integer form GeoPoint takes. The i + 1 bound
                        // drops an odd trailing value, so 5 entries give 2 points.
                        for (i = 0; i + 1 < mStateHolder.bus.coordList.length; i += 2) {
                            double[] dd = ll.decode(new String[] {
                                    mStateHolder.bus.coordList[i],
                                    mStateHolder.bus.coordList[i + 1] });
                            GeoPoint gp = new GeoPoint((int) (dd[1] * 1e6),
                                    (int) (dd[0] * 1e6));
                            mStateHolder.geoList.add(gp);
                        }
                        // Stop i is paired with coordinate entries 2i and 2i+1, longitude then
                        // latitude, kept as raw strings. The loop stops when either list runs out,
                        // and a stop with an empty coordinate is skipped, so with 3 stops and
                        // "1,2,,4,5,6" only stops 0 and 2 get markers.
                        for (i = 0, j = 0; (i < mStateHolder.bus.passDepots.length)
                                && (j + 1 < mStateHolder.bus.passDepotCoords.length); i++, j += 2) {
                            if ((mStateHolder.bus.passDepotCoords[j].length() == 0)
                                    || (mStateHolder.bus.passDepotCoords[j + 1].length() == 0)) {
                                continue;
                            }
                            BusData busdata = new BusData();
                            busdata.setName(mStateHolder.bus.passDepots[i]);
                            busdata.mGeolong = mStateHolder.bus.passDepotCoords[j];
                            busdata.mGeolat = mStateHolder.bus.passDepotCoords[j + 1];
                            mStateHolder.busdata.add(busdata);
                        }
                        // mark the first and last stations
                        if (mStateHolder.busdata.size() > 0) {
                            // The first kept marker gets type 0 and the last type 1; with a single
                            // marker the second assignment overwrites the first, leaving 1.
                            mStateHolder.busdata.get(0)
                                    .mType = 0;
                            mStateHolder.busdata
                                    .get(mStateHolder.busdata.size() - 1)
                                    .mType = 1;
                        }
                    }

                    // The route is wrapped as a single polyline in a list of lists and shared
                    // through the application object, while the stop markers travel in the intent
                    // as a parcelable list.
                    ArrayList<ArrayList<GeoPoint>> line = new ArrayList<ArrayList<GeoPoint>>();
                    line.add(mStateHolder.geoList);

                    Abbus app = (Abbus) getApplication();
                    app.setGeoList(line);
                    Intent intent = new Intent(this, LineMapActivity.class);
                    intent.putParcelableArrayListExtra("com.draronia.abbus.EXTRA_MAPDATA_PARCEL", mStateHolder.busdata);
                    startActivity(intent);
                }
            } else {
                Toast.makeText(this, result.mHttpResult.getMessage(),
                        Toast.LENGTH_LONG).show();
            }
        } else {
            NotificationsUtil.ToastReasonForFailure(this, reason);
        }

        UIUtils.dismissProgressDialog(mProgressDialog);
    }

    /**
     * Builds the prefilled text for the correction form by placing the line name between two fixed
     * phrases.
     */
    private String getCorrectInfo() {
        StringBuilder builder = new StringBuilder("线路");
        builder.append(mStateHolder.bus.busName);
        builder.append("有错，应该是");
        return builder.toString();
    }

    /**
     * Adapter over the stop names: each row's id is its position, and getItem returns the name
     * string that the click listener casts back to String.
     */
    private class StationListAdapter extends BaseAdapter {
        private String[] mList;

        public StationListAdapter(Context context, String[] list) {
            mList = list;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled convertView keeps the previous row's content, so the index, name and
            // background below are all rewritten for each position.
            if (convertView == null) {
                convertView = 
                    getLayoutInflater().inflate(R.layout.list_item_index, null);
            }

            TextView tv = (TextView) convertView.findViewById(R.id.list_item_index);
            UIUtils.setListIndex(LineDetailActivity.this, tv, position);
            tv = (TextView) convertView.findViewById(R.id.list_item_content);
            UIUtils.setLineDetailStation(LineDetailActivity.this, tv, mList[position]);
            UIUtils.setListItemBackground(LineDetailActivity.this, convertView, position);

            return convertView;
        }

        @Override
        public int getCount() {
            return mList.length;
        }

        @Override
        public Object getItem(int position) {
            return mList[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
    }


    /**
     * Hands the StateHolder to the recreated activity, whose onCreate then skips the intent and
     * keeps the decoded map data.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        return mStateHolder;
    }

    /**
     * Favorites are keyed by the shared LineData and this line's index; only the insert also
     * records the city.
     */
    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        if (isChecked) {
            mDbHelper.insertLineFavorite(mLineData, mStateHolder.index, mCity);
        } else {
            mDbHelper.deleteLineFavorite(mLineData, mStateHolder.index);
        }
    }
}
