/*
 * Progress-dialog listener for a transfer query that sends the result to whichever activity it was
 * built with. On a TransferMapActivity, a null result, null data or empty transfer list is
 * reported as a failure for mIndex; otherwise the data refreshes that index. On a
 * TransferDetailActivity, the result, the exception and the index are passed on unchanged.
 */
package com.draronia.abbus.transfer;

import android.app.Activity;
import android.content.DialogInterface;

import com.draronia.common.task.ProgressDialogTaskListener;

class DefaultTransferCoordTaskListener extends ProgressDialogTaskListener<TransferListResult> {

    /**
     * Index handed back with every result so the activity knows which entry it refers to; the
     * start, end and coordinate strings are only stored.
     */
    private int mIndex;
    private String mStart;
    private String mEnd;
    private String mStartXy;
    private String mEndXy;

    public DefaultTransferCoordTaskListener(Activity act, int titleResId, int messageResId, String start, String end, String startXy, String endXy, int index) {
        super(act, titleResId, messageResId);
        this.mStart = start;
        this.mEnd = end;
        this.mStartXy = startXy;
        this.mEndXy = endXy;
        this.mIndex = index;
    }

    /**
     * Left empty; the two-argument overload below does all the dispatching.
     */
    @Override
    protected void processResult(TransferListResult result) {
    }

    @Override
    protected void processResult(TransferListResult result, Exception e) {
        Activity act = getActivity();
        //如果结果页的刷新
        if (act instanceof TransferMapActivity) {
            if (result == null || result.mData == null
                    || result.mData.transferList.size() <= 0) {
                if (act instanceof TransferMapActivity) {
                    ((TransferMapActivity) act).refreshRequestFail(mIndex);
                }
            } else {
                if (act instanceof TransferMapActivity) {
                    ((TransferMapActivity) act).refresh(mIndex, result.mData);
                }
            }
        } else if (act instanceof TransferDetailActivity) {
            ((TransferDetailActivity) act).onQueryCoordCompelte(result, e, mIndex);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

}
