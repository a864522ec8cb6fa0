/*
 * Task whose doExecute returns the ExchangeGoodsResult from the HTTP requester's
 * getMyExchangeList, with no parameters, for the supplied TaskListener.
 */
package com.draronia.abbus.personalcenter;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.types.ExchangeGoodsResult;
import com.draronia.common.task.AbstractTask;
import com.draronia.common.task.TaskListener;

public class GetMyExchangeListTask extends AbstractTask<ExchangeGoodsResult>{

    public GetMyExchangeListTask(TaskListener<ExchangeGoodsResult> l) {
        super(l);
    }

    @Override
    protected ExchangeGoodsResult doExecute() throws Exception {
        return AbbusApplication.getInstance().getHttpRequester().getMyExchangeList();
    }

}
