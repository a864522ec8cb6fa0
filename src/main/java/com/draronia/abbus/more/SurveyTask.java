/*
 * Runs a survey submission as an AbstractTask. The constructor stores the listener and the
 * parameter object, and doExecute passes that object to the application's HTTP requester and
 * returns the SurveyResult it gives back.
 */
package com.draronia.abbus.more;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.common.task.AbstractTask;
import com.draronia.common.task.TaskListener;
import com.draronia.common.types.AbType;

public class SurveyTask extends AbstractTask<SurveyResult>
{

    static public class SurveyTaskParam implements AbType
    {
        public String mCity;
        public String mSuveryDes;
    }

    private SurveyTaskParam mSurveyTaskParam;

    public SurveyTask(TaskListener<SurveyResult> task, SurveyTaskParam surveyTaskParam)
    {
        super(task);
        mSurveyTaskParam = surveyTaskParam;
    }

    @Override
    protected SurveyResult doExecute() throws Exception
    {
        // Any exception from the request propagates out of doExecute to AbstractTask.
        return AbbusApplication.getInstance().getHttpRequester().suevey(mSurveyTaskParam);
    }

}
