/*
 * Lets FrameLayout lay out its children normally, then moves the child with id control to near the
 * bottom-right corner of the child with id mapView, slightly overhanging the map's bottom edge.
 */
package com.draronia.abbus.transfer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.draronia.abbus.bus.R;
import com.draronia.abbus.util.UIUtils;

public class TransferMapContainer extends FrameLayout {
    public TransferMapContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        
        // If either view is missing, the default FrameLayout placement stays.
        View expandShrinkView = findViewById(R.id.control);
        if (expandShrinkView != null) {
            View mapView = findViewById(R.id.mapView);
            if (mapView != null) {
                // The offsets use the map's measured size, not its position, so they count from
                // this container's top-left. For example, a 1080x800 map, a 100x60 control and
                // dpi2px giving 30 and 18 yield left 950, top 758, right 1050 and bottom 818.
                int expandShrinkViewL = mapView.getMeasuredWidth()
                        - expandShrinkView.getMeasuredWidth()
                        - UIUtils.dpi2px(getContext(), 10);
                int expandShrinkViewT = mapView.getMeasuredHeight()
                        - expandShrinkView.getMeasuredHeight()
                        + UIUtils.dpi2px(getContext(), 6);
                int expandShrinkViewR = expandShrinkViewL
                        + expandShrinkView.getMeasuredWidth();
                int expandShrinkViewB = expandShrinkViewT
                        + expandShrinkView.getMeasuredHeight();
                expandShrinkView.layout(expandShrinkViewL, expandShrinkViewT,
                        expandShrinkViewR, expandShrinkViewB);
            }
        }
    }
}
