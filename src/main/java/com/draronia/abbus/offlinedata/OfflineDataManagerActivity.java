/*
 * Hosts two pages in a ViewPager, the download manager fragment at index 0 and the city chooser at
 * index 1, with a RadioGroup switching between them. onCreate reads the intent extra to pick the
 * initial tab, inflates the layout, and creates or recovers both fragments. It then finds the
 * views, checks the tab, and wires up the group and the pager. A tab change moves the pager, and a
 * page selection calls that fragment's onEnterFragment.
 */
package com.draronia.abbus.offlinedata;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.draronia.abbus.app.baseactivity.BaseFragmentActivity;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.types.AbType;
import com.draronia.common.widget.MyViewPager;

import java.util.ArrayList;

import junit.framework.Assert;

/**
 * 离线数据下载Activiy,包含两部分,1)离线下载管理列表,2)选择要下载的城市
 */
public class OfflineDataManagerActivity extends BaseFragmentActivity {
	
	private RadioButton mDownloadMnangerRadioBtn;
	private RadioButton mChooseCityRadioBtn;
	private RadioGroup mOfflineDataRadioGroup;
	
	private OfflineDataDownloadManagerFragment mOfflineDataDownloadManagerFragment;
	private ChooseCityFragment mChooseCityFragment;
	
	private ArrayList<Fragment> mPagerItemList;
	private ViewPaperAdapter mViewPaperAdapter;
	
	private MyViewPager mViewPager;
	/**
	 * Defaults to the download manager tab when no intent is present.
	 */
	private int mCheckedId = R.id.downloadMnangerRadioBtn;

	private OfflineDataManagerActivityIntentData mOfflineDataManagerActivityIntentData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initPagerItemList, which reads the fragment bundle data from the intent
		// object stored here.
		initIntentData();
		
		setContentView(R.layout.activity_offline_data_manager);
		initPagerItemList(savedInstanceState);
		findView();
		ensureUi();
	}
	
	/**
	 * 选中下载管理Tab,并切换下载管理页内部的Tab
	 */
	public void checkedDownloadMnangerTab(boolean isCheckedDownloadingTab) {
		// Checking the radio button fires the group listener, which moves the pager to page 0; the
		// fragment is then told which inner tab to show.
		setCheckedId(R.id.downloadMnangerRadioBtn);
		ensureCheckedTab();
		
		((RadioButton)findViewById(R.id.downloadMnangerRadioBtn)).setChecked(true);
		if (mOfflineDataDownloadManagerFragment != null)
			mOfflineDataDownloadManagerFragment.changeCheckedTab(isCheckedDownloadingTab);
	}
	
	public View getDownloadMnangerRadioButton() {
		return mDownloadMnangerRadioBtn;
	}
	
	/**
	 * Fills x at index 0 and y at index 1, relative to the window.
	 */
	public int[] getDownloadMnangerRadioButtonLocation() {
		int[] location = new int[2];
		mDownloadMnangerRadioBtn.getLocationInWindow(location);
		return location;
	}
	
	private void initIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			mOfflineDataManagerActivityIntentData = intent.getParcelableExtra("EXTRA_DOWNLOAD_MANAGER_ACTIVITY_DATA");
			// A missing extra fails this assertion with an AssertionFailedError instead of leading
			// to a later NullPointerException.
			Assert.assertNotNull(mOfflineDataManagerActivityIntentData);
			setCheckedId(mOfflineDataManagerActivityIntentData.getCheckedId());
			Assert.assertNotNull(mOfflineDataManagerActivityIntentData.getDownloadFragmentBundleData());
		}
	}
	
	private void setCheckedId(int checkedId) {
		mCheckedId = checkedId;
	}
	
	/**
	 * savedInstanceState is not used; the lookup goes only by tag.
	 */
	private Fragment getFragment(Bundle savedInstanceState, int position) {
		return getSupportFragmentManager().findFragmentByTag(getFragmentTag(position));
	}
	
	private String getFragmentTag(int position) {
		// Builds the same "android:switcher:<viewId>:<position>" tag that FragmentPagerAdapter
		// gives its fragments, so after recreation, position 1 finds the chooser that was
		// restored.
		return "android:switcher:" + R.id.viewPager + ":" + position;
	}
	
	private void initPagerItemList(Bundle savedInstanceState) {
		mPagerItemList = new ArrayList<Fragment>();
		// A fresh start creates both fragments; on restore it reuses the instances the
		// FragmentManager restored, so the adapter and these fields point at the same objects.
		if (savedInstanceState == null) {
			mOfflineDataDownloadManagerFragment = OfflineDataDownloadManagerFragment.createInstance(mOfflineDataManagerActivityIntentData.getDownloadFragmentBundleData());
			mChooseCityFragment = ChooseCityFragment.createInstance();
		} else {
			mOfflineDataDownloadManagerFragment =  ((OfflineDataDownloadManagerFragment)getFragment(savedInstanceState, 0));
			mChooseCityFragment = ((ChooseCityFragment)getFragment(savedInstanceState, 1));
		}
		
		// Insertion order fixes the page indices (0 manager, 1 chooser) that the radio listener
		// and onPageSelected rely on.
		mPagerItemList.add(mOfflineDataDownloadManagerFragment);
		mPagerItemList.add(mChooseCityFragment);
	}
	
	private void findView() {
		mOfflineDataRadioGroup = (RadioGroup)findViewById(R.id.offlineDataRadioGroup);
		mDownloadMnangerRadioBtn = (RadioButton)findViewById(R.id.downloadMnangerRadioBtn);
		mChooseCityRadioBtn = (RadioButton)findViewById(R.id.chooseCityRadioBtn);
		mViewPager = (MyViewPager)findViewById(R.id.viewPager);
	}
	
	private void ensureUi() {
		ensureCheckedTab();
		ensureRadioGroupUi();
		ensureViewPagerUi();
	}
	
	/**
	 * An id other than these two leaves both buttons unchecked.
	 */
	private void ensureCheckedTab() {
		if (mCheckedId == R.id.downloadMnangerRadioBtn) {
			mDownloadMnangerRadioBtn.setChecked(true);
		} else if (mCheckedId == R.id.chooseCityRadioBtn) {
			mChooseCityRadioBtn.setChecked(true);
		}
	}
	
	private void ensureRadioGroupUi() {
		// The listener is attached after ensureCheckedTab in ensureUi, so the initial check does
		// not move the pager; ensureViewPagerUi positions it instead.
		mOfflineDataRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.downloadMnangerRadioBtn:
						mViewPager.setCurrentItem(0);
						break;
					
					case R.id.chooseCityRadioBtn:
						mViewPager.setCurrentItem(1);
						break;
				}
			}
		});
	}
		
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
			// A position past the list falls back to the first fragment.
			if (position < mPagerItemList.size()){
				fragment = mPagerItemList.get(position) ;
			} else {
				fragment = mPagerItemList.get(0);
			}
			return fragment;
		}
	}
	
	/**
	 * 启动本Activity时传递的数据类型
	 */
	public static class OfflineDataManagerActivityIntentData implements AbType, Parcelable {
		public static final Parcelable.Creator<OfflineDataManagerActivityIntentData> CREATOR = new Parcelable.Creator<OfflineDataManagerActivityIntentData>() {
			public OfflineDataManagerActivityIntentData createFromParcel(Parcel source) {
				return new OfflineDataManagerActivityIntentData(source);
			}

			public OfflineDataManagerActivityIntentData[] newArray(int size) {
				return new OfflineDataManagerActivityIntentData[size];
			}
		};
		
		public static final int CHECKED_ID_DOWNLOAD_MANAGER_TAB = R.id.downloadMnangerRadioBtn;
		public static final int CHECKED_ID_CHOOSE_CITY_TAB = R.id.chooseCityRadioBtn;
		
		private int mCheckedId = CHECKED_ID_DOWNLOAD_MANAGER_TAB;
		private OfflineDataDownloadManagerFragment.BundleData mDownloadFragmentBundleData;

		public OfflineDataManagerActivityIntentData() {}
		
		/**
		 * The read order, an int and then a parcelable, must match writeToParcel.
		 */
		private OfflineDataManagerActivityIntentData(Parcel in) {
			mCheckedId = in.readInt();
			mDownloadFragmentBundleData = in.readParcelable(OfflineDataManagerActivityIntentData.class.getClassLoader());
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeInt(mCheckedId);
			out.writeParcelable(mDownloadFragmentBundleData, flags);
		}

		public int getCheckedId() {
			return mCheckedId;
		}

		public void setCheckedId(int checkedId) {
			this.mCheckedId = checkedId;
		}

		public OfflineDataDownloadManagerFragment.BundleData getDownloadFragmentBundleData() {
			return mDownloadFragmentBundleData;
		}

		public void setDownloadFragmentBundleData(OfflineDataDownloadManagerFragment.BundleData downloadFragmentBundleData) {
			this.mDownloadFragmentBundleData = downloadFragmentBundleData;
		}
	}
	
	/**
	 * Scroll callbacks are ignored; only selection matters, to call the entered fragment's
	 * onEnterFragment.
	 */
	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int state) { }
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
		
		@Override
		public void onPageSelected(int index) {
			switch(index) {
				case 0:
					mOfflineDataDownloadManagerFragment.onEnterFragment();
					break;
					
				case 1:
					mChooseCityFragment.onEnterFragment();
					break;
			}
		}
	};
	
	private void ensureViewPagerUi() {
		mViewPaperAdapter = new ViewPaperAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mViewPaperAdapter);
		// The limit equals the page count (2), so neither fragment is destroyed while off screen.
		mViewPager.setOffscreenPageLimit(mViewPaperAdapter.getCount());
		mViewPager.setPageMargin(UIUtils.dpi2px(this, 16));
		mViewPager.setPageMarginDrawable(R.drawable.bg_workspace_separator);
		mViewPager.setOnPageChangeListener(mOnPageChangeListener);
		
		// Page 0 is already current, so setCurrentItem reports no change; calling the listener
		// directly makes sure onEnterFragment runs for the initial page.
		if (mCheckedId == R.id.downloadMnangerRadioBtn) {
			mViewPager.setCurrentItem(0);
			mOnPageChangeListener.onPageSelected(0);
		} else if (mCheckedId == R.id.chooseCityRadioBtn) {
			mViewPager.setCurrentItem(1);
			mOnPageChangeListener.onPageSelected(1);
		}
	}
}
