// Stand-in for the Baidu map SDK (not available here): keeps what the app puts on the map; draws nothing.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A plain view group that holds a BaiduMap and the views put on it. Children added with
 * MapViewLayoutParams are placed at their point. After its first layout the map counts as loaded.
 */
public class MapView extends FrameLayout {

	private final BaiduMap mMap;

	private boolean mLoaded;

	public MapView(Context context) {
		super(context);
		mMap = new BaiduMap();
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMap = new BaiduMap();
	}

	public BaiduMap getMap() {
		return mMap;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	/**
	 * Takes everything off the map.
	 */
	public void onDestroy() {
		mMap.clear();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE && child.getLayoutParams() instanceof MapViewLayoutParams) {
				layoutAtPoint(child, (MapViewLayoutParams) child.getLayoutParams());
			}
		}
		if (!mLoaded) {
			mLoaded = true;
			// Posted: the loaded callback adds views, which must not happen during a layout pass.
			post(new Runnable() {

				@Override
				public void run() {
					mMap.onMapLoaded();
				}
			});
		}
	}

	private void layoutAtPoint(View child, MapViewLayoutParams lp) {
		if (lp.mPoint == null) {
			return;
		}
		int width = child.getMeasuredWidth();
		int height = child.getMeasuredHeight();
		int x = lp.mPoint.x;
		if ((lp.mAlignX & MapViewLayoutParams.ALIGN_RIGHT) != 0) {
			x -= width;
		} else if ((lp.mAlignX & MapViewLayoutParams.ALIGN_CENTER_HORIZONTAL) != 0) {
			x -= width / 2;
		}
		int y = lp.mPoint.y;
		if ((lp.mAlignY & MapViewLayoutParams.ALIGN_BOTTOM) != 0) {
			y -= height;
		} else if ((lp.mAlignY & MapViewLayoutParams.ALIGN_CENTER_VERTICAL) != 0) {
			y -= height / 2;
		}
		child.layout(x, y, x + width, y + height);
	}
}
