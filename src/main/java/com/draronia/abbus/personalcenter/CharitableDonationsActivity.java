/*
 * Shows a single-page ViewPager holding the charitable-donations list fragment. The page list is
 * filled first, then the pager view is found, then the adapter and listener are attached. After
 * recreation the fragment is fetched by FragmentPagerAdapter's own tag, so the restored instance
 * is reused instead of a new one.
 */
package com.draronia.abbus.personalcenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.draronia.abbus.app.baseactivity.BaseFragmentActivity;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.util.UIUtils;

import java.util.ArrayList;

public class CharitableDonationsActivity extends BaseFragmentActivity {

	public static final String EXTRA_CHECKED_ID_EXCHANGE_GOOD = "EXTRA_CHECKED_ID_EXCHANGE_GOOD";

	public static final String EXTRA_CHECKED_ID_CHARITALE_DONATION = "EXTRA_CHECKED_ID_CHARITALE_DONATION";

	public static final String EXTRA_CHECKED_ID = "EXTRA_CHECKED_ID";

	private ArrayList<Fragment> mPagerItemList;//viewPaper的数据

	private ViewPaperAdapter mViewPaperAdapter;

	private ViewPager mViewPager;

	private CharitableDonationsListFragment mCharitableDonationsListFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charitab_donations);
		setTitle(R.string.charitable_donations);

		//数据填充
		initPagerItemList(savedInstanceState);

		findView();

		ensureUi();
	}

	private void initPagerItemList(Bundle savedInstanceState) {
		mPagerItemList = new ArrayList<Fragment>();

		// A new fragment is made only on a fresh start; otherwise the adapter would find the
		// restored one and this new one would never be shown.
		if (savedInstanceState == null) {
			mCharitableDonationsListFragment = CharitableDonationsListFragment.createInstance();
		}else {
			mCharitableDonationsListFragment = (CharitableDonationsListFragment)getFragment(savedInstanceState, 0);
		}

		mPagerItemList.add(mCharitableDonationsListFragment);
	}

	private void findView() {
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
	}

	private Fragment getFragment(Bundle savedInstanceState,int index) {
		return getSupportFragmentManager().findFragmentByTag(getFragmentTag(index));
	}

	//android:switcher:2131165253:0
	private String getFragmentTag(int index) {
		// Must equal FragmentPagerAdapter's internal tag, the pager view id then the index, or the
		// lookup in getFragment returns nothing.
		return "android:switcher:" + (R.id.viewPager) +":"+ index;
	}

	private void ensureUi() {
		ensureViewPagerUi();
	}

	private void ensureViewPagerUi() {

		mViewPaperAdapter = new ViewPaperAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mViewPaperAdapter);
		// Keeps every page alive offscreen, which with one page means the fragment is never torn
		// down by swiping.
		mViewPager.setOffscreenPageLimit(mViewPaperAdapter.getCount());
		mViewPager.setPageMargin(UIUtils.dpi2px(this, 16));
		mViewPager.setPageMarginDrawable(R.drawable.bg_workspace_separator);
		mViewPager.setOnPageChangeListener(mOnPageChangeListener);

		mViewPager.setCurrentItem(0);
		// Fires the first page's entry hook directly, because setting the current item to the page
		// already shown reports no change.
		mOnPageChangeListener.onPageSelected(0);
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
			// Unlike a bounds-checked version, position must be below the list size, or get throws
			// IndexOutOfBoundsException.
			Fragment fragment = mPagerItemList.get(position);
			return fragment;
		}

	}

	/**viewPaper切换监听*/
	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int index) {
			switch (index) {
			case 0:
				mCharitableDonationsListFragment.onEnterFragment();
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

}
