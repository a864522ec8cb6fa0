/*
 * Background task that asks the app's HTTP requester for the nearby discount list matching a bids
 * string and map coordinates. The task's YouhuiList result goes to the listener given to
 * AbstractTask.
 */
package com.draronia.abbus.discount;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.types.YouhuiList;
import com.draronia.common.task.AbstractTask;
import com.draronia.common.task.TaskListener;

public class RequstDiscountDetailTask extends AbstractTask<YouhuiList> {

    private String bidstr;
    private String mapx;
    private String mapy;

    public RequstDiscountDetailTask(final TaskListener<YouhuiList> listener,
            final String bidstr,
            final String mapx, final String mapy) {
        super(listener);
        
        this.bidstr = bidstr;
        this.mapx = mapx;
        this.mapy = mapy;
    }
    
    @Override
    protected YouhuiList doExecute() throws Exception {
        // The last two arguments are fixed at 1 and 10 for every request.
        return AbbusApplication.getInstance().getHttpRequester()
                .getNearbyDiscountList(bidstr, mapx, mapy, 1, 10);
    }

}
