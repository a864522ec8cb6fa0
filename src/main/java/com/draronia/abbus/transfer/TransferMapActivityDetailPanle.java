/*
 * Builds a transfer-map detail panel entirely in code: a vertical column holds a single-line
 * subtitle, a smaller gray line and a solution-switch row (left arrow, solution label, right
 * arrow), and an image button is pinned to the right edge above it. A DetailPanleData object holds
 * the solution count, the current index and both texts. setData only stores that object, so
 * callers must call refresh afterwards to copy it into the views and update the switch row. Arrow
 * clicks go to the OnSwitchListener, and the panel never changes the index itself.
 */
package com.draronia.abbus.transfer;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.trace.P;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.util.Device;

public class TransferMapActivityDetailPanle extends FrameLayout {
	private TextView subTitleView, subTitleView1;
	private ImageView mGotoTransferDetail;
	private TextView mSolutionTextView;
	private ImageView mSwitchLeftBtn;
	private ImageView mSwitchRightBtn;
	private OnSwitchListener mSwitchListener;
	private LinearLayout mSolutionSwitchPanel;
	private DetailPanleData mDetailPanleData;
	/**
	 * The gesture callbacks only log scroll and fling events and return false. None of them calls
	 * mSwitchListener, so swiping does not switch solutions.
	 */
	private GestureDetector mGestureDetector = new GestureDetector(
			AbbusApplication.getInstance(), new GestureDetector.OnGestureListener() {
				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					return false;
				}

				@Override
				public void onShowPress(MotionEvent e) {

				}

				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2,
						float distanceX, float distanceY) {
					P.p("onScroll");
					return false;
				}

				@Override
				public void onLongPress(MotionEvent e) {

				}

				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2,
						float velocityX, float velocityY) {
					P.p("onFling:" + e1.getX() + "," + e2.getX()
							+ "," + velocityX + "," + velocityY);

					return false;
				}

				@Override
				public boolean onDown(MotionEvent e) {

					return false;
				}
			});

	/**
	 * Called only from the left and right arrow click handlers built in addSolutionSwitchPanel.
	 */
	public interface OnSwitchListener {
		void onSwitchLeft();

		void onSwitchRight();

	}

	public TransferMapActivityDetailPanle(Context context) {
		super(context);
		init();
	}

	public TransferMapActivityDetailPanle(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * The views must exist before refresh runs. At construction no data is set yet, so that first
	 * refresh just hides the switch row.
	 */
	private void init() {
		int padding = getResources().getDimensionPixelSize(
				R.dimen.transfer_map_detail_panel_padding);
		setPadding(padding, padding, padding, padding);
		addAllViews();
		refresh();
	}

	/**
	 * The button is created in the constructor, so this can be called at any time afterwards; it
	 * replaces any earlier listener.
	 */
	public void setDetailClickListener(OnClickListener listener) {
		System.out.println("setDetailClickListener");
		mGotoTransferDetail.setOnClickListener(listener);
	}

	/**
	 * The stored listener is invoked only by the arrow buttons' click handlers, never by the
	 * gesture callbacks, and passing null makes the arrows do nothing.
	 */
	public void setOnFlingListener(OnSwitchListener flingListener) {
		mSwitchListener = flingListener;
	}

	/**
	 * With null data both texts keep their current values, but the switch row is still recomputed,
	 * which hides it.
	 */
	public void refresh() {
		if (mDetailPanleData != null) {
			subTitleView.setText(mDetailPanleData.getSubTitle());
			subTitleView1.setText(mDetailPanleData.getExctra());
		}
		refreshSolutionSwitchPanel();
	}

	/**
	 * True only when data is set and holds at least two solutions; the default count of -1 and a
	 * count of 1 both hide the switch row.
	 */
	private boolean hasMultitermTransfer() {
		return mDetailPanleData != null && mDetailPanleData.mCount > 1;
	}

	private void refreshSolutionSwitchPanel() {
		if (hasMultitermTransfer()) {
			mSolutionSwitchPanel.setVisibility(View.VISIBLE);
			if (mDetailPanleData != null)
				mSolutionTextView.setText(mDetailPanleData.getTitle());
			// Arrows are enabled by the index bounds. With mCount = 3, index 0 gives left off and
			// right on, index 1 turns both on, and index 2 gives left on and right off.
			if (mDetailPanleData != null && mDetailPanleData.mIndex >= 1) {
				mSwitchLeftBtn.setEnabled(true);
			} else {
				mSwitchLeftBtn.setEnabled(false);
			}

			if (mDetailPanleData != null
					&& mDetailPanleData.mIndex < (mDetailPanleData.mCount - 1)) {
				mSwitchRightBtn.setEnabled(true);
			} else {
				mSwitchRightBtn.setEnabled(false);
			}
		} else {
			mSolutionSwitchPanel.setVisibility(View.GONE);
		}
	}

	private void addAllViews() {
		// Clearing first keeps a repeated call from stacking duplicate children.
		removeAllViews();
		addTextAndSolutoinSwitchView();
		// The button is added last so FrameLayout draws it above the text column, which fills the
		// whole panel.
		addDetailButton();
	}

	private void addDetailButton() {
		mGotoTransferDetail = new ImageView(getContext());
		mGotoTransferDetail.setImageResource(R.drawable.bg_gotransfer_detail);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		addView(mGotoTransferDetail, lp);
	}

	private void addTextAndSolutoinSwitchView() {
		LinearLayout panel = new LinearLayout(getContext());
		panel.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		addView(panel, lp);
		subTitleView = new TextView(getContext());
		subTitleView.setSingleLine(true);
		subTitleView.setEllipsize(TextUtils.TruncateAt.END);
		subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		// The width is two thirds of the display, with the division done first in integers (1080 /
		// 3 * 2 = 720), and the text ellipsizes at its end. Height 0 with weight 1 makes the two
		// text lines split the column height left over after the wrap-content switch row.
		LinearLayout.LayoutParams lpsubTitleView = new LinearLayout.LayoutParams(
				Device.getDisplayWidth() / 3 * 2, 0, 1f);

		panel.addView(subTitleView, lpsubTitleView);
		subTitleView1 = new TextView(getContext());
		subTitleView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		subTitleView1.setTextColor((getResources().getColor(R.color.gray)));
		LinearLayout.LayoutParams lpsubTitleView1 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 0, 1f);

		panel.addView(subTitleView1, lpsubTitleView1);
		addSolutionSwitchPanel(panel);
	}

	private void addSolutionSwitchPanel(LinearLayout panel) {
		mSolutionSwitchPanel = new LinearLayout(getContext());
		mSolutionSwitchPanel.setGravity(Gravity.CENTER);
		mSolutionSwitchPanel.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lpindicatorPanel = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lpindicatorPanel.topMargin = UIUtils.dpi2px(getContext(), 5);
		panel.addView(mSolutionSwitchPanel, lpindicatorPanel);

		// This horizontal padding is in raw pixels, while the label margins below are converted
		// from dp through dpi2px.
		int swithcButtonPadding = 10;
		mSwitchLeftBtn = new ImageView(getContext());
		mSwitchLeftBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mSwitchListener != null) {
					mSwitchListener.onSwitchLeft();
				}
			}
		});
		mSwitchLeftBtn.setPadding(swithcButtonPadding, 0, swithcButtonPadding,
				0);
		mSwitchLeftBtn
				.setImageResource(R.drawable.bg_btn_switch_transfer_map_left);
		LinearLayout.LayoutParams lpswitchLeftBtn = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mSolutionSwitchPanel.addView(mSwitchLeftBtn, lpswitchLeftBtn);

		mSolutionTextView = new TextView(getContext());
		// Initial label; refresh replaces it with getTitle once the data has more than one
		// solution.
		mSolutionTextView.setText("方案1");
		LinearLayout.LayoutParams lpsolutionTextView = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int margin = 20;
		lpsolutionTextView.leftMargin = UIUtils.dpi2px(getContext(), margin);
		lpsolutionTextView.rightMargin = UIUtils.dpi2px(getContext(), margin);
		mSolutionSwitchPanel.addView(mSolutionTextView, lpsolutionTextView);

		mSwitchRightBtn = new ImageView(getContext());
		mSwitchRightBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mSwitchListener != null) {
					mSwitchListener.onSwitchRight();
				}
			}
		});
		mSwitchRightBtn.setPadding(swithcButtonPadding, 0, swithcButtonPadding,
				0);
		mSwitchRightBtn
				.setImageResource(R.drawable.bg_btn_switch_transfer_map_right);
		LinearLayout.LayoutParams lpswitchRightBtn = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mSolutionSwitchPanel.addView(mSwitchRightBtn, lpswitchRightBtn);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event is fed to the detector, and returning true consumes the whole gesture, so
		// touches on the panel do not reach views beneath it.
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	/**
	 * Null is ignored and the previous data is kept. Nothing is redrawn until refresh is called.
	 */
	public void setData(DetailPanleData detailPanleData) {
		if (detailPanleData != null)
			mDetailPanleData = detailPanleData;
	}

	/**
	 * mIndex is zero-based within mCount solutions. Both start at -1, which hides the switch row
	 * and gives an empty title.
	 */
	public static class DetailPanleData {
		public int mCount = -1;
		public int mIndex = -1;
		private String mSubTitle = "";
		private String mExtra = "";

		/**
		 * Returns the label prefix plus the one-based number, so mIndex 1 gives the prefix
		 * followed by 2. Any negative index gives an empty string.
		 */
		public String getTitle() {
			String item = "";
			if (mIndex >= 0) {
				item = "方案" + (mIndex + 1);
			}
			return item;
		}

		public String getSubTitle() {
			return mSubTitle;
		}

		/**
		 * Returns the text set through setExtra, which starts empty.
		 */
		public CharSequence getExctra() {
			return mExtra;
		}

		public void setSubTitle(String subTitle) {
			this.mSubTitle = subTitle;
		}

		public void setExtra(String extra) {
			this.mExtra = extra;
		}
	}
}
