/*
 * Shows exchange goods as a horizontally scrolling row of cards, loading them in the background as
 * soon as the view is built. The view holds one container with a small progress bar followed by
 * the goods panel. The inner adapter is the load task's listener: start shows the bar, and
 * completion hides it. On completion it falls back to goods saved as XML in settings when the task
 * threw or gave null, then copies the goods into its own list and rebuilds every card from it.
 * Tapping any card opens the goods list screen.
 */
package com.draronia.abbus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.personalcenter.LoadExchangeGoodsTask;
import com.draronia.abbus.types.ExchangeGoods;
import com.draronia.abbus.types.ExchangeGoodsResult;
import com.draronia.abbus.util.Nav;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.task.TaskListener;
import com.github.droidfu.widgets.WebImageView;

import java.util.ArrayList;
import java.util.List;

public class ExchangeGoodsView extends HorizontalScrollView{
    /** 最小高度 */
    private static final int MIN_CONTAINER_HEIGHT = 120;

    /** 存储View的层 */
    private LinearLayout mContainer;
    /** 装兑换商品的 */
    private LinearLayout mExchangeGoodsPanel;
    /** 刷新等待界面 */
    private ProgressBar mProgressBar;
    /**
     * Receives the load task's callbacks and owns the list the cards are built from; init creates
     * it before the first refresh.
     */
    private ExchangeGoodsAdapter mAdapter;


    public ExchangeGoodsView(Context context) {
        super(context);
        init();
    }

    public ExchangeGoodsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Order matters: the container must exist before the bar and panel are added to it, and the
     * bar is added first so it sits left of the goods. Refresh comes last because its callbacks
     * touch the bar and panel.
     */
    private void init() {
        initScrollView();
        createContainerPanel();
        createProgressBar();
        createExchangeGoodsPanel();
        createAdapter();
        refresh();
    }

    private void initScrollView() {
        setBackgroundColor(getResources().getColor(R.color.light_gray));
        setHorizontalScrollBarEnabled(false);
    }

    private void createAdapter(){
        mAdapter = new ExchangeGoodsAdapter();
    }

    private void createProgressBar() {
        // A new ProgressBar starts visible, so the spinner shows until the first load completes,
        // even before onTaskStart fires.
        mProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
        LinearLayout.LayoutParams lpProgressBar = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mContainer.addView(mProgressBar, lpProgressBar);
    }

    private void createContainerPanel() {
        mContainer = new LinearLayout(getContext());
        mContainer.setGravity(Gravity.CENTER_VERTICAL);
        // MIN_CONTAINER_HEIGHT goes through UIUtils.dpi2px rather than being applied as raw
        // pixels.
        mContainer.setMinimumHeight(UIUtils.dpi2px(getContext(), MIN_CONTAINER_HEIGHT));
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
        addView(mContainer, lp);
    }

    private void createExchangeGoodsPanel() {
        mExchangeGoodsPanel = new LinearLayout(getContext());
        mExchangeGoodsPanel.setGravity(Gravity.CENTER_VERTICAL);
        mExchangeGoodsPanel.setOrientation(LinearLayout.HORIZONTAL);
        int padding = UIUtils.dpi2px(
                getContext(), 10);
        mExchangeGoodsPanel.setPadding(padding, padding, padding, padding);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
        // Cards go into this inner panel rather than into mContainer directly, so a rebuild can
        // clear them without removing the progress bar.
        mContainer.addView(mExchangeGoodsPanel, lp);
    }

    private void onRefreshing() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    private void onRefreshCompelte() {
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Each call starts a new load task and earlier loads are not cancelled, so each completion
     * rebuilds the cards and the last one to finish decides what is shown.
     */
    public void refresh() {
        if(mAdapter == null){
            mAdapter = new ExchangeGoodsAdapter();
        }
        mAdapter.loadData();
    }

    class ExchangeGoodsAdapter implements TaskListener<ExchangeGoodsResult> {
        private List<ExchangeGoods> mExchangeGoodsList = new ArrayList<ExchangeGoods>();

        public ExchangeGoodsAdapter(){

        }

        public void loadData(){
            // Every load passes the same fixed parameters; only the result can differ between
            // calls.
            new LoadExchangeGoodsTask(this, new LoadExchangeGoodsTask.LoadExchangeGoodsTaskParams(1,100, 0)).
            execute();
        }

        @Override
        public void onTaskStart(TaskListener<ExchangeGoodsResult> taskListener) {
            onRefreshing();
        }

        @Override
        public void onTaskComplete(TaskListener<ExchangeGoodsResult> taskListener,
                ExchangeGoodsResult exchangeGoodsResult, Exception exception) {
            onRefreshCompelte();
            // A thrown exception or null result falls back to the copy saved in settings; if that
            // also yields null, the list and cards keep their previous contents.
            if(exception != null || exchangeGoodsResult == null){
                exchangeGoodsResult = createExchangeGoodsFromLocalBackup();
            }
            if(exchangeGoodsResult != null){
                fillExchangeGoodsResult(exchangeGoodsResult);
                notifydatasetchanged();
            }
        }

        private ExchangeGoodsResult createExchangeGoodsFromLocalBackup(){
           String xml = AbbusApplication.getInstance().getSettingsManager().getExchangeGoodsXml();
           return ExchangeGoodsResult.createExchangeGoodsFrom(xml);
        }

        private void notifydatasetchanged() {
            // Clears all cards before rebuilding, so the panel matches the list exactly with each
            // item shown once.
            mExchangeGoodsPanel.removeAllViews();
            createView();
        }

        private void createView(){
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for(ExchangeGoods goods : mExchangeGoodsList){
                // Inflated without a parent, so the layout params set below decide the card's size
                // instead of the layout root's attributes.
                View childView = inflater.inflate(
                        R.layout.list_item_exchange_goods_h, null);
                childView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Nav.entryGoodsListActivity(getContext());
                    }
                });
                WebImageView iconView = (WebImageView) childView
                        .findViewById(R.id.icon);
                // 将转义的&amp;还原为&
                if (goods.mPicUrl.contains("&amp;")) {
                    // Rewrites the field on the goods object itself, so later rebuilds see the
                    // already unescaped URL.
                    goods.mPicUrl = goods.mPicUrl.replace("&amp;",
                            "&");
                }
                UIUtils.setWebImageUri(
                        null, iconView, goods.mPicUrl,
                        R.drawable.ic_exchange_good_default);

                TextView goodsNameView = (TextView) childView
                        .findViewById(R.id.goods_name);
                goodsNameView.setText(goods.mName);
                TextView coastView = (TextView) childView
                        .findViewById(R.id.coast);
                // Price followed by the points suffix, e.g. a price of 200 shows "200积分".
                coastView.setText(new StringBuilder().append(String.valueOf(goods.mPrice)).append("积分")
                        .toString());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.rightMargin = UIUtils.dpi2px(getContext(), 15);
                mExchangeGoodsPanel.addView(childView, lp);
            }
        }

        private void fillExchangeGoodsResult(ExchangeGoodsResult exchangeGoodsResult){
            // Replaces rather than appends, so each completed load shows only its own goods; the
            // result's list must not be null or addAll throws.
            mExchangeGoodsList.clear();
            mExchangeGoodsList.addAll(exchangeGoodsResult.mExchangeGoodList);
        }

    }
}
