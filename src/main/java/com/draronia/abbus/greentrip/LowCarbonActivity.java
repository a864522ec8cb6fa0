/*
 * Shows a user's green-trip totals from a GetGreenUserResult passed in the launching intent. When
 * the user is logged in and total carbon is positive, it also shows a paged list of trips grouped
 * under day headers. onCreate reads the extra and binds the views; ensureUI then picks the visible
 * panels and starts loading page one. Each page comes from GetUserTravelListTask, and its listener
 * stores the total, appends the items through refreshTripTravelCount and notifies the adapter. The
 * scroll listener, the request and the listener share the page counter, the total and the header
 * count, and an idle scroll at the bottom requests the next page.
 */
package com.draronia.abbus.greentrip;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draronia.abbus.app.baseactivity.BaseActivity;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.personalcenter.BusLineTitleItem;
import com.draronia.abbus.personalcenter.GetGreenUserResult;
import com.draronia.abbus.personalcenter.PersonCenterDataAbstract;
import com.draronia.abbus.types.ABUser;
import com.draronia.abbus.util.NumberUtils;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.task.ProgressDialogTaskListener;
import com.draronia.common.util.DateUtil;
import com.draronia.common.util.Device;
import com.draronia.common.util.NotificationsUtil;

import java.util.ArrayList;
import java.util.List;

public class LowCarbonActivity extends BaseActivity {

	private TextView tripCarbonCountTv;
	private TextView tripTravelCountTv;
	private TextView currentCarbonTv;
	private TextView currentCarbonUnitTv;
	private TextView tripCarbonCountUnitTv;
	private LinearLayout carbonJoinLl;
	private LinearLayout lowcarbonInfoLl;
	private LinearLayout showListViewLl;
	private ListView mListView;
	private ListAdapter mAdapter;
	private Activity mActivity = this;
	/**
	 * Holds the 1-based page to request next. It is incremented before a load-more request and
	 * rolled back when the request cannot start or fails, but it never drops below 1.
	 */
	private int mNextPage = 1;
	/**
	 * Holds the total trip count from the last response. A value of 0 means no page has set it
	 * yet, and the scroll listener then reloads page one.
	 */
	private int mTotal = 0;
	private int mPageSize = 10;
	/**
	 * Holds the yyyy-MM-dd day of the last appended trip. A new header is added whenever a trip's
	 * day differs from it.
	 */
	private String mRecordDay = DateUtil.getCurrentDay("yyyy-MM-dd");
	/**
	 * Counts the day headers added so far. The scroll listener adds it to mTotal to map trip
	 * counts onto list positions.
	 */
	private int mDayGroup;
	/**
	 * Holds both day headers and trips, and getView casts every element to
	 * PersonCenterDataAbstract.
	 */
	private List<Object> mTripTravelCountList = new ArrayList<Object>();
	private GetGreenUserResult greenUser;
    public static final String EXTRA_GREEN_USER = "EXTRA_GREEN_USER";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_greentrip_page_lowcarbonl);
		setTitle(R.string.greentrip_title_lowcarbon);
		// initData must run before ensureUI because ensureUI reads greenUser. findView must also
		// come first, since ensureUI uses every bound view.
		initData();
		findView();
		ensureUI();
	}

	private void initData() {
	    Intent intent = getIntent();
	    greenUser = intent.getParcelableExtra(EXTRA_GREEN_USER);
	}

	private void getUserTravelResultList() {
		if (Device.isNetWorkValid()) {
			GetUserTravelListTask task = new GetUserTravelListTask(
					new GetUserTravelListTaskListener(mActivity,
							R.string.greentrip_get_lowcarbon_info,
							R.string.loading), mNextPage, mPageSize);
			task.execute();
		} else {
			// With no network the counter is rolled back, so the next idle scroll asks for the
			// same page again.
			if (mNextPage > 1) {
				--mNextPage;
			}
			UIUtils.showShortToast(this, R.string.check_net_work);
		}
	}

	private void findView() {
		tripTravelCountTv = (TextView) findViewById(R.id.tripNumTv);
		tripCarbonCountTv = (TextView) findViewById(R.id.tripCarbonCountTv);
		currentCarbonTv = (TextView) findViewById(R.id.currentCarbonTv);
		currentCarbonUnitTv = (TextView) findViewById(R.id.currentCarbonUnitTv);
		tripCarbonCountUnitTv = (TextView) findViewById(R.id.tripCarbonCountUnitTv);
		carbonJoinLl = (LinearLayout) findViewById(R.id.carbonJoinLl);
		showListViewLl = (LinearLayout) findViewById(R.id.showListViewLl);
		lowcarbonInfoLl = (LinearLayout) findViewById(R.id.lowcarbonInfoLl);
		mListView = (ListView) findViewById(R.id.greentrip_listView);
	}

	private void ensureUI() {
		initListview();
		lowcarbonInfoLl.setVisibility(View.VISIBLE);
		if (isLogin()) {
			if(greenUser != null) {
			    tripTravelCountTv.setText(NumberUtils.formatTravel(greenUser.getTotalDist()));
	            tripCarbonCountTv.setText(NumberUtils.formatCarbonNum(greenUser.getTotalCarbon()));
	            if(greenUser.getTotalCarbon() > 0) {
	                tripCarbonCountUnitTv.setText(NumberUtils.formatCarbonGram(greenUser.getTotalCarbon()));
	                showListViewLl.setVisibility(View.VISIBLE);
	                // Resets paging and requests page one. initListview runs again right after,
	                // replacing the adapter and scroll listener that were set at the top of
	                // ensureUI.
	                forceRefreshFirstPageTripList();
	                initListview();
	            } else {
	                // This fixed unit label is used when total carbon is zero or below, in place
	                // of formatCarbonGram.
	                tripCarbonCountUnitTv.setText("千克");
	                carbonJoinLl.setVisibility(View.VISIBLE);
	                showListViewLl.setVisibility(View.GONE);
	            }
                currentCarbonTv.setText(NumberUtils.formatCarbonNum(greenUser.getCurrentCarbon()));
	            currentCarbonUnitTv.setText(NumberUtils.formatCarbonGram(greenUser.getCurrentCarbon()));
			} else {
			    showListViewLl.setVisibility(View.GONE);
			    carbonJoinLl.setVisibility(View.VISIBLE);
			}
		} else {
			carbonJoinLl.setVisibility(View.VISIBLE);
			showListViewLl.setVisibility(View.GONE);
		}
	}

	/**
	 * Appends one page of trips and inserts a header before each change of day. The day is the
	 * part of addtime before the first space.
	 */
	private void refreshTripTravelCount(UserTravelResultList result) {
		for (int i = 0; i < result.userTravelResult.size(); i++) {
			UserTravelResult userTravelResult = result.userTravelResult.get(i);
			String day = userTravelResult.addtime.split(" ")[0];
			// This applies only to a page's first item while no header exists yet. If that item is
			// today, a "今日" header is added and mRecordDay is set, so the check below adds no
			// second header. A first trip from yesterday skips this; because mRecordDay starts as
			// today, it gets a dated header below.
			if (i == 0 && isToday(day) && mDayGroup == 0) {
				mTripTravelCountList.add(new BusLineTitleItem("今日"));
				mRecordDay = day;
				++mDayGroup;
			}
			if (!mRecordDay.equals(day)) {
				mRecordDay = day;
				++mDayGroup;
				mTripTravelCountList.add(new BusLineTitleItem(getDayStr(day)));
			}
			mTripTravelCountList.add(userTravelResult);
		}
	}

	private boolean isToday(String time) {
		return DateUtil.getCurrentDay("yyyy-MM-dd").equals(time) ? true : false;
	}

	/**
	 * Turns "yyyy-MM-dd" into month plus 月 and day plus 日, dropping a leading zero. Empty input,
	 * or input that does not split into exactly three parts, gives an empty string.
	 */
	private String getDayStr(String day) {
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(day)) {
			String[] dayArray = day.split("-");
			if (dayArray.length == 3) {
				if (dayArray[1].contains("0")
						&& dayArray[1].indexOf("0") == 0) {
					// Only values 01 to 09 start with 0, so removing every '0' leaves the single
					// digit, e.g. "07" becomes "7".
					sb.append(dayArray[1].replace("0", "") + "月");
				} else {
					sb.append(dayArray[1] + "月");
				}
				if (dayArray[2].contains("0")
						&& dayArray[2].indexOf("0") == 0) {
					sb.append(dayArray[2].replace("0", "") + "日");
				} else {
					sb.append(dayArray[2] + "日");
				}
			}
		}
		return sb.toString();
	}

	private void forceRefreshFirstPageTripList() {
		resetFirstPageParam();
		getUserTravelResultList();
	}

	/**
	 * Resets only the paging counters. The trip list and mRecordDay are left as they are.
	 */
	private void resetFirstPageParam() {
		mTotal = 0;
		mPageSize = 10;
		mNextPage = 1;
		mDayGroup = 0;
	}

	private boolean isLogin() {
		return AbbusApplication.getInstance().getSettingsManager().isLogin();
	}

	// 判断是否加入绿友圈
	@SuppressWarnings("unused")
    private boolean isJoinGreenTrip() {
		ABUser user = AbbusApplication.getInstance().getSettingsManager()
				.getUser();
		return user.isJoinGreenTrip();
	}

	private void initListview() {
		mAdapter = new ListAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE: {
					int lastItemPosition = mListView.getLastVisiblePosition();
					if (isLogin()) {
						// mTotal is 0 when no page has set a total yet, so page one is requested
						// again.
						if (mTotal == 0) {
							forceRefreshFirstPageTripList();
						} else if (lastItemPosition == mTotal + mDayGroup -1) {
							UIUtils.showShortToast(mActivity, "已是最后一条");
						} else if (lastItemPosition < mTotal + 2 + mDayGroup
								&& lastItemPosition == mTripTravelCountList
										.size() - 1) {
							++mNextPage;
							getUserTravelResultList();
						}
					}
					break;
				}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	/**
	 * Shows mTripTravelCountList directly and lets each item build its own row through createView.
	 */
	class ListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mTripTravelCountList.size();
		}

		@Override
		public Object getItem(int position) {
			return mTripTravelCountList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final PersonCenterDataAbstract data = (PersonCenterDataAbstract) getItem(position);

			return createConvertView(position, convertView, parent, data);
		}

		private View createConvertView(int position, View convertView,
				ViewGroup parent, final PersonCenterDataAbstract data) {
			return data.createView(mActivity, position, convertView, parent);
		}
	}

	private class GetUserTravelListTaskListener extends
			ProgressDialogTaskListener<UserTravelResultList> {

		public GetUserTravelListTaskListener(Activity act, int titleRes,
				int msgRes) {
			super(act, titleRes, msgRes);
		}

		@Override
		public void onCancel(DialogInterface dialog) {

		}

		@Override
		protected void processResult(UserTravelResultList result) {
		}

		@Override
		protected void processResult(UserTravelResultList result, Exception e) {
			// On failure the page counter is rolled back so that a later idle scroll retries the
			// same page.
			if (e != null) {
				if (mNextPage > 1) {
					--mNextPage;
				}
				NotificationsUtil.ToastReasonForFailure(mActivity, e);
			}
			if (e == null && result != null) {
				// Each page overwrites mTotal, and the page's trips are appended after those
				// already in the list.
				mTotal = result.total;
				refreshTripTravelCount(result);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
}
