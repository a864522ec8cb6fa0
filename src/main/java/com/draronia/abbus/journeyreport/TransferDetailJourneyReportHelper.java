/*
 * Starts a journey report from a transfer route's detail screen. It first obtains a location:
 * either the location client's last fix or, when a new fix is needed, an address request shown
 * behind a countdown progress dialog. It then finds which transfer segment's boarding station is
 * nearest to that fix. The segment index and whether the user is close enough are written into the
 * shared ContinueJourneyReportData. That data then picks the outcome: a toast, the line chooser
 * screen, or a JourneyReportHelper that opens JourneyReportActivity through a callback.
 */
package com.draronia.abbus.journeyreport;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.communityreport.ChooseReportLineActivity;
import com.draronia.abbus.config.ABLocalCityConfig;
import com.draronia.abbus.station.Station;
import com.draronia.abbus.transfer.TransferList;
import com.draronia.abbus.types.Address;
import com.draronia.abbus.util.UIUtils;
import com.draronia.abbus.widget.MyProgressDialog;
import com.draronia.common.location.AbLocationClient;
import com.draronia.common.location.Locator;
import com.draronia.common.location.LocatorListener;
import com.draronia.common.util.CoorTrans;
import com.draronia.common.util.Device;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class TransferDetailJourneyReportHelper {
    
    /**
     * This is the final message given to the countdown dialog; when the handler receives it, the
     * locate attempt is treated as failed.
     */
    private static final int MESSAGE_LOCATING = 100;
    private Activity mActivity;
    private TransferList.BusClusterData mBusClusterData;
    private ProgressDialog mProgressDialog;
    private MyProgressDialog mMyProgressDialog;
    private ContinueJourneyReportData mContinueJourneyReportData;
    private Location mLocation;
    private AbLocationClient mLocationClient;
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_LOCATING:
                    // Listeners are removed before the failure toast, just as the success path in
                    // onReceiveAddress removes them before reporting.
                    AbbusApplication.getInstance().getLocationClient().removeAllListeners();
                    mMyProgressDialog.dismissProgressDialog(mProgressDialog);
                    dealLocalResult(false);
                    break;
            }
        }
    };
    
    private LocatorListener mLocationListener = new LocatorListener() {

        // Raw fixes are ignored here; only an address result can end the wait successfully.
        @Override
        public void onReceiveLocation(Location location, Locator locator) {
            
        }

        @Override
        public void onReceiveAddress(Location location, Address address) {
            // A result counts only with a non-null address whose city is in the local city config
            // and a non-null location; anything else is ignored and the dialog keeps waiting.
            boolean isValidAddress = address != null && ABLocalCityConfig.isLocateCityExist( address.getCity() );
            if( isValidAddress && location != null){
                AbbusApplication.getInstance().getLocationClient().removeAllListeners();
                // Removing the pending MESSAGE_LOCATING keeps the failure path from running after
                // this success.
                if(mHandler.hasMessages(MESSAGE_LOCATING)){
                    mHandler.removeMessages(MESSAGE_LOCATING);
                }
                mMyProgressDialog.dismissProgressDialog(mProgressDialog);
                
                mLocation = location;
                dealLocalResult( true );
            }
            
        }

        // An error alone does not end the wait or dismiss the dialog.
        @Override
        public void onError() {
            
        }
    };

    /**
     * 到公交详情中播报，如果定位的话需要三个参数<br>
     * activity，busClusterData，continueJourneyReportData
     * 
     * @param activity
     * @param busClusterData
     * @param continueJourneyReportData
     */
    public TransferDetailJourneyReportHelper(Activity activity, TransferList.BusClusterData busClusterData,
            ContinueJourneyReportData continueJourneyReportData) {
        mActivity = activity;
        mBusClusterData = busClusterData;
        mContinueJourneyReportData = continueJourneyReportData;
        mMyProgressDialog = new MyProgressDialog( mHandler );
        mLocationClient = AbbusApplication.getInstance().getLocationClient();
    }

    public void dealTransferDetailJourneyReport() {
        dealLocate();
    }

    private void dealLocate() {
        // When no new fix is needed, the client's last location is used at once and counted as
        // success, with no dialog.
        if (mLocationClient.isNeedReLocate()) {
            locate();
        } else {
            mLocation = mLocationClient.getLastLocation();
            dealLocalResult( true );
        }
    }
    
    private void locate(){
    	// Without a network, no request is made and no dialog is shown; only a toast appears, so
    	// the report flow stops here.
    	if(Device.isNetWorkValid()){
    		Message msg = new Message();
    		msg.what = MESSAGE_LOCATING;
            showLocatingProcessDialog( msg);
            mLocationClient.requestAddress( mLocationListener );
        }
        else{
            UIUtils.showShortToast( mActivity, R.string.check_net_work );
        }
    }
    
    /**
     * 显示定位菊花
     * @param finallyMessage
     */
    private void showLocatingProcessDialog( Message finallyMessage ){
        // Cancelling the dialog only removes listeners; it does not show the failure toast.
        mProgressDialog = mMyProgressDialog.showCountDownProgressDialog(
        		mActivity,
				R.string.locate,
				R.string.locating,
                new DialogInterface.OnCancelListener() {
            
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        AbbusApplication.getInstance().getLocationClient().removeAllListeners();
                    }
                },finallyMessage );
    }
    
    private void dealLocalResult( boolean isLocateSuccess){
        if (isLocateSuccess) {
        	// The continue data must be filled first, because dealJourneyReport reads the init
        	// flag and segment index from it.
        	initContinueJourneyReportData();
            dealJourneyReport();
        } else {
            UIUtils.showShortToast( mActivity, R.string.locate_fail_retry );
        }
    }

    private void initContinueJourneyReportData() {
        // With null continue data nothing is stored, and dealJourneyReport shows the far-away
        // toast.
        if (mContinueJourneyReportData != null) {
            mContinueJourneyReportData.setFrom("FROM_TRANSFER_DETAIL");
            mContinueJourneyReportData.setBusClusterData(mBusClusterData);
            mContinueJourneyReportData.setTransferSegmentIndex(getTransferSegmentIndex());
            mContinueJourneyReportData.setIsInitSuccess(isInitSuccess());
        }
    }

    /**
     * Returns the index of the first segment whose start name equals the nearest station's name.
     * It returns 0 when there is no nearest station or no name matches.
     */
    private int getTransferSegmentIndex() {
        int transferSegmentIndex = 0;
        NearestTransferStation nearestTransferStation = getNearestTransferStation();
        if (nearestTransferStation != null) {
            for (int i = 0; i < mBusClusterData.segmentList.size(); i++) {
                TransferList.BusSegmentData busSegmentData = mBusClusterData.segmentList.get(i);
                if (nearestTransferStation.mStation.mStationName
                        .equals(busSegmentData.start)) {
                    transferSegmentIndex = i;
                    break;
                }
            }
        }
        return transferSegmentIndex;
    }

    /**
     * True only when a nearest station exists and its distance is no more than the offline max
     * distance. If no segment has start coordinates there is no nearest station, so the result is
     * false.
     */
    private boolean isInitSuccess() {
        boolean isInitSuccess = false;
        NearestTransferStation nearestTransferStation = getNearestTransferStation();
        // distanceBetween gives metres, so this limit is in metres too, as the report config says.
        int offLineMaxDistance = JourneyReportConfigManager.getOffLineMaxDistance();
        if (nearestTransferStation != null
                && nearestTransferStation.mDistance <= offLineMaxDistance) {
            isInitSuccess = true;
        }
        return isInitSuccess;
    }

    /**
     * A TreeMap iterates keys in ascending order, so the first entry holds the smallest distance.
     * An empty map gives null.
     */
    private NearestTransferStation getNearestTransferStation() {
        TreeMap<Float, Station> sortTransferStation = sortTransferStation();
        NearestTransferStation nearestTransferStation = null;
        if(sortTransferStation.size() > 0){
        	nearestTransferStation = new NearestTransferStation();
        	Iterator<Map.Entry<Float, Station>> iterator = sortTransferStation.entrySet().iterator();
        	if(iterator.hasNext()){
        		Map.Entry<Float, Station> next = iterator.next();
        		nearestTransferStation.mDistance = next.getKey();
        		nearestTransferStation.mStation = next.getValue();
        	}
        }
        return nearestTransferStation;
    }

    private class NearestTransferStation {
        public float mDistance;
        public Station mStation;
    }

    /**
     * Builds a station from each segment's start name and its first bus's start coordinates, then
     * keys it by its distance from mLocation. Two stations at exactly the same distance share a
     * key, and the later segment's station replaces the earlier one.
     */
    private TreeMap<Float, Station> sortTransferStation() {
        TreeMap<Float, Station> treeMap = new TreeMap<Float, Station>();
        for (int i = 0; i < mBusClusterData.segmentList.size(); i++) {
            TransferList.BusSegmentData busSegmentData = mBusClusterData.segmentList.get(i);
            Station station = new Station();
            station.mStationName = busSegmentData.start;
            // Each segment is expected to have at least one bus in busList.
            station.xy = (busSegmentData.busList.get(0).startStationXY);
            //站点坐标为空时不参与排序
            if( !UIUtils.isXYEmpty( station.xy ) ){
                CoorTrans coor = new CoorTrans();
                double[] coords = coor.decode(new String[] { station.xy.split(",")[0], station.xy
                        .split(",")[1] });
                float[] results = new float[1];
                // coords[1] is passed as latitude and coords[0] as longitude, each truncated to
                // six decimals. For example, 39.9913258 becomes (int) 39991325.8 = 39991325, then
                // 39.991325.
                android.location.Location.distanceBetween(mLocation.getLatitude(),
                        mLocation.getLongitude(), (int) (coords[1] * 1E6) / 1E6, (int) (coords[0] * 1E6) / 1E6,
                        results);
                treeMap.put(results[0], station);
            }
        }

        return treeMap;
    }

    /**
     * Missing continue data, or a failed init with the entrance panel hidden, gives the far-away
     * toast. A failed init with the panel shown opens the chooser with no line. After a successful
     * init, a subway segment gives a toast, and a segment with several buses opens the chooser
     * with its buses. Otherwise the single bus line is reported directly.
     */
    private void dealJourneyReport() {
        if (mContinueJourneyReportData != null) {
            if (mContinueJourneyReportData.isInitSuccess()) {
                if (transferSegmentIsSubway()) {
                    UIUtils.showShortToast(mActivity,
                            R.string.subway_can_not_journey_report);
                } else {
                    if (isTtransferSegmentHasmultitermBus()) {
                        gotoChooseReportLineActivity(true);
                    } else {
                        dealOnlyLineJourneyReport();
                    }
                }
            }else{
            	if (JourneyReportHelper.isShowJourneyReportEntrancePanel()) {
					gotoChooseReportLineActivity(false);
				}else{
					UIUtils.showShortToast(mActivity, R.string.far_away_from_line);
				}
			}
        } else {
            UIUtils.showShortToast(mActivity, R.string.far_away_from_line);
        }
    }

    private void dealOnlyLineJourneyReport() {
        // Passes the segment's first bus name and its end station. The callback opens the report
        // screen only when the helper supplies data with a non-empty end station.
        JourneyReportHelper jh = new JourneyReportHelper(new JourneyReportInitCallBack(),
                mActivity, getTransferSegmentOnlyLine(),
                getTtransferSegmentEndStation(), mContinueJourneyReportData);
        jh.dealJourneyReport();
    }

    private class JourneyReportInitCallBack implements JourneyReportHelper.Callback{

        @Override
        public void onCallBack(JourneyReportData journeyReportData,
                ContinueJourneyReportData continueJourneyReportData) {
            
            if( journeyReportData != null && 
                    !TextUtils.isEmpty( journeyReportData.getJourneyReportEndStation() ) ){
                gotoJoureyReportActivity(journeyReportData,
                        continueJourneyReportData);
            }
        }
        
    }
    
    
    /**
     * This getter and those below read the segment at the stored transfer segment index, so they
     * rely on initContinueJourneyReportData having run first.
     */
    private String getTransferSegmentOnlyLine() {
        return mBusClusterData.segmentList
                .get(mContinueJourneyReportData.getTransferSegmentIndex()).busList
                .get(0).name;
    }

    private boolean transferSegmentIsSubway() {
    	
        return mBusClusterData.segmentList
                .get(mContinueJourneyReportData.getTransferSegmentIndex()).isSubway();
    }

    private boolean isTtransferSegmentHasmultitermBus() {
        return mBusClusterData.segmentList
                .get(mContinueJourneyReportData.getTransferSegmentIndex()).busList
                .size() > 1;
    }

    private String getTtransferSegmentEndStation() {
        return mBusClusterData.segmentList
                .get(mContinueJourneyReportData.getTransferSegmentIndex()).end;
    }

    private ArrayList<TransferList.Bus> getTtransferSegmentBusList() {
        return mBusClusterData.segmentList
                .get(mContinueJourneyReportData.getTransferSegmentIndex()).busList;
    }

    private void gotoJoureyReportActivity(JourneyReportData journeyReportData,
            ContinueJourneyReportData continueJourneyReportData) {
        Intent intent = new Intent(mActivity, JourneyReportActivity.class);
        intent.putExtra("EXTRA_JOURNEY_REPORT_DATA",
                journeyReportData);
        intent.putExtra(
                "EXTRA_CONTINUE_JOURNEY_REPORT_DATA",
                continueJourneyReportData);
        mActivity.startActivity(intent);
    }

    /**
     * Without a line the chooser starts with no extras; with one, it receives the segment's end
     * station, its bus list and the continue data.
     */
    private void gotoChooseReportLineActivity(boolean isHasLine) {
        Intent intent = new Intent(mActivity, ChooseReportLineActivity.class);
        if (isHasLine) {
            intent.putExtra("EXTRA_TRANSFER_STATION",
                    getTtransferSegmentEndStation());
            intent.putExtra("EXTRA_BUS_LIST",
                    getTtransferSegmentBusList());
            intent.putExtra(
                    "EXTRA_CONTINUE_JOURNEY_REPORT_DATA",
                    mContinueJourneyReportData);
        }
        mActivity.startActivity(intent);
    }
}
