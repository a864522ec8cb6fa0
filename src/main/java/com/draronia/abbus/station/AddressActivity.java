/*
 * Shows the stations found around a landmark, passed in the launching intent under "LandMark", as
 * a subway list and a bus list. onCreate reads the landmark, binds the views, wires the start and
 * end buttons and an optional map button, then runs a StationSearchTask with the landmark's name
 * and its "x,y" position. The task's listener then does one of two things. On success it fills
 * both lists from the shared mStationList and records the landmark in the station history
 * database; otherwise it shows the no-data layout. The result list holds subway stations first, so
 * its first subwayListCount entries feed the subway list and the rest feed the bus list.
 */
package com.draronia.abbus.station;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draronia.abbus.app.baseactivity.BaseActivity;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.Commu;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.transfer.TransferTab;
import com.draronia.abbus.util.NumberUtils;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.task.ProgressDialogTaskListener;
import com.draronia.common.widget.BaseGroupAdapter;
import com.draronia.common.widget.LinearAdapterView;
import com.draronia.common.widget.OnActionClickListener;
import com.eltanix.ui.QianyuUICommon;

import java.util.ArrayList;
import java.util.List;

public class AddressActivity extends BaseActivity implements View.OnClickListener {

	public static final String STATION_NEED_RESULT = "com.draronia.abbusV2.STATION_NEED_RESULT";

	public static final String LOC_TEXT = "当前位置";
	/**
	 * Landmark from the intent. startSearch, the map button and both transfer handlers dereference
	 * it, so the intent must carry one.
	 */
	private StationList.LandMark mLandMark;
	private String mTitle;
	private TextView tvTitle;

	private NearbyListAdapter nListAdapterBus;
	private LinearAdapterView mListView_text_bus;
	private NearbyListAdapter nListAdapterSubway;
	private LinearAdapterView mListView_text_subway;

	private TextView startStaion;

	private TextView endStaion;

	private LinearLayout subwayStationLayout;

	private LinearLayout noStationDataLayout;

	/**
	 * Set only when a search succeeds with at least one station. It stays null after a failed or
	 * empty search, yet the map button still passes it on.
	 */
	private StationList mStationList;

	private StationSearchTask mStationListTask;
	/**
	 * Never reassigned in this class, so its trimmed value stays empty and getView always fills in
	 * the line-names column.
	 */
	private String bottomSearchStr = "";
	private LinearLayout station_staitonLl;
	private TextView distance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		// The order matters: initData sets mTitle before ensureUi shows it, and findView must bind
		// the views before ensureUi attaches listeners and before a search result toggles the
		// layouts.
		initData();
		findView();
		ensureUi();
		startSearch();
	}

	/**
	 * With no intent or no landmark extra, mLandMark and mTitle both stay null.
	 */
	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			this.mLandMark = intent.getParcelableExtra("LandMark");
			if (mLandMark != null) {
				mTitle = mLandMark.name;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void findView() {
		mListView_text_bus = (LinearAdapterView) findViewById(R.id.listView_text_bus);
		mListView_text_subway = (LinearAdapterView) findViewById(R.id.listView_text_subway);
		tvTitle = (TextView) findViewById(R.id.actionbar_title);
		startStaion = (TextView) findViewById(R.id.start_station_set);
		endStaion = (TextView) findViewById(R.id.end_station_set);
		subwayStationLayout = (LinearLayout) findViewById(R.id.subway_staitonLl);
		station_staitonLl = (LinearLayout) findViewById(R.id.station_staitonLl);
		noStationDataLayout = (LinearLayout) findViewById(R.id.no_data_viewLl);
		// Starts in the has-data state; dealRequestfail flips both layouts if the search finds
		// nothing.
		subwayStationLayout.setVisibility(View.VISIBLE);
		noStationDataLayout.setVisibility(View.GONE);
		distance = (TextView) findViewById(R.id.distance_text);
	}

	private void ensureUi() {
		tvTitle.setText(mTitle);
		ensureRightButton();
		startStaion.setOnClickListener(this);
		endStaion.setOnClickListener(this);
	}

	/**
	 * The map button and its action listener are set only when the current city supports
	 * coordinates, so without that support the map screen can't be reached from here.
	 */
	private void ensureRightButton() {
		if (isCityHasCoor()) {
			addActionBarButton("map", R.drawable.ic_map, R.string.map);
			setOnActionClickListener(mOnActionClickListener);
		}
	}

	// 当前的所选城市是否支持地图
	private boolean isCityHasCoor() {
		return AbbusApplication.getInstance().getCityManager().isUserSetCityHasCoor();
	}

	/**
	 * The location argument is the landmark's x and y joined by a comma, e.g. x 120.1 and y 30.2
	 * give "120.1,30.2".
	 */
	private void startSearch() {
		mStationListTask = new StationSearchTask(
				new StationSearchTaskListener(this, R.string.search_station, R.string.loading),
				AbbusApplication.getInstance().getSettingsManager().getCity(), mLandMark.name,
				1, 0, 1, new StringBuilder(String.valueOf(mLandMark.x)).append(",").append(mLandMark.y).toString());
		mStationListTask.execute();
	}

	/**
	 * Receives the search result; when its progress dialog is cancelled, onCancel finishes the
	 * activity, so backing out of the search also leaves this screen.
	 */
	class StationSearchTaskListener extends ProgressDialogTaskListener<StationSearchResult> {

		public StationSearchTaskListener(Activity act, int titleId, int messageId) {
			super(act, titleId, messageId);
		}

		@Override
		protected void processResult(StationSearchResult result) {
			// An HTTP success still counts as a failure when the data is null or has no stations,
			// so only a non-empty list reaches mStationList and the history.
			if (result.mHttpResult.isSuccess()) {
				if (result.mData == null || result.mData.stationlist.size() <= 0) {
					dealRequestfail();
				}else {
					mStationList = result.mData;
					dealRequestSuccess(mStationList);
				}

			} else {
				dealRequestfail();
			}
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			finish();
		}
	}

	/**
	 * Reached only after a successful, non-empty search, so the history records landmarks that
	 * produced stations.
	 */
	public void dealRequestSuccess(StationList stationListOnline) {
		ensureTextShow(stationListOnline);
		// 保存到DB
		insertStaionHistory2DB(mLandMark);
	}

	/**
	 * Hides the subway section and shows the no-data layout; the bus section station_staitonLl
	 * keeps its visibility.
	 */
	private void dealRequestfail() {
				subwayStationLayout.setVisibility(View.GONE);
				noStationDataLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds the history text as the landmark name alone when offline, or as name{*x,y*#detail#}
	 * in online mode. For example, name A, x 1, y 2 and detail D give "A{*1,2*#D#}". The text is
	 * stored together with the current city.
	 */
	private void insertStaionHistory2DB(StationAbstract stat) {
		StringBuilder sb = new StringBuilder();
		if (stat instanceof StationList.LandMark) {
			StationList.LandMark tmpLandMark = (StationList.LandMark) stat;
			sb.append(tmpLandMark.name);
			if (AbbusApplication.getInstance().getSearchModeManager().isOnline()) {
				sb.append("{*" + tmpLandMark.x + "," + tmpLandMark.y + "*#");
				sb.append(tmpLandMark.detail);
				sb.append("#}");
			}
		}
		// 存放到DB
		AbbusApplication
		.getInstance()
		.getDbHelper()
		.insertStationHistoryItem(sb.toString(),
				AbbusApplication.getInstance().getSettingsManager().getCity());
	}

	/**
	 * Bus rows follow the subway entries in the full list, so the row position is offset by
	 * subwayListCount; e.g. with 3 subway stations, bus row 0 opens index 3.
	 */
	private AdapterView.OnItemClickListener mOnItemBusClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			gotoStationDetailActivity(position + mStationList.subwayListCount);
		}
	};

	/**
	 * Subway rows are the first entries of the full list, so the row position is already the
	 * full-list index.
	 */
	private AdapterView.OnItemClickListener mOnItemSubwayClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			gotoStationDetailActivity(position);
		}
	};

	/**
	 * StationDetailActivity receives the whole list plus an index into it rather than a single
	 * station, which is why the row listeners translate positions.
	 */
	private void gotoStationDetailActivity(int index) {
		Intent intent = new Intent(this, StationDetailActivity.class);
		intent.putExtra("com.draronia.abbusV2.STATION_INDEX", index);
		intent.putExtra("com.draronia.abbusV2.STATION_LIST", mStationList);
		startActivity(intent);
	}

	private void ensureTextShow(StationList stationList) {
		setSubwayList(stationList);
		setBusList(stationList);
	}

	/**
	 * Hides the bus section when count is zero or less. Only the first call builds the adapter
	 * from the slice after subwayListCount; later calls only notify the adapter and keep the rows
	 * copied on that first call.
	 */
	private void setBusList(StationList stationList) {
		if (stationList == null || stationList.count <= 0) {
			station_staitonLl.setVisibility(View.GONE);
		}else {
			if (nListAdapterBus == null) {
				nListAdapterBus = new NearbyListAdapter(this);
				nListAdapterBus.refresh(stationList.stationlist.subList(stationList.subwayListCount,
						stationList.stationlist.size()));
				UIUtils.setupLinearAdapterViewAdapter(mListView_text_bus, nListAdapterBus,
						mOnItemBusClickListener);
			} else {
				nListAdapterBus.notifyDataSetChanged();
			}

		}
	}

	/**
	 * subList(0, subwayListCount) requires subwayListCount to be no larger than the list size,
	 * otherwise subList throws IndexOutOfBoundsException; as with the bus list, only the first
	 * call copies rows.
	 */
	private void setSubwayList(StationList stationList) {
		if (stationList == null || stationList.subwayListCount <= 0) {
			subwayStationLayout.setVisibility(View.GONE);
		} else {
			if (nListAdapterSubway == null) {
				nListAdapterSubway = new NearbyListAdapter(this);
				nListAdapterSubway.refresh(stationList.stationlist.subList(0,
						stationList.subwayListCount));
				UIUtils.setupLinearAdapterViewAdapter(mListView_text_subway, nListAdapterSubway,
						mOnItemSubwayClickListener);
			} else {
				nListAdapterSubway.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Its mStationList field shadows the activity's field of the same name; inside this class it
	 * means this adapter's own copy of the rows.
	 */
	class NearbyListAdapter extends BaseGroupAdapter<Station> {

		private ArrayList<Station> mStationList = new ArrayList<Station>();
		private Context ctx;

		public NearbyListAdapter(Context context) {
			super(context);
			this.ctx = context;
		}

		/**
		 * The rows are copied because callers pass subList views of the activity's result list,
		 * and setGroup then receives the copy.
		 */
		public void refresh(List<Station> list) {
			mStationList.clear();
			mStationList.addAll(list);
			setGroup(mStationList);
			notifyDataSetChanged();
		}

		/**
		 * Each row view keeps a ViewHolder as its tag, so a reused convertView skips inflation and
		 * only rebinds the four TextViews.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Station stationInfo = mStationList.get(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(ctx).inflate(
						R.layout.panel_station_address_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tvStationName.setText(stationInfo.mStationName);
			// A type other than 0 (bus) or 1 (subway) leaves the type text as the row view already
			// had it.
			if (stationInfo.getType() == 0) {
				holder.tvStationType.setText("-公交站");
			} else if (stationInfo.getType() == 1) {
				holder.tvStationType.setText("-地铁站");
			}
			// mStatDist must parse as a float: Float.parseFloat throws NumberFormatException on
			// other text and NullPointerException on null.
			float distance = Float.parseFloat(stationInfo.mStatDist);
			String disString = NumberUtils.formatMeterToKilo2(distance);
			holder.tvStationMeter.setText(disString);
			if (TextUtils.isEmpty(bottomSearchStr.trim())) {
				holder.tvNearbyStation.setText(stationInfo.getStationAllLineNames());
			}
			return convertView;
		}

		private class ViewHolder {
			TextView tvStationName;
			TextView tvStationType;
			TextView tvStationMeter;
			TextView tvNearbyStation;

			public ViewHolder(View convertView) {
				tvStationMeter = (TextView) convertView.findViewById(R.id.tv_item_station_meter);
				tvStationName = (TextView) convertView.findViewById(R.id.tv_item_station_name);
				tvStationType = (TextView) convertView.findViewById(R.id.tv_item_station_type);
				tvNearbyStation = (TextView) convertView.findViewById(R.id.tv_item_nearby_station);
			}
		}
	}

	class StationInfo {
		public float mBearing;
		public float mDistance;
	}

	/**
	 * Opens the map only when both landmark coordinates are non-empty, otherwise it shows a toast;
	 * mStationList may still be null here, which AddressMapActivity treats as an empty station
	 * list.
	 */
	private OnActionClickListener mOnActionClickListener = new OnActionClickListener() {

		@Override
		public void onClickAction(String action, int index) {
			if ("map".equals(action)) {
				if (!TextUtils.isEmpty(mLandMark.x) && !TextUtils.isEmpty(mLandMark.y)) {
					Intent intent = new Intent(AddressActivity.this, AddressMapActivity.class);
					intent.putExtra(AddressMapActivity.STAIONLIST,mStationList);
					intent.putExtra(AddressMapActivity.LANDMARK,mLandMark);
					intent.putExtra(AddressMapActivity.TITLE,mTitle);
					startActivity(intent);
				}else {
					UIUtils.showShortToast(AddressActivity.this, R.string.station_xy_emtpy);
				}
			} 
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK && resultCode != QianyuUICommon.SR_RESULT_OK) {
		}
	}

	/**
	 * Wraps the landmark as a type-2 Station, with "x,y" coordinates and its detail as line info,
	 * and sends it to TransferTab under extra_set_start, tagged as coming from station detail.
	 */
	private void rebackToTansferTabAndSetStart() {
		Station station = new Station(); 
		station.mStationName = mLandMark.name;
		station.xy = new StringBuilder(String.valueOf(mLandMark.x)).append(",").append(mLandMark.y).toString();
		station.setType(2);
		station.mStationLineInfo = mLandMark.detail;
		Commu commu = new Commu();
		Bundle args = new Bundle();
		args.putString("EXTRA_FROM","FROM_STATION_DETAIL");
		args.putParcelable("extra_set_start", station);
		commu.goTo(this, TransferTab.class.getName(), args);
	}
	
	/**
	 * Same as the start variant except that the station goes under extra_set_end.
	 */
	private void rebackToTansferTabAndSetEnd() {
		Station station = new Station(); 
		station.mStationName = mLandMark.name;
		station.xy = new StringBuilder(String.valueOf(mLandMark.x)).append(",").append(mLandMark.y).toString();
		station.setType(2);
		station.mStationLineInfo = mLandMark.detail;
		Commu commu = new Commu();
		Bundle args = new Bundle();
		args.putString("EXTRA_FROM","FROM_STATION_DETAIL");
		args.putParcelable("extra_set_end", station);
		commu.goTo(this, TransferTab.class.getName(), args);
	}
	public static final int REQUEST_VOICE_CODE = 300;

	/**
	 * Only the start and end buttons are registered with this listener, in ensureUi.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start_station_set:
			rebackToTansferTabAndSetStart();
			break;
		case R.id.end_station_set: 
			rebackToTansferTabAndSetEnd();
			break;
		default:
			break;
		}
	}

}
