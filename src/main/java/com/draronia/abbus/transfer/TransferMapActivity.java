/*
 * Shows one transfer plan of a route search on a Baidu map, with a swipeable detail panel below
 * it. State is rebuilt from a retained StateHolder or from Intent extras, and then either drawn
 * from a passed TransferList or fetched again through TransferCoordTask. The flow for drawing is:
 * refresh parses the chosen cluster's strings into stop records and path points and stores them in
 * the holder. updateMap then turns these into path, station and walking overlays, and
 * updateDataAndRefreshDetailPanel updates the panel. Going back finishes the activity, and for
 * some callers it returns the shown index.
 */
package com.draronia.abbus.transfer;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.draronia.abbus.app.baseactivity.BaseMapActivity;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.map.imp.MapHelper;
import com.draronia.abbus.map.imp.MapHelper.OnABMapLoadedCallback;
import com.draronia.abbus.map.imp.WalkRequestManager;
import com.draronia.abbus.map.imp.WalkRequestManager.StartEnd;
import com.draronia.abbus.maps.OverlayData;
import com.draronia.abbus.maps.PathOverlayData;
import com.draronia.abbus.maps.WindowTitle;
import com.draronia.abbus.transfer.TransferList.BusClusterData;
import com.draronia.abbus.transfer.TransferList.BusSegmentData;
import com.draronia.abbus.transfer.TransferMapActivityDetailPanle.DetailPanleData;
import com.draronia.abbus.types.BusData;
import com.draronia.abbus.types.GeoPoint;
import com.draronia.abbus.util.AssertUtils;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.debug.ABTrace;
import com.draronia.common.task.TaskListener;
import com.draronia.common.util.CoorTrans;
import com.draronia.common.util.StringUtils;
import com.draronia.common.util.Utils;
import com.draronia.common.widget.MyCheckBox;
import com.draronia.common.widget.MyCheckBox.OnCheckedChangeListener;
import com.baidu.mapapi.map.MapView;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that owns one StateHolder. Every map redraw, panel refresh and result sent back reads
 * its index, cluster and parsed stop and path lists.
 */
public class TransferMapActivity extends BaseMapActivity {

    /**
     * Intent extra key naming the caller. Its value is compared with the two constants below to
     * decide which result, if any, is set when leaving.
     */
    public static final String FROM_WHICH_ACTIVITY = "FROM_WHICH_ACTIVITY";
    public static final String FROM_TRANSFER_DETAIL_ACTIVITY = "FROM_TRANSFER_DETAIL_ACTIVITY";
    public static final String FROM_TRANSFER_LIST_ACTIVITY = "FROM_TRANSFER_LIST_ACTIVITY";

    /**
     * Segment type constants. The drawing code below compares BusData.mType against number
     * literals, not against these names.
     */
    public static final int SEGMENT_TYPE_FOOT = 0;
    public static final int SEGMENT_TYPE_BUS = 1;
    public static final int SEGMENT_TYPE_END = 5;
    public static final int SEGMENT_TYPE_FOOTEND = 2;
    public static final int SEGMENT_TYPE_START = 4;

    /**
     * The coordinate request in flight. It is cancelled before each new request and in onDestroy,
     * so only the latest one stays alive.
     */
    private TransferCoordTask mCoordTask;
    private StateHolder mStateHolder;
    private MapHelper mMapHelper;
    private TransferMapActivityDetailPanle mTransferMapActivityDetailPanle;
    private TransferSearchParams mSearchParasm;
    /**
     * Segment passed by the caller, set only from the Intent path. It is handed to the foot
     * helper.
     */
    private TransferList.BusSegmentData mChoosedFootSegmentData;
    private TransfserMapFootHelper mTransfserMapFootHelper;

    /**
     * Swipe handler of the detail panel. It requests the neighbouring plan, bounded to 0..size-1;
     * for example, with size 3 and index 2, a right swipe does nothing.
     */
    private TransferMapActivityDetailPanle.OnSwitchListener mFlingListener = new TransferMapActivityDetailPanle.OnSwitchListener() {

        @Override
        public void onSwitchRight() {
            if (mStateHolder.index < mStateHolder.size - 1) {
                request(mStateHolder.index + 1);
            }
        }

        @Override
        public void onSwitchLeft() {
            if (mStateHolder.index > 0) {
                request(mStateHolder.index - 1);
            }
        }
    };

    /**
     * Click on the detail panel. For either known caller it leaves with the current index as
     * result; for any other caller value the click is ignored.
     */
    private View.OnClickListener mDetailClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            System.out.println("mDetailClickListener");

            if (FROM_TRANSFER_DETAIL_ACTIVITY.equals(mStateHolder.fromWhichActivity)) {
                clickRebackButton();
            } else if (FROM_TRANSFER_LIST_ACTIVITY.equals(mStateHolder.fromWhichActivity)) {
                clickRebackButton();
            }
        }
    };

    /**
     * Sets up the activity, or finishes it at once when initStateHolder finds neither retained
     * state nor the required extras.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_map);

        // Order matters here. The panel is found before it is filled, and mMapHelper is created
        // before updateMap or request use it. When a list was passed, the foot helper must also
        // exist before the map-loaded callback calls zoom.
        if (!initStateHolder()) {
            finish();
        } else {
            // The title number is the 1-based plan position; a query index of 0 shows as plan 1.
            setTitle("方案"+(mStateHolder.getQueryIndex(mStateHolder.index)+1));
            initTransfserMapFootHelper();
            findView();
            updateDataAndRefreshDetailPanel();
            initMap();
            initMapOperatePanel();

            // A negative query index means no fixed plan was given, so coordinates are fetched
            // again. updateMap draws at once only if the holder already carries parsed data, such
            // as a holder retained across a configuration change.
            if (isNeedRequest()) {
                request(mStateHolder.index);
                updateMap();
            } else {
                refresh(mStateHolder.index, mStateHolder.transferlist);
            }

        }
    }

    /**
     * Builds the foot helper only when a TransferList was passed. Without one, isPartState stays
     * false and zoom uses the start and end coordinates.
     */
    private void initTransfserMapFootHelper() {
        if (mStateHolder.transferlist == null) {
            return;
        }
        // Uses index, not the query index, to pick the cluster for the helper.
        BusClusterData busClusterData = mStateHolder.transferlist.transferList.get(mStateHolder.index);
        mTransfserMapFootHelper = new TransfserMapFootHelper(mChoosedFootSegmentData, busClusterData,
                mStateHolder.transferlist.startXy, mStateHolder.transferlist.endXy);
    }

    /**
     * True when queryIndex is below zero, which is its default of -1 when the extra is absent.
     */
    private boolean isNeedRequest() {
        return mStateHolder.queryIndex < 0;
    }

    private void findView() {
        mTransferMapActivityDetailPanle = (TransferMapActivityDetailPanle) findViewById(R.id.detail_panel);
    }

    /**
     * Map resources are released before the superclass teardown, and the pending coordinate task
     * is cancelled afterwards so its result cannot reach a destroyed activity.
     */
    public void onDestroy() {
        if (mMapHelper != null) {
            mMapHelper.onDestory();
        }
        super.onDestroy();
        if (mCoordTask != null) {
            mCoordTask.cancel(true);
        }
    }

    /**
     * Returning the holder lets initStateHolder reuse it after a configuration change, which skips
     * Intent parsing and keeps the parsed plan data.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        return mStateHolder;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        aq().id(R.id.btn_back).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dealReback();

            }
        });
    }

    /**
     * Back key is routed through dealReback so the same result rule applies as for the back
     * button; all other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event) {
        boolean handled;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dealReback();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Sends the current index back only when the caller was the detail screen; otherwise it
     * finishes without setting a result.
     */
    private void dealReback() {
        Intent result = new Intent();
        if (FROM_TRANSFER_DETAIL_ACTIVITY.equals(mStateHolder.fromWhichActivity)) {
            result.putExtra("index", mStateHolder.index);
            setResult(RESULT_OK, result);
        }
        finish();
    }

    /**
     * Unlike dealReback, this also returns the index with RESULT_OK when the caller was the list
     * screen.
     */
    private void clickRebackButton() {
        Intent result = new Intent();
        if (FROM_TRANSFER_DETAIL_ACTIVITY.equals(mStateHolder.fromWhichActivity)) {
            result.putExtra("index", mStateHolder.index);
            setResult(RESULT_OK, result);
        } else if (FROM_TRANSFER_LIST_ACTIVITY.equals(mStateHolder.fromWhichActivity)) {
            result.putExtra("index", mStateHolder.index);
            setResult(RESULT_OK, result);
        }
        finish();
    }


    /**
     * 从保留的实例或 Intent 中恢复状态，缺少必要参数时返回 false
     */
    private boolean initStateHolder() {
        // A retained holder wins over the Intent, because after a configuration change it already
        // holds parsed data and the search params.
        final Object retained = getLastNonConfigurationInstance();
        boolean ret = false;
        if (retained != null && retained instanceof StateHolder) {
            mStateHolder = (StateHolder) retained;
            mSearchParasm = mStateHolder.searchParams;
            ret = true;
        } else {
            final Intent intent = getIntent();
            // All seven keys must be present for the Intent path; missing any one makes this
            // return false and onCreate finish.
            if (intent != null && intent.getExtras() != null
                    && intent.getExtras().containsKey("com.draronia.abbusV2.TRANSFER_INDEX")
                    && intent.getExtras().containsKey("com.draronia.abbusV2.TRANSFER_START")
                    && intent.getExtras().containsKey("com.draronia.abbusV2.TRANSFER_END")
                    && intent.getExtras().containsKey("com.draronia.abbusV2.TRANSFER_SIZE")
                    && intent.getExtras().containsKey("com.draronia.abbusV2.TRANSFER_STARTXY")
                    && intent.getExtras().containsKey("com.draronia.abbusV2.TRANSFER_ENDXY")
                    && intent.getExtras().containsKey(FROM_WHICH_ACTIVITY)) {
                mStateHolder = new StateHolder();
                mStateHolder.index = getIntent().getExtras().getInt("com.draronia.abbusV2.TRANSFER_INDEX");
                // Optional extra, defaulting to -1, which makes getQueryIndex follow index and
                // makes isNeedRequest true.
                mStateHolder.queryIndex = getIntent().getIntExtra("com.draronia.abbusV2.TRANSFER_QUERY_INDEX", -1);
                mStateHolder.start = getIntent().getExtras().getString("com.draronia.abbusV2.TRANSFER_START");
                mStateHolder.end = getIntent().getExtras().getString("com.draronia.abbusV2.TRANSFER_END");
                mStateHolder.size = getIntent().getExtras().getInt("com.draronia.abbusV2.TRANSFER_SIZE");
                mStateHolder.startxy = getIntent().getExtras().getString("com.draronia.abbusV2.TRANSFER_STARTXY");
                mStateHolder.endxy = getIntent().getExtras().getString("com.draronia.abbusV2.TRANSFER_ENDXY");
                // The list and the chosen segment are optional and may stay null.
                mStateHolder.transferlist = (TransferList) intent.getParcelableExtra("com.draronia.abbusV2.TRANSFER_LIST");
                mStateHolder.fromWhichActivity = getIntent().getExtras().getString(FROM_WHICH_ACTIVITY);
                if (intent.getExtras().containsKey("TRNSFER_CHOOSE_SEGMENT_DATA")) {
                    mChoosedFootSegmentData = (BusSegmentData) getIntent().getParcelableExtra("TRNSFER_CHOOSE_SEGMENT_DATA");
                }
                // Pre-selects the cluster only when the list is long enough for the query index,
                // so the first panel refresh has a cluster to describe.
                if (mStateHolder.transferlist != null && mStateHolder.transferlist.transferList.size() > mStateHolder.getQueryIndex(mStateHolder.index)) {
                    mStateHolder.cluster = getCluster(mStateHolder.transferlist.transferList, mStateHolder.getQueryIndex(mStateHolder.index));
                }
                // Search params are needed only when coordinates will be fetched. The assertion
                // stops the run if they are missing in that case.
                if (isNeedRequest()) {
                    mSearchParasm = (TransferSearchParams) intent.getParcelableExtra("transferSearchParams");
                    AssertUtils.assertNotNull(mSearchParasm, "地图:搜索参数为空，禁止程序运行");
                    mStateHolder.searchParams = mSearchParasm;
                }
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Returns null for a null or empty list. An index past the end falls back to the first
     * cluster; for example, index 5 in a list of 3 yields element 0.
     */
    private BusClusterData getCluster(List<BusClusterData> transferList, int index) {
        BusClusterData ret = null;
        if (transferList != null && transferList.size() > 0) {
            int realIndex = index < transferList.size() ? index : 0;
            ret = transferList.get(realIndex);
        }
        return ret;
    }

    private void initDetailPanel() {
        mTransferMapActivityDetailPanle.setDetailClickListener(mDetailClickListener);
    }

    /**
     * Starts a coordinate fetch for the plan at index, after cancelling any earlier one. The
     * listener gets the same index and the stored start, end and coordinate strings.
     */
    private void request(int index) {
        if (mCoordTask != null) {
            mCoordTask.cancel(true);
        }
        TaskListener<TransferListResult> listener = new DefaultTransferCoordTaskListener(this,
                R.string.getting_coords, R.string.loading, mStateHolder.start, mStateHolder.end, mStateHolder.startxy, mStateHolder.endxy, index);
        String city = AbbusApplication.getInstance().getSettingsManager().getCity();
        String start = mStateHolder.start;
        String end = mStateHolder.end;
        String startxy = mStateHolder.startxy;
        String endxy = mStateHolder.endxy;
        // Sort type and city come from the saved settings, not from the holder.
        int rc = AbbusApplication.getInstance().getSettingsManager().getLastTransferSearchSortType();
        // A fixed query index overrides the requested position here as well.
        int queryIndex = mStateHolder.getQueryIndex(index);
        mCoordTask = new TransferCoordTask(listener, city, start, end, startxy, endxy, rc, mSearchParasm, queryIndex);
        mCoordTask.execute();
    }

    /**
     * Failure callback: it shows a toast and leaves the current state and map untouched.
     */
    public void refreshRequestFail(int requestIndex) {
        UIUtils.showShortToast(this, "方案坐标请求失败，请重新请求");
    }

    /**
     * Makes index current, parses the chosen cluster into stop records and path point lists,
     * stores them in the holder, then redraws the map and the panel.
     */
    public void refresh(int index, TransferList transferlist) {
        ABTrace.trace("刷新 index = " + index);
        mStateHolder.index = index;
        BusClusterData cluster = getCluster(transferlist.transferList, mStateHolder.getQueryIndex(mStateHolder.index));
        // Parsed string arrays are cached on the cluster itself. Both coordinate lists are built
        // under this one null check, so swiping back to a plan reuses them.
        if (cluster.passDepotCoords == null) {
            cluster.coordlist = new ArrayList<String[]>();

            cluster.passDepotCoords = new ArrayList<String[]>();
            int segmentsize = cluster.segmentList.size();
            if (segmentsize == 0) {
                return;
            }

            for (int x = 0; x < segmentsize; x++) {
                // Only the first bus of each segment is read. Its comma-separated strings become
                // arrays of alternating values, read later as longitude then latitude.
                cluster.passDepotCoords.add(cluster.segmentList.get(x).busList.get(0).passDepotCoordinate.split(","));
                cluster.coordlist.add(cluster.segmentList.get(x).busList.get(0).coordinate.split(","));
            }

        }
        // Stop names of each segment are split on single spaces. Position m in this array is
        // matched with the coordinate pair at 2m.
        if (cluster.passDepots == null) {
            cluster.passDepots = new ArrayList<String[]>();
            int segmentsize = cluster.segmentList.size();
            if (segmentsize == 0)
                return;
            for (int x = 0; x < segmentsize; x++) {
                cluster.passDepots.add(cluster.segmentList.get(x).busList.get(0).passDepotName.split(" "));
            }

        }

        ArrayList<BusData> busesdata = new ArrayList<BusData>();
        // Walks segments while both the name list and the coordinate list have entries, so extra
        // segments in either one are ignored.
        for (int i = 0, j = 0; i < cluster.passDepots.size()
                && j < cluster.passDepotCoords.size(); i++, j++) {
            boolean first_depot = true;
            String[] passDepots = cluster.passDepots.get(i);
            String[] passDepotCoords = cluster.passDepotCoords.get(j);
            // Stops at the shorter of names or complete coordinate pairs. When a pair has an empty
            // half, that stop is skipped but m still advances, so later names stay aligned.
            for (int m = 0, n = 0; m < passDepots.length
                    && (n + 1) < passDepotCoords.length; m++, n += 2) {
                if (passDepotCoords[n].length() == 0
                        || passDepotCoords[n + 1].length() == 0)
                    continue;
                BusData data = new BusData();
                // 每段的第一个站点为换乘站点
                if (first_depot) {
                    // Type 4 marks a transfer point; the last stop collected so far is also set to
                    // 4 after each segment.
                    data.mType = 4;
                    first_depot = false;
                }
                data.setName(passDepots[m]);
                data.mGeolong = passDepotCoords[n];
                data.mGeolat = passDepotCoords[n + 1];
                busesdata.add(data);
            }
            // For segments A,B,C and D,E this sets A, C, D and E to type 4. The step below then
            // changes A to 2 and E to 3.
            if (busesdata.size() > 0) {
                busesdata.get(busesdata.size() - 1).mType = 4;
            }

        }
        // 首站标记为上车，末站标记为下车
        if (busesdata.size() > 0) {
            busesdata.get(0).mType = 2;
            busesdata.get(busesdata.size() - 1).mType = 3;
        }

        // The start point is added first, and the end point below is added last, only when their
        // coordinate strings are not empty. A string that does not split into exactly two parts
        // still adds the point, but with no coordinates.
        BusData data = new BusData();
        data.setName(mStateHolder.start);
        if (!UIUtils.isXYEmpty(mStateHolder.startxy)) {
            String[] ss = mStateHolder.startxy.split(",");
            if (ss.length == 2) {
                data.mGeolong = ss[0];
                data.mGeolat = ss[1];
            }
            data.mType = 0;
            busesdata.add(0, data);
        }
        if (!UIUtils.isXYEmpty(mStateHolder.endxy)) {
            data = new BusData();
            data.setName(mStateHolder.end);
            String[] ss = mStateHolder.endxy.split(",");
            if (ss.length == 2) {
                data.mGeolong = ss[0];
                data.mGeolat = ss[1];
            }
            data.mType = 1;
            busesdata.add(data);
        }
        // One point list per segment is built, so each segment draws as its own path.
        ArrayList<ArrayList<GeoPoint>> list = new ArrayList<ArrayList<GeoPoint>>();
        for (int j = 0; j < cluster.coordlist.size(); j++) {
            String[] s = cluster.coordlist.get(j);
            CoorTrans coor = new CoorTrans();
            ArrayList<GeoPoint> tlist = new ArrayList<GeoPoint>();
            // Reads values two at a time and skips a pair if either half is empty. A trailing odd
            // value is ignored.
            for (int i = 0; i + 1 < s.length; i += 2) {
                if (!isEmpty(s[i]) && !isEmpty(s[i + 1])) {
                    double[] ret = coor.decode(new String[]{s[i],
                            s[i + 1]});
                    // The second decoded value goes first into GeoPoint, and both are scaled by
                    // 1e6 and truncated; for example, 116.404 becomes 116404000.
                    GeoPoint p = new GeoPoint((int) (ret[1] * 1e6),
                            (int) (ret[0] * 1e6));
                    tlist.add(p);
                }
            }
            list.add(tlist);
        }

        mStateHolder.geolist = list;
        mStateHolder.busesData = busesdata;
        mStateHolder.cluster = cluster;
        updateMap();
        updateDataAndRefreshDetailPanel();
    }

    /**
     * Rebuilds the panel data from the holder and re-attaches the click listener after each
     * refresh.
     */
    private void updateDataAndRefreshDetailPanel() {
        DetailPanleData detailPanleData = getDetailPanleDataFromStateHolder();
        mTransferMapActivityDetailPanle.setData(detailPanleData);
        mTransferMapActivityDetailPanle.refresh();
        initDetailPanel();
    }

    /**
     * mIndex uses the query index, so a fixed plan shows the same position whatever index is.
     */
    private DetailPanleData getDetailPanleDataFromStateHolder() {
        DetailPanleData data = new DetailPanleData();
        data.mCount = mStateHolder.size;
        data.mIndex = mStateHolder.getQueryIndex(mStateHolder.index);
        data.setSubTitle(
                UIUtils.getTransferMapHintSubtitle(mStateHolder.cluster));
        data.setExtra(UIUtils.getTransferMapHintTitle(
                mStateHolder.cluster));
        return data;
    }

    /**
     * 初始化地图
     */
    private void initMap() {
        mMapView = (MapView) findViewById(R.id.mapView);

        mMapHelper = new MapHelper(mMapView);
        mMapHelper.setLocateQuicklyOffsetY(0);
        mMapHelper.setZoomEnable(false);
        mMapHelper.setZoomOffsetY(30);
        mMapHelper.setMyLocationEnabled(true);

        // zoom runs only once the map reports it has loaded, so the span is computed against a
        // ready map view.
        mMapHelper.setOnMapLoadedCallback(new OnABMapLoadedCallback() {

            @Override
            public void onMapLoaded() {
                zoom();
            }
        });

    }

    /**
     * Wires the zoom buttons and the panel toggle, and attaches the swipe listener; it needs the
     * panel found in findView and the map helper from initMap.
     */
    private void initMapOperatePanel() {
        View zoomIn = findViewById(R.id.zoom_in);
        zoomIn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mMapHelper.zoomIn();
            }
        });

        View zoomOut = findViewById(R.id.zoom_out);
        zoomOut.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mMapHelper.zoomOut();
            }
        });

        // Toggles the panel from its current visibility and ignores isChecked, so the two can
        // drift apart if the panel is hidden elsewhere.
        MyCheckBox expandShrink = (MyCheckBox) findViewById(R.id.expand_shrink);
        expandShrink.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(View v, boolean isChecked) {
                if (mTransferMapActivityDetailPanle.getVisibility() == View.VISIBLE) {
                    mTransferMapActivityDetailPanle.setVisibility(View.GONE);
                } else {
                    mTransferMapActivityDetailPanle.setVisibility(View.VISIBLE);
                }
            }
        });
        mTransferMapActivityDetailPanle.setOnFlingListener(mFlingListener);

    }

    private boolean isEmpty(String str) {
        return StringUtils.isStringEmpty(str);
    }

    /**
     * Draws only when both the stop records and the cluster are set. Before the first refresh of a
     * fresh start this does nothing.
     */
    private void updateMap() {
        if (mStateHolder.busesData != null && mStateHolder.cluster != null) {
            setTitle("方案"+(mStateHolder.getQueryIndex(mStateHolder.index)+1));
            // Clearing first keeps overlays from earlier plans from piling up when the user
            // swipes.
            mMapHelper.clearAll();
            ArrayList<ArrayList<GeoPoint>> pathDataBaidu = preparePathPoints(mStateHolder.geolist);
            List<OverlayData> stationsDataBaidu = prepareStations(mStateHolder.busesData);
            List<StartEnd> footsBaidu = prepareFootPoints(mStateHolder.busesData);
            addMapOverlay(pathDataBaidu, stationsDataBaidu, footsBaidu);
        }
    }

    /**
     * Frames the walking segment from the foot helper when in part state; otherwise it frames the
     * trip's start and end.
     */
    private void zoom() {
        if (isPartState()) {
            StartEnd se = mTransfserMapFootHelper.getStartEnd();
            if (se != null) {
                mMapHelper.zoomToSpan(se.mStart.getLatitude(), se.mStart.getLongitude(), se.mEnd.getLatitude(), se.mEnd.getLongitude());
            }
        } else {
            // Both ends valid zooms to their span. With only one valid, the view centres on it at
            // zoom level 14, and with neither the view is left as it is.
            GeoPoint start = Utils.convertAB2Baidu(mStateHolder.startxy);
            GeoPoint end = Utils.convertAB2Baidu(mStateHolder.endxy);
            if (start.isValid() && end.isValid()) {
                mMapHelper.zoomToSpan(start.getLatitude(), start.getLongitude(), end.getLatitude(), end.getLongitude());
            } else {
                if (!start.isValid())
                    start = end;
                if (start.isValid()) {
                    mMapHelper.setZoom(14);
                    mMapHelper.setCenter(start);
                }
            }
        }

    }

    /**
     * Starts walking-route requests for the foot legs, then adds the transit path and the station
     * markers.
     */
    private void addMapOverlay(ArrayList<ArrayList<GeoPoint>> points, List<OverlayData> stationsData, List<StartEnd> footsBaidu) {
        WalkRequestManager walkRequestManager = new WalkRequestManager(mMapView);
        walkRequestManager.setData(footsBaidu);
        walkRequestManager.start();

        PathOverlayData pathOverlayData = new PathOverlayData(points);
        mMapHelper.addPathOverlay(pathOverlayData);
        mMapHelper.addOverlays(stationsData);
    }

    /**
     * Collects walking legs by pairing records two at a time, after skipping type 5, and then
     * starting a fresh pair. For types 0,2,4,4,3,1 the pairs are (0,2), (4,4) and (3,1), and all
     * three become walks.
     */
    private List<StartEnd> prepareFootPoints(ArrayList<BusData> busesData) {
        BusData trans1 = null;
        BusData trans2 = null;
        int i = 0;
        ArrayList<StartEnd> foot_list = new ArrayList<WalkRequestManager.StartEnd>();
        GeoPoint point1;
        GeoPoint point2;
        for (int k = 0; k < busesData.size(); k++) {
            BusData bus = busesData.get(k);
            if (bus.mType == 5) {
                continue;
            }
            if (trans1 == null) {
                trans1 = bus;
                continue;
            } else {
                // i is never set above zero, so each pair is simply the next two records that are
                // not type 5.
                if (i == 0) {
                    trans2 = bus;
                } else {
                    continue;
                }
            }

            // Only start to boarding, transfer to transfer, and alighting to end form a walk; both
            // points also need a latitude and longitude.
            if ((trans1.mType == 0 && trans2.mType == 2)
                    || (trans1.mType == 4 && trans2.mType == 4)
                    || (trans1.mType == 3 && trans2.mType == 1)) {
                if (!isEmpty(trans1.mGeolat) && !isEmpty(trans1.mGeolong) && !isEmpty(trans2.mGeolat) && !isEmpty(trans2.mGeolong)) {

                    point1 = Utils.convertToBaiduGeoPoint1(trans1.getLat(), trans1.getLng());
                    point2 = Utils.convertToBaiduGeoPoint1(trans2.getLat(), trans2.getLng());

                    StartEnd se = new StartEnd(point1, point2);
                    foot_list.add(se);

                }
            }

            // Resetting after every pair, matched or not, means pairs never overlap; a mismatched
            // pair is dropped instead of shifting by one.
            trans1 = null;
            trans2 = null;
            i = 0;
        }
        return foot_list;
    }

    /**
     * Builds one clickable marker per record that has coordinates, titled with the stop name and
     * given an icon chosen by type.
     */
    private List<OverlayData> prepareStations(ArrayList<BusData> busesData) {
        List<OverlayData> datas = new ArrayList<OverlayData>();
        for (int i = 0; i < busesData.size(); i++) {
            BusData bus = busesData.get(i);
            if (bus.noXY()) {
                continue;
            }
            OverlayData data = new OverlayData();
            data.mPosConverted = Utils.convertToBaiduGeoPoint1(new GeoPoint(bus.getLat(), bus.getLng()));
            data.setClickable(true, new WindowTitle(bus.getName()));
            // Type 5 uses a small icon anchored at its centre. Types 4, 2 and 3 get a drawable
            // with a one-character label drawn on it, and other types get no icon.
            if (bus.mType == 5) {
                data.mIconResId = R.drawable.map_station_small;
                data.mIconOffsetX = 0.5f;
                data.mIconOffsetY = 0.5f;
            } else if (bus.mType == 0) {
                data.mIconResId = R.drawable.ic_map_start;
            } else if (bus.mType == 1) {
                data.mIconResId = R.drawable.ic_map_end;
            } else if (bus.mType == 4) {
                data.mIcon = UIUtils.writeOnDrawable(this, R.drawable.map_switch, "换");
            } else if (bus.mType == 2) {
                data.mIcon = UIUtils.writeOnDrawable(this, R.drawable.map_up, "上");
            } else if (bus.mType == 3) {
                data.mIcon = UIUtils.writeOnDrawable(this, R.drawable.map_down, "下");
            }
            datas.add(data);
        }
        return datas;
    }

    /**
     * 在这里进行的坐标系的转换，转换为百度的地图坐标系
     */
    private ArrayList<ArrayList<GeoPoint>> preparePathPoints(ArrayList<ArrayList<GeoPoint>> geolist) {
        // Converts every point while keeping the per-segment grouping, so each segment stays a
        // separate path.
        ArrayList<ArrayList<GeoPoint>> baiduPoints = new ArrayList<ArrayList<GeoPoint>>();
        for (ArrayList<GeoPoint> path : geolist) {
            ArrayList<GeoPoint> baiduPath = new ArrayList<GeoPoint>();
            for (GeoPoint point : path) {
                GeoPoint baiduPoint = Utils.convertToBaiduGeoPoint1(point);
                baiduPath.add(baiduPoint);
            }
            baiduPoints.add(baiduPath);
        }
        return baiduPoints;
    }

    /**
     * False whenever no foot helper was built, meaning no TransferList was passed in.
     */
    private boolean isPartState() {
        return mTransfserMapFootHelper != null && mTransfserMapFootHelper.isPartState();
    }


    /**
     * Everything needed to redraw the screen, kept across configuration changes. index is the
     * shown position and size is the plan count used to bound swipes.
     */
    static class StateHolder {
        public int index;
        public int size;
        public String start;
        public String end;
        public String startxy;
        public int queryIndex;
        public String endxy;
        public ArrayList<ArrayList<GeoPoint>> geolist;
        public ArrayList<BusData> busesData;
        public TransferList transferlist;
        public BusClusterData cluster;
        protected String fromWhichActivity;
        public TransferSearchParams searchParams;

        /**
         * A non-negative queryIndex overrides the given index; for example, with queryIndex -1 and
         * index 2 this returns 2, and with queryIndex 0 it returns 0.
         */
        public int getQueryIndex(int index) {
            return queryIndex >= 0 ? queryIndex : index;
        }
    }


}
