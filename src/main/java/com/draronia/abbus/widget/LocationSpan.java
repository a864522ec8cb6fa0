/*
 * Draws the span's drawable as a background sized to the covered text plus padding, then draws
 * that text in white over it. getSize reserves the matching width.
 */
package com.draronia.abbus.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import com.draronia.abbus.util.UIUtils;

public class LocationSpan extends ImageSpan {
	
	private Context mContext;
	private static final int PADDING_HORIZONTAL	= 8;
	private static final int PADDING_VERTICAL	= 4;

	public LocationSpan(Context context, int resourceId) {
		super(context, resourceId,ALIGN_BASELINE);
		mContext = context;
	}
	
	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end,
			float x, int top, int y, int bottom, Paint paint) {
		//获取文字尺寸
		Rect bounds = new Rect();
		paint.getTextBounds(text.toString(), start, end, bounds);
		//将背景尺寸增加
		Rect nbounds = new Rect(bounds);
		// Only bottom and right grow, by twice the padding, so the drawable's top-left corner
		// stays at the text bounds.
		nbounds.bottom	+= UIUtils.dpi2px(this.mContext, PADDING_VERTICAL)*2;
		nbounds.right	+= UIUtils.dpi2px(this.mContext, PADDING_HORIZONTAL)*2;
		
		//画背景
		Drawable b = getDrawable();
		b.setBounds(nbounds);
		// Vertical offset of the background. With baseline alignment it is lifted by the font
		// descent plus one vertical padding, and then nudged 1dp down.
		int m = bottom - bounds.bottom;
		if(mVerticalAlignment == ALIGN_BASELINE){
			//将背景处理为相对于文字居中
			m -= paint.getFontMetricsInt().descent + UIUtils.dpi2px(this.mContext, PADDING_VERTICAL);
		}
		//将背景处理为相对于文字居中
		canvas.save();
		canvas.translate(x, m + UIUtils.dpi2px(this.mContext, 1));
		b.draw(canvas);
		canvas.restore();
		
		//画内容
		canvas.save();
		// Sets the colour on the passed-in paint itself; canvas save and restore cover only canvas
		// state.
		paint.setColor(Color.WHITE);
		canvas.drawText(text,start,end,x+UIUtils.dpi2px(this.mContext, PADDING_HORIZONTAL),y,paint);
		canvas.restore();
	}
	
	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end,
			Paint.FontMetricsInt fm) {
		Rect bounds = new Rect();
		paint.getTextBounds(text.toString(), start, end, bounds);
		// Example: text 60 px wide with 8dp = 24 px gives 60 + 48 + 10 = 118. fm is left
		// unchanged, so line height comes from the text.
		return bounds.width() + UIUtils.dpi2px(this.mContext, PADDING_HORIZONTAL) * 2 + 10;
	}
}
