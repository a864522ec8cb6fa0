/*
 * Shows a two-tab screen of offline city data, one tab for unfinished downloads and one for
 * finished ones, with a radio group and a ViewPager kept in step with each other. On view creation
 * it opens two DAO cursors and converts them into the two OfflineData lists. It builds the UI from
 * those lists and starts a one-second handler loop that requeries the cursors, rebuilds the lists
 * and pushes them into the radio labels, pager panels and list adapters. Buttons on the pages hand
 * filtered lists to OfflineDataDownloadUtil to start, pause or update downloads. Start options
 * arrive in a parcelable BundleData set by createInstance, which picks the first tab and may name
 * cities to queue once. The loop is removed and the cursors closed in onDestroyView, after which
 * refresh does nothing.
 */
package com.draronia.abbus.offlinedata;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.draronia.abbus.app.UMengStatisticalUtil;
import com.draronia.abbus.app.baseactivity.BaseFragment;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.config.ABCity;
import com.draronia.abbus.config.ABLocalCityConfig;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.types.AbType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OfflineDataDownloadManagerFragment extends BaseFragment {
    /**
     * Interval in milliseconds for Handler.postDelayed. It is used for the first post in
     * onCreateView and for each repost, so the UI refreshes about once a second while the view
     * exists.
     */
    private static int REFRESH_DELAY = 1000;
    /**
     * Key under which createInstance stores BundleData and initBundleData reads it back; both
     * sides must use this same key.
     */
    private static String BUNDLE_DATA = "BUNDLE_DATA";

    private View mContentView;

    /**
     * Rebuilt from the cursors on every refresh. The field is replaced by a new list rather than
     * mutated, so each adapter has to be handed the new object.
     */
    private List<OfflineData> mDownloadingCityList;
    private List<OfflineData> mHasDownloadCityList;

    /**
     * Open for the life of the view and requeried on each tick; both are closed in onDestroyView.
     */
    private Cursor mDownloadingCityCursor;
    private Cursor mHasDownloadCityCursor;

    private OfflineDataDao mOfflineDataDao;

    private RadioGroup mRadioGroup;
    private RadioButton mDownloadingRadioBtn;
    private RadioButton mHasDownloadRadioBtn;
    private ViewPager mViewPager;
    private MyPagerAdapter mPagerAdapter;

    private HasDownloadCityListAdapter mHasDownloadCityListAdapter;
    private DownloadingCityListAdapter mDownloadingTabListAdapter;

    private Handler mHandler;

    private int[] mStartLocation;

    private BundleData mBundleData;

    /**
     * Kept with the retained instance, so the cities in BundleData are queued on the first
     * onCreateView only, not again when the view is recreated.
     */
    private boolean mWillDownloadCitiesDealt;

    /**
     * Both lists start empty so label and panel code can read their sizes before any data is
     * loaded.
     */
    public OfflineDataDownloadManagerFragment(){
        mDownloadingCityList = new ArrayList<OfflineData>();
        mHasDownloadCityList = new ArrayList<OfflineData>();
        mHandler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;
            }

        };
    }

    /**
     * The BundleData goes into the argument bundle so it is still there when the system recreates
     * the fragment; onCreate reads it back.
     */
    public static OfflineDataDownloadManagerFragment createInstance(BundleData bundleData){
        OfflineDataDownloadManagerFragment fragment = new OfflineDataDownloadManagerFragment();
        Bundle args = new Bundle();
        args.putParcelable(BUNDLE_DATA, bundleData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, including mBundleData and mWillDownloadCitiesDealt, across
        // configuration changes. onCreate is then not called again, but onCreateView is, so data
        // and views are rebuilt each time.
        setRetainInstance(true); 
        initBundleData();
    }

    private void initBundleData(){
        // Relies on the arguments set by createInstance.
        mBundleData = getArguments().getParcelable(BUNDLE_DATA);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Data is loaded before inflation so that ensureUi below sees the real list sizes for the
        // tab labels and pager pages.
        mOfflineDataDao = new OfflineDataDao(getActivity());
        initAllData();

        mContentView = inflater.inflate(R.layout.fragment_offline_data_download_manager, null);
        findView();
        ensureUi();

        // Starts the refresh loop. The first refresh comes REFRESH_DELAY after the view is
        // created, and mTimerRefreshTask then reposts itself.
        if (mTimerRefreshTask != null) {
            mHandler.postDelayed(mTimerRefreshTask, REFRESH_DELAY);
        }

        // Queues requested cities at most once per instance, and only if any were requested.
        if(!mWillDownloadCitiesDealt && mBundleData.mWillDownloadCities.size() > 0){
            mWillDownloadCitiesDealt = true;
            dealWillDownloadCities();
        }

        return mContentView;
    }

    /**
     * Checking a radio button fires the group listener, which moves the pager. The refresh
     * afterwards updates labels and panels at once instead of at the next tick.
     */
    public void changeCheckedTab(boolean isCheckedDownloadingTab){
        if(isCheckedDownloadingTab == true){
            mDownloadingRadioBtn.setChecked(true);
        }else{
            mHasDownloadRadioBtn.setChecked(true);
        }
        refresh();
    }
    
    /**
     * Order matters: steps 2 and 3 convert the cursors that step 1 opens.
     */
    private void initAllData(){
        step1InitCursor();
        step2InitDownloadingCityList();
        step3InitHasDownloadCityList();
    }

    /**
     * Unfinished rows feed the downloading tab and finished rows feed the downloaded tab.
     */
    private void step1InitCursor(){
        mDownloadingCityCursor = mOfflineDataDao.queryUnfinishedOfflineData();
        mHasDownloadCityCursor = mOfflineDataDao.queryFinishedOfflineData();
    }

    private void step2InitDownloadingCityList(){
        mDownloadingCityList = OfflineDataDao.corverCusorToOfflineDataList(mDownloadingCityCursor);
    }

    private void step3InitHasDownloadCityList(){
        mHasDownloadCityList = OfflineDataDao.corverCusorToOfflineDataList(mHasDownloadCityCursor);
    }
    
    /**
     * The cursors are null before onCreateView and closed after onDestroyView. In both cases
     * refresh returns without touching data or views, so a late timer tick or click never reads a
     * closed cursor.
     */
    private void refresh(){
        if(mDownloadingCityCursor == null || mDownloadingCityCursor.isClosed()
                || mHasDownloadCityCursor == null || mHasDownloadCityCursor.isClosed()){
            return;
        }
        refreshAllData();
        refreshUi();
    }

    private void refreshAllData(){
        step1RefreshCursor();
        step2RefreshDownloadingCityList();
        step3RefreshHasDownloadCityList();
    }

    private void step1RefreshCursor(){
        // requery reloads each cursor's rows in place, so steps 2 and 3 can convert the same
        // cursor objects again.
        mDownloadingCityCursor.requery();
        mHasDownloadCityCursor.requery();
    }

    private void step2RefreshDownloadingCityList(){
        step2InitDownloadingCityList();
    }

    private void step3RefreshHasDownloadCityList(){
        step3InitHasDownloadCityList();
    }

    /**
     * The list fields now point at new lists, so each adapter gets them through setData. The
     * adapters are null until the pager creates their page.
     */
    private void refreshUi(){
        ensureRadioButtonUi();

        if(mPagerAdapter != null){
            mPagerAdapter.refresh();
        }

        if(mDownloadingTabListAdapter != null){
            mDownloadingTabListAdapter.setData(mDownloadingCityList);
        }

        if(mHasDownloadCityListAdapter != null){
            mHasDownloadCityListAdapter.setData(mHasDownloadCityList);
        }
    }

    private void findView(){
        mRadioGroup = (RadioGroup)mContentView.findViewById(R.id.radioGroup);
        mDownloadingRadioBtn = (RadioButton)mContentView.findViewById(R.id.downloadingRadioBtn);
        mHasDownloadRadioBtn = (RadioButton)mContentView.findViewById(R.id.hasDownloadRadioBtn);
        mViewPager = (ViewPager)mContentView.findViewById(R.id.viewPager);
    }

    private void ensureUi(){
        ensureRadioGroupUi();
        ensureRadioButtonUi();
        ensureViewPagerUi();
    }

    /**
     * mCheckedId selects the initial button; any value other than the two constants leaves the
     * layout's default checked state.
     */
    private void ensureRadioGroupUi(){
        if(mBundleData.mCheckedId == BundleData.CHECKED_ID_DOWNLOADING){
            mDownloadingRadioBtn.setChecked(true);
        }else if(mBundleData.mCheckedId == BundleData.CHECKED_ID_HAS_DOWNLOAD){
            mHasDownloadRadioBtn.setChecked(true);
        }

        // This is the radio-to-pager half of a two-way sync; onPageSelected handles pager to
        // radio. Checking a button that is already checked raises no change, so the two listeners
        // do not call each other in a loop.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.downloadingRadioBtn :
                        mViewPager.setCurrentItem(0);
                        break;
                    case R.id.hasDownloadRadioBtn :
                        mViewPager.setCurrentItem(1);
                        break;
                }
            }
        });
    }

    /**
     * When a list is nonempty, its label carries the count in parentheses. For example, three
     * unfinished cities give the downloading label with "(3)" appended, while zero shows the bare
     * label.
     */
    private void ensureRadioButtonUi(){
        if(mDownloadingCityList.size() > 0){
            mDownloadingRadioBtn.setText("下载中(" + mDownloadingCityList.size() + ")");
        }else{
            mDownloadingRadioBtn.setText("下载中");
        }
        if(mHasDownloadCityList.size() > 0){
            mHasDownloadRadioBtn.setText("已下载(" + mHasDownloadCityList.size() + ")");
        }else{
            mHasDownloadRadioBtn.setText("已下载");
        }
    }

    private void ensureViewPagerUi(){
        mPagerAdapter = new MyPagerAdapter();
        mViewPager.setAdapter(mPagerAdapter);

        // A 16 dp gap is converted to pixels for this device and drawn with the separator
        // drawable.
        mViewPager.setPageMargin(UIUtils.dpi2px(getActivity(), 16));
        mViewPager.setPageMarginDrawable(R.drawable.bg_workspace_separator);

        mViewPager.setOnPageChangeListener(mOnPageChangeListener);

        // onPageSelected is called directly so the radio button matches the chosen page even when
        // the pager reports no selection change, for example when page 0 is already current.
        if(mBundleData.mCheckedId == BundleData.CHECKED_ID_DOWNLOADING){
            mViewPager.setCurrentItem(0);
            mOnPageChangeListener.onPageSelected(0);
        }else if(mBundleData.mCheckedId ==BundleData.CHECKED_ID_HAS_DOWNLOAD){
            mViewPager.setCurrentItem(1);
            mOnPageChangeListener.onPageSelected(1);
        }
    }

    private void dealWillDownloadCities(){
        // The queued cities are the subset of the full city list whose names match those requested
        // in BundleData.
        OfflineDataDownloadUtil.addOfflineDataDownload(getActivity(), getAutoDownloadCityList(), true);
    }

    /**
     * Matches each city's Chinese name against ABCity.getName. The result keeps the order of the
     * full city list, and the break adds each city at most once. Example: full list [A, B, C] and
     * requested [C, A, A] give [A, C]. Requested names with no match are dropped.
     */
    private List<OfflineData> getAutoDownloadCityList(){
        List<OfflineData> offlineDataList = new ArrayList<OfflineData>();

        List<OfflineData> allCityList = getAllCityList();
        for(int i = 0; i < allCityList.size(); i++){
            OfflineData offlineData = allCityList.get(i);
            for(int j = 0; j < mBundleData.mWillDownloadCities.size(); j++){
                ABCity abCity = mBundleData.mWillDownloadCities.get(j);
                if(offlineData.mCityChineseName.equals(abCity.getName())){
                    offlineDataList.add(offlineData);
                    break;
                }
            }
        }
        return offlineDataList;
    }

    /**
     * Builds an OfflineData for every configured city by walking the per-province arrays citys,
     * cityPinyinName and citySimpleName at the same [i][j]. These arrays must be indexed alike,
     * with one row per province. The size comes from the app config map keyed by Chinese name.
     */
    private List<OfflineData> getAllCityList() {
        List<OfflineData> allCityList = new ArrayList<OfflineData>();
        Map<String,Long> offlineDataSizeMap = AbbusApplication.getInstance().getAbCityConfig().getOfflineDataSize();
        for (int i = 0; i < ABLocalCityConfig.provinces.length; i++) {
            String[] cityChineseName = ABLocalCityConfig.citys[i];
            String[] cityPinyinName = ABLocalCityConfig.cityPinyinName[i];
            String[] citySimpleName = ABLocalCityConfig.citySimpleName[i];
            for (int j = 0; j < cityChineseName.length; j++) {
                long size = 0;
                // The containsKey check keeps a missing entry from being unboxed into the long;
                // such cities keep size 0.
                if(offlineDataSizeMap.containsKey(cityChineseName[j])){
                    size = offlineDataSizeMap.get(cityChineseName[j]);
                }
                
                OfflineData offlineDataCity = new OfflineData(cityChineseName[j],
                        cityPinyinName[j], citySimpleName[j], size);
                allCityList.add(offlineDataCity);
            }
        }
        return allCityList;
    }

    @Override
    protected void onEnterFragment() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // The loop is removed before the cursors are closed, and any refresh still reached
        // afterwards stops at the closed-cursor check.
        mHandler.removeCallbacks(mTimerRefreshTask);
        if(mDownloadingCityCursor != null){
            mDownloadingCityCursor.close();
        }
        if(mHasDownloadCityCursor != null){
            mHasDownloadCityCursor.close();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onExitFragment() {
        super.onExitFragment();
    }

    /**
     * This is the pager-to-radio half of the sync. Indexes 0 and 1 match the two pages built by
     * MyPagerAdapter.
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int index) {
            switch (index) {
                case 0:
                    mDownloadingRadioBtn.setChecked(true);
                    break;
                case 1:
                    mHasDownloadRadioBtn.setChecked(true);
                    break;
            }
        }
    };

    /**
     * Two fixed pages: 0 is downloading and 1 is downloaded. The view fields below stay null until
     * the pager instantiates the matching page, and they are reassigned each time that page is
     * created again.
     */
    private class MyPagerAdapter extends PagerAdapter {
        private LinearLayout mDownloadingTabEmptyPanel;
        private ListView mDownloadingTabListPanel;
        private Button mDownloadingTabDownloadAllBtn;
        private Button mDownloadingTabPauseDownloadAllBtn;

        private LinearLayout mHasDownloadTabEmptyPanel;
        private LinearLayout mHasDownloadTabListPanel;
        private LinearLayout mUpdateAllPanel;
        private Button mHasDownloadTabUpdateAllBtn;
        private TextView mHasDownloadTabUpdateCityCountTv;


        /**
         * Called by refreshUi on every tick to reapply panel visibility, button state and the
         * update panel from the current lists.
         */
        public void refresh(){
            ensureDownloadingTabShowView();
            ensureDownloadingTabDownloadAllButton();
            ensureDownloadingTabPauseAllButton();

            ensureHasDownloadTabShowView();
            ensureHasDownloadTabUpdateAllView();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            // The view is built and attached by createView. It also serves as the page key that
            // isViewFromObject compares by identity.
            View view = createView(collection, position);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            ((ViewPager) collection).removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        private View createView(ViewGroup parent, int position) {
            View view;
            // Any position other than 0 builds the downloaded page; getCount limits positions to 0
            // and 1.
            if (position == 0) {
                view = createDownloadingView(parent, position);
            } else {
                view = createHasDownloadView(parent, position);
            }

            ((ViewPager) parent).addView(view, 0);

            return view;
        }

        private View createDownloadingView(ViewGroup parent, int position) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.view_offline_data_downloading, parent, false);

            mDownloadingTabEmptyPanel = (LinearLayout)view.findViewById(R.id.emptyPanel);
            mDownloadingTabListPanel = (ListView)view.findViewById(R.id.listView);

            // Panel visibility is set as soon as the panels exist, before the first refresh tick.
            ensureDownloadingTabShowView();

            // The adapter starts with the list current at creation; later lists arrive through
            // refreshUi calling setData.
            mDownloadingTabListAdapter = new DownloadingCityListAdapter(getActivity(), mDownloadingCityList);
            mDownloadingTabListPanel.setAdapter(mDownloadingTabListAdapter);

            mDownloadingTabDownloadAllBtn = (Button)view.findViewById(R.id.downloadAllBtn);
            mDownloadingTabPauseDownloadAllBtn = (Button)view.findViewById(R.id.pauseDownloadAllBtn);
            ensureDownloadingTabDownloadAllButton();
            ensureDownloadingTabPauseAllButton();

            return view;
        }

        /**
         * Shows the list or the empty panel depending on whether any city is unfinished. The null
         * checks let refresh run before this page exists.
         */
        private void ensureDownloadingTabShowView(){
            if(mDownloadingCityList.size() > 0){
                if(mDownloadingTabEmptyPanel != null){
                    mDownloadingTabEmptyPanel.setVisibility(View.GONE);
                }
                if(mDownloadingTabListPanel != null){
                    mDownloadingTabListPanel.setVisibility(View.VISIBLE);
                }
            }else{
                if(mDownloadingTabEmptyPanel != null){
                    mDownloadingTabEmptyPanel.setVisibility(View.VISIBLE);
                }
                if(mDownloadingTabListPanel != null){
                    mDownloadingTabListPanel.setVisibility(View.GONE);
                }
            }
        }

        /**
         * The listener is set again on every refresh. The list it sends is built at click time
         * from the current mDownloadingCityList.
         */
        private void ensureDownloadingTabDownloadAllButton(){
            if(mDownloadingTabDownloadAllBtn != null){
                mDownloadingTabDownloadAllBtn.setEnabled(isDownloadAllButtonEnabled());
                mDownloadingTabDownloadAllBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        OfflineDataDownloadUtil.addOfflineDataDownload(getActivity(), getNeedDownloadOrPauseOfflineDataList(true), true);
                    }
                });
            }
        }

        private void ensureDownloadingTabPauseAllButton(){
            if(mDownloadingTabPauseDownloadAllBtn != null){
                mDownloadingTabPauseDownloadAllBtn.setEnabled(isPauseAllButtonEnabled());
                mDownloadingTabPauseDownloadAllBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        OfflineDataDownloadUtil.pauseOfflineDataDownload(getActivity(), getNeedDownloadOrPauseOfflineDataList(false));
                    }
                });
            }
        }

        /**
         * Enabled if at least one unfinished city is paused. For example, statuses [downloading,
         * paused] enable both this button and pause-all.
         */
        private boolean isDownloadAllButtonEnabled(){
            boolean isEnabled = false;
            for(int i = 0; i < mDownloadingCityList.size(); i++){
                OfflineData offlineData = mDownloadingCityList.get(i);
                if(offlineData.isDownloadPause() == true){
                    isEnabled = true;
                }
            }
            return isEnabled;
        }

        /**
         * Enabled if at least one unfinished city is downloading.
         */
        private boolean isPauseAllButtonEnabled(){
            boolean isEnabled = false;
            for(int i = 0; i < mDownloadingCityList.size(); i++){
                OfflineData offlineData = mDownloadingCityList.get(i);
                if(offlineData.isDownloading() == true){
                    isEnabled = true;
                }
            }
            return isEnabled;
        }

        /**
         * With true, this collects paused cities to resume. With false, it collects downloading
         * cities and sets each one to STATUS_PAUSE_NORMAL on the in-memory object before returning
         * it. The next refresh replaces these objects with ones rebuilt from the cursor.
         */
        private List<OfflineData> getNeedDownloadOrPauseOfflineDataList(boolean isDownloadAll){
            List<OfflineData> offlineDataList = new ArrayList<OfflineData>();
            for(int i = 0; i < mDownloadingCityList.size(); i++){
                OfflineData offlineData = mDownloadingCityList.get(i);
                if(isDownloadAll == true){
                    if(offlineData.isDownloadPause()){
                        offlineDataList.add(offlineData);
                    }
                }else{
                    if(offlineData.isDownloading()){
                        offlineData.setDownloadStatus(OfflineData.STATUS_PAUSE_NORMAL);
                        offlineDataList.add(offlineData);
                    }
                }
            }
            return offlineDataList;
        }

        private View createHasDownloadView(ViewGroup parent, int position) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.view_offline_data_has_download, parent, false);

            mHasDownloadTabEmptyPanel = (LinearLayout)view.findViewById(R.id.emptyPanel);
            mHasDownloadTabListPanel = (LinearLayout)view.findViewById(R.id.downloadListPanel);
            ensureHasDownloadTabShowView();

            ListView listView = (ListView)view.findViewById(R.id.listView);
            // Like the downloading page, the adapter starts with the list current now and is later
            // updated through setData in refreshUi.
            mHasDownloadCityListAdapter = new HasDownloadCityListAdapter(getActivity(), mHasDownloadCityList);
            listView.setAdapter(mHasDownloadCityListAdapter);

            mUpdateAllPanel = (LinearLayout)view.findViewById(R.id.updateAllLl);
            mHasDownloadTabUpdateCityCountTv = (TextView)view.findViewById(R.id.updateCityCountTv);
            mHasDownloadTabUpdateAllBtn = (Button)view.findViewById(R.id.updateAllBtn);
            ensureHasDownloadTabUpdateAllView();

            return view;
        }

        private void ensureHasDownloadTabShowView(){
            if(mHasDownloadCityList.size() > 0){
                if(mHasDownloadTabEmptyPanel != null){
                    mHasDownloadTabEmptyPanel.setVisibility(View.GONE);
                }
                if(mHasDownloadTabListPanel != null){
                    mHasDownloadTabListPanel.setVisibility(View.VISIBLE);
                }
            }else{
                if(mHasDownloadTabEmptyPanel != null){
                    mHasDownloadTabEmptyPanel.setVisibility(View.VISIBLE);
                }
                if(mHasDownloadTabListPanel != null){
                    mHasDownloadTabListPanel.setVisibility(View.GONE);
                }
            }
        }

        /**
         * The panel is shown when any downloaded city needs an update or is updating. The
         * need-update count takes precedence for the text and button. Example: statuses [FINISHED,
         * UPDATE, UPDATE, other] give 2 needing update and 1 updating, so the text shows 2 and the
         * button is enabled. With only updating cities the button is disabled, and when neither
         * count is positive the text and button keep their previous state.
         */
        private void ensureHasDownloadTabUpdateAllView(){
            if(getNeedUpdateCityCount() > 0 
                    || getUpdatingCityCount() > 0){
                mUpdateAllPanel.setVisibility(View.VISIBLE);
            }else{
                mUpdateAllPanel.setVisibility(View.GONE);
            }

            // Tapping the panel when nothing waits for an update, so only cities in progress
            // remain, switches to the downloading tab.
            mUpdateAllPanel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(getNeedUpdateCityCount() <= 0){
                        changeCheckedTab(true);
                    }
                }
            });

            if(getNeedUpdateCityCount() > 0){
                mHasDownloadTabUpdateCityCountTv.setText((new StringBuilder(String.valueOf(getNeedUpdateCityCount())).append("个城市数据待更新").toString()));
                mHasDownloadTabUpdateAllBtn.setEnabled(true);
                mHasDownloadTabUpdateAllBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        UMengStatisticalUtil.onEvent(getActivity(), "EVENT_ID_DOWNLOAD_ALL_UPDATE");

                        // Records the tapped button's position in the window before the update is
                        // queued.
                        mStartLocation = new int[2];
                        v.getLocationInWindow(mStartLocation);
                        
                        OfflineDataDownloadUtil.addOfflineDataDownload(new AddDownloadCallback(), getActivity(), getUpdateOfflineDataList(), true);
                    }
                });
            }else if(getUpdatingCityCount() > 0){
                mHasDownloadTabUpdateCityCountTv.setText((new StringBuilder(String.valueOf(getUpdatingCityCount())).append("个城市数据正在更新").toString()));
                mHasDownloadTabUpdateAllBtn.setEnabled(false);
            }
        }

        /**
         * Counts the downloaded cities whose status is STATUS_UPDATE.
         */
        private int getNeedUpdateCityCount(){
            int count = 0;
            for(int i = 0; i < mHasDownloadCityList.size(); i++){
                OfflineData offlineData = mHasDownloadCityList.get(i);
                if(offlineData.getDownloadStatus() == OfflineData.STATUS_UPDATE){
                    count++;
                }
            }
            return count;
        }

        /**
         * Counts every downloaded city whose status is neither FINISHED nor UPDATE, treating any
         * other status as updating.
         */
        private int getUpdatingCityCount(){
            int count = 0;
            for(int i = 0; i < mHasDownloadCityList.size(); i++){
                OfflineData offlineData = mHasDownloadCityList.get(i);
                if(offlineData.getDownloadStatus() != OfflineData.STATUS_FINISHED
                        && offlineData.getDownloadStatus() != OfflineData.STATUS_UPDATE){
                    count++;
                }
            }
            return count;
        }

        /**
         * Uses the same STATUS_UPDATE filter as getNeedUpdateCityCount, so the button queues
         * exactly the cities the text counted.
         */
        private List<OfflineData> getUpdateOfflineDataList(){
            List<OfflineData> offlineDataList = new ArrayList<OfflineData>();
            for(int i = 0; i < mHasDownloadCityList.size(); i++){
                OfflineData offlineData = mHasDownloadCityList.get(i);
                if(offlineData.getDownloadStatus() == OfflineData.STATUS_UPDATE){
                    offlineDataList.add(offlineData);
                }
            }
            return offlineDataList;
        }
    }

    // Periodically reloads the cursors and refreshes the UI.
    private Runnable mTimerRefreshTask = new Runnable() {
        // Refreshes and then reposts itself, so the loop keeps going until onDestroyView removes
        // the callback.
        public void run() {
            refresh();
            mHandler.postDelayed(mTimerRefreshTask, REFRESH_DELAY);
        }
    };

    private class AddDownloadCallback implements OfflineDataDownloadUtil.Callback{
        @Override
        public void onCallBack(boolean isAddSuccess) {
        }
    }

    /*************************************************
     * BundleData
     *************************************************/
    public static class BundleData implements AbType, Parcelable{
        /**
         * The checked ids are the radio buttons' resource ids, so mCheckedId can be compared
         * directly with the ids the group reports.
         */
        public static final int CHECKED_ID_DOWNLOADING = R.id.downloadingRadioBtn;
        public static final int CHECKED_ID_HAS_DOWNLOAD = R.id.hasDownloadRadioBtn;

        /**
         * Defaults to the downloaded tab.
         */
        public int mCheckedId = CHECKED_ID_HAS_DOWNLOAD;
        private List<ABCity> mWillDownloadCities = new ArrayList<ABCity>();

        public BundleData(){
        }

        /**
         * A null argument leaves the current list in place. Otherwise the given list is stored by
         * reference.
         */
        public void putDownloadCities(ArrayList<ABCity> willDownloadCities){
            if(willDownloadCities != null){
                mWillDownloadCities = willDownloadCities;
            }
        }

        public List<ABCity> getWillDownloadCities(){
            return mWillDownloadCities;
        }

        /**
         * Reads in exactly the order writeToParcel writes: the checked id, the city count, then
         * that many cities.
         */
        private BundleData(Parcel in){
            mCheckedId = in.readInt();
            int size = in.readInt();
            for(int i = 0; i < size; i++){
                ABCity city = in.readParcelable(ABCity.class.getClassLoader());
                mWillDownloadCities.add(city);
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The order must match the Parcel constructor. Each city is written with writeParcelable
         * so it can be read back with ABCity's class loader.
         */
        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(mCheckedId);
            int size = mWillDownloadCities.size();
            out.writeInt(size);
            for(int i = 0; i < size; i++){
                out.writeParcelable(mWillDownloadCities.get(i), flags);
            }
        }

        /**
         * Required by Parcelable, and used when initBundleData unpacks the argument bundle.
         */
        public static final Parcelable.Creator<BundleData> CREATOR = new Parcelable.Creator<BundleData>() {
            @Override
            public BundleData createFromParcel(Parcel source) {
                return new BundleData(source);
            }

            @Override
            public BundleData[] newArray(int size) {
                return new BundleData[size];
            }
        };
    }

}
