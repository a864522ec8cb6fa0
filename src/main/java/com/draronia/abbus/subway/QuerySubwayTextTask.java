/*
 * Fetches the text-form subway line list for one city in the background. doExecute takes the
 * app-wide HTTP requester and asks it for the city held in the params, returning that LineList as
 * the task result.
 */
package com.draronia.abbus.subway;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.line.LineList;
import com.draronia.common.http.HttpRequester;
import com.draronia.common.task.AbstractTask;
import com.draronia.common.task.TaskListener;

public class QuerySubwayTextTask extends AbstractTask<LineList>{
    
    private QuerySubwayTextParams mQuerySubwayTextParams;

    public QuerySubwayTextTask(TaskListener<LineList> taskListener, QuerySubwayTextParams querySubwayTextParams) {
        super(taskListener);
        this.mQuerySubwayTextParams = querySubwayTextParams;
    }

    @Override
    protected LineList doExecute() throws Exception {
        HttpRequester httpRequester = AbbusApplication.getInstance().getHttpRequester();
        
        return httpRequester.getSubwayTextInfo(mQuerySubwayTextParams.mCity);
    }

    public static class QuerySubwayTextParams{
        /**
         * Must be set before the task runs, because doExecute reads it with no null check.
         */
        public String mCity;
    }
}
