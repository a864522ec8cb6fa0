/*
 * Drives the station-name input screen: it restores the last typed text from application-scope
 * state and rebuilds a result list on each text or focus change. Empty or whitespace-only input
 * shows the search history. Other input queries history rows matching the text, plus suggestions
 * from either the offline engine (synchronously) or a background online task. Both sources merge
 * into one list with matching history entries first, and mNum tells the adapter how many leading
 * rows came from history. The voice/search button toggle follows isShowVoiceEngine, and leaving
 * with Back clears the stored editor text.
 */
package com.draronia.abbus.station;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draronia.abbus.app.AbbusSettings;
import com.draronia.abbus.bean.VoiceEngine;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.db.AbbusDbHelper;
import com.draronia.abbus.offlinedata.SearchModeManager;
import com.draronia.abbus.types.CueWordStation;
import com.draronia.abbus.types.SuggestedWordList;
import com.draronia.abbus.util.StatisticsDataLogger;
import com.draronia.abbus.util.StringUtils;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.error.AbException;
import com.draronia.common.task.TaskListener;
import com.draronia.common.util.Device;
import com.draronia.common.util.LogUtils;
import com.draronia.common.widget.ClearableEditText;
import com.draronia.ose.OSEManager;

import java.util.ArrayList;

public class StationInputActivity extends StationBaseActivity {

    public static final String TAG = "StationInputActivity";

    private Context mContext = this;

    /**
     * Passed to the voice engine and matched in onActivityResult, so a voice result is recognised
     * only by this code.
     */
    public static final int REQUEST_VOICE_CODE = 400;

    private TextView mEmptyTv;

    private ImageButton voiceImgBtn;

    private ListView mSuggestsWordsLv;

    /**
     * Kept so that a newer keystroke can cancel the previous online request before starting its
     * own.
     */
    private StationSuggetedWordListTask stationSuggetedWordListTask;

    /**
     * Merged result list: unique history stations first, then suggestions not already among them.
     */
    private ArrayList<String> mDbSuggestsList;

    private TextView clearHistoryTv;

    private Button searchBtn;

    private RelativeLayout mListViewPanel;

    private ListView mHistoyLv;

    private StationSuggestsWordListAdapter mSuggestsWordAdapter;

    /**
     * Static, so the value outlives one activity instance; true while the editor is empty, and
     * read by showView to pick which button is visible.
     */
    private static boolean isShowVoiceEngine = true;

    /**
     * History rows matching the current text; reopened for each non-empty change, with the old
     * cursor closed first, and closed again in onDestroy.
     */
    protected Cursor mStationsHistoryCursor;

    /**
     * Number of leading history entries in mDbSuggestsList, set by getSuggests and handed to the
     * adapter with the data.
     */
    private int mNum;

    private ArrayList<String> mStationSuggestList = new ArrayList<String>();

    /**
     * Editor that receives recognised voice text; onActivityResult falls back to mEdit when it was
     * never set.
     */
    private EditText mVoiceEdit;

    private VoiceEngine mVoiceEngine;

    /**
     * Column indices must follow PROJECTION's order; refreshStationSuggestsWordsLv reads the
     * station name through STATION.
     */
    private interface StationSuggestsHistoryQuery {
        String[] PROJECTION = {
                "_id", // 0
                "station", // 1
        };

        final static int _ID = 0;
        final static int STATION = 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_input);

        // May be null, in which case onVoiceClick does nothing.
        mVoiceEngine = AbbusApplication.getInstance().getVoiceEngine(this);
        ensureUI();
        // Runs after ensureUI because mEdit is only assigned there.
        UIUtils.popupSoftWareOfEditText(mEdit);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean eventCode = false;
        // Back clears the stored editor text before finishing, so the next visit starts empty;
        // other keys keep the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            clearStationEditorValue();
            finish();
            eventCode = true;
        } else {
            eventCode = super.onKeyDown(keyCode, event);
        }
        return eventCode;
    }

    private void clearStationEditorValue() {
        AbbusApplication.getInstance().getApplicationScopeStateManager().setStationEditorValue("");
    }

    public void onVoiceClick(View v) {
        if (mVoiceEngine != null) {
            if (v.getId() == R.id.voice) {
                mVoiceEdit = mEdit;
            }
            mVoiceEngine.voiceInput(REQUEST_VOICE_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_VOICE_CODE) {
            String keyword = mVoiceEngine.getResult(resultCode, data);
            if (mVoiceEdit == null) {
                mVoiceEdit = mEdit;
            }
            // Setting the text fires the watcher, which stores the value and loads suggestions for
            // it; the selection then moves the cursor to the end.
            mVoiceEdit.setText(keyword);
            mVoiceEdit.requestFocus();
            mVoiceEdit.setSelection(mVoiceEdit.length());
        }
    }

    @Override
    protected void ensureUI() {
        super.ensureUI();

        mEmptyTv = (TextView) findViewById(R.id.emptyTv);
        mEmptyTv.setText(getEmptyText());
        voiceImgBtn = (ImageButton) findViewById(R.id.voice);
        searchBtn = (Button) findViewById(R.id.btn_position);
        clearHistoryTv = (TextView) findViewById(R.id.clearHistoryTv);

        clearHistoryTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UIUtils.confirmDeleteHistory(StationInputActivity.this, 5, -1L);
            }
        });

        mHistoyLv = (ListView) findViewById(R.id.listView);

        mSuggestsWordsLv = (ListView) findViewById(R.id.suggestsWordsLv);

        mSuggestsWordAdapter = new StationSuggestsWordListAdapter(mContext, mStationSuggestList);

        UIUtils.setupListViewAdapter(mSuggestsWordsLv, mSuggestsWordAdapter, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Records the clicked position on a separate thread, so the click is not held up
                // by logging.
                new StatisticsDataLogger.insertThread(StationInputActivity.this.getClass().getSimpleName(), 18,
                        "listView", String.valueOf(position)).start();

                AbbusSettings.WEBIO_LOG_VALUSE.STAT_FROM = "history_listview";
                // The row's adapter item is used as the station name for the history search.
                String stationName = (String) ((Adapter) parent.getAdapter()).getItem(position);
                startSearchFromHistory(StationInputActivity.this, stationName);
            }
        });

        mEdit = (ClearableEditText) findViewById(R.id.edit_station);
        UIUtils.setEditorHintColor(this, mEdit);
        setEditHint();
        // Restored before the text watcher is attached, so restoring does not trigger a store or a
        // suggestion query.
        mEdit.setText(AbbusApplication.getInstance().getApplicationScopeStateManager().getStationEditorValue());
        // Voice button shows only when the restored text is empty; otherwise the search button
        // shows.
        isShowVoiceEngine = TextUtils.isEmpty(mEdit.getText().toString());
        showView(voiceImgBtn, searchBtn);
        mEdit.addTextChangedListener(mStationEditTextWatcher);
        mEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                AbbusSettings.WEBIO_LOG_VALUSE.STAT_FROM = "input";
                getStationSuggestsWords(((EditText) v).getText());
            }
        });
        // Focusing here can fire the focus listener, which fills the list for the restored text.
        mEdit.requestFocus();
    }

    /**
     * Online with coordinates uses the normal hint, online without coordinates the no_coor hint,
     * and offline mode the offline hint.
     */
    private void setEditHint() {

        if (isOnLine()) {
            if (isCityHasCoor()) {
                mEdit.setHint(R.string.edit_station_hint);
            } else {
                mEdit.setHint(R.string.edit_station_hint_no_coor);
            }
        } else {
            mEdit.setHint(R.string.edit_station_hint_offline);
        }
    }

    /**
     * A city without coordinates wins over offline mode when picking the message. For city X and
     * the default message the text is "在 ##X## 未找到该站点", and the part between the ## tokens gets
     * the theme colour span.
     */
    private CharSequence getEmptyText() {

        String msg = "未找到该站点";

        if (!isCityHasCoor()) {
            msg = "未找到相关站点！\n站点名称需准确";
        } else if (isOfflineState()) {
            msg = "未找到相关站点！\n离线模式，站点名称需准确";
        }
        String startHintText = "在 ##" + AbbusApplication.getInstance().getSettingsManager().getCity() + "## " + msg;
        return StringUtils.setSpanBetweenTokens(startHintText, "##",
                new ForegroundColorSpan(getResources().getColor(R.color.blue_green_trip_theme_bg)));
    }

    /**
     * Callback for the online suggestion task: the editor's state flag is set while the task runs.
     * A non-empty result shows the suggestion list; a null or empty one shows the empty-text view.
     * The exception argument is not read.
     */
    private TaskListener<SuggestedWordList> mSuggestedWordsListener = new TaskListener<SuggestedWordList>() {

        @Override
        public void onTaskStart(TaskListener<SuggestedWordList> TaskListener) {
            LogUtils.d(TAG, "开始查询站点联想词");
            mEdit.setState(true);
        }

        @Override
        public void onTaskComplete(TaskListener<SuggestedWordList> TaskListener, SuggestedWordList result, Exception e) {
            mEdit.setState(false);
            if (result != null && result.getSuggestedKeywordsList().size() > 0) {
                if (result != null && result.getSuggestedKeywordsList().size() > 0) {
                    showAndHidetView(mSuggestsWordsLv, mHistoyLv, mEmptyTv);
                    refreshStationSuggestsWordsLv(result, mStationsHistoryCursor);
                }
            } else {
                showAndHidetView(mEmptyTv, mHistoyLv, mSuggestsWordsLv);
            }
        }

    };

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mStationsHistoryCursor != null) {
            mStationsHistoryCursor.close();
            mStationsHistoryCursor = null;
        }
    }

    /**
     * Only online mode needs a working network; offline searches go ahead without the check.
     */
    public void onSearchClick(View view) {

        if (isOnLine()) {
            if (!Device.isNetWorkValid()) {
                UIUtils.showShortToast(this, R.string.check_net_work);
                return;
            }
        }
        UIUtils.dismissInputmethod(this);
        // The keyboard is dismissed first, and the activity finishes right after the search is
        // started.
        search();
        finish();
    }

    private void getStationSuggestsWords(Editable s) {

        // Whitespace-only text counts as empty. The history list is shown, and the clear-history
        // link only when the history adapter has rows.
        if (TextUtils.isEmpty(s.toString().trim())) {
            showAndHidetView(mHistoyLv, mSuggestsWordsLv, mEmptyTv);
            if (mHistoryAdapter != null && mHistoryAdapter.getCount() > 0) {
                clearHistoryTv.setVisibility(View.VISIBLE);
            } else {
                clearHistoryTv.setVisibility(View.GONE);
            }
        } else {
            // When offline with no data for the current city, the history cursor is not requeried
            // and the previous one stays in place.
            if (!AbbusApplication.getInstance().getSearchModeManager().isOfflineAndCurrrentCityNoData(this)) {
                if (mStationsHistoryCursor != null) {
                    mStationsHistoryCursor.close();
                }
                mStationsHistoryCursor = AbbusApplication.getInstance().getDbHelper()
                        .queryStationHistorySuggests(AbbusApplication.getInstance().getSettingsManager().getCity(),
                                StationSuggestsHistoryQuery.PROJECTION, s.toString().trim());
            }
            // Offline suggestions are computed on the calling thread. A null result leaves the
            // views unchanged, and an AbException is only printed.
            if (isOfflineState()) {
                OSEManager oseManager = AbbusApplication.getInstance().getOSEManager();
                SuggestedWordList suggestedWordList;
                try {
                    suggestedWordList = oseManager.stationAssociate(s.toString().trim());
                    if (suggestedWordList != null) {
                        if (suggestedWordList.getSuggestedKeywordsList().size() > 0) {
                            showAndHidetView(mSuggestsWordsLv, mHistoyLv, mEmptyTv);
                            refreshStationSuggestsWordsLv(suggestedWordList, mStationsHistoryCursor);
                        } else {
                            showAndHidetView(mEmptyTv, mHistoyLv, mSuggestsWordsLv);
                        }
                    }
                } catch (AbException e) {
                    e.printStackTrace();
                }
            } else {
                String city = AbbusApplication.getInstance().getSettingsManager().getCity();
                // Cancels the earlier request so only the latest keyword's task is started; the
                // task receives the untrimmed text, unlike the offline and history queries.
                if (stationSuggetedWordListTask != null) {
                    stationSuggetedWordListTask.cancel(true);
                }
                stationSuggetedWordListTask = new StationSuggetedWordListTask(mSuggestedWordsListener, city, s.toString(), "5");
                stationSuggetedWordListTask.execute();
            }
        }
    }

    private boolean isCityHasCoor() {
        return AbbusApplication.getInstance().getCityManager().isUserSetCityHasCoor();
    }

    private boolean isOfflineState() {
        SearchModeManager mManager = AbbusApplication.getInstance().getSearchModeManager();
        // search mode 1 is offline
        return 1 == mManager.getSearchMode();
    }

    private TextWatcher mStationEditTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The trimmed text is stored so ensureUI can restore it on the next visit.
            AbbusApplication.getInstance().getApplicationScopeStateManager().setStationEditorValue(mEdit.getText().toString().trim());
            getStationSuggestsWords(s);
            isShowVoiceEngine = TextUtils.isEmpty(s.toString());
            if (isShowVoiceEngine) {
                showView(voiceImgBtn, searchBtn);
            } else {
                showView(voiceImgBtn, searchBtn);
            }
        }

    };

    /**
     * Hides the clear-history link on every call; null arguments are skipped, so callers can pass
     * fewer views.
     */
    protected void showAndHidetView(View showView, View viewOne, View viewTwo) {
        clearHistoryTv.setVisibility(View.GONE);
        if (null != showView) {
            showView.setVisibility(View.VISIBLE);
        }
        if (viewOne != null) {
            viewOne.setVisibility(View.GONE);
        }
        if (viewTwo != null) {
            viewTwo.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the labels from the suggestion result, then collects distinct station names from the
     * cursor, checked with isContainas before each add. The two lists are merged, and the adapter
     * is refreshed with the merged list and the history count.
     */
    private void refreshStationSuggestsWordsLv(SuggestedWordList suggestedWordList, Cursor mCursor) {

        ArrayList<String> mList = new ArrayList<String>();
        getSuggestedWordList(suggestedWordList, mList);

        mDbSuggestsList = new ArrayList<String>();
        AbbusDbHelper mDbHelper = AbbusApplication.getInstance().getDbHelper();

        if (mCursor != null) {
            // A fresh cursor starts before its first row, so this loop walks every matching
            // history row.
            while (mCursor.moveToNext()) {
                String station = mCursor.getString(StationSuggestsHistoryQuery.STATION);
                if (!mDbHelper.isContainas(mDbSuggestsList, station)) {
                    mDbSuggestsList.add(station);
                }
            }
        }
        mDbSuggestsList = getSuggests(mList, mDbSuggestsList);
        mSuggestsWordAdapter.setData(mDbSuggestsList, mNum, isOnLine());
        mSuggestsWordAdapter.notifyDataSetChanged();
        if (mListViewPanel != null) {
            mListViewPanel.invalidate();
        }
    }

    /**
     * Online mode appends type and line markup to each name; offline mode keeps the bare name. For
     * example, name A, type 0 and line info L1 give "A{*公交站*#L1#}", and type 2 puts the entry's xy
     * value in place of the type label.
     */
    private void getSuggestedWordList(SuggestedWordList suggestedWordList, ArrayList<String> mList) {
        for (int i = 0; i < suggestedWordList.getSuggestedKeywordsList().size(); i++) {
            StringBuilder sbName = new StringBuilder();
            sbName.append(suggestedWordList.getSuggestedKeywordsList().get(i).mStationName);

            if (isOnLine()) {
                if (suggestedWordList.getSuggestedKeywordsList().get(i).type == 0) {
                    sbName.append("{*公交站*");
                } else if (1 == suggestedWordList.getSuggestedKeywordsList().get(i).type) {
                    sbName.append("{*地铁站*");
                } else if (2 == suggestedWordList.getSuggestedKeywordsList().get(i).type) {
                    sbName.append("{*" + suggestedWordList.getSuggestedKeywordsList().get(i).xy + "*");
                }
                sbName.append("#" + suggestedWordList.getSuggestedKeywordsList().get(i).mStationLineInfo + "#}");
            }

            mList.add(sbName.toString());
        }
    }

    /**
     * Mutates both arguments and returns listDB. Example: net [A, B] and db [B, C] leave net as
     * [A], set mNum to 2 and return [B, C, A]. Matching is by whole-string equality.
     */
    private ArrayList<String> getSuggests(ArrayList<String> listNet, ArrayList<String> listDB) {
        // 删除网络与数据库重复数据
        listNet.removeAll(listDB);
        // 算出数据库数量
        mNum = listDB.size();
        // 数据库和网络无重复数据相加
        listDB.addAll(listNet);
        return listDB;
    }

    private boolean isOnLine() {
        return AbbusApplication.getInstance().getSearchModeManager().isOnline();
    }

    /**
     * When isShowVoiceEngine is true the first view is shown and the second hidden; otherwise the
     * reverse.
     */
    private void showView(View showView, View hideView) {
        if (isShowVoiceEngine) {
            showView.setVisibility(View.VISIBLE);
            hideView.setVisibility(View.GONE);
        } else {
            showView.setVisibility(View.GONE);
            hideView.setVisibility(View.VISIBLE);
        }
    }

}
