/*
 * Builds a horizontal row of equal-width buttons, each found by a string key stored as its tag,
 * and keeps one ViewState per key in a map. Buttons from addButton start in STATE_NORMAL and keep
 * their icon and text. Toggle buttons start in STATE_OFF and swap between two icon and text pairs.
 * Both clicks and setButtonState report the key and the resulting state to the listener. The
 * button background comes from the first ButtonBar attribute; when it is missing, buttons are
 * transparent.
 */
package com.draronia.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draronia.abbus.bus.R;

import java.util.HashMap;
import java.util.Map;

public class ButtonBar extends LinearLayout {
    /**
     * A normal button keeps its state when clicked. A toggle moves between ON and OFF.
     */
    public static int STATE_NORMAL = 1;
    public static int STATE_ON = 2;
    public static int STATE_OFF = 3;

    private OnActionClickListener mListener;
    private int mBtnBackground;

    /**
     * One listener is shared by every button. It finds the button's entry through the tag set in
     * addButtonInternal. A toggle flips before the listener is called, so the listener gets the
     * new state. For example, clicking an OFF toggle shows its second icon and text and reports
     * STATE_ON.
     */
    private OnClickListener mButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String key = (String) v.getTag();
            // Each button made here is put in the map under its tag right after it is created, so
            // this lookup finds it.
            ViewState vs = mButtonStates.get(key);
            // 非基本模式(有ON,OFF状态切换)的点击处理
            if (vs.state == STATE_ON) {
                vs.state = STATE_OFF;
                setIconText((TextView) vs.view, vs.drawableResId, vs.strId);
            } else if (vs.state == STATE_OFF) {
                vs.state = STATE_ON;
                setIconText((TextView) vs.view, vs.onDrawableResId, vs.onStrId);
            }

            if (mListener != null) {
                mListener.onClickAction(key, vs.state);
            }
        }
    };

    /**
     * A repeated key replaces the entry, but the earlier button stays in the layout, and its
     * clicks then resolve to the new entry.
     */
    private Map<String, ViewState> mButtonStates = new HashMap<String, ViewState>();

    public ButtonBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ButtonBar, 0, 0);
        // Index 0 is the background attribute. The value 0 means none was given, which
        // addButtonInternal treats as transparent.
        mBtnBackground = a.getResourceId(0, 0);
        a.recycle();
    }

    public void setOnButtonBarClickListener(OnActionClickListener l) {
        mListener = l;
    }

    /**
     * The key must already have been added. Icon and text change only when the button is currently
     * ON or OFF. A normal button just has the new state stored. The listener is called only when
     * notifyListener is true.
     */
    public void setButtonState(String key, int state, boolean notifyListener) {
        ViewState vs = mButtonStates.get(key);
        // 如果是以前是ON,OFF模式的设置
        if (vs.state == STATE_ON || vs.state == STATE_OFF) {
            if (state == STATE_ON) {
                setIconText((TextView) vs.view, vs.onDrawableResId, vs.onStrId);
            } else if (state == STATE_OFF) {
                setIconText((TextView) vs.view, vs.drawableResId, vs.strId);
            }
        }

        vs.state = state; // 更新状态

        if ((mListener != null) && (notifyListener)) {
            mListener.onClickAction(key, state);
        }
    }

    public View addButton(String key, int drawableResId, int strId) {
        View v = addButtonInternal(key, drawableResId, strId);

        // The three-argument ViewState starts in STATE_NORMAL.
        mButtonStates.put(key, new ViewState(v, drawableResId, strId));

        return v;
    }

    /**
     * The first pair is shown while OFF, which is the starting state. The second pair is shown
     * while ON.
     */
    public void addToggleButton(String key, int drawableResId1, int strId1,
            int drawableResId2, int strId2) {
        View v = addButtonInternal(key, drawableResId1, strId1);

        mButtonStates.put(key, new ViewState(v, drawableResId1, strId1,
                drawableResId2, strId2));
    }

    private View addButtonInternal(String key, int drawableResId, int strId) {
        Button btn = new Button(getContext());

        btn.setText(strId);
        btn.setTextSize(12f);

        if (mBtnBackground != 0) {
            btn.setBackgroundResource(mBtnBackground);
        } else {
            btn.setBackgroundColor(Color.TRANSPARENT);
        }

        btn.setTextColor(Color.WHITE);
        btn.setPadding(0, 4, 0, 4);
        btn.setCompoundDrawablePadding(0);

        // The icon goes above the text.
        btn.setCompoundDrawablesWithIntrinsicBounds(0, drawableResId, 0, 0);

        // Width 0 with weight 1 makes every button take an equal share of the row.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lp.weight = 1.0f;

        btn.setOnClickListener(mButtonClickListener);
        // The click listener reads this tag back to find the button's state.
        btn.setTag(key);

        addView(btn, lp);

        return btn;
    }

    private void setIconText(TextView v, int iconResId, int strResId) {
        v.setCompoundDrawablesWithIntrinsicBounds(0, iconResId, 0, 0);
        v.setText(strResId);
    }

    /**
     * Holds the button view, its current state, and the resource pairs for the OFF or normal look
     * and the ON look.
     */
    private static class ViewState {
        public View view;
        public int state;
        public int drawableResId;
        public int strId;
        public int onDrawableResId;
        public int onStrId;

        ViewState(View view, int drawableResId, int strId) {
            this(view, drawableResId, strId, 0, 0);
            // Replaces the STATE_OFF set by the five-argument constructor.
            state = STATE_NORMAL;
        }

        ViewState(View view, int drawableResId, int strId,
                int ondrawableResId, int onStrId) {
            this.view = view;
            this.drawableResId = drawableResId;
            this.strId = strId;
            this.onDrawableResId = ondrawableResId;
            this.onStrId = onStrId;
            state = STATE_OFF;
        }
    }
}
