/*
 * Shows the stations and landmarks that match a search text passed in by Intent, and opens a
 * detail screen for the chosen entry. onCreate reads the query into a StateHolder, which is handed
 * back across configuration changes, and calls request() only when no result is held yet.
 * request() either queries the local OSE engine directly or starts a StationSearchTask, whose
 * listener stores the result; both paths then call ensureUi(), which merges stations and landmarks
 * into one adapter list. Tapping a row launches StationDetailActivity or AddressActivity and
 * records the pick in the station history table with the current city.
 */
package com.draronia.abbus.station;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.draronia.abbus.app.baseactivity.BaseActivity;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.offlinedata.SearchModeManager;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.error.AbException;
import com.draronia.common.task.ProgressDialogTaskListener;
import com.draronia.common.widget.BaseGroupAdapter;
import com.draronia.ose.OSEManager;
import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

public class StationListActivity extends BaseActivity {

	public static final String TAG = "StationListActivity";
	/**
	 * Intent extra key holding the search text; without it the activity finishes at once.
	 */
	public static final String STATION_QUERY = "com.draronia.abbusV2.STATION_QUERY";
	/**
	 * Boolean extra key copied into StateHolder.saveQuery, defaulting to false.
	 */
	public static final String STATION_QUERY_SAVE = "com.draronia.abbusV2.STATION_QUERY_SAVE";

	private StateHolder mStateHolder;
	private StationSearchTask mStationListTask;
	private StationListAdapter mListAdapter;
	private TextView mLineNoResultTv;
	/**
	 * Stations followed by landmarks, in the order the adapter shows them and the click handler
	 * indexes them.
	 */
	public ArrayList<StationAbstract> mStationAbstractList = new ArrayList<StationAbstract>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_station_list);
		setTitle(R.string.station_search_result);
		// initView must run before request(), because both search paths may write the no-result
		// message into mLineNoResultTv.
		initView();
		if (!initStateHolder()) {
			finish();
			return;
		}

		// A holder retained across rotation already carries data, so the list is rebuilt without
		// searching again.
		if (mStateHolder.data == null) {
			request();

		} else {
			ensureUi();
		}

	}

	@Override
	public void onDestroy() {
		// Cancels a search still in flight when the screen goes away.
		if (mStationListTask != null) {
			mStationListTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Hands the query and any loaded result to the next instance, which picks them up in
		// initStateHolder.
		return mStateHolder;
	}

	private void initView() {
		mLineNoResultTv = (TextView) findViewById(R.id.line_station_search_no_result);
		// Hidden until a search comes back empty or fails.
		mLineNoResultTv.setVisibility(View.GONE);
	}

	/**
	 * 数据请求入口
	 */
	private void request() {
		SearchModeManager man = AbbusApplication.getInstance()
				.getSearchModeManager();

		// 模式 1：使用本地 OSE 查询
		if (1 == man.getSearchMode()) {
			OSEManager manager = AbbusApplication.getInstance()
					.getOSEManager();
			try {
				// Runs on the calling thread, so the list is filled before onCreate returns; a
				// null result leaves the screen blank and an AbException is only logged.
				StationSearchResult result = manager.stationDetail(
						mStateHolder.query, 0);
				if (result != null) {
					// A result counts as found when it has at least one station or a non-null,
					// non-empty landmark list.
					if (result.mData.stationlist.size() > 0
					                || (result.mData.landmarkList != null && result.mData.landmarkList
					                                .size() > 0)) {
						mStateHolder.data = result.mData;
						ensureUi();
					} else {
						mLineNoResultTv.setVisibility(View.VISIBLE);
						mLineNoResultTv.setText(getNoStationText());
					}
				}
			} catch (AbException e) {
				e.printStackTrace();
			}

		} else {

			// Only one online search runs at a time; a previous task is cancelled before the new
			// one is created.
			if (mStationListTask != null) {
				mStationListTask.cancel(true);
			}

			// The listener below handles the outcome in processResult; the city comes from the
			// settings manager.
			mStationListTask = new StationSearchTask(
					new StationSearchTaskListener(this, R.string.search_station,
							R.string.loading), AbbusApplication.getInstance()
							.getSettingsManager().getCity(),
					                mStateHolder.query, 1, 0, 1, "");
			mStationListTask.execute();

		}
	}

	/**
	 * 处理透传过来的数据与状态，和屏幕旋转时的数据保存与恢复
	 * 
	 * @return
	 */
	private boolean initStateHolder() {
		// Returns false only when there is neither a retained holder nor a STATION_QUERY extra,
		// which makes onCreate finish.
		boolean result = true;
		Object data = getLastNonConfigurationInstance();
		if (data != null && data instanceof StateHolder) {
			mStateHolder = (StateHolder) data;
		} else {
			Intent intent = getIntent();
			if (intent.hasExtra(STATION_QUERY)) {
				mStateHolder = new StateHolder();
				mStateHolder.query = intent.getStringExtra(STATION_QUERY);
				mStateHolder.saveQuery = intent.getBooleanExtra(
				                STATION_QUERY_SAVE, false);
				// data stays null until a search finds something, and that null is what tells
				// onCreate to search.
				mStateHolder.data = null;
			} else {
				result = false;
			}
		}
		return result;
	}

	private void ensureUi() {
		View headView = View.inflate(this, R.layout.list_item_header_line, null);
		setListAdapterList(mStateHolder.data);
		mListAdapter = new StationListAdapter(this, mStationAbstractList);
		ListView lv = (ListView) findViewById(R.id.listView);

		// The header is added as not selectable, so each list position is one more than the
		// adapter index: tapping position 3 opens item 2.
		lv.addHeaderView(headView, null, false);
		// With neither stations nor landmarks the list view is hidden.
		if (mStateHolder.data.stationlist.size() > 0
		                || mStateHolder.data.landmarkList.size() > 0) {
			lv.setVisibility(View.VISIBLE);
			UIUtils.setupListViewAdapter(lv, mListAdapter,
			                new AdapterView.OnItemClickListener() {

				                @Override
				                public void onItemClick(AdapterView<?> parent,
				                                View view, int position, long id) {
					                // 减去列表头部
					                int index = position - 1;
					                StationAbstract stat = mListAdapter
					                                .getItem(index);
					                if (stat instanceof Station) {
						                Intent intent = new Intent(
						                                StationListActivity.this,
						                                StationDetailActivity.class);
						                // The detail screen gets the whole StationList plus the
						                // tapped index, which equals the station's place in
						                // stationlist because stations come first in
						                // mStationAbstractList.
						                intent.putExtra(
						                                "com.draronia.abbusV2.STATION_INDEX",
						                                index);
						                intent.putExtra(
						                                "com.draronia.abbusV2.STATION_LIST",
						                                mStateHolder.data);
						                startActivity(intent);
					                } else if (stat instanceof StationList.LandMark) {
						                StationList.LandMark landmark = (StationList.LandMark) stat;
						                Intent intent = new Intent(
						                                StationListActivity.this,
						                                AddressActivity.class);
						                intent.putExtra("LandMark", landmark);
						                startActivity(intent);
					                }
					                // Runs after the new screen is started, for stations and
					                // landmarks alike.
					                insertStaionHistory2DB(stat);
				                }
			                });
		} else {
			lv.setVisibility(View.GONE);
		}
	}

	/**
	 * Appends stations first and then landmarks, skipping a null or empty list; the click handler
	 * relies on this order.
	 */
	private void setListAdapterList(StationList data) {

		if (data.stationlist != null && data.stationlist.size() > 0) {
			for (int i = 0; i < data.stationlist.size(); i++) {
				mStationAbstractList.add(data.stationlist.get(i));
			}
		}

		if (data.landmarkList != null && data.landmarkList.size() > 0) {
			for (int j = 0; j < data.landmarkList.size(); j++) {
				mStationAbstractList.add(data.landmarkList.get(j));
			}
		}
	}

	/**
	 * Per-screen state passed across configuration changes: the search text, the save flag from
	 * the intent, and the result once found.
	 */
	private static class StateHolder {
		public String query;
		public boolean saveQuery;
		public StationList data;

	}

	/**
	 * 站点列表适配器
	 */
	private class StationListAdapter extends BaseGroupAdapter<StationAbstract> {
		private AQuery mAq;
		/**
		 * mStat and mLandMark hold the item of the row bound last and are overwritten on each
		 * getView call.
		 */
		private Station mStat;
		private StationList.LandMark mLandMark;

		public StationListAdapter(Context context,
		                ArrayList<StationAbstract> list) {
			super(context);
			mAq = new AQuery(context);
			setGroup(list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;

			// Rows are reused through convertView, so every field below is set again for each row.
			if (view == null) {
				view = StationListActivity.this.getLayoutInflater().inflate(
				                R.layout.list_item_searchhistory, null);
			}
			// Points the shared AQuery at this row before looking up the flag icon inside it.
			mAq.recycle(view);
			mAq.id(R.id.ivFlagView).image(R.drawable.icon_search);
			TextView tvStationName = (TextView) view
			                .findViewById(R.id.tvLineName);
			TextView tvStationLine = (TextView) view
			                .findViewById(R.id.tvLineStation);

			if (getItem(position) instanceof Station) {
				mStat = (Station) getItem(position);
				// Online results carry a type: 0 adds the suffix "-公交站", 1 adds "-地铁站", and any
				// other type shows the bare name; offline results always show the bare name.
				if (AbbusApplication.getInstance().getSearchModeManager()
				                .isOnline()) {
					if (mStat.getType() == 0) {
						UIUtils.setLineListItemTitle(StationListActivity.this,
						                tvStationName, mStat.mStationName,
						                "-公交站", R.color.gray2);
					} else if (1 == mStat.getType()) {
						UIUtils.setLineListItemTitle(StationListActivity.this,
						                tvStationName, mStat.mStationName,
						                "-地铁站", R.color.gray2);
					} else {
						UIUtils.setLineListItemTitle(StationListActivity.this,
						                tvStationName, mStat.mStationName);
					}

				} else {
					UIUtils.setLineListItemTitle(StationListActivity.this,
					                tvStationName, mStat.mStationName);
				}
				// The subtitle lists the lines serving the station; for a landmark it is the
				// landmark's detail text.
				UIUtils.setLineListItemSubTitle(StationListActivity.this,
				                tvStationLine, mStat.getStationAllLineNames());
			} else if (getItem(position) instanceof StationList.LandMark) {
				mLandMark = (StationList.LandMark) getItem(position);

				UIUtils.setLineListItemTitle(StationListActivity.this,
				                tvStationName, mLandMark.name);
				UIUtils.setLineListItemSubTitle(StationListActivity.this,
				                tvStationLine, mLandMark.detail);

			}

			UIUtils.setListItemBackgroundWhite(StationListActivity.this, view);
			return view;
		}

	}

	/**
	 * 站点搜索结果回来后的处理
	 */
	class StationSearchTaskListener extends
	                ProgressDialogTaskListener<StationSearchResult> {

		public StationSearchTaskListener(Activity act, int titleId, int messageId) {
			super(act, titleId, messageId);
		}

		@Override
		protected void processResult(StationSearchResult result) {
			// An HTTP failure and a success with no entries both show the same no-result message;
			// only a non-empty result is stored and shown.
			if (result.mHttpResult.isSuccess()) {
				if (result.mData == null
				                || (result.mData.stationlist.size() <= 0 && result.mData.landmarkList
				                                .size() <= 0)) {
					mLineNoResultTv.setVisibility(View.VISIBLE);
					mLineNoResultTv.setText(getNoStationText());
				} else {
					mStateHolder.data = result.mData;
					ensureUi();
				}
			} else {
				mLineNoResultTv.setVisibility(View.VISIBLE);
				mLineNoResultTv.setText(getNoStationText());
			}
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Cancelling the listener's dialog closes the whole screen, since there is nothing
			// else to show.
			finish();
		}
	};

	/**
	 * Builds the history text for a tapped entry and stores it with the current city. Offline,
	 * only the name is saved. Online, a station becomes name + "{*" + label + "*#" + line names +
	 * "#}", so a type 1 station "A" with lines "1,2" gives "A{*地铁站*#1,2#}"; a landmark becomes
	 * name + "{*x,y*#" + detail + "#}".
	 */
	private void insertStaionHistory2DB(StationAbstract stat) {
		StringBuilder builder = new StringBuilder();
		if (stat instanceof Station) {
			Station station = (Station) stat;
			builder.append(station.mStationName);
			if (AbbusApplication.getInstance().getSearchModeManager()
			                .isOnline()) {
				if (station.getType() == 0) {
					builder.append("{*公交站*#");
				} else if (1 == station.getType()) {
					builder.append("{*地铁站*#");
				} else if (2 == station.getType()) {
					// Type 2 gets an empty label; a type outside 0 to 2 gets no opening marker,
					// but the line names and the closing marker are still appended.
					builder.append("{**#");
				}
				builder.append(station.getStationAllLineNames());
				builder.append("#}");
			}
		} else {

			// Any entry that is not a Station is treated as a landmark.
			StationList.LandMark landMark = (StationList.LandMark) stat;
			builder.append(landMark.name);
			
			if(AbbusApplication.getInstance()
                    .getSearchModeManager().isOnline()){
				builder.append("{*"+landMark.x+","+landMark.y
				                + "*#");
				builder.append(landMark.detail);
				builder.append("#}");
			}
		}

		AbbusApplication
		                .getInstance()
		                .getDbHelper()
		                .insertStationHistoryItem(
		                                builder.toString(),
		                                AbbusApplication.getInstance()
		                                                .getSettingsManager()
		                                                .getCity());
	}

	/**
	 * Builds the no-result message: the city is wrapped in "##" markers, and the same marker and a
	 * single colour span are passed to UIUtils.colorToText. For city "X" and query "abc" the raw
	 * text is 在 ##X## 未找到名称中包含 "abc" 相关站点或地址.
	 */
	private CharSequence getNoStationText() {
		String boldChar = "##";

		List<ForegroundColorSpan> colorSpanList = new ArrayList<ForegroundColorSpan>();
		String city=new StringBuilder(boldChar).append(AbbusApplication.getInstance()
                        .getSettingsManager().getCity()).append(boldChar).toString();
		ForegroundColorSpan span = new ForegroundColorSpan(0xff1f98d7);
		colorSpanList.add(span);
		CharSequence cs = UIUtils.colorToText(new StringBuilder("在 ").append(city)
		                .append(" 未找到名称中包含 \"").append(mStateHolder.query)
		                .append("\" 相关站点或地址").toString(),colorSpanList,boldChar);
		return cs;
	}

	private void clearLineEditorValue() {
		AbbusApplication.getInstance().getApplicationScopeStateManager()
		                .setStationEditorValue("");
	}
}
