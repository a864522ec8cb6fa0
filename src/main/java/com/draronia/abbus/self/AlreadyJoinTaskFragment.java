/*
 * Lists the user's joined score tasks page by page, and lets a row with an unclaimed reward claim
 * its points. Each list fetch goes through getAlreadyJoinTaskData, which cancels any running
 * AlreadyJoinTask, checks the network and starts a new one. ScoreTaskListener then appends the
 * page to the adapter and updates the inherited mPage and mTotal. A claim runs a GetScoreCoinTask,
 * whose listener marks the row claimed and adds the coins to the stored user's balance. loadData
 * fetches only on its first call, and reLoad restarts from page 1.
 */
package com.draronia.abbus.self;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.types.ABUser;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.task.TaskListener;
import com.draronia.common.util.Device;
import com.draronia.common.util.ParserUtils;

import java.util.List;

public class AlreadyJoinTaskFragment extends BaseScoreTaskFragment {

    /**
     * When true, the next load that starts shows the loading dialog, and onTaskStart clears it. So
     * the first load, empty-view retries and reLoad show the dialog, while load-more pages do not.
     */
    private boolean isForceInvokLoading = true;
    private AlreadyJoinTask joinedTask;
    private TaskAdapter mAdapter;
    private boolean isLoading;
    private GetScoreCoinTask getScoreTask;

    private ProgressDialog mProgressDialog;
    /**
     * Guards loadData so only its first call fetches; later refreshes go through reLoad.
     */
    private boolean isAlreadyStart = true;
    /**
     * Holds the result of the last network check; the empty view retries only while it is false.
     */
    private boolean isNetWorkValid = false;

    public static AlreadyJoinTaskFragment newInstance(Bundle bundle) {
        AlreadyJoinTaskFragment fragment = new AlreadyJoinTaskFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    public void loadData() {
        if (isAlreadyStart) {
            isAlreadyStart = false;
            getAlreadyJoinTaskData(mPage);
        }
    };

    @Override
    public void ensureListView() {
        mAdapter = new TaskAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        View emptyView = root.findViewById(android.R.id.empty);
        emptyView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isNetWorkValid) {
                    isForceInvokLoading = true;
                    getAlreadyJoinTaskData(mPage);
                }
            }
        });
    }

    @Override
    public void onLoad() {
        // Ignored while a fetch runs, so scrolling cannot ask for the next page twice. The page is
        // bumped before the fetch and rolled back if no network was found, e.g. 3 becomes 4 and
        // returns to 3; a failed fetch is rolled back in onTaskComplete.
        if (!isLoading) {
            mPage++;
            getAlreadyJoinTaskData(mPage);
            if (!isNetWorkValid) {
                mPage--;
            }
        }
    }

    private void getAlreadyJoinTaskData(int page) {
        // Only one list fetch runs at a time: the previous task is cancelled before a new one
        // starts.
        cancelTask();
        if (Device.isNetWorkValid()) {
            isNetWorkValid = true;
            String city = AbbusApplication.getInstance().getSettingsManager()
                    .getCity();
            joinedTask = new AlreadyJoinTask(new ScoreTaskListener(), city,
                    page, 10);
            joinedTask.execute();
        } else {
            isNetWorkValid = false;
            mListView.stopLoadMore();
            UIUtils.showShortToast(getActivity(), R.string.check_net_work);
            showEmptyOrNetError(false, true);
        }
    }

    private void cancelTask() {
        if (joinedTask != null) {
            joinedTask.cancel(true);
            joinedTask = null;
        }
    }

    // 处理用户点击加载对话框关闭按钮时
    protected void cancelDialogTask() {
        cancelTask();
    }

    protected void refreshUI(List<ScoreTaskModle> scoreTaskModleList) {
        mAdapter.setData(scoreTaskModleList);
    }

    private class ScoreTaskListener implements TaskListener<ScoreTaskList> {

        @Override
        public void onTaskStart(TaskListener<ScoreTaskList> taskListener) {
            isLoading = true;
            if (isForceInvokLoading) {
                showDialog("加载中...");
                isForceInvokLoading = false;
            }
        }

        @Override
        public void onTaskComplete(TaskListener<ScoreTaskList> taskListener,
                ScoreTaskList result, Exception ex) {
            mListView.stopLoadMore();
            dissmissDialog();
            if (result != null && ex == null) {
                // The page number the server returns replaces mPage, so the next onLoad continues
                // from the page actually received.
                mTotal = result.getmTotal();
                mPage = result.getP();
                refreshUI(result.getScoreTaskModles());
            } else {
                // Undoes the increment made by onLoad, so the same page is requested again next
                // time.
                mPage--;
            }
            isLoading = false;
            // Once every row is shown, pull-to-load is turned off, e.g. mTotal 23 after pages of
            // 10, 10 and 3 rows; nothing in this class turns it back on.
            if (mAdapter.getCount() == mTotal) {
                mListView.setPullLoadEnable(false);
            }
            // The no-tasks message becomes visible only when the adapter is still empty after the
            // load.
            showEmptyOrNetError(true, mAdapter.getCount() == 0 ? true : false);
        }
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
        // Rows are recycled, so the state label's drawables, background, colour and click are
        // cleared before binding. Otherwise a green button could carry over to another row.
        holder.tvTaskState.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        holder.tvTaskState.setBackgroundDrawable(null);
        holder.tvTaskState.setTextColor(Color.GRAY);
        holder.tvTaskState.setOnClickListener(null);
        // Status 0 and 2 only set grey labels; status 1 alone looks at the award status.
        switch (scoreTask.getStatus()) {
        case 0:
            holder.tvTaskState.setText("审核中...");
            break;
        case 1:
            holder.tvTaskState.setTextColor(Color.WHITE);

            // An unclaimed reward turns the label into a green button that starts the claim; award
            // status 1 shows a greyed claimed label, and any other value blanks it.
            if (scoreTask.getAwardStatus().intValue() == 0) {// 未领取积分
                holder.tvTaskState.setText("领积分");
                holder.tvTaskState
                        .setBackgroundResource(R.drawable.bg_button_common_green);
                holder.tvTaskState.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        getScore(scoreTask);
                    }
                });
            } else if (scoreTask.getAwardStatus().intValue() == 1) {// 已领取积分
                holder.tvTaskState.setText("已领取");
                holder.tvTaskState
                        .setBackgroundResource(R.drawable.bg_button_common_cancel_normal);
            } else {
                holder.tvTaskState.setText("");
            }

            break;
        case 2:
            holder.tvTaskState.setText("未通过");
            break;

        default:
            break;
        }
        holder.tvTaskName.setText(scoreTask.getTaskName());
        holder.tvTaskScore.setText("悬赏" + scoreTask.getTaskScore() + "积分");
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        ScoreTaskDetailActivity.class);
                // The detail screen gets the task model and isCanJoinTask false; the list in
                // CanJoinTaskFragment passes true.
                intent.putExtra("score_task_data", scoreTask);
                intent.putExtra("isCanJoinTask", false);
                startActivity(intent);
            }
        });
    }

    private void getScore(ScoreTaskModle scoreTask) {
        // A new claim cancels any claim still running, so only the most recently tapped row's
        // claim completes.
        if (getScoreTask != null) {
            getScoreTask.cancel(true);
            getScoreTask = null;
        }
        getScoreTask = new GetScoreCoinTask(new GetScoreTaskListener(scoreTask),
                scoreTask.getTid());
        getScoreTask.execute();
    }

    private class GetScoreTaskListener implements
            TaskListener<GetScoreCoinResult> {
        private ScoreTaskModle scoreTask;

        public GetScoreTaskListener(ScoreTaskModle scoreTask) {
            super();
            this.scoreTask = scoreTask;
        }

        @Override
        public void onTaskStart(TaskListener<GetScoreCoinResult> taskListener) {
            // The dialog can be cancelled, and cancelling it also cancels the claim task.
            mProgressDialog = ProgressDialog.show(getActivity(), null, "加载中...",
                    true, true, new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (getScoreTask != null) {
                                getScoreTask.cancel(true);
                                getScoreTask = null;
                            }
                        }
                    });
        }

        @Override
        public void onTaskComplete(
                TaskListener<GetScoreCoinResult> taskListener,
                GetScoreCoinResult result, Exception ex) {
            mProgressDialog.dismiss();
            if (result != null && ex == null) {
                // On success the row is updated in place rather than refetched: status 1 and award
                // status 1 make ensureItemView show the claimed label on the next redraw.
                refreshViewState();
                // 本次获取到的积分
                UIUtils.showLongToastInCenter(getActivity(), "恭喜您获得"
                        + result.getCoin() + "积分");
                // 用户拥有的总积分
                ABUser mUser = AbbusApplication.getInstance()
                        .getSettingsManager().getUser();

                // The stored balance and the awarded coins are parsed to ints with 0 as the
                // fallback argument, summed and saved back as a string, e.g. "120" and "15" give
                // "135".
                int coin = ParserUtils.parserInt(mUser.getBalanceCoin(), 0)
                        + ParserUtils.parserInt(result.getCoin(), 0);
                mUser.setBalanceCoin(String.valueOf(coin));
                AbbusApplication.getInstance().getSettingsManager()
                        .setUser(mUser);
            } else {
                UIUtils.showShortToast(getActivity(), ex.getMessage());
            }
        }

        private void refreshViewState() {
            scoreTask.setStatus(1);
            scoreTask.setAwardStatus(1);
            mAdapter.notifyDataSetChanged();
        }
    }

    public void reLoad() {
        // Restarts from page 1 with an empty adapter, since setData appends; the dialog is shown
        // for this load.
        isForceInvokLoading = true;
        mPage = 1;
        mAdapter.clear();
        getAlreadyJoinTaskData(mPage);
    }
}
