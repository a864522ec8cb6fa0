/*
 * A background task that sends the sns id, sns name, email and password from
 * SetLoginEmailActivity's params through the HTTP requester's setLoginEmail and passes the Result
 * to its listener.
 */
package com.draronia.abbus.personalcenter;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.types.Result;
import com.draronia.common.task.AbstractTask;
import com.draronia.common.task.TaskListener;

public class SetLoginEmailTask extends AbstractTask<Result> {
	private SetLoginEmailActivity.SetLoginEmailParams mSetLoginEmailParams;

	public SetLoginEmailTask(SetLoginEmailActivity.SetLoginEmailParams params, TaskListener<Result> listener) {
		super(listener);
		mSetLoginEmailParams = params;
	}

	@Override
	protected Result doExecute() throws Exception {
		// getSnsId and getSnsName read the current user when doExecute runs, so a user change
		// after the click is reflected here.
		Result result = AbbusApplication.getInstance().getHttpRequester().setLoginEmail(
				mSetLoginEmailParams.getSnsId(), mSetLoginEmailParams.getSnsName(), mSetLoginEmailParams.mEmail,
				mSetLoginEmailParams.mPwd);
		return result;
	}
}
