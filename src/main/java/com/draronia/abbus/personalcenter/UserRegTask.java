/*
 * Background task that sends the registration form to the server through the application's shared
 * HTTP requester and returns the resulting ABUser; the listener given to the constructor is passed
 * on to AbstractTask.
 */
package com.draronia.abbus.personalcenter;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.types.ABUser;
import com.draronia.common.task.AbstractTask;
import com.draronia.common.task.TaskListener;

public class UserRegTask extends AbstractTask<ABUser> {

	private UserRegActivity.CommitParams mCommitParams;


	public UserRegTask(TaskListener<ABUser> listener,
			UserRegActivity.CommitParams commitParams) {
		super(listener);
		this.mCommitParams = commitParams;
	}

	@Override
	protected ABUser doExecute() throws Exception {
		// The argument order is name, password, email, which differs from the field order in
		// CommitParams.
		return AbbusApplication.getInstance().getHttpRequester()
				.userRegister(mCommitParams.mUserName,mCommitParams.mPwd,mCommitParams.mEmail);
	}

}
