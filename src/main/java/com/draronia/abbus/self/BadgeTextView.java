/*
 * Compound widget that shows an option's name with its icon above it, plus a badge image that
 * marks new messages.
 */
package com.draronia.abbus.self;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.draronia.abbus.bus.R;

public class BadgeTextView extends FrameLayout {

    private TextView mTextView;
    private ImageView mImageView;

    public BadgeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public BadgeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BadgeTextView(Context context) {
        super(context);
        init(context);
    }

    /**
     * With a non-null root, inflate attaches the layout to this frame and returns the frame, so
     * the white background is set on this view itself.
     */
    private void init(Context context) {
        LayoutInflater.from(context)
                .inflate(R.layout.activity_self_badge_inner, this)
                .setBackgroundColor(Color.WHITE);

        mTextView = (TextView) findViewById(R.id.tv_self_badge_info);
        mImageView = (ImageView) findViewById(R.id.iv_self_badge);
    }

    public void setData(SelfDetailOption detailOption) {
        mTextView.setText(detailOption.getOptionName());
        // The icon resource is drawn above the text.
        mTextView.setCompoundDrawablesWithIntrinsicBounds(0,
                detailOption.getOptionIconId(), 0, 0);
        // INVISIBLE rather than GONE keeps the badge's space, so the label does not shift when the
        // badge toggles.
        if (detailOption.isHavaNewMsg()) {
            mImageView.setVisibility(View.VISIBLE);
        } else {
            mImageView.setVisibility(View.INVISIBLE);
        }
    }
}
