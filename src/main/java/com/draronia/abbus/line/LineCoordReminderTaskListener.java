/*
 * Receives a line-coordinate lookup result for the reminder input screen. States 200 and 0 count
 * as success. Any other state shows the server message in a long toast. On success, the first
 * returned line goes to onGetRemindersData, but only when the host is
 * LineReminderInputActivity5_5_5.
 */
package com.draronia.abbus.line;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import com.draronia.common.task.ProgressDialogTaskListener;

public class LineCoordReminderTaskListener extends ProgressDialogTaskListener<LineSearchResult>{

	public LineCoordReminderTaskListener(Activity act, int title, int message) {
		super(act, title, message);
	}

	@Override
	protected void processResult(LineSearchResult result) {
		if (result.mHttpResult.getState() != 200 && result.mHttpResult.getState() != 0) {
			Toast.makeText(getActivity(), result.mHttpResult.getMessage(),
					Toast.LENGTH_LONG).show();
		} else {
			// A null result or an empty line list produces no feedback.
			if (result.mData != null && result.mData.linelist.size() != 0) {
				Activity act = getActivity();
                if (act instanceof LineReminderInputActivity5_5_5) {
                    LineList.BusLine busLine = result.mData.linelist.get(0);
                    ((LineReminderInputActivity5_5_5)act).onGetRemindersData(busLine);
                }
			}
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}

}
