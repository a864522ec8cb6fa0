package com.draronia.common.gestureiamge;

/**
 * A simple listener interface to capture some events from the GestureImageView.
 *
 */
public interface GestureImageViewListener {
	/**
	 * Called whenever the user moves around the image.
	 * 
	 * @param xPos The x position.
	 * @param yPos The y position.
	 */
    public void onPosition(float xPos, float yPos);
    
    /**
     * Called as soon as the user scales the image. 
     * 
     * @param zoom The current zoom value.
     */
    public void onScale(float zoom);
    
    /**
     * Called whenever the user touches the image. 
     * @param xPos The x position.
     * @param yPos The y position.
     */
    public void onTouch(float xPos, float yPos);
}
