/*
 * Lists the buses passed in by intent so the user can pick one to start a journey report, and
 * shows an entrance panel for a saved report. StateHolder keeps the transfer station, bus list and
 * continue-report data, taken from a retained instance or built from the intent extras. Picking a
 * row hands that bus's name to JourneyReportHelper, whose callback opens JourneyReportActivity.
 * The panel is refreshed from settings in onResume and from a broadcast registered in onCreate and
 * unregistered in onDestroy.
 */
package com.draronia.abbus.communityreport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draronia.abbus.app.baseactivity.BaseActivity;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.journeyreport.ContinueJourneyReportData;
import com.draronia.abbus.journeyreport.GreenTripRecordActivity;
import com.draronia.abbus.journeyreport.JourneyReportActivity;
import com.draronia.abbus.journeyreport.JourneyReportData;
import com.draronia.abbus.journeyreport.JourneyReportHelper;
import com.draronia.abbus.transfer.TransferList;

import java.util.List;

/**
 * 选择要报道的公交线
 * 
 */
public class ChooseReportLineActivity extends BaseActivity {
	/**
	 * Intent extra key for the transfer station read in initStateHolder.
	 */
	public static final String EXTRA_TRANSFER_STATION = "EXTRA_TRANSFER_STATION";
	/**
	 * Intent extra key for the Parcelable bus list shown in the list view.
	 */
	public static final String EXTRA_BUS_LIST = "EXTRA_BUS_LIST";

	private LinearLayout mJourneyReportEntrancePanel;

	private RelativeLayout mNoChooseLinesRl;
	private LinearLayout mChooseLinesLl;

	private ListView mChooseReportLineLv;

	private ReportLineListViewAdapter mReportLineListViewAdapter;

	/**
	 * Holds everything the screen shows; ensureUi, the adapter and dealJourneyReport all read from
	 * it.
	 */
	private StateHolder mStateHolder;

	private TextView mJourneyReportLineTv;
	private TextView mJourneyReportRunningStateTv;
	private TextView mJourneyReportNextStationTv;
	private TextView mJourneyReportStateTv;

	/**
	 * Loaded from settings in each onResume and replaced by the refresh broadcast. When it is
	 * null, the panel's texts are left unchanged.
	 */
	private JourneyReportData mJourneyReportData;// 旅程报道保存数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_choose_report_line);
		setTitle(R.string.choose_journey_report_line);
		// Both branches of initStateHolder return true, so this path continues to the view setup.
		if (!initStateHolder()) {
			finish();
			return;
		}
		findView();
		ensureUi();
		// Paired with the unregisterReceiver in onDestroy; the action string must match the
		// sender's.
		registerReceiver(mJoureyReportReceiver, new IntentFilter(
				"ACTION_REFRESH_JOUREY_REPORT_DATA"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The data must be loaded first because ensureJourneyReportEntrancePanel reads
		// mJourneyReportData.
		getSaveJourneyReportData();
		ensureJourneyReportEntrancePanel();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mJoureyReportReceiver);
		super.onDestroy();
	}

	private boolean initStateHolder() {
		// A retained StateHolder from a previous instance is reused. Any other value, including
		// null, falls back to building state from the intent extras.
		Object retained = getLastNonConfigurationInstance();
		if (retained != null && retained instanceof StateHolder) {
			mStateHolder = (StateHolder) retained;
		} else {
			Intent intent = getIntent();
			mStateHolder = new StateHolder();
			mStateHolder.mTransferStation = intent
					.getStringExtra(EXTRA_TRANSFER_STATION);
			// Null when the extra is absent; ensureShowView and ensureUi treat null like an empty
			// list.
			mStateHolder.mBusList = intent
					.getParcelableArrayListExtra(EXTRA_BUS_LIST);
			mStateHolder.mContinueJourneyReportData = (ContinueJourneyReportData) intent
					.getParcelableExtra("EXTRA_CONTINUE_JOURNEY_REPORT_DATA");

		}
		return true;
	}

	private void findView() {
		mJourneyReportEntrancePanel = (LinearLayout) findViewById(R.id.journeyReportEntrancePanel);
		mJourneyReportLineTv = (TextView) findViewById(R.id.journeyReportLineTv);
		mJourneyReportRunningStateTv = (TextView) findViewById(R.id.runningStateTv);
		mJourneyReportNextStationTv = (TextView) findViewById(R.id.nextStationTv);
		mJourneyReportStateTv = (TextView) findViewById(R.id.journeyReportStateTv);

		mNoChooseLinesRl = (RelativeLayout) findViewById(R.id.noChooseLinesRl);
		mChooseLinesLl = (LinearLayout) findViewById(R.id.chooseLinesLl);

		mChooseReportLineLv = (ListView) findViewById(R.id.chooseReportLineLv);
	}

	private void ensureUi() {
		ensureShowView();
		// The adapter is only attached for a non-empty list, so its getCount never reads a null
		// mBusList.
		if (mStateHolder.mBusList != null && mStateHolder.mBusList.size() > 0) {
			ensureChooseTransferStationLvUi();
		}
	}

	/**
	 * 确保当前显示的view
	 */
	private void ensureShowView() {
		// Exactly one of the two panels is visible: the list for a non-empty bus list, the
		// placeholder otherwise.
		if (mStateHolder.mBusList != null && mStateHolder.mBusList.size() > 0) {
			mChooseLinesLl.setVisibility(View.VISIBLE);
			mNoChooseLinesRl.setVisibility(View.GONE);
		} else {
			mNoChooseLinesRl.setVisibility(View.VISIBLE);
			mChooseLinesLl.setVisibility(View.GONE);
		}
	}

	/**
	 * 获得保存的旅程报道数据
	 */
	private void getSaveJourneyReportData() {
		mJourneyReportData = AbbusApplication.getInstance()
				.getSettingsManager().getJourneyReportData();
	}

	/**
	 * 确保旅程报道入口
	 */
	private void ensureJourneyReportEntrancePanel() {
		// Visibility is decided by JourneyReportHelper alone, independent of whether
		// mJourneyReportData was loaded.
		if (JourneyReportHelper.isShowJourneyReportEntrancePanel()) {
			mJourneyReportEntrancePanel.setVisibility(View.VISIBLE);
		} else {
			mJourneyReportEntrancePanel.setVisibility(View.GONE);
		}
		// The listener reads the field at click time, so it acts on the newest data from onResume
		// or the broadcast.
		mJourneyReportEntrancePanel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A finished report opens the trip record. An unfinished one reopens the report
				// with the saved data and no continue data.
				if (mJourneyReportData.isFinish(ChooseReportLineActivity.this)) {// 报道完成

					gotoGreenTripRecordActivity();
				} else {
					gotoJoureyReportActivity(mJourneyReportData, null);
				}

			}
		});

		if (mJourneyReportData != null) {
			mJourneyReportLineTv.setText(mJourneyReportData.mBusLine
					.getSimpelName());

			// Shown as arrived when the user is at the next station, at the nearest station, or
			// the report is finished; otherwise as heading on.
			if (mJourneyReportData.mUserCurrentPosition
					.isArriveNextStation()
					|| mJourneyReportData.mUserCurrentPosition
							.isArriveNearestStation()
					|| mJourneyReportData.isFinish(this))
				mJourneyReportRunningStateTv.setText("已到达");
			else
				mJourneyReportRunningStateTv.setText("下站开往");

			// Station name: next station if arrived there, nearest station if arrived there,
			// otherwise the next station the bus is heading to.
			if (mJourneyReportData.mUserCurrentPosition
					.isArriveNextStation())
				mJourneyReportNextStationTv
						.setText(mJourneyReportData.mUserCurrentPosition.mNextStation.mStationName);
			else if (mJourneyReportData.mUserCurrentPosition
					.isArriveNearestStation())
				mJourneyReportNextStationTv
						.setText(mJourneyReportData.mUserCurrentPosition.mNearestStation.mStationName);
			else
				mJourneyReportNextStationTv
						.setText(mJourneyReportData.mUserCurrentPosition.mNextStation.mStationName);

			if (mJourneyReportData.isFinish(this)) {
				mJourneyReportStateTv.setText("报站结束");
			} else {
				mJourneyReportStateTv.setText("报站中");
			}
		}
	}

	private void gotoGreenTripRecordActivity() {
		Intent intent = new Intent(this, GreenTripRecordActivity.class);
		startActivity(intent);
	}

	private void ensureChooseTransferStationLvUi() {
		mReportLineListViewAdapter = new ReportLineListViewAdapter();
		mChooseReportLineLv.setAdapter(mReportLineListViewAdapter);

		mChooseReportLineLv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						dealJourneyReport(position);
					}
				});
	}

	/**
	 * Example: with 3 buses, position 2 passes the third bus's name. A position at or past the
	 * list size passes an empty line name.
	 */
	public void dealJourneyReport(int position) {
		String journeyReportLine = "";
		if (mStateHolder.mBusList.size() > position) {
			TransferList.Bus bus = mStateHolder.mBusList.get(position);
			journeyReportLine = bus.name;
		}
		// The helper gets the chosen line, transfer station and continue data, and reports back
		// through JourneyReportInitCallBack.
		JourneyReportHelper helper = new JourneyReportHelper(
				new JourneyReportInitCallBack(), this, journeyReportLine,
				mStateHolder.mTransferStation,
				mStateHolder.mContinueJourneyReportData);
		helper.dealJourneyReport();
	}

	/**
	 * 跳转到直接报道
	 * 
	 * @param journeyReportData
	 *            直接报道保存的数据
	 * @param continueJourneyReportData
	 *            上车时报道的数据
	 */
	private void gotoJoureyReportActivity(
			JourneyReportData journeyReportData,
			ContinueJourneyReportData continueJourneyReportData) {
		Intent it = new Intent(this, JourneyReportActivity.class);
		// Each extra is added only when non-null, so the report screen can tell which of the two
		// it was given.
		if (journeyReportData != null) {
			it.putExtra("EXTRA_JOURNEY_REPORT_DATA",
					journeyReportData);
		}
		if (continueJourneyReportData != null) {
			it.putExtra(
					"EXTRA_CONTINUE_JOURNEY_REPORT_DATA",
					continueJourneyReportData);
		}
		startActivity(it);
	}

	/**
	 * Plain holder for the screen's input so it can be passed to a new instance as one object.
	 */
	public static class StateHolder {
		public String mTransferStation;
		public List<TransferList.Bus> mBusList;
		public ContinueJourneyReportData mContinueJourneyReportData;
	}

	/**
	 * Each row shows the bus's abbrName and direction, reusing convertView when the list supplies
	 * one.
	 */
	private class ReportLineListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mStateHolder.mBusList.size();
		}

		@Override
		public Object getItem(int position) {
			return mStateHolder.mBusList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.list_item_choose_report_line, parent, false);
			}
			TransferList.Bus bus = (TransferList.Bus) getItem(position);

			TextView reportLineTv = (TextView) convertView
					.findViewById(R.id.reportLineTv);
			reportLineTv.setText(bus.abbrName);

			TextView reportLineDirectionTv = (TextView) convertView
					.findViewById(R.id.reportLineDirectionTv);
			reportLineDirectionTv.setText(bus.getDirection());

			return convertView;
		}
	}

	/**
	 * 旅程报道接口回调
	 */
	private class JourneyReportInitCallBack implements
			JourneyReportHelper.Callback {

		/**
		 * Forwards both objects unchanged; gotoJoureyReportActivity drops whichever is null.
		 */
		@Override
		public void onCallBack(JourneyReportData journeyReportData,
				ContinueJourneyReportData continueJourneyReportData) {
			gotoJoureyReportActivity(journeyReportData,
					continueJourneyReportData);
		}
	}

	/**
	 * Broadcasts without the journey-report extra are ignored, so the current panel data is kept.
	 */
	private BroadcastReceiver mJoureyReportReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			JourneyReportData joureyReportData = (JourneyReportData) intent
					.getParcelableExtra("EXTRA_JOURNEY_REPORT_DATA");
			if (joureyReportData != null) {
				mJourneyReportData = joureyReportData;
				ensureJourneyReportEntrancePanel();
			}
		}
	};

}
