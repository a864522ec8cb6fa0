/*
 * Drives the line search input screen: text in the line edit field is copied into app-wide state
 * and decides whether the list area shows search history, suggested lines or an empty-result
 * notice. Suggestions come either synchronously from OSEManager when the search mode is 1, or from
 * an asynchronous LineSuggetedWordListTask that reports to mLineSuggestedWordsListener. Both paths
 * merge the suggestions with this city's stored line history before filling the adapter. Voice
 * input writes into mVoiceEdit through onActivityResult, and this activity owns the
 * history-suggestion cursor, closing it when it is replaced or the activity is destroyed.
 */
package com.draronia.abbus.line;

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
import android.widget.TextView;

import com.draronia.abbus.app.AbbusSettings;
import com.draronia.abbus.bean.VoiceEngine;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.offlinedata.SearchModeManager;
import com.draronia.abbus.types.CueWordLine;
import com.draronia.abbus.types.LineSuggestedWordList;
import com.draronia.abbus.util.StatisticsDataLogger;
import com.draronia.abbus.util.StringUtils;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.error.AbException;
import com.draronia.common.task.TaskListener;
import com.draronia.common.util.Device;
import com.draronia.ose.OSEManager;

import java.util.ArrayList;

public class LineSearchInputActivity extends LinearSearchBaseActivity {

  // 语音请求码
  public static final int REQUEST_VOICE_CODE = 400;
  private VoiceEngine mVoiceEngine;
  private TextView mEmptyTv;
  private ImageButton voiceImgBtn;
  protected TextView clearHistoryTv;
  protected Button searchBtn;
  protected Cursor mHistorySuggestsCursor;
  private ListView mLineSuggestsWordsLv;
  private ArrayList<String> mLineSuggestsWordList = new ArrayList<String>();
  /**
   * Static, so it is shared by every instance; it is true when the edit text is empty, and
   * showView reads it to choose between the voice button and the search button.
   */
  private static boolean isShowVoiceEngine = true;
  private ArrayList<String> mList;

  /**
   * Set in ensureLineEditText as well as in onVoiceClick, so onActivityResult always has a field
   * to write the recognised text into.
   */
  private EditText mVoiceEdit;

  /**
   * The index constants must follow the PROJECTION order; refreshLineSuggestsWordsLv reads column
   * LINE from the cursor.
   */
  private interface LineHistorySuggestsQuery {
    String[] PROJECTION = {
        "_id", // 0
        "line", // 1
    };

    int _ID = 0;
    int LINE = 1;
  }

  private LineSuggestsWordListAdapter mLineSuggestsWordAdapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_line_input);
    initview();
    mVoiceEngine = AbbusApplication.getInstance().getVoiceEngine(this);
  }

  @Override
  protected void onDestroy() {
    // The cursor is replaced in getLineSuggestsWords and only closed here at the end, so skipping
    // this would leak the last query.
    if (mHistorySuggestsCursor != null) {
      mHistorySuggestsCursor.close();
      mHistorySuggestsCursor = null;
    }
    super.onDestroy();
  }

  private void initview() {
    super.initView();

    voiceImgBtn = (ImageButton) findViewById(R.id.voice);
    mEmptyTv = (TextView) findViewById(R.id.emptyTv);
    // The current city is wrapped in "##" tokens so that setSpanBetweenTokens colours only the
    // city name with the theme colour.
    mEmptyTv.setText(StringUtils.setSpanBetweenTokens("\u5728 ##"
        + AbbusApplication.getInstance().getSettingsManager().getCity()
        + "## \u672a\u627e\u5230\u76f8\u5173\u7ebf\u8def",
        "##", new ForegroundColorSpan(getResources().getColor(R.color.blue_green_trip_theme_bg))));
    clearHistoryTv = (TextView) findViewById(R.id.clearHistoryTv);
    clearHistoryTv.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        UIUtils.confirmDeleteHistory(LineSearchInputActivity.this, 1, -1L);
      }
    });
    searchBtn = (Button) findViewById(R.id.btn_position);
    ensureLineSuggestsWordsLv();
    // Must run after ensureLineSuggestsWordsLv, because its requestFocus fires the focus listener,
    // which calls getLineSuggestsWords and changes the visibility of that list and of
    // clearHistoryTv.
    ensureLineEditText();
    UIUtils.popupSoftWareOfEditText(mLineEdit);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean b = false;
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // Clears the shared editor value before closing, so stale text does not remain in
      // application state.
      clearLineEditorValue();
      finish();
      b = true;
    } else {
      b = super.onKeyDown(keyCode, event);
    }
    return b;
  }

  /**
   * 语音按钮点击事件
   */
  public void onVoiceClick(final View v) {
    // With no voice engine the click does nothing.
    if (mVoiceEngine != null) {
      if (v.getId() == R.id.voice) {
        mVoiceEdit = mLineEdit;
      }
      mVoiceEngine.voiceInput(REQUEST_VOICE_CODE);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // 语音处理
    if (requestCode == REQUEST_VOICE_CODE) {
      String keyword = mVoiceEngine.getResult(resultCode, data);
      // 设置编辑框选中状态
      mVoiceEdit.setText(keyword);
      mVoiceEdit.requestFocus();
      // 设置光标在最后
      mVoiceEdit.setSelection(mVoiceEdit.length());
    }
  }

  private void clearLineEditorValue() {
    AbbusApplication.getInstance().getApplicationScopeStateManager()
        .setLineEditorValue("");
  }

  private void ensureLineSuggestsWordsLv() {
    mLineSuggestsWordsLv =
        (ListView) findViewById(R.id.lineSuggestsWordsLv);
    mLineSuggestsWordAdapter =
        new LineSuggestsWordListAdapter(this, mLineSuggestsWordList);
    UIUtils.setupListViewAdapter(
        mLineSuggestsWordsLv, mLineSuggestsWordAdapter,
        new AdapterView.OnItemClickListener() {

          public void onItemClick(
              AdapterView<?> parent, View view,
              int position, long id) {
            lineCueWordItemClick(parent, view, position, id);
          }

        });
  }

  private void ensureLineEditText() {
    // The starting button state comes from whatever text the field already holds.
    isShowVoiceEngine = TextUtils.isEmpty(mLineEdit.getText().toString());
    showView(voiceImgBtn, searchBtn);
    mLineEdit.addTextChangedListener(mLineEditTextWatcher);
    // 给线路编辑框注册焦点变化事件监听器
    mLineEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

      public void onFocusChange(View v, boolean hasFocus) {
        AbbusSettings.WEBIO_LOG_VALUSE.LINE_FROM = "input";
        // Runs on both gaining and losing focus, refreshing the list area for the current text.
        getLineSuggestsWords(((EditText) v).getText());
      }

    });
    mLineEdit.requestFocus();
    mVoiceEdit = mLineEdit;
  }

  private TextWatcher mLineEditTextWatcher =
      new TextWatcher() {
        public void beforeTextChanged(
            CharSequence s, int start, int count,
            int after) {}

        public void onTextChanged(
            CharSequence s, int start, int before,
            int count) {

        }

        public void afterTextChanged(Editable s) {
          // A trimmed copy goes to application state before the suggestions are refreshed from the
          // untrimmed text.
          AbbusApplication.getInstance().getApplicationScopeStateManager()
              .setLineEditorValue(mLineEdit.getText()
                  .toString().trim());
          getLineSuggestsWords(s);
          isShowVoiceEngine = TextUtils.isEmpty(s.toString());
          if (isShowVoiceEngine) {
            showView(voiceImgBtn, searchBtn);
          } else {
            showView(voiceImgBtn, searchBtn);
          }
        }

      };

  public void getLineSuggestsWords(Editable s) {
    // Empty text shows the history list; showAndHidetView hides clearHistoryTv, so it is shown
    // again afterwards only when the history cursor has at least one row.
    if (TextUtils.isEmpty(s.toString())) {
      showAndHidetView(mLineHistoryLv, mLineSuggestsWordsLv, mEmptyTv);
      if (clearHistoryTv != null
          && mHistoryCursor != null
          && mHistoryCursor.getCount() > 0) {
        clearHistoryTv.setVisibility(View.VISIBLE);
      } else if (clearHistoryTv != null) {
        clearHistoryTv.setVisibility(View.GONE);
      }
    } else {
      // History is queried again only when not offline without data for this city; otherwise the
      // previous cursor is kept, and it may be null, which refreshLineSuggestsWordsLv skips.
      if (!AbbusApplication.getInstance()
          .getSearchModeManager()
          .isOfflineAndCurrrentCityNoData(this)) {
        if (mHistorySuggestsCursor != null) {
          mHistorySuggestsCursor.close();
        }
        mHistorySuggestsCursor = AbbusApplication.getInstance()
            .getDbHelper()
            .queryLineHistory(
                AbbusApplication.getInstance()
                    .getSettingsManager()
                    .getCity(),
                LineHistorySuggestsQuery.PROJECTION);
      }
      SearchModeManager manager = AbbusApplication.getInstance()
          .getSearchModeManager();
      String city = AbbusApplication.getInstance().getSettingsManager()
          .getCity();
      // Mode 1 queries synchronously: a null result leaves the views unchanged, and an AbException
      // is only printed.
      if (1 == manager.getSearchMode()) {
        OSEManager oseManager = AbbusApplication.getInstance()
            .getOSEManager();
        try {
          LineSuggestedWordList lineSuggestedKeywords =
              oseManager
                  .lineAssociate(s.toString().trim());
          if (lineSuggestedKeywords != null) {
            if (lineSuggestedKeywords.getSuggestedKeywordsList().size() > 0) {
              showAndHidetView(mLineSuggestsWordsLv, mLineHistoryLv, mEmptyTv);
              refreshLineSuggestsWordsLv(lineSuggestedKeywords,
                  mHistorySuggestsCursor);
            } else {
              showAndHidetView(mEmptyTv, mLineSuggestsWordsLv, mLineHistoryLv);
            }
          }
        } catch (AbException e) {
          e.printStackTrace();
        }
      } else {
        loadCueWordOnline(s, city);
      }
    }
  }

  protected void loadCueWordOnline(Editable s, String city) {
    LineSuggetedWordListTask busLineSuggetedWordListTask =
        new LineSuggetedWordListTask(
            mLineSuggestedWordsListener, city,
            s.toString());
    busLineSuggetedWordListTask.execute();
  }

  // 在线模式联想词监听器
  private TaskListener<LineSuggestedWordList> mLineSuggestedWordsListener =
      new TaskListener<LineSuggestedWordList>() {

        public void onTaskStart(
            TaskListener<LineSuggestedWordList> task) {
          mLineEdit.setState(true);
        }

        public void onTaskComplete(
            TaskListener<LineSuggestedWordList> task,
            LineSuggestedWordList result, Exception e) {
          mLineEdit.setState(false);
          // A non-empty result fills and shows the suggestion list; a null or empty result shows
          // the empty notice.
          if (result != null && result.getSuggestedKeywordsList().size() > 0) {
            if (result != null
                && result.getSuggestedKeywordsList().size() > 0) {
              refreshLineSuggestsWordsLv(result, mHistorySuggestsCursor);
              showAndHidetView(mLineSuggestsWordsLv, mLineHistoryLv, mEmptyTv);
            }
          } else {
            showAndHidetView(mEmptyTv, mLineHistoryLv, mLineSuggestsWordsLv);
          }

        }

      };

  /**
   * The first view is shown and the other two are hidden, and clearHistoryTv is always hidden;
   * callers that want it must show it again afterwards.
   */
  protected void showAndHidetView(View v, View v1, View v2) {
    clearHistoryTv.setVisibility(View.GONE);
    if (v != null) {
      v.setVisibility(View.VISIBLE);
    }
    if (v1 != null) {
      v1.setVisibility(View.GONE);
    }
    if (v2 != null) {
      v2.setVisibility(View.GONE);
    }

  }

  /**
   * Puts history lines that also appear in the suggestions first, in history order, followed by
   * the remaining suggestions; for example, history [A,B,C] and suggestions [B,D,A] give retainAll
   * [A,B], num 2, leftover [D], so the list is [A,B,D].
   */
  private void refreshLineSuggestsWordsLv(LineSuggestedWordList result, Cursor mCursor) {
    ArrayList<String> lineList = new ArrayList<String>();
    mList = new ArrayList<String>();
    int num;
    if (mCursor != null) {
      // Reading begins at the cursor's current position, and rows already passed are not read
      // again.
      while (mCursor.moveToNext()) {
        mList.add(mCursor.getString(LineHistorySuggestsQuery.LINE).trim());
      }
    }
    // Online mode compares against mLineDetail and other modes against mLineName; both are trimmed
    // so they match the trimmed history strings.
    if (isOnLine()) {
      for (int i = 0; i < result.getSuggestedKeywordsList().size(); i++) {
        lineList.add(result.getSuggestedKeywordsList().get(i).mLineDetail.trim());
      }
      mList.retainAll(lineList);
      num = mList.size();
      lineList.removeAll(mList);
      mList.addAll(lineList);

    } else {
      for (int i = 0; i < result.getSuggestedKeywordsList().size(); i++) {
        lineList.add(result.getSuggestedKeywordsList().get(i).mLineName.trim());
      }
      mList.retainAll(lineList);
      num = mList.size();
      lineList.removeAll(mList);
      mList.addAll(lineList);
    }
    // num tells the adapter how many leading entries came from history.
    mLineSuggestsWordAdapter.setData(mList, num, isOnLine());
    mLineSuggestsWordAdapter.notifyDataSetChanged();
    if (mListViewPanel != null) {
      mListViewPanel.invalidate();
    }
  }

  protected void lineCueWordItemClick(AdapterView<?> parent, View view, int position, long id) {
    new StatisticsDataLogger.insertThread(this.getClass()
        .getSimpleName(),
        18,
        "listView",
        String.valueOf(position))
        .start();
    AbbusSettings.WEBIO_LOG_VALUSE.LINE_FROM = "history_listview";
    // The adapter item is the line string that is passed on to start the search.
    String lineName = (String) ((Adapter) parent.getAdapter())
        .getItem(position);
    startSearchFromHistory(this, lineName);
  }

  protected void lineHistoryItemClick(
      AdapterView<?> parent, View view, int position, long id) {
    super.lineHistoryItemClick(parent, view, position, id,
        this);
  }

  private boolean isOnLine() {
    return AbbusApplication.getInstance().getSearchModeManager().isOnline();
  }

  @Override
  public void onSearchClick(View view) {
    // Offline mode always proceeds; online mode needs a valid network, otherwise a toast is shown
    // and the screen stays open.
    if (!(isOnLine()) || (isOnLine() && Device.isNetWorkValid())) {
      super.onSearchClick(view);
      UIUtils.dismissInputmethod(this);
      finish();
    } else {
      UIUtils.showShortToast(this, R.string.check_net_work);
    }
  }

  /**
   * When the flag is true the first view is shown and the second hidden, and the reverse when it
   * is false.
   */
  protected void showView(View view, View view1) {
    if (isShowVoiceEngine) {
      view.setVisibility(View.VISIBLE);
      view1.setVisibility(View.GONE);
    } else {
      view.setVisibility(View.GONE);
      view1.setVisibility(View.VISIBLE);
    }
  }

}
