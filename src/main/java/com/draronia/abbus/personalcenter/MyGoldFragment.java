/*
 * Shows a coin balance, a total income and a list of coin entries inside a fragment. onCreateView
 * inflates the layout, finds the views, blanks both labels, attaches the adapter and starts a
 * GetMyBusCoinListTask. The task's listener writes result.total into the labels and swaps in a new
 * mMyBusCoinDataList, which the adapter reads on every call. findView must run before ensureUi
 * because every later step uses the views it looks up.
 */
package com.draronia.abbus.personalcenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.draronia.abbus.app.baseactivity.BaseFragment;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.task.ProgressDialogTaskListener;
import com.draronia.common.util.Device;

import java.util.ArrayList;
import java.util.List;

public class MyGoldFragment extends BaseFragment {

    private View mContentView;

    private TextView mBalanceTv;

    private TextView mTotalIncomeTv;

    private ListView mMyCoinLv;

    /**
     * Starts empty so the list can draw with zero rows before any result arrives. The listener
     * replaces this reference rather than adding items to it.
     */
    private List<PersonBusCoinItem> mMyBusCoinDataList = new ArrayList();
    private GetMyBusCoinListTask mGetReportDataListTask;

    private MyBusCoinDataListViewAdapter mMyBusCoinDataListViewAdapter;


    /**
     * A static factory that takes no arguments, so each instance starts in the same state and
     * loads its data in onCreateView.
     */
    public static Fragment createInstance() {
        MyGoldFragment f = new MyGoldFragment();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so its root's layout parameters are not
        // resolved against the container.
        mContentView = inflater.inflate(R.layout.fragment_my_gold, null);

        findView();
        ensureUi();
        getMyBusCoinDataList();
        return mContentView;
    }

    /**
     * The two integer arguments after the listener go to the task unchanged. Any earlier task is
     * cancelled before a replacement is created, and without a valid network only the
     * check_net_work toast is shown.
     */
    private void getMyBusCoinDataList() {
        if (Device.isNetWorkValid()) {
            if (mGetReportDataListTask != null) {
                mGetReportDataListTask.cancel(true);
            }
            mGetReportDataListTask = new GetMyBusCoinListTask( new LineCoordTaskListener(getActivity(),
                                                                                        R.string.get_bus_coin,
                                                                                        R.string.loading),
                                                                                        1,
                                                                                        20);
            mGetReportDataListTask.execute(new Void[0]);
        } else {
            UIUtils.showShortToast(getActivity(),
                                    R.string.check_net_work);
        }

    }

    private void findView() {
        mBalanceTv = ((TextView) mContentView.findViewById(R.id.balanceTv));
        mTotalIncomeTv = ((TextView) mContentView.findViewById(R.id.totalIncomeTv));
        mMyCoinLv = ((ListView) mContentView.findViewById(R.id.myCoinLv));
    }

    /**
     * Empty strings clear any text that the layout sets on the two labels until the first result
     * arrives.
     */
    private void ensureUi() {
        ensureBalanceTextView("");
        ensureTotalIncomeeTextView("");
        ensureMyCoinListView();
    }

    /**
     * Null text is ignored and keeps the current label, while an empty string clears it.
     */
    private void ensureBalanceTextView(String text) {
        if (text != null) {
            mBalanceTv.setText(text);
        }
    }

    private void ensureTotalIncomeeTextView(String text) {
        if (text != null) {
            mTotalIncomeTv.setText(text);
        }
    }

    private void ensureMyCoinListView() {
        mMyBusCoinDataListViewAdapter = new MyBusCoinDataListViewAdapter();
        mMyCoinLv.setAdapter(mMyBusCoinDataListViewAdapter);
    }

    /**
     * Only notifies the adapter; the labels are set separately in processResult.
     */
    private void refreshUi() {
        mMyBusCoinDataListViewAdapter.notifyDataSetChanged();

    }


    private class LineCoordTaskListener extends ProgressDialogTaskListener<PersonBusCoinList> {

        public LineCoordTaskListener(Activity act, int titleId, int msgId) {
            super(act, titleId, msgId);
        }

        @Override
        protected void processResult(PersonBusCoinList result) {
            // A null result shows a failure toast. A non-null result whose list is null changes
            // nothing on screen.
            if (result != null) {
                System.out.println("total = "+result.total);
                // An empty list still sets both labels and clears the list's previous entries.
                // Both labels receive result.total.
                if (result.reportDataList != null){
                    mMyBusCoinDataList = result.reportDataList;

                    ensureBalanceTextView(result.total+"");
                    ensureTotalIncomeeTextView(result.total+"");
                    refreshUi();
                }
            } else {
                UIUtils.showShortToast(getActivity(), "获取我的积分列表失败");
            }
        }

        /**
         * Overrides the superclass without calling super, so dismissing the progress dialog runs
         * nothing here.
         */
        @Override
        public void onCancel(DialogInterface dialog) {
        }
    }

    private class MyBusCoinDataListViewAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return mMyBusCoinDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mMyBusCoinDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled convertView is reused, and both texts are overwritten on every call. The
            // amount gets a plus sign whatever mType is, so 5 shows as +5.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_my_bus_coin, null);
            }

            PersonBusCoinItem busCoinData = (PersonBusCoinItem) getItem(position);

            TextView messageTv = (TextView) convertView.findViewById(R.id.messageTv);
            messageTv.setText(busCoinData.mRemark);

            TextView addCoinTv = (TextView) convertView.findViewById(R.id.addCoinTv);
            addCoinTv.setText("+"+busCoinData.mAddCoin);

            return convertView;
        }
    }
}
