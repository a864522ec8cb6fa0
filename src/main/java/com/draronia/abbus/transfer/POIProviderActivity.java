/*
 * Hosts a place picker that returns one POI to its caller. Tabs for history, nearby stations,
 * favourites and a map are built from a POIProviderConfig read from the intent, and a search box
 * drives a suggestion list. onCreate reads the config first, because the history list, the tab set
 * and the fragment arguments all depend on it. Typing calls reLoadData, whose adapter reports back
 * through mSuggestedWordsListener, which converts, filters, ranks and shows suggestions. Choosing
 * a place from a row, a tab fragment or the map ends in rebackResult, while subclasses supply the
 * history list, result extras and display hooks.
 */
package com.draronia.abbus.transfer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.draronia.abbus.app.baseactivity.BaseFragment;
import com.draronia.abbus.app.baseactivity.BaseFragmentActivity;
import com.draronia.abbus.bean.VoiceEngine;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.map.imp.OnGetMapLocationResultListener;
import com.draronia.abbus.map.imp.ReverseResult;
import com.draronia.abbus.map.imp.SelfMapFragment;
import com.draronia.abbus.trace.P;
import com.draronia.abbus.types.CueWordStation;
import com.draronia.abbus.types.POI;
import com.draronia.abbus.types.SuggestedWordList;
import com.draronia.abbus.types.Where;
import com.draronia.abbus.util.AssertUtils;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.task.TaskListener;
import com.draronia.common.types.AbType;
import com.draronia.common.widget.ActivityCompat;
import com.draronia.common.widget.ClearableEditText;
import com.eltanix.ui.QianyuUICommon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public abstract class POIProviderActivity extends BaseFragmentActivity implements 
        OnGetPosData, OnGetMapLocationResultListener, View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Bundle key under which the history POI list is handed to the history fragment.
     */
    public static final String TRANSFER_HISTORY_DATA = "TRANSFER_HISTORY_DATA";
    /**
     * Intent extra holding an index into mTabIds for the tab to open first.
     */
    public static final String FIRST_TAB = "FIRST_TAB";

    /**
     * These are positions in mTabIds, which holds only enabled tabs in the order history, nearby,
     * favourite, map. With history hidden, for example, index 1 is the favourite tab, not nearby.
     */
    public final static int HISTORY_TAB = 0;
    public final static int NEARBY_TAB = 1;
    public final static int MAP_TAB = 2;

    protected TextView mEmptyView;
    protected ListView mCueWordListView;
    protected TransferCueWordListAdapter mTransferHistoryAdapter;
    // 快速搜索输入框
    protected ClearableEditText mEtLineSearch;
    protected Button mBtnSearch;

    /**
     * Intent extra carrying the POIProviderConfig that initIntentData reads.
     */
    public static final String TRANSFER_INPUT_CONFIG = "TranfserInputConfig";
    /**
     * Result intent extra holding the chosen POI.
     */
    public static final String REBACK_EXTRA = "reback_string";
    
    /**
     * Filled by the subclass in initHistoryPoiList. It is used both as the history fragment's data
     * and to mark and rank matching suggestions.
     */
    protected ArrayList<POI>  mHistoryPoiList;
    // 配置参数
    protected POIProviderConfig  mTranfserInputConfig;
    // 语音功能
    protected VoiceEngine mVoiceEngine;
    protected View mVoiceView;
    /**
     * Request code for the voice input started in onVoiceClick and matched in onActivityResult.
     */
    public static final int REQUEST_VOICE_CODE = 300;

    protected FavoriteFragment mFavoriteFragment;
    protected HistoryFragment  mHistoryFragment;
    protected NearbyStationFragment mNearbyStationFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_input);
        // Must come first, because initHistoryPoiList and iniTabAndFragments both read
        // mTranfserInputConfig.
        initIntentData();
        mVoiceEngine =  AbbusApplication.getInstance().getVoiceEngine(this);
        // Runs before the tabs are built, because getHistoryFragment puts mHistoryPoiList into the
        // history fragment's arguments.
        initHistoryPoiList();
        iniTabAndFragments();
        // initView binds the views that ensureView then wires to listeners and the adapter, so
        // these two calls keep this order.
        initView();
        ensureView();
        P.p("123:" + mEmptyView.getText().toString());
        // Runs last: it clicks a tab button whose listener is set in initView, and it looks the id
        // up in the mTabIds filled above.
        showFirstTab();
    }

    protected abstract void initHistoryPoiList();

    protected void initIntentData() {
        // Everything after this needs the config; a missing extra is reported through AssertUtils
        // with a false condition.
        mTranfserInputConfig = (POIProviderConfig)getIntent().getParcelableExtra(TRANSFER_INPUT_CONFIG);
        if (mTranfserInputConfig == null) {
            AssertUtils.assertTrue((mTranfserInputConfig != null),
                    "mTranfserInputConfig can not empty");
        }
    }

    /**
     * Starts voice input only when the application supplied an engine. The recognised text comes
     * back in onActivityResult under REQUEST_VOICE_CODE.
     */
    public void onVoiceClick(View v) {
        if (mVoiceEngine != null) {
            mVoiceEngine.voiceInput(REQUEST_VOICE_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Either the platform's RESULT_OK or the voice UI's own success code counts as success;
        // any other result code is ignored.
        if (resultCode == RESULT_OK || resultCode == QianyuUICommon.SR_RESULT_OK) {
            if (requestCode == REQUEST_VOICE_CODE) {
                String keyword = mVoiceEngine.getResult(resultCode, data);

                // Setting the text fires mEditTextWatcher, so the recognised words run a
                // suggestion search just as typed text would.
                mEtLineSearch.setText(keyword);
                mEtLineSearch.requestFocus();
                // Puts the cursor after the last character.
                mEtLineSearch.setSelection(mEtLineSearch.length());
            }
        }
    }

    /**
     * Handles a tab switch: it shows only the chosen tab's container, calls onEntry on that tab's
     * fragment and hides the keyboard. Every fragment registered in mTabIdAndFragment must
     * implement OnEntryTab, or the cast fails.
     */
    private RadioGroup.OnCheckedChangeListener mOncChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedRadioButtonId) {
            setContainerDisplay(checkedRadioButtonId);
            // Returns null for any id that initTabAndFragment never registered.
            OnEntryTab fragment = (OnEntryTab)mTabIdAndFragment.get(checkedRadioButtonId);
            fragment.onEntry();
            UIUtils.dismissInputmethod(POIProviderActivity.this);
        }
    };

    protected void initView() {
        mEmptyView = (TextView)findViewById(R.id.empty);
        RadioGroup mNavTab = (RadioGroup)findViewById(R.id.nav_tab);
        mNavTab.setOnCheckedChangeListener(mOncChangeListener);

        mEtLineSearch = (ClearableEditText)findViewById(R.id.lineEdit);
        mCueWordListView = (ListView)findViewById(R.id.lv_transfer_search_result);
        mVoiceView = findViewById(R.id.voice);
        mBtnSearch = (Button)findViewById(R.id.search);
        mBtnSearch.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

    }

    protected void ensureView() {

        mCueWordListView.setOnItemClickListener(this);
        // Hides the keyboard on any touch of the list. Returning false lets the list still scroll
        // and deliver item clicks.
        mCueWordListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                UIUtils.dismissInputmethod(POIProviderActivity.this);
                return false;
            }
        });
        // Every text change reaches reLoadData. The adapter is given mSuggestedWordsListener so
        // that its lookups report back to this activity.
        mEtLineSearch.addTextChangedListener(mEditTextWatcher);
        mTransferHistoryAdapter = new TransferInputAdapter(mSuggestedWordsListener, false);
        mCueWordListView.setAdapter(mTransferHistoryAdapter);
        // These hooks run after the adapter is set; subclasses override them to supply their own
        // empty message, hint and favourite tab title.
        setEmptyView();
        setHint();
        setFavTabTitle();
    }

    protected void setHint() {
        
    }

    /**
     * Chooses the empty-list message from three cases: online with coordinates for the user's
     * city, online without them, or offline. The base isOnLine always returns true, so the offline
     * text appears only when a subclass overrides it.
     */
    protected void setEmptyView() {
        if (isOnLine()) {
            if (isCityHasCoor()) {
                mEmptyView.setText(R.string.no_correlation_stations);
            } else {
                mEmptyView.setText(R.string.city_no_coor_search_station_prompt_msg);
            }
        } else {
            mEmptyView.setText(R.string.offline_search_station_empty_prompt_msg);
        }
    }

    /**
     * Holds the ids of enabled tab buttons in insertion order; showFirstTab indexes into this
     * list.
     */
    protected List<Integer> mTabIds = new ArrayList<Integer>();
    /**
     * Maps each tab button id to its fragment; the map below it maps the id to the container view.
     * initTabAndFragment fills both together.
     */
    protected HashMap<Integer, Fragment> mTabIdAndFragment = new HashMap<Integer, Fragment>();
    protected HashMap<Integer, View> mTabIdAndContainerViews = new HashMap<Integer, View>();

    /**
     * Clicking the radio button checks it, which runs mOncChangeListener to show the container and
     * call onEntry. The index must be below mTabIds.size(); with no tabs enabled, get throws
     * IndexOutOfBoundsException.
     */
    private void showFirstTab() {
        if (getIntent().hasExtra(FIRST_TAB)) {
            int tabIndex = getIntent().getIntExtra(FIRST_TAB, HISTORY_TAB);
            findViewById(mTabIds.get(tabIndex)).performClick();
        } else {
            findViewById(mTabIds.get(HISTORY_TAB)).performClick();
        }
    }

    /**
     * Only the checked tab's container is shown. INVISIBLE, unlike GONE, keeps the hidden
     * containers' space in the layout.
     */
    private void setContainerDisplay(int checkedRadioButtonId) {
        for (Integer tabId : mTabIds) {
            View fragmentContainerView = mTabIdAndContainerViews.get(tabId);
            if (checkedRadioButtonId == tabId) {
                fragmentContainerView.setVisibility(View.VISIBLE);
            } else {
                fragmentContainerView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The arguments carry the history list and, when the config forces online mode, a force_online
     * flag. onGetHistoryFragment lets a subclass add more before the fragment is created. The
     * instance is also kept in mHistoryFragment.
     */
    protected HistoryFragment getHistoryFragment() {
        Bundle extras = new Bundle();
        extras.putParcelableArrayList(TRANSFER_HISTORY_DATA, mHistoryPoiList);
        if (mTranfserInputConfig.mForceOnline) {
            extras.putBoolean("force_online", true);
        }
        onGetHistoryFragment(extras);
        mHistoryFragment = HistoryFragment.newInstance(extras);
        return mHistoryFragment;
    }

    /**
     * Passes the caller's ARGUEMENT_TARGET_LOCATION extra, if there is one, on to the map
     * fragment.
     */
    protected BaseFragment getSelfMapFragment() {
        Bundle extra = new Bundle();
        if (getIntent().hasExtra("ARGUEMENT_TARGET_LOCATION")) {
            extra.putParcelable("ARGUEMENT_TARGET_LOCATION",
                    getIntent().getParcelableExtra("ARGUEMENT_TARGET_LOCATION"));
        }
        BaseFragment fragment = SelfMapFragment.newInstance(extra);
        return fragment;
    }

    /**
     * The nearby fragment gets empty arguments; the instance is also kept in
     * mNearbyStationFragment.
     */
    protected NearbyStationFragment getNearByFragment() {
        NearbyStationFragment nearbyStationFragment = null;
        Bundle nearbyBundle = new Bundle();
        mNearbyStationFragment = NearbyStationFragment.newInstance(nearbyBundle);
        nearbyStationFragment = mNearbyStationFragment;
        return nearbyStationFragment;
    }

    /**
     * Follows the same pattern as getHistoryFragment but without the history list: it sets the
     * force_online flag, then calls the onGetFavoriteFragment hook.
     */
    private FavoriteFragment getFavoriteFragment() {

        Bundle extra = new Bundle();
        if (mTranfserInputConfig.mForceOnline) {
            extra.putBoolean("force_online", true);
        }
        onGetFavoriteFragment(extra);
        mFavoriteFragment = FavoriteFragment.newInstance(extra);
        return mFavoriteFragment;
    }
    
    /**
     * Empty hooks for subclasses to add fragment arguments; ReminderProviderActivity overrides
     * both.
     */
    protected void onGetFavoriteFragment(Bundle extra) {
        
    }
    
    protected void onGetHistoryFragment(Bundle extra) {
        
    }
    
    

    /**
     * Adds one tab for each flag set in the config, in the fixed order history, nearby, favourite,
     * map. This order defines the mTabIds indexes that FIRST_TAB uses.
     */
    private void iniTabAndFragments() {
        if (mTranfserInputConfig.mIsShowHistory) {
            mTabIds.add(R.id.tab_history);
            initTabAndFragment(R.id.tab_history, R.id.rl_history_container, getHistoryFragment());
        }
        if (mTranfserInputConfig.mIsShowNearyby) {
            mTabIds.add(R.id.tab_near_station);
            initTabAndFragment(R.id.tab_near_station, R.id.rl_nearby_container, getNearByFragment());
        }
        if (mTranfserInputConfig.mIsShowFav) {
            mTabIds.add(R.id.tab_favourite);
            initTabAndFragment(R.id.tab_favourite, R.id.rl_favourite_container, getFavoriteFragment());
        }

        if (mTranfserInputConfig.mIsShowMap) {
            mTabIds.add(R.id.tab_map);
            initTabAndFragment(R.id.tab_map, R.id.rl_map_container, getSelfMapFragment());
        }

    }

    /**
     * Shows the tab button, records its container and fragment under the tab id, and adds the
     * fragment to that container.
     */
    private void initTabAndFragment(int tabId, int containerId, Fragment fragment) {
        findViewById(tabId).setVisibility(View.VISIBLE);
        mTabIdAndContainerViews.put(tabId, findViewById(containerId));
        mTabIdAndFragment.put(tabId, fragment);
        addFragment(containerId, fragment);
    }

    private void addFragment(int fragmentId, Fragment fragment) {
        // commit() schedules the transaction rather than running it at once.
        getSupportFragmentManager().beginTransaction().add(fragmentId, fragment).commit();
    }

    /**
     * Tab fragments report a picked place here. The result is cast to POI, so any other AbType
     * subtype fails.
     */
    @Override
    public void onGetPoi(AbType result, Where where) {
        rebackResult((POI)result);
    }

    @Override
    public void onGetMapResult(ReverseResult result) {
        // The map tab returns the POI from its reverse lookup.
        rebackResult(result.getPoi());
    }

    /**
     * The single exit path with a place: it puts the POI under REBACK_EXTRA, lets the subclass add
     * extras, sets RESULT_OK, then finishes.
     */
    protected void rebackResult(POI result) {
        Log.d("temp19", "name : " + result.getName() + "desc = " + result.getDesc());
        Intent intent = new Intent();
        intent.putExtra(REBACK_EXTRA, result);
        setRebackExctra(intent);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Subclasses add their own result extras here; it is called before setResult, so those extras
     * reach the caller.
     */
    protected abstract void setRebackExctra(Intent intent);

    /**
     * Tab fragments implement this to refresh when their tab is selected.
     */
    public interface OnEntryTab {
        void onEntry();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each row carries its POI as the view tag; rows without one are ignored.
        POI poi = (POI)view.getTag();
        if (poi != null) {
            rebackResult(poi);
        }
    }

    private TextWatcher mEditTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit, including clearing and voice input, first updates panel visibility and
            // then reloads suggestions.
            refreshLineSearchPanel(s.toString());
            reLoadData(s);
        }
    };

    /**
     * Empty text shows the voice button and hides the list and the empty message. Non-empty text
     * shows the list and hides the voice button, leaving the empty message to dealEmptyResult.
     */
    protected void refreshLineSearchPanel(String string) {
        if (TextUtils.isEmpty(string)) {
            mCueWordListView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.GONE);
            mVoiceView.setVisibility(View.VISIBLE);
        } else {
            mCueWordListView.setVisibility(View.VISIBLE);
            mVoiceView.setVisibility(View.GONE);
        }
    }

    /**
     * Hook that returns true here. It decides the empty message and whether a history match must
     * also match by type.
     */
    protected boolean isOnLine() {
        return true;
    }

    /**
     * The lookup runs only when isNeedHistoryData is false, which by default means non-empty text.
     * Results arrive in mSuggestedWordsListener.
     */
    protected void reLoadData(Editable s) {
        if (!isNeedHistoryData(s.toString())) {
            mTransferHistoryAdapter.loadNetOrOfflineCueWords(s.toString(), true);
        }
    }

    private boolean isCityHasCoor() {
        return AbbusApplication.getInstance().getCityManager().isUserSetCityHasCoor();
    }

    /**
     * Receives the suggestion lookups the adapter starts. It marks the search box busy while a
     * lookup runs, then converts, filters, checks for emptiness and shows the results.
     */
    private TaskListener<SuggestedWordList> mSuggestedWordsListener = new TaskListener<SuggestedWordList>() {

        @Override
        public void onTaskStart(TaskListener<SuggestedWordList> listener) {
            mEtLineSearch.setState(true);

        }

        @Override
        public void onTaskComplete(TaskListener<SuggestedWordList> listener,
                SuggestedWordList result, Exception e) {
            mEtLineSearch.setState(false);
            // A null result becomes an empty list, which dealEmptyResult treats as no matches.
            ArrayList<POI> list = cueWord2Poi(result);
            // Filtering runs before the empty check, so a subclass that removes every entry gets
            // the empty message.
            filterCueWord(list);
            dealEmptyResult(list);

            showSuggestedKeyWords(list);
        }

        private void showSuggestedKeyWords(ArrayList<POI> list) {
            // Skipped when the box was cleared before the result arrived, so stale results do not
            // reappear.
            if (list != null && mEtLineSearch.getText().length() > 0) {
                mTransferHistoryAdapter.setData(sortPoiList(list));
            }
        }

        // Turns each suggested station into a POI with its name, coordinates, type and line info;
        // the last constructor argument is always 0.
        private ArrayList<POI> cueWord2Poi(SuggestedWordList suggestedWords) {
            ArrayList<POI> list = new ArrayList<POI>();
            if (suggestedWords != null) {
                List<CueWordStation> keywords = suggestedWords.getSuggestedKeywordsList();

                for (CueWordStation cueStation : keywords) {
                    list.add(new POI(cueStation.mStationName, cueStation.xy, cueStation.type,
                            cueStation.mStationLineInfo, 0));
                }

            }
            return list;
        }

        // Moves POIs found in history to the front. Collections.sort is stable, so the rest keep
        // their order: for [A, B, C] with only C in history, the result is [C, A, B]. Comparisons
        // call isContainsPoi, which also flags matches.
        private List<POI> sortPoiList(ArrayList<POI> list) {
            Collections.sort(list, new Comparator<POI>() {

                @Override
                public int compare(POI after, POI before) {
                    boolean beforeInHistory = isContainsPoi(before);
                    boolean afterInHistory = isContainsPoi(after);
                    if (beforeInHistory == afterInHistory) {
                        return 0;
                    }
                    return afterInHistory ? -1 : 1;
                }
            });
            return list;
        }

        /**
         * 是否在历史记录中,命中时标记为历史记录
         */
        private boolean isContainsPoi(POI poi) {
            // Matches by name, and in online mode the type must match too. So history "X" of type
            // 1 does not match suggestion "X" of type 2 online, but it would offline. On a match,
            // the suggestion is flagged with setHistory(true).
            if (mHistoryPoiList != null) {
                Iterator<POI> iterator = mHistoryPoiList.iterator();
                while (iterator.hasNext()) {
                    POI historyElement = iterator.next();
                    if (historyElement.getName().equals(poi.getName())) {
                        if (isOnLine() && (historyElement.getType() != poi.getType())) {
                            continue;
                        }
                        poi.setHistory(true);
                        return true;
                    }
                }
            }
            return false;
        }

        private void dealEmptyResult(ArrayList<POI> list) {
            P.p("456:" + mEmptyView.getText().toString());
            // An empty box hides the message. No results show it, unless POI.containsSpeicalDesc
            // accepts the trimmed text. Any results hide it.
            int count = list == null ? 0 : list.size();
            if (mEtLineSearch.getText().length() == 0) {
                mEmptyView.setVisibility(View.GONE);
            } else if (count <= 0) {
                if (POI.containsSpeicalDesc(mEtLineSearch.getText().toString().trim())) {
                    mEmptyView.setVisibility(View.GONE);
                } else {
                    mEmptyView.setVisibility(View.VISIBLE);
                    // Refreshes the message text, which subclasses build from the current city.
                    setEmptyView();
                }
            } else {
                mEmptyView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Hook that may remove entries from the list in place before the list is checked and shown.
     */
    protected void filterCueWord(ArrayList<POI> list) {

    }

    protected void setFavTabTitle() {

    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // 关闭动画
        new ActivityCompat(this).overridePendingTransition(0, 0);
    }
    
    /**
     * Hook that decides which text skips the suggestion lookup; by default, only empty text does.
     */
    protected boolean isNeedHistoryData(String str) {
        return TextUtils.isEmpty(str);
    }
}
