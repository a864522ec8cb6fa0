/*
 * Holds one user task submission (task id, text, coordinate string and picture bytes) until
 * doExecute sends it through the application's HTTP requester and returns the resulting
 * GetScoreCoinResult.
 */
package com.draronia.abbus.self;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.common.task.AbstractTask;
import com.draronia.common.task.TaskListener;

public class SubmitUserTaskTask extends AbstractTask<GetScoreCoinResult> {

    private String mContent;
    private byte[] mPicByte;
    private long tId;
    private String userCoor;

    public SubmitUserTaskTask(TaskListener<GetScoreCoinResult> listener, long tId, String content,
            String userCoor, byte[] picByte) {
        super(listener);
        this.tId = tId;
        this.userCoor = userCoor;
        this.mContent = content;
        this.mPicByte = picByte;
    }

    @Override
    protected GetScoreCoinResult doExecute() throws Exception {

        return AbbusApplication.getInstance().getHttpRequester()
                .submitUserTaskTask(tId, mContent, userCoor, mPicByte);
    }

}
