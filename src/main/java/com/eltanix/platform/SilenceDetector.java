/*
 * Detects end of speech from frame energy. It first collects initWindowSize samples and stores
 * their mean square (skipping the first subWindowSize) as the background energy in
 * Common.bgEnergy. Then each 1024-sample window's mean-square energy is classified. Speech resets
 * the silence count and raises the peak. Silence smooths the background and, once enough speech
 * frames have occurred, adds to the silence count. A timeout is reported when the count reaches
 * silenceLimit.
 */
package com.eltanix.platform;

import com.eltanix.common.Common;
import com.eltanix.common.QianyuInterface;

public final class SilenceDetector {

	private boolean		started = false;
	private int		minFrames = 3;
	private int		initWindowSize = 3072;
	private int		subWindowSize = 1024;
	/**
	 * Multiplying before dividing keeps integer precision: a 500 ms timeout gives 500*8/1000 = 4
	 * frames, whereas 500/1000*8 would give 0.
	 */
	private int		silenceLimit = Common.silenceTimeout * 8 /1000 ; // 与Common.silenceTimeout对应的静音帧数
	private float		energyRatio = 4.f;
	private float		smoothing = 0.2f;
	private int			minEnergy = 49;
	
	private int[]	history;
	private int[]	initBuffer;
	private int		frameCount;
	private int		silentCount;
	private int 	bufferFill;
	private long 	peakEnergy;
	private float[] filterCoeffs;
	private int 	filterLength = 34;	
	
	public SilenceDetector() {
		
		started = false;
		
		initBuffer = new int[initWindowSize];
		frameCount = 0;
		silentCount = 0;
		bufferFill = 0;
		peakEnergy = 0;
		Common.bgEnergy = -1;
		
		filterCoeffs = new float[filterLength];
		filterCoeffs[0] = 0.000934f;
		filterCoeffs[1] = 0;
		filterCoeffs[2] = -0.001535f;
		filterCoeffs[3] = -0.003664f;
		filterCoeffs[5] = -0.00541f;
		filterCoeffs[6] = -0.004832f;
		filterCoeffs[7] = -0.0f;
		filterCoeffs[8] = 0.009348f;
		filterCoeffs[9] = 0.020408f;
		filterCoeffs[10] = 0.027199f;
		filterCoeffs[11] = 0.022299f;
		filterCoeffs[12] = 0;
		filterCoeffs[13] = -0.04042f;
		filterCoeffs[14] = -0.092967f;
		filterCoeffs[15] = -0.145876f;
		filterCoeffs[16] = -0.185204f;
		filterCoeffs[17] = 0.798963f;
		filterCoeffs[18] = -0.185204f;
		filterCoeffs[19] = -0.145876f;
		filterCoeffs[20] = -0.092967f;
		filterCoeffs[21] = -0.04042f;
		filterCoeffs[22] = 0;
		filterCoeffs[23] = -0.022299f;
		filterCoeffs[24] = 0.027199f;
		filterCoeffs[25] = 0.020408f;
		filterCoeffs[26] = 0.009348f;
		filterCoeffs[27] = 0;
		filterCoeffs[28] = -0.004832f;
		filterCoeffs[29] = -0.00541f;
		filterCoeffs[30] = -0.003664f;
		filterCoeffs[31] = -0.001535f;
		filterCoeffs[32] = 0;
		filterCoeffs[33] = 0.000934f;
		history = new int[filterLength-1];
		
		for (int i=0;i<filterLength-1;i++) {
			history[i] = 0;
		}
	}
	
	// Classifies one frame as speech or silence and updates the background energy estimate
	private void updateEnergy(QianyuInterface listener, long energy) {
		
// A frame is silent if it is below four times the background or at most peak/49. With a background
// of 100, an energy of 350 is silent. With a peak of 49000, even 500 is silent, since 500 ≤ 1000.
// A silent frame of 200 moves the background to 0.8*100 + 0.2*200 = 120.
if (energy < Common.bgEnergy * energyRatio ||  energy <= peakEnergy/minEnergy) {
		
			// Silence only counts after three speech frames, so silence before anyone speaks never
			// times out; frameCount is never reset.
			if (frameCount >= minFrames) {
				silentCount += 1;
			}
			
			Common.bgEnergy = (long) ((1.0-smoothing) * Common.bgEnergy + smoothing *energy);
		} else {
			frameCount += 1;
			silentCount = 0;
			
			if (!started) {
				started = true;
				// The listener's animation starts only once, on the first speech frame.
				listener.showAnimation();
			}

			if (energy > peakEnergy) {
				peakEnergy = energy;
			}
		}
	}
	
	public final boolean hasSilenceTimeout(final int[] buffer, QianyuInterface listener) {
		if (buffer == null || buffer == null
			|| buffer.length == 0)
		{
			return false;
		}
		
		if (Common.bgEnergy == -1) {
			if (bufferFill + buffer.length < initWindowSize) {
    			System.arraycopy(buffer, 0, initBuffer, bufferFill, buffer.length);
    			bufferFill += buffer.length;
    		} else {    			
    			// Samples beyond the calibration window are dropped. For example, with 2500
    			// samples filled and 800 arriving, 572 are copied and 228 are discarded; the call
    			// that completes calibration still returns false.
    			System.arraycopy(buffer, 0, initBuffer, bufferFill, initWindowSize-bufferFill);
    			bufferFill = initWindowSize;
    		}
			
    		if (bufferFill == initWindowSize) {
    			long energy = 0;
    			// The mean square runs over the last 2048 of the 3072 samples.
    			for (int n = subWindowSize; n < initBuffer.length; n++) {
    				energy += (initBuffer[n] * initBuffer[n]);
    			}
    			Common.bgEnergy = energy / (initBuffer.length - subWindowSize);
    		}
		} else {  
			// Trailing samples that do not fill a whole window are ignored. For example, 2500
			// samples give 2 windows and 452 are unscored.
			int windowCount = buffer.length / subWindowSize;  
			int windowIndex;
			boolean hasTimeout;
			if (windowCount == 0) { 
				// if there is less data, we make sure there is at least one window to process
				long energy = 0;
				for (int n = 0;n < buffer.length; n++) {
					energy += (buffer[n] * buffer[n]);
				}

				updateEnergy(listener, energy / buffer.length);
				hasTimeout = silentCount >= silenceLimit;
				if (hasTimeout) {
					return true;
				} 
			} else {
				for (windowIndex = 0; windowIndex < windowCount; windowIndex++) {
					long energy = 0;
					for (int n = 0; n < subWindowSize; n++) {
						energy += buffer[subWindowSize*windowIndex+n] * buffer[subWindowSize*windowIndex+n];
					}
					updateEnergy(listener, energy / subWindowSize);
					hasTimeout = silentCount >= silenceLimit;
					// Returning at the first timeout leaves any later windows in this buffer
					// unscored.
					if (hasTimeout) {
						return true;
					}
				}
			}  
		}
		
		return false;
	}
}
