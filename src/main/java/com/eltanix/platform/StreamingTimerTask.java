/*
 * Timer task that starts an upload on the shared StreamingAudio with the Common.streaming setting.
 */
package com.eltanix.platform;

import com.eltanix.common.Common;

import java.util.TimerTask;

final class StreamingTimerTask extends TimerTask {
	private StreamingAudio audio;
	
	StreamingTimerTask(final StreamingAudio audio) {
		super();
		this.audio = audio;
	}
	
	public final void run() {
		this.audio.startUpload(Common.streaming);
	}
}
