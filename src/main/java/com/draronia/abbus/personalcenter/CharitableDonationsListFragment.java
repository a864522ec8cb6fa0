/*
 * Shows a list of charity donation goods fetched in the background and lets the user open a good's
 * details or donate to it. Entering the fragment posts a delayed load through the handler, but
 * only while nothing has loaded yet and no load is running. The task's listener sets the shared
 * flags, swaps in the fetched list and refreshes the adapter, which binds one row per good. A
 * reported donation success, from the detail screen's result or from the donate callback, triggers
 * a fresh load.
 */
package com.draronia.abbus.personalcenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draronia.abbus.app.baseactivity.BaseFragment;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.greentrip.DonateDetailActivity;
import com.draronia.abbus.types.ExchangeGoods;
import com.draronia.abbus.types.ExchangeGoodsResult;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.task.ProgressDialogTaskListener;
import com.draronia.common.util.Device;
import com.draronia.common.util.NotificationsUtil;
import com.github.droidfu.widgets.WebImageView;

import java.util.ArrayList;
import java.util.List;

public class CharitableDonationsListFragment extends BaseFragment {
    private View mContentView;

    private ListView mGoodsLv;

    private CharitableDonationsListViewAdapter mCharitableDonationsListViewAdapter;

    /**
     * Starts empty, so the adapter shows no rows before the first load; a successful load replaces
     * this reference instead of adding to it.
     */
    private ArrayList<ExchangeGoods> mCharitableDonationsList = new ArrayList<ExchangeGoods>();

    private LoadExchangeGoodsTask mLoadExchangeGoodsTask;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            }
        }
    };

    /**
     * Kept in a field so the same Runnable instance can be posted with a delay and later removed
     * in onDestroy.
     */
    private Runnable mGetExchangeGoodsTask = new Runnable() {
        @Override
        public void run() {
            loadExchangeGoods();
        }
    };

    /**
     * Set true only by a load that returned at least one good; onEnterFragment checks it, so an
     * empty or failed load lets the next entry try again.
     */
    private boolean mIsHasLoadCharitableDonationsList;

    /**
     * Set true when a task listener is constructed, just before the task runs, and false in
     * processResult(result, e).
     */
    private boolean mIsLoading;
    
    public static CharitableDonationsListFragment createInstance() {
        CharitableDonationsListFragment f = new CharitableDonationsListFragment();
        return f;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the list and both flags across configuration changes;
        // onCreateView then builds a new adapter over the retained list.
        setRetainInstance(true);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_charitable_donations_list, null);
        findView();
        ensureUi();
        return mContentView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 7 is the same request code gotoDonateDetailActivity passes; a result with no Intent data
        // is ignored.
        if (requestCode == 7 && data != null) {
            boolean isDonateSuccess = data.getBooleanExtra("EXTRA_DONATE_GOODS_SUCCESS", false);
            if (isDonateSuccess) {
                loadExchangeGoods();

            }
        }
    }

    @Override
    protected void onEnterFragment() {
        // Example: if the first load returned an empty list, the loaded flag stays false, so each
        // later entry schedules another load.
        if (!mIsHasLoadCharitableDonationsList && !mIsLoading) {
            // The 200 ms delay is removed in onDestroy, so a pending load does not run after the
            // fragment is destroyed.
            mHandler.postDelayed(mGetExchangeGoodsTask, 200);
        }
    }
    
    private void findView() {
        mGoodsLv = (ListView) mContentView.findViewById(R.id.goodsLv);
    }

    private void ensureUi() {
        ensureGoodsListViewUi();
    }

    private void ensureGoodsListViewUi() {
        mCharitableDonationsListViewAdapter =  new CharitableDonationsListViewAdapter();
        mGoodsLv.setAdapter(mCharitableDonationsListViewAdapter);
    }
    
    private void loadExchangeGoods() {
        if (Device.isNetWorkValid()) {
            // Any earlier task is cancelled before a new one is created and stored in the field.
            if (mLoadExchangeGoodsTask != null) {
                mLoadExchangeGoodsTask.cancel(true);
            }
            // Creating the listener sets mIsLoading before execute runs; with no network the else
            // branch leaves both flags unchanged.
            mLoadExchangeGoodsTask = new LoadExchangeGoodsTask(new LoadExchangeGoodsTaskListener(getActivity(),
                    R.string.getting_donate_goods, R.string.loading),
                    new LoadExchangeGoodsTask.LoadExchangeGoodsTaskParams(1, 100, 1));
            mLoadExchangeGoodsTask.execute();
        } else {
            UIUtils.showShortToast(getActivity(), R.string.check_net_work);
        }
    }
    
    private void gotoDonateDetailActivity(ExchangeGoods good) {
        Intent intent = new Intent(getActivity(), DonateDetailActivity.class);
        intent.putExtra("EXTRA_EXCHANGE_GOOD", good);
        startActivityForResult(intent, 7);
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mGetExchangeGoodsTask);
        super.onDestroy();
    }

    @Override
    protected void onExitFragment() {
        super.onExitFragment();
    }
   

    private class LoadExchangeGoodsTaskListener extends ProgressDialogTaskListener<ExchangeGoodsResult> {

        public LoadExchangeGoodsTaskListener(Activity act, int titleRes, int msgRes) {
            super(act, titleRes, msgRes);
            mIsLoading = true;
        }

        @Override
        protected void processResult(ExchangeGoodsResult result) {

        }

        @Override
        public void onCancel(DialogInterface dialog) {
        }

        @Override
        protected void processResult(ExchangeGoodsResult result, Exception e) {
            mIsLoading = false;
            // A null result and a result with an empty list both take the failure branch and toast
            // the reason taken from e.
            if (result != null && result.mExchangeGoodList.size() > 0) {
                mIsHasLoadCharitableDonationsList = true;
                // The adapter reads this field on every call, so notifyDataSetChanged makes the
                // rows reflect the new list.
                mCharitableDonationsList = result.mExchangeGoodList;
                mCharitableDonationsListViewAdapter.notifyDataSetChanged();
            } else {
                mIsHasLoadCharitableDonationsList = false;
                NotificationsUtil.ToastReasonForFailure(getActivity(), e);
            }
        }

    }

    private class CharitableDonationsListViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mCharitableDonationsList.size();
        }

        @Override
        public Object getItem(int position) {
            return mCharitableDonationsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are list positions, so the same id can refer to a different good after the list
            // is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated only when no recycled view is supplied; otherwise the old row is
            // rebound.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_charitable_donation, parent, false);
            }
            final ExchangeGoods good = mCharitableDonationsList.get(position);
            // Every binder runs on each bind because a recycled row still holds the previous
            // good's image, text, progress and button state.
            ensureGoodIconView(convertView,good);
            ensureGoodNameView(convertView,good);
            ensureGoodDescriptionView(convertView,good);
            ensureGoodCountView(convertView,good);
            ensureLessCountView(convertView,good);
            ensureDetailButton(convertView,good);
            ensureDonationsButton(convertView,good);
            return convertView;
        }
        
        private void ensureGoodIconView(View convertView, ExchangeGoods good) {
            WebImageView icon = (WebImageView) convertView.findViewById(R.id.icon);
            UIUtils.setWebImageUri(getActivity(), icon, good.mPicUrl,
                    R.drawable.ic_exchange_good_default);
        }
        
        private void ensureGoodNameView(View convertView, ExchangeGoods good) {
            TextView nameTv = (TextView) convertView.findViewById(R.id.nameTv);
            nameTv.setText(good.mTitle);
        }
        
        private void ensureGoodDescriptionView(View convertView, ExchangeGoods good) {
            TextView descriptionTv = (TextView) convertView.findViewById(R.id.descriptionTv);
            descriptionTv.setText(good.mDetail);
        }
        
        private void ensureGoodCountView(View convertView, ExchangeGoods good) {
            TextView exchangeNumberTv = (TextView) convertView.findViewById(R.id.exchangeNumberTv);
            exchangeNumberTv.setText(getExchangeNumberStr(good));
        }
        
        private void ensureLessCountView(View convertView, ExchangeGoods good) {

            ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
            // The bar's maximum is the total stock and its progress is the exchanged count; with a
            // total of 50 and 20 exchanged, the bar is 40% full.
            progressBar.setMax(good.mTotalStock);
            progressBar.setProgress(good.mExchangeNumber);
            TextView lessCountTv = (TextView) convertView.findViewById(R.id.lessCountTv);
            // The text reads "short by N portions", where N is mStock, read separately from the
            // two values the bar uses.
            lessCountTv.setText("差" + good.mStock + "份");
        }
        
        private void ensureDetailButton(View convertView, final ExchangeGoods good) {
            Button detailBtn = (Button) convertView.findViewById(R.id.detailBtn);
            detailBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoDonateDetailActivity(good);
                }
            });
        }
        
        private void ensureDonationsButton(View convertView, final ExchangeGoods good) {
            Button donateBtn = (Button) convertView.findViewById(R.id.donateBtn);
            // The sold-out branch disables the button, so a click listener left from a recycled
            // row cannot fire; the other branch re-enables the button and resets its text.
            if (good.isSoldOut()) {
                donateBtn.setText("已完成");
                donateBtn.setEnabled(false);
            } else {
                donateBtn.setText("去捐赠");
                donateBtn.setEnabled(true);
                donateBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new DonateUtil is created for each click, and its callback reloads the
                        // list after the donation flow reports back.
                        DonateUtil  donateUtil  = new DonateUtil(new DonateCallback());
                        donateUtil.donate(getActivity(), good);
                    }
                   
                });
            }
        }
        
        /**
         * Each number is wrapped in the "##" token and one red span is added for each wrapped
         * number, in the same order; the token is passed to UIUtils.colorToText with the spans.
         */
        private CharSequence getExchangeNumberStr(ExchangeGoods good){
            final String token = "##";
            List<ForegroundColorSpan> colorSpanList = new ArrayList<ForegroundColorSpan>();
            String exchangeNumberStr = new StringBuilder(token).append(good.mExchangeNumber).append(token).toString();
            colorSpanList.add(new ForegroundColorSpan(Color.RED));
            String totalStockStr = new StringBuilder(token).append(good.mTotalStock).append(token).toString();
            colorSpanList.add(new ForegroundColorSpan(Color.RED));
            // Example: 20 exchanged out of 50 builds "已募捐:##20##份  募捐目标:##50##份" along with two
            // red spans.
            return UIUtils.colorToText("已募捐:"+exchangeNumberStr+"份  募捐目标:"+totalStockStr+"份", colorSpanList,token);
        }
    }
    
    private class DonateCallback implements DonateUtil.Callback {

        @Override
        public void onCallBack(GoodsExchangeResult result) {
            // Reloads whatever the exchange result, so the counts and sold-out states shown in the
            // rows are refreshed.
            loadExchangeGoods();
        }
        
    }
}
