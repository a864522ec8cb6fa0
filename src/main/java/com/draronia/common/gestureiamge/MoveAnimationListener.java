/*
 * Single callback that receives a paired x and y displacement.
 */
package com.draronia.common.gestureiamge;

public interface MoveAnimationListener {
    public void onMove(float moveX, float moveY);
}
