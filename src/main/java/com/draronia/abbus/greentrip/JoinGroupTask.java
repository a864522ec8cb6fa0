/*
 * Runs a single background request that sends the group id and type to the server through the
 * application's shared HTTP requester. The AddGroupResult goes to the listener given at
 * construction.
 */
package com.draronia.abbus.greentrip;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.types.AddGroupResult;
import com.draronia.common.http.HttpRequester;
import com.draronia.common.task.AbstractTask;
import com.draronia.common.task.TaskListener;

public class JoinGroupTask extends AbstractTask<AddGroupResult> {

    private String groupId;
    private String mType;

    public JoinGroupTask(TaskListener<AddGroupResult> listener, String groupId, String type) {
        super(listener);
        this.groupId = groupId;
        this.mType = type;
    }

    @Override
    protected AddGroupResult doExecute() throws Exception {

        HttpRequester hr = AbbusApplication.getInstance().getHttpRequester();

        // Exceptions from the requester are not caught here; they leave doExecute through its
        // throws clause.
        return hr.sendJoinGroupName2Server(groupId, mType);
        
    }
}
