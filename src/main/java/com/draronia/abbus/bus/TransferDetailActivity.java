/*
 * Shows one route chosen from the application's transfer search results as a list of walking and
 * riding rows. onCreate either restores a StateHolder kept across a configuration change or builds
 * one from intent extras that index into the application's transfer list, and ensureUi then binds
 * the title, the favorite star and the list. Tapping a ride row runs LineTask to fetch a line and
 * opens LineDetailActivity. The map menu item runs SearchTask to fetch stop coordinates, which
 * onTaskComplete turns into BusData markers and GeoPoint polylines before opening LineMapActivity.
 * Both tasks share one progress dialog, which the completion handlers and onCancelled dismiss.
 */
package com.draronia.abbus.bus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draronia.abbus.types.BusData;
import com.draronia.abbus.types.LineResult;
import com.draronia.abbus.types.TransferListData;
import com.draronia.abbus.types.TransferListData.BusSegmentData;
import com.draronia.abbus.types.TransferListResult;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.util.CoorTrans;
import com.draronia.common.util.NotificationsUtil;
import com.draronia.common.util.Utils;
import com.google.android.maps.GeoPoint;

import java.util.ArrayList;

public class TransferDetailActivity extends Activity
        implements CompoundButton.OnCheckedChangeListener {
    public static final String TAG = "TransferDetailActivity";

    /**
     * Intent extra keys. onCreate needs all three to be present, otherwise it finishes the
     * activity straight away.
     */
    public static final String TRANSFER_INDEX = "com.draronia.abbusV2.TRANSFER_INDEX";
    public static final String TRANSFER_START = "com.draronia.abbusV2.TRANSFER_START";
    public static final String TRANSFER_END = "com.draronia.abbusV2.TRANSFER_END";

    // List item types: walk before a ride, a ride, walk to the destination
    private static final int TYPE_FOOT_SEGMENT = 0;
    private static final int TYPE_BUS_SEGMENT = 1;
    private static final int TYPE_FOOT_END_SEGMENT = 2;

    /**
     * Holds everything that must survive a configuration change. The map data in busdata and list
     * is built lazily on the first map request and then reused.
     */
    private StateHolder mStateHolder;

    private TransferDetailListAdapter mListAdapter;
    private ProgressDialog mProgressDialog;
    private Abbus mApp;

    /**
     * Favorite toggle. ensureUi assigns it each time the UI is bound.
     */
    CompoundButton mStarBtn;
    /**
     * Only assigned on the intent path. Later code reads the transfer data through
     * mApp.getTransferListData() instead of this field.
     */
    private TransferListData mTransferListData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mApp = (Abbus) getApplication();
        mProgressDialog = new ProgressDialog(this);
        setContentView(R.layout.activity_transfer_detail);

        // A StateHolder retained from before a rotation takes priority over the intent. This skips
        // re-reading the extras and keeps any map data already computed.
        final Object data = getLastNonConfigurationInstance();
        if (data != null && data instanceof StateHolder) {
            mStateHolder = (StateHolder) data;
            ensureUi();
        } else if (getIntent().getExtras() != null
                && getIntent().getExtras().containsKey(TRANSFER_INDEX)
                && getIntent().getExtras().containsKey(TRANSFER_START)
                && getIntent().getExtras().containsKey(TRANSFER_END)) {
            mStateHolder = new StateHolder();
            mStateHolder.index = getIntent().getExtras().getInt(TRANSFER_INDEX);

            mStateHolder.start = getIntent().getExtras().getString(TRANSFER_START);
            mStateHolder.end = getIntent().getExtras().getString(TRANSFER_END);

            mTransferListData = mApp.getTransferListData();
            // The index must lie within the application's transfer list, otherwise get throws. For
            // example, with three routes and TRANSFER_INDEX 1, cluster is the second route and
            // size becomes 3.
            mStateHolder.cluster = mTransferListData.transferList.get(mStateHolder.index);
            mStateHolder.size = mTransferListData.transferList.size();
            mStateHolder.startxy = mTransferListData.startXy;
            mStateHolder.endxy = mTransferListData.endXy;
            ensureUi();
        } else {
            finish();
        }
    }

    private void ensureUi() {
        final TextView titleView = (TextView) findViewById(R.id.transfer_title);
        final TextView subtitleView = (TextView) findViewById(R.id.transfer_subtitle);
        mStarBtn = (CompoundButton) findViewById(R.id.star_button);

        // The listener is detached while the stored favorite state is applied, so setChecked does
        // not fire onCheckedChanged and insert or delete the favorite again. It is re-attached
        // afterwards.
        mStarBtn.setOnCheckedChangeListener(null);
        mStarBtn.setChecked(mApp.getDbHelper().isTransferFavorite(mApp.getTransferListData(),
                mStateHolder.index));
        mStarBtn.setOnCheckedChangeListener(this);

        final ArrayList<BusSegmentData> segments = mStateHolder.cluster.segmentList;

        UIUtils.setTransferDetailTitle(this, titleView, mStateHolder.start, mStateHolder.end);
        // The count passed here is the number of ride segments, not the number of list rows, since
        // the adapter adds extra walking rows.
        UIUtils.setTransferDetailSubtitle(this, subtitleView, segments.size(),
                mStateHolder.cluster.totalTime, mStateHolder.cluster.totalDist);

        final ListView listView = (ListView) findViewById(R.id.listView);
        // The adapter must be built after mStateHolder is set, because its constructor reads
        // cluster.segmentList.
        mListAdapter = new TransferDetailListAdapter();
        UIUtils.setupListViewAdapter(listView, mListAdapter, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (position >= 0 && position < mListAdapter.getCount()) {
                    int type = mListAdapter.getType(position);
                    // Only ride rows respond to taps; walking rows and out-of-range positions fall
                    // through and do nothing.
                    if (type == TYPE_BUS_SEGMENT) {
                        BusSegmentData data = (BusSegmentData) mListAdapter.getItem(position);

                        if (data != null && data.busList != null && data.busList.size() > 0) {
                            // With a single line in the segment, that line is fetched directly.
                            // With several alternatives, a chooser lists them by abbreviated name,
                            // and the chosen entry's full name is queried.
                            if (data.busList.size() == 1) {
                                new LineTask().execute(data.busList.get(0).name);
                            } else {
                                ArrayList<String> itemString = new ArrayList<String>();
                                for (int i = 0; i < data.busList.size(); i++) {
                                    itemString.add(data.busList.get(i).abbrName);
                                }
                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        TransferDetailActivity.this);

                                builder.setTitle(R.string.select_line);

                                // Captures the segment so that the dialog's which index maps to
                                // the same busList position as the itemString entry built from it.
                                class TempClickHandler implements DialogInterface.OnClickListener {
                                    final BusSegmentData mData;

                                    public TempClickHandler(BusSegmentData data) {
                                        mData = data;
                                    }

                                    public void onClick(DialogInterface dialog, int which) {
                                        new LineTask().execute(mData.busList.get(which).name);
                                    }
                                }

                                builder.setItems(itemString.toArray(new String[itemString.size()]),
                                        new TempClickHandler(data));

                                builder.create().show();
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.transfer_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.map:
                // The parameters are the start name, end name, start coordinates, end coordinates
                // and the route index as a string. doInBackground parses params[4] back into an
                // int.
                SearchTask task = new SearchTask();
                task.execute(mStateHolder.start, mStateHolder.end, mApp.getTransferListData().startXy,
                        mApp.getTransferListData().endXy, Integer.toString(mStateHolder.index));
                break;
            case R.id.correct:
                final Intent intent = new Intent(this, CorrectActivity.class);
                // CorrectActivity receives type 0, a prefilled text from getCorrectInfo, the route
                // endpoints with their coordinates, and the current city.
                intent.putExtra("com.draronia.abbus.bus.CorrectActivity.TYPE", 0);
                intent.putExtra("com.draronia.abbus.bus.CorrectActivity.INFO", getCorrectInfo());
                intent.putExtra("com.draronia.abbus.bus.CorrectActivity.START", mStateHolder.start);
                intent.putExtra("com.draronia.abbus.bus.CorrectActivity.END", mStateHolder.end);
                intent.putExtra("com.draronia.abbus.bus.CorrectActivity.STARTXY", mApp.getTransferListData().startXy);
                intent.putExtra("com.draronia.abbus.bus.CorrectActivity.ENDXY", mApp.getTransferListData().endXy);
                intent.putExtra("com.draronia.abbus.bus.CorrectActivity.CITY", mApp.getCity());
                startActivity(intent);
                break;
            case R.id.sms:
                // Sends the route's precomputed sms text with no preset recipient.
                Utils.sendSms(TransferDetailActivity.this, null, getSmsInfo());
                break;
            case R.id.home:
                UIUtils.goHome(TransferDetailActivity.this);
                break;
            default:
                // Returning false lets items not handled here go through the default menu
                // handling.
                result = false;
                break;
        }

        return result;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            mApp.getDbHelper().insertTransferFavorite(mApp.getTransferListData(),
                    mStateHolder.index, mApp.getCity());
        } else {
            mApp.getDbHelper().deleteTransferFavorite(mApp.getTransferListData(),
                    mStateHolder.index);
        }
    }

    /**
     * Flattens the route's segments into rows. A segment with footDist > 0 gives a walking row
     * followed by its ride row, both pointing at the same BusSegmentData. A final walking row is
     * added when footEndDist > 0. For example, two segments with footDist 300 and 0 and a
     * footEndDist of 150 give four rows: foot, bus, bus, foot-end.
     */
    private class TransferDetailListAdapter extends BaseAdapter {

        private ArrayList<BusSegmentData> mSegments;
        /**
         * A parallel list with the same length and order as mSegments, so the entry at i is the
         * type of row i.
         */
        private ArrayList<Integer> mSegmentType;

        public TransferDetailListAdapter() {
            mSegments = new ArrayList<BusSegmentData>();
            mSegmentType = new ArrayList<Integer>();

            for (int i = 0; i < mStateHolder.cluster.segmentList.size(); i++) {
                BusSegmentData s = mStateHolder.cluster.segmentList.get(i);
                if (s.footDist > 0) {
                    mSegments.add(s);
                    mSegmentType.add(TYPE_FOOT_SEGMENT);
                }
                mSegments.add(s);
                mSegmentType.add(TYPE_BUS_SEGMENT);
            }

            if (mStateHolder.cluster.footEndDist > 0) {
                // An empty placeholder keeps the two lists aligned. getView reads this row's
                // distance and name from the cluster and the end name instead.
                mSegments.add(new BusSegmentData());
                mSegmentType.add(TYPE_FOOT_END_SEGMENT);
            }
        }

        /**
         * Out-of-range positions report TYPE_FOOT_SEGMENT, which the click handler treats as not
         * clickable.
         */
        public int getType(int position) {
            if (position >= 0 && position < mSegments.size()) {
                return mSegmentType.get(position);
            } else {
                return TYPE_FOOT_SEGMENT;
            }
        }

        @Override
        public int getCount() {
            return mSegments.size();
        }

        @Override
        public Object getItem(int position) {
            if (position >= 0 && position < mSegments.size()) {
                return mSegments.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id because the rows are fixed once the constructor has
            // built them.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every view state set below is reset for each type, not only
            // set for one of them.
            if (convertView == null) {
                convertView = TransferDetailActivity.this.getLayoutInflater().inflate(
                        R.layout.list_item_segment, null);
            }

            final TextView indexView = (TextView) convertView.findViewById(R.id.list_item_index);
            UIUtils.setListIndex(TransferDetailActivity.this, indexView, position);

            final TextView titleView = (TextView) convertView.findViewById(R.id.list_item_title);
            final BusSegmentData seg = mSegments.get(position);
            final int type = mSegmentType.get(position);

            final TextView despView = (TextView) convertView.findViewById(R.id.list_item_desp);
            // Cleared so that a recycled ride row's description does not remain on a walking row,
            // which sets no description.
            despView.setText("");

            if (type == TYPE_FOOT_SEGMENT) {
                UIUtils.setTransferDetailFootSegment(TransferDetailActivity.this, titleView,
                        seg.footDist, seg.start);
                // Walking rows are disabled while ride rows are re-enabled, keeping recycled views
                // consistent with which rows are clickable.
                convertView.setEnabled(false);
            } else if (type == TYPE_BUS_SEGMENT) {
                UIUtils.setTransferDetailSegmentTitle(TransferDetailActivity.this, titleView, seg);
                UIUtils.setTransferDetailSegmentDesp(TransferDetailActivity.this, despView, seg);
                convertView.setEnabled(true);
            } else if (type == TYPE_FOOT_END_SEGMENT) {
                UIUtils.setTransferDetailFootSegment(TransferDetailActivity.this, titleView,
                        mStateHolder.cluster.footEndDist, mStateHolder.end);
                convertView.setEnabled(false);
            }

            UIUtils.setListItemBackground(TransferDetailActivity.this, convertView, position);

            return convertView;
        }
    }

    /**
     * Static, so it keeps no reference to the activity instance when it is retained across a
     * rotation.
     */
    private static class StateHolder {
        public int index;
        public int size;
        /**
         * One list of map points per ride segment, decoded from cluster.coordlist.
         */
        public ArrayList<ArrayList<GeoPoint>> list;
        public ArrayList<BusData> busdata;
        public String startxy;
        public String endxy;
        public String start;
        public String end;
        public TransferListData.BusClusterData cluster;
    };

    /**
     * Fetches coordinate data for the route at the given index. The result and any captured
     * exception go to the TransferListResult overload of onTaskComplete.
     */
    private class SearchTask extends AsyncTask<String, Void, TransferListResult> {
        /**
         * Set on the background thread when the request throws, and read on the UI thread in
         * onPostExecute.
         */
        private Exception mReason;

        @Override
        protected void onPreExecute() {
            UIUtils.showProgressDialog(mProgressDialog,
                            TransferDetailActivity.this.getResources().getString(R.string.getting_coords),
                            TransferDetailActivity.this.getResources().getString(R.string.loading));

        }

        @Override
        protected TransferListResult doInBackground(String... params) {
            TransferListResult result = null;

            try {
                final Abbus app = (Abbus) getApplication();
                // Queries with the current city and the user's search sort setting, along with the
                // names, coordinates and index from the parameters.
                result = app.app.getTransferCoord(app.getCity(), params[0], params[1], params[2], params[3],
                        mApp.getTransferSearchSort(), Integer.valueOf(params[4]));
            } catch (Exception e) {
                mReason = e;
            }

            return result;
        }

        @Override
        protected void onPostExecute(TransferListResult result) {
            onTaskComplete(result, mReason);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // A cancelled task skips onPostExecute, so the progress dialog is dismissed here
            // instead.
            UIUtils.dismissProgressDialog(mProgressDialog);
        }
    }

    /**
     * Fetches a single line by name and hands the result to the LineResult overload of
     * onTaskComplete.
     */
    private class LineTask extends AsyncTask<String, Void, LineResult> {
        private Exception mReason;

        @Override
        protected void onPreExecute() {
            UIUtils.showProgressDialog(mProgressDialog,
                    TransferDetailActivity.this.getResources().getString(R.string.search_line),
                            TransferDetailActivity.this.getResources().getString(R.string.loading));
        }

        @Override
        protected LineResult doInBackground(String... params) {
            LineResult result = null;

            try {
                final Abbus app = (Abbus) getApplication();

                // Subway lines are queried with the "subway" type
                if (params[0].startsWith("\u5730\u94c1")) {
                    // The line name and current city are always sent; only the type argument
                    // differs between the two branches.
                    result = app.app.getLine(app.getCity(), params[0], "subway");
                } else {
                    result = app.app.getLine(app.getCity(), params[0], null);
                }
            } catch (Exception e) {
                mReason = e;
            }

            return result;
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
     * A non-null result with stat 200 or 0 counts as success. Any other stat shows the server
     * message, and a null result shows the captured exception's reason. On success, only the first
     * cluster of the response is used.
     */
    private void onTaskComplete(TransferListResult result, Exception ex) {
        if (result != null) {
            if (result.mHttpResult.getStat() == 200 || result.mHttpResult.getStat() == 0) {
                if (result.mData == null || result.mData.transferList.size() == 0) {
                    UIUtils.dismissProgressDialog(mProgressDialog);
                    return;
                } else {
                    final TransferListData.BusClusterData cluster = result.mData.transferList.get(0);

                    // busdata is null only until the map data has been built once. Later map taps
                    // skip the parsing and reopen the map with the same markers and polylines.
                    if (mStateHolder.busdata == null) {
                        mStateHolder.busdata = new ArrayList<BusData>();
                        mStateHolder.list = new ArrayList<ArrayList<GeoPoint>>();

                        int i = 0, j = 0;

                        if (mStateHolder.cluster.passDepotCoords == null) {

                            mStateHolder.cluster.coordlist = new ArrayList<String[]>();
                            mStateHolder.cluster.passDepotCoords = new ArrayList<String[]>();

                            int x = cluster.segmentList.size();
                            // If the response has no segments, busdata and passDepotCoords are
                            // reset to null so that the next map request rebuilds them.
                            if (x == 0) {
                                mStateHolder.busdata = null;
                                mStateHolder.cluster.passDepotCoords = null;
                                UIUtils.dismissProgressDialog(mProgressDialog);
                                return;
                            }

                            for (i = 0; i < x; i++) {
                                // Only the first bus of each segment is used. Its stop coordinates
                                // are a flat comma list of longitude and latitude values, so
                                // "a,b,c,d" splits into four entries describing two stops.
                                mStateHolder.cluster.passDepotCoords.add(cluster.segmentList.get(i).busList
                                        .get(0).passDepotCoordinate.split(","));

                                mStateHolder.cluster.coordlist.add(cluster.segmentList.get(i).busList
                                        .get(0).coordinate.split(","));
                            }
                        }

                        if (mStateHolder.cluster.passDepots == null) {
                            mStateHolder.cluster.passDepots = new ArrayList<String[]>();
                            int x = cluster.segmentList.size();

                            if (x == 0) {
                                return;
                            }

                            for (i = 0; i < x; i++) {
                                // The stop names are space-separated, one per stop, in the same
                                // order as the coordinate pairs.
                                mStateHolder.cluster.passDepots.add(cluster.segmentList.get(i).busList
                                        .get(0).passDepotName.split(" "));
                            }
                        }

                        i = 0;
                        j = 0;

                        // i and j advance together, so segment k's names are paired with segment
                        // k's coordinates. The loop stops at the end of the shorter list.
                        while (i < mStateHolder.cluster.passDepots.size()
                                && j < mStateHolder.cluster.passDepotCoords.size()) {
                            boolean first_depot = true;
                            // stop names of this segment
                            String[] passDepots = mStateHolder.cluster.passDepots.get(i);
                            // stop coords of this segment, as longitude/latitude pairs
                            String[] passDepotCoords = mStateHolder.cluster.passDepotCoords.get(j);

                            int n = 0;
                            int m = 0;

                            // m walks the names and n walks the coordinates in steps of two. With
                            // the names [A, B, C] and four coordinate entries, only A and B are
                            // processed, because at m = 2 the test 5 < 4 fails.
                            while (m < passDepots.length && (n + 1) < passDepotCoords.length) {
                                // A stop with an empty coordinate is skipped, but m and n still
                                // advance, so the names stay aligned with the pairs.
                                if (passDepotCoords[n].length() != 0 && passDepotCoords[n + 1].length() != 0) {
                                    BusData d = new BusData();

                                    // The first stop added for each segment gets type 4, and the
                                    // check after the inner loop gives type 4 to the last stop
                                    // added. If a segment adds no stops, that check re-marks the
                                    // previous segment's last stop.
                                    if (first_depot) {
                                        d.mType = 4;
                                        first_depot = false;
                                    }

                                    d.setName(passDepots[m]);
                                    d.mGeolong = passDepotCoords[n];
                                    d.mGeolat = passDepotCoords[n + 1];

                                    mStateHolder.busdata.add(d);
                                }
                                m++;
                                n += 2;
                            }

                            if (mStateHolder.busdata.size() > 0)
                                mStateHolder.busdata.get(mStateHolder.busdata.size() - 1).mType = 4;

                            i++;
                            j++;
                        }

                        // Across the whole route, the very first and very last stops are then
                        // overwritten with types 2 and 3.
                        if (mStateHolder.busdata.size() > 0) {
                            mStateHolder.busdata.get(0).mType = 2;
                            mStateHolder.busdata.get(mStateHolder.busdata.size() - 1).mType = 3;
                        }

                        BusData d = new BusData();
                        d.setName(mStateHolder.start);
                        // The origin marker (type 0) goes at the front and the destination (type
                        // 1) at the end. Coordinates are set only when the string splits into
                        // exactly two parts; otherwise the marker keeps its default coordinates.
                        String[] coords = mStateHolder.startxy.split(",");
                        if (coords.length == 2) {
                            d.mGeolong = coords[0];
                            d.mGeolat = coords[1];
                        }
                        d.mType = 0;
                        mStateHolder.busdata.add(0, d);

                        d = new BusData();
                        d.setName(mStateHolder.end);
                        coords = mStateHolder.endxy.split(",");
                        if (coords.length == 2) {
                            d.mGeolong = coords[0];
                            d.mGeolat = coords[1];
                        }
                        d.mType = 1;
                        mStateHolder.busdata.add(d);
                        j = 0;
                        // Each segment's path coordinates are decoded pairwise by CoorTrans. a[1]
                        // is used as latitude and a[0] as longitude, scaled by 1E6 for GeoPoint: a
                        // decoded pair of 10.5 and 20.25 becomes GeoPoint(20250000, 10500000). The
                        // int cast truncates toward zero.
                        while (j < mStateHolder.cluster.coordlist.size()) {
                            String[] s = mStateHolder.cluster.coordlist.get(j);
                            CoorTrans coor = new CoorTrans();
                            ArrayList<GeoPoint> list2 = new ArrayList<GeoPoint>();

                            i = 0;
                            while ((i + 1) < s.length) {
                                double[] a = coor.decode(new String[]{s[i], s[i + 1]});
                                GeoPoint p = new GeoPoint((int) (a[1] * 1E6),
                                        (int) (a[0] * 1E6));
                                list2.add(p);
                                i = i + 2;
                            }
                            mStateHolder.list.add(list2);
                            j++;
                        }
                    }

                    // The polylines are passed through the application object, while the markers
                    // go as a parcelable list extra.
                    mApp.setGeoList(mStateHolder.list);
                    final Intent intent = new Intent(this, LineMapActivity.class);
                    intent.putParcelableArrayListExtra("com.draronia.abbus.EXTRA_MAPDATA_PARCEL",
                            mStateHolder.busdata);
                    startActivity(intent);
                }
            } else {
                Toast.makeText(this, result.mHttpResult.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else {
            NotificationsUtil.ToastReasonForFailure(this, ex);
        }

        UIUtils.dismissProgressDialog(mProgressDialog);
    }

    /**
     * On success, the line data is stored only when linelist is non-empty. LineDetailActivity is
     * started at index 0 whether or not new data was stored.
     */
    private void onTaskComplete(LineResult result, Exception ex) {
        if (result != null) {
            if (result.mHttpResult.getStat() == 200 || result.mHttpResult.getStat() == 0) {
                if (result.mData != null && result.mData.linelist != null
                        && result.mData.linelist.size() > 0) {
                    mApp.setLineData(result.mData);
                }

                final Intent intent = new Intent(TransferDetailActivity.this,
                        LineDetailActivity.class);

                intent.putExtra("com.draronia.abbusV2.LINE_INDEX", 0);
                startActivity(intent);
            } else {
                Toast.makeText(this, result.mHttpResult.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else {
            NotificationsUtil.ToastReasonForFailure(this, ex);
        }

        UIUtils.dismissProgressDialog(mProgressDialog);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // The object returned here is what getLastNonConfigurationInstance hands back in onCreate
        // after a configuration change.
        return mStateHolder;
    }

    private String getSmsInfo() {
        // Returns the route's sms text exactly as it is held on the cluster.
        return mStateHolder.cluster.sms;
    }

    private String getCorrectInfo() {
        // Builds the prefilled correction text by placing the start and end names between fixed
        // strings.
        return "\u6362\u4e58\u65b9\u6848" + mStateHolder.start + "\u5230" + mStateHolder.end
                + "\u6709\u9519\uff0c\u5e94\u8be5\u662f";
    }
}
