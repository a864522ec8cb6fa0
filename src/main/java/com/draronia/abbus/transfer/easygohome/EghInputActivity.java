/*
 * Lets the user type a home address and pick a match. Each edit of the focused field makes the
 * adapter look up suggestions, which come back through mSuggestedWordsListener and are shown as
 * POI rows. Choosing a row, or pressing OK with typed text, opens EasyGHMapChooseActivity with the
 * chosen name as an extra.
 */
package com.draronia.abbus.transfer.easygohome;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.draronia.abbus.app.baseactivity.BaseActivity;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.transfer.TransferCueWordListAdapter;
import com.draronia.abbus.types.CueWordStation;
import com.draronia.abbus.types.POI;
import com.draronia.abbus.types.SuggestedWordList;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.task.TaskListener;

import java.util.ArrayList;
import java.util.List;

public class EghInputActivity extends BaseActivity implements
		android.view.View.OnClickListener, AdapterView.OnItemClickListener {
	private EditText mStartEditText;
	private ListView mListView;
	private TransferCueWordListAdapter mTransferHistoryAdapter;
	private TaskListener<SuggestedWordList> mSuggestedWordsListener = new TaskListener<SuggestedWordList>() {

		@Override
		public void onTaskStart(TaskListener<SuggestedWordList> task) {
		}

		@Override
		public void onTaskComplete(TaskListener<SuggestedWordList> task,
				SuggestedWordList result, java.lang.Exception e) {

			// A null result is ignored, so the list keeps its previous rows.
			if (result != null) {
				showSuggestedKeyWords(result);
			}
		}

		private void showSuggestedKeyWords(SuggestedWordList suggestedWords) {
			// Results that arrive after the field was cleared are dropped, so they cannot refill
			// the list that reLoadData just emptied.
			if (mStartEditText.getText().length() > 0) {

				List<CueWordStation> keywords = suggestedWords
						.getSuggestedKeywordsList();

				ArrayList<POI> list = new ArrayList<POI>();

				for (CueWordStation cueWord : keywords) {
					list.add(new POI(cueWord.mStationName, cueWord.xy, 0));
				}

				mTransferHistoryAdapter.setData(list);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_easy_gohome_input_name);
		initView();
		ensureView();

	}

	private void ensureView() {
		// The adapter is given the listener, so the adapter runs the lookups and reports back to
		// it.
		mTransferHistoryAdapter = new TransferCueWordListAdapter(
				mSuggestedWordsListener);
		mListView.setAdapter(mTransferHistoryAdapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The POI is read from the row view's tag, so rows without a tag do nothing when tapped.
		POI poi = (POI) view.getTag();
		if (poi != null) {

			Intent intent = new Intent(this, EasyGHMapChooseActivity.class);
			// Only the name is passed on; the POI's coordinates are not sent.
			intent.putExtra("com.draronia.abbus.extra.home.address", poi.getName());
			System.out.println("onItemClick word = " + poi.getName());
			startActivity(intent);
		}
	};

	private void initView() {

		mStartEditText = (EditText) findViewById(R.id.input_address);
		mStartEditText.addTextChangedListener(mStartEditTextWatcher);
		// 点击确定弹出家的编辑页面
		findViewById(R.id.ok).setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.listView);

	}

	private TextWatcher mStartEditTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {

			// Only edits made while the field has focus trigger a lookup.
			if (mStartEditText.hasFocus()) {

				reLoadData(s);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// The keyboard is shown on resume and hidden again in onPause.
		UIUtils.popupSoftWareOfEditText(mStartEditText);
	}

	private void reLoadData(Editable s) {
		// Empty text clears the list instead of running a lookup.
		if (isNeedLocalData(s.toString())) {
			mTransferHistoryAdapter.clear();
		} else {
			mTransferHistoryAdapter.loadNetOrOfflineCueWords(s.toString(), true);
		}

	}

	private boolean isNeedLocalData(String str) {

		return (TextUtils.isEmpty(str));
	}

	@Override
	protected void onPause() {
		super.onPause();
		UIUtils.dismissInputmethod(this);
	}

	@Override
	public void onClick(View v) {
		// Only fully empty text is rejected; text made only of spaces still opens the chooser.
		if (TextUtils.isEmpty(mStartEditText.getText().toString())) {
			// 为空
			UIUtils.showShortToast(this, "地址不能为空");
		} else {

			System.out.println("onClick word = "
					+ mStartEditText.getText().toString());

			Intent intent = new Intent(this, EasyGHMapChooseActivity.class);
			intent.putExtra("com.draronia.abbus.extra.home.address", mStartEditText
					.getText().toString());
			startActivity(intent);
		}

	}

}
