/*
 * Lets the user pick a start station and then an end station for a transfer search by chaining two
 * instances of the same activity. The candidate lists and coordinates come from a
 * TransferStationSelectResult held by the application's intent extra manager. The first instance
 * shows start candidates and, once one is picked, launches a second instance with is_start false
 * that shows end candidates. The second instance returns the chosen end, and the first combines it
 * with its stored start into its own result. When coordinates are already known or a candidate
 * matches the typed name, the choice is made automatically without a tap.
 */
package com.draronia.abbus.transfer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.draronia.abbus.app.baseactivity.BaseActivity;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.types.BusstatData;
import com.draronia.abbus.types.TransferStationSelectResult;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.widget.ActivityCompat;
import com.draronia.common.widget.BaseGroupAdapter;
import com.androidquery.AQuery;

import java.util.ArrayList;

public class TransferStationSelectActivity extends BaseActivity {

	private static final String TAG = "BusstatActivity";

	private AQuery mAQ;
	
	private TextView mNoResultTv;
	
	private ListView mStationListView;
	
	private String mSearchWord;

	private StateHolder mStateHolder;

	private boolean mIsSearchStart;

	/**
	 * Selection state kept across configuration changes; isStart decides which list is shown and
	 * which result path is taken.
	 */
	static class StateHolder {

		public boolean isStart;
		/**
		 * Set once a choice was made automatically, so a recreated activity does not make it
		 * again, and a cancelled child also closes this screen.
		 */
		public boolean isAutoSelected;

		public BusstatData select;

		public String start;

		public String end;

		public String startxy;

		public String endxy;

		public boolean isStartAccurate;

		public boolean isEndAccurate;

		public ArrayList<BusstatData> fromList;

		public ArrayList<BusstatData> toList;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntentData();
		Object retained = getLastNonConfigurationInstance();
		setContentView(R.layout.activity_transfer_select_station);
		mNoResultTv = (TextView) findViewById(R.id.noResultTv);
		mStationListView = (ListView) findViewById(R.id.listView);
		if (retained != null && retained instanceof StateHolder) {
			mStateHolder = (StateHolder) retained;
			// If this instance already auto-selected, the list is not rebuilt, so the
			// auto-selection cannot launch the next screen a second time.
			if (!mStateHolder.isAutoSelected) {
				ensureUi();
			}
		} else {
			TransferStationSelectResult data = AbbusApplication
					.getInstance().getIntentExtraManager().getTransferStationSelectResult();
			if (data != null) {
				mStateHolder = new StateHolder();
				mStateHolder.start = data.start;
				mStateHolder.end = data.end;
				mStateHolder.startxy = data.startxy;
				mStateHolder.endxy = data.endxy;
				// Comes from the is_start extra, which defaults to true for the first screen.
				mStateHolder.isStart = mIsSearchStart;
				// A source value of 1 marks the typed place as exact, which later makes
				// auto-selection skip the search through the list.
				mStateHolder.isStartAccurate = data.fromSource == 1 ? true : false;
				mStateHolder.isEndAccurate = data.toSource == 1 ? true : false;
				mStateHolder.fromList = data.mFrom;
				mStateHolder.toList = data.mTo;

				// 当站点数位0时，使用用户输入的名称
				if (mStateHolder.fromList.size() == 0) {
					BusstatData busstat = new BusstatData();
					busstat.mAddr = mStateHolder.start;
					mStateHolder.fromList.add(busstat);
				}
				if (mStateHolder.toList.size() == 0) {
					BusstatData busstat = new BusstatData();
					busstat.mAddr = mStateHolder.end;
					mStateHolder.toList.add(busstat);
				}
				ensureUi();
			} else {
				// With no result data at all, a message is shown instead of a list.
				ensureNoResultUi();
			}
		}
	}

	private void getIntentData() {
		Intent intent = getIntent();
		mIsSearchStart = intent.getBooleanExtra("is_start", true);
		mSearchWord = intent.getStringExtra("search_word");
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isFinishing()) {
			new ActivityCompat(this).overridePendingTransition(0, R.anim.slide_down_out);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When the start was picked automatically and the end screen is cancelled, this screen
		// finishes as well rather than staying open.
		if (resultCode == RESULT_CANCELED) {
			if (mStateHolder.isAutoSelected){
				finish();
			}
		}
		// Request code 2 is the end-selection child launched by selectStart; its end extra is
		// passed on, together with the start held in select.
		if (resultCode == RESULT_OK && requestCode == 2) {
			if (mStateHolder.isStart) {
				Intent resultIntent = new Intent();
				resultIntent.putExtra("start", mStateHolder.select);
				resultIntent.putExtra("end", (Parcelable) data.getParcelableExtra("end"));
				setResult(RESULT_OK, resultIntent);
				finish();
				new ActivityCompat(this).overridePendingTransition(0, R.anim.slide_down_out);
			}
		}
	}

	private void ensureUi() {
		mNoResultTv.setVisibility(View.GONE);
		mStationListView.setVisibility(View.VISIBLE);
		// mAQ must be set before the adapter draws rows, because getView inflates through it.
		mAQ = new AQuery(this);
		StationSelectAdapter adapter = new StationSelectAdapter(this);
		if (mStateHolder.isStart){
			setTitle(R.string.select_start);
			adapter.setGroup(mStateHolder.fromList);
		} else {
			setTitle(R.string.select_end);
			adapter.setGroup(mStateHolder.toList);
		}
		ListView lv = (ListView) findViewById(R.id.listView);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (view.getTag() != null && view.getTag() instanceof BusstatData) {
					selectStation((BusstatData) view.getTag());
				}
			}

		});
		
		// Auto-selection runs after the list is set up, so the list stays in place if no candidate
		// matches.
		if (mStateHolder.isStart){
			tryAutoSelectStart();
		} else {
			tryAutoSelectEnd();
		}
	}

	private void ensureNoResultUi() {
		mNoResultTv.setVisibility(View.VISIBLE);
		mStationListView.setVisibility(View.GONE);
		if (mIsSearchStart){
			setTitle(R.string.select_start);
		} else {
			setTitle(R.string.select_end);
		}
		// The message is the one-character prefix, the city, three more characters and the quoted
		// search word; the span offsets below depend on that layout.
		String city = AbbusApplication.getInstance().getSettingsManager().getCity() + "市";
		String formatmSearchWord = String.format("\"%s\"", mSearchWord);
		String noResultMsg = "在" + city + "找不到" + formatmSearchWord +
				"相关的公交站点和地址。建议检查城市设置或输入正确地址。";
		SpannableStringBuilder style=new SpannableStringBuilder(noResultMsg);
		// The city span starts after the one-character prefix, so a city string of length 3 covers
		// offsets 1 to 4.
		style.setSpan(new ForegroundColorSpan(0xFFFF9900), 1, city.length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE); 
		// This span starts after the prefix, the city and the three characters between them, so
		// with the same city it starts at 7 and also covers the quotes.
		style.setSpan(new ForegroundColorSpan(0xFFFF0000), city.length() + 4,
				city.length() + 4 + formatmSearchWord.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		mNoResultTv.setText(style);
	}

	/**
	 * With no coordinates and an inexact start, only a station whose name matches the typed start
	 * is chosen, and its address is replaced by the typed name. Otherwise a new entry is built
	 * from the typed name, and the coordinate string is split on a comma and kept only when
	 * exactly two parts result.
	 */
	private void tryAutoSelectStart() {
		if (UIUtils.isXYEmpty(mStateHolder.startxy)
				&& !mStateHolder.isStartAccurate) {
			if (mStateHolder.fromList != null && mStateHolder.start != null){
				for (BusstatData bsd : mStateHolder.fromList){
					if (isStationEqual(mStateHolder.start, bsd)){
						mStateHolder.isAutoSelected = true;
						bsd.mAddr = mStateHolder.start;
						selectStart(bsd);
						break;
					}
				}
			}
		} else {
			BusstatData bsd = new BusstatData();
			bsd.mAddr = mStateHolder.start;
			if (!UIUtils.isXYEmpty(mStateHolder.startxy)) {
				String[] xy = mStateHolder.startxy.split(",");
				if (xy.length == 2) {
					bsd.mMapX = xy[0];
					bsd.mMapY = xy[1];
				}
			}
			mStateHolder.isAutoSelected = true;
			selectStart(bsd);
		}
	}

	/**
	 * Mirrors tryAutoSelectStart for the end, except that the picked end finishes this activity
	 * instead of launching another screen.
	 */
	private void tryAutoSelectEnd() {
		if (UIUtils.isXYEmpty(mStateHolder.endxy)
				&& !mStateHolder.isEndAccurate) {
			if (mStateHolder.toList != null && mStateHolder.end != null){
				for (BusstatData bsd : mStateHolder.toList){
					if (isStationEqual(mStateHolder.end, bsd)){
						mStateHolder.isAutoSelected = true;
						bsd.mAddr = mStateHolder.end;
						selectEnd(bsd);
						break;
					}
				}
			}
		} else {
			BusstatData bsd = new BusstatData();
			bsd.mAddr = mStateHolder.end;
			if (!UIUtils.isXYEmpty(mStateHolder.endxy)) {
				String[] xy = mStateHolder.endxy.split(",");
				if (xy.length == 2) {
					bsd.mMapX = xy[0];
					bsd.mMapY = xy[1];
				}
			}
			mStateHolder.isAutoSelected = true;
			selectEnd(bsd);
		}
	}

	/**
	 * Only entries flagged as stations can match, either by the exact name or by the name followed
	 * by the bracketed station suffix.
	 */
	private boolean isStationEqual(String addr, BusstatData station) {
		if (addr != null && station != null){
			if (station.mIsStation){
				if (addr.equals(station.mAddr)){
				    return true;
				}
				if ((addr + "[公交站点]").equals(station.mAddr)){
					return true;
				}
			}
		}
		return false;
	}

	private void selectStation(BusstatData bsd) {
		if (mStateHolder.isStart) {
			selectStart(bsd);
		} else {
			selectEnd(bsd);
		}
	}

	/**
	 * Keeps the start in select and opens the end screen; only is_start is passed, so the child
	 * reads its lists again from the application's manager.
	 */
	private void selectStart(BusstatData bsd) {
		mStateHolder.select = bsd;
		Intent intent = new Intent(this, TransferStationSelectActivity.class);
		intent.putExtra(
				"is_start", false);
		startActivityForResult(intent, 2);
		new ActivityCompat(this).overridePendingTransition(R.anim.slide_up_in,
				R.anim.keep);
	}

	/**
	 * When this screen was launched by selectStart, this result reaches that screen's
	 * onActivityResult with request code 2.
	 */
	private void selectEnd(BusstatData bsd) {
		mStateHolder.select = bsd;
		Intent resultIntent = new Intent();
		resultIntent.putExtra("end", bsd);
		setResult(RESULT_OK, resultIntent);
		finish();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return mStateHolder;
	}

	private class StationSelectAdapter extends BaseGroupAdapter<BusstatData> {

		public StationSelectAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled through AQuery; the tag set below is what the item click listener
			// reads back.
			View v = mAQ.inflate(convertView, R.layout.list_item_history, parent);
			UIUtils.setListItemBackgroundGray(TransferStationSelectActivity.this,
					v);
			mAQ.recycle(v);
			BusstatData bsd = getItem(position);
			mAQ.id(R.id.list_item).text(
					bsd.mAddr + UIUtils.getPOIDesc(bsd.mType));
			// The subtitle shows only when a business address exists and is hidden otherwise, so a
			// recycled row does not keep an old one.
			if (!TextUtils.isEmpty(bsd.mBizAddr)) {
				mAQ.id(R.id.sub_title).visible();
				mAQ.id(R.id.sub_title).text(bsd.mBizAddr);
			} else {
				mAQ.id(R.id.sub_title).gone();
			}
			v.setTag(bsd);
			return v;
		}

	}
}
