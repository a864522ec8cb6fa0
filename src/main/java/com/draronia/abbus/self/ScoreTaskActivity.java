/*
 * Shows two task lists, joinable and already joined, as ViewPager pages under two tab labels with
 * a sliding indicator line. Tab clicks and page swipes share one path. A click sets the tab
 * colors, slides the indicator and selects the page. A swipe performs the matching tab click and
 * asks that page's fragment to load data. A result with request code 10 switches to the joined tab
 * and refreshes both lists.
 */
package com.draronia.abbus.self;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.draronia.abbus.app.baseactivity.BaseFragmentActivity;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.util.Device;

import java.util.ArrayList;
import java.util.List;

/****
 * 积分任务列表activity
 */
public class ScoreTaskActivity extends BaseFragmentActivity implements
		OnClickListener {

	private TextView mTvCanJoin;
	private TextView mTvAlreadyJoin;
	private View mVBottomLine;
	/**
	 * Marks which tab the indicator points at; it is set as soon as a slide starts, not when it
	 * ends.
	 */
	private boolean isCanJoinFragment = true;
	/**
	 * True only while the indicator animation runs; tab switches requested during that time are
	 * ignored.
	 */
	private boolean isAnimationing = false;
	private ViewPager mViewPager;
	/**
	 * instantiateItem replaces these with the instances the pager actually attaches, which after
	 * state restore can differ from the ones created in initAdapter.
	 */
	private CanJoinTaskFragment cjtFragment;
	private AlreadyJoinTaskFragment ajtFragment;
	private static final int CAN_JOIN_TAB = 0;
	private static final int ALREADY_JOIN_TAB = 1;
	private TextView tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score_task);
		initView();
		initAdapter();
		setListener();
		setTitle();
	}

	private void setTitle() {
		String cityString = "积分任务-" + AbbusApplication.getInstance()
				.getSettingsManager().getCity();
		Spannable spanText = new SpannableString(cityString);
		RelativeSizeSpan rs = new RelativeSizeSpan(1.1f);
		// Enlarges the first four characters, the fixed prefix before the hyphen, to 1.1 times the
		// normal size.
		spanText.setSpan(rs, 0, 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tvTitle.setText(spanText);
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.actionbar_title);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mVBottomLine = findViewById(R.id.v_bottom_line);
		mTvCanJoin = (TextView) findViewById(R.id.tv_can_join);
		mTvAlreadyJoin = (TextView) findViewById(R.id.tv_already_join);
		initBottomViewParam();
	}

	private void initAdapter() {
		List<Fragment> mPagerItemList = new ArrayList<Fragment>();
		// Positions in this list are the tab constants, which the adapter and the page listener
		// rely on.
		mPagerItemList.add(CAN_JOIN_TAB, getCanJoinFragment());
		mPagerItemList.add(ALREADY_JOIN_TAB, getAlreadyJoinFramgment());

		FragmentManager fm = getSupportFragmentManager();
		TaskPagerAdapter adapter = new TaskPagerAdapter(fm, mPagerItemList);
		mViewPager.setAdapter(adapter);
	}

	private CanJoinTaskFragment getCanJoinFragment() {
		return cjtFragment = CanJoinTaskFragment.newInstance(null);
	}

	private AlreadyJoinTaskFragment getAlreadyJoinFramgment() {
		return ajtFragment = AlreadyJoinTaskFragment.newInstance(null);
	}

	private void setListener() {
		mTvCanJoin.setOnClickListener(this);
		mTvAlreadyJoin.setOnClickListener(this);
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (position == CAN_JOIN_TAB) {
					// A swipe becomes the tab click so the colors and the indicator follow the
					// page.
					mTvCanJoin.performClick();
					cjtFragment.loadData();
				} else {
					mTvAlreadyJoin.performClick();
					ajtFragment.loadData();
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	private LayoutParams initBottomViewParam() {
		int height = UIUtils.dpi2px(getApplicationContext(), 2);
		// The indicator is one tab wide (half the display width) and 2dp tall, and is pinned to
		// the bottom.
		int width = Device.getDisplayWidth() / 2;
		LayoutParams params = new LayoutParams(width, height);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mVBottomLine.setLayoutParams(params);
		return params;
	}

	private void gotoCanJoinFragment() {
		if (!isAnimationing) {
			setAnimation(true);
			mTvCanJoin.setTextColor(getResources().getColor(
					R.color.remanber_titlebar_back_text));
			mTvAlreadyJoin.setTextColor(Color.BLACK);
			mViewPager.setCurrentItem(CAN_JOIN_TAB);
		}
	}

	private void gotoAlreadyFragment() {
		if (!isAnimationing) {
			setAnimation(false);
			mTvAlreadyJoin.setTextColor(getResources().getColor(
					R.color.remanber_titlebar_back_text));
			mTvCanJoin.setTextColor(Color.BLACK);
			mViewPager.setCurrentItem(ALREADY_JOIN_TAB);
		}
	}

	/** 底部指示线在两个标签间平移，仅在标签切换时执行 */
	private void setAnimation(final boolean isLeft) {
		// Equivalent to isLeft != isCanJoinFragment. Example: on the joinable tab (true), isLeft
		// false passes and slides right, while isLeft true fails and nothing animates.
		if ((!isLeft || !isCanJoinFragment) && (isLeft || isCanJoinFragment)) {
			// Updated before the animation starts, so a repeated request for the same tab finds
			// the condition false even before isAnimationing is set. One example is the tab click
			// performed from onPageSelected.
			isCanJoinFragment = isLeft;
			TranslateAnimation t = new TranslateAnimation(0,
					isLeft ? -mVBottomLine.getWidth() : mVBottomLine.getWidth(),
					0, 0);
			t.setDuration(200);
			t.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					isAnimationing = true;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					isAnimationing = false;
					// Clearing the animation drops the translated position. initBottomViewParam
					// then sets fresh bottom-aligned params, and the side rule for the reached tab
					// is added to them.
					mVBottomLine.clearAnimation();
					RelativeLayout.LayoutParams params = initBottomViewParam();
					params.addRule(isLeft ? RelativeLayout.ALIGN_PARENT_LEFT
							: RelativeLayout.ALIGN_PARENT_RIGHT);
				}
			});
			mVBottomLine.startAnimation(t);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.tv_can_join:
			gotoCanJoinFragment();
			break;
		case R.id.tv_already_join:
			gotoAlreadyFragment();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 10 with RESULT_OK jumps to the joined tab without a scroll, reloads that
		// tab and resets the joinable list.
		if (resultCode == RESULT_OK && requestCode == 10) {
			mViewPager.setCurrentItem(ALREADY_JOIN_TAB, false);
			ajtFragment.reLoad();
			cjtFragment.reSet();
		}
	}

	private class TaskPagerAdapter extends FragmentPagerAdapter {

		private List<Fragment> mPagerItemList = new ArrayList<Fragment>();

		public TaskPagerAdapter(FragmentManager fm, List<Fragment> mPagerItemList) {
			super(fm);
			this.mPagerItemList = mPagerItemList;
		}

		@Override
		public int getCount() {
			return mPagerItemList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			if (position == CAN_JOIN_TAB) {
				cjtFragment = (CanJoinTaskFragment) fragment;
			} else if (position == ALREADY_JOIN_TAB) {
				ajtFragment = (AlreadyJoinTaskFragment) fragment;
			}
			return fragment;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment;
			// Positions past the end of the list fall back to the first fragment.
			if (position < mPagerItemList.size()) {
				fragment = mPagerItemList.get(position);
			} else {
				fragment = mPagerItemList.get(0);
			}
			return fragment;
		}
	}
}
