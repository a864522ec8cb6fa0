// Stand-in for the Baidu map SDK (not available here): keeps what the app puts on the map; draws nothing.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.widget.FrameLayout;

/**
 * Places a child view of a MapView at a point given in the map view's pixels. Its x alignment
 * says which side of the child sits at point.x (1 left, 2 right, 4 centre), its y alignment which
 * side sits at point.y (8 top, 16 bottom, 32 centre).
 */
public class MapViewLayoutParams extends FrameLayout.LayoutParams {

	static final int ALIGN_LEFT = 1;
	static final int ALIGN_RIGHT = 2;
	static final int ALIGN_CENTER_HORIZONTAL = 4;
	static final int ALIGN_TOP = 8;
	static final int ALIGN_BOTTOM = 16;
	static final int ALIGN_CENTER_VERTICAL = 32;

	public enum ELayoutMode {
		absoluteMode
	}

	final ELayoutMode mLayoutMode;

	final int mAlignX;

	final int mAlignY;

	final Point mPoint;

	MapViewLayoutParams(ELayoutMode layoutMode, int alignX, int alignY, Point point) {
		super(WRAP_CONTENT, WRAP_CONTENT);
		mLayoutMode = layoutMode;
		mAlignX = alignX;
		mAlignY = alignY;
		mPoint = point;
	}

	public static class Builder {

		private ELayoutMode mLayoutMode = ELayoutMode.absoluteMode;

		private int mAlignX = ALIGN_CENTER_HORIZONTAL;

		private int mAlignY = ALIGN_BOTTOM;

		private Point mPoint;

		public Builder layoutMode(ELayoutMode layoutMode) {
			mLayoutMode = layoutMode;
			return this;
		}

		public Builder align(int alignX, int alignY) {
			mAlignX = alignX;
			mAlignY = alignY;
			return this;
		}

		public Builder point(Point point) {
			mPoint = point;
			return this;
		}

		public MapViewLayoutParams build() {
			return new MapViewLayoutParams(mLayoutMode, mAlignX, mAlignY, mPoint);
		}
	}
}
