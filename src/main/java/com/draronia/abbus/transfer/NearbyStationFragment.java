/*
 * Finds the device's current position and lists the transit stations near it, so the user can pick
 * one as a place on the transfer screen. Entering the tab asks the application's shared location
 * client for an address and starts a 30-second timeout. An accepted location starts a
 * StationNearbyTask, and its stations become StationNearByInfo rows in the list adapter. Location
 * failures, timeouts, search errors and a cancelled loading view show a tap-to-retry panel; an
 * empty result shows the same panel with a no-result icon. Tapping a row builds a POI and hands it
 * to the host activity through OnGetPosData.
 */
package com.draronia.abbus.transfer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draronia.abbus.app.baseactivity.BaseFragment;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.config.ABLocalCityConfig;
import com.draronia.abbus.station.StationList;
import com.draronia.abbus.station.StationNearByInfo;
import com.draronia.abbus.station.StationNearbyTask;
import com.draronia.abbus.station.StationSearchResult;
import com.draronia.abbus.types.Address;
import com.draronia.abbus.types.POI;
import com.draronia.abbus.types.Where;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.location.Locator;
import com.draronia.common.location.LocatorListener;
import com.draronia.common.task.TaskListener;
import com.draronia.common.task.TaskListener2;
import com.draronia.common.util.Device;
import com.draronia.common.widget.BaseGroupAdapter;

import java.util.ArrayList;

public class NearbyStationFragment extends BaseFragment implements
        POIProviderActivity.OnEntryTab {

    /**
     * Timeout for one locating attempt in milliseconds, the unit postDelayed expects: 30 * 1000 =
     * 30000 ms, or 30 seconds.
     */
    private static final int MAX_LOCATING_LENGTH = 30*1000;

    /**
     * Holds the one pending timeout check; loadData clears it before posting a new one.
     */
    private final Handler mTimeoutHandler = new Handler();

    /**
     * Stays true until the first tab entry that has a network; after that onEntry no longer starts
     * locating, and retries go through the retry panel.
     */
    private boolean isCanLocate = true;
    private ListView lvNearbyListView;
    private StationNearbyTask mStationSearchTask;
    /**
     * Set only when an accepted location arrives; the timeout check treats null as no location yet
     * for the current attempt.
     */
    private Location mCurrentLocation;
    private ArrayList<StationNearByInfo> mNearbyInfoList;
    private StationList mStationList;
    private NearbyListAdapter nListAdapter;
    private View locateFailMsgLl;
    private View viewLoading;
    
    public static NearbyStationFragment newInstance(Bundle arguments) {
        NearbyStationFragment fragment = new NearbyStationFragment();
        if (arguments != null) {
            fragment.setArguments(arguments);
        }
        return fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nearby_station, null);
        locateFailMsgLl = view.findViewById(R.id.locateFailMsgLl);
        lvNearbyListView = (ListView) view.findViewById(R.id.lv_nearby_station);
        viewLoading = view.findViewById(R.id.view_loading);
        ensureView();
        return view;
    }
    
    @Override
    public void onEntry() {
        // Runs each time this tab is entered; startLocate decides whether a new attempt is made.
        startLocate();

    }
    
    private void ensureView(){
        locateFailMsgLl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The retry panel restarts locating whenever a network is available, without the
                // isCanLocate guard used on tab entry.
                if (Device.isNetWorkValid()) {
                    loadData();
                }else {
                    UIUtils.showShortToast(getActivity(),
                            R.string.check_net_work);
                }
            }
        });
        lvNearbyListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so the list still scrolls and takes
                // item clicks after the keyboard is hidden.
                UIUtils.dismissInputmethod(getActivity());
                return false;
            }
        });
    }
    
    private void startLocate() {
        if (Device.isNetWorkValid()) {
            // Only the first entry with a network loads; without a network the flag stays true, so
            // a later entry tries again.
            if (isCanLocate) {
                isCanLocate = false;
                loadData();
            }
        } else {
            UIUtils.showShortToast(getActivity(), R.string.check_net_work);
            dealLocationFailView();
        }
    }
    
    private void  loadData() {
        showLoadingDialog();
        // Cleared so the timeout below can tell whether this attempt, and not an earlier one,
        // produced a location.
        mCurrentLocation = null;
        // Drops any earlier timeout so at most one check is pending at a time.
        mTimeoutHandler.removeCallbacksAndMessages(null);
        locateFailMsgLl.setVisibility(View.GONE);
        AbbusApplication.getInstance().getLocationClient()
                .requestAddress(new SearchLocationObserver());
        // After 30 seconds with no accepted location, the attempt is handled as a failure.
        mTimeoutHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if(mCurrentLocation == null){
                    dealLocateResult(false);
                }
            }
        }, MAX_LOCATING_LENGTH);
    }
    
    public void dealLocateResult(boolean isLocateSuccess) {
        // Detaches every listener from the shared location client before acting on the outcome.
        AbbusApplication.getInstance().getLocationClient().removeAllListeners();
        if (isLocateSuccess) {
            startSearch();
        }else {
            dealLocationFailView();
        }
    }
    
    private void startSearch() {
        if (mCurrentLocation != null) {
            // Cancels any running search so only the newest location's results reach the list.
            if (mStationSearchTask != null) {
                mStationSearchTask.cancel(true);
            }
            mStationSearchTask = new StationNearbyTask(
                    new StationNearbyTaskListener(getActivity(),
                            R.string.get_nearby_station, R.string.loading),
                    mCurrentLocation, 1, 1);
            mStationSearchTask.execute();
        }
    }
    
    /**
     * Receives the answer to requestAddress; only onReceiveAddress and onError act, and the
     * location-only callback does nothing.
     */
    private class SearchLocationObserver implements LocatorListener {

        @Override
        public void onReceiveLocation(Location location, Locator locator) {
        }

        @Override
        public void onReceiveAddress(Location address, Address locator) {
            // Success needs locator non-null with a city that ABLocalCityConfig.isLocateCityExist
            // accepts, and address non-null; a fix in a city that check rejects counts as a
            // failure.
            boolean isLocateSuccess = false;
            if ((locator != null)
                    && (ABLocalCityConfig.isLocateCityExist(locator.getCity()))) {
                if (address != null) {
                    isLocateSuccess = true;
                }
            }

            if (isLocateSuccess) {
                // Stored before dealLocateResult, so startSearch has a location and the pending
                // timeout finds it non-null.
                mCurrentLocation = address;
                dealLocateResult(true);
            } else {
                dealLocateResult(false);
            }
        }

        @Override
        public void onError() {
            dealLocationFailView();
        }
    }
    
    private class StationNearbyTaskListener implements
        TaskListener2<StationSearchResult> {
        public StationNearbyTaskListener(Activity act, int title, int msg) {
        }

        @Override
        public void onTaskStart(TaskListener<StationSearchResult> listener) {

        }

        @Override
        public void onTaskComplete(
                TaskListener<StationSearchResult> listener,
                StationSearchResult result, Exception e) {
            // A null activity means the fragment is no longer attached, so no view is touched.
            if (getActivity() == null) {
                return;
            }
            // A non-null result is shown even when an exception is also reported; when both are
            // null, neither branch changes the views.
            if (result != null) {
                mStationList = result.mData;
                dealRequestSuccess();
                dissmissLoadingDialog();
            }
            if( e != null && result == null){
                dealLocationFailView();
            }
        }

        @Override
        public void onTaskCancel(TaskListener2<StationSearchResult> taskListener) {
            // A cancelled search only hides the loading view, and the list keeps the rows it
            // showed before.
            dissmissLoadingDialog();
        }
    }
    
    private void dealRequestSuccess() {
        // An empty station list reuses the failure panel with blank text and a no-result icon; the
        // panel's click listener still retries.
        if (mStationList.stationlist.isEmpty()) {
            locateFailMsgLl.setVisibility(View.VISIBLE);
            TextView tv = (TextView) locateFailMsgLl
                    .findViewById(R.id.tv_no_result_msg);
            tv.setText("");
            tv.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    getActivity().getResources().getDrawable(
                            R.drawable.icon_my_location_noresult_1000), null,
                    null);
        } else {
            locateFailMsgLl.setVisibility(View.GONE);
            // A new list is built for each result, and each station is wrapped with its index and
            // the current location.
            mNearbyInfoList = new ArrayList<StationNearByInfo>();
            StationNearByInfo snbi = null;
            for (int i = 0; i < mStationList.stationlist.size(); i++) {
                snbi = new StationNearByInfo(i, mStationList.stationlist.get(i),
                        mCurrentLocation);
                mNearbyInfoList.add(snbi);
            }
            // The first result creates the adapter and fills it through refresh(). Later results
            // refresh the adapter with the new list.
            if (nListAdapter == null) {
                nListAdapter = new NearbyListAdapter(getActivity());
                nListAdapter.refresh(mNearbyInfoList);
                UIUtils.setupListViewAdapter(lvNearbyListView, nListAdapter,
                        mOnItemClickListener);
            } else {
                nListAdapter.refresh(mNearbyInfoList);
            }
        }
    }
    
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // The clicked row's StationNearByInfo becomes a POI with its name, coordinates, type
            // and getNearbyLine(false); the row text uses getNearbyLine(true).
            StationNearByInfo snbi = (StationNearByInfo) parent.getItemAtPosition(position);
            POI poi = new POI(snbi.getStationName(), snbi.getStation().xy, snbi.getType(), snbi.getNearbyLine(false), 0);
            onGetPoi(poi);
        }
    };
    
    /**
     * The host activity must implement OnGetPosData; otherwise the cast throws ClassCastException.
     */
    private void onGetPoi(POI poi) {
        ((OnGetPosData) getActivity()).onGetPoi(poi, new Where("from_nearyby_fragment"));
    }

    private void dealLocationFailView() {
        // Returns early when detached, because the icon lookup below needs the activity's
        // resources.
        if(getActivity() == null){
            return;
        }
        viewLoading.setVisibility(View.GONE);
        // With the click listener set in ensureView, this panel is the retry control.
        locateFailMsgLl.setVisibility(View.VISIBLE);
        TextView tv = (TextView) locateFailMsgLl
                .findViewById(R.id.tv_no_result_msg);
        tv.setText(R.string.transfer_click_screen_to_refresh);
        tv.setCompoundDrawablesWithIntrinsicBounds(
                null,
                getActivity().getResources().getDrawable(
                        R.drawable.icon_journey_report_record_click_refresh),
                null, null);
    }

    class NearbyListAdapter extends BaseGroupAdapter<StationNearByInfo> {
        /**
         * refresh copies the given rows into this adapter-owned list, and getView reads only this
         * copy, never the caller's list.
         */
        private ArrayList<StationNearByInfo> mSNearbyInfoList = new ArrayList<StationNearByInfo>();
        private Context ctx;

        public NearbyListAdapter(Context context) {
            super(context);
            this.ctx = context;
        }

        public void refresh(ArrayList<StationNearByInfo> newNearbyInfoList) {
            mSNearbyInfoList.clear();
            mSNearbyInfoList.addAll(newNearbyInfoList);
            // Passes the copy to BaseGroupAdapter, then notifyDataSetChanged redraws the list.
            setGroup(mSNearbyInfoList);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final StationNearByInfo info = mSNearbyInfoList.get(position);
            ViewHolder viewHolder = null;
            // A recycled row already carries its ViewHolder as its tag; a new row is inflated and
            // tagged once.
            if (convertView == null) {
                convertView = LayoutInflater.from(ctx).inflate(
                        R.layout.list_item_transfer_input_nearby, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            convertView.setBackgroundResource(R.drawable.bg_list_item_1);


                // Type 0 is labelled as a bus stop (公交站) and any other type as a subway station
                // (地铁站); for example, name A with type 0 becomes "A-公交站", and the suffix "-公交站" is
                // passed with Color.GRAY.
                String stationName = info.getStationName()+"-"+(info.getType()==0 ? "公交站":"地铁站");
                UIUtils.setHightLightText(viewHolder.tvStationName, Color.GRAY,stationName,
                        "-"+(info.getType()==0 ? "公交站":"地铁站"));
                viewHolder.tvStationMeter.setText(info.getStationDistance());
                viewHolder.tvNearbyStation.setText(info.getNearbyLine(true));

            return convertView;
        }

        private class ViewHolder {
            TextView tvStationMeter;
            TextView tvStationName;
            TextView tvNearbyStation;

            public ViewHolder(View v) {
                tvStationMeter = (TextView) v
                        .findViewById(R.id.tv_item_station_meter);
                tvStationName = (TextView) v
                        .findViewById(R.id.tv_item_station_name);
                tvNearbyStation = (TextView) v
                        .findViewById(R.id.tv_item_nearby_station);
            }
        }
    }
    
    /**
     * Shows the loading view and wires its close icon, which ends the attempt: it hides the view,
     * detaches location listeners, cancels a running search and shows the retry panel.
     */
    public void showLoadingDialog(){
        viewLoading.setVisibility(View.VISIBLE);
        ImageView cancel = (ImageView)viewLoading.findViewById(R.id.ic_delete);
        cancel.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dissmissLoadingDialog();
                AbbusApplication.getInstance().getLocationClient()
                .removeAllListeners();
                if(mStationSearchTask != null){
                    mStationSearchTask.cancel(true);
                }
                dealLocationFailView();
            }
        });
    }
    
    private void dissmissLoadingDialog(){
        viewLoading.setVisibility(View.GONE);
    }
}
