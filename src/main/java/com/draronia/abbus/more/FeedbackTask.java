/*
 * Sends one feedback submission through the application's HTTP requester, using the city, contact,
 * content and picture bytes captured at construction. doExecute returns the server's
 * FeedbackResult and lets any exception propagate to AbstractTask.
 */
package com.draronia.abbus.more;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.common.task.AbstractTask;
import com.draronia.common.task.TaskListener;

public class FeedbackTask extends AbstractTask<FeedbackResult> {
    private String mCity;
    private String mContact;
    private String mContent;
    private byte[] mPicByte;

    public FeedbackTask(TaskListener<FeedbackResult> listener, String city,
            String contact, String content, byte[] picByte) {
        super(listener);
        mCity = city;
        mContact = contact;
        mContent = content;
        mPicByte = picByte;
    }

    @Override
    protected FeedbackResult doExecute() throws Exception {
        return AbbusApplication.getInstance().getHttpRequester()
                .feedback(mCity, mContact, mContent, mPicByte);
    }
}
