/*
 * Background task that sends a chat prompt bundle built by ChatUtils through
 * HttpRequester.sendCorrectChatPrompt, along with the user name from HuanXinLoginManager, and
 * hands the returned Result to the listener through AbstractTask.
 */
package com.draronia.abbus.huanxin;

import android.os.Bundle;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.types.Result;
import com.draronia.common.http.HttpRequester;
import com.draronia.common.task.AbstractTask;
import com.draronia.common.task.TaskListener;

public class SentCorrectChatPromptTask extends AbstractTask<Result> {

    private Bundle mParams;

    public SentCorrectChatPromptTask(TaskListener<Result> l, Bundle bd) {
        super(l);
        // The bundle is kept as given and read only when doExecute runs.
        mParams = bd;
    }

    @Override
    protected Result doExecute() throws Exception {

        HttpRequester httrequester = AbbusApplication.getInstance().getHttpRequester();
        String userId = HuanXinLoginManager.getInstance().getHuanxinUserName();
        // The prompt is the only value not defaulted, so it reaches the request as null when the
        // INFO key is absent.
        String prompt = mParams.getString("com.draronia.abbus.bus.CorrectActivity.INFO");
        // Missing optional keys become "", so the request receives empty strings rather than nulls
        // for these fields.
        String startxy = (mParams.getString("extra_start_xy") == null ? "" : mParams
                .getString("extra_start_xy"));
        String endxy = (mParams.getString("extra_end_xy") == null ? "" : mParams
                .getString("extra_end_xy"));
        String city = (mParams.getString("extra_city") == null ? "" : mParams
                .getString("extra_city"));
        String start = (mParams.getString("extra_start") == null ? "" : mParams
                .getString("extra_start"));
        String end = (mParams.getString("end_end") == null ? "" : mParams.getString("end_end"));
        String type = (mParams.getString("extra_type") == null ? "" : mParams
                .getString("extra_type"));

        return httrequester.sendCorrectChatPrompt(userId, prompt, startxy, endxy, city, start, end,
                type);

    }

}
