/*
 * Callbacks from FlingAnimation: a displacement on each update, then completion.
 */
package com.draronia.common.gestureiamge;

public interface FlingAnimationListener {
    public void onMove(float moveX, float moveY);
    public void onComplete();
}
