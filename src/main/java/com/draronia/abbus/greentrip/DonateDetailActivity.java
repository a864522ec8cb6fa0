/*
 * Shows one donation item passed in by its launcher: title and subtitle, a raised-versus-target
 * line with both numbers in red, a progress bar, the remaining count, a detail picture and text,
 * and a donate button. onCreate reads the item from the intent, inflates the layout, looks up the
 * views and then fills them, in that order, since every fill step reads both the item and the view
 * fields. Clicking donate hands the item to DonateUtil, and its callback returns an OK result
 * flagged with the success extra and closes the screen.
 */
package com.draronia.abbus.greentrip;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draronia.abbus.app.baseactivity.BaseActivity;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.personalcenter.DonateUtil;
import com.draronia.abbus.personalcenter.GoodsExchangeResult;
import com.draronia.abbus.types.ExchangeGoods;
import com.draronia.abbus.util.UIUtils;
import com.github.droidfu.widgets.WebImageView;

import java.util.ArrayList;
import java.util.List;

public class DonateDetailActivity extends BaseActivity {
    /**
     * Intent key under which the caller passes the Parcelable ExchangeGoods; without it
     * mExchangeGoods stays null, and every fill step called from onCreate dereferences it.
     */
    public static final String EXTRA_EXCHANGE_GOOD = "EXTRA_EXCHANGE_GOOD";
    /**
     * Result key set to true in the intent returned once DonateUtil calls back.
     */
    public static final String EXTRA_DONATE_GOODS_SUCCESS = "EXTRA_DONATE_GOODS_SUCCESS";

    private ExchangeGoods mExchangeGoods;

    private TextView mDonateGoodTitleTv;
    private TextView mDonateGoodSubtitleTv;
    private TextView mDonateGoodNumberTv;
    private TextView mDonateGoodLessNumberTv;
    private Button mDonateBtn;
    /**
     * Kept so the anonymous click listener can pass the activity, since this inside the listener
     * refers to the listener itself.
     */
    private Activity mActivity = this;

    private ProgressBar mProgressBar;
    private WebImageView mDonateDetailBgIv;
    private TextView mDonateGoodDetailTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initIntentData();
        setContentView(R.layout.activity_donate_detail);
        setTitle(R.string.charitable_donations);
        findView();
        ensureUi();
    }

    private void initIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            mExchangeGoods = intent.getParcelableExtra(EXTRA_EXCHANGE_GOOD);
        }
    }

    private void findView() {
        mDonateGoodTitleTv = (TextView) findViewById(R.id.donateGoodTitleTv);
        mDonateGoodSubtitleTv = (TextView) findViewById(R.id.donateGoodSubtitleTv);
        mDonateGoodNumberTv = (TextView) findViewById(R.id.donateGoodNumberTv);
        mDonateGoodLessNumberTv = (TextView) findViewById(R.id.donateGoodlessNumberTv);
        mDonateBtn = (Button) findViewById(R.id.donateBtn);

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mDonateDetailBgIv = (WebImageView) findViewById(R.id.donateDetailBgIv);
        mDonateGoodDetailTv = (TextView) findViewById(R.id.donateGoodDetailTv);
    }

    private void ensureUi() {
        ensureDonateTitleView();
        ensureDonateNumberView();
        ensureDonateLessNumberView();
        ensuremDonateView();
        ensureDonateDetailView();
    }

    private void ensureDonateTitleView() {
        mDonateGoodTitleTv.setText(mExchangeGoods.mTitle);
        mDonateGoodSubtitleTv.setText(mExchangeGoods.mSubTitle);
    }

    private void ensureDonateNumberView() {
        mDonateGoodNumberTv.setText(getExchangeNumberStr());
    }

    private void ensureDonateLessNumberView() {
        // The bar runs from 0 to the total stock and is filled by the exchanged count, so a total
        // of 100 with 30 exchanged draws it 30% full. The label shows mStock as 差N份.
        mProgressBar.setMax(mExchangeGoods.mTotalStock);
        mProgressBar.setProgress(mExchangeGoods.mExchangeNumber);
        mDonateGoodLessNumberTv.setText("差" + mExchangeGoods.mStock + "份");
    }

    private void ensuremDonateView() {
        // A sold-out item gets a disabled button and no click listener. Otherwise each click
        // builds a new DonateUtil with a fresh DonateCallback.
        if (mExchangeGoods.isSoldOut()) {
            mDonateBtn.setText("已完成");
            mDonateBtn.setEnabled(false);
        } else {
            mDonateBtn.setText("去捐赠");
            mDonateBtn.setEnabled(true);
            mDonateBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DonateUtil donateUtil = new DonateUtil(new DonateCallback());
                    donateUtil.donate(mActivity, mExchangeGoods);
                }
            });
        }
    }

    private void ensureDonateDetailView() {
        String url = mExchangeGoods.mDetailPicUrl;
        UIUtils.setWebImageUri(mActivity, mDonateDetailBgIv, url, R.drawable.icon_donate_good_default);
        mDonateGoodDetailTv.setText(mExchangeGoods.mDetailDesc);
    }

    /**
     * Wraps each number in the ## token and adds one red span per wrapped number, in the order
     * they appear, then passes text, spans and token to UIUtils.colorToText. With 30 exchanged and
     * a target of 100, the raw text is 已募捐:##30##份  募捐目标:##100##份 and the span list holds two
     * entries, for 30 and 100.
     */
    private CharSequence getExchangeNumberStr() {
        String token = "##";
        List<ForegroundColorSpan> colorSpanList = new ArrayList<ForegroundColorSpan>();
        StringBuilder numberSb = new StringBuilder();
        numberSb.append(token);
        numberSb.append(mExchangeGoods.mExchangeNumber);
        numberSb.append(token);
        colorSpanList.add(new ForegroundColorSpan(Color.RED));
        StringBuilder stockSb = new StringBuilder();
        stockSb.append(token);
        stockSb.append(mExchangeGoods.mTotalStock);
        stockSb.append(token);
        colorSpanList.add(new ForegroundColorSpan(Color.RED));
        return UIUtils.colorToText("已募捐:" + numberSb.toString() + "份  募捐目标:" + stockSb.toString() + "份",
                colorSpanList,
                token);
    }

    /**
     * The result argument is never read, so every call gives the launching activity the same
     * OK-and-finish outcome.
     */
    private class DonateCallback implements DonateUtil.Callback {
        @Override
        public void onCallBack(GoodsExchangeResult result) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra(EXTRA_DONATE_GOODS_SUCCESS, true);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }
    }
}
