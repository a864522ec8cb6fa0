/*
 * Shows a list of exchanged goods that loads when the screen opens and reloads on each call to
 * refresh. getMyExchangeList starts a GetMyExchangeListTask. The task's listener stores the result
 * in mMyExchangeList and calls refreshUi, which switches between the list panel and the empty
 * panel. The adapter reads mMyExchangeList directly, so replacing that field and then notifying
 * the adapter is what updates the rows. findView must run before ensureUi, and both must run
 * before the first load, because the listener callbacks use the panels and the adapter.
 */
package com.draronia.abbus.personalcenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draronia.abbus.app.baseactivity.BaseActivity;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.types.ExchangeGoods;
import com.draronia.abbus.types.ExchangeGoodsResult;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.task.ProgressDialogTaskListener;
import com.draronia.common.util.Device;
import com.draronia.common.util.NotificationsUtil;

import java.util.ArrayList;

public class MyExchangeActivity extends BaseActivity {

    private LinearLayout mEmptyView;
    private RelativeLayout mSuccessView;
    private RelativeLayout mFailView;

    private ListView mGoodsLv;
    private GetMyExchangeListTask mGetMyExchangeListTask;
    /**
     * Starts as an empty list rather than null, so getCount returns 0 before the first load.
     * processResult replaces the whole reference instead of filling the old list, and the adapter
     * picks up the new list on its next getCount.
     */
    private ArrayList<ExchangeGoods> mMyExchangeList = new ArrayList();
    private GoodsListViewAdapter mGoodsListViewAdapter;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_exchange);
        setTitle("我的兑换");
        findView();
        ensureUi();
        getMyExchangeList();
    }

    /**
     * Ignores the View argument and reloads through the same path as onCreate, which cancels any
     * load that is still running.
     */
    public void refresh(View view) {
        getMyExchangeList();
    }

    private void findView() {
        mSuccessView = ((RelativeLayout) findViewById(R.id.successView));
        mGoodsLv = ((ListView) findViewById(R.id.goodsLv));
        mEmptyView = ((LinearLayout) findViewById(R.id.emptyView));
        mFailView = ((RelativeLayout) findViewById(R.id.failView));
    }

    private void ensureUi() {
        ensureGoodsListView();
    }

    private void ensureGoodsListView() {
        mGoodsListViewAdapter = new GoodsListViewAdapter();
        mGoodsLv.setAdapter(mGoodsListViewAdapter);
    }

    /**
     * On success, a non-empty list shows the list panel and redraws the rows, while an empty list
     * shows the empty panel instead; in both cases the failure panel is hidden. On failure, e is
     * passed to NotificationsUtil.ToastReasonForFailure and the panels keep their current
     * visibility.
     */
    public void refreshUi(boolean isGetMyExchangeListSuccess, Exception e) {
        if (isGetMyExchangeListSuccess){
            if (mMyExchangeList.size() > 0){
                mSuccessView.setVisibility(View.VISIBLE);
                mEmptyView.setVisibility(View.GONE);
                mGoodsListViewAdapter.notifyDataSetChanged();
            } else {
                mEmptyView.setVisibility(View.VISIBLE);
                mSuccessView.setVisibility(View.GONE);
            }

            mFailView.setVisibility(View.GONE);
        } else {
            NotificationsUtil.ToastReasonForFailure(this, e);
        }
    }

    /**
     * Only the newest task is kept. Any earlier task is cancelled with cancel(true), and a fresh
     * task object is created instead of reusing the old one. When Device reports no valid network,
     * no task starts and the check_net_work toast is shown.
     */
    private void getMyExchangeList() {
        if (Device.isNetWorkValid()) {
            if (mGetMyExchangeListTask != null) {
                mGetMyExchangeListTask.cancel(true);
            }
            mGetMyExchangeListTask = new GetMyExchangeListTask( new GetMyExchangeListTaskListener(this,
                                                                                                    R.string.get_my_exchange_list,
                                                                                                    R.string.loading));
            mGetMyExchangeListTask.execute(new Void[0]);
        } else {
            UIUtils.showShortToast(this,
                                    R.string.check_net_work);
        }

    }

    /**
     * Gives ProgressDialogTaskListener the get_my_exchange_list and loading string resources and
     * handles the ExchangeGoodsResult from the task.
     */
    private class GetMyExchangeListTaskListener extends ProgressDialogTaskListener<ExchangeGoodsResult> {

        public GetMyExchangeListTaskListener(Activity act, int titleId, int msgId) {
            super(act, titleId, msgId);
        }

        @Override
        protected void processResult(ExchangeGoodsResult result) {
            // A null result leaves both the list and the panels unchanged.
            if (result != null) {
                if (result.mExchangeGoodList.size() > 0){
                    mMyExchangeList = result.mExchangeGoodList;
                }
                refreshUi(true, null);
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {
        }
    }

    /**
     * Binds each ExchangeGoods in mMyExchangeList to a row, and each row's id is its position.
     */
    private class GoodsListViewAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return mMyExchangeList.size();
        }

        @Override
        public Object getItem(int position) {
            return mMyExchangeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so most fields below set their visibility in both branches;
            // otherwise a reused row would keep what it showed for an earlier item.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_item_my_exchange,
                        parent, false);
            }

            ExchangeGoods myExchangeGoodsItem = (ExchangeGoods) getItem(position);

            TextView nameTv = (TextView) convertView.findViewById(R.id.nameTv);
            nameTv.setText(myExchangeGoodsItem.mName);

            TextView priceTv = (TextView) convertView.findViewById(R.id.priceTv);
            priceTv.setText(myExchangeGoodsItem.mPrice + "积分");

            TextView exchangeStatusTv = (TextView) convertView.findViewById(R.id.exchangeStatusTv);
            // The status code indexes parallel arrays, and nothing is set when it falls outside
            // the bounds of mExchangeDes. mDonateType 0 chooses the exchange wording and any other
            // value chooses the donate wording. For example, status 1 with mDonateType 0 shows
            // mExchangeDes[1] in the color mExchangeDesTextColor[1].
            if ((myExchangeGoodsItem.mExchangeStatus >= 0) && ( myExchangeGoodsItem.mExchangeStatus < ExchangeGoods.mExchangeDes.length)) {
                if (myExchangeGoodsItem.mDonateType == 0){
                    exchangeStatusTv.setText(ExchangeGoods.mExchangeDes[myExchangeGoodsItem.mExchangeStatus]);
                } else {
                    exchangeStatusTv.setText(ExchangeGoods.mDonateDes[myExchangeGoodsItem.mExchangeStatus]);
                }
                exchangeStatusTv.setTextColor(ExchangeGoods.mExchangeDesTextColor[myExchangeGoodsItem.mExchangeStatus]);
            }

            TextView timeTv = (TextView) convertView.findViewById(R.id.timeTv);
            timeTv.setText(myExchangeGoodsItem.mExchangeTime);

            TextView donateNumberTv = (TextView) convertView.findViewById(R.id.donateNumberTv);
            // Only donations, where mDonateType is 1, show a count line. For example, name X with
            // mExchangeNumber 3 reads 捐赠X3个.
            if (myExchangeGoodsItem.mDonateType == 1){
                donateNumberTv.setVisibility(View.VISIBLE);
                donateNumberTv.setText("捐赠"+myExchangeGoodsItem.mName + myExchangeGoodsItem.mExchangeNumber + "个");
            } else {
                donateNumberTv.setVisibility(View.GONE);
            }

            LinearLayout consigneeLl = (LinearLayout) convertView.findViewById(R.id.consigneeLl);
            TextView consigneeTv = (TextView) convertView.findViewById(R.id.consigneeTv);
            // The consignee and address rows use the same condition: they show only when mType is
            // not 0 and the item is not a donation.
            if (myExchangeGoodsItem.mType == 0 || myExchangeGoodsItem.mDonateType == 1){
                consigneeLl.setVisibility(View.GONE);
            } else {
                consigneeLl.setVisibility(View.VISIBLE);
                consigneeTv.setText(myExchangeGoodsItem.mConsignee);
            }

            LinearLayout addressLl = (LinearLayout) convertView.findViewById(R.id.addressLl);
            TextView addressTv = (TextView) convertView.findViewById(R.id.addressTv);
            if (myExchangeGoodsItem.mType == 0 || myExchangeGoodsItem.mDonateType == 1){
                addressLl.setVisibility(View.GONE);
            } else {
                addressLl.setVisibility(View.VISIBLE);
                addressTv.setText(myExchangeGoodsItem.mAddress);
            }

            TextView phoneTv = (TextView) convertView.findViewById(R.id.phoneTv);
            // The phone line shows only for mDonateType 0. When mType is 0 it is labelled as the
            // recharge number (充值号码); otherwise it is labelled as the contact phone (联系电话).
            if (myExchangeGoodsItem.mDonateType == 0){
                phoneTv.setVisibility(View.VISIBLE);
                if (myExchangeGoodsItem.mType == 0){
                    phoneTv.setText("充值号码："+myExchangeGoodsItem.mPhone);
                } else {
                    phoneTv.setText("联系电话："+myExchangeGoodsItem.mPhone);
                }
            } else {
                phoneTv.setVisibility(View.GONE);
            }

            return convertView;
        }
    }
}
