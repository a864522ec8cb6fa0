/*
 * Task that fetches a PersonBusCoinList through the application's HTTP requester, passing the mP
 * and mPn values given to the constructor unchanged to getMyBusCoinDataList.
 */
package com.draronia.abbus.personalcenter;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.common.task.AbstractTask;
import com.draronia.common.task.TaskListener;

public class GetMyBusCoinListTask extends AbstractTask<PersonBusCoinList>{

    private int mP;
    private int mPn;
    public GetMyBusCoinListTask(TaskListener<PersonBusCoinList> l,int p,int pn) {
        super(l);
        this.mP = p;
        this.mPn = pn;
    }

    @Override
    protected PersonBusCoinList doExecute() throws Exception {
        return AbbusApplication.getInstance().getHttpRequester().getMyBusCoinDataList(mP, mPn);
    }

}
