/*
 * Background task that sends a face URL to the server as the current user's avatar, reading the
 * user id from settings at execution time and returning the server's Result.
 */
package com.draronia.abbus.personalcenter;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.types.Result;
import com.draronia.common.task.AbstractTask;
import com.draronia.common.task.TaskListener;

/**修改用户头像
 */
public class UploadUserIconTask extends AbstractTask<Result> {

    private String mFaceUrl;
    
    public UploadUserIconTask(TaskListener<Result> listener,String faceUrl ) {
        super(listener);
        mFaceUrl = faceUrl;
    }

    @Override
    protected Result doExecute() throws Exception {
        String uid = AbbusApplication.getInstance().getSettingsManager().getUId();
        return AbbusApplication.getInstance().getHttpRequester().updateFace(uid, mFaceUrl);
    }

}
