/*
 * Shows the running hours of each subway line for the city passed in the intent extra "city".
 * onCreate reads the city, binds the views, installs an empty adapter and then starts a
 * QuerySubwayTextTask. The task listener shows a progress dialog and the list when the task
 * starts. When it ends, it either loads the result's linelist into the adapter or shows a toast
 * and the tap-to-reload view. A tap on that view runs the same query again.
 */
package com.draronia.abbus.subway;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.draronia.abbus.adaptor.BaseListAdapter;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.line.LineList;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.task.TaskListener;
import com.draronia.common.util.NotificationsUtil;

import java.util.List;

import junit.framework.Assert;

public class SubwayTextActivity extends SubwayBaseActivity {
	
	private String mCity;
	private SubwayTextAdapter mSubwayTextAdapter;
	private ListView mSubwayTextListView;
	private View mClickReloadView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subway_text);
		// Must run before initView, because setCityView reads mCity.
		initIntentData();
		findView();
		initView();
		// Runs last, because the task's completion writes into the adapter, which initView has
		// just created.
		exeQuerySubwayTextTask();
	}


	private void exeQuerySubwayTextTask() {
		QuerySubwayTextTask.QuerySubwayTextParams params = new QuerySubwayTextTask.QuerySubwayTextParams();
		params.mCity = mCity;
		new QuerySubwayTextTask(mQuerySubwayTextTaskListener,params).execute();
	}

	private void initIntentData() {
		mCity = getIntent().getStringExtra("city");
		// The junit assertion throws AssertionFailedError if the launching intent has no "city"
		// extra.
		Assert.assertNotNull(mCity);
	}
	
	
	@Override
	protected void findView() {
		super.findView();
		mSubwayTextListView = (ListView) findViewById(R.id.list_view);
		mClickReloadView = findViewById(R.id.click_to_reload);
	
	}
	
	private void initView() {
		setSubwayTitleView("地铁运营时间-");
		setCityView(mCity);
		initAndSetSubwayTextListAdapter();
		initClickReloadView();
	}


	private void initClickReloadView() {
		mClickReloadView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				exeQuerySubwayTextTask();
			}
		});
			
		
	}
	
	/**
	 * 去掉城市标记图标，隐藏地铁文字
	 */
	@Override
	protected void setSubwayTitleView(String subwayTitle) {
		super.setSubwayTitleView(subwayTitle);
		// mCityTv belongs to the base class; clearing all four compound drawables removes its city
		// marker icon.
		mCityTv.setCompoundDrawables(null, null, null, null);
		findViewById(R.id.subway_text).setVisibility(View.INVISIBLE);
		
	}
	
	private void initAndSetSubwayTextListAdapter() {
		// Starts with a null list; updateAdapterData later supplies the rows through setList.
		mSubwayTextAdapter = new SubwayTextAdapter(this,null);
		mSubwayTextListView.setAdapter(mSubwayTextAdapter);
	}
	
	private void refreshSubwayTextListView(){
		mSubwayTextAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Exactly one of the reload view and the list is visible after each call: true shows the
	 * reload view, false shows the list.
	 */
	private void showLoadFailedView(boolean show) {
		if (show) {
			mClickReloadView.setVisibility(View.VISIBLE);
			mSubwayTextListView.setVisibility(View.GONE);
		}else {
			mClickReloadView.setVisibility(View.GONE);
			mSubwayTextListView.setVisibility(View.VISIBLE);
		}		
	}
	
	private void updateAdapterData(LineList result) {
		// Replaces the adapter's list with the result's linelist; this is called only when the
		// task reported no exception.
		mSubwayTextAdapter.setList(result.linelist);
	}
	
	private class SubwayTextAdapter extends BaseListAdapter<LineList.BusLine>{

		public SubwayTextAdapter(Activity activity, List<LineList.BusLine> list) {
			super(activity, list);
		}

		/**
		 * Reuses convertView when it is given. Each row shows two directions: outbound as
		 * startTime-endTime and return as startTimeReturn-endTimeReturn. For example, startStation
		 * "A" with times "5:30" and "23:00" shows "A方向:" and "5:30-23:00".
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mActivity.getLayoutInflater().inflate(R.layout.list_item_subway_text, parent, false);
			}
			LineList.BusLine line = getItem(position);
			TextView lineName = (TextView) convertView.findViewById(R.id.line_name);
			lineName.setText(line.shortName);
			
			TextView startView = (TextView) convertView.findViewById(R.id.start);
			startView.setText(line.startStation+"方向:");
			TextView startTimeView = (TextView) convertView.findViewById(R.id.start_time);
			startTimeView.setText(line.startTime+"-"+line.endTime);
			
			TextView endView = (TextView) convertView.findViewById(R.id.end);
			endView.setText(line.endStation+"方向:");
			
			TextView endTimeView = (TextView) convertView.findViewById(R.id.end_time);
			endTimeView.setText(line.startTimeReturn+"-"+line.endTimeReturn);
			return convertView;
		}
		
	}
	
	private TaskListener<LineList> mQuerySubwayTextTaskListener = new TaskListener<LineList>() {
		
		// Holds the dialog from onTaskStart until onTaskComplete dismisses it.
		ProgressDialog mProgressDialog;
		
		@Override
		public void onTaskStart(TaskListener<LineList> listener) {
			mProgressDialog = UIUtils.showProgressDialog(SubwayTextActivity.this, R.string.loading, R.string.plear_wait,null);
			// Hides any earlier reload view so that a retry shows the list again.
			showLoadFailedView(false);
		}
		
		@Override
		public void onTaskComplete(TaskListener<LineList> listener,LineList result, Exception e) {
			// Dismissed on both the success path and the failure path.
			UIUtils.dismissProgressDialog(mProgressDialog);
			if (e != null) {
				dealQuerySubwayException(e);
			}else {
				updateAdapterData(result);
				refreshSubwayTextListView();
			}
			
		}

		protected void dealQuerySubwayException(Exception e) {
			NotificationsUtil.ToastReasonForFailure(AbbusApplication.getInstance(), e);
			showLoadFailedView(true);
		}
	};
	
	
}
