/*
 * Shows a list of goods that can be exchanged for points and lets the user start an exchange for
 * one item. Entering the fragment posts a delayed runnable that calls loadExchangeGoods. That
 * method replaces any running LoadExchangeGoodsTask with a new one, whose listener swaps in the
 * returned list and notifies the adapter. A row's button stores its goods in mExchangeGoods and
 * calls doExchangeAction, which checks login, then balance, and opens either the login screen
 * (request 4) or the exchange screen (request 6). onActivityResult resumes the exchange after
 * login and reloads the list after a reported success.
 */
package com.draronia.abbus.personalcenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.draronia.abbus.app.baseactivity.BaseFragment;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.manager.SettingsManager;
import com.draronia.abbus.types.ExchangeGoods;
import com.draronia.abbus.types.ExchangeGoodsResult;
import com.draronia.abbus.util.StringUtils;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.task.ProgressDialogTaskListener;
import com.draronia.common.util.Device;
import com.draronia.common.util.NotificationsUtil;
import com.draronia.common.widget.EllipsizingTextView;
import com.github.droidfu.widgets.WebImageView;

import java.util.ArrayList;

public class ExchangeGoodsListFragment extends BaseFragment {

    /**
     * Root view inflated in onCreateView; findView looks up the list inside it, so it must be set
     * first.
     */
    private View mContentView;

    /**
     * Set true when a task listener is constructed and false when its result arrives;
     * onEnterFragment skips the automatic load while it is true.
     */
    @SuppressWarnings("unused")
    private boolean mIsLoading;
    private ListView mGoodsLv;
    private GoodsListViewAdapter mGoodsListViewAdapter;
    /**
     * The adapter reads this field on every call, so the listener only has to reassign it and
     * notify. It starts empty, so the list shows no rows before the first load.
     */
    private ArrayList<ExchangeGoods> mExchangeGoodsList = new ArrayList<ExchangeGoods>();
    /**
     * Kept so that a later load can cancel the previous task before replacing it.
     */
    private LoadExchangeGoodsTask mLoadExchangeGoodsTask;
    /**
     * True only after a load returned at least one item; an empty or failed result sets it back to
     * false, so the next entry into the fragment loads again.
     */
    private boolean mIsHasLoadExchangeGoodsList;
    /**
     * Goods whose button was tapped last; isEnoughMoney and gotoFoodExchangeActivity read it, and
     * it is still set when the login result resumes the exchange.
     */
    private ExchangeGoods mExchangeGoods;

    /**
     * Used to post the delayed load runnable; messages sent to it trigger no action, and onDestroy
     * removes the pending runnable.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
        }
    };

    public static ExchangeGoodsListFragment createInstance() {
        ExchangeGoodsListFragment f = new ExchangeGoodsListFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the list, task reference and flags across configuration
        // changes; onCreateView still runs again and binds a new adapter to the retained list.
        this.setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout params are not applied here; the
        // fragment machinery attaches the returned view.
        mContentView = inflater.inflate(R.layout.fragment_goods_exchange_list,
                null);

        findView();

        ensureUi();

        return mContentView;
    }

    @Override
    protected void onEnterFragment() {
        // load the goods list once, unless a load is already running
        if (!mIsHasLoadExchangeGoodsList && !mIsLoading) {
            // The load runs 200 ms later on the handler's thread; if the fragment is destroyed
            // first, onDestroy removes this pending post.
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
        // A new adapter is created for each new view, but it reads the same list field, so
        // retained data appears immediately.
        mGoodsListViewAdapter = new GoodsListViewAdapter();
        mGoodsLv.setAdapter(mGoodsListViewAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 4 is the request code used by gotoUserLoginActivity; the exchange is retried with the
        // stored mExchangeGoods only if the user is now logged in.
        if (requestCode == 4) {
            SettingsManager settingsManager = AbbusApplication.getInstance()
                    .getSettingsManager();
            if (settingsManager.isLogin()) {
                doExchangeAction();
            }
        } else if (requestCode == 6) {
            // back from the exchange activity, reload the goods list on success
            if (data != null) {
                // The extra must be present and true to reload; a missing extra or a false value
                // leaves the current list as it is.
                if (data.hasExtra("extra_exchange_goods_success")) {
                    boolean isExchangeSuccess = data
                            .getBooleanExtra(
                                    "extra_exchange_goods_success",
                                    false);
                    if (isExchangeSuccess) {
                        loadExchangeGoods();
                    }
                }
            }
        }
    }

    /**
     * Reloads unconditionally, bypassing the flags that guard the automatic load in
     * onEnterFragment; the View parameter is unused.
     */
    public void refresh(View view) {
        loadExchangeGoods();
    }

    private Runnable mGetExchangeGoodsTask = new Runnable() {
        @Override
        public void run() {
            loadExchangeGoods();
        }
    };

    private void loadExchangeGoods() {
        {
            // Without network only a toast is shown, and any earlier task and its reference are
            // left untouched.
            if (Device.isNetWorkValid()) {
                // cancel(true) is asked of the previous task so that two loads do not run side by
                // side before the reference is replaced.
                if (mLoadExchangeGoodsTask != null) {
                    mLoadExchangeGoodsTask.cancel(true);
                }
                // Constructing the listener sets mIsLoading to true; the task parameters are
                // always (1, 100, 0).
                mLoadExchangeGoodsTask = new LoadExchangeGoodsTask(
                        new LoadExchangeGoodsTaskListener(getActivity(),
                                R.string.get_exchange_goods, R.string.loading),
                        new LoadExchangeGoodsTask.LoadExchangeGoodsTaskParams(1, 100, 0));
                mLoadExchangeGoodsTask.execute();
            } else {
                UIUtils.showShortToast(getActivity(), R.string.check_net_work);
            }
        }
    }

    /**
     * Binds each ExchangeGoods to a list_item_goods row; item IDs are simply the positions.
     */
    private class GoodsListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mExchangeGoodsList.size();
        }

        @Override
        public Object getItem(int position) {
            return mExchangeGoodsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every view state below (text, visibility, colour, enabled,
            // listeners) is set on every bind to overwrite the previous item's values.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(
                        R.layout.list_item_goods, parent, false);
            }

            final ExchangeGoods goods = (ExchangeGoods) getItem(position);

            // set exchange goods icon
            WebImageView iconView = (WebImageView) convertView
                    .findViewById(R.id.icon);
            UIUtils.setWebImageUri(getActivity(), iconView, goods.mPicUrl,
                    R.drawable.ic_exchange_good_default);

            // set name
            TextView nameTv = (TextView) convertView.findViewById(R.id.nameTv);
            nameTv.setText(goods.mName);

            // set price
            TextView priceTv = (TextView) convertView
                    .findViewById(R.id.priceTv);
            String priceStr = "兑换价：";
            // The "##" markers delimit the part StringUtils.setSpanBetweenTokens colours red; for
            // a price of 500 the text is the label followed by "##500积分##".
            priceStr = priceStr + "##" + goods.mPrice + "积分##";
            CharSequence sequence = StringUtils.setSpanBetweenTokens(priceStr,
                    "##", new ForegroundColorSpan(ExchangeGoodsListFragment.this
                            .getResources().getColor(R.color.red)));

            sequence = StringUtils.setSpanBetweenTokens(sequence, "##",
                    new ForegroundColorSpan(ExchangeGoodsListFragment.this
                            .getResources().getColor(R.color.red)));
            priceTv.setText(sequence);
            // set exchange number
            TextView exchangeNumberTv = (TextView) convertView
                    .findViewById(R.id.exchangeNumberTv);
            // The exchanged/stock line is hidden for sold-out goods but still filled in below.
            if (goods.isSoldOut()) {
                exchangeNumberTv.setVisibility(View.GONE);
            } else {
                exchangeNumberTv.setVisibility(View.VISIBLE);
            }
            String str = "已兑换：";
            str = str + "##" + goods.mExchangeNumber + "件##";

            // This string holds two "##" pairs, the exchanged count and the stock, and
            // setSpanBetweenTokens is called twice with a black span.
            str += "  库存：##" + goods.mStock + "件##";

            CharSequence exchangesequence = StringUtils
                    .setSpanBetweenTokens(str, "##",
                            new ForegroundColorSpan(ExchangeGoodsListFragment.this
                                    .getResources().getColor(R.color.black)));
            exchangesequence = StringUtils.setSpanBetweenTokens(
                    exchangesequence,
                    "##",
                    new ForegroundColorSpan(ExchangeGoodsListFragment.this
                            .getResources().getColor(R.color.black)));
            exchangeNumberTv.setText(exchangesequence);

            //EllipsizingTextView
            EllipsizingTextView detailTv = (EllipsizingTextView) convertView
                    .findViewById(R.id.detailTv);

            // Sold-out rows show the sold_out string in red; other rows show the detail in opaque
            // grey, which also resets the colour left by a recycled sold-out row.
            if (goods.isSoldOut()) {
                detailTv.setText(R.string.sold_out);
                detailTv.setTextColor(Color.RED);
            }
            else
            {
                detailTv.setText("详情：" + goods.mDetail);
                detailTv.setTextColor(0xFFB2B2B2);
            }
            // A fresh listener per bind immediately limits the detail to one line, so a recycled
            // row never stays expanded.
            detailTv.setOnClickListener(new TextCollapseClickListener(detailTv,1));

            //Button
            Button exchangeBtn = (Button) convertView
                    .findViewById(R.id.exchangeBtn);

            // Sold-out goods get a disabled button, so this click handler runs only for goods in
            // stock.
            exchangeBtn.setEnabled(!goods.isSoldOut());
            exchangeBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The item is stored in a field rather than passed on so that the login round
                    // trip through onActivityResult can resume with it.
                    mExchangeGoods = goods;
                    doExchangeAction();
                }
            });

            return convertView;
        }
    }

    /**
     * Checks run in order: login first, then balance, and only when both pass does the exchange
     * screen open.
     */
    private void doExchangeAction() {
        if (!isLogin()) {
            popupLoginDialog();
        } else if (!isEnoughMoney()) {
            UIUtils.showShortToast(getActivity(), "积分余额不足");
        } else {
            gotoFoodExchangeActivity();
        }
    }

    private boolean isLogin() {
        SettingsManager settingsManager = AbbusApplication.getInstance()
                .getSettingsManager();
        return settingsManager.isLogin();
    }

    /**
     * The balance is stored as a string and parsed here; any exception in the comparison, such as
     * a non-numeric balance, is logged and yields false. Example: balance "300" and price 500
     * gives false, so a toast is shown instead of opening the exchange.
     */
    private boolean isEnoughMoney() {
        SettingsManager settingsManager = AbbusApplication.getInstance()
                .getSettingsManager();
        boolean isEnough = false;
        try {
            isEnough = (Integer.parseInt(settingsManager.getUser()
                    .getBalanceCoin()) >= mExchangeGoods.mPrice);
        } catch (Exception e) {
            Log.e("", "用户总积分解析出错: " + settingsManager.getUser().getBalanceCoin());
        }
        return isEnough;
    }

    /**
     * The negative button opens the login screen; the positive one only closes the dialog.
     */
    private void popupLoginDialog() {
        AlertDialog.Builder loginDialog = new AlertDialog.Builder(getActivity());
        loginDialog.setTitle(R.string.prompt);
        loginDialog.setMessage("兑换请先登录");
        loginDialog
                .setNegativeButton("登录", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        gotoUserLoginActivity();
                    }
                })
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel
                    }
                });
        AlertDialog alert = loginDialog.create();
        alert.show();
    }

    private void gotoUserLoginActivity() {
        Intent intent = new Intent(getActivity(), UserLoginActivity.class);
        // Request code 4 is matched in onActivityResult to resume the exchange after login.
        this.startActivityForResult(intent, 4);
    }

    private void gotoFoodExchangeActivity() {
        // With no goods selected nothing is started; otherwise the goods travel to the exchange
        // screen as an intent extra.
        if (mExchangeGoods != null) {
            Intent intent = new Intent(getActivity(),
                    GoodsExchangeActivity.class);
            intent.putExtra("extra_exchangegoods", mExchangeGoods);
            // Request code 6 is matched in onActivityResult, where a success flag triggers a
            // reload.
            this.startActivityForResult(intent,
                    6);
        }
    }

    // loads the exchange goods list
    private class LoadExchangeGoodsTaskListener extends
            ProgressDialogTaskListener<ExchangeGoodsResult> {

        /**
         * Shows a progress dialog with the given title and message resources; mIsLoading is raised
         * here, before execute is called.
         */
        public LoadExchangeGoodsTaskListener(Activity act, int titleRes,
                int msgRes) {
            super(act, titleRes, msgRes);
            mIsLoading = true;
        }

        /**
         * The single-argument variant does nothing; all handling is in the variant that also
         * receives the exception.
         */
        @Override
        protected void processResult(ExchangeGoodsResult result) {
        }

        @Override
        protected void processResult(ExchangeGoodsResult result, Exception e) {
            mIsLoading = false;
            // A non-null result with an empty list counts as a failure: the flag stays false and
            // the toast reports e, which may be null.
            if (result != null && result.mExchangeGoodList.size() > 0) {
                mIsHasLoadExchangeGoodsList = true;
                mExchangeGoodsList = result.mExchangeGoodList;
                mGoodsListViewAdapter.notifyDataSetChanged();
            } else {
                mIsHasLoadExchangeGoodsList = false;
                NotificationsUtil.ToastReasonForFailure(getActivity(), e);
            }
        }

        /**
         * Cancelling the progress dialog runs no code of its own here.
         */
        @Override
        public void onCancel(DialogInterface dialog) {
        }

    }

    /**
     * Toggles an EllipsizingTextView between its minimum line count and an expanded height on each
     * click.
     */
    private static class TextCollapseClickListener implements View.OnClickListener  {

        private EllipsizingTextView mTextView;

        /**
         * Starts true to match the constructor, which already limits the view to mMinLines.
         */
        private boolean mCollapse = true;

        private int mMinLines;

        public TextCollapseClickListener(EllipsizingTextView tv,int minLines)
        {
            this.mTextView = tv;
            mMinLines = minLines;
            if (mTextView != null) {
                mTextView.setMaxLines(minLines);
            }
        }

        @Override
        public void onClick(View v) {
            if (mTextView != null) {
                // Example with minLines 1 and a three-line text: the first click sets 1000 lines
                // and clears mCollapse, and the second finds 3 > 1 and collapses again. For a
                // one-line text neither branch applies, yet mCollapse still flips.
                if (mCollapse && mTextView.isEllipsized()) {
                    mTextView.setMaxLines(1000);
                } else if (mTextView.getLineCount() > mMinLines) {
                    mTextView.setMaxLines(mMinLines);
                }
                mCollapse = !mCollapse;
            }
        }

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
        // The pending delayed load is removed so that it cannot run after the fragment is
        // destroyed.
        mHandler.removeCallbacks(mGetExchangeGoodsTask);
        super.onDestroy();
    }

    @Override
    protected void onExitFragment() {
        super.onExitFragment();
    }
}
