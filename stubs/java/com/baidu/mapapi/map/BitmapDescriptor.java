// Stand-in for the Baidu map SDK (not available here): keeps what the app puts on the map; draws nothing.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.view.View;

/**
 * An icon for the map: keeps the resource id, bitmap or view it was made from.
 */
public class BitmapDescriptor {

	private int mResId;

	private Bitmap mBitmap;

	private View mView;

	BitmapDescriptor(int resId, Bitmap bitmap, View view) {
		mResId = resId;
		mBitmap = bitmap;
		mView = view;
	}

	/**
	 * Drops what the descriptor holds. The caller's bitmap is not recycled: the stand-in made no
	 * copy of it.
	 */
	public void recycle() {
		mResId = 0;
		mBitmap = null;
		mView = null;
	}
}
