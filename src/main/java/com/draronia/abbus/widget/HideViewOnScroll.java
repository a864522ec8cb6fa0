/*
 * Hides a view while a scroll gesture is in progress: when the detector reports a scroll starting,
 * the view plays the fade_out animation, and when it finishes, fade_in.
 */
package com.draronia.abbus.widget;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.draronia.abbus.bus.R;
import com.draronia.common.widget.ScrollGestureDetector;

public class HideViewOnScroll extends ScrollGestureDetector {

    public HideViewOnScroll(View view) {
        super(new HideScrollGestureListener(view));
    }

    private static class HideScrollGestureListener implements ScrollGestureListener {
        private View mView;

        HideScrollGestureListener(View view) {
            mView = view;
        }

        /**
         * Individual moves are ignored; only the start and finish of a scroll change the view.
         */
        @Override
        public void onScroll(MotionEvent firstEvent, MotionEvent moteEvent, float distanceX, float distanceY) {
        }

        @Override
        public void onScrollFinish() {
            Animation fadeIn = AnimationUtils.loadAnimation(mView.getContext(), R.anim.fade_in);
            // Keeps the animation's end state after it finishes, so the view stays as it ended
            // until the next animation replaces it.
            fadeIn.setFillAfter(true);
            mView.startAnimation(fadeIn);
        }

        @Override
        public void onScrollStart() {
            Animation fadeOut = AnimationUtils.loadAnimation(mView.getContext(), R.anim.fade_out);
            fadeOut.setFillAfter(true);
            mView.startAnimation(fadeOut);
        }

    }
}
