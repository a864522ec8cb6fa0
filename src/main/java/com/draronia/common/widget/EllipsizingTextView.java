package com.draronia.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 多行省略的TextView.
 * TextView only ellipsizes a single line reliably. This one cuts the text itself to the last
 * word that fits in maxLines and appends "...". isEllipsized tells whether the shown text was
 * cut, so a caller can offer to expand it with setMaxLines.
 */
public class EllipsizingTextView extends TextView {

	private static final String ELLIPSIS = "...";

	private boolean mIsEllipsized;
	private boolean mIsStale;
	private boolean mProgrammaticChange;
	private CharSequence mFullText;
	// No initialisers: TextView's constructor may already have called setMaxLines or
	// setLineSpacing, and an initialiser would overwrite what it set. 0 means "not set".
	private int mMaxLines;
	private float mLineSpacingMultiplier;
	private float mLineAdditionalVerticalPadding;

	public EllipsizingTextView(Context context) {
		super(context);
	}

	public EllipsizingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public boolean isEllipsized() {
		return mIsEllipsized;
	}

	@Override
	public void setMaxLines(int maxLines) {
		super.setMaxLines(maxLines);
		mMaxLines = maxLines;
		mIsStale = true;
	}

	@Override
	public void setLineSpacing(float add, float mult) {
		mLineAdditionalVerticalPadding = add;
		mLineSpacingMultiplier = mult;
		super.setLineSpacing(add, mult);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		// The constructor sets the text before the fields are ready, so mProgrammaticChange is
		// still false then and the full text is recorded.
		if (!mProgrammaticChange) {
			mFullText = text;
			mIsStale = true;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw) {
			mIsStale = true;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mIsStale) {
			resetText();
		}
		super.onDraw(canvas);
	}

	private void resetText() {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		if (width <= 0) {
			return;
		}
		CharSequence fullText = mFullText == null ? "" : mFullText;
		CharSequence workingText = fullText;
		boolean ellipsized = false;
		if (mMaxLines > 0) {
			Layout layout = createWorkingLayout(workingText, width);
			if (layout.getLineCount() > mMaxLines) {
				// Keep what fits in maxLines, then drop words from the end until the ellipsis fits.
				String text = fullText.toString();
				int end = layout.getLineEnd(mMaxLines - 1);
				String cut = trimEnd(text.substring(0, end));
				while (cut.length() > 0
						&& createWorkingLayout(cut + ELLIPSIS, width).getLineCount() > mMaxLines) {
					int lastSpace = cut.lastIndexOf(' ');
					cut = lastSpace > 0 ? cut.substring(0, lastSpace) : cut.substring(0, cut.length() - 1);
					cut = trimEnd(cut);
				}
				workingText = new SpannableStringBuilder(fullText, 0, cut.length()).append(ELLIPSIS);
				ellipsized = true;
			}
		}
		if (!workingText.equals(getText())) {
			mProgrammaticChange = true;
			try {
				setText(workingText);
			} finally {
				mProgrammaticChange = false;
			}
		}
		mIsStale = false;
		mIsEllipsized = ellipsized;
	}

	/**
	 * Only the end is trimmed, so the result stays a prefix of the full text and its spans.
	 */
	private static String trimEnd(String s) {
		int end = s.length();
		while (end > 0 && Character.isWhitespace(s.charAt(end - 1))) {
			end--;
		}
		return s.substring(0, end);
	}

	private Layout createWorkingLayout(CharSequence workingText, int width) {
		float mult = mLineSpacingMultiplier > 0 ? mLineSpacingMultiplier : 1.0f;
		return new StaticLayout(workingText, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
				mult, mLineAdditionalVerticalPadding, false);
	}
}
