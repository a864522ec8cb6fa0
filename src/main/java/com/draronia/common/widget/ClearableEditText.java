/*
 * An EditText that draws a clear icon near its right edge while it holds text, and empties the
 * field when that icon is tapped. The icon can also be replaced by a spinning ring. A text watcher
 * keeps mHideClearButton, and an extra 50 px of right padding, in step with whether the text is
 * empty. onDraw places the icon from the drawing rect. onTouchEvent hit-tests against the icon
 * bounds set there, enlarged by 20 px. Clearing is turned on by attribute index 0, which defaults
 * to true. The one-argument constructor leaves it false.
 */
package com.draronia.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.draronia.abbus.bus.R;

public class ClearableEditText extends EditText {

    private Drawable mClearDrawable;
    private boolean mHideClearButton;
    private boolean mClearable;
    private Rect mClearRect;
    private Rect mRectDrawable;
    /**
     * Set only when ACTION_DOWN lands on the icon, so a release clears the text only if the press
     * started there.
     */
    private boolean mClickingClear;

    /**
     * add for loading
     */
    private final int EXTRA_RIGHT_PADDING = 50;
    /**
     * Records whether the 50 px has been added, so it is added once when text appears and removed
     * once when the text empties.
     */
    private boolean isSetedExtraRightPadding;

    /**
     * add for progress
     */
    private Paint paint;
    private final int RING_WIDTH = 5;
    /**
     * Steps 0, 10, up to 170 as frames are drawn.
     */
    private int startAngle = 0;
    private boolean mShowLoading = false;

    /**
     * add Editable Controller
     */
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty string hides the clear icon.
            mHideClearButton = TextUtils.isEmpty(s.toString());
            setRightExtraPadding(s);
        }
    };

    public ClearableEditText(Context context) {
        super(context);
        init(context);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ClearableEditText);
        // Index 0 is the clearable attribute. The default of true enables clearing when the
        // attribute is absent.
        mClearable = a.getBoolean(0, true);
        a.recycle();

        init(context);
    }

    private void init(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

        mHideClearButton = true;
        mClearRect = new Rect();
        mRectDrawable = new Rect();
        mClearDrawable = getResources().getDrawable(
                R.drawable.ic_delete_normal);

        addTextChangedListener(mTextWatcher);
        // Runs the watcher once for the starting text, so text set from XML gets the visible icon
        // and the extra padding.
        mTextWatcher.afterTextChanged(getText());
    }

    public Drawable getClearDrawable() {
        return mClearDrawable;
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        boolean ret = false;
        if (mClearable) {
            // Works on a copy, so enlarging the rect leaves the drawable's bounds unchanged. The
            // bounds come from the last non-loading onDraw.
            Rect curImgRect = new Rect(mClearDrawable.getBounds());
            curImgRect.top -= 20;
            curImgRect.bottom += 20;
            // Both edges shift by -scrollX and widen by 20 px. For example, bounds 300..340 with
            // scrollX 40 give 240..320. This brings the drawing coordinates into the touch
            // coordinates.
            curImgRect.left -= getScrollX() + 20;
            curImgRect.right += 20 - getScrollX();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (curImgRect.contains((int) event.getX(), (int) event.getY())) {
                    mClearDrawable.setState(new int[] { //
                            android.R.attr.state_pressed,
                    });
                    mClickingClear = true;
                    ret = true;
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (mClickingClear) {
                    if (curImgRect.contains((int) event.getX(),
                            (int) event.getY())) {
                        // Empty text fires the watcher, which hides the icon and removes the extra
                        // padding.
                        setText("");

                        ret = true;
                        requestFocus();
                    }
                }
                // Runs on every ACTION_UP, so the pressed look and the press flag are cleared even
                // when the release lands outside the icon.
                mClearDrawable.setState(null);
                mClickingClear = false;
            }
        }
        // Events handled here are not passed on to EditText. All other events go to super.
        if (ret) {
            postInvalidate();
        } else {
            ret = super.onTouchEvent(event);
        }
        return ret;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!mClearable) {
            // Don't do anything
        } else {
            if (!mHideClearButton) {
                getDrawingRect(mRectDrawable);
                // The icon sits 10 px in from the right and is centred vertically. For example,
                // with rect top 0, bottom 100 and icon height 40, the top is 30.
                mClearRect.left = mRectDrawable.right
                        - mClearDrawable.getIntrinsicWidth() - 10;
                mClearRect.top = mRectDrawable.top
                        + (mRectDrawable.bottom - mRectDrawable.top - mClearDrawable
                                .getIntrinsicHeight()) / 2;
                mClearRect.right = mClearRect.left
                        + mClearDrawable.getIntrinsicWidth();
                mClearRect.bottom = mClearRect.top
                        + mClearDrawable.getIntrinsicHeight();

                // The ring takes the icon's place, so it only appears while there is text and
                // clearing is enabled.
                if (mShowLoading) {
                    // draw a rotating loading ring in place of the clear button
                    RectF mRectF = new RectF(mClearRect.left, mClearRect.top,
                            mClearRect.right, mClearRect.bottom);
                    paint.setARGB(200, 200, 200, 200);
                    paint.setStrokeWidth(RING_WIDTH);
                    // Two half-circle arcs: a bright one starting at startAngle+180 and a faint
                    // one starting at startAngle.
                    canvas.drawArc(mRectF, startAngle + 180, 180f, false,
                            paint);
                    paint.setARGB(30, 215, 215, 215);
                    canvas.drawArc(mRectF, startAngle + 0, 180f, false,
                            paint);
                    startAngle += 10;
                    // The two arcs are 180 degrees apart, so the picture repeats every half turn,
                    // and the angle resets there.
                    if (startAngle == 180) {
                        startAngle = 0;
                    }
                    super.onDraw(canvas);
                    // Requests another frame, so the ring keeps turning while loading is on and
                    // text is present.
                    invalidate();
                } else {
                    mClearDrawable.setBounds(mClearRect);
                    mClearDrawable.draw(canvas);
                }
            }
        }
    }

    /**
     * Adds the extra padding when text first appears and takes it back when the text empties. This
     * keeps typed text clear of the icon.
     */
    private void setRightExtraPadding(Editable s) {
        if (TextUtils.isEmpty(s.toString())) {
            if (isSetedExtraRightPadding) {
                isSetedExtraRightPadding = false;

                int left = getPaddingLeft();
                int top = getPaddingTop();
                int right = getPaddingRight() - EXTRA_RIGHT_PADDING;
                int bottom = getPaddingBottom();

                setPadding(left, top, right, bottom);
            }
        } else {
            if (!isSetedExtraRightPadding) {
                isSetedExtraRightPadding = true;

                int left = getPaddingLeft();
                int top = getPaddingTop();
                int right = getPaddingRight() + EXTRA_RIGHT_PADDING;
                int bottom = getPaddingBottom();

                setPadding(left, top, right, bottom);
            }
        }
    }

    /**
     * Only sets the flag; the ring starts or stops on the next draw.
     */
    public void setState(boolean isShowLoading) {
        mShowLoading = isShowLoading;
    }
}
