/*
 * Handles the result of a line-coordinate lookup shown behind a progress dialog. A state other
 * than 200 or 0 shows the server message as a long toast. Otherwise, the first returned line is
 * passed to refresh when the host activity is a LineMapActivity.
 */
package com.draronia.abbus.line;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import com.draronia.common.task.ProgressDialogTaskListener;

class DefaultLineCoordTaskListener extends
		ProgressDialogTaskListener<LineSearchResult> {

	public DefaultLineCoordTaskListener(Activity act, int title, int message) {
		super(act, title, message);
	}

	@Override
	protected void processResult(LineSearchResult result) {
		if (result.mHttpResult.getState() != 200 && result.mHttpResult.getState() != 0) {
			Toast.makeText(getActivity(), result.mHttpResult.getMessage(),
					Toast.LENGTH_LONG).show();
		} else {
			// An empty or missing line list is silently ignored.
			if (result.mData != null && result.mData.linelist.size() != 0) {
				LineList.BusLine bus = result.mData.linelist.get(0);
				Activity act = getActivity();
				if (act instanceof LineMapActivity)
					((LineMapActivity) act).refresh(bus);
			}
		}
	}

	/**
	 * Cancelling the dialog does nothing here.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
	}
}
