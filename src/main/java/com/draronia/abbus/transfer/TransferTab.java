/*
 * Runs the bus transfer planning screen: a search panel holds the start and end places, a list
 * shows the city's saved transfer searches, and each search opens TransferListActivity. Places
 * arrive from the input screen through onActivityResult, from station screens through onGetAction,
 * from a tapped history row, or from the go-home flow, which waits for an address fix. The search
 * button, a history tap and the go-home fix each end in startSearch, which packs the two places
 * into TransferSearchParams. The history cursor depends on city and search mode and is replaced
 * when either broadcast arrives. Static helpers read the same table into record lists or lists of
 * distinct places for other screens.
 */
package com.draronia.abbus.transfer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Location;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.AbbusIntent;
import com.draronia.abbus.bus.Commu;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.interfaces.OnMyTabChangeListener;
import com.draronia.abbus.notice.NoticeListTask;
import com.draronia.abbus.self.FavoriteActivity;
import com.draronia.abbus.self.SpecialFavorite;
import com.draronia.abbus.station.Station;
import com.draronia.abbus.types.Address;
import com.draronia.abbus.types.POI;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.location.Locator;
import com.draronia.common.location.LocatorListener;
import com.draronia.common.util.CoorTrans;
import com.draronia.common.util.SetupHomeLocationUtil;
import com.draronia.common.widget.MyCheckBox;

import java.util.ArrayList;

/**
 * The parent tab host calls onEntryTab and onExitTab through OnMyTabChangeListener, and Commu
 * delivers bundles through onGetAction.
 */
public class TransferTab extends Activity implements OnMyTabChangeListener, Commu.OnGetAction {
    static final String TAG = "TransferTab";
    static final boolean DEBUG = false;

    /** Request code for TransferInputActivity; its result says which end the POI fills. */
    private static final int REQUEST_TRANSFER_INPUT = 1;

    /** Request code that SetupHomeLocationUtil gives the home picker ("自定义"). */
    private static final int REQUEST_SET_HOME = 10;

    /**
     * Application singleton that gives access to the database helper, the current city, the search
     * mode and the location client.
     */
    private AbbusApplication mApp;

    /**
     * The activity manages this cursor, and the adapter reads it. deleteHistory and clearHistory
     * requery it in place, and replaceHistoryCursor swaps it.
     */
    private Cursor mHistoryCursor;
    private CursorAdapter mHistoryAdapter;

    private EditText mStartEdit, mEndEdit;

    /** Holds the start and end POIs shown in mStartEdit and mEndEdit. */
    private TransferSearchPanel mSearchPanel;

    /**
     * Created in onCreate so that dismissProgressDialog always has a dialog. onGoHomeClick
     * replaces it with the dialog that showProgressDialog returns.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Right-hand button group of the parent's action bar. It is looked up again on every tab entry
     * and exit, not cached between them.
     */
    private LinearLayout mActionbaRightLl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = AbbusApplication.getInstance();
        // The dialog is built before the layout because it does not depend on any view.
        mProgressDialog = new ProgressDialog(this);

        setContentView(R.layout.activity_transfer);

        // ensureUi finds views by id, so it has to run after setContentView.
        ensureUi();

        // NoticeListener looks up the notice views of activity_transfer, so the layout must be set
        // first.
        new NoticeListTask(new NoticeListener(this), mApp.getSettingsManager().getCity()).execute();
        // Unregistered in onDestroy.
        IntentFilter filter = new IntentFilter(AbbusIntent.ACTION_SWITCH_CITY);
        filter.addAction(AbbusIntent.ACTION_REFRESH_SEARCH_MODE);
        // The receiver is registered after ensureUi, so mSearchPanel and mHistoryAdapter exist by
        // the time a broadcast can reach it.
        registerReceiver(mRefreshHistoryReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mRefreshHistoryReceiver);
        super.onDestroy();
    }

    /**
     * The history table depends on the city and on the search mode, so both broadcasts replace the
     * cursor. A city switch also empties the start and end, which belong to the old city, and
     * fetches the new city's notices.
     */
    private BroadcastReceiver mRefreshHistoryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a city switch clears the panel and reloads notices. A search-mode change just
            // reloads the list below.
            if (AbbusIntent.ACTION_SWITCH_CITY.equals(intent.getAction())) {
                mSearchPanel.clearEditInput();
                new NoticeListTask(new NoticeListener(TransferTab.this), mApp.getSettingsManager().getCity()).execute();
            }
            // Runs for both actions, because both the city and the online flag are query filters.
            replaceHistoryCursor();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Back asks whether to leave the whole application. Returning true stops the default
        // handling, so the tab is not simply finished.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handled = true;
            UIUtils.confirmExitApplication(this);
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Builds the panel over the two edit fields, then the history list with its managed cursor,
     * row-click search and long-press context menu.
     */
    private void ensureUi() {
        mStartEdit = (EditText) findViewById(R.id.startEdit);
        mEndEdit = (EditText) findViewById(R.id.endEdit);
        mSearchPanel = new TransferSearchPanel(mStartEdit, mEndEdit);
        mSearchPanel.setEditHint();

        mHistoryCursor = queryHistoryCursor();
        mHistoryAdapter = new TransferHistoryAdapter(this, mHistoryCursor);
        // Managing the cursor lets the activity deactivate and requery it along with its own
        // lifecycle.
        startManagingCursor(mHistoryCursor);

        ListView lv = (ListView) findViewById(R.id.listView);
        UIUtils.setupListViewAdapter(lv, mHistoryAdapter, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For a CursorAdapter, getItem returns the shared cursor already moved to this
                // row, so getStartPOI and getEndPOI read that row.
                Cursor c = (Cursor) ((Adapter) parent.getAdapter()).getItem(position);
                startSearch(getStartPOI(c), getEndPOI(c), "index|history", false);
            }
        });
        // The empty view shows when the city has no saved searches in this mode.
        UIUtils.setListEmptyView(this, lv);

        // A long press on a row opens the cm_history menu built in onCreateContextMenu.
        registerForContextMenu(lv);
    }

    /**
     * Filters by online flag and city. The column order of PROJECTION is what the
     * TransferHistoryQuery indexes assume.
     */
    private Cursor queryHistoryCursor() {
        return mApp.getDbHelper().queryTransferHistory(mApp.getSearchModeManager().isOnline(),
                mApp.getSettingsManager().getCity(), TransferHistoryQuery.PROJECTION);
    }

    private void replaceHistoryCursor() {
        // The old cursor stops being managed first, so the activity no longer handles a cursor
        // that changeCursor is about to close.
        stopManagingCursor(mHistoryCursor);
        mHistoryCursor = queryHistoryCursor();
        startManagingCursor(mHistoryCursor);
        // changeCursor closes the previous cursor.
        mHistoryAdapter.changeCursor(mHistoryCursor);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.cm_history, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The info comes from the long-pressed row of the list. Its id is that row's _id column.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        boolean handled = true;
        switch (item.getItemId()) {
        case R.id.delete_item:
            UIUtils.confirmDeleteHistory(this, 0, info.id);
            break;
        case R.id.delete_all:
            // The delete_all item passes -1 where delete_item passes the row id.
            UIUtils.confirmDeleteHistory(this, 0, -1);
            break;
        default:
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Deletes one row, then requeries the same cursor so the list refreshes without replacing the
     * cursor.
     */
    public void deleteHistory(long id) {
        mApp.getDbHelper().deleteTransferHistory(id);
        mHistoryCursor.requery();
        mHistoryAdapter.notifyDataSetChanged();
    }

    /**
     * The delete call is given only the city, not the search mode; the cursor is then requeried as
     * in deleteHistory.
     */
    public void clearHistory() {
        mApp.getDbHelper().clearTransferHistory(mApp.getSettingsManager().getCity());
        mHistoryCursor.requery();
        mHistoryAdapter.notifyDataSetChanged();
    }

    /**
     * Click handler for the start field. onSelectEndClick is the same for the end field.
     */
    public void onSelectStartClick(View v) {
        gotoTransferInputActivity(true);
    }

    public void onSelectEndClick(View v) {
        gotoTransferInputActivity(false);
    }

    /**
     * The input screen offers typed names with suggestions, the current location, a map pick,
     * nearby stations, favourites and the history of this end.
     */
    private void gotoTransferInputActivity(boolean isStart) {
        Intent intent = new Intent(this, TransferInputActivity.class);
        intent.putExtra(POIProviderActivity.TRANSFER_INPUT_CONFIG, new POIProviderConfig());
        if (isStart) {
            // The input screen is told which end it fills and gets that end's current POI, so it
            // can show what is already chosen.
            intent.putExtra(TransferInputActivity.TRANSFER_FROM_START_OR_END, TransferInputActivity.TRANSFER_FROM_START);
            intent.putExtra(TransferInputActivity.EXTRA_START, mSearchPanel.getStartPOI());
        } else {
            intent.putExtra(TransferInputActivity.TRANSFER_FROM_START_OR_END, TransferInputActivity.TRANSFER_FROM_END);
            intent.putExtra(TransferInputActivity.EXTRA_END, mSearchPanel.getEndPOI());
        }
        // The answer comes back to onActivityResult under REQUEST_TRANSFER_INPUT.
        startActivityForResult(intent, REQUEST_TRANSFER_INPUT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one without data, leaves both ends as they were.
        if (requestCode == REQUEST_TRANSFER_INPUT && resultCode == RESULT_OK && data != null) {
            POI poi = data.getParcelableExtra(POIProviderActivity.REBACK_EXTRA);
            if (poi != null) {
                // The input screen echoes back which end it was opened for. Any value other than
                // TRANSFER_FROM_START fills the end.
                if (data.getIntExtra(TransferInputActivity.TRANSFER_FROM_START_OR_END, 0) == TransferInputActivity.TRANSFER_FROM_START) {
                    mSearchPanel.setStartPOI(poi);
                } else {
                    mSearchPanel.setEndPOI(poi);
                }
            }
        } else if (requestCode == REQUEST_SET_HOME && resultCode == RESULT_OK && data != null) {
            // Saved as TransferListActivity saves a changed home.
            SpecialFavorite home = new SpecialFavorite();
            home.setName(SpecialFavorite.HOME);
            home.setType(3);
            // The home favourite is updated under its name only when setSpecialFavoriteData
            // returns true for the city and the picked POI.
            if (FavoriteActivity.setSpecialFavoriteData(mApp.getSettingsManager().getCity(),
                    (POI) data.getParcelableExtra(POIProviderActivity.REBACK_EXTRA), home)) {
                home.updateSpecialFavorite(home.getName());
            }
        }
    }

    /**
     * Without a home, the home is set first. With one, the trip goes from the current position to
     * the home, found once the position comes in.
     */
    public void onGoHomeClick(View v) {
        // A fresh SpecialFavorite serves only to load the stored home, whose isValid decides
        // between the two branches.
        SpecialFavorite home = new SpecialFavorite().getHomeFavorite();
        if (!home.isValid()) {
            new SetupHomeLocationUtil(this, v).setupHomeLocation();
        } else {
            // The start is a location POI with an empty name and coordinate until the address
            // callback replaces it.
            mSearchPanel.setStartPOI(new POI("", "", POI.POI_SPEC_TYPE_LOC));
            mSearchPanel.setEndPOI(new POI(home.getDetail(), home.getXy(), POI.POI_SPEC_TYPE_SPECIAL_FAVORITE));
            mProgressDialog = UIUtils.showProgressDialog(this, R.string.locate, R.string.locating);
            // Only mGoHomeLocationListener continues the flow: the search starts on an address and
            // stops on an error.
            mApp.getLocationClient().requestAddress(mGoHomeLocationListener);
        }
    }

    /**
     * Only onReceiveAddress and onError act. A bare location fix is ignored, because the address
     * callback carries its own Location.
     */
    private LocatorListener mGoHomeLocationListener = new LocatorListener() {
        @Override
        public void onReceiveLocation(Location location, Locator src) {
        }

        @Override
        public void onReceiveAddress(Location location, Address address) {
            // Removing every listener makes this a one-shot request, so a later fix cannot start a
            // second search.
            mApp.getLocationClient().removeAllListeners();
            dismissProgressDialog();
            // The fix becomes the start coordinate, encoded by CoorTrans. The end is passed back
            // unchanged as the home set in onGoHomeClick.
            mSearchPanel.setPoinOnEasyGoHome(new POI("", new CoorTrans().encode(location), POI.POI_SPEC_TYPE_LOC),
                    mSearchPanel.getEndPOI());
            // isSearchHome is true here only, which gives the result screen its tab style.
            startSearch(mSearchPanel.getStartPOI(), mSearchPanel.getEndPOI(), mSearchPanel.getQueryLogsrc(), true);
        }

        @Override
        public void onError() {
            mApp.getLocationClient().removeAllListeners();
            // On failure the panel keeps the placeholder start with its empty coordinate.
            dismissProgressDialog();
            UIUtils.showShortToast(TransferTab.this, R.string.locate_fail_retry);
        }
    };

    /**
     * Opens the full history screen. The list on this tab shows the same table.
     */
    public void onHistoryClick(View v) {
        startActivity(new Intent(this, TransferHistoryActivity.class));
    }

    public void onExchangeClick(View v) {
        // The POIs swap with the text, so a location or map label stays paired with its
        // coordinate.
        mSearchPanel.swap();
    }

    public void onSearchClick(View v) {
        // The text is trimmed, so a field holding only spaces counts as empty: "  " becomes "" and
        // shows input_start.
        String start = mStartEdit.getText().toString().trim();
        String end = mEndEdit.getText().toString().trim();
        // The start is checked before the end, so at most one toast is shown per tap.
        if (TextUtils.isEmpty(start)) {
            Toast.makeText(this, R.string.input_start, Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(end)) {
            Toast.makeText(this, R.string.input_end, Toast.LENGTH_LONG).show();
        } else {
            // The panel values are read once, so the checks and the search use the same POIs.
            final String logsrc = mSearchPanel.getQueryLogsrc();
            final POI startPOI = mSearchPanel.getStartPOI();
            final POI endPOI = mSearchPanel.getEndPOI();
            // A location or map POI stands for its coordinate only. If that coordinate is empty,
            // the search is refused.
            if (startPOI.isLocPoi()) {
                if (UIUtils.isXYEmpty(startPOI.getMapxy())) {
                    Toast.makeText(this, R.string.re_loc, Toast.LENGTH_LONG).show();
                    return;
                }
            } else if (startPOI.isMapPoi()) {
                if (UIUtils.isXYEmpty(startPOI.getMapxy())) {
                    Toast.makeText(this, R.string.re_map, Toast.LENGTH_LONG).show();
                    return;
                }
            }

            if (endPOI.isLocPoi()) {
                if (UIUtils.isXYEmpty(endPOI.getMapxy())) {
                    Toast.makeText(this, R.string.re_loc, Toast.LENGTH_LONG).show();
                    return;
                }
            } else if (endPOI.isMapPoi()) {
                if (UIUtils.isXYEmpty(endPOI.getMapxy())) {
                    Toast.makeText(this, R.string.re_map, Toast.LENGTH_LONG).show();
                    return;
                }
            }

            startSearch(startPOI, endPOI, logsrc, false);
        }
    }

    /**
     * Called by MainActivity when a plan's reverse trip is asked for: start and end arrive
     * already swapped.
     */
    public void exchageReSearch(POI start, POI end) {
        mSearchPanel.setStartPOI(start);
        mSearchPanel.setEndPOI(end);
        // A null view works because onSearchClick never reads its argument. The swapped pair goes
        // through the same empty-text and coordinate checks as a tap.
        onSearchClick(null);
    }

    /**
     * A station or landmark sent from the station screens through Commu.goTo becomes the start or
     * the end.
     */
    @Override
    public void onGetAction(Bundle input) {
        // Bundles that do not come from the station detail screen are ignored.
        if ((input != null) && AbbusIntent.WHERE_STATION_DETAIL.equals(input.getString(AbbusIntent.EXTRA_FROM))) {
            // Without Station's class loader, the bundle could not unmarshal the Station
            // parcelables.
            input.setClassLoader(Station.class.getClassLoader());
            // One bundle can set the start, the end or both. A missing key leaves that end as it
            // was.
            Station station = input.getParcelable(AbbusIntent.EXTRA_SET_START);
            if (station != null) {
                mSearchPanel.setStartPOI(new POI(station.mStationName, station.xy, station.getType(),
                        station.mStationLineInfo, POI.POI_SPEC_TYPE_NORMAL));
            }
            // The end gets the same treatment as the start, each Station turned into a normal POI
            // with its name, coordinate, type and line info.
            station = input.getParcelable(AbbusIntent.EXTRA_SET_END);
            if (station != null) {
                mSearchPanel.setEndPOI(new POI(station.mStationName, station.xy, station.getType(),
                        station.mStationLineInfo, POI.POI_SPEC_TYPE_NORMAL));
            }
        }
    }

    @Override
    public void onEntryTab(Activity parentActivity) {
        // Shows the parent's right action-bar buttons and binds the search mode switch to this tab.
        if (parentActivity != null) {
            // A null parent does nothing. Otherwise the group is assumed to exist, since it is
            // used without a null check.
            mActionbaRightLl = (LinearLayout) parentActivity.findViewById(R.id.actionbar_right_buttons);
            mActionbaRightLl.setVisibility(View.VISIBLE);
            MyCheckBox switchView = (MyCheckBox) mActionbaRightLl.findViewById(R.id.search_mode_switch_view);
            if (switchView != null) {
                // The switch is set from the stored mode before its listener is attached.
                switchView.setChecked(mApp.getSearchModeManager().isOnline());
                switchView.setOnCheckedChangeListener(new SwitchSearchModeListener(this));
            }
        }
    }

    @Override
    public void onExitTab(Activity parentActivity) {
        if (parentActivity != null) {
            mActionbaRightLl = (LinearLayout) parentActivity.findViewById(R.id.actionbar_right_buttons);
            // Leaving the tab hides the group that onEntryTab showed.
            mActionbaRightLl.setVisibility(View.GONE);
        }
    }

    public void dismissProgressDialog() {
        // Dismisses whichever dialog mProgressDialog holds at the moment.
        UIUtils.dismissProgressDialog(mProgressDialog);
    }

    /**
     * TransferListActivity runs the search and adds it to the history when it succeeds. The
     * go-home search opens it in its "tab" style, titled "回家".
     */
    private void startSearch(POI start, POI end, String logsrc, boolean isSearchHome) {
        // Every search, whether typed, from history or going home, funnels through here.
        TransferSearchParams searchParams = new TransferSearchParams();
        searchParams.mLogSrc = logsrc;
        searchParams.mStartPOI = start;
        searchParams.mEndPOI = end;
        searchParams.mIsSearchHome = isSearchHome;
        Intent intent = new Intent(this, TransferListActivity.class);
        // The log source is sent twice, as its own extra and inside the parameters.
        intent.putExtra(AbbusIntent.EXTRA_LOGSRC, logsrc);
        intent.putExtra(AbbusIntent.EXTRA_TRANSFER_SEARCH_PARAMS, searchParams);
        if (isSearchHome) {
            intent.putExtra("style", "tab");
        }
        startActivity(intent);
    }

    /**
     * Rows show "start --- end" and alternate backgrounds.
     */
    private class TransferHistoryAdapter extends CursorAdapter {
        public TransferHistoryAdapter(Context context, Cursor c) {
            super(context, c);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            // Even positions are white and odd ones gray: row 0 white, row 1 gray. Setting it in
            // getView recolours recycled views each time.
            if (position % 2 == 0) {
                UIUtils.setListItemBackgroundWhite(TransferTab.this, view);
            } else {
                UIUtils.setListItemBackgroundGray(TransferTab.this, view);
            }
            return view;
        }

        public void bindView(View view, Context context, Cursor cursor) {
            // A null name prints as "null" on either side. A row with start A and end B shows "A
            // --- B".
            String text = new StringBuilder(String.valueOf(cursor.getString(TransferHistoryQuery.START))).append(" --- ").append(
                    cursor.getString(TransferHistoryQuery.END)).toString();
            TextView textView = (TextView) view.findViewById(R.id.list_item);
            textView.setText(text);
        }

        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Passing false leaves attaching to the ListView, while the parent still supplies the
            // layout params.
            return getLayoutInflater().inflate(R.layout.list_item_history, parent, false);
        }
    }

    /**
     * The indexes must match the positions in PROJECTION. Changing either one means changing the
     * other.
     */
    private interface TransferHistoryQuery {
        static final String[] PROJECTION = new String[] { "_id", "start", "end", "startxy", "endxy",
                "start_type", "end_type", "startDetail", "endDetail" };

        static final int _ID = 0;
        static final int START = 1;
        static final int END = 2;
        static final int START_XY = 3;
        static final int END_XY = 4;
        static final int START_TYPE = 5;
        static final int END_TYPE = 6;
        static final int START_DETAIL = 7;
        static final int END_DETAIL = 8;
    }

    /**
     * Reads the cursor's current row, so the caller must position it first. The stored type goes
     * in as the POI type, but the special type is always POI_SPEC_TYPE_NORMAL.
     */
    private static POI getStartPOI(Cursor c) {
        return new POI(c.getString(TransferHistoryQuery.START), c.getString(TransferHistoryQuery.START_XY),
                c.getInt(TransferHistoryQuery.START_TYPE), c.getString(TransferHistoryQuery.START_DETAIL),
                POI.POI_SPEC_TYPE_NORMAL);
    }

    /**
     * The end-column counterpart of getStartPOI, with the same positioning rule.
     */
    private static POI getEndPOI(Cursor c) {
        return new POI(c.getString(TransferHistoryQuery.END), c.getString(TransferHistoryQuery.END_XY),
                c.getInt(TransferHistoryQuery.END_TYPE), c.getString(TransferHistoryQuery.END_DETAIL),
                POI.POI_SPEC_TYPE_NORMAL);
    }

    /**
     * Saved searches of the city in the current search mode, newest first. A negative limit
     * returns them all.
     */
    public static ArrayList<TransferHistoryData> queryTransferHistoryList(String city, int limit) {
        // Uses the current search mode, unlike queryTransferEndStartHistory, which takes it as an
        // argument.
        final ArrayList<TransferHistoryData> data = new ArrayList<TransferHistoryData>();

        AbbusApplication app = AbbusApplication.getInstance();

        Cursor c = app.getDbHelper().queryTransferHistory(app.getSearchModeManager().isOnline(), city,
                TransferHistoryQuery.PROJECTION);

        // An empty cursor gives an empty list, and the cursor is still closed.
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                // The cap is checked before each add, so limit 0 gives an empty list and limit 3
                // gives at most 3 rows.
                if ((limit >= 0) && (data.size() >= limit)) {
                    break;
                }
                TransferHistoryData item = new TransferHistoryData();
                item.id = c.getLong(TransferHistoryQuery._ID);
                item.start = c.getString(TransferHistoryQuery.START);
                item.end = c.getString(TransferHistoryQuery.END);
                item.startXy = c.getString(TransferHistoryQuery.START_XY);
                item.endXy = c.getString(TransferHistoryQuery.END_XY);
                item.startType = c.getInt(TransferHistoryQuery.START_TYPE);
                item.endType = c.getInt(TransferHistoryQuery.END_TYPE);
                item.startDetail = c.getString(TransferHistoryQuery.START_DETAIL);
                item.endDetail = c.getString(TransferHistoryQuery.END_DETAIL);
                data.add(item);

                c.moveToNext();
            }
        }
        // The records hold plain values, so the cursor can be closed before returning.
        c.close();

        return data;
    }

    /**
     * Places of the city's history in the current search mode, start names first. A negative
     * limit returns them all.
     */
    public static ArrayList<POI> queryTransferStartEndHistory(String city, int limit) {
        final ArrayList<POI> data = new ArrayList<POI>();

        AbbusApplication app = AbbusApplication.getInstance();

        Cursor c = app.getDbHelper().queryTransferHistory(app.getSearchModeManager().isOnline(), city,
                TransferHistoryQuery.PROJECTION);

        // Names already taken. contains uses equals, so a repeated name, or a repeated null, is
        // added once.
        ArrayList<String> history_poi = new ArrayList<String>();
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                String poi = c.getString(TransferHistoryQuery.START);
                if (!history_poi.contains(poi)) {
                    history_poi.add(poi);
                    data.add(getStartPOI(c));
                }

                // The list stops at limit distinct names, checked after each add. Within a row the
                // start column is read before the end column, so start names come first. Rows
                // (A,B), (A,C), (D,B) give A, B, C, D; the first coordinate seen for a name is
                // kept.
                if ((limit >= 0) && (data.size() >= limit)) {
                    break;
                }

                poi = c.getString(TransferHistoryQuery.END);
                if (!history_poi.contains(poi)) {
                    history_poi.add(poi);
                    data.add(getEndPOI(c));
                }

                // With limit 1, the first row's start is added and the loop ends before its end is
                // read.
                if ((limit >= 0) && (data.size() >= limit)) {
                    break;
                }

                c.moveToNext();
            }
        }
        // Closed after the loop, whether it ends through a break or at the end of the cursor.
        c.close();

        return data;
    }

    /**
     * Places of the city's history in the given search mode, end names first. A negative limit
     * returns them all.
     */
    public static ArrayList<POI> queryTransferEndStartHistory(boolean isOnline, String city, int limit) {
        // The caller chooses the search mode here, so it can read the history of the mode that is
        // not current.
        final ArrayList<POI> data = new ArrayList<POI>();

        AbbusApplication app = AbbusApplication.getInstance();

        Cursor c = app.getDbHelper().queryTransferHistory(isOnline, city, TransferHistoryQuery.PROJECTION);

        ArrayList<String> history_poi = new ArrayList<String>();
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                // This mirrors queryTransferStartEndHistory but reads the end column first, so end
                // names lead the list. It has the same cap and the same first-seen coordinate
                // rule.
                String poi = c.getString(TransferHistoryQuery.END);
                if (!history_poi.contains(poi)) {
                    history_poi.add(poi);
                    data.add(getEndPOI(c));
                }

                if ((limit >= 0) && (data.size() >= limit)) {
                    break;
                }

                poi = c.getString(TransferHistoryQuery.START);
                if (!history_poi.contains(poi)) {
                    history_poi.add(poi);
                    data.add(getStartPOI(c));
                }

                if ((limit >= 0) && (data.size() >= limit)) {
                    break;
                }

                c.moveToNext();
            }
        }
        // As in the other helpers, the POIs are built before the cursor is closed.
        c.close();

        return data;
    }
}
