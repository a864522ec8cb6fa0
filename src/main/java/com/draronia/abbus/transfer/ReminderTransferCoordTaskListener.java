/*
 * Progress-dialog task listener for a transfer route query made from the reminder screen. When the
 * HTTP state is 200 or 0 and the transfer list is non-empty, it hands the data to
 * TransferReminderInputActivity.refresh with 0 as the second argument. An empty list changes
 * nothing, and any other state shows the server message as a long toast.
 */
package com.draronia.abbus.transfer;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import com.draronia.common.task.ProgressDialogTaskListener;

class ReminderTransferCoordTaskListener extends ProgressDialogTaskListener<TransferListResult> {

    public ReminderTransferCoordTaskListener(Activity activity, int titleId, int msgId,
            String startName, String endName, String startXy, String endXy, int getType) {
        super(activity, titleId, msgId);
        mStart = startName;
        mEnd = endName;
        mStartXy = startXy;
        mEndXy = endXy;
        mIndex = getType;
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    @Override
    protected void processResult(TransferListResult result) {
        if (result.mHttpResult.getState() == 200
                || result.mHttpResult.getState() == 0) {
            if (result.mData == null || result.mData.transferList.size() == 0) {

            } else {
                Activity activity = getActivity();
                // The result is dropped when the listener's activity is not a
                // TransferReminderInputActivity.
                if (activity instanceof TransferReminderInputActivity) {
                    TransferReminderInputActivity transferReminderInputActivity = (TransferReminderInputActivity) activity;
                    transferReminderInputActivity.refresh(result.mData,0);
                }
            }
        } else {
            Toast.makeText(getActivity(), result.mHttpResult.getMessage(), Toast.LENGTH_LONG)
                    .show();
        }

    }

    private String mEnd;

    private String mStart;

    private String mStartXy;

    private String mEndXy;

    private int mIndex;
}
