package com.draronia.common.gestureiamge;

/**
 * Implementations receive elapsed milliseconds and must convert to their own time units.
 */
public interface Animation {
    /**
     * Update the animation. Returns true, if the caller should call this method again, or false if the
     * animation is finished.
     * 
     * @param controller The view which is holding this animation.
     * @param timeDelta The time in ms which has passed since the last call. 
     */
    public boolean update(final GestureImageView controller, final long timeDelta);
}
