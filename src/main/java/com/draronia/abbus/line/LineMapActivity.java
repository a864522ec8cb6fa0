/*
 * Shows one bus line on a map, with its stations as markers and its route as a path, and for
 * real-time lines adds live bus markers described relative to a chosen waiting station. onCreate
 * builds a StateHolder, either from a retained instance or from the intent, and then starts
 * LineCoordTask. The line data, once passed to refresh(BusLine), is parsed into station and path
 * points, stored in the holder and drawn by updateMap. For real-time lines, refresh also adds a
 * refresh button, starts a timer that keeps calling queryRealTimeDataAuto and opens the waiting
 * station's popup. Each query result replaces mRealTimeData, and BusRefreshAdapter redraws the bus
 * markers; the popup callbacks track the open station popup so it can be reopened after each
 * redraw.
 */
package com.draronia.abbus.line;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.draronia.abbus.app.baseactivity.BaseMapActivity;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.journeyreport.GetJourneyReportDataTask;
import com.draronia.abbus.journeyreport.GetJourneyReportDataTask.GetJourneyReportDataTaskParams;
import com.draronia.abbus.line.LineList.BusLine;
import com.draronia.abbus.line.linemap.LineMapOverlayGenerator;
import com.draronia.abbus.map.imp.MapHelper;
import com.draronia.abbus.map.imp.MapHelper.OnABPopWindownClickListener;
import com.draronia.abbus.map.imp.MapHelper.OnPopViewDismiss;
import com.draronia.abbus.map.imp.MapHelper.OnPopViewShow;
import com.draronia.abbus.maps.OverlayData;
import com.draronia.abbus.maps.PathOverlayData;
import com.draronia.abbus.maps.WindowTitle;
import com.draronia.abbus.realdatabus.BusOnLine;
import com.draronia.abbus.realdatabus.RealTimeData;
import com.draronia.abbus.station.Station;
import com.draronia.abbus.types.BusData;
import com.draronia.abbus.types.GeoPoint;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.task.TaskListener;
import com.draronia.common.util.CoorTrans;
import com.draronia.common.util.DateUtil;
import com.draronia.common.util.MyTimer;
import com.draronia.common.util.Utils;
import com.draronia.common.widget.OnActionClickListener;
import com.baidu.mapapi.map.MapView;

import java.util.ArrayList;
import java.util.List;

public class LineMapActivity extends BaseMapActivity  {

	/**
	 * Per-screen state that survives configuration changes through
	 * onRetainNonConfigurationInstance; station indices are zero-based.
	 */
	static class StateHolder{
		public String line;
		/**
		 * Holds one entry per station that has both coordinates; refresh marks the first entry
		 * type 0 and the last type 1.
		 */
		public ArrayList<BusData> busesData; // 名称 经度 纬度
		/**
		 * Holds a single inner list, the whole route as one polyline.
		 */
		public ArrayList<ArrayList<GeoPoint>> geolist;
		public BusLine busline;
		public int favStationIndex=-1;//-1为不设置
		/**
		 * Zero-based station index, or -1 when unset; it picks the station name sent with every
		 * real-time query and the target used in bus popup text.
		 */
		public int waitingStationIndex=-1;
		/**
		 * Returns null when busline is null or the index is -1 or out of range, because any
		 * exception from the lookup is swallowed.
		 */
		public Station getWaitingStation(){
			Station station=null;
			try {
				station=busline.stationList.get(waitingStationIndex);
			} catch (Exception e) {
			}
			return station;
		}
		
		
	}
	private LineMapOverlayGenerator mMapViewOverlaygenerator;
	private Bitmap mFavStationBmp;//关注站点图标
	private Bitmap mNormalStationBmp;
	/**
	 * Station markers in busesData order, rebuilt by each updateMap that passes its guard; the
	 * waiting-station index is used directly to pick from this list.
	 */
	private List<OverlayData> mStationOverlayDatas;

	private StateHolder mStateHolder = null;
	private LineCoordTask mCoordTask;
	private GetJourneyReportDataTask mGetJourneyReportListTask;
	
	private RealTimeData mRealTimeData;
	private MyTimer mRealDataQueryTimer;	//实时数据查询定时器
	private MapHelper mMapHelper;
	private BusRefreshAdapter mBusRefreshAdapter;	//实时公交刷新适配器
	/**
	 * Created with the activity on the main thread and shared by the real-time timer and the
	 * delayed prompt of the throttled manual refresh.
	 */
	private Handler mHandler=new Handler();
	/**
	 * The refresh button goes through the throttled manual query, not the automatic one.
	 */
	private OnActionClickListener mOnActionClickListener=new OnActionClickListener() {
		
		@Override
		public void onClickAction(String action, int id) {
			queryRealTimeDataManual();
		}
	} ;
	/**
	 * Handles taps on a station popup; the bundle's "wait" int is the station index carried by
	 * that marker.
	 */
	private OnABPopWindownClickListener mPopWindowClickListener=new OnABPopWindownClickListener() {
		@Override
		public void onPopClick(Bundle data) {
			if(data!=null){
				String type=data.getString("type");
				if("station".equals(type)){
					int newWaitingStationIndex=data.getInt("wait",-1);
					// Index 0 returns early, so the first station can never be made the waiting
					// station here; the popup style also hides the arrow for index 0.
					if(newWaitingStationIndex==0){
						return;
					}
					// The prompt must come before the update, because both compare against the old
					// waitingStationIndex; after the update the toast's check would always fail.
					showSetWaitingStationSuccPrompt(newWaitingStationIndex);
					updateNewWaitingStation(newWaitingStationIndex);
					// Reopening the popup restyles it, and since the index now equals the waiting
					// index its arrow is hidden.
					popupInfoWindow(mStationOverlayDatas.get(newWaitingStationIndex));
				}
			}
		}


		private void showSetWaitingStationSuccPrompt(int newWaitingStationIndex) {
			if(newWaitingStationIndex>=0&&newWaitingStationIndex!=mStateHolder.waitingStationIndex){
				UIUtils.showShortToastInCenter(LineMapActivity.this, "已设为候车站");
			}
		}


		// Negative or unchanged indices do nothing. Old bus markers are cleared because their text
		// was measured against the previous station, then a query runs at once instead of waiting
		// for the timer.
		private void updateNewWaitingStation(int newWaitingStationIndex) {
			if(newWaitingStationIndex>=0&&newWaitingStationIndex!=mStateHolder.waitingStationIndex){
				mStateHolder.waitingStationIndex=newWaitingStationIndex;
				if( mRealTimeData!=null ){
					mRealTimeData.mBusOnLineList.clear();
					notifyDataChange();
				}
				queryRealTimeDataAuto();
			}
		}
		
	};
	/**
	 * Remembers the open station popup in mPopupViewOverlayData so BusRefreshAdapter.refresh can
	 * reopen it after hiding popups during a redraw.
	 */
	private OnPopViewShow mOnPopViewShow=new OnPopViewShow() {
		
		@Override
		public void onPopViewShow(View popView) {
			OverlayData overlayData=(OverlayData) popView.getTag();
			if(isStationType(overlayData)){
				new StationPopupViewStyle(popView).updateStationPopViewStyle();
				mPopupViewOverlayData=overlayData;
			}
			log("气泡显示:"+overlayData);
		}

		private boolean isStationType(OverlayData overlayData) {
			boolean isStation=false;
			if(overlayData!=null){
				Bundle data=overlayData.mBundle;
				if(data!=null){
					String type=data.getString("type");
					isStation="station".equals(type);
				}
			}
			return isStation;
		}
		
	};
	
	private class StationPopupViewStyle{
		private View mView;
		public StationPopupViewStyle(View popView) {
			mView=popView;
		}
		/**
		 * Shows the arrow on every station popup except index 0 and the current waiting station.
		 */
		private void updateStationPopViewStyle() {
			if(mView!=null){
				OverlayData overlayData = (OverlayData) mView.getTag();
				if( overlayData!=null ){
					Bundle bunlde = overlayData.mBundle;
					if (bunlde != null) {
						int waitIndex = bunlde.getInt("wait", -1);
						if (waitIndex == 0
								|| waitIndex == mStateHolder.waitingStationIndex) {
							setWaitingStyle(mView,false);
						} else {
							setWaitingStyle(mView,true);
						}
					}
				}
			}
		}

		
		private void setWaitingStyle(View popView, boolean isShow) {
			// Expects the popup layout to contain R.id.overlay_arrow; otherwise setVisibility
			// fails on null.
			View WaitingArrow = popView.findViewById(R.id.overlay_arrow);
			if (isShow) {
				WaitingArrow.setVisibility(View.VISIBLE);
			} else {
				WaitingArrow.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Only a station popup's dismissal clears the remembered overlay; dismissing a bus popup
	 * leaves it.
	 */
	private OnPopViewDismiss onPopViewDismissListener=new OnPopViewDismiss() {
		
		@Override
		public void onPopViewDismiss(OverlayData overlayData) {
			if(overlayData!=null){
				Bundle data=overlayData.mBundle;
				if(data!=null){
					String type=data.getString("type");
					if("station".equals(type)){
						mPopupViewOverlayData=null;
					}
				}
			}
			log("气泡消失"+overlayData);
		}
	};

	private OverlayData mPopupViewOverlayData;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		// Without a retained holder or a "line_name" extra there is nothing to show, so the
		// activity finishes.
		if (!initStateHolder()) {
			finish();
		} else {
			init();
			requestBaseLineData(mStateHolder.line);
			// Draws at once only when a retained holder already holds parsed data; for a new
			// holder the guard in updateMap skips drawing until refresh runs.
			updateMap();
		}
	}

	private void startRealDataTimer() {
		mRealDataQueryTimer.start();
	}

	/**
	 * Runs after initStateHolder because the overlay generator reads favStationIndex, and initMap
	 * must finish before updateMap uses mMapHelper.
	 */
	private void init() {
		initRealDataModule();
		initRefreshHelper();
		initOverlayGenerator();
		initMap();
	}

	private void initOverlayGenerator() {
		// The fav index is read only here, so later changes to favStationIndex do not restyle the
		// markers.
		mMapViewOverlaygenerator=new LineMapOverlayGenerator(this,R.drawable.map_station_fav,R.drawable.map_station_big,mStateHolder.favStationIndex);
	}

	private void initRefreshHelper() {
		if( mBusRefreshAdapter==null ){
			mBusRefreshAdapter=new BusRefreshAdapter();
		}
	}

	private void initTitle() {
		addActionBarButton("refresh", R.drawable.bg_button_refresh);
		setOnActionClickListener(mOnActionClickListener);
	}

	private void initRealDataModule() {
		// The timer posts mRealDataQueryTask through mHandler; it is started only by refresh and
		// only for real-time lines.
		mRealDataQueryTimer=new MyTimer(mHandler);
		mRealDataQueryTimer.setProid(20);
		mRealDataQueryTimer.addTask(mRealDataQueryTask);
	}

	/**
	 * Stops the timer and cancels pending tasks so no callback redraws a destroyed map.
	 */
	@Override
	protected void onDestroy() {
		if( mMapViewOverlaygenerator!=null ){
			mMapViewOverlaygenerator.destroy();
		}
		if( mMapHelper!=null ){
			mMapHelper.onDestory();
		}
		super.onDestroy();
		if( mRealDataQueryTimer!=null ){
			cancelRealData();
		}
		if( mCoordTask!=null ){
			mCoordTask.cancel(true);
		}
	}

	/**
	 * Lets a recreated activity keep the parsed line and the chosen stations; onCreate still
	 * requests the line again.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		return mStateHolder;
	}
	
	private boolean initStateHolder() {
		boolean b = true;
		Object retained = getLastNonConfigurationInstance();
		if (retained != null && retained instanceof StateHolder) {
			mStateHolder = (StateHolder) retained;
		} else if (getIntent()!=null&&getIntent().hasExtra("line_name")) {
			mStateHolder = new StateHolder();
			Intent intent=getIntent();
			mStateHolder.line =intent.getExtras().getString("line_name");
			Station favStation=intent.getParcelableExtra("fav");
			log(favStation==null?"关注站点为空":favStation.mStationName);
			if( favStation!=null ){
				// Station.mNum is one-based, so a station with mNum 3 gets index 2.
				mStateHolder.favStationIndex=favStation.mNum-1;
				log("关注站点的索引:"+mStateHolder.favStationIndex);
			}
			Station waitingStation=intent.getParcelableExtra("wait");
			log(waitingStation==null?"候车站点为空":waitingStation.mStationName);
			if(waitingStation!=null){
				mStateHolder.waitingStationIndex=waitingStation.mNum-1;
				log("候车站点的索引:"+mStateHolder.waitingStationIndex);
			}
		
		} else {
			b = false;
		}
		return b;
	}

	private void initMap() {
		mMapView = (MapView) findViewById(R.id.mapView);
		mMapView.setVisibility(View.VISIBLE);
		mMapHelper=new MapHelper(mMapView);
		mMapHelper.setMyLocationEnabled(true);
		mMapHelper.setOnPopClickListener(mPopWindowClickListener);
		mMapHelper.setOnPopViewShow(mOnPopViewShow);
		mMapHelper.setOnPopViewDismiss(onPopViewDismissListener);
	}



	/**
	 * Any running request is cancelled first so an older result cannot land after a newer one.
	 */
	private void requestBaseLineData(String linename) {
		if( mCoordTask!=null ){
			mCoordTask.cancel(true);
		}
		mCoordTask = new LineCoordTask(new DefaultLineCoordTaskListener(this,
				R.string.getting_coords, R.string.loading), AbbusApplication.getInstance()
				.getSettingsManager().getCity(), linename);
		mCoordTask.execute();
	}

	/**
	 * The split arrays are cached on the BusLine, so a retained line is not split again.
	 */
	public void refresh(BusLine bus){

		ArrayList<BusData> busesdata = new ArrayList<BusData>();
		
		//途经站点名称
		if(bus.passDepots==null) {
			bus.passDepots = bus.passDepotName.split(" "); 
		}
		//经纬度坐标
		if(bus.passDepotCoords==null){
			bus.passDepotCoords = bus.getPassDepotCoordinate().split(",");
		}
		//公交路线经纬度坐标
		if(bus.coordList==null) {
			bus.coordList = bus.coordinateList.split(",");
		}
		
		ArrayList<GeoPoint> geolist = new ArrayList<GeoPoint>();

		CoorTrans coor = new CoorTrans();
		//解码公交路线经纬度坐标
		for(int i=0;i+1<bus.coordList.length;i+=2){
			double[] ret = coor.decode(new String[]{bus.coordList[i],bus.coordList[i+1]});
			// Converts to integer microdegrees by truncation, e.g. 31.2345678 becomes 31234567.
			GeoPoint geoPoint = new GeoPoint((int)(ret[1]*1E6), (int)(ret[0]*1E6)); 
			geolist.add(geoPoint);
		}
		// i walks names and j walks coordinate pairs, and the loop stops when either runs out;
		// with 3 names and 5 values only pairs (0,1) and (2,3) give stations.
		for(int i=0,j=0;i<bus.passDepots.length&&j+1<bus.passDepotCoords.length;i++,j+=2){
			// A station with an empty coordinate is skipped but still uses up its name and pair,
			// so later entries shift down.
			if(bus.passDepotCoords[j].length()==0||bus.passDepotCoords[j+1].length()==0) continue;
			BusData data = new BusData();
			data.setName(bus.passDepots[i]);
			data.mGeolong = bus.passDepotCoords[j];
			data.mGeolat = bus.passDepotCoords[j+1];
			busesdata.add(data);
		}
		
		// With a single station the same entry is set to 0 and then to 1, ending as 1.
		if ( busesdata.size() > 0) {
			busesdata.get(0).mType = 0;
			busesdata.get(busesdata.size() - 1).mType = 1;
		}
		//地图显示
		ArrayList<ArrayList<GeoPoint>> list = new ArrayList<ArrayList<GeoPoint>>();
		list.add(geolist);
		mStateHolder.busline=bus;
		mStateHolder.busesData = busesdata;
		mStateHolder.geolist = list;
		updateMap();
		// Real-time features start only after line data arrives, since isRealDataLine needs
		// busline.
		if(isRealDataLine()){
			initTitle();
			startRealDataTimer();
			showWaitingStationPopupView();
		}
	}
	
	private boolean isRealDataLine(){
		return mStateHolder.busline!=null&&mStateHolder.busline.isRealDataLine();
	}

	private void showWaitingStationPopupView() {
		int waitIndex=mStateHolder.waitingStationIndex;
		// The bounds check keeps an index of -1, or one beyond the drawn markers, from opening a
		// popup.
		if(waitIndex>=0&&waitIndex<mStationOverlayDatas.size()){
			popupInfoWindow(mStationOverlayDatas.get(waitIndex));
		}
	}

	/**
	 * Yields null when busesData is null or the index is -1 or out of range, and a null name stops
	 * both real-time queries.
	 */
	private String geteWaitingStation(){
		String result = null;
		try{
			result = mStateHolder.busesData.get(mStateHolder.waitingStationIndex).getName();
		}catch(Exception e){
		}
		return result;
	}


	private GetJourneyReportDataTaskParams prepareGetJourneyReportDataTaskParams(
			String station, int limit) {
		GetJourneyReportDataTaskParams params=new GetJourneyReportDataTaskParams();
		params.mCity =AbbusApplication.getInstance()
				.getSettingsManager().getCity();
		// The query key joins station and line, e.g. station "A" on line "12" gives "A@12".
		params.mStationAndLineNameStr = getStationAndLineStr(station);
		params.mLimit=limit;
		params.mIntervalLevel=1;
		params.mNeedUserInfo=0;
		return params;
	}
	
	private void updateMap() {
		// Draws only when parsed data exists and has at least one station; clearAll also removes
		// bus markers drawn before.
		if (mStateHolder.busesData!=null&&mStateHolder.geolist != null&&mStateHolder.busline!=null&&mStateHolder.busesData.size()>0) {
			mMapHelper.clearAll();
			mMapViewOverlaygenerator.setIsRealTimeLine(isRealDataLine());
			mStationOverlayDatas = getAndAddStationOverlay();
			addPathOverlay();
			mMapHelper.zoomToSpan(mStationOverlayDatas);
		}
	}

	private String getStationAndLineStr(String stationName) {
		return stationName+"@"+mStateHolder.busline.busName;
	}
	

	private List<OverlayData> getAndAddStationOverlay() {
		List<OverlayData> stationOverlayDatas = mMapViewOverlaygenerator.prepareStationOverlayDatas(mStateHolder.busesData);
		mMapHelper.addOverlays(stationOverlayDatas);
		return stationOverlayDatas;
	}
	

	private void addPathOverlay() {
		PathOverlayData pathOverlayData = mMapViewOverlaygenerator
				.getPathOverlayData(mStateHolder.geolist);
		mMapHelper.addPathOverlay(pathOverlayData);
	}


	/**
	 * Any exception shows the network prompt, whatever its cause.
	 */
	private void dealRealDataException(Exception e) {
		if (e != null) {
			UIUtils.showShortToastInCenter(this, R.string.check_net_work);
		}
	}

	
	public void refreshNoRealBusMessagePanel() {
		if (isRealDataLine()){
			View noRealBusMessagePanle = findViewById(R.id.no_realbus_message_panel);
			// The panel shows when no data has arrived yet or the latest result lists no buses.
			if( mRealTimeData!=null&&mRealTimeData.mBusOnLineList.size()>0){
				noRealBusMessagePanle.setVisibility(View.GONE);
			}else {
				noRealBusMessagePanle.setVisibility(View.VISIBLE);
			}
		}
		
	}

	public void doCommonViewRefreshAfterLoad(RealTimeData realTimeData,
			Exception ex) {
		refreshNoRealBusMessagePanel();
		refreshRealBusPanel();	
	}

	public void refreshRealBusPanel() {
		// Returns early for non-real-time lines and does nothing otherwise.
		if(!isRealDataLine())return;
	}

	
	public 	void showRealTimeSuccessPrompt() {
		StringBuffer sb = new StringBuffer();
		sb.append("成功更新时间:  ");
		sb.append(DateUtil.getCurrentDay("yyyy-MM-dd HH:mm"));
		UIUtils.showShortToastInCenter(this, sb.toString());
	}

	
	/**
	 * Success shows a prompt, stores the data and redraws; an error only prompts; the panel is
	 * refreshed in both cases.
	 */
	private void onGetRealTimeBusManual(RealTimeData result,Exception ex){
		if(result!=null&&ex==null){
			showRealTimeSuccessPrompt();
			updateRealTimeData(result);
			notifyDataChange();
		}
		dealRealDataException(ex);
		doCommonViewRefreshAfterLoad(result,ex);
	}

	private void updateRealTimeData(RealTimeData result) {
		mRealTimeData=result;
	}

	private void notifyDataChange() {
		mBusRefreshAdapter.refresh();
	}

	/**
	 * Timer results update silently; a failure keeps the previous bus markers and shows no toast.
	 */
	private class RealTimeBusAutoTaskListener implements TaskListener<RealTimeData>{

		@Override
		public void onTaskStart(TaskListener<RealTimeData> listener) {
			
		}

		@Override
		public void onTaskComplete(TaskListener<RealTimeData> taskListener,
				RealTimeData result, Exception e) {
			if(result!=null&&e==null){
				updateRealTimeData(result);
				notifyDataChange();
			}
			doCommonViewRefreshAfterLoad(result, e);

		}
		
	}
	
	


	/**
	 * Results of the refresh button, shown with prompts and counted for throttling.
	 */
	private class RealTimeBusManualTaskListener implements TaskListener<RealTimeData>{

		@Override
		public void onTaskStart(TaskListener<RealTimeData> listener) {
			onRealTimeBusManualTaskStart();
		}

		@Override
		public void onTaskComplete(TaskListener<RealTimeData> taskListener,
				RealTimeData result, Exception e) {
			saveLoadTime(e);
			onGetRealTimeBusManual(result, e);
		}

		/**
		 * Only a load without an exception starts the throttle window, so a failed manual load can
		 * be retried at once.
		 */
		private void saveLoadTime(Exception e) {
			if(e==null){
				mLastManualLoadTime=System.currentTimeMillis();
			}
		}

	}
	
	/**
	 * 刷新实时数据页面适配器
	 * 
	 */
	private class BusRefreshAdapter{
		
		/**
		 * Bus markers currently on the map, kept so the next refresh can remove exactly these.
		 */
		private List<OverlayData> mOverlayDatas=new ArrayList<OverlayData>();
		
		public BusRefreshAdapter(){
		}
		
		
		/**
		 * Does nothing until data exists. All popups are hidden before redrawing, and afterwards
		 * only a remembered station popup is reopened, so an open bus popup closes.
		 */
		public void refresh() {
			if(mRealTimeData!=null){
				mMapHelper.clear(mOverlayDatas);
				mOverlayDatas.clear();
				mMapHelper.hidePopupWindow();
				for (BusOnLine bus : mRealTimeData.mBusOnLineList) {
					OverlayData overlay = makeRealDataOverlay(bus);
					mOverlayDatas.add(overlay);
					mMapHelper.addOverlay(overlay);
				}
				if(mPopupViewOverlayData!=null){
					popupInfoWindow(mPopupViewOverlayData);
				}
			}
		}
		
		
		private OverlayData makeRealDataOverlay(BusOnLine bus) {
			OverlayData overlay=new OverlayData();
			// Buses reported as arrived get a distinct icon.
			if(bus.isArrive()){
				overlay.mIconResId=R.drawable.icon_arrive_station_car;
			}else{
				overlay.mIconResId=R.drawable.icon_on_the_way_car;
			}
			// Centres the icon on the bus position.
			overlay.mIconOffsetX=0.5f;
			overlay.mIconOffsetY=0.5f;
			overlay.mPosConverted=Utils.convertToBaiduGeoPoint1(new GeoPoint(bus.getLat(), bus.getLon()));
			overlay.setClickable(true,new WindowTitle(getRealBusInfo(bus)));
			overlay.mPopWindowOffset=10;
			return overlay;
		}


		/**
		 * Text is "已到站", "即将到站" or the count of stations left plus "站"; it is empty when no
		 * waiting station can be resolved.
		 */
		private String getRealBusInfo(BusOnLine bus) {
			String info;
			if(bus==null){
				info="";
			}else{
				Station target=mStateHolder.getWaitingStation();
				StringBuffer sb=new StringBuffer("");
				if(target!=null){
					if(bus.isArrivedForTarget(target)){
						sb.append("已到站");
					}else if(bus.isWillArriveForTarget(target)){
						sb.append("即将到站");
					}else{
						sb.append(bus.getDistanceTargetStationNo()+"站");
					}
				}
				info=sb.toString();
			}
			return info;
		}
	}
	
	/**日志输出接口
	 * */
	protected void log(String s){
		Log.d("LineMapActivity", s);
	}
	
	/**实时数据查询任务
	 * */
	private Runnable mRealDataQueryTask=new Runnable() {
		
		@Override
		public void run() {
			log("获取实时数据");
			queryRealTimeDataAuto();
		}
	};


	/**
	 * Time of the last manual load that finished without an exception; 0 lets the first tap always
	 * query.
	 */
	private long mLastManualLoadTime=0;
	private static final long MANUAL_LOAD_INTERVAL=20*1000;//20s

	/**
	 * 注销实时数据查询定时器
	 * */
	private void cancelRealData() {
		// The timer is stopped before the pending query is cancelled, so it cannot start a new
		// one.
		mRealDataQueryTimer.cancel();
		if(mGetJourneyReportListTask!=null){
			mGetJourneyReportListTask.cancel(true);
		}
	}

	public void popupInfoWindow(OverlayData overlayData) {
		mMapHelper.preClickMarker(overlayData);
	}

	/**
	 * Replaces any pending query so only the latest result is applied; nothing happens without a
	 * waiting station.
	 */
	private void queryRealTimeDataAuto() {
		String station = geteWaitingStation();
		if( station!=null ){
			if (mGetJourneyReportListTask!=null) {
				mGetJourneyReportListTask.cancel(true);
			}
			GetJourneyReportDataTaskParams prepareParams=prepareGetJourneyReportDataTaskParams(station, 5);
			mGetJourneyReportListTask = new GetJourneyReportDataTask(	new RealTimeBusAutoTaskListener(),prepareParams);
			mGetJourneyReportListTask.execute();
		}
	}

	private void queryRealTimeDataManual() {
		// With a success at t=0, a tap at t=15s only fakes a refresh, while one at t=25s sends a
		// real request; automatic queries never move this window.
		if(System.currentTimeMillis()-mLastManualLoadTime<MANUAL_LOAD_INTERVAL){
			queryRealTimeDataManualPseudoly();
		}else{
			String station = geteWaitingStation();
			if( station!=null ){
				if (mGetJourneyReportListTask!=null) {
					mGetJourneyReportListTask.cancel(true);
				}
				GetJourneyReportDataTaskParams prepareParams=prepareGetJourneyReportDataTaskParams(station, 5);
				mGetJourneyReportListTask = new GetJourneyReportDataTask(	new RealTimeBusManualTaskListener(),prepareParams);
				mGetJourneyReportListTask.execute();
			}
		}
	}
	/**
	 * 伪查询：距上次手动加载不足20秒时不请求服务器，只提示加载中，6秒后提示更新成功
	 * */
	private void queryRealTimeDataManualPseudoly() {
		// Shows the same prompts as a real load but neither fetches nor changes the map.
		onRealTimeBusManualTaskStart();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showRealTimeSuccessPrompt();
			}
		}, 6000);//6秒后提示
	}

	private void onRealTimeBusManualTaskStart() {
		UIUtils.showShortToastInCenter(this, "加载中...");
	}

}
