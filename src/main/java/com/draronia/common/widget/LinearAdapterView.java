/*
 * Vertical LinearLayout that shows one child per adapter item instead of recycling rows like a
 * ListView, and draws a divider drawable between and below its children. setAdapter moves the
 * DataSetObserver to the new adapter and calls reload, and every data change calls reload too,
 * which posts a full rebuild to mHandler. A click on a child is mapped back to its child index and
 * passed to an AdapterView.OnItemClickListener.
 */
package com.draronia.common.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.draronia.abbus.bus.R;

public class LinearAdapterView extends LinearLayout implements View.OnClickListener {

	public LinearAdapterView(Context context) {
		this(context, null);
	}

	public LinearAdapterView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	/**
	 * The divider is read as a resource reference from the android:divider attribute; when it is
	 * absent, or attrs is null, R.drawable.list_divider is used instead.
	 */
	public LinearAdapterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		mHandler = new Handler();
		int dividerId = attrs != null ? attrs.getAttributeResourceValue(ANDROID_NS, "divider",
				-1) : -1;
		if (dividerId != -1) {
			mDivider = context.getResources().getDrawable(dividerId);
		} else {
			mDivider = context.getResources().getDrawable(
					R.drawable.list_divider);
		}
		setOrientation(VERTICAL);
	}

	public Adapter getAdapter() {
		return mAdapter;
	}

	/**
	 * Finds the clicked view's child index by identity and reports it as both position and id,
	 * with a null parent. Because reload adds exactly one child per adapter item, in order, the
	 * index equals the adapter position once the rebuild has run.
	 */
	@Override
	public void onClick(View v) {
		if (mOnItemClickListener != null) {
			for (int i = 0; i < getChildCount(); i++) {
				if (getChildAt(i) == v) {
					mOnItemClickListener.onItemClick(null, v, i, i);
					return;
				}
			}
		}

	}

	public void onFocusChange(View v, boolean hasFocus) {
		v.setSelected(hasFocus);

	}

	public boolean onLongClick(View v) {
		return false;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
		mOnItemClickListener = itemClickListener;
	}

	/**
	 * The observer is unregistered from the old adapter first, so its changes stop triggering
	 * rebuilds. A null adapter leaves the view empty once the posted rebuild runs.
	 */
	public void setAdapter(Adapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		reload();
	}
	
	/**
	 * Rebuilds asynchronously: the Runnable runs later on the looper mHandler was created on, so
	 * the children and getCount can disagree until then, and several quick changes queue several
	 * full rebuilds. Every item view is created fresh with a null convertView and gets this view
	 * as its click listener.
	 */
	private void reload() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				removeAllViews();

				if (mAdapter != null) {
					int count = mAdapter.getCount();
					for (int i = 0; i < count; i++) {
						View view = mAdapter.getView(i, null,
								LinearAdapterView.this);
						view.setOnClickListener(LinearAdapterView.this);
						addView(view);
					}
				}
			}
		});
	}
	
	public void setHorizonalDividers(Drawable drawable) {
		mDivider = drawable;
	}
	
	/**
	 * Dividers are drawn after super.draw so they sit on top of the children.
	 */
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (mDivider != null) {
			drawDividersVertical(canvas);
		}
      }
	
	/**
	 * Draws a divider at the top edge, less the top margin, of each visible child except the
	 * first, then one below the last child. With three visible children that gives three dividers:
	 * above children 1 and 2 and under child 2. With no children nothing is drawn.
	 */
	private void drawDividersVertical(Canvas canvas) {
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child != null && child.getVisibility() != GONE) {
				if (hasDividerBeforeChildAt_2(i)) {
					final LayoutParams lp = (LayoutParams) child
							.getLayoutParams();
					final int top = child.getTop() - lp.topMargin;

					drawHorizontalDivider(canvas, top);
				}
			}
		}
		if (hasDividerBeforeChildAt_2(count)) {
			final View child = getChildAt(count - 1);
			int bottom = 0;
			if (child == null) {
				bottom = getHeight() - getPaddingBottom() - mDividerHeight;
			} else {
				final LayoutParams lp = (LayoutParams) child.getLayoutParams();
				bottom = child.getBottom() + lp.bottomMargin;
			}
			drawHorizontalDivider(canvas, bottom);
		}
	}
	
	/**
	 * Bounds span the width between the paddings, inset by mDividerPadding, and reach down
	 * mDividerHeight pixels from top.
	 */
	private void drawHorizontalDivider(Canvas canvas, int top) {
		mDivider.setBounds(getPaddingLeft() + mDividerPadding, top,
				getWidth() - getPaddingRight() - mDividerPadding, top
						+ mDividerHeight);
		mDivider.draw(canvas);
	}
    
	private boolean hasDividerBeforeChildAt_2(int childIndex) {
		return childIndex > 0;
	}
	
	protected int getCount() {
		return mAdapter != null ? mAdapter.getCount() : 0;
	}
	
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			reload();
		}

		@Override
		public void onInvalidated() {
			reload();
		}
	};

	private Drawable mDivider;
	private int mDividerHeight = 1; // in pixels
	private int mDividerPadding = 0; // in pixels
	private Adapter mAdapter;
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
	private AdapterView.OnItemClickListener mOnItemClickListener;
	private Handler mHandler = new Handler();
}
