/*
 * Holds one set of transfer search inputs and starts one of three AsyncTasks with them: station
 * selection, online transfer search or offline transfer search. Each task passes the inputs
 * positionally through execute, does the work in doInBackground, and reports through TaskListener2
 * on the UI thread with onTaskStart, onTaskComplete or onTaskCancel. Exceptions are caught and
 * handed to onTaskComplete as the reason together with a null result instead of being thrown.
 */
package com.draronia.abbus.transfer;

import android.os.AsyncTask;
import android.util.Log;

import com.draronia.abbus.app.AbbusSettings;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.types.TransferStationSelectResult;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.task.TaskListener2;

public class TransferInfoAccessor {

    private String mStart;

    private String mEnd;

    private String mStartXY;

    private String mEndXY;

    /**
     * Used only by the online search.
     */
    private String mTime;

    private String mLogSrc;
    
    private TaskListener2<TransferStationSelectResult> mTransferStationListener;
    
    /**
     * Read by SearchOnLineTask from the outer instance rather than passed through execute.
     */
    private int mSearchSchemeType;

    public TransferInfoAccessor(String start, String end, String startxy, String endxy, String logSrc, String time, int searchSchemeType) {
        mStart = start;
        mEnd = end;
        mStartXY = startxy;
        mEndXY = endxy;
        mLogSrc = logSrc;
        mTime = time;
        mSearchSchemeType = searchSchemeType;
    }

    public void requestStation(TaskListener2<TransferStationSelectResult> listener) {
        mTransferStationListener = listener;
        // Argument order must match params[0] to params[4] in TransferStationRequestTask.
        new TransferStationRequestTask(mTransferStationListener).execute(mStart, mEnd, mStartXY, mEndXY, mLogSrc);
    }

    public void requestOnLineTransfer(TaskListener2<TransferListResult> listener) {
        // The sixth argument "0" arrives as params[5] and is sent as city_noxy.
        new SearchOnLineTask(listener).execute(mStart,  mEnd,  mStartXY,  mEndXY, mLogSrc, "0");
    }

    public void requestOfflineTransfer(TaskListener2<TransferListResult> listener) {
        Log.d("temp","启动离线换乘task");
        // The offline search takes the same first four values. Time and scheme type are not used
        // on this path.
        new SearchOffLineTask(listener).execute(mStart, mEnd, mStartXY, mEndXY, mLogSrc);
    }

    private class TransferStationRequestTask extends
    AsyncTask<String, Void, TransferStationSelectResult> {
        private String mStart;

        private String mEnd;

        private String mStartXy;

        private String mEndXy;

        private String mLogSrc;

        private Exception mReason;
        
        private TaskListener2<TransferStationSelectResult> mListener;
        
        public TransferStationRequestTask(TaskListener2<TransferStationSelectResult> listener) {
            mListener = listener;
        }
        
        @Override
        protected void onPreExecute() {
            // This task tolerates a null listener. The two search tasks call their listener
            // without a check, so they need a non-null one.
            if (mListener != null) {
                mListener.onTaskStart(mListener);
            }
        }

        protected TransferStationSelectResult doInBackground(String... params) {
            TransferStationSelectResult tslist = null;
            try {
                // Strips the "[公交站点]" tag from names before the request, so "X[公交站点]" is sent as
                // "X".
                mStart = params[0].replace("[公交站点]", "");
                mEnd = params[1].replace("[公交站点]", "");
                mStartXy = params[2];
                mEndXy = params[3];
                mLogSrc = params[4];
                // Writes a shared static log field before the request, so it affects whatever
                // reads that field later.
                AbbusSettings.WEBIO_LOG_VALUSE.TRANSLIST_FROM = "accuracy";
                tslist = AbbusApplication.getInstance().getHttpRequester().getBusStationForSelect(AbbusApplication.getInstance().getSettingsManager().getCity(), mStart, mEnd, mStartXy, mEndXy,
                        mLogSrc);
            } catch (Exception e) {
                // Any failure leaves tslist null. Listeners must check the reason rather than
                // assume a result.
                mReason = e;
            }
            return tslist;
        }

        protected void onPostExecute(TransferStationSelectResult result) {
            if (mListener != null) {
                mListener.onTaskComplete(mListener, result, mReason);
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

    private class SearchOnLineTask extends AsyncTask<String,Void, TransferListResult>{
        private TaskListener2<TransferListResult> mListener;
        private Exception mReason;
        
        public SearchOnLineTask() {
            
        }
        
        public SearchOnLineTask(TaskListener2<TransferListResult> listener) {
            mListener = listener;
        }
        
        @Override
        protected void onPreExecute() {
            mListener.onTaskStart(mListener);
        }
        
        @Override
        protected TransferListResult doInBackground(String... params) {
            TransferListResult transfer_list = null;
            try {
                String startxy = params[2];
                String endxy = params[3];
                String city_noxy = params[5];
                int searchSchemeType = mSearchSchemeType;
                // Coordinates that UIUtils treats as empty are sent as null rather than as empty
                // strings.
                startxy = UIUtils.isXYEmpty(startxy) ? null : startxy;
                endxy = UIUtils.isXYEmpty(endxy) ? null : endxy;
                transfer_list = AbbusApplication.getInstance().getHttpRequester().getTransferList(
                        AbbusApplication.getInstance().getSettingsManager().getCity(), params[0],
                        params[1], startxy, endxy, searchSchemeType, city_noxy, params[4], mTime, false);
            } catch (Exception e) {
                mReason = e;
            }

            return transfer_list;
        }

        protected void onPostExecute(TransferListResult result) {
            mListener.onTaskComplete(mListener, result, mReason);
        }
        
        @Override
        protected void onCancelled() {
            super.onCancelled();
            mListener.onTaskCancel(mListener);
        }
    }

    private class SearchOffLineTask extends
    AsyncTask<String, Void, TransferListResult> {
        private TaskListener2<TransferListResult> mListener;

        private Exception mReason;
        
        public SearchOffLineTask() {

        }

        public SearchOffLineTask(TaskListener2<TransferListResult> listener) {
            mListener = listener;
        }
        
        @Override
        protected void onPreExecute() {
            mListener.onTaskStart(mListener);
        }
        
        @Override
        protected TransferListResult doInBackground(String... params) {
            TransferListResult transitOfflinesResult = null;
            try {
                String starAddr = params[0];
                String endAddr = params[1];
                String startxy = params[2];
                String endxy = params[3];
                // Same empty-coordinate normalisation as the online path, applied before the local
                // search.
                startxy = UIUtils.isXYEmpty(startxy) ? null : startxy;
                endxy = UIUtils.isXYEmpty(endxy) ? null : endxy;
                AbbusApplication abbusApp = AbbusApplication.getInstance();
                transitOfflinesResult = abbusApp.getOSEManager().searchCluster(
                        starAddr, startxy, endAddr, endxy, 0, 0, -1);
            } catch (Exception e) {
                mReason = e;
            }
            return transitOfflinesResult;
        }

        protected void onPostExecute(TransferListResult result) {
            mListener.onTaskComplete(mListener, result, mReason);
        }
        
        @Override
        protected void onCancelled() {
            super.onCancelled();
            mListener.onTaskCancel(mListener);
        }
    }
}
