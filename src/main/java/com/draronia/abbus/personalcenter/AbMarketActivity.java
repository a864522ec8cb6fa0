/*
 * Shows a single-page ViewPager holding the exchange-goods list fragment, plus an action-bar
 * button that opens an explanation page in BrowserWebActivity. onCreate must fill mPagerItemList
 * before ensureUi builds the adapter, because the adapter's count and pages come from that list.
 * findView must run before the pager is configured. On a fresh start the fragment is created;
 * after recreation it is looked up by the tag FragmentPagerAdapter gives its pages, so the list
 * holds the instance the FragmentManager restored.
 */
package com.draronia.abbus.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.draronia.abbus.app.baseactivity.BaseFragmentActivity;
import com.draronia.abbus.bus.BrowserWebActivity;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.widget.OnActionClickListener;

import java.util.ArrayList;

public class AbMarketActivity  extends BaseFragmentActivity {

	public static final String EXTRA_CHECKED_ID_EXCHANGE_GOOD = "EXTRA_CHECKED_ID_EXCHANGE_GOOD";

	public static final String EXTRA_CHECKED_ID_CHARITALE_DONATION = "EXTRA_CHECKED_ID_CHARITALE_DONATION";

	public static final String EXTRA_CHECKED_ID = "EXTRA_CHECKED_ID";

	private ArrayList<Fragment> mPagerItemList;//viewPaper的数据

	private ViewPaperAdapter mViewPaperAdapter;

	private ViewPager mViewPager;

	private ExchangeGoodsListFragment mExchangeGoodsListFragment;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ab_market);
		setTitle(R.string.ab_market);

		//数据填充
		initPagerItemList(savedInstanceState);

		findView();

		ensureUi();
	}

	private void initPagerItemList(Bundle savedInstanceState) {
		mPagerItemList = new ArrayList<Fragment>();

		if (savedInstanceState == null) {
			mExchangeGoodsListFragment = ExchangeGoodsListFragment.createInstance();
		}else {
			// The cast assumes the page-0 fragment restored by the FragmentManager is an
			// ExchangeGoodsListFragment.
			mExchangeGoodsListFragment = (ExchangeGoodsListFragment)getFragment(savedInstanceState, 0);
		}

		mPagerItemList.add(mExchangeGoodsListFragment);
	}

	private void findView() {
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
	}

	private Fragment getFragment(Bundle savedInstanceState,int index) {
		return getSupportFragmentManager().findFragmentByTag(getFragmentTag(index));
	}

	//android:switcher:2131165253:0
	private String getFragmentTag(int index) {
		// Rebuilds FragmentPagerAdapter's default tag, made of the pager view id and the position;
		// index 0 gives "android:switcher:" + viewPager id + ":0". It must match exactly for the
		// restored fragment to be found.
		return "android:switcher:" + (R.id.viewPager) +":"+ index;
	}

	private void ensureUi() {
		ensureRightButton();

		ensureViewPagerUi();
	}

	private void ensureRightButton() {
		// The id "right_button" is what mOnActionClickListener compares against, so both must
		// change together.
		addActionBarButton("right_button", 0, R.string.exchange_goods_explain);
		setOnActionClickListener(mOnActionClickListener);
	}


	private void ensureViewPagerUi() {

		mViewPaperAdapter = new ViewPaperAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mViewPaperAdapter);
		// With the limit set to the page count, every page stays alive while the user swipes.
		mViewPager.setOffscreenPageLimit(mViewPaperAdapter.getCount());
		mViewPager.setPageMargin(UIUtils.dpi2px(this, 16));
		mViewPager.setPageMarginDrawable(R.drawable.bg_workspace_separator);
		mViewPager.setOnPageChangeListener(mOnPageChangeListener);

		mViewPager.setCurrentItem(0);
		// Called by hand so the first page's onEnterFragment runs at start, since no page change
		// has yet happened for the listener to report.
		mOnPageChangeListener.onPageSelected(0);
	}


	/**
	 * 跳转兑换说明
	 */
	private void enterRuleExplainActivity() {
		Intent inent = new Intent(this,BrowserWebActivity.class);

		inent.putExtra("EXTRA_WEB_URL", "http://rules.example/files/rule.html");

		inent.putExtra("EXTRA_WEB_TITLE", "兑换说明");

		startActivity(inent);
	}

	/**viewPaper的adpater*/
	private class ViewPaperAdapter extends FragmentPagerAdapter {

		public ViewPaperAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return mPagerItemList.size();
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			if (position<mPagerItemList.size()) {
				fragment = mPagerItemList.get(position);
			}else {//其实不会走。
				fragment = mPagerItemList.get(0);
			}

			return fragment;
		}

	}

	/**viewPaper切换监听*/
	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int index) {
			switch (index) {
			case 0:
				// mExchangeGoodsListFragment is set in initPagerItemList, which onCreate runs
				// before the listener is attached.
				mExchangeGoodsListFragment.onEnterFragment();
				break;

			default:
				break;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	/**actionBar右侧按钮点击监听*/
	private OnActionClickListener mOnActionClickListener = new OnActionClickListener() {

		@Override
		public void onClickAction(String id, int pos) {
			if ("right_button".equals(id)) {
				enterRuleExplainActivity();
			}
		}

	};


}
