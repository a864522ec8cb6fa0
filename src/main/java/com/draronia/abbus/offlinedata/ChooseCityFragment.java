/*
 * Lists every configured city, grouped by province, with its offline-data size and download state,
 * and lets the user queue downloads for one city or for a whole province. Each view creation
 * builds the group and child lists from the static config arrays, then merges in rows from an open
 * database cursor and a stored size map, so the adapters, the current-city panel and the search
 * list all read the same OfflineData objects. A timer that reposts itself repeats the merge every
 * second. A one-shot task fetches server data, stores its sizes and marks newer packages in the
 * database before the next refresh. Typing in the search box swaps the grouped list for a flat
 * filtered list, and each tap records the row's window position so the add-download animation can
 * start from it.
 */
package com.draronia.abbus.offlinedata;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draronia.abbus.app.baseactivity.BaseFragment;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.config.ABLocalCityConfig;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.task.TaskListener;
import com.draronia.common.util.Device;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseCityFragment extends BaseFragment {

    /**
     * Passed as the group position for search rows; the search list never holds the province-wide
     * row, so this value is never used to index the group lists.
     */
    private static int SEARCH_CITY_FLAG = -2;
    /**
     * Milliseconds; used both as the first delay for the timer and fetch tasks and as the timer's
     * period.
     */
    private static int REFRESH_DELAY = 1000;

    /**
     * Label of the synthetic child added to most province groups; rows are recognised as
     * province-wide only by comparing their Chinese name to this string.
     */
    private static String STR_DOWNLOAD_PROVINCES_OFFLINE_DATA = "全省数据下载";

    private EditText mCityEdit;
    private LinearLayout mNormalCityLl;
    private ListView mSearchCityLv;
    private ExpandableListView mExpandableListView;
    private MyExpandableListAdapter mMyExpandableListAdapter;

    private RelativeLayout currentCityPanel;
    private TextView currentCityTv;
    private TextView currentCitySizeTv;
    private ImageView currentCityDownloadStatusIv;
    private TextView currentCityDownloadStatusTv;

    private View mContentView;
    private CityEditTextWatcher mCityEditTextWatcher;
    private FilterCityListAdapter mFilterCityListAdapter;

    /**
     * Group titles, parallel by index to mChildDataList.
     */
    private List<String> mGroupDataList;
    /**
     * Children of each group; in most province groups index 0 holds the province-wide row, which
     * the status and download helpers skip by starting their loops at 1.
     */
    private List<List<OfflineData>> mChildDataList;
    private String mSetCity;
    /**
     * Window coordinates of the row tapped last, written just before each download dispatch and
     * read by AddDownloadCallback as the animation's start.
     */
    private int[] mStartLocation;

    // 所有切在数据库中出现的城市
    private List<OfflineData> mDbOfflineDataCityList;
    /**
     * Backing list of FilterCityListAdapter; it is cleared on every text change and refilled only
     * for non-empty input.
     */
    private List<OfflineData> mFinalFilterOfflineDataCityList;
    private OfflineDataDao mOfflineDataDao;
    /**
     * Stays open while the view exists and is requeried on each refresh; closing it in
     * onDestroyView turns later refresh calls into no-ops.
     */
    private Cursor mAllDbOfflineDataCursor;

    /**
     * Points at one of the objects inside mChildDataList, so merging state into the lists also
     * reaches this entry.
     */
    private OfflineData mSetCityOfflineData;

    public static ChooseCityFragment createInstance() {
        ChooseCityFragment f = new ChooseCityFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes; onCreateView still rebuilds the data,
        // cursor and adapters each time it runs.
        setRetainInstance(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here: the lists and the current-city entry must exist before ensureUi,
        // because ensureSetCityView and the adapters read them, and findView must run before
        // ensureUi so the views are bound.
        mSetCity = AbbusApplication.getInstance().getSettingsManager().getCity();
        mOfflineDataDao = new OfflineDataDao(getActivity());
        mFinalFilterOfflineDataCityList = new ArrayList<OfflineData>();
        mContentView = inflater.inflate(R.layout.fragment_choose_city, null);

        initAllOfflineData();
        refreshAllOfflineData();
        findView();
        ensureUi();

        // Both tasks start one REFRESH_DELAY after the view is created; the fetch runs once, while
        // the timer keeps reposting itself.
        if (mGetAllOfflineDataTask != null) {
            mHandler.postDelayed(mGetAllOfflineDataTask, REFRESH_DELAY);
        }

        if (mTimerRefreshTask != null) {
            mHandler.postDelayed(mTimerRefreshTask, REFRESH_DELAY);
        }

        return mContentView;
    }

    private void initAllOfflineData() {
        // The cursor must be opened before it is converted, and the child lists must exist before
        // the current city can be looked up in them.
        step1InitCursor();
        step1InitAllDbOfflineDataList();
        step2InitGroupAndChildDataList();
        step3InitSetCityOfflineData();
    }

    private void step1InitCursor() {
        mAllDbOfflineDataCursor = mOfflineDataDao.queryAllOfflineData();
    }

    private void step1InitAllDbOfflineDataList() {
        mDbOfflineDataCityList = OfflineDataDao.corverCusorToOfflineDataList(mAllDbOfflineDataCursor);
    }

    /**
     * Builds one group per entry of ABLocalCityConfig.provinces. The citys, cityPinyinName and
     * citySimpleName arrays are read in parallel by the same group and city index, and the city
     * loop is bounded by citySimpleName, so the other two must be at least as long. Sizes come
     * from the stored size map keyed by Chinese name; a city without an entry gets 0.
     */
    private void step2InitGroupAndChildDataList() {
        mGroupDataList = new ArrayList<String>();
        mChildDataList = new ArrayList<List<OfflineData>>();
        final Map<String, Long> offlineDataSizeMap = AbbusApplication.getInstance().getAbCityConfig().getOfflineDataSize();

        for (int i = 0; i < ABLocalCityConfig.provinces.length; i++) {
            List<OfflineData> childrenData = new ArrayList<OfflineData>();
            mGroupDataList.add(ABLocalCityConfig.provinces[i]);
            String[] cityChineseName = ABLocalCityConfig.citys[i];
            String[] cityPinyinName = ABLocalCityConfig.cityPinyinName[i];
            String[] citySimpleName = ABLocalCityConfig.citySimpleName[i];
            // Sums only the cities that have a stored size; cities of 10 and 20 plus one with no
            // entry give 30.
            long provincesSize = 0;

            for (int j = 0; j < citySimpleName.length; j++) {
                long size = 0;
                if (offlineDataSizeMap.containsKey(cityChineseName[j])) {
                    size = offlineDataSizeMap.get(cityChineseName[j]);
                    provincesSize += size;
                }
                OfflineData offlineDataCity = new OfflineData(cityChineseName[j],
                        cityPinyinName[j], citySimpleName[j], size);
                childrenData.add(offlineDataCity);
            }

            // Every group except the three named ones (hot cities, Hong Kong/Macau/Taiwan, other)
            // gets the province-wide row inserted at index 0 with the summed size; those three
            // groups keep a real city at index 0.
            if (!"热门城市".equals(ABLocalCityConfig.provinces[i]) && !"港澳台".equals(ABLocalCityConfig.provinces[i]) && !"其他".equals(ABLocalCityConfig.provinces[i])) {
                OfflineData offlineDataProvinces = new OfflineData(STR_DOWNLOAD_PROVINCES_OFFLINE_DATA, "", "", provincesSize);
                childrenData.add(0, offlineDataProvinces);
            }
            mChildDataList.add(childrenData);
        }
    }

    /**
     * Scans every group without stopping at the first match, so if the configured city name
     * appears in more than one group, the match in the last group wins. If nothing matches, the
     * field keeps its previous value.
     */
    private void step3InitSetCityOfflineData() {
        for (int i = 0; i < mChildDataList.size(); i++) {
            List<OfflineData> offlineDataList = mChildDataList.get(i);
            for (int j = 0; j < offlineDataList.size(); j++) {
                OfflineData offlineData = offlineDataList.get(j);
                if (mSetCity.equals(offlineData.mCityChineseName)) {
                    mSetCityOfflineData = offlineData;
                    mSetCityOfflineData.mFileSize = offlineData.mFileSize;
                }
            }
        }
    }

    /**
     * Runs only while the cursor is open. The order is: requery, rebuild the database list from
     * it, merge into the child and current-city entries, repaint the current-city panel, then
     * notify both adapters so the rows redraw with the merged state.
     */
    private void refresh() {
        if (mAllDbOfflineDataCursor != null && !mAllDbOfflineDataCursor.isClosed()) {
            refreshCursor();
            refreshAllOfflineData();
            ensureSetCityView();
            if (mMyExpandableListAdapter != null) {
                mMyExpandableListAdapter.notifyDataSetChanged();
            }
            if (mFilterCityListAdapter != null) {
                mFilterCityListAdapter.notifyDataSetChanged();
            }
        }
    }

    private void refreshCursor() {
        mAllDbOfflineDataCursor.requery();
    }

    private void refreshAllOfflineData() {
        step1RefreshAllDbOfflineDataList();
        step2RefreshGroupAndChildDataList();
        step3RefreshSetCityOfflineData();
    }

    private void step1RefreshAllDbOfflineDataList() {
        // Converts the same cursor again; after a requery this picks up rows added or changed
        // since the last pass.
        step1InitAllDbOfflineDataList();
    }

    /**
     * Each row takes its size from the stored size map first; a matching database row then
     * overrides the size and copies the url, md5, date, saved file name, both status fields and
     * the completed size. Rows with no database match go through resetOfflineData, and that
     * includes the province-wide rows unless a database row carries their label. The inner loop
     * doesn't break, so with duplicate names in the database the last row wins.
     */
    private void step2RefreshGroupAndChildDataList() {
        Map<String, Long> offlineDataSizeMap = AbbusApplication.getInstance()
                .getAbCityConfig().getOfflineDataSize();
        for (int i = 0; i < mChildDataList.size(); i++) {
            List<OfflineData> list = mChildDataList.get(i);
            for (int j = 0; j < list.size(); j++) {
                OfflineData childOfflineData = list.get(j);
                if (offlineDataSizeMap.containsKey(childOfflineData.mCityChineseName)) {
                    long newSize = offlineDataSizeMap.get(childOfflineData.mCityChineseName);
                    childOfflineData.mFileSize = newSize;
                }
                boolean isDownloadOfflineData = false;
                for (OfflineData dbOfflineData : mDbOfflineDataCityList) {
                    if (childOfflineData.mCityChineseName.equals(dbOfflineData.mCityChineseName)) {
                        childOfflineData.mUrl = dbOfflineData.mUrl;
                        childOfflineData.mFileSize = dbOfflineData.mFileSize;
                        childOfflineData.mMd5 = dbOfflineData.mMd5;
                        childOfflineData.mUpdateDate = dbOfflineData.mUpdateDate;
                        childOfflineData.mSavedFileName = dbOfflineData.mSavedFileName;
                        childOfflineData.setDownloadStatus(dbOfflineData.getDownloadStatus());
                        childOfflineData.mOfflineDataStatus = dbOfflineData.mOfflineDataStatus;
                        childOfflineData.mCompelteSize = dbOfflineData.mCompelteSize;
                        isDownloadOfflineData = true;
                    }
                }

                // 重置为初始状态
                if (!isDownloadOfflineData) {
                    childOfflineData.resetOfflineData();
                }
            }
        }
    }

    /**
     * Same merge as the child lists, but with no size-map lookup; skipped entirely when the
     * configured city matched no row.
     */
    private void step3RefreshSetCityOfflineData() {
        if (mSetCityOfflineData != null) {
            boolean isDownloadOfflineData = false;
            for (OfflineData dbOfflineData : mDbOfflineDataCityList) {
                if (mSetCityOfflineData.mCityChineseName.equals(dbOfflineData.mCityChineseName)) {
                    mSetCityOfflineData.mUrl = dbOfflineData.mUrl;
                    mSetCityOfflineData.mFileSize = dbOfflineData.mFileSize;
                    mSetCityOfflineData.mMd5 = dbOfflineData.mMd5;
                    mSetCityOfflineData.mUpdateDate = dbOfflineData.mUpdateDate;
                    mSetCityOfflineData.mCompelteSize = dbOfflineData.mCompelteSize;
                    mSetCityOfflineData.mSavedFileName = dbOfflineData.mSavedFileName;
                    mSetCityOfflineData.setDownloadStatus(dbOfflineData.getDownloadStatus());
                    mSetCityOfflineData.mOfflineDataStatus = dbOfflineData.mOfflineDataStatus;
                    isDownloadOfflineData = true;
                }
            }
            // 重置为初始状态
            if (!isDownloadOfflineData) {
                mSetCityOfflineData.resetOfflineData();
            }
        }
    }

    private void findView() {
        mCityEdit = (EditText) mContentView.findViewById(R.id.cityEdit);
        mNormalCityLl = (LinearLayout) mContentView.findViewById(R.id.normalCityLl);
        mSearchCityLv = (ListView) mContentView.findViewById(R.id.searchCityLv);
        mExpandableListView = (ExpandableListView) mContentView
                .findViewById(R.id.cityExpandableListView);

        currentCityPanel = (RelativeLayout) mContentView.findViewById(R.id.currentCityRl);
        currentCityTv = (TextView) mContentView.findViewById(R.id.currentCityTv);
        currentCitySizeTv = (TextView) mContentView.findViewById(R.id.currentCitySizeTv);
        currentCityDownloadStatusIv = (ImageView) mContentView.findViewById(R.id.currentCityDownloadStatusIv);
        currentCityDownloadStatusTv = (TextView) mContentView.findViewById(R.id.currentCityDownloadStatusTv);

    }

    /**
     * ensureSetCityView comes first and reads the merged current-city entry; each step needs the
     * views bound by findView.
     */
    private void ensureUi() {
        ensureSetCityView();
        ensureCityEditTextUi();
        ensuremExpandableListViewUi();
        ensureSearchCityListViewUi();
    }

    private void ensureCityEditTextUi() {
        mCityEditTextWatcher = new CityEditTextWatcher();
        mCityEdit.addTextChangedListener(mCityEditTextWatcher);
    }

    private void ensuremExpandableListViewUi() {
        mMyExpandableListAdapter = new MyExpandableListAdapter();
        mExpandableListView.setAdapter(mMyExpandableListAdapter);
        mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            // Hides the keyboard, records the tapped row's window position for the animation, then
            // picks the handler by the row's label rather than its index. Returning true marks the
            // click as handled.
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                    int childPosition, long id) {
                UIUtils.dismissInputmethod(getActivity());

                // 全省数据下载
                List<OfflineData> childList = mChildDataList.get(groupPosition);
                OfflineData offlineData = childList.get(childPosition);
                if (STR_DOWNLOAD_PROVINCES_OFFLINE_DATA
                        .equals(offlineData.mCityChineseName)) {
                    mStartLocation = new int[2];
                    v.getLocationInWindow(mStartLocation);
                    dealProvincesOfflineDataDownload(groupPosition, offlineData);
                } else {
                    mStartLocation = new int[2];
                    v.getLocationInWindow(mStartLocation);
                    dealCityOfflineDataDownload(offlineData);
                }

                return true;
            }
        });
    }

    /**
     * The group status picks the action: 0 queues every city still at STATUS_DEFUALT and refreshes
     * at once, 1 switches to the download manager tab with true, and 2 switches with false. After
     * a queue the status variable is still 0, so no tab switch follows in the same call.
     */
    private void dealProvincesOfflineDataDownload(int groupPosition, OfflineData offlineData) {
        int status = getProvincesOfflineDataDownloadStatus(groupPosition);
        if (status == 0) {
            OfflineDataDownloadUtil.addOfflineDataDownload(new AddDownloadCallback(),
                    getActivity(),
                    getProvincesDownloadOfflineDataList(groupPosition, offlineData),
                    true);
            refresh();
        }

        if (status == 1) {
            if (getActivity() != null) {
                ((OfflineDataManagerActivity) getActivity()).checkedDownloadMnangerTab(true);
            }
        } else if (status == 2) {
            if (getActivity() != null) {
                ((OfflineDataManagerActivity) getActivity()).checkedDownloadMnangerTab(false);
            }
        }
    }

    /**
     * mOfflineDataStatus is checked first: finished or update goes to the download manager tab
     * with false. Otherwise getDownloadStatus decides: STATUS_DEFUALT queues this one city and
     * refreshes, and any other value opens the tab with true.
     */
    private void dealCityOfflineDataDownload(OfflineData offlineData) {
        if (offlineData.mOfflineDataStatus == OfflineData.STATUS_FINISHED
                || offlineData.mOfflineDataStatus == OfflineData.STATUS_UPDATE) {
            if (getActivity() != null) {
                ((OfflineDataManagerActivity) getActivity()).checkedDownloadMnangerTab(false);
            }
        } else {
            if (OfflineData.STATUS_DEFUALT == offlineData.getDownloadStatus()) {
                OfflineDataDownloadUtil.addOfflineDataDownload(new AddDownloadCallback(),
                        getActivity(), getSingleCityDownloadOfflineDataList(offlineData),
                        true);
                refresh();
            } else {
                ((OfflineDataManagerActivity) getActivity())
                        .checkedDownloadMnangerTab(true);
            }
        }
    }

    /**
     * The click position indexes mFinalFilterOfflineDataCityList directly, the same list the
     * adapter draws from.
     */
    private void ensureSearchCityListViewUi() {
        mFilterCityListAdapter = new FilterCityListAdapter();
        mSearchCityLv.setAdapter(mFilterCityListAdapter);
        mSearchCityLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OfflineData offlineData = mFinalFilterOfflineDataCityList.get(position);
                mStartLocation = new int[2];
                view.getLocationInWindow(mStartLocation);
                dealCityOfflineDataDownload(offlineData);
            }
        });
    }

    private class CityEditTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        /**
         * Reads the trimmed field text rather than s, so leading or trailing spaces never reach
         * the filter. Empty input hides the search list and leaves the backing list empty;
         * otherwise the list is shown, rebuilt and its adapter notified.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            String inputCityName = mCityEdit.getText().toString().trim();
            mFinalFilterOfflineDataCityList.clear();
            if (!TextUtils.isEmpty(inputCityName)) {
                showSearchCityListView();
                refreshFinalFilterOfflineDataCityList(inputCityName);
                mFilterCityListAdapter.notifyDataSetChanged();
            } else {
                hideSearchCityListView();
            }
        }

        /**
         * Matches case-insensitive substrings in the Chinese, pinyin and short names and skips
         * province-wide rows; input "BEI" becomes "bei" and matches any city whose lowercased
         * pinyin or short name contains it. Results are keyed by Chinese name, so a city listed in
         * several groups appears once (the last match wins), and the shown order follows HashMap
         * iteration, not list order.
         */
        private void refreshFinalFilterOfflineDataCityList(String inputCityName) {
            Map<String, OfflineData> offlineDataMap = new HashMap<String, OfflineData>();
            for (int i = 0; i < mChildDataList.size(); i++) {
                List<OfflineData> offlineDataList = mChildDataList.get(i);
                for (int j = 0; j < offlineDataList.size(); j++) {
                    OfflineData offlineData = offlineDataList.get(j);
                    if (STR_DOWNLOAD_PROVINCES_OFFLINE_DATA.equals(offlineData.mCityChineseName)) {
                        continue;
                    }
                    if (offlineData.mCityChineseName.toLowerCase().contains(
                            inputCityName.toLowerCase())
                            || offlineData.mCityPinyinName.toLowerCase().contains(
                                    inputCityName.toLowerCase())
                            || offlineData.mCitySimpleName.toLowerCase().contains(
                                    inputCityName.toLowerCase()))
                        offlineDataMap.put(offlineData.mCityChineseName, offlineData);
                }
            }
            for (Map.Entry<String, OfflineData> entry : offlineDataMap.entrySet()) {
                mFinalFilterOfflineDataCityList.add(entry.getValue());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    private void showSearchCityListView() {
        // Exactly one of the grouped layout and the search list is visible; GONE also frees the
        // hidden one's space.
        mNormalCityLl.setVisibility(View.GONE);
        mSearchCityLv.setVisibility(View.VISIBLE);
    }

    private void hideSearchCityListView() {
        mNormalCityLl.setVisibility(View.VISIBLE);
        mSearchCityLv.setVisibility(View.GONE);
    }

    /**
     * Called on first show and on every refresh, so the click listener is replaced each time. The
     * label and size are bold only when the current-city entry is the province-wide row. The
     * status follows the same rules as city rows in ensureDownloadStatusUi: finished or update
     * shows the downloaded text, otherwise the icon is shown, enabled only for STATUS_DEFUALT.
     */
    private void ensureSetCityView() {
        currentCityPanel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mStartLocation = new int[2];
                v.getLocationInWindow(mStartLocation);
                dealCityOfflineDataDownload(mSetCityOfflineData);
            }
        });

        if (STR_DOWNLOAD_PROVINCES_OFFLINE_DATA.equals(mSetCityOfflineData.mCityChineseName)) {
            currentCityTv.setText(Html.fromHtml("<b>"
                    + mSetCityOfflineData.mCityChineseName + "</b>"));
        } else {
            currentCityTv.setText(mSetCityOfflineData.mCityChineseName);
        }

        if (STR_DOWNLOAD_PROVINCES_OFFLINE_DATA.equals(mSetCityOfflineData.mCityChineseName)) {
            currentCitySizeTv.setText(Html.fromHtml("<b>"
                    + "(" + mSetCityOfflineData.getFormatFileSize() + ")</b>"));
        } else {
            currentCitySizeTv.setText("(" + mSetCityOfflineData.getFormatFileSize() + ")");
        }

        // 已下载且已更要的城市
        if (mSetCityOfflineData.mOfflineDataStatus == OfflineData.STATUS_FINISHED
                || mSetCityOfflineData.mOfflineDataStatus == OfflineData.STATUS_UPDATE) {
            showdownloadStatusView(currentCityDownloadStatusTv,
                    currentCityDownloadStatusIv);
            currentCityDownloadStatusTv.setText("已下载");
            currentCityDownloadStatusTv.setTextColor(Color.BLACK);
        } else {
            if (OfflineData.STATUS_DEFUALT == mSetCityOfflineData.getDownloadStatus()) {
                showdownloadStatusView(currentCityDownloadStatusIv,
                        currentCityDownloadStatusTv);
                currentCityDownloadStatusIv.setEnabled(true);
            } else {
                showdownloadStatusView(currentCityDownloadStatusIv,
                        currentCityDownloadStatusTv);
                currentCityDownloadStatusIv.setEnabled(false);
            }
        }
    }

    /**
     * Reuses convertView when given one; every row is drawn through createChildView with
     * SEARCH_CITY_FLAG.
     */
    class FilterCityListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mFinalFilterOfflineDataCityList.size();
        }

        @Override
        public Object getItem(int position) {
            return mFinalFilterOfflineDataCityList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(
                        R.layout.list_item_offline_data_city_child, parent, false);
            }
            OfflineData offlineData = (OfflineData) getItem(position);
            createChildView(SEARCH_CITY_FLAG, convertView, offlineData);
            return convertView;
        }

    }

    /**
     * Reads mGroupDataList and mChildDataList directly, so in-place changes to those lists appear
     * after notifyDataSetChanged. Group and child ids are plain positions.
     */
    private class MyExpandableListAdapter extends BaseExpandableListAdapter {

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mChildDataList.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return mChildDataList.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mGroupDataList.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return mGroupDataList.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Group rows reuse convertView and only reset the title text.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(
                        R.layout.list_item_offline_data_city_parent, parent, false);
            }

            String title = (String) getGroup(groupPosition);
            TextView titleTv = (TextView) convertView.findViewById(R.id.titleTv);
            titleTv.setText(title);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent) {
            // Inflates a new child row on every call; convertView is not used.
            View view = getActivity().getLayoutInflater().inflate(
                    R.layout.list_item_offline_data_city_child, parent, false);
            OfflineData offlineData = (OfflineData) getChild(groupPosition, childPosition);
            createChildView(groupPosition, view, offlineData);

            return view;
        }

    }

    /**
     * A null entry leaves the row as inflated.
     */
    private void createChildView(int groupPosition, View convertView, OfflineData offlineData) {
        if (offlineData != null) {
            ensureCityNameAndSizeUi(convertView, offlineData);
            ensureDownloadStatusUi(groupPosition, convertView, offlineData);
        }
    }

    /**
     * Province-wide rows get a bold label and size through Html.fromHtml, other rows plain text;
     * the size is wrapped in parentheses around getFormatFileSize.
     */
    private void ensureCityNameAndSizeUi(View convertView,
            OfflineData offlineData) {
        TextView cityTv = (TextView) convertView.findViewById(R.id.cityTv);
        if (STR_DOWNLOAD_PROVINCES_OFFLINE_DATA
                .equals(offlineData.mCityChineseName)) {
            cityTv.setText(Html.fromHtml("<b>" + offlineData.mCityChineseName
                    + "</b>"));
        } else {
            cityTv.setText(offlineData.mCityChineseName);
        }

        TextView citySizeTv = (TextView) convertView.findViewById(R.id.citySizeTv);
        if (STR_DOWNLOAD_PROVINCES_OFFLINE_DATA
                .equals(offlineData.mCityChineseName)) {
            citySizeTv.setText(Html.fromHtml("<b>" + "("
                    + offlineData.getFormatFileSize() + ")</b>"));
        } else {
            citySizeTv.setText("(" + offlineData.getFormatFileSize() + ")");
        }
    }

    /**
     * For a province-wide row the group status chooses the display: 0 shows the enabled icon, 1
     * the disabled icon, and any other value the black downloaded text. For a city, finished or
     * update shows the text; otherwise the icon is shown, enabled only at STATUS_DEFUALT. An
     * enabled icon marks exactly the rows that a tap would queue.
     */
    private void ensureDownloadStatusUi(int groupPosition, View convertView,
            OfflineData offlineData) {
        TextView downloadStatusTv = (TextView) convertView
                .findViewById(R.id.downloadStatusTv);
        ImageView downloadStatusIv = (ImageView) convertView
                .findViewById(R.id.downloadStatusIv);
        // 显示下载状态
        if (STR_DOWNLOAD_PROVINCES_OFFLINE_DATA
                .equals(offlineData.mCityChineseName)) {
            int provincesOfflineDataDownloadStatus = getProvincesOfflineDataDownloadStatus(groupPosition);
            if (provincesOfflineDataDownloadStatus == 0) {
                showdownloadStatusView(downloadStatusIv, downloadStatusTv);
                downloadStatusIv.setEnabled(true);
            } else if (provincesOfflineDataDownloadStatus == 1) {
                showdownloadStatusView(downloadStatusIv, downloadStatusTv);
                downloadStatusIv.setEnabled(false);
            } else {
                showdownloadStatusView(downloadStatusTv, downloadStatusIv);
                downloadStatusTv.setText("已下载");
                downloadStatusTv.setTextColor(Color.BLACK);
            }
        } else {
            // 已下载且已更要的城市
            if (offlineData.mOfflineDataStatus == OfflineData.STATUS_FINISHED
                    || offlineData.mOfflineDataStatus == OfflineData.STATUS_UPDATE) {
                showdownloadStatusView(downloadStatusTv, downloadStatusIv);
                downloadStatusTv.setText("已下载");
                downloadStatusTv.setTextColor(Color.BLACK);
            } else {
                if (OfflineData.STATUS_DEFUALT == offlineData
                        .getDownloadStatus()) {
                    showdownloadStatusView(downloadStatusIv, downloadStatusTv);
                    downloadStatusIv.setEnabled(true);
                } else {
                    showdownloadStatusView(downloadStatusIv, downloadStatusTv);
                    downloadStatusIv.setEnabled(false);
                }
            }
        }
    }

    /**
     * Shows the first view and hides the second with GONE; either may be null and is then skipped.
     */
    private void showdownloadStatusView(View showView, View hideView) {
        if (showView != null) {
            showView.setVisibility(View.VISIBLE);
        }
        if (hideView != null) {
            hideView.setVisibility(View.GONE);
        }
    }

    /**
     * 返回值 0：表示有城市未进行下载，且下载状态为STATUS_DEFUALT 1：表示有城市处于下载状态 2.城市都已下载且都是最新的
     */
    private int getProvincesOfflineDataDownloadStatus(int groupPosition) {
        // Starts at index 1 to skip the province-wide row and returns 0 at the first city still at
        // STATUS_DEFUALT. Otherwise it returns 2 only when every city is finished or update, and 1
        // in all other cases. Example: one province row plus three cities, none at default, two
        // finished and one in progress gives a count of 2 against 3, so the result is 1. A group
        // holding only the province-wide row returns 2.
        List<OfflineData> ChildDataList = mChildDataList.get(groupPosition);
        int hasDownloadCount = 0;
        int i = 1;
        for (; i < ChildDataList.size(); i++) {
            OfflineData childData = ChildDataList.get(i);
            if (childData.getDownloadStatus() == OfflineData.STATUS_DEFUALT) {
                return 0;
            }

            if (childData.mOfflineDataStatus == OfflineData.STATUS_FINISHED
                    || childData.mOfflineDataStatus == OfflineData.STATUS_UPDATE) {
                hasDownloadCount++;
            }
        }

        if (hasDownloadCount == ChildDataList.size() - 1) {
            return 2;
        }

        return 1;
    }

    private List<OfflineData> getProvincesDownloadOfflineDataList(
            int groupPosition, OfflineData offlineData) {
        // Starts at 1 to skip the province-wide row, and only cities at STATUS_DEFUALT are
        // collected, so cities in any other download status are not queued again.
        List<OfflineData> offlineDataList = new ArrayList<OfflineData>();
        List<OfflineData> ChildDataList = mChildDataList.get(groupPosition);
        for (int i = 1; i < ChildDataList.size(); i++) {
            OfflineData childData = ChildDataList.get(i);
            if (OfflineData.STATUS_DEFUALT == childData.getDownloadStatus()) {
                offlineDataList.add(childData);
            }
        }
        return offlineDataList;
    }

    private List<OfflineData> getSingleCityDownloadOfflineDataList(
            OfflineData offlineData) {
        // A null entry yields an empty list.
        List<OfflineData> offlineDataList = new ArrayList<OfflineData>();
        if (offlineData != null) {
            offlineDataList.add(offlineData);
        }

        return offlineDataList;
    }

    @Override
    protected void onEnterFragment() {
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
        // Stops the polling loop and closes the cursor; because refresh checks isClosed, any later
        // call does nothing.
        mHandler.removeCallbacks(mTimerRefreshTask);
        if (mAllDbOfflineDataCursor != null) {
            mAllDbOfflineDataCursor.close();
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

    private class AddDownloadCallback implements OfflineDataDownloadUtil.Callback {
        @Override
        public void onCallBack(boolean isAddSuccess) {
            // Offsets are in pixels from dpi2px. The start x is the display width less 30 dp and
            // the start y is a quarter of 48 dp; the end is 100 dp across and a quarter of 40 dp
            // down. If dpi2px doubles its input, the start y is 24 px and the end y is 20 px. The
            // end anchor is the location of the activity's download-manager button.
            int[] startLocationOffset = new int[] { Device.getDisplayWidth()
                    - UIUtils.dpi2px(getActivity(), 30),
                    (UIUtils.dpi2px(getActivity(), 48)) / 4 };
            int[] endtLocationOffset = new int[] { UIUtils.dpi2px(getActivity(), 100),
                    UIUtils.dpi2px(getActivity(), 40) / 4 };
            AddDownloadAnimationUtil.startAnimation(getActivity(),
                    mStartLocation, startLocationOffset,
                    ((OfflineDataManagerActivity) getActivity())
                            .getDownloadMnangerRadioButtonLocation(),
                    endtLocationOffset);
        }
    }

    /**
     * In this class it only schedules and removes the two runnables; no messages are sent through
     * it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
        };
    };

    /**
     * Calls refresh and then reposts itself, which gives a one-second polling loop until
     * onDestroyView removes it.
     */
    private Runnable mTimerRefreshTask = new Runnable() {

        @Override
        public void run() {
            refresh();
            mHandler.postDelayed(this, REFRESH_DELAY);
        }
    };

    /**
     * Runs once: it builds a GetOfflineDataTask with default params and reports back through
     * mGetOfflineDataTaskListenr.
     */
    private Runnable mGetAllOfflineDataTask = new Runnable() {

        @Override
        public void run() {
            GetOfflineDataTask.GetOfflineDataTaskParams params = new GetOfflineDataTask.GetOfflineDataTaskParams();
            GetOfflineDataTask addOfflineDataDownloadTask = new GetOfflineDataTask(
                    mGetOfflineDataTaskListenr, params);
            addOfflineDataDownloadTask.execute();
        }
    };

    private TaskListener<OfflineDataList> mGetOfflineDataTaskListenr = new TaskListener<OfflineDataList>() {

        @Override
        public void onTaskStart(TaskListener<OfflineDataList> task) {
        }

        // Acts only when the result map has at least two entries. Sizes are saved first and the
        // database is updated next, so the refresh that follows merges both into the lists.
        @Override
        public void onTaskComplete(TaskListener<OfflineDataList> task,
                OfflineDataList result, Exception e) {
            if (result != null && result.mOfflineDataMap.size() > 1) {
                saveAllCitysOfflineDataSize(result);
                updateOfflineDataDb(result);
                refresh();
            }
        }

        // 保存各城市szie
        private void saveAllCitysOfflineDataSize(OfflineDataList result) {
            // Writes the entries as name:size joined by semicolons, with none trailing; entries
            // A=100 and B=200 give "A:100;B:200", in map iteration order.
            StringBuilder sb = new StringBuilder();
            int count = 0;
            for (Map.Entry<String, OfflineData> entry : result.mOfflineDataMap
                    .entrySet()) {
                sb.append(entry.getKey());
                sb.append(":");
                sb.append(entry.getValue().mFileSize);
                count++;
                if (count < result.mOfflineDataMap.size()) {
                    sb.append(";");
                }
            }
            AbbusApplication.getInstance().getAbCityConfig()
                    .saveOfflineDataSize(sb.toString());
        }

        // 更新数据库中md5
        private void updateOfflineDataDb(OfflineDataList result) {
            // Uses its own cursor, separate from mAllDbOfflineDataCursor, and closes it right
            // after conversion, so the list must be fully read before the close.
            Cursor cursor = mOfflineDataDao.queryAllOfflineData();
            List<OfflineData> offlineDataList = OfflineDataDao.corverCusorToOfflineDataList(cursor);
            cursor.close();
            for (OfflineData dbData : offlineDataList) {
                if (result.mOfflineDataMap.containsKey(dbData.mCityChineseName)) {
                    OfflineData newData = result.mOfflineDataMap
                            .get(dbData.mCityChineseName);
                    // 仅处理已下载完成或待更新的城市
                    if (OfflineData.STATUS_FINISHED == dbData
                            .getDownloadStatus()
                            || OfflineData.STATUS_UPDATE == dbData
                                    .getDownloadStatus()) {
                        // 表示该城市有更新的离线包
                        if (dbData.mUpdateDate < newData.mUpdateDate) {
                            // Example: a stored date of 100 and a server date of 200 give the row
                            // the server's url, md5, date and size, a completed size of 0 and
                            // STATUS_UPDATE in both status fields; rows with an equal or later
                            // stored date are left unchanged.
                            dbData.mUrl = newData.mUrl;
                            dbData.mMd5 = newData.mMd5;
                            dbData.mUpdateDate = newData.mUpdateDate;
                            dbData.mFileSize = newData.mFileSize;
                            dbData.mCompelteSize = 0;
                            dbData.setDownloadStatus(OfflineData.STATUS_UPDATE);
                            dbData.mOfflineDataStatus = OfflineData.STATUS_UPDATE;
                            mOfflineDataDao.updateOfflineData(dbData);
                        }
                    }
                }
            }
        }
    };
}
