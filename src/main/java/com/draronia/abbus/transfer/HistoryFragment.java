/*
 * Lists recent history places for a transfer search, optionally headed by the user's current
 * location and followed by a clear-all row. onCreateView reads the history and flags from the
 * arguments. enterFragment then copies, filters and caps the history into a shared static list,
 * wraps it in a MergeAdapter, and starts an address lookup when online and the city has
 * coordinates. A successful lookup stores the address and rebuilds the adapter so the location row
 * can appear. Taps are routed by view tag either to the host activity, which must implement
 * OnGetPosData, or to a delete confirmation.
 */
package com.draronia.abbus.transfer;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draronia.abbus.app.baseactivity.BaseFragment;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.config.ABLocalCityConfig;
import com.draronia.abbus.types.Address;
import com.draronia.abbus.types.POI;
import com.draronia.abbus.types.Where;
import com.draronia.abbus.util.UIUtils;
import com.draronia.abbus.widget.MergeAdapter;
import com.draronia.common.location.Locator;
import com.draronia.common.location.LocatorListener;
import com.draronia.common.util.CoorTrans;
import com.draronia.common.util.Device;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HistoryFragment extends BaseFragment implements POIProviderActivity.OnEntryTab{

    public static final String FORCE_ONLINE = "force_online";

    private TextView clearTv ;
    private ListView mListView;

    private Activity mActivity;

    private boolean isForceOnLine = false;

    private TransferHistoryAdapter mHistoryAdapter;

    private MergeAdapter mMergeHistoryAdapter;
    /**
     * Static, so the history given to the most recently created instance is shared by all
     * instances.
     */
    private static ArrayList<POI> mList;

    private Address mCurrentAddress;

    private View mLocationView;
    private View mHistoryClearView;

    /**
     * Working list shown on screen. The TransferHistoryAdapter holds this same list object, so
     * clearing it also empties the adapter.
     */
    private static ArrayList<POI> mPOIList = new ArrayList<POI>();

    private TextView mEmptyView;

    public static final int FILTER_STRATEGY_ALL = 1;

    public static final int FILTER_STRATEGY_STATION = 2;

    /**
     * Static and set only by newInstance. If the bundle lacks the key, getInt gives 0, which
     * matches neither constant and so acts like FILTER_STRATEGY_ALL wherever
     * FILTER_STRATEGY_STATION is tested. A null bundle keeps the previous value.
     */
    private static int mFilterStrategy = FILTER_STRATEGY_ALL;


    public static HistoryFragment newInstance(Bundle bundle){

        HistoryFragment  fragment = new HistoryFragment ();

        if(null != bundle){
            fragment.setArguments(bundle);
            mFilterStrategy = bundle.getInt("control_fav_data_type");
        }

        return fragment;

        
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        mActivity = getActivity();

        // getArguments must be non-null here, so the fragment has to be created with a bundle. The
        // list itself may be null, which initData tolerates.
        mList = getArguments().getParcelableArrayList("TRANSFER_HISTORY_DATA");

        if(getArguments().containsKey(FORCE_ONLINE)){
            isForceOnLine = getArguments().getBoolean(FORCE_ONLINE);
        }

        View contentView = inflater.inflate(R.layout.transfer_input_history_fragment, container, false);

        findView(contentView);

        enterFragment();

        return contentView;
    }

    public void enterFragment(){

    	  // initData must create mHistoryAdapter before ensureView wraps it in the merged adapter.
    	  initData();
    	  
          //历史记录 
          ensureView();
          
          //开始定位
          if(!isOfflineORCityNocoor()){
              startLocate();
          }
    }
    

    private void findView(View contentview){

        mEmptyView = (TextView) contentview.findViewById(R.id.emptyView);
        //定位信息
        mLocationView = mActivity.getLayoutInflater().inflate(R.layout.transfer_input_history_current_location, null, false);
        // This tag, and clearTag below, is how the click listener tells these extra rows apart
        // from history items.
        mLocationView.setTag("locationTag");

        mListView = (ListView) contentview.findViewById(R.id.listView);

        mListView.setOnTouchListener(new View.OnTouchListener() {
             @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false does not consume the touch, so the list still scrolls and clicks
                // after the keyboard is dismissed.
                hidesoftWare();

                return false;
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                POI poi = null;
                // The location row is added only when mCurrentAddress is non-null, so the
                // conversion below has an address to work with.
                if ("locationTag".equals(view.getTag())) {
                    poi = location2POI(mCurrentAddress);
                    onGetPoi(poi);
                } else if ("clearTag".equals(view.getTag())) {
                    UIUtils.confirmDeleteHistory(getActivity(), 6, -1L);
                } else {
                    poi = (POI) parent.getAdapter().getItem(position);
                    onGetPoi(poi);
                }

            }
        });

        mHistoryClearView = mActivity.getLayoutInflater().inflate(R.layout.list_item_clear_history,null , false);
        mHistoryClearView.setBackgroundResource(R.drawable.bg_list_item_1);
        clearTv = (TextView) mHistoryClearView.findViewById(R.id.list_item);
        clearTv.setText("清空所有历史");
        clearTv.setGravity(Gravity.CENTER);
        mHistoryClearView.setTag("clearTag");
    }
    
    /**
     * Casts the host activity, so an activity that does not implement OnGetPosData throws
     * ClassCastException here.
     */
    private void onGetPoi(POI poi){
    	((OnGetPosData)mActivity).onGetPoi(poi, new Where("from_history_fragment"));
    }


    private POI location2POI(Address currentPos) {

        CoorTrans coorTrans = new CoorTrans();
        POI poi = new POI(currentPos.getDetail(),
                coorTrans.encode(currentPos.getLocation()), 2, 2);

        return poi;
    }


    private void initData(){

    	
       // mPOIList is static and keeps entries from earlier runs, so it is cleared first to avoid
       // duplicates.
       if(null != mPOIList && mPOIList.size() > 0 ){
    	   mPOIList.clear();
    	   mListView.setVisibility(View.VISIBLE);
       }

        if (mList != null && mList.size() > 0) {
             mPOIList.addAll(getHistoryList(mList));
        }

        mHistoryAdapter = new TransferHistoryAdapter(mPOIList);
    }

    private void ensureView(){

        // A fresh merged adapter is built on each call, so calling this again after the address
        // arrives re-checks whether the location row belongs on top.
        mMergeHistoryAdapter = new MergeAdapter();

        if(isShowCurrentLoction()){
            mMergeHistoryAdapter.addView(mLocationView, true);
        }

        mMergeHistoryAdapter.addAdapter(mHistoryAdapter);
        // In force-online mode a placeholder row with its text hidden takes the place of the clear
        // row, and it is added with false instead of true.
        if(!isForceOnLine){
            mMergeHistoryAdapter.addView(mHistoryClearView, true);
        }else{
            View v = mActivity.getLayoutInflater().inflate(R.layout.list_item_clear_history,null , false);
            v.findViewById(R.id.list_item).setVisibility(View.GONE);
            mMergeHistoryAdapter.addView(v,false);
        }


        if (mPOIList != null && mPOIList.size() > 0) {
            showHistoryClearView();
        } else {
            hideHistoryClearView();
        }

        mListView.setAdapter(mMergeHistoryAdapter);
    }


    private boolean isShowCurrentLoction(){

        // All four must hold: the chosen city is the located city, an address has arrived, the app
        // is online or forced online, and the filter is not station-only.
        return isCurrentCity() 
        		&& mCurrentAddress != null
        		&& isOnLine()
        		&& (mFilterStrategy != FILTER_STRATEGY_STATION);
    }

    private boolean isCurrentCity(){


               return AbbusApplication.getInstance().getRealLocationCityManager()
                       .currentCityIsRealLocationCity();

    }


    /**
     * Copies the input so that filtering never changes the caller's list. With 35 entries, for
     * example, only the first 20 are returned, as a subList view backed by the copy.
     */
    public List<POI> getHistoryList(ArrayList<POI> historyList){


        List<POI> list = new ArrayList<POI>();

        list.addAll(historyList);

        if(mFilterStrategy == FILTER_STRATEGY_STATION){
            filterHisList((ArrayList<POI>) list);
        }

        if (list != null && list.size() > 20) {

            return list.subList(0, 20);

        } else {

          return list;
        }
    }
    
    
    private void filterHisList(ArrayList<POI> list){

      if(null != list){

        Iterator<POI> iter = list.iterator();
        // Removing through the iterator avoids ConcurrentModificationException. Entries whose
        // isStationble is false are dropped.
        while(iter.hasNext()){

            POI poi = iter.next();

            if(!poi.isStationble()){

                iter.remove();
            }

        }

      }

    }

    @Override
    public void onPause() {
       // Asks the location client to drop its listeners, so SearchLocationObserver is not called
       // while the fragment is paused.
       AbbusApplication.getInstance().getLocationClient().removeAllListeners();
        super.onPause();
    }

	public void deleteHistory(long id) {
		AbbusApplication.getInstance().getDbHelper().deleteTransferHistory(id);
        refreshListView();
	}
	
    public void clearHistory() {
    	AbbusApplication  application = AbbusApplication.getInstance();
    	  // History is cleared only for the city the settings manager holds, and the in-memory
    	  // list is then emptied to match.
    	  application.getDbHelper().clearTransferHistory(application.getSettingsManager().getCity());
          mPOIList.clear();
          refreshListView();
    }

	public void refreshListView() {
		// The clear row is hidden and the empty view shown before the data is handed back to the
		// adapter.
		hideHistoryClearView();
		mHistoryAdapter.setData(mPOIList);
        mMergeHistoryAdapter.notifyDataSetChanged();
	}
     
    
   //开始定位当前位置
    private void startLocate() {
        // With no network the lookup is skipped and a toast is shown instead, so the location row
        // cannot appear.
        if(Device.isNetWorkValid()){
            AbbusApplication.getInstance().getLocationClient().requestAddress(new SearchLocationObserver());
        }else{
            UIUtils.showShortToast(getActivity(),R.string.check_net_work);
        }

    }
    
    
    /*
     * 定位
     */
    private class SearchLocationObserver implements LocatorListener {

		@Override
		public void onReceiveLocation(Location location, Locator locator) {

		}

		@Override
		public void onReceiveAddress(Location location, Address address) {

			// A result counts only when both address and location are present and the address city
			// is configured locally. Otherwise mCurrentAddress keeps its previous value and
			// nothing is redrawn.
			boolean isLocateSuccess = address != null
					&& ABLocalCityConfig.isLocateCityExist(address.getCity())
					&& location != null;

			if (isLocateSuccess) {
				mCurrentAddress = address;
				dealLocateResult(true);
			}
		}

		@Override
		public void onError() {

		}

	}

    
    public void dealLocateResult(boolean isLocateSuccess){

        AbbusApplication.getInstance().getLocationClient().removeAllListeners();
        //接收到定位返回后，将数据显示在界面上
        if(isLocateSuccess){
            ensureView();
        }
    }
    
    private void hideHistoryClearView() {
        mHistoryClearView.setVisibility(View.GONE);
        clearTv.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
    }

    private void showHistoryClearView() {
        mHistoryClearView.setVisibility(View.VISIBLE);
        clearTv.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
    }

    public class TransferHistoryAdapter extends BaseAdapter {

        /**
         * Read once at construction to set the station-detail visibility, whereas getTypeText
         * re-reads isOnLine on every call.
         */
        private boolean isOnline ;

        private List<POI> mList;

        public TransferHistoryAdapter(List<POI> list) {
            mList = list;
            isOnline = isOnLine();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            POI poi = mList.get(position);

            ViewHolder holder = null;

            // Rows are recycled: a row is inflated, and its views cached in a ViewHolder tag, only
            // when convertView is null.
            if (convertView == null) {

                convertView = LayoutInflater.from(mActivity).inflate(
                        R.layout.list_item_transer_favorite, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);

            } else {

                holder = (ViewHolder) convertView.getTag();

            }

            convertView.setBackgroundResource(R.drawable.bg_list_item_1);
            holder.ivFlagView.setImageResource(R.drawable.icon_history);
            holder.tvLineName.setText(poi.getName());
            holder.tvLineType.setText(getTypeText(poi.getType()));
            holder.tvLineStation.setVisibility(isOnline ? View.VISIBLE : View.GONE);
            holder.tvLineStation.setText(poi.getLineDetatil());

            return convertView;
        }

        /**
         * Uses the same 0 and 1 mapping as FavoriteStation.getTypeText, but only while online.
         * Offline, every type gets an empty suffix.
         */
        private String getTypeText(int type) {

            String text = "";

            if(isOnLine()){

                if (type == 0) {
                    text = "-公交站";
                } else if (1 == type) {
                    text = "-地铁站";
                }

            }

            return text;

        }

        /**
         * The previous list is cleared before the new one is assigned, so anything else holding
         * the old list sees it emptied.
         */
        public void setData(List<POI> list) {

        	 if (mList != null) {
                 mList.clear();
             }

            mList = list;
            this.notifyDataSetChanged();
        }

        private class ViewHolder {

            ImageView ivFlagView;
            TextView tvLineName;
            TextView tvLineType;
            TextView tvLineStation;

            public ViewHolder(View v) {

                ivFlagView = (ImageView) v.findViewById(R.id.ivFlagView);
                tvLineName = (TextView) v.findViewById(R.id.tvLineName);
                tvLineType = (TextView) v.findViewById(R.id.tvLineType);
                tvLineStation = (TextView) v.findViewById(R.id.tvLineStation);
            }

        }

    }
    
    private void hidesoftWare() {
        UIUtils.dismissInputmethod(getActivity());
    }
    
    private boolean isOfflineORCityNocoor(){
        // True when the chosen city lacks coordinates or the app is offline, and either case skips
        // the location lookup.
        return  !isCityHasCoor()  || !isOnLine();
    }
    
    private boolean isCityHasCoor(){
        return AbbusApplication.getInstance().getCityManager().isUserSetCityHasCoor();
    }
    
    private boolean isOnLine(){

        // The FORCE_ONLINE argument overrides the search-mode setting.
        return AbbusApplication.getInstance().getSearchModeManager().isOnline() || isForceOnLine;

    }


    @Override
    public void onEntry() {

      
    }

}
