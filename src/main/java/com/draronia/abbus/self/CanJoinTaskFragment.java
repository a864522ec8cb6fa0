/*
 * Lists score tasks of type TYPE_CAMERA for the current city, page by page, under a fixed header.
 * The first page loads in onActivityCreated, and onLoad asks for the next page; reSet followed by
 * loadData restarts from page 1. Each fetch goes through getCanJoinTaskData, which cancels the
 * running GetCanJoinTask and starts another. ScoreTaskListener appends the results to the adapter
 * and updates mPage and mTotal. Tapping a row opens the detail screen through the hosting
 * activity.
 */
package com.draronia.abbus.self;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.task.TaskListener;
import com.draronia.common.util.Device;

import java.util.List;

public class CanJoinTaskFragment extends BaseScoreTaskFragment {

	private static final int TYPE_CAMERA = 1;// 拍摄任务
	private boolean isForceInvokLoading = true;
	private TaskAdapter mAdapter;
	private GetCanJoinTask canJoinTask;
	private boolean isLoading;
	/**
	 * Set by reSet so that the next loadData call refetches; otherwise loadData does nothing.
	 */
	private boolean isCutTabLoad = false;
	private boolean isNetWorkValid = false;

	public static CanJoinTaskFragment newInstance(Bundle bundle) {
		CanJoinTaskFragment fragment = new CanJoinTaskFragment();
		if (bundle != null) {
			fragment.setArguments(bundle);
		}
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getCanJoinTaskData(mPage);
	}

	public void loadData() {
		if (isCutTabLoad) {
			isCutTabLoad = false;
			getCanJoinTaskData(mPage);
		}
	};

	@Override
	public void ensureListView() {
		// The header is added before setAdapter, because ListView on older platform versions
		// rejects headers added after an adapter is set.
		addHeaderView();
		mAdapter = new TaskAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		View emptyView = root.findViewById(android.R.id.empty);
		emptyView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!isNetWorkValid) {
					isForceInvokLoading = true;
					getCanJoinTaskData(mPage);
				}
			}
		});
	}

	private void addHeaderView() {
		LinearLayout header = new LinearLayout(getActivity());
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
		header.setLayoutParams(params);
		mListView.addHeaderView(header);
		// Padding of 10 dp above and below, converted to pixels for this screen.
		header.setPadding(0, UIUtils.dpi2px(getActivity(), 10), 0,
				UIUtils.dpi2px(getActivity(), 10));
		TextView tv = new TextView(getActivity());
		tv.setBackgroundResource(R.drawable.bg_score_task_list_header);
		tv.setTextColor(Color.WHITE);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setText("拍站牌赢积分任务");
		header.addView(tv);
	}

	@Override
	public void onLoad() {
		// The page is bumped first and rolled back if no network was found, e.g. 2 becomes 3 and
		// returns to 2; a failed fetch is undone in onTaskComplete.
		if (!isLoading) {
			mPage++;
			getCanJoinTaskData(mPage);
			if (!isNetWorkValid) {
				mPage--;
			}
		}
	}

	// 处理用户点击加载对话框关闭按钮时
	protected void cancelDialogTask() {
		cancelTask();
	}

	private void getCanJoinTaskData(int page) {
		cancelTask();
		if (Device.isNetWorkValid()) {
			isNetWorkValid = true;
			// Here the dialog is shown before the task starts, and only for the first load after
			// isForceInvokLoading is set.
			if (isForceInvokLoading) {
				showDialog("加载中...");
				isForceInvokLoading = false;
			}
			String city = AbbusApplication.getInstance().getSettingsManager()
					.getCity();
			canJoinTask = new GetCanJoinTask(new ScoreTaskListener(),
					TYPE_CAMERA, city, page, PAGE_NUMBER);
			canJoinTask.execute();
		} else {
			isNetWorkValid = false;
			mListView.stopLoadMore();
			UIUtils.showShortToast(getActivity(), R.string.check_net_work);
			showEmptyOrNetError(false, true);
		}
	}

	private class ScoreTaskListener implements TaskListener<ScoreTaskList> {

		@Override
		public void onTaskStart(TaskListener<ScoreTaskList> taskListener) {
			isLoading = true;
		}

		@Override
		public void onTaskComplete(TaskListener<ScoreTaskList> taskListener,
				ScoreTaskList result, Exception ex) {
			mListView.stopLoadMore();
			dissmissDialog();
			// mPage follows the page the server reports; on failure the earlier increment is
			// undone.
			if (result != null && ex == null) {
				mTotal = result.getmTotal();
				mPage = result.getP();
				refreshUI(result.getScoreTaskModles());
			} else {
				mPage--;
			}
			isLoading = false;
			// Pull-to-load stops once the adapter holds mTotal rows; the empty message shows only
			// when no row is held.
			if (mAdapter.getCount() == mTotal) {
				mListView.setPullLoadEnable(false);
			}
			showEmptyOrNetError(true, mAdapter.getCount() == 0 ? true : false);
		}
	}

	private void cancelTask() {
		if (canJoinTask != null) {
			canJoinTask.cancel(true);
			canJoinTask = null;
		}
	}

	protected void refreshUI(List<ScoreTaskModle> scoreTaskModleList) {
		mAdapter.setData(scoreTaskModleList);
	}

	@Override
	public void onDestroy() {
		cancelTask();
		super.onDestroy();
	}

	@Override
	protected void ensureItemView(View view, TaskAdapter.ViewHolder viewHolde,
			ScoreTaskModle scoreTask) {
		TaskAdapter.ViewHolder holder = viewHolde;
		// Each recycled row gets the arrow icon and loses any background and state text before
		// binding.
		holder.tvTaskState.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.icon_journey_report_entrance_panel_arrow, 0);
		holder.tvTaskState.setBackgroundDrawable(null);
		holder.tvTaskState.setText("");
		holder.tvTaskName.setText(scoreTask.getTaskName());
		holder.tvTaskScore.setText("悬赏" + scoreTask.getTaskScore() + "积分");
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						ScoreTaskDetailActivity.class);
				intent.putExtra("score_task_data", scoreTask);
				intent.putExtra("isCanJoinTask", true);
				// Started through the activity, so the result with REQUEST_CODE arrives in the
				// activity's onActivityResult rather than in this fragment.
				getActivity().startActivityForResult(intent,
						BaseScoreTaskFragment.REQUEST_CODE);

			}
		});
	}

	/**
	 * Clears the rows and resets to page 1 without fetching; the fetch, with its dialog, waits for
	 * the next loadData call.
	 */
	public void reSet() {
		isForceInvokLoading = true;
		isCutTabLoad = true;
		mPage = 1;
		mAdapter.clear();
	}
}
