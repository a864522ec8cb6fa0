/*
 * Draws a transfer route as a vertical list of segment views, with a connecting track in a left
 * margin. The constructor widens the left padding by 40dp to make that margin. After the children
 * draw, dispatchDraw paints lines between station rows and then an icon for each segment, centred
 * on that segment's title bar. Lines skip walking segments. When the row before is a walking one,
 * the line is drawn grey and dashed. The drawing assumes that each child view matches the adapter
 * item at the same index and contains a title_container view.
 */
package com.draronia.abbus.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;

import com.draronia.abbus.bus.R;
import com.draronia.abbus.tranfsersegmentmodule.SegmentModule;
import com.draronia.abbus.util.AssertUtils;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.widget.LinearAdapterView;

public class BusTransferListView extends LinearAdapterView {

	private Paint mPaint = new Paint();
	private int mLineWidth;
	private int mExtraPaddingLeft;
	private int mOriginalPaddingLeft;

	private int mCircleWidth;//圆的宽度

	public BusTransferListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Track stroke width: 3dp in pixels.
		mLineWidth = UIUtils.dpi2px(context, 3);

		Drawable d = getResources().getDrawable(R.drawable.icon_seg_up);
		mCircleWidth = d.getIntrinsicHeight();

		mExtraPaddingLeft = UIUtils.dpi2px(context, 40);
		// The padding from XML is kept, so the extra 40dp is added to it rather than replacing it.
		mOriginalPaddingLeft = getPaddingLeft();
		setPadding(mOriginalPaddingLeft + mExtraPaddingLeft, getPaddingTop(), getPaddingRight(), getPaddingBottom());
	}

	public BusTransferListView(Context context) {
		this(context, null);
	}

	public BusTransferListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn after the children, so the track and icons sit on top of anything in the margin.
		super.dispatchDraw(canvas);
		if (getChildCount() > 0) {
			drawLinesBetweenStations(canvas);
			drawCirclePic(canvas);
		}
	}

	/**
	 * 只画后面的点和前面的点之间的线
	 * 
	 * @param canvas
	 */
	private void drawLinesBetweenStations(Canvas canvas) {
		int nCount = getChildCount();
		Adapter adapter = getAdapter();

		//所有为FootType的segement都忽略不画
		for (int i = 1; i < nCount; i++) {
			SegmentModule segmentModule = (SegmentModule) adapter.getItem(i);

			if (segmentModule.isFootType()) {
				continue;
			}

			// The row to connect from is the one before, or the one two before when that row has
			// type 0.
			int preIndex = getPreStationViewIndex(i);
			View preView = getChildAt(preIndex); // 前面的View
			View curView = getChildAt(i); // 当前的View

			//站点线画在左侧留白的中间
			float preViewX = (getPaddingLeft() - mLineWidth) / 2;

			//纵向位置取标题栏的中间
			float preViewY = preView.getTop()
					+ preView.findViewById(R.id.title_container).getHeight() / 2;

			// The end point sits 1dp right of the start; with 120px of padding and a 9px line,
			// integer division puts the start at x = 55.
			float curViewX = preViewX + UIUtils.dpi2px(getContext(), 1);
			float curViewY = curView.getTop()
					+ curView.findViewById(R.id.title_container).getHeight() / 2;

			SegmentModule preSegmentModule = (SegmentModule) getAdapter().getItem(i - 1);
			SegmentModule curSegmentModule = (SegmentModule) getAdapter().getItem(i);

			// The shared paint is reset on each pass so that a dash effect or grey colour from one
			// line does not carry into the next.
			mPaint.reset();
			mPaint.setColor(getContext().getResources().getColor(R.color.blue_transfer_detail_line));

			//如果前一项是footType ,那个线画成虚线，灰色
			if (preSegmentModule.isFootType()) {
				// Dashes 5px long with 5px gaps.
				PathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
				mPaint.setPathEffect(effects);
				mPaint.setColor(Color.GRAY);
			}

			mPaint.setAntiAlias(true);
			mPaint.setStrokeWidth(mLineWidth);
			mPaint.setStyle(Paint.Style.STROKE);
			canvas.drawLine(preViewX, preViewY, curViewX, curViewY, mPaint);
		}
	}

	private int getPreStationViewIndex(int currentIndex) {
		int result = -1;
		// 如果 前1个的type = 0 ,则result = currentIndex -2
		// 否则，result = currentIndex -1

		Adapter adapter = getAdapter();
		SegmentModule curSegmentMoudle = (SegmentModule) adapter.getItem(currentIndex);

		// Callers pass only non-walking rows, and this assertion checks that.
		AssertUtils.assertFalse(curSegmentMoudle.isFootType(), "index　type is foot" + currentIndex);

		SegmentModule preSegmentMoudle1 = (SegmentModule) adapter.getItem(currentIndex - 1);
		// Type 0 rows are passed over: at index 3 with row 2 of type 0, the result is 1. At index
		// 1 there is no row before the type-0 one, so result stays -1 while the assertion is
		// checked.
		if (preSegmentMoudle1.mType == 0) {
			if (currentIndex - 2 >= 0) {
				result = currentIndex - 2;
			} else {
				AssertUtils.assertTrue(result != -1, "数据错误：currentIndex = " + currentIndex);
			}
		} else {
			result = currentIndex - 1;
		}

		return result;

	}

	/**
	 * 画所有站点,圆点
	 * 
	 * @param canvas
	 */
	private void drawCirclePic(Canvas canvas) {
		canvas.save();

		Adapter adapter = getAdapter();
		// Loops over adapter items but reads the child view at the same index, so the two counts
		// must agree.
		for (int i = 0; i < adapter.getCount(); i++) {
			SegmentModule segmentModule = (SegmentModule) adapter.getItem(i);
			Drawable startDrawable = segmentModule.getDrawble(getContext());
			View titleContainerView = getChildAt(i).findViewById(R.id.title_container);

			int drawableW = startDrawable.getIntrinsicWidth();
			int drawableH = startDrawable.getIntrinsicHeight();

			//最后需要画在间距中间
			Rect rect = new Rect();
			// Centres the icon across the left padding and vertically on the row's title bar; a
			// 30px icon with 120px of padding gets left 45 and right 75.
			rect.left = (getPaddingLeft() - drawableW) / 2;
			rect.top = getChildAt(i).getTop() + (titleContainerView.getHeight() - drawableH) / 2;
			rect.bottom = rect.top + drawableH;
			rect.right = rect.left + drawableW;
			startDrawable.setBounds(rect);
			startDrawable.draw(canvas);
		}
		canvas.restore();
	}

}
