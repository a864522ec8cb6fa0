/*
 * Base list fragment for the score-task tabs: it builds the load-more list, the empty/error label
 * and a cancelable loading dialog, and leaves paging and row binding to subclasses. onCreateView
 * inflates the panel, routes load-more to onLoad and builds the dialog. Only then does it call
 * ensureListView, so subclasses can already use root and mListView there. TaskAdapter keeps the
 * rows gathered so far and calls ensureItemView for each one.
 */
package com.draronia.abbus.self;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draronia.abbus.bus.R;
import com.draronia.common.util.Device;
import com.draronia.common.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseScoreTaskFragment extends ListFragment {

	TextView tvEmpty;
	Dialog mDialog;
	View root;
	TextView tvLoadMsg;
	protected LoadMoreListView mListView;
	/**
	 * Current page, starting at 1; subclasses bump it for load-more and overwrite it from server
	 * results.
	 */
	protected int mPage = 1;
	protected int mTotal;
	/**
	 * Page size sent with list requests.
	 */
	protected  static final int PAGE_NUMBER = 10;
	/**
	 * Request code used when the detail screen is started with startActivityForResult.
	 */
	public static final int REQUEST_CODE = 10;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return getContentView(container);
	}

	@Override
	public void onDestroyView() {
		// A showing dialog is dismissed together with the view, so it does not outlive the
		// fragment's window.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		super.onDestroyView();
	}

	private View getContentView(ViewGroup container) {
		root = LayoutInflater.from(getActivity()).inflate(
				R.layout.panel_score_task_fragment_listview, container, false);
		mListView = (LoadMoreListView) root.findViewById(android.R.id.list);
		tvEmpty = (TextView) root.findViewById(R.id.tv_empty);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(new LoadMoreListView.IXListViewListener() {
			public void onLoadMore() {
				onLoad();
			}
		});
		initDialog();
		ensureListView();
		return root;
	}

	protected abstract void ensureListView() ;
	protected abstract void onLoad();

	/**
	 * The first flag picks the text: true shows the no-tasks message and icon, false the
	 * tap-to-refresh prompt. The second flag only sets visibility.
	 */
	public void showEmptyOrNetError(boolean isResultEmpty,
			boolean isVisible) {
		if (isResultEmpty) {
			tvEmpty.setText("暂无任务");
			tvEmpty.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.icon_reminder_manager_empty, 0, 0);
		} else {
			tvEmpty.setText("点击屏幕\n进行刷新");
			tvEmpty.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.icon_journey_report_record_click_refresh, 0, 0);
		}
		tvEmpty.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	/**
	 * 处理异步任务加载对话框
	 */
	private void initDialog() {

		mDialog = new Dialog(getActivity(), R.style.real_data_dialog);

		LinearLayout view = (LinearLayout) LayoutInflater.from(getActivity())
				.inflate(R.layout.dialog_real_data_view, null);

		view.setBackgroundColor(Color.parseColor("#334A4A48"));

		// Measuring with 0, 0 means an unconstrained measure, which yields the content's natural
		// height for the layout params below.
		view.measure(0, 0);
		tvLoadMsg = (TextView) view.findViewById(R.id.tv_dialog_message);

		// The width is 60% of the display, e.g. 648 px on a screen 1080 px wide.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				(int) ((double) Device.getDisplayWidth() * 0.6),
				view.getMeasuredHeight());

		mDialog.setContentView(view, lp);
		ImageView cancel = (ImageView) view.findViewById(R.id.ic_delete);
		// The close icon dismisses the dialog and then calls cancelDialogTask, so a subclass can
		// stop its request.
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				cancelDialogTask();
			}
		});
	}

	/**
	 * Does nothing by default; subclasses override it to cancel their running fetch.
	 */
	protected void cancelDialogTask() {
		
	}

	protected void showDialog(String msg) {
		tvLoadMsg.setText(msg);
		mDialog.show();
	}

	protected void dissmissDialog() {
		mDialog.dismiss();
	}

	protected abstract void ensureItemView(View view, TaskAdapter.ViewHolder holder,ScoreTaskModle scoreTask);

	class TaskAdapter extends BaseAdapter {

		private List<ScoreTaskModle> scoreTaskList = new ArrayList<ScoreTaskModle>();
		private Context ctx;

		public TaskAdapter(Context context) {
			ctx = context;
		}

		public void clear() {
			scoreTaskList.clear();
			notifyDataSetChanged();
		}

		/**
		 * Appends rather than replaces, so each page adds to the rows already shown; clear is
		 * needed to start over.
		 */
		public void setData(List<ScoreTaskModle> scoreTaskList) {
			this.scoreTaskList.addAll(scoreTaskList);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return scoreTaskList.size();
		}

		@Override
		public Object getItem(int position) {
			return scoreTaskList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled: a new row stores its ViewHolder as its tag and a reused row reads
			// it back, so ensureItemView sees views that still hold another task's state.
			if (convertView == null) {

				convertView = LayoutInflater.from(ctx).inflate(
						R.layout.list_item_score_task, parent, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// First row gets the top background, last row the bottom one, others the middle one.
			// With three rows, positions 0, 1 and 2 get up, middle and bottom; a single row takes
			// the top one.
			if (position == 0) {
				convertView.setBackgroundResource(R.drawable.bg_loadmore_list_item_up);
			} else if (position == getCount() - 1) {
				convertView.setBackgroundResource(R.drawable.bg_loadmore_list_item_bottom);
			} else {
				convertView.setBackgroundResource(R.drawable.bg_loadmore_list_item_middle);
			}

			ScoreTaskModle scoreTask = (ScoreTaskModle) getItem(position);
			ensureItemView(convertView, holder,scoreTask);
			return convertView;
		}

		class ViewHolder {
			public TextView tvTaskName;
			public TextView tvTaskState;
			public TextView tvTaskScore;

			public ViewHolder(View v) {
				tvTaskName = (TextView) v.findViewById(R.id.tv_task_name);
				tvTaskScore = (TextView) v.findViewById(R.id.tv_task_score);
				tvTaskState = (TextView) v.findViewById(R.id.tv_task_state);
			}

		}
	}

}
