/*
 * Stacks a tab strip above a ViewPager. createTabWidget fills the strip with a RadioGroup of
 * buttons, whose ids come from a fixed five-id table so that button position equals page index.
 * Checking a button moves the pager to that page. A page change checks the matching button with
 * the group listener detached, so the two do not call each other back. Pager callbacks are passed
 * on to an optional outside listener. createTabWidget must run before setSelectedNavigationItem,
 * since mTabWidgets is null until then.
 */
package com.draronia.abbus.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.draronia.abbus.bus.R;

public class TabView extends LinearLayout implements OnPageChangeListener {

	/**
	 * Field initialisers run after the super constructor, so getContext() already returns the
	 * constructor's context here.
	 */
	private Context mContext = getContext();

	private RadioGroup mTabWidgets;
	private ViewPager mViewPaper;
	private LinearLayout mTabWidgetContainer;
	/**
	 * Position i maps to page i. Only five ids exist, so more than five tabs overflow this array
	 * in fillTabWidget.
	 */
	private int[] mRadioButtonIds = new int[] { R.id.radio_btn0, R.id.radio_btn1,
			R.id.radio_btn2, R.id.radio_btn3, R.id.radio_btn4 };

	private OnPageChangeListener mOnPageChangeListener;

	public TabView(final Context context) {
		super(context);
		init();
	}

	public TabView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void createTabWidget(TabWidgetData[] tabWidgetDatas) {
		clearTabWidgetContainer();
		fillTabWidgetContainer(tabWidgetDatas);
	}

	public void setTabWidget(View v) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		setTabWidget(v, lp);
	}

	/**
	 * Clears the container first, so it only ever holds the single view that getTabWidget returns.
	 */
	public void setTabWidget(View v, LinearLayout.LayoutParams lp) {
		clearTabWidgetContainer();
		mTabWidgetContainer.addView(v, lp);
	}

	public View getTabWidget() {
		return mTabWidgetContainer.getChildAt(0);
	}

	/**
	 * index must be 0–4, and createTabWidget must have built mTabWidgets. check() fires
	 * mOnCheckedChangeListener unless refreshTabWidget has detached it.
	 */
	public void setSelectedNavigationItem(int index) {
		final int id = mRadioButtonIds[index];
		System.out.println("setSelectedNavigationItem id = " + id + ", index = "
				+ index);
		mTabWidgets.check(id);
	}

	public void createTabContent(PagerAdapter adapter) {
		mViewPaper.setAdapter(adapter);
	}

	public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
		mOnPageChangeListener = onPageChangeListener;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		if (mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageScrolled(position, positionOffset,
					positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int index) {
		System.out.println("onPageSelected , index = " + index);
		// The strip is synced before the outside listener hears about the page.
		refreshTabWidget(index);
		if (mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageSelected(index);
		}
	}

	private void refreshTabWidget(int index) {
		if (mTabWidgets == null) {
			return;
		}
		// Detaching the listener stops check() from driving setCurrentItem back into the pager.
		mTabWidgets.setOnCheckedChangeListener(null);
		setSelectedNavigationItem(index);
		mTabWidgets.setOnCheckedChangeListener(mOnCheckedChangeListener);
	}

	OnCheckedChangeListener mOnCheckedChangeListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(final RadioGroup group, final int checkedId) {
			// Finds the checked button's position and moves the pager only when it differs from
			// the current page.
			for (int i = 0; i < mRadioButtonIds.length; i++) {
				if (checkedId == mRadioButtonIds[i]) {
					if (i != mViewPaper.getCurrentItem()) {
						mViewPaper.setCurrentItem(i);
					}
				}
			}
		}
	};

	private void init() {
		// The strip container is added before the pager, so it sits above it.
		setOrientation(LinearLayout.VERTICAL);
		createTabWidgetContainer();
		createTabContentContainer();
	}

	private void clearTabWidgetContainer() {
		mTabWidgetContainer.removeAllViews();
	}

	private void fillTabWidgetContainer(TabWidgetData[] tabWidgetDatas) {
		// Each call builds a new RadioGroup and replaces the earlier one in mTabWidgets.
		mTabWidgets = new RadioGroup(getContext());
		mTabWidgets.setOrientation(HORIZONTAL);
		mTabWidgets.setOnCheckedChangeListener(mOnCheckedChangeListener);
		fillTabWidget(mTabWidgets, tabWidgetDatas);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mTabWidgetContainer.addView(mTabWidgets, lp);
	}

	private void createTabWidgetContainer() {
		mTabWidgetContainer = new LinearLayout(mContext);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		addView(mTabWidgetContainer, lp);
	}

	private void createTabContentContainer() {
		mViewPaper = new ViewPager(getContext());
		// A view id lets the pager save and restore its state.
		mViewPaper.setId(R.id.view_paper);
		mViewPaper.setOnPageChangeListener(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		addView(mViewPaper, lp);
	}

	private void fillTabWidget(RadioGroup rg, TabWidgetData[] tabWidgetDatas) {
		int i = 0;
		for (TabWidgetData tabWidgetData : tabWidgetDatas) {
			RadioButton rb = new RadioButton(mContext);
			rb.setId(mRadioButtonIds[i]);
			// A transparent button drawable hides the radio circle, leaving only the background.
			rb.setButtonDrawable(R.drawable.bg_transparent);
			rb.setBackgroundResource(tabWidgetData.mBgRes);
			if (!TextUtils.isEmpty(tabWidgetData.mText)) {
				rb.setText(tabWidgetData.mText);
			}
			// Width 0 with weight 1 makes every button share the row equally, while dividers keep
			// their natural width.
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
			rg.addView(rb, params);
			// A divider follows every tab but the last: 3 tabs give button, divider, button,
			// divider, button.
			final boolean lastTab = i == tabWidgetDatas.length - 1;
			if (!lastTab) {
				ImageView lineView = new ImageView(mContext);
				lineView.setImageResource(R.drawable.ic_divder_of_tabwidget);
				RadioGroup.LayoutParams divderLP = new RadioGroup.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				rg.addView(lineView, divderLP);
			}
			i++;
		}
	}

	/**
	 * Background resource and optional label for one tab; a null or empty label leaves the button
	 * without text.
	 */
	public static class TabWidgetData {
		public int mBgRes;
		public String mText;

		public TabWidgetData(int bgRes, String txt) {
			mBgRes = bgRes;
			mText = txt;
		}
	}

	public static class TabInfo {
		public final Class<?> mClss;
		public final Bundle mArgs;

		public TabInfo(Class<?> _class, Bundle _args) {
			mClss = _class;
			mArgs = _args;
		}
	}

}
