/*
 * List of saved places the user can pick as a transfer endpoint. On creation it reads the filter
 * strategy, then fills one list with special favourites (only when online and the strategy is
 * ALL), followed by the current city's favourite stations from the database. Tapping a row builds
 * a POI and hands it to the hosting activity through OnGetPosData, unless the row is a special
 * place saved for a different city, which is refused with a toast.
 */
package com.draronia.abbus.transfer;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.draronia.abbus.app.baseactivity.BaseFragment;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.self.SpecialFavorite;
import com.draronia.abbus.station.Station;
import com.draronia.abbus.station.StationList;
import com.draronia.abbus.types.POI;
import com.draronia.abbus.types.Where;
import com.draronia.abbus.util.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FavoriteFragment extends BaseFragment implements POIProviderActivity.OnEntryTab {
    /**
     * Values for the control_fav_data_type argument: only ALL lets special favourites in, and
     * STATION keeps the database stations alone.
     */
    public static final int FILTER_STRATEGY_ALL = 1;
    public static final int FILTER_STRATEGY_STATION = 2;
    private ListView mListView;
    private ListAdapter mAdapter;
    private View mRootView;
    private Activity mActivity;
    /**
     * initData appends to this list without clearing it first; ListAdapter reads it directly by
     * position.
     */
    private List<FavoriteStation> mStationList = new ArrayList<FavoriteStation>();
    /**
     * Argument key; when true, isOnLine reports online whatever the app's search mode says.
     */
    public static final String FORCE_ONLINE = "force_online";
    private int mFilterStrategy = FILTER_STRATEGY_ALL;

    public static FavoriteFragment newInstance(Bundle args) {
        FavoriteFragment adf = new FavoriteFragment();
        if (args != null) {
            adf.setArguments(args);
        }
        return adf;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The strategy is read before initData so it is known when the list is filled; a missing
        // key falls back to ALL.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mFilterStrategy = bundle.getInt("control_fav_data_type", FILTER_STRATEGY_ALL);
        }
        mActivity = getActivity();
        mRootView = inflater.inflate(R.layout.transfer_input_favorite_fragment, container, false);
        findView(mRootView);
        initData();
        initView();
        return mRootView;
    }

    private void initData() {
        mAdapter = new ListAdapter();
        // Special favourites are added first so they head the list, ahead of database stations.
        if (isOnLine() && isShowAllFav()) {
            mStationList.addAll(getFavoriteSpecialStations());
        }
        mStationList.addAll(getNormalStationList());
    }

    private boolean isShowAllFav() {
        return mFilterStrategy == FILTER_STRATEGY_ALL;
    }

    private boolean isOnLine() {
        boolean forceOnline = false;
        Bundle args = getArguments();
        if (args != null && args.containsKey(FORCE_ONLINE)) {
            forceOnline = args.getBoolean(FORCE_ONLINE);
        }
        // Online if the search mode manager says so or the FORCE_ONLINE argument is true; a
        // missing argument counts as false.
        return AbbusApplication.getInstance().getSearchModeManager().isOnline() || forceOnline;
    }

    public interface FavoritesQuery {
        /**
         * Column order matters: getFavoriteStation reads the id at index 0, so _id must stay
         * first.
         */
        public String[] PROJECTION = new String[] {
                "_id",
                "hash",
                "type",
                "title",
                "subtitle",
                "city",
                "query_index"
        };
    }

    private List<FavoriteStation> getFavoriteSpecialStations() {
        SpecialFavorite specialFavorite = new SpecialFavorite();
        List<SpecialFavorite> favs = specialFavorite.getSpecialFavorites();
        List<FavoriteStation> stations = new ArrayList<FavoriteStation>();
        // Invalid entries are skipped. Special types map to row types 3→0, 4→1, 5→3 and anything
        // else to 2, and the station type passed is always 2.
        for (SpecialFavorite fav : favs) {
            if (fav.isValid()) {
                int type = 2;
                if (fav.getType() == 3) {
                    type = 0;
                } else if (fav.getType() == 4) {
                    type = 1;
                } else if (fav.getType() == 5) {
                    type = 3;
                }

                FavoriteStation fstation = new FavoriteStation(fav.getName(), fav.getXy(), fav.getDetail(), 2, type);
                fstation.setCity(fav.getCity());
                stations.add(fstation);
            }
        }
        return stations;
    }

    private void initView() {
        UIUtils.setupListViewAdapter(mListView, mAdapter, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FavoriteStation station = (FavoriteStation) parent.getAdapter().getItem(position);
                // A rejected special place gets a 3000 ms toast: row type 0 shows one message,
                // while types 1 and 3 share the other.
                if (isReturnPoiForSpecialType(station)) {
                    if (station.getType() == 0) {
                        UIUtils.showToastWithTime(mActivity, R.string.homeAddressNoInTheCity, 3000);
                    } else {
                        UIUtils.showToastWithTime(mActivity, R.string.otherAddressNoInTheCity, 3000);
                    }
                    return;
                } else {
                    int specialType = 0;
                    String name = station.getTitle();
                    int stationType = station.getStationType();
                    String describe = station.getTitle();
                    boolean isUseNameOrDesForTransfer = false;
                    // Rows of type 0, 1 and 3 are special places: the POI gets special type 3,
                    // station type 2 and the title as description. With an empty saved city the
                    // name is blanked and the POI is flagged to use its description for the
                    // transfer; otherwise the subtitle becomes the name.
                    if (station.getType() == 3 || station.getType() == 0
                            || station.getType() == 1) {
                        specialType = 3;
                        stationType = 2;
                        describe = station.getTitle();
                        if (SpecialFavorite.isMemberEmpty(station.getCity())) {
                            name = "";
                            isUseNameOrDesForTransfer = true;
                        } else {
                            name = station.getSubTitle();
                        }
                    }

                    // Example: a database station titled A with subtitle B keeps its own station
                    // type and gives a POI named A, subtitle B, description A and special type 0.
                    POI poi = new POI(name, station.getMapXY(), stationType, station.getSubTitle(), specialType);
                    poi.setDesc(describe);
                    poi.setUseDesForTransfer(isUseNameOrDesForTransfer);
                    onGetPoi(poi);
                }
            }
        });
        UIUtils.dismissInputmethod(mActivity);
    }

    /**
     * True only for row types 0, 1 or 3 whose saved city is non-empty and does not start with the
     * current city. Example: with current city X, a saved city "X North" passes because it starts
     * with X, while Y is rejected; an empty city is never rejected here.
     */
    private boolean isReturnPoiForSpecialType(FavoriteStation station) {
        boolean isTrueType = false;
        if (station.getType() == 0 || station.getType() == 1
                || station.getType() == 3) {
            isTrueType = true;
        }

        boolean isEmptyOrFalseCity = false;
        if (!SpecialFavorite.isMemberEmpty(station.getCity()) && !station.getCity().startsWith(getCurrentCity())) {
            isEmptyOrFalseCity = true;
        }
        return isTrueType && isEmptyOrFalseCity;
    }

    /**
     * The hosting activity must implement OnGetPosData or the cast throws; the Where tag records
     * where the POI came from.
     */
    private void onGetPoi(POI poi) {
        ((OnGetPosData) getActivity()).onGetPoi(poi, new Where("from_nearyby_fragment"));
    }

    private void findView(View view) {
        mListView = (ListView) view.findViewById(R.id.listView);
        // The list shows emptyView whenever the adapter has no rows.
        mListView.setEmptyView(view.findViewById(R.id.emptyView));
    }

    @Override
    public void onEntry() {

    }

    private String getCurrentCity() {
        return AbbusApplication.getInstance().getSettingsManager().getCity();
    }

    /**
     * Reads favourites of type 2 for the current city using FavoritesQuery.PROJECTION, converts
     * each cursor row in order, and closes the cursor after the loop.
     */
    public List<FavoriteStation> getNormalStationList() {
        List<FavoriteStation> list = new ArrayList<FavoriteStation>();
        String city = AbbusApplication.getInstance().getSettingsManager().getCity();
        HashMap<String, String> where = new HashMap<String, String>();
        where.put("city", city);
        where.put("type", String.valueOf(2));
        Cursor cursor = AbbusApplication.getInstance().getDbHelper().queryFavoriteStation(where, FavoritesQuery.PROJECTION, String.valueOf(2));

        while (cursor.moveToNext()) {
            FavoriteStation fstation = getFavoriteStation(cursor);
            list.add(fstation);
        }
        cursor.close();

        return list;
    }

    private FavoriteStation getFavoriteStation(Cursor cursor) {
        // Column 0 is _id under PROJECTION. The stored data for that id is parsed, and only its
        // first station supplies the name, coordinates and station type; the subtitle comes from
        // the cursor row, and the favourite type is fixed at 2.
        int id = cursor.getInt(0);
        String data = AbbusApplication.getInstance().getDbHelper().queryFavoritesData(id);
        StationList sl = StationList.CreateFromSQLData(data);
        Station station = sl.stationlist.get(0);
        String name = station.mStationName;
        String mapxy = station.xy;
        String subTitle = cursor.getString(cursor.getColumnIndex("subtitle"));
        int favoriteType = 2;
        int stationType = station.getType();
        return new FavoriteStation(name, mapxy, subTitle, stationType, favoriteType);
    }

    /**
     * Adapter over mStationList in which the row position doubles as the item id; each
     * FavoriteStation builds or rebinds its own row view.
     */
    class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mStationList.size();
        }

        @Override
        public Object getItem(int position) {
            return mStationList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FavoriteStation data = (FavoriteStation) getItem(position);
            return createConvertView(position, convertView, parent, data);
        }

        private View createConvertView(int position, View convertView, ViewGroup parent, FavoriteStation data) {
            return data.createView(mActivity, position, convertView, parent);
        }

    }
}
