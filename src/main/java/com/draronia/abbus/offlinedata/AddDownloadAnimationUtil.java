package com.draronia.abbus.offlinedata;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.draronia.abbus.bus.R;

/**
 * 添加下载动画: an icon flies from the tapped city row to the download manager tab, to show that
 * the city was added to the downloads.
 */
public class AddDownloadAnimationUtil {

	private static final long DURATION = 600;

	/**
	 * The locations are window coordinates (getLocationInWindow); each offset is added to its
	 * location and gives the icon's top-left corner. For example, start {0, 300} with offset
	 * {690, 12} starts the icon at (690, 312).
	 */
	public static void startAnimation(Activity activity, int[] startLocation,
			int[] startOffset, int[] endLocation, int[] endOffset) {
		// The decor view spans the whole window, so window coordinates can be used in it as they are.
		final ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
		final ImageView icon = new ImageView(activity);
		icon.setImageResource(R.drawable.ic_add_download_animation);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.LEFT | Gravity.TOP);
		root.addView(icon, lp);

		float startX = startLocation[0] + startOffset[0];
		float startY = startLocation[1] + startOffset[1];
		float endX = endLocation[0] + endOffset[0];
		float endY = endLocation[1] + endOffset[1];

		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new TranslateAnimation(Animation.ABSOLUTE, startX, Animation.ABSOLUTE,
				endX, Animation.ABSOLUTE, startY, Animation.ABSOLUTE, endY));
		set.addAnimation(new AlphaAnimation(1.0f, 0.3f));
		set.setDuration(DURATION);
		// Keeps the icon at the end point until it is removed, instead of a flash at the top left.
		set.setFillAfter(true);
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Removed on the next loop pass: removing a view from inside its own animation
				// callback can break the drawing pass that is running.
				root.post(new Runnable() {
					@Override
					public void run() {
						root.removeView(icon);
					}
				});
			}
		});
		icon.startAnimation(set);
	}
}
