/*
 * A background task that sends the email in SetEmailTaskParams through the application's HTTP
 * requester and returns the Result to its listener.
 */
package com.draronia.abbus.personalcenter;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.types.Result;
import com.draronia.common.task.AbstractTask;
import com.draronia.common.task.TaskListener;
import com.draronia.common.types.AbType;

public class SetEmailTask extends AbstractTask<Result> {

	private SetEmailTaskParams mParams;

	public SetEmailTask(TaskListener<Result> listener, SetEmailTaskParams params) {
		super(listener);
		mParams = params;
	}

	@Override
	protected Result doExecute() throws Exception {
		Result result = AbbusApplication.getInstance().getHttpRequester().setEmail(mParams);
		return result;
	}

	/**
	 * Holds the request data; mEmail defaults to an empty string until it is set.
	 */
	public static class SetEmailTaskParams implements AbType {
		/**
		 * 邮箱地址
		 */
		public String mEmail = "";

	}
}
