/*
 * Lists the stations found by a station search, taking the results from the application object and
 * the query text from the STATION_QUERY extra. A StateHolder from getLastNonConfigurationInstance,
 * when one is returned, is used before the intent; with neither, a no-result toast is shown and
 * the activity closes. A header shows the query and result count, the list is hidden when the
 * count is zero or less, and tapping a station opens StationDetailActivity with that station's
 * position.
 */
package com.draronia.abbus.bus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.draronia.abbus.types.StationData;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.widget.BaseGroupAdapter;

import java.util.ArrayList;

public class StationListActivity extends Activity {
    public static final String TAG = "StationListActivity";

    public static final String STATION_QUERY = "com.draronia.abbusV2.STATION_QUERY";

    private StationData mStationData;

    private StationListAdapter mListAdapter;

    private StateHolder mStateHolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_list);

        Object retained = getLastNonConfigurationInstance();
        if (retained != null && retained instanceof StateHolder) {
            mStateHolder = (StateHolder) retained;
            // With a retained holder, the results come from the holder rather than from the
            // application's current data.
            mStationData = mStateHolder.data;

            ensureUi();

        } else if (getIntent().getExtras() != null
                && getIntent().getExtras().containsKey(STATION_QUERY)) {
            mStateHolder = new StateHolder();
            mStateHolder.query = getIntent().getExtras().getString(STATION_QUERY);

            Abbus app = (Abbus) getApplication();
            // The results are kept in the holder as well, so the holder alone describes what this
            // screen shows.
            mStateHolder.data = app.getStationData();
            mStationData = mStateHolder.data;

            ensureUi();

        } else {
            UIUtils.showLongToast(this, R.string.no_result);
            finish();
        }
    }

    private void ensureUi() {
        TextView tv = (TextView) findViewById(R.id.station_hint);
        UIUtils.setStationListTitle(this, tv, mStateHolder.query, mStateHolder.data.count);

        mListAdapter = new StationListAdapter(this, mStationData.stationlist);
        ListView listView = (ListView) findViewById(R.id.listView);
        // The count field, not the list size, decides visibility: a count of 0 hides the list and
        // leaves only the header.
        if (mStateHolder.data.count <= 0) {
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
            UIUtils.setupListViewAdapter(listView, mListAdapter, new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                    StationData.Station stat = (StationData.Station) mListAdapter.getItem(pos);
                    if (stat != null) {
                        Intent intent = new Intent(StationListActivity.this,
                                StationDetailActivity.class);
                        // StationDetailActivity looks this position up in the application's
                        // station data, which is the list this adapter was built from.
                        intent.putExtra(StationDetailActivity.STATION_INDEX, pos);
                        startActivity(intent);
                    }
                }

            });
        }
    }

    /**
     * Backed by BaseGroupAdapter through setGroup; each row shows only the station name and a
     * position-based background.
     */
    private class StationListAdapter extends BaseGroupAdapter<StationData.Station> {

        public StationListAdapter(Context context, ArrayList<StationData.Station> stations) {
            super(context);
            setGroup(stations);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_item_station, null);
            }

            TextView stationTitle = (TextView) convertView.findViewById(R.id.station_title);
            UIUtils.setLineListItemTitle(StationListActivity.this, stationTitle,
                    ((StationData.Station) getItem(position)).stationName);

            UIUtils.setListItemBackground(StationListActivity.this, convertView, position);

            return convertView;
        }
    }

    /**
     * Query text and search results needed to rebuild the screen.
     */
    static private class StateHolder {
        public String query;

        public StationData data;
    }
}
