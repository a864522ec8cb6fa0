/*
 * Background task that uploads raw image bytes for the current user; the user id is read from
 * settings when doExecute runs, not when the task is built.
 */
package com.draronia.abbus.personalcenter;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.types.UploadImageResult;
import com.draronia.common.task.AbstractTask;
import com.draronia.common.task.TaskListener;

public class UploadPicTask extends AbstractTask<UploadImageResult> {

    byte[] mPic;
        
    public UploadPicTask(TaskListener<UploadImageResult> listener, byte[] pic) {
        super(listener);
        mPic = pic;
    }

    @Override
    protected UploadImageResult doExecute() throws Exception {
        String uid = AbbusApplication.getInstance().getSettingsManager().getUId();
        return AbbusApplication.getInstance().getHttpRequester().uploadUserPic(uid, mPic);
    }

}
