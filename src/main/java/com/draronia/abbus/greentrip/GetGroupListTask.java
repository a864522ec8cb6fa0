/*
 * Task that fetches a group list through the application's HTTP requester, filtered by type and
 * ordered by sort, and returns the GroupResultList for the listener given at construction.
 */
package com.draronia.abbus.greentrip;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.common.task.AbstractTask;
import com.draronia.common.task.TaskListener;

public class GetGroupListTask extends AbstractTask<GroupResultList> {
    private String mType;
    private String mSort;

    public GetGroupListTask(TaskListener<GroupResultList> taskListener, String type, String sort) {
        super(taskListener);
        mType = type;
        mSort = sort;
    }

    @Override
    protected GroupResultList doExecute() throws Exception {
        GroupResultList groupResultList = AbbusApplication.getInstance().getHttpRequester().getGroupResultList(mType, mSort);
        return groupResultList;
    }
}
