/*
 * Fetches version data once on a background thread through the application's HTTP requester. It
 * reports start, completion and cancellation to an optional listener on the AsyncTask callbacks.
 */
package com.draronia.abbus.more;

import android.os.AsyncTask;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.types.VersionData;
import com.draronia.common.task.TaskListener2;

public class CheckVersionTask extends AsyncTask<Void, Void, VersionData> {
    private TaskListener2<VersionData> mListener;
    private Exception mException;

    public CheckVersionTask(TaskListener2<VersionData> listener) {
        mListener = listener;
    }
    
    @Override
    protected void onPreExecute() {
        if (mListener != null) {
            mListener.onTaskStart(mListener);
        }
    }

    @Override
    protected VersionData doInBackground(Void... params) {
        // Stays null on failure, so the listener receives a null result and the stored exception.
        VersionData versionData = null;
        try {
            versionData = AbbusApplication.getInstance().getHttpRequester()
                    .getVersionData();
        } catch (Exception e) {
            // The exception is kept instead of rethrown, and onPostExecute hands it to the
            // listener next to the null result.
            mException = e;
        }

        return versionData;
    }

    @Override
    protected void onPostExecute(VersionData result) {
        if (mListener != null) {
            mListener.onTaskComplete(mListener,result, mException);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (mListener != null) {
            mListener.onTaskCancel(mListener);
        }
    }
}
