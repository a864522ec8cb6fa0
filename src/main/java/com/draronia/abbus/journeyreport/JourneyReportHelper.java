/*
 * Starts a journey report for one bus line, with an optional end station. dealJourneyReport first
 * looks at the report data stored in SettingsManager and at whether JourneyReportService is
 * running. If a report on this line or another line is running, or is finished but its record has
 * not been seen, a dialog offers to view it, restart or cancel. Otherwise, or after a restart, it
 * gets a location (the cached one, or a fresh request whose timeout arrives through mHandler) and
 * then runs LineCoordTask. The fetched line is checked for distance, end station and station order
 * before the prepared data goes to the Callback. mLocation is shared: it is set by dealLocate or
 * the address listener and read by the line-detail path.
 */
package com.draronia.abbus.journeyreport;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.draronia.abbus.app.UMengStatisticalUtil;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.config.ABLocalCityConfig;
import com.draronia.abbus.line.LineCoordTask;
import com.draronia.abbus.line.LineList.BusLine;
import com.draronia.abbus.line.LineSearchResult;
import com.draronia.abbus.manager.SettingsManager;
import com.draronia.abbus.station.Station;
import com.draronia.abbus.types.Address;
import com.draronia.abbus.util.UIUtils;
import com.draronia.abbus.widget.MyProgressDialog;
import com.draronia.common.location.AbLocationClient;
import com.draronia.common.location.Locator;
import com.draronia.common.location.LocatorListener;
import com.draronia.common.task.ProgressDialogTaskListener;
import com.draronia.common.util.CoorTrans;
import com.draronia.common.util.Device;
import com.draronia.common.util.Utils;

import java.util.Iterator;
import java.util.Map.Entry;
import java.util.TreeMap;

/**
 * 辅助实现报站
 */

public class JourneyReportHelper {

    /**
     * What code of the timeout message handed to the countdown dialog; mHandler treats its arrival
     * as a failed location.
     */
    private static final int MESSAGE_LOCATING = 100;
    private Activity mActivity;
    private AbLocationClient mLocationClient;
    /**
     * Position used for every distance and station lookup; it must be set before getLineDetail
     * runs, either from the client's last location or from a successful address callback.
     */
    private Location mLocation;
    private ProgressDialog mProgressDialog;
    private MyProgressDialog mMyProgressDialog;
    /**
     * Line name sent to LineCoordTask and compared with busName of the stored report to choose
     * between the restart and exchange dialogs.
     */
    private String mJourneyReportLine;
    /**
     * Not read here; it is passed unchanged as the second argument of the callback.
     */
    private ContinueJourneyReportData mContinueJourneyReportData;
    // 终点站
    private String mJourneyReportEndStation;

    /**
     * Latest line-detail task, kept so that a new request can cancel the previous one.
     */
    private LineCoordTask mLineCoordTask;
    private Callback mCallback;

    /**
     * 提供一个公共的回调方法
     * A common callback method
     */
    public interface Callback {
        /**
         * Called only when the fetched line passes every check, with freshly built report data and
         * the continuation data given to the constructor.
         */
        public void onCallBack(JourneyReportData journeyReportData,
                ContinueJourneyReportData continueJourneyReportData);
    }

    /**
     * mHandler is a field initializer, so it already exists when MyProgressDialog receives it
     * here; the countdown dialog's timeout message is therefore delivered to mHandler.
     */
    public JourneyReportHelper(Callback callBack, Activity activity,
            String journeyReportLine, String journeyReportEndStation,
            ContinueJourneyReportData continueJourneyReportData) {
        mCallback = callBack;
        mActivity = activity;
        mJourneyReportLine = journeyReportLine;
        mJourneyReportEndStation = journeyReportEndStation;
        mContinueJourneyReportData = continueJourneyReportData;
        mMyProgressDialog = new MyProgressDialog(mHandler);
        mLocationClient = AbbusApplication.getInstance().getLocationClient();
    }

    public void dealJourneyReport() {
        // Same-line checks come first, so a running or unseen report on this line always gets the
        // restart dialog; only when neither same-line case holds are the other-line cases tried.
        if (isJourneyReportingSameLine() || isSameLineJourneyReportFinishButNoSeeRecord()) {
            showEnsureRestartJourneyReportLineDialog();
        } else if (isJourneyReportingOtherLine() || isOtherLineJourneyReportFinishButNoSeeRecord()) {
            showEnsureExchangeJourneyReportLineDialog();
        } else {
            dealLocate();
        }
    }

    protected void gotoJoureyReportActivity() {
        Intent intent = new Intent(mActivity, JourneyReportActivity.class);
        // Opens the screen with the report stored in settings, not with data prepared by this
        // helper.
        JourneyReportData mainReportData = AbbusApplication.getInstance().getSettingsManager()
                .getJourneyReportData();
        intent.putExtra("EXTRA_JOURNEY_REPORT_DATA", mainReportData);
        mActivity.startActivity(intent);
    }

    private void gotoGreenTripRecordActivity() {
        Intent intent = new Intent(mActivity, GreenTripRecordActivity.class);
        mActivity.startActivity(intent);
    }

    /**
     * 同一线路正在报站或已报完时，让用户选择查看、重新报站或取消
     */
    private void showEnsureRestartJourneyReportLineDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        final AlertDialog alertDialog = builder.create();
        View view = View.inflate(mActivity, R.layout.dialog_ensure_restart_journey_report, null);
        Button seeJourneyReportBtn = (Button) view.findViewById(R.id.seeJourneyReportBtn);
        seeJourneyReportBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Re-checked on click: a report still running on this line opens the live report
                // screen, while a finished but unseen one opens the trip record screen.
                if (isJourneyReportingSameLine()) {
                    gotoJoureyReportActivity();
                } else {
                    gotoGreenTripRecordActivity();
                }

            }
        });
        Button restartJourneyReportBtn = (Button) view.findViewById(R.id.restartJourneyReportBtn);
        restartJourneyReportBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Restart records a statistics event, stops the running report through the
                // service, then starts the location path as if no report existed.
                UMengStatisticalUtil.onEvent(mActivity, "EVNET_ID_JOURNEY_REPORT_FORCE_EXCHANGE_COUNT");
                alertDialog.dismiss();
                JourneyReportService.actionStopOfReport(mActivity);
                dealLocate();
            }

        });
        Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.setView(view, 0, 0, 0, 0);
        alertDialog.show();
    }

    /**
     * Offers the same three choices as the restart dialog, for a report on a different line; its
     * restart button sends no statistics event.
     */
    private void showEnsureExchangeJourneyReportLineDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        final AlertDialog alertDialog = builder.create();
        View view = View
                .inflate(mActivity, R.layout.dialog_ensure_exchange_journey_report, null);
        Button seeJourneyReportBtn = (Button) view.findViewById(R.id.seeJourneyReportBtn);
        seeJourneyReportBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // A report still running on the other line opens the live screen; a finished but
                // unseen one opens the record screen.
                if (isJourneyReportingOtherLine()) {
                    gotoJoureyReportActivity();
                } else {
                    gotoGreenTripRecordActivity();
                }
            }
        });
        Button restartJourneyReportBtn = (Button) view.findViewById(R.id.restartJourneyReportBtn);
        restartJourneyReportBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                JourneyReportService.actionStopOfReport(mActivity);
                dealLocate();
            }

        });
        Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.setView(view, 0, 0, 0, 0);
        alertDialog.show();
    }

    private void sendGetJourneyReportAwardBroadcast() {
        SettingsManager settingsManager = AbbusApplication.getInstance().getSettingsManager();
        if (settingsManager.isLogin()) {
            Intent intent = new Intent("com.draronia.abbus.getjourneyreportaward.ACTION");
            JourneyReportData journeyReportDatas = settingsManager
                    .getJourneyReportData();
            intent.putExtra("EXTRA_JOURNEY_REPORT_DATA",
                    journeyReportDatas);
            mActivity.sendBroadcast(intent);
        } else {
            settingsManager.revoveJourneyReportData();
        }
    }

    private void dealLocate() {
        // The location client decides whether the cached fix is still usable; if it is, no
        // progress dialog or network check happens and the line is fetched at once.
        if (mLocationClient.isNeedReLocate()) {
            locate();
        } else {
            mLocation = mLocationClient.getLastLocation();
            getLineDetail();
        }
    }

    private void locate() {
        // Without a network only a toast is shown, so no request starts and the callback is never
        // reached.
        if (Device.isNetWorkValid()) {
            // 定位超时后由mHandler处理此消息
            Message msg = new Message();
            msg.what = MESSAGE_LOCATING;
            showLocatingProcessDialog(msg);
            // The address callback, not the location callback, drives this flow, because only
            // onReceiveAddress has a body.
            mLocationClient.requestAddress(mLocationListener);
        } else {
            UIUtils.showShortToast(mActivity, R.string.check_net_work);
        }
    }

    private void showLocatingProcessDialog(Message finallyMessage) {

        // Cancelling the dialog removes every listener from the application-wide location client,
        // so a late address no longer reaches this helper.
        mProgressDialog = mMyProgressDialog.showCountDownProgressDialog(mActivity,
                R.string.locate,
                R.string.locating, new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg) {
                        AbbusApplication.getInstance().getLocationClient()
                                .removeAllListeners();
                    }
                }, finallyMessage);
    }

    private void dealLocalResult(boolean isLocateSuccess) {
        // The success path relies on mLocation having been set before this call.
        if (isLocateSuccess) {
            getLineDetail();
        } else {
            // 定位失败
            // Location failure
            UIUtils.showShortToast(mActivity, R.string.locate_fail_retry);
        }
    }

    private void getLineDetail() {
        if (mLineCoordTask != null) {
            // Cancelling with interruption means only the newest task's result should reach the
            // listener.
            mLineCoordTask.cancel(true);
        }
        // The city comes from settings and the line from the constructor, so the result depends on
        // both.
        mLineCoordTask = new LineCoordTask(
                new GetLineDetailTaskListener(mActivity, R.string.get_line,
                        R.string.loading), AbbusApplication
                        .getInstance().getSettingsManager().getCity(),
                mJourneyReportLine);
        mLineCoordTask.execute();
    }

    private JourneyReportData prepareJourneyReportData(BusLine busLine) {
        // Builds the report from the fetched line and mLocation: start station, next station and
        // nearest station, each with its distance in metres.
        JourneyReportData reportData = new JourneyReportData();
        // 有终点站时视为换乘报站
        if (!TextUtils.isEmpty(mJourneyReportEndStation)) {
            // A non-empty end station marks the report as a transfer report; otherwise the flag
            // keeps its default.
            reportData.mIsTransferJourneyReport = true;
        }
        reportData.mJourneyReportStartStation = getJourneyReportStartStation(busLine, mLocation);
        reportData.setJourneyReportEndStation(mJourneyReportEndStation);

        Station nextStation = ReportUtils.nextStation(busLine, mLocation);
        reportData.mUserCurrentPosition.mLocation = mLocation;
        reportData.mUserCurrentPosition.mNextStation.mStationName = nextStation.mStationName;
        reportData.mUserCurrentPosition.mNextStation.xy = nextStation.xy;
        reportData.mUserCurrentPosition.mNextStation.mNum = nextStation.mNum;
        // The cast drops the fraction, so 123.9 m is stored as 123.
        reportData.mUserCurrentPosition.mNextStationDistance = (int) ReportUtils.getDistance(
                mLocation, nextStation.xy);
        // Computed once from the values just filled in and stored, rather than left to be
        // evaluated later.
        reportData.mUserCurrentPosition.mIsArriveNextStation = reportData.mUserCurrentPosition
                .isArriveNextStation();

        Station nearestStation = ReportUtils.nearestStation(busLine, mLocation);
        reportData.mUserCurrentPosition.mNearestStation.mStationName = nearestStation.mStationName;
        reportData.mUserCurrentPosition.mNearestStation.mNum = nearestStation.mNum;
        reportData.mUserCurrentPosition.mNearestStation.xy = nearestStation.xy;
        reportData.mUserCurrentPosition.mNearestStationDis = (int) ReportUtils.getDistance(
                mLocation, nearestStation.xy);
        reportData.mBusLine = busLine;
        return reportData;
    }

    /**
     * 获取本次报站起点站：距离当前位置最近的途经站
     *
     * Gets the start station of this report: the pass station nearest to the location
     */
    public static String getJourneyReportStartStation(BusLine busLine, Location location) {
        // Returns an empty string when no pass station has usable coordinates.
        String journeyReportStartStation = "";
        if (busLine != null) {
            if (!TextUtils.isEmpty(busLine.passDepotName)) {
                // Station names are split on single spaces. Coordinates are split on commas into a
                // flat list with two entries per station. Both arrays are written back onto
                // busLine, and isEndStattion reads passDepots later.
                busLine.passDepots = busLine.passDepotName.split(" ");
            }

            if (!TextUtils.isEmpty(busLine.getPassDepotCoordinate())) {
                busLine.passDepotCoords = busLine.getPassDepotCoordinate().split(",");
            }
        }

        // TreeMap keys sort ascending, so the first entry is the station at the smallest distance;
        // stations at exactly the same distance keep only the later one.
        TreeMap<Float, String> passDeportSorted = getPassDeportSorted(busLine, location);
        Iterator<Entry<Float, String>> iterator = passDeportSorted.entrySet().iterator();
        if (iterator.hasNext()) {
            Entry<Float, String> entrySet = iterator.next();
            journeyReportStartStation = entrySet.getValue();
        }
        return journeyReportStartStation;
    }

    /**
     * Pairs station i with coordinates j and j+1, where j = 2i. The loop stops when either array
     * runs out, for example 3 names and 5 coordinate entries give only stations 0 and 1. A pair
     * with an empty entry is skipped, but its station index still advances.
     */
    private static TreeMap<Float, String> getPassDeportSorted(BusLine busLine, Location location) {
        TreeMap<Float, String> treeMap = new TreeMap<Float, String>();
        if (busLine.passDepots != null && busLine.passDepotCoords != null) {
            for (int i = 0, j = 0; i < busLine.passDepots.length
                    && j + 1 < busLine.passDepotCoords.length; i++, j += 2) {
                if (!TextUtils.isEmpty(busLine.passDepotCoords[j])
                        && !TextUtils.isEmpty(busLine.passDepotCoords[j + 1])) {
                    CoorTrans coor = new CoorTrans();
                    // arr[1] is used as latitude and arr[0] as longitude. Each is cut to six
                    // decimals by the int cast, for example 31.2345678 becomes 31234567, then
                    // 31.234567.
                    double arr[] = coor.decode(new String[] {
                            busLine.passDepotCoords[j], busLine.passDepotCoords[j + 1]
                    });

                    float[] results = new float[1];
                    // Writes the distance in metres into results[0]; it is a float, which is why
                    // the map keys are Float.
                    Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                            (int) (arr[1] * 1000000) / 1000000.0, (int) (arr[0] * 1000000)
                            / 1000000.0, results);
                    treeMap.put(results[0], busLine.passDepots[i]);
                }
            }
        }
        return treeMap;
    }

    /**
     * True only while a stored report exists whose record has not been seen yet, whether or not it
     * is still running.
     */
    public static boolean isShowJourneyReportEntrancePanel() {
        JourneyReportData journeyReportData = AbbusApplication.getInstance().getSettingsManager()
                .getJourneyReportData();

        if (journeyReportData == null) {
            return false;
        }

        if (journeyReportData.mIsSeeJourneyReportRecord) {
            return false;
        }
        return true;
    }

    public static boolean isJourneyReporting() {
        JourneyReportData journeyReportData = AbbusApplication.getInstance().getSettingsManager()
                .getJourneyReportData();
        // All three must hold: the service is running, stored data exists, and its mIsFinish flag
        // is false.
        return Utils.isServiceRunning(AbbusApplication.getInstance(),
                JourneyReportService.class.getName()) && journeyReportData != null
                && !journeyReportData.mIsFinish;
    }

    private boolean isJourneyReportingSameLine() {
        JourneyReportData journeyReportData = AbbusApplication.getInstance().getSettingsManager()
                .getJourneyReportData();
        // The stored data is dereferenced only after isJourneyReporting returned true, which
        // required it to be non-null at that check.
        return isJourneyReporting() && journeyReportData.mBusLine.busName.equals(mJourneyReportLine);
    }

    private boolean isSameLineJourneyReportFinishButNoSeeRecord() {
        JourneyReportData journeyReportData = AbbusApplication.getInstance().getSettingsManager()
                .getJourneyReportData();
        // Finish is judged by isFinish(mActivity) here, not by the mIsFinish field used in
        // isJourneyReporting.
        return journeyReportData != null
                && journeyReportData.isFinish(mActivity)
                && !journeyReportData.mIsSeeJourneyReportRecord
                && journeyReportData.mBusLine.busName.equals(mJourneyReportLine);
    }

    private boolean isJourneyReportingOtherLine() {
        JourneyReportData journeyReportData = AbbusApplication.getInstance().getSettingsManager()
                .getJourneyReportData();
        // Mirrors the same-line check with the name comparison negated; it is tried only after
        // both same-line cases fail.
        return isJourneyReporting() && !journeyReportData.mBusLine.busName.equals(mJourneyReportLine);
    }

    private boolean isOtherLineJourneyReportFinishButNoSeeRecord() {
        JourneyReportData journeyReportData = AbbusApplication.getInstance().getSettingsManager()
                .getJourneyReportData();
        return journeyReportData != null
                && journeyReportData.isFinish(mActivity)
                && !journeyReportData.mIsSeeJourneyReportRecord
                && !journeyReportData.mBusLine.busName.equals(mJourneyReportLine);
    }

    private boolean isFarAwayFromLine(Location location, BusLine busLine) {
        return !ReportUtils.isLocation2LineShorterMinDistance(busLine, location,
                JourneyReportConfigManager.getOffLineMaxDistance());
    }

    public boolean isEndStattion(JourneyReportData journeyReportData, BusLine busLine) {
        // 起点站是线路的终点站则不能报站
        // The start station is the end of the line: can not report
        return journeyReportData.mJourneyReportStartStation
                .equals(busLine.passDepots[busLine.passDepots.length - 1]);
    }

    public static boolean isEndStationBeforeStartStation(JourneyReportData journeyReportData) {
        // Order is checked only when a start station, an end station and a bus line are all
        // present; otherwise the method returns false.
        boolean enableStation = journeyReportData != null
                && !TextUtils.isEmpty(journeyReportData.mJourneyReportStartStation)
                && !TextUtils.isEmpty(journeyReportData.getJourneyReportEndStation())
                && journeyReportData.mBusLine != null;
        int startStationIndex = -1;
        int endStationIndex = -1;
        if (enableStation) {
            // Positions are character offsets in the space-joined name string: the first match of
            // the start and the last match of the end. For "A B C D" with start C (offset 4) and
            // end B (offset 2), 2 <= 4 returns true; an end equal to the start also returns true.
            startStationIndex = journeyReportData.mBusLine.passDepotName
                    .indexOf(journeyReportData.mJourneyReportStartStation);
            endStationIndex = journeyReportData.mBusLine.passDepotName
                    .lastIndexOf(journeyReportData.getJourneyReportEndStation());
            // 当从节点取到的index都是有效时，终点站不能在起点站之前
            //
            // When the index taken from the node is valid, the end point can not be ahead of the starting point
            if (startStationIndex != -1 && endStationIndex != -1
                    && endStationIndex <= startStationIndex) {
                return true;
            }
        }
        return false;
    }

    public static void setJournerySimulator(JourneyReportData data) {
    }

    /**
     * 获取线路详情
     *
     * Gets the line detail
     */
    private class GetLineDetailTaskListener extends
            ProgressDialogTaskListener<LineSearchResult> {
        public GetLineDetailTaskListener(Activity act, int titleResId,
                int messageResId) {
            super(act, titleResId, messageResId);
        }

        @Override
        protected void processResult(LineSearchResult t) {

        }

        @Override
        protected void processResult(LineSearchResult result, Exception ex) {
            if (ex != null) {
                UIUtils.showShortToast(mActivity, R.string.get_line_detail_fail);
            } else {
                // A null result or an empty line list ends the flow silently; only the first line
                // in the list is used.
                if (ex == null && result != null && result.mData.linelist.size() > 0) {
                    BusLine busLine = result.mData.linelist.get(0);
                    // 当前位置到线路的最小距离
                    //
                    // Minimal distance from the location to the line
                    double lineMinOffsetDistance = ReportUtils.lineMinOffsetDistance(busLine,
                            mLocation);
                    // A negative minimal distance is reported with the no_station_door message and
                    // stops the flow.
                    if (lineMinOffsetDistance < 0) {
                        UIUtils.showShortToast(mActivity, R.string.no_station_door);
                    } else {
                        // 超出最大离线距离时给出提示
                        //
                        // Hint if beyond the maximum off-line distance
                        if (lineMinOffsetDistance > JourneyReportConfigManager.getOffLineMaxDistance()) {
                            UIUtils.showShortToast(mActivity, R.string.far_away_from_line);
                        } else {
                            // Data is prepared only once the location is within the maximum
                            // off-line distance.
                            JourneyReportData journeyReportData = prepareJourneyReportData(busLine);
                            if (isEndStattion(journeyReportData, busLine)) {
                                // 终点不能报站
                                // End point can not be the station
                                UIUtils.showShortToast(mActivity,
                                        R.string.end_station_can_not_journey_report);
                            } else if (isEndStationBeforeStartStation(journeyReportData)) {
                                // 终点站在起点站之前
                                // The terminus is in front of the starting stop
                                UIUtils.showShortToast(mActivity,
                                        R.string.end_station_before_start_station);
                            } else {
                                // 调用外部的回调
                                //
                                // Calling an external callback
                                setJournerySimulator(journeyReportData);
                                // The continuation data given to the constructor is passed through
                                // unchanged.
                                mCallback.onCallBack(journeyReportData, mContinueJourneyReportData);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {

        }
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates this helper.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_LOCATING:
                    // 删除此次的定位请求
                    // Delete the location request
                    AbbusApplication.getInstance().getLocationClient().removeAllListeners();
                    mMyProgressDialog.dismissProgressDialog(mProgressDialog);
                    dealLocalResult(false);
                    break;
            }
        }
    };

    private LocatorListener mLocationListener = new LocatorListener() {

        @Override
        public void onReceiveLocation(Location location, Locator locator) {
        }

        @Override
        public void onReceiveAddress(Location location, Address address) {
            // An address with a city missing from the local city config, or a null location, is
            // ignored without any feedback; the countdown timeout then reports failure.
            if (address != null
                    && ABLocalCityConfig.isLocateCityExist(address.getCity())
                    && location != null) {
                // 删除此次的定位请求
                // Delete the location request
                AbbusApplication.getInstance().getLocationClient().removeAllListeners();
                if (mHandler.hasMessages(MESSAGE_LOCATING)) {
                    // Removing the pending timeout stops mHandler from reporting a failure after
                    // this success.
                    mHandler.removeMessages(MESSAGE_LOCATING);
                }
                mMyProgressDialog.dismissProgressDialog(mProgressDialog);
                // Stored before dealLocalResult(true) because the line-detail path reads
                // mLocation.
                mLocation = location;
                dealLocalResult(true);
            }
        }

        @Override
        public void onError() {

        }
    };
}
