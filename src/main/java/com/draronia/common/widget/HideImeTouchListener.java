/*
 * A touch listener that hides the soft keyboard for the root view's window on each touch. It
 * returns false, so the touched view still handles the event.
 */
package com.draronia.common.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class HideImeTouchListener implements View.OnTouchListener {

    View mRoot;

    public HideImeTouchListener(View root) {
        mRoot = root;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // With a null root nothing is hidden.
        if (mRoot != null) {
            InputMethodManager imm = (InputMethodManager) mRoot.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mRoot.getWindowToken(), 0);
        }

        return false;
    }

}
