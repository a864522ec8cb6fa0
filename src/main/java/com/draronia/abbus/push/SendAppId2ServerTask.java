/*
 * Background task that sends the push app id to the server through the shared HTTP requester,
 * together with the city stored in SettingsManager. Completion goes to a static listener, which
 * prints any error to standard error and ignores the Result.
 */
package com.draronia.abbus.push;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.manager.SettingsManager;
import com.draronia.abbus.types.Result;
import com.draronia.common.http.HttpRequester;
import com.draronia.common.task.AbstractTask;
import com.draronia.common.task.TaskListener;

public class SendAppId2ServerTask extends
		AbstractTask<com.draronia.abbus.types.Result> {
	
	/**
	 * Shared by every instance; on failure it prints only the exception message, and success is
	 * not acted on.
	 */
	private static TaskListener<Result> mListener = new TaskListener<Result>() {

		@Override
		public void onTaskStart(TaskListener<com.draronia.abbus.types.Result> listener) {
		}

		@Override
		public void onTaskComplete(
				TaskListener<com.draronia.abbus.types.Result> listener,
				com.draronia.abbus.types.Result result, Exception e) {
			if (e != null) {
				System.err.println("send push appid error : " + e.getMessage());
			}
		}
	};

	private String mAppId;

	public SendAppId2ServerTask(TaskListener<Result> listener, String appId) {
		// Registers the shared static listener with AbstractTask.
		super(mListener);
		this.mAppId = appId;
	}

	@Override
	protected Result doExecute() throws Exception {
		SettingsManager settingManager = AbbusApplication.getInstance()
				.getSettingsManager();
        // The city is read when the task runs rather than when it is created, so it reflects the
        // setting at execution time.
        String city = settingManager.getCity();
		HttpRequester requester = AbbusApplication.getInstance()
				.getHttpRequester();
		// The server call takes the app id first and the city second.
		return requester.sendAppId2Server(mAppId,city);
	}

}
