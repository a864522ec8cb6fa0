package com.eltanix.common;

/**
 * Callbacks from the recording and upload threads to the voice input screen. They may be called
 * from any thread.
 */
public interface QianyuInterface {
	/** Takes one of the Common state constants. */
	void setState(int state);

	/** Recording has ended and recognition is under way. */
	void showProgress();

	void showError(String s);

	/**
	 * A parsed server reply. first is true for the first reply of an upload and false for the
	 * later ones, whose results are added to the first list.
	 */
	void showSRResult(Response r, boolean first);

	/** The silence detector heard the first speech. */
	void showAnimation();
}
