/*
 * Shows the transfer plans between a start and an end point held by the application object, and
 * lets the user re-sort them, open one plan or switch to a real-time bus station query. onCreate
 * takes the plans from the retained StateHolder after a configuration change, or else from the
 * application's TransferListData, and ensureUi then fills the header, sort buttons, list and
 * drawer. Picking a sort order stores it and runs SearchTask, whose result replaces the data in
 * both StateHolder and the application and redraws through ensureUi. The indirect search runs
 * BusstatTask, which opens BusstatActivity and then finishes this screen. Both tasks share one
 * progress dialog, shown before the query and dismissed on completion or cancel.
 */
package com.draronia.abbus.bus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.draronia.abbus.types.BusstatResult;
import com.draronia.abbus.types.TransferListData;
import com.draronia.abbus.types.TransferListResult;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.util.NotificationsUtil;
import com.draronia.common.widget.BaseGroupAdapter;

/*
 * 换乘列表
 */
public class TransferListActivity extends Activity implements
		RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener {
	public final static String TAG = "TransferListActivity";

	/**
	 * 从公交车实时返回换乘列表的标识，返回时要退出Activity
	 */
	public final static String FROM_BUSSTAT = "com.draronia.abbusV2.FROM_BUSSTAT";

	/**
	 * Application object holding the current plan data, the saved sort order, drawer state and
	 * search type, and the client both tasks query through.
	 */
	private Abbus mApp;

	// 查询
	private StateHolder mStateHolder;
	/**
	 * One dialog reused by both tasks; it is created in onCreate, before any task can be started.
	 */
	private ProgressDialog mProgressDialog;
	// 适配器
	private TransferListAdapter mListAdapter;
	/**
	 * Set from the FROM_BUSSTAT extra; when true, the indirect search just closes this screen
	 * instead of querying again.
	 */
	private boolean mFromBusstat = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_transfer_list);
		mProgressDialog = new ProgressDialog(this);
		mApp = (Abbus) getApplication();
		// After a rotation the retained StateHolder is reused, so the list is shown again without
		// a network query.
		Object retained = getLastNonConfigurationInstance();
		if (retained != null && retained instanceof StateHolder) {
			mStateHolder = (StateHolder) retained;
		} else {
			TransferListData data = mApp.getTransferListData();
			// Without both endpoint names there is nothing to list; the return keeps ensureUi from
			// running while mStateHolder is still null.
			if (TextUtils.isEmpty(data.start) || TextUtils.isEmpty(data.end)) {
				UIUtils.showLongToast(this, R.string.no_result);
				finish();
				return;
			}
			mStateHolder = new StateHolder();
			mStateHolder.data = data;
			mStateHolder.start = data.start;
			mStateHolder.end = data.end;
			mStateHolder.startxy = data.startXy;
			mStateHolder.endxy = data.endXy;
		}

		// getExtras returns null when the intent carries no extras, so it is checked before the
		// flag is read.
		if (getIntent().getExtras() != null
				&& getIntent().getExtras().getBoolean(
						TransferListActivity.FROM_BUSSTAT)) {
			mFromBusstat = true;
		}

		ensureUi();
	}

	/**
	 * Redraws every part from mStateHolder.data; it runs again after each successful re-sort, so
	 * each listener is detached before its widget is set.
	 */
	private void ensureUi() {

		// 显示起终点及换乘方案数
		TextView tv = (TextView) findViewById(R.id.transfer_hint);
		UIUtils.setTransferListTitle(this, tv, mStateHolder.start,
				mStateHolder.end, mStateHolder.data.count);

		View v = findViewById(R.id.body);
		// With a count of zero or less only the title stays; the list, sort buttons and drawer are
		// hidden.
		if (mStateHolder.data.count <= 0) {
			v.setVisibility(View.GONE);
		} else {
			v.setVisibility(View.VISIBLE);

			// 按保存的排序方式选中，选中时不触发新搜索
			int sort_type = mApp.getTransferSearchSort();
			RadioGroup rg = (RadioGroup) findViewById(R.id.rg_sort);

			// Because the listener is detached here, the redraw that follows a successful
			// SearchTask cannot start yet another search. Example: a saved sort of 3 silently
			// checks rb_time; a value outside 0 to 5 leaves the group unchanged.
			rg.setOnCheckedChangeListener(null);
			switch (sort_type) {
			case 0:
				rg.check(R.id.rb_composite);
				break;
			case 1:
				rg.check(R.id.rb_transfer);
				break;
			case 2:
				rg.check(R.id.rb_foot);
				break;
			case 3:
				rg.check(R.id.rb_time);
				break;
			case 4:
				rg.check(R.id.rb_distance);
				break;
			case 5:
				rg.check(R.id.rb_subway);
				break;
			default:
				break;
			}
			rg.setOnCheckedChangeListener(this);

			// A new adapter is made on each redraw so it holds the current transferList.
			mListAdapter = new TransferListAdapter(this);
			mListAdapter.setGroup(mStateHolder.data.transferList);
			ListView listView = (ListView) findViewById(R.id.listView);
			UIUtils.setupListViewAdapter(listView, mListAdapter,
					new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> adapter, View view,
								int position, long arg3) {
							TransferListData.BusClusterData obj = (TransferListData.BusClusterData) mListAdapter
									.getItem(position);
							if (obj != null) {

								Intent intent = new Intent(
										TransferListActivity.this,
										TransferDetailActivity.class);
								// The clicked position is sent as the plan index together with
								// both endpoint names.
								intent.putExtra(
										"com.draronia.abbusV2.TRANSFER_INDEX",
										position);

								// 返回时重新查询需要
								intent.putExtra(
										"com.draronia.abbusV2.TRANSFER_START",
										mStateHolder.start);
								intent.putExtra(
										"com.draronia.abbusV2.TRANSFER_END",
										mStateHolder.end);

								startActivity(intent);
							}
						}
					});

			View drawer_body = findViewById(R.id.drawer_body);
			// Drawer visibility and checkbox come from the same saved flag; the listener is off
			// while setting, or the toggle handler would flip the visibility just set.
			drawer_body.setVisibility(mApp.isTransferListDrawerOpen() ? View.VISIBLE
					: View.GONE);
			CompoundButton cb = (CompoundButton) findViewById(R.id.drawer);
			cb.setOnCheckedChangeListener(null);
			cb.setChecked(mApp.isTransferListDrawerOpen());
			cb.setOnCheckedChangeListener(this);

			// 是否使用间接搜索
			CompoundButton cb1 = (CompoundButton) findViewById(R.id.use_indirect_search);
			cb1.setOnCheckedChangeListener(null);
			// Checked only when the stored search type is 1.
			cb1.setChecked(mApp.getTransferSearchType() == 1);
			cb1.setOnCheckedChangeListener(this);
		}
	}

	/*
	 * 用户点击“间接搜索”，按起终点查询公交实时信息。
	 */
	public void onIndirectSearchClick(View view) {

		// 从车站页面进入时，直接返回上一页
		if (mFromBusstat) {
			finish();
			return;
		}

		String statName = mStateHolder.start;
		String endName = mStateHolder.end;
		String startxy = mStateHolder.startxy;
		String endxy = mStateHolder.endxy;

		// The fifth argument is a log tag passed through to getBusstat.
		new BusstatTask().execute(statName, endName, startxy, endxy,
				"transferlist|indirect");
	}

	/*
	 * 切换换乘说明的显示。
	 */
	public void onQuestionClick(View view) {
		View v = findViewById(R.id.transfer_search_explain);
		if (v.getVisibility() == View.GONE) {
			v.setVisibility(View.VISIBLE);
		} else {
			v.setVisibility(View.GONE);
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Returned to onCreate through getLastNonConfigurationInstance after a configuration
		// change.
		return mStateHolder;
	}

	/**
	 * 封装了UI线程的状态持有者。
	 */
	private static class StateHolder {
		/**
		 * Coordinate strings startxy and endxy go to both queries; SearchTask turns an empty one
		 * into null, BusstatTask passes it as is.
		 */
		public TransferListData data;
		public String start;
		public String end;
		public String startxy;
		public String endxy;
	}

	private class SearchTask extends
			AsyncTask<String, Void, TransferListResult> {
		/**
		 * Set when the query throws; onTaskComplete reports it when the result is null.
		 */
		private Exception mReason;

		@Override
		protected void onPreExecute() {
			UIUtils.showProgressDialog(
					mProgressDialog,
					getResources().getString(R.string.search_transfer),
					getResources().getString(R.string.loading));
		}

		@Override
		protected TransferListResult doInBackground(String... params) {
			try {
				String startxy = params[2];
				String endxy = params[3];
				// An empty coordinate becomes null before the query.
				if (startxy.length() == 0) {
					startxy = null;
				}
				if (endxy.length() == 0) {
					endxy = null;
				}
				// The sort order is read from the application, where onCheckedChanged stored it
				// just before starting this task.
				TransferListResult ret = mApp.app.getTransferList(
						mApp.getCity(), params[0], params[1], startxy, endxy,
						mApp.getTransferSearchSort(),
						params[4]/* logParameter */);
				return ret;
			} catch (Exception e) {
				mReason = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(TransferListResult result) {
			// Runs on the UI thread; the TransferListResult overload of onTaskComplete is chosen
			// by the result type.
			TransferListActivity.this.onTaskComplete(result, mReason);
		}

		@Override
		protected void onCancelled() {
			// On cancel only the dialog is dismissed; no completion handler runs.
			super.onCancelled();
			UIUtils.dismissProgressDialog(mProgressDialog);
		}
	}

	/*
	 * 查询公交实时信息
	 */
	private class BusstatTask extends AsyncTask<String, Void, BusstatResult> {
		private Exception mReason;

		@Override
		protected void onPreExecute() {
			UIUtils.showProgressDialog(mProgressDialog,
					R.string.search_transfer, R.string.loading);
		}

		@Override
		protected BusstatResult doInBackground(String... params) {

			try {
				Abbus abbus = (Abbus) getApplication();
				BusstatResult result = abbus.app.getBusstat(abbus.getCity(),
						params[0], params[1], params[2], params[3], params[4]);
				return result;
			} catch (Exception e) {
				mReason = e;
			}

			return null;
		}

		@Override
		protected void onPostExecute(BusstatResult result) {
			TransferListActivity.this.onTaskComplete(result, mReason);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			UIUtils.dismissProgressDialog(mProgressDialog);
		}
	}

	/**
	 * 换乘结果列表的适配器
	 */
	private class TransferListAdapter extends
			BaseGroupAdapter<TransferListData.BusClusterData> {
		public TransferListAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.list_item_transfer, null);
			}

			TransferListData.BusClusterData cluster = (TransferListData.BusClusterData) getItem(position);
			TextView v = (TextView) convertView
					.findViewById(R.id.transfer_title);
			UIUtils.setTransferListItemTitle(TransferListActivity.this, v,
					cluster);
			v = (TextView) convertView.findViewById(R.id.transfer_subtitle);
			UIUtils.setTransferListItemSubtitle(TransferListActivity.this, v,
					cluster);
			UIUtils.setListItemBackground(TransferListActivity.this,
					convertView, position);
			return convertView;
		}
	}

	/**
	 * A status other than 200 or 0 counts as a server error and its message is shown; otherwise
	 * the result is stored in the application and BusstatActivity is started. In every case,
	 * failure included, the dialog is dismissed and this screen finishes.
	 */
	private void onTaskComplete(BusstatResult result, Exception ex) {
		if (result != null) {

			if (result.mHttpResult.getStat() != 200
					&& result.mHttpResult.getStat() != 0) {
				Toast.makeText(this, result.mHttpResult.getMessage(),
						Toast.LENGTH_LONG).show();

			} else {
				mApp.setBusstatResult(result);
				Intent intent = new Intent(this, BusstatActivity.class);
				startActivity(intent);
			}
		} else {
			NotificationsUtil.ToastReasonForFailure(this, ex);
		}
		UIUtils.dismissProgressDialog(mProgressDialog);

		finish();
	}

	/**
	 * On success the data is replaced in both the holder and the application, so a rotation or a
	 * later screen sees the new order, then the screen redraws. Unlike the bus station path, this
	 * screen stays open on failure.
	 */
	private void onTaskComplete(TransferListResult result, Exception ex) {
		if (result != null) {

			if (result.mHttpResult.getStat() != 200
					&& result.mHttpResult.getStat() != 0) {
				Toast.makeText(this, result.mHttpResult.getMessage(),
						Toast.LENGTH_LONG).show();

			} else {
				Abbus abbus = (Abbus) getApplication();
				mStateHolder.data = result.mData;
				abbus.setTransferListData(result.mData);
				ensureUi();
			}
		} else {
			NotificationsUtil.ToastReasonForFailure(this, ex);
		}
		UIUtils.dismissProgressDialog(mProgressDialog);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// An unknown id falls back to 0, the composite order.
		int sort_type = 0;
		switch (checkedId) {
		case R.id.rb_composite:
			sort_type = 0;
			break;
		case R.id.rb_transfer:
			sort_type = 1;
			break;
		case R.id.rb_foot:
			sort_type = 2;
			break;
		case R.id.rb_time:
			sort_type = 3;
			break;
		case R.id.rb_distance:
			sort_type = 4;
			break;
		case R.id.rb_subway:
			sort_type = 5;
			break;
		default:
			break;
		}

		// Saved first because SearchTask reads the sort from the application, not from its
		// parameters. Example: rb_foot stores 2, then the list is queried again.
		mApp.setTransferSearchSort(sort_type);
		new SearchTask().execute(mStateHolder.start, mStateHolder.end,
				mStateHolder.startxy, mStateHolder.endxy,
				"transferlist|switch");

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Visibility is toggled from its current state rather than from isChecked; the two stay in
		// step because ensureUi sets both from the same flag.
		if (buttonView.getId() == R.id.drawer) {
			View drawer_body = findViewById(R.id.drawer_body);
			if (drawer_body.getVisibility() == View.GONE) {
				drawer_body.setVisibility(View.VISIBLE);
			} else {
				drawer_body.setVisibility(View.GONE);
			}
			mApp.setTransferListDrawerOpen(isChecked);
		} else if (buttonView.getId() == R.id.use_indirect_search) {
			// 1 marks indirect search, 0 direct; ensureUi checks the box only for 1.
			if (isChecked) {
				mApp.setTransferSearchType(1);
			} else {
				mApp.setTransferSearchType(0);
			}
		}
	}

}
