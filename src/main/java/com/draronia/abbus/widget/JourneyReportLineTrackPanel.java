/*
 * Shows one inflated row per station of a journey report and paints a column of track tiles behind
 * the rows, blue for the part the user has covered and yellow for the rest. refreshView stores new
 * report data, the checked station and per-station real-time data, then reCreateAllViews
 * recomputes the two position counters before rebuilding the rows. dispatchDraw reads
 * mUserCurrentIndex to choose each tile's colour and then draws the rows on top. The ensure
 * helpers set each row's icons, visibility and click handlers, and clicks are sent to the hosting
 * activity, so the Activity passed in must be a JourneyReportActivity.
 */
package com.draronia.abbus.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.draronia.abbus.app.UMengStatisticalUtil;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.journeyreport.JourneyReportActivity;
import com.draronia.abbus.journeyreport.JourneyReportData;
import com.draronia.abbus.station.Station;
import com.draronia.abbus.types.ReportStationData;
import com.draronia.abbus.util.UIUtils;

import java.util.List;

public class JourneyReportLineTrackPanel extends LinearLayout{
	private JourneyReportData mJourneyReportData;
	private Station mCheckedStation;
	/**
	 * Read in step with mJourneyReportStations by getChildView, so when non-null it needs at least
	 * as many entries; it stays null until refreshView.
	 */
	private List<ReportStationData> mReportStationDatas;//实时数据

	private  Paint mPaint;
	private Activity mActivity;
	private Bitmap mTrackBitmapNormal;
	private Bitmap mTrackBitmapHasPass;
	/**
	 * Doubled coordinate: 2*i means the user is at station i, and 2*i-1 means between stations i-1
	 * and i.
	 */
	private int mUserCurrentPosition;
	/**
	 * Number of track tiles drawn blue. resetUserCurrentIndex only ever raises it, so it starts at
	 * 0 and never goes negative.
	 */
	private int mUserCurrentIndex;
	/**
	 * Furthest mUserCurrentPosition seen so far. It is not reset on rebuild, so the position
	 * marker never moves back.
	 */
	private int mUserLastPosition;

	public JourneyReportLineTrackPanel(Activity activity,JourneyReportData journeyReportData,Station station) {
		super(activity);
		mActivity = activity;
		mJourneyReportData = journeyReportData;
		mCheckedStation = station;
		init();
	}
	
	
	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		
		mPaint = new Paint();
		// Only the yellow tile's width and height feed the layout maths, so both images are
		// expected to be the same size.
		mTrackBitmapNormal = BitmapFactory.decodeResource(getResources(),R.drawable.icon_line_track_yellow);
		mTrackBitmapHasPass = BitmapFactory.decodeResource(getResources(),R.drawable.icon_line_track_blue);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		//画轨迹
		int screenHeight = getHeight();
		int topPadding = 5;//Y代表画积木的坐标Y  大于=topPadding
		// Example: view height 1000 px, tile 20 px, 100dp = 300 px gives count 50 and
		// bottomPadding 15.
		int count = screenHeight/mTrackBitmapNormal.getHeight();
		int bottomPadding = UIUtils.dpi2px(mActivity, 100)/mTrackBitmapNormal.getHeight();
		
		int topStart = UIUtils.dpi2px(mActivity, 25);//轨迹起始Y偏移
		// Draws count - bottomPadding tiles, starting topPadding tiles plus topStart down. In the
		// example above i runs 5..39, which is 35 tiles, the first at y = 5*20 + topStart.
		for(int i = topPadding; i < count - bottomPadding + topPadding; i++){
			// Centres the tile horizontally in a 50dp-wide column.
			float left = (UIUtils.dpi2px(mActivity, 50) - mTrackBitmapNormal.getWidth())/2;
			float top = i * mTrackBitmapNormal.getHeight() + topStart;

			// The first mUserCurrentIndex tiles from the top are blue.
			if(i < mUserCurrentIndex + topPadding){
				canvas.drawBitmap(mTrackBitmapHasPass, left, top, mPaint);
			}else{
				canvas.drawBitmap(mTrackBitmapNormal, left, top, mPaint);
			}
		}
		
		// Called after the track so the station rows are drawn over it.
		super.dispatchDraw(canvas);
	}
	
	
	public void refreshView(
			JourneyReportData journeyReportData,Station checkedStation,List<ReportStationData> reportStationDatas){
		mJourneyReportData = journeyReportData;
		mCheckedStation = checkedStation;
		mReportStationDatas = reportStationDatas;
		reCreateAllViews();
	}
	
	
	public void reCreateAllViews() {
		removeAllViews();
		// Both counters must be set before the rows are built, because
		// ensureUserCurrentPositionView reads mUserCurrentPosition.
		resetUserCurrentIndex();
		resetUserCurrentPosition();
		
		for(int i=0;i<mJourneyReportData.mJourneyReportStations.size();i++){
			addView(getChildView(i));
		}
	}

	private void resetUserCurrentIndex(){
		// The same 100dp tile count used by dispatchDraw serves here as tiles per station. With
		// 15: arrived at station 3 gives 45, and heading to station 3 gives 45 - 7 = 38.
		int bottomPadding = UIUtils.dpi2px(mActivity, 100)/mTrackBitmapNormal.getHeight();
		Station arriveStation = mJourneyReportData.mUserCurrentPosition.getArriveStation();
		if(arriveStation!= null){
			int indexOf = mJourneyReportData.mJourneyReportStations.indexOf(arriveStation);
			int index = indexOf * bottomPadding;
			// Keeping the maximum means the blue part only grows across refreshes. A -1 from
			// indexOf yields a negative value that this comparison discards.
			mUserCurrentIndex = index >= mUserCurrentIndex ? index : mUserCurrentIndex;
		}else{
			int indexOf = mJourneyReportData.mJourneyReportStations.indexOf(mJourneyReportData.mUserCurrentPosition.mNextStation);
			int index = indexOf * bottomPadding - bottomPadding/2;//停在到下一站的半程处
			mUserCurrentIndex = index >= mUserCurrentIndex ? index : mUserCurrentIndex;
		}
	}
	
	//偶数位  表示  人已经到过站
	//奇数位  表示  人已经在站点间路劲
	private void resetUserCurrentPosition(){
		Station arriveStation = mJourneyReportData.mUserCurrentPosition.getArriveStation();
		if(arriveStation!= null){
			int indexOf = mJourneyReportData.mJourneyReportStations.indexOf(arriveStation);
			// Example: at station 2 gives 4; heading to station 2 gives 3.
			mUserCurrentPosition = indexOf * 2;
		}else{
			int indexOf = mJourneyReportData.mJourneyReportStations.indexOf(mJourneyReportData.mUserCurrentPosition.mNextStation);
			mUserCurrentPosition = indexOf * 2 - 1;
		}
	}
	
	public Station getViewNextStation(){
		Log.d("JourneyReportLineTrackPanel", "mUserCurrentPosition = " + mUserCurrentPosition);
		
		// Integer division maps 2*i to row i and 2*i-1 to row i-1, so between stations this
		// returns the station behind the user.
		int viewIndex = mUserCurrentPosition/2;//用户当前位置
		return mJourneyReportData.mJourneyReportStations.get(viewIndex);
	}
	
	private boolean isArriveNextStation(Station station){
		// Matches by station name, not by object identity.
		return station.mStationName.equals(mJourneyReportData.mUserCurrentPosition.mNextStation.mStationName)
				&& mJourneyReportData.mUserCurrentPosition.isArriveNextStation();
	}
	
	private boolean isRunToNextStation(Station station){
		return station.mStationName.equals(mJourneyReportData.mUserCurrentPosition.mNextStation.mStationName)
				&& !mJourneyReportData.mUserCurrentPosition.isArriveNextStation();
	}
	
	private boolean isArriveNearestStation(Station station){
		return station.mStationName.equals(mJourneyReportData.mUserCurrentPosition.mNearestStation.mStationName)
				&& mJourneyReportData.mUserCurrentPosition.isArriveNearestStation();
	}
	
	private View getChildView(final int index) {
		final Station station = mJourneyReportData.mJourneyReportStations.get(index);
		ReportStationData reportStationData = null;
		if(mReportStationDatas != null){
			// Optional real-time data, taken at the same index as the station.
			reportStationData = mReportStationDatas.get(index);
		}
		// With no parent, the row root's layout_ attributes are not applied, and addView uses this
		// panel's default params.
		View view = mActivity.getLayoutInflater().inflate(R.layout.list_item_journey_report_line_track,null);

		ensureStationView(station, view);
		ensureUserCurrentPositionView(index,view);
		ensureStationNoCoorView(station, view);
		ensureTranslateView(station,view);
		ensureCheckedStationView(station, view);
		ensureSetJourneyReportEndStationView(station,view);
		
		//提醒图标
		ensuerReminderIcon(reportStationData, view);
		
		
		return view;
	}

	
	private void ensuerReminderIcon(ReportStationData reportStationData,View view) {
		// Without real-time data the reminder icon keeps its layout default.
		if(reportStationData != null){
			if(reportStationData.isReminder){
				view.findViewById(R.id.reminder_icon1).setVisibility(View.VISIBLE);
			}else{
				view.findViewById(R.id.reminder_icon1).setVisibility(View.GONE);
			}
		}
	}


	private void ensureSetJourneyReportEndStationView(final Station station,View view) {
		final Button setJourneyReportEndStationBtn = (Button)view.findViewById(R.id.setJourneyReportEndStationBtn);
		// The row that is already the end station hides the button and gets no listener.
		if(!station.mStationName.equals(mJourneyReportData.getJourneyReportEndStation())){
			setJourneyReportEndStationBtn.setVisibility(View.VISIBLE);
		}else{
			setJourneyReportEndStationBtn.setVisibility(View.GONE);
			return;
		}
		
		setJourneyReportEndStationBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UMengStatisticalUtil.onEvent(mActivity,"EVENT_ID_MAIN_REOPORT_SET_ENDSTATION");
				((JourneyReportActivity)mActivity).onReportEndStationClick(station);
				// Hidden locally right after notifying the activity, so a second tap cannot fire
				// before any rebuild.
				setJourneyReportEndStationBtn.setVisibility(View.GONE);
			}
		});
	}

	private void ensureCheckedStationView(final Station station,View view) {
		RelativeLayout checkedStationRl = (RelativeLayout)view.findViewById(R.id.checkedStationRl);
		if(isCanShowCheckedStationView(station)){
			checkedStationRl.setVisibility(View.VISIBLE);
		}else{
			checkedStationRl.setVisibility(View.GONE);
		}
	}


	//可点击变更当前选中的车站
	private void ensureTranslateView(final Station station,View view) {
		RelativeLayout translateView = (RelativeLayout)view.findViewById(R.id.translateView);
		// Rows of a transfer report, and rows already passed, get no click listener; each row is
		// freshly inflated, so no earlier listener remains.
		if(isCanSetJourneyReportEndStation(station)){
			translateView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					((JourneyReportActivity)mActivity).updateCheckedStationAndRefreshView(station);
				}
			});
		}
	}


	private void ensureStationNoCoorView(Station station, View view) {
		LinearLayout stationNoCoorLl = (LinearLayout)view.findViewById(R.id.stationNoCoorLl);
		// The no-coordinates hint shows only when UIUtils.isXYEmpty reports the station's xy as
		// empty.
		stationNoCoorLl.setVisibility(UIUtils.isXYEmpty(station.xy) ? View.VISIBLE:View.GONE);
	}

	//目前位置+原点图标部分UI
	private void ensureUserCurrentPositionView(final int index,View view) {
		ImageView userArriveIv = (ImageView)view.findViewById(R.id.arriveIv);
		ImageView userOnTheWayIv = (ImageView)view.findViewById(R.id.onTheWayIv);
		
		// The marker sits on row i as "arrived" for position 2*i and as "on the way" for 2*i+1.
		// Any other row hides both icons.
		if(mUserCurrentPosition >= mUserLastPosition){
			mUserLastPosition = mUserCurrentPosition;
		}
		if(mUserLastPosition == index * 2){
			userArriveIv.setVisibility(View.VISIBLE);
			userOnTheWayIv.setVisibility(View.GONE);
		}else{
			if(mUserLastPosition == (index * 2 + 1)){
				userOnTheWayIv.setVisibility(View.VISIBLE);
				userArriveIv.setVisibility(View.GONE);
			}else{
				userOnTheWayIv.setVisibility(View.GONE);
				userArriveIv.setVisibility(View.GONE);
			}
		}
	}

	//车站坐标原点+名称部分UI
	private void ensureStationView(final Station station, View view) {
		ImageView stationIv = (ImageView)view.findViewById(R.id.stationIv);
		// The first match wins: start, then chosen get-off station, then line terminus, then a
		// normal station. A station that is both start and end shows the start icon.
		if(station.mStationName.equals(mJourneyReportData.mJourneyReportStartStation)){
			stationIv.setImageResource(R.drawable.icon_journey_report_start_station);
		}else if(station.mStationName.equals(mJourneyReportData.getJourneyReportEndStation())){
			stationIv.setImageResource(R.drawable.icon_journey_report_get_off_car);
		}else if(station.mStationName.equals(mJourneyReportData.mBusLine.getEnd())){
			stationIv.setImageResource(R.drawable.icon_journey_report_end_station);
		}else{
			stationIv.setImageResource(R.drawable.icon_journey_report_normal_station);		
		}
	}

	/**
	 * Compares by mNum, unlike the name checks elsewhere. Example with next mNum 5: if arrived,
	 * station 5 counts as passed and 6 does not; if not yet arrived, 5 is not passed and 4 is.
	 */
	private boolean isNotPassStation(final Station station){
		//当前站就是下一站且已经到达
		boolean b1 = (station.mNum == mJourneyReportData.mUserCurrentPosition.mNextStation.mNum)
				&& mJourneyReportData.mUserCurrentPosition.isArriveNextStation();
		//当前站在下一站之前
		boolean b2 = station.mNum >= mJourneyReportData.mUserCurrentPosition.mNextStation.mNum ? false : true;
		return !(b1 || b2);
	}
	
	
	private boolean isCanShowCheckedStationView(final Station station){
		// The checked marker needs a checked station with the same name that is not yet passed.
		return mCheckedStation != null &&
				station.mStationName.equals(mCheckedStation.mStationName) && isNotPassStation(station);
	}

	private boolean isCanSetJourneyReportEndStation(final Station station) {
		return !mJourneyReportData.mIsTransferJourneyReport && isNotPassStation(station);
	}
}
