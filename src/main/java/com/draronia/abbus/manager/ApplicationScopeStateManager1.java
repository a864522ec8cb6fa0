/*
 * Tracks a single ADViewClicked flag that starts false, and clearAllEditorValue only resets that
 * flag.
 */
package com.draronia.abbus.manager;

public class ApplicationScopeStateManager1 {
	
	private boolean isADViewClicked = false;

	public void clearAllEditorValue() {
		setADViewClicked(false);
	}
	
	public boolean isADViewClicked() {
		return isADViewClicked;
	}

	public void setADViewClicked(boolean isADViewClicked) {
		this.isADViewClicked = isADViewClicked;
	}

}
