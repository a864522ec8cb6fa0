/*
 * Background task that fetches one bus line for a city through the application's HTTP requester.
 * It passes the filter through unchanged.
 */
package com.draronia.abbus.line;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.common.task.AbstractTask;
import com.draronia.common.task.TaskListener;

public class LineSearchTask extends AbstractTask<LineSearchResult> {
    private String mCity;
    private String mLine;
    private String filter;

    public LineSearchTask(TaskListener<LineSearchResult> listener, String city,
            String line, String filter) {
        super(listener);
        mCity = city;
        mLine = line;
        this.filter = filter;
    }

    @Override
    protected LineSearchResult doExecute() throws Exception {
        String stype = null;
        // Names beginning with 地铁 are queried with type "subway" (for example "地铁1号线"); any other
        // name sends null. A null line name throws NullPointerException here.
        if (mLine.startsWith("地铁")) {
            stype = "subway";
        }
        return AbbusApplication.getInstance().getHttpRequester()
                .getLine(mCity, mLine, stype, filter);
    }
}
