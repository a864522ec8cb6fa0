package com.draronia.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.draronia.abbus.bus.R;

/**
 * 滑到底部时加载更多的ListView.
 * When the user scrolls to the last row, or taps the footer, the listener's onLoadMore is called.
 * The footer then shows a progress bar until the caller calls stopLoadMore.
 * setPullLoadEnable(false) hides the footer once every page has been loaded.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		public void onLoadMore();
	}

	private static final String HINT_NORMAL = "查看更多";
	private static final String HINT_LOADING = "正在加载...";

	private IXListViewListener mListViewListener;
	private View mFooterView;
	private View mFooterContent;
	private View mProgressBar;
	private TextView mHintView;
	private boolean mIsFooterReady;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private int mScrollState = SCROLL_STATE_IDLE;

	public LoadMoreListView(Context context) {
		super(context);
		init(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		super.setOnScrollListener(this);
		mFooterView = LayoutInflater.from(context).inflate(R.layout.loadmore_listview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.loadmore_listview_footer_content);
		mProgressBar = mFooterView.findViewById(R.id.loadmore_listview_footer_progressbar);
		mHintView = (TextView) mFooterView.findViewById(R.id.loadmore_listview_footer_hint_textview);
		mHintView.setText(HINT_NORMAL);
		// The footer stays hidden until setPullLoadEnable(true).
		mFooterContent.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes in once, before the adapter, which older Android versions require.
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	/**
	 * Turning it off also ends a load in progress, so the footer does not keep spinning.
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (mEnablePullLoad) {
			mPullLoading = false;
			showHint();
			mFooterContent.setVisibility(View.VISIBLE);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		} else {
			mPullLoading = false;
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
		}
	}

	/**
	 * Called by the owner when its page request has finished, successfully or not.
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			showHint();
		}
	}

	private void showHint() {
		mProgressBar.setVisibility(View.INVISIBLE);
		mHintView.setVisibility(View.VISIBLE);
		mHintView.setText(HINT_NORMAL);
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mHintView.setText(HINT_LOADING);
		mProgressBar.setVisibility(View.VISIBLE);
		mHintView.setVisibility(View.INVISIBLE);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	/**
	 * True while the last row of data (the footer's neighbour) is on screen. Headers and the footer
	 * are not counted as data, so an empty list never asks for the next page.
	 */
	private boolean isLastItemVisible() {
		ListAdapter adapter = getAdapter();
		if (adapter == null) {
			return false;
		}
		int dataCount = adapter.getCount() - getHeaderViewsCount() - getFooterViewsCount();
		if (dataCount <= 0) {
			return false;
		}
		return getLastVisiblePosition() >= adapter.getCount() - getFooterViewsCount() - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
		if (scrollState == SCROLL_STATE_IDLE && isLastItemVisible()) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only a scroll by the user loads more. onScroll also runs after each layout, and loading
		// from there would repeat a failed request without end.
		if (mScrollState != SCROLL_STATE_IDLE && isLastItemVisible()) {
			startLoadMore();
		}
	}
}
