/*
 * Plays the FlakeView animation full screen inside 80dp side padding with no title bar, then
 * finishes itself 2500 ms after creation.
 */
package com.draronia.abbus.self;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;

import com.draronia.abbus.util.UIUtils;
import com.github.property.FlakeView;

/***
 * 金币动画
 */
public class ScoreCoinAnimActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because requesting a window feature after content is set
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout linearLayout = new LinearLayout(this);
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		linearLayout.setLayoutParams(params);
		int left = UIUtils.dpi2px(this, 80);
		int top = UIUtils.dpi2px(this, 0);
		int right = UIUtils.dpi2px(this, 80);
		int bottom = UIUtils.dpi2px(this, 0);
		linearLayout.setPadding(left, top, right, bottom);
		setContentView(linearLayout);
		FlakeView flakeView = new FlakeView(this);
		linearLayout.addView(flakeView, params);
		flakeView.resume();
		// 动画播放后自动关闭
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// The Handler was created in onCreate, so this runs on the main looper 2500 ms
				// later, whatever state the animation is in.
				finish();
			}
		}, 2500);
		
	}

}
