package com.draronia.abbus.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.ScrollView;

/**
 * 图片工具
 */
public class ImageUtils {

	/**
	 * Draws the whole content of the scroll view from its top, including the part scrolled out
	 * of sight, into a bitmap as tall as its children together, over the view's background.
	 */
	public static Bitmap getBitmapByScrollview(ScrollView scrollView) {
		int height = 0;
		for (int i = 0; i < scrollView.getChildCount(); i++) {
			height += scrollView.getChildAt(i).getHeight();
		}
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, scrollView.getWidth()),
				Math.max(1, height), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Drawable background = scrollView.getBackground();
		if (background != null) {
			background.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
			background.draw(canvas);
		}
		scrollView.draw(canvas);
		return bitmap;
	}
}
