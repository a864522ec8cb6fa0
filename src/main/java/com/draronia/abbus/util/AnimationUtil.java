/*
 * Static helpers that start view animations: endless spins, a vertical slide from above, and a
 * slide up from the bottom that writes its final position into the layout. An instance method also
 * runs a two-part animation set with an end callback. Each helper builds an Android Animation,
 * sets its duration and interpolator, starts it on the view and returns without waiting. The slide
 * helpers read view heights, so the view must already be laid out.
 */
package com.draronia.abbus.util;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

public class AnimationUtil {

	/**
	 * Spins the view counterclockwise around its center, one full turn per 200 ms. A repeat count
	 * of -1 keeps it running until the view's animation is cleared.
	 */
	public static void startRotateAnimation(View view) {
		RotateAnimation rAnimation = new RotateAnimation(0, -360,
				Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF,
				0.5F);
		rAnimation.setDuration(200);
		rAnimation.setRepeatCount(-1);
		rAnimation.setInterpolator(new LinearInterpolator());
		view.startAnimation(rAnimation);
	}
	
	/**
	 * Works like startRotateAnimation, but turns clockwise at 300 ms per turn.
	 */
	public static void startRotateAnimationForRight(View view) {
		RotateAnimation rAnimation = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF,
				0.5F);
		rAnimation.setDuration(300);
		rAnimation.setRepeatCount(-1);
		rAnimation.setInterpolator(new LinearInterpolator());
		view.startAnimation(rAnimation);
	}
    
    /**
     * @param view 要做动画的view
     * @param duration 动画持续时间
     * @param isDown 向下还是向上
     * 
     */
	public static void topAnimation(final View view,int duration,final boolean isDown)
    {
		// Sliding down moves the view from one height above its place to its place; sliding up
		// moves it from its place to one height above. A view whose height is still 0 does not
		// move.
		int fromY = 0;
		if (isDown) {
			fromY = -view.getHeight();
		}
		int toY = isDown ? 0:-view.getHeight();
        // The view is made visible before the slide-in starts so the movement can be seen. Hiding
        // after a slide-out waits for the end listener.
        if (isDown) {
        	view.setVisibility(View.VISIBLE);
		}
        Animation translateAnimation = new TranslateAnimation(0, 0, fromY, toY);
        translateAnimation.setDuration(duration);
        translateAnimation.setInterpolator(new OvershootInterpolator(0.6f));
        translateAnimation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Clearing drops the translation. The view was never moved in layout, so after a
				// slide-out it snaps back to its place and is then made invisible.
				view.clearAnimation();
				if (!isDown) {
					view.setVisibility(View.INVISIBLE);
				}
			}
		});
        view.startAnimation(translateAnimation);
    }
	
	/**
	 * Callback that animationUtils uses to report the end of its moving step.
	 */
	public static interface AnimationListene{
		public void onAnimationEnd(Animation animation);
	}
	/**
	 * Runs an animation set on rootView. The set holds a 2000 ms translate that moves nothing and
	 * a 300 ms translate that moves up by anchorView's measured height. The moving step's end
	 * listener forwards to listener when it is non-null.
	 */
	public void animationUtils(final View rootView,final View anchorView,View touchView,final AnimationListene listener)
    {
        //用来时必须通过分步设置延迟实现
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation animationDelay = new TranslateAnimation
        (Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0
        , Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        animationDelay.setDuration(2000);
        animationDelay.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {				
			}
		});
        animationSet.addAnimation(animationDelay);
        TranslateAnimation animation2 = new TranslateAnimation
        (Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0
        , Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -anchorView.getMeasuredHeight());
        animation2.setDuration(300);
        animation2.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if (listener != null) {
					listener.onAnimationEnd(animation);
				}
				Log.d("temp", "animation2 finish");
			}
		});
        animationSet.addAnimation(animation2);
        rootView.startAnimation(animationSet);
    }
	
    /**
     * 
     * @param view
     * @param referViewHeight
     * @param isInOrOut 是否进入或出去
     */
    public static void bottomInAnimation(final View view ,int referViewHeight,final boolean isInOrOut)
    {
    	if (view != null) {
    		// Y is the view height minus referViewHeight minus one sixth of the gap between them.
    		// Example: height 600 and referViewHeight 120 give (600 - 120) / 6 = 80, so Y = 600 -
    		// (120 + 80) = 400.
    		final int Y = view.getHeight() -( referViewHeight+(view.getHeight()-referViewHeight)/6);
    		Animation translateAnimation;
    		// Moving in shifts the view up by Y; moving out shifts it down by Y.
    		if (isInOrOut) {
    			translateAnimation = new TranslateAnimation(0, 0, 0, -Y);
    		}else {
    			translateAnimation = new TranslateAnimation(0, 0, 0, Y);
    		}
    		translateAnimation.setInterpolator(new OvershootInterpolator(0.6f));
    		// Fill-after holds the end position until the listener below writes it into the
    		// layout.
    		translateAnimation.setFillEnabled(true);
    		translateAnimation.setFillAfter(true);
    		translateAnimation.setDuration(500);
    		translateAnimation.setAnimationListener(new AnimationListener() {

    			@Override
    			public void onAnimationStart(Animation animation) {
    			}

    			@Override
    			public void onAnimationRepeat(Animation animation) {
    			}

    			@Override
    			public void onAnimationEnd(Animation animation) {
    				// Makes the move permanent. After clearing, the view is laid out again shifted
    				// by the same Y. Its bottom margin is set to 0 when moving in and to -Y when
    				// moving out, so the next layout pass keeps the view there. The cast requires
    				// the view's layout params to be RelativeLayout.LayoutParams.
    				view.clearAnimation();
    				int t = view.getTop() + (isInOrOut ? -Y :  Y);
    				int b = view.getBottom() + (isInOrOut ? -Y : Y);
    				view.layout(view.getLeft(),t, view.getRight(), b);
    				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
    				params.setMargins(0, 0, 0, isInOrOut ? 0 : -Y);
    				view.setLayoutParams(params);
    			}
    		});
    		view.startAnimation(translateAnimation);
    	}
    }
}
