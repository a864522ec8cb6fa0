/*
 * Drives a decaying pan. On each update it turns the elapsed milliseconds and the current velocity
 * into a displacement, reports that to the listener, and shrinks the velocity until both axes drop
 * to the threshold.
 */
package com.draronia.common.gestureiamge;

/**
 * Moves by the current velocity on each update and slows the velocity down by a factor until it
 * drops below the threshold.
 *
 */
public class FlingAnimation implements Animation {
    
    private FlingAnimationListener listener;
    private float velocityX, velocityY;
    private float factor = 0.95f;
    private float threshold = 10.0f;
    
    
    public boolean update(final GestureImageView controller, final long timeDelta) {
        float seconds = timeDelta / 1000.0f;
        float moveX = velocityX * seconds;
        float moveY = velocityY * seconds;
        // Decay applies once per call, not per unit of time. For example, with velocityX 1000 per
        // second and a 16 ms delta, this update moves 16 and leaves a velocity of 950.
        velocityX *= factor;
        velocityY *= factor;
        // Motion stops once both absolute velocities are at most 10, and onComplete fires on that
        // same call after its final onMove.
        boolean moving = Math.abs(velocityX) > threshold || Math.abs(velocityY) > threshold;
        
        if (listener != null) {
            listener.onMove(moveX, moveY);
            if (!moving) {
            	listener.onComplete();
            }
        }
        return moving;
    }
    
    public void setVelocityX(float velocityX) {
        this.velocityX = velocityX;
    }
    
    public void setVelocityY(float velocityY) {
        this.velocityY = velocityY;
    }
    
    public void setFactor(float factor) {
        this.factor = factor;
    }
    
    public void setListener(FlingAnimationListener listener) {
        this.listener = listener;
    }
    
}
