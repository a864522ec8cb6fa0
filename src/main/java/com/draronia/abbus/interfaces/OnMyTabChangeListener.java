/*
 * Callback pair that receives an activity when its tab is entered or exited.
 */
package com.draronia.abbus.interfaces;

import android.app.Activity;

public interface OnMyTabChangeListener{
	void onEntryTab(Activity actiivtyToEntry);
	void onExitTab(Activity activyToExit);
}
