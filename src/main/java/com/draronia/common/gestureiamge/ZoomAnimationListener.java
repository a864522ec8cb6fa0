/*
 * Callbacks for a zoom value with its focus point, plus completion.
 */
package com.draronia.common.gestureiamge;

public interface ZoomAnimationListener {
    public void onZoom(float zoom, float focusX, float focusY);
    public void onComplete();
}
