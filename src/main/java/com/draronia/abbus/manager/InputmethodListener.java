package com.draronia.abbus.manager;

import android.view.inputmethod.InputMethodSession;

/**
 * Interface the client implements to receive events delivered from the input
 * method to the application.
 */
public class InputmethodListener implements InputMethodSession.EventCallback{
	/**
	 * finishedEvent has an empty body, so every input-method completion is accepted and ignored,
	 * whether or not it was handled.
	 */
	public InputmethodListener(){
		
	}
	/**
	 * Called when to notify that an application event is finished processed.
	 *
	 * @param seq The incremental sequence number for which the event is finished
	 * processed.
	 * @param handled {@code true} if application handled the event.
	 * {@code false} otherwise.
	 */
	@Override
	public void finishedEvent(int seq, boolean handled){
		
	}
	
}
