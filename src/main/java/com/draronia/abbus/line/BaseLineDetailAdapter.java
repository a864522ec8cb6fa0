/*
 * Adapts a bus line's ordered station list into ListView rows. Each row shows a station's index
 * and name, any subway transfers parsed from the line's text fields, a one-way marker, the track
 * segments, and icons for buses stopped at or heading toward stations. getView fills a recycled
 * row through a fixed chain of ensure* steps. Expand and real-time flags live on each Station, so
 * they survive view recycling and are redrawn after notifyDataSetChanged. Tapping a bus icon opens
 * a popup describing the buses, and the last popup is kept for getPopupWindow.
 */
package com.draronia.abbus.line;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draronia.abbus.app.AbbusSettings;
import com.draronia.abbus.app.UMengStatisticalUtil;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.realdatabus.BusOnLine;
import com.draronia.abbus.station.Station;
import com.draronia.abbus.station.StationDetailActivity;
import com.draronia.abbus.util.UIUtils;
import com.draronia.abbus.widget.WrapLinearLayout;
import com.draronia.common.util.ArrayUtils;
import com.draronia.common.util.DateUtil;
import com.draronia.common.util.Device;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BaseLineDetailAdapter extends BaseAdapter {
		/**
		 * Root layout of the screen; popupBusOnLineWindow looks up the station list in it to
		 * scroll before showing a popup.
		 */
		View mRootView;
		
		LineList.BusLine mBusline;
		LineDetailActivity mActivity;
		
		/**
		 * Only stored and returned through the getter and setter; no rendering step here reads it.
		 */
		private Station waitingStation;
		
		PopupWindow mPopupWindow;
		/**
		 * Row positions as decimal strings, aligned by index with passSubwayStationsList.
		 */
		List<String> passSubwayPosList;
		/**
		 * Per transfer position, the subway entries parsed by initPassSubwayStationsList.
		 */
		List<List<SubWayStationDistance>> passSubwayStationsList;
		LineDetailActivity.BundleParam bundleParam;
		
		/**
		 * Both subway lists stay null when their source text is empty. getStationExtraInfo only
		 * checks passSubwayPosList before indexing the stations list, so the two strings are
		 * expected to be filled together.
		 */
		public BaseLineDetailAdapter(LineDetailActivity activity,View rootView,LineList.BusLine busline,LineDetailActivity.BundleParam bundleParam) {
			this.mActivity = activity;
			this.mRootView = rootView;
			this.mBusline = busline;
			if (!TextUtils.isEmpty(busline.passSubwayPos)){
				// Positions are matched later with indexOf(String.valueOf(position)), so they must
				// be written exactly as plain decimals: "3" matches row 3, "03" never does.
				passSubwayPosList = ArrayUtils.arr2list(busline.passSubwayPos.split(" "));
			}
			if (!TextUtils.isEmpty(busline.passSubwayStations)){
				initPassSubwayStationsList();
			}
			this.bundleParam = bundleParam;
		}
		
		public Station getWaitingStation() {
			return waitingStation;
		}

		public void setWaitingStation(Station waitingStation) {
			this.waitingStation = waitingStation;
		}

		/**
		 * Parses space-separated groups, where each group is "#"-separated entries and each entry
		 * is "$"-separated name, station and distance. For example, "A$B$300#C$D$500 E$F$200"
		 * gives [[A, C], [E]]. An entry with fewer than three fields throws
		 * ArrayIndexOutOfBoundsException.
		 */
		private void initPassSubwayStationsList() {
			passSubwayStationsList = new ArrayList<List<SubWayStationDistance>>();
			String[] subwayStations = mBusline.passSubwayStations.split(" ");
			for (String subwayStation : subwayStations) {
				List<SubWayStationDistance> subWayStationDistanceList = new ArrayList<SubWayStationDistance>();
				// The group list is added before it is filled, so group order matches the order of
				// the positions string.
				passSubwayStationsList.add(subWayStationDistanceList);
				String[] subways = subwayStation.split("#");
				for (String subwayDistanceText : subways) {
					String[] subWayStationDistance = subwayDistanceText.split("\\$");
					SubWayStationDistance ssd = new SubWayStationDistance(subWayStationDistance[0], subWayStationDistance[1], subWayStationDistance[2]);
					subWayStationDistanceList.add(ssd);
				}
			}
		}
		
		@Override
		public int getCount() {
			return mBusline.stationList.size();
		}

		@Override
		public Object getItem(int position) {
			return mBusline.stationList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mActivity).inflate(
						R.layout.list_item_station_index, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Station station = (Station) getItem(position);
			
			final Station nextStation;
			// The last row has no following station, so the on-the-way icon for that row is
			// hidden.
			if (position < mBusline.stationList.size() - 1) {
				nextStation = mBusline.stationList.get(position + 1);
			} else {
				nextStation = null;
			}

			// Every step resets the state of a possibly recycled row, so each branch must set
			// visibility explicitly rather than rely on inflated defaults.
			ensureStationLinearLayout(holder, position, station);
			
			ensureStationDetailView(holder, position, station);
			
			ensureRealDataLinearLayout(holder);
			
			ensureStationCircleAndDividerView(holder, position, station);
			
			ensureArriveRealDataView(position, holder, station);
			
			ensureOnTheWayRealDataView(position, holder, nextStation);

			return convertView;
		}
		
		/**
		 * On a tap, offline mode with no data for the current city prompts a download and switch.
		 * Online mode also needs a working network or shows a toast. Offline mode with data opens
		 * the station directly.
		 */
		protected void ensureStationLinearLayout(ViewHolder holder,final int position,final Station station) {
			holder.llStationPanel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (AbbusApplication.getInstance()
									.getSearchModeManager()
									.isOfflineAndCurrrentCityNoData(mActivity)) {
								UIUtils.showPromptDownloadAndSwitchSearchModeDialog(mActivity);
							} else {
								if (AbbusApplication.getInstance().getSearchModeManager()
										.isOnline()) {
									if (Device.isNetWorkValid()) {
										gotoStationDetailActivity(station);
									} else {
										UIUtils.showShortToast(mActivity,
												R.string.check_net_work);
									}
								} else {
									gotoStationDetailActivity(station);
								}
							}
						}
					});
		}
		
		private void gotoStationDetailActivity(Station lineInfo) {
			// Sets a global static marker before launching, so the detail screen can tell it was
			// opened from line details.
			AbbusSettings.WEBIO_LOG_VALUSE.STAT_FROM = "lineDetail";
			Intent intent = new Intent(mActivity, StationDetailActivity.class);
			intent.putExtra("com.draronia.abbusV2.STATION", lineInfo);
			intent.putExtra("station_flag", mBusline.type);
			mActivity.startActivity(intent);
		}
		
		protected void ensureStationDetailView(ViewHolder holder,final int position,Station station) {
			// Zero-pads single digits: position 0 shows "01", position 8 shows "09", and position
			// 9 shows "10".
			holder.tvItemIndex.setText(position < 9 ? "0" + String.valueOf(position + 1) : String.valueOf(position + 1));
			TextView contentView = holder.tvStationName;
			contentView.setText(mBusline.stationList.get(position).mStationName);
			
			// Null or a "、"-joined list of transfer names. The same string drives both the subway
			// panel and the split line beside the one-way marker.
			String info = getStationExtraInfo(position);
			ensureSubwayLinearLayout(holder, info, station);

			ensureIsOneWayView(holder, info, position);
		}
		
		private String getStationExtraInfo(int position) {
			String extraInfo = null;
			if (passSubwayPosList != null){
				// Maps the row position to its index in the positions list, then reads the subway
				// group at that same index.
				int passSubwayIndex = passSubwayPosList.indexOf(String.valueOf(position));
				if (passSubwayIndex != -1){
					List<SubWayStationDistance> list = passSubwayStationsList.get(passSubwayIndex);
					StringBuffer sb = new StringBuffer();
					boolean isAddComma = false;
					// A separator goes before every name except the first, so [A, C] becomes
					// "A、C".
					for (Iterator<SubWayStationDistance> iterator = list.iterator(); iterator.hasNext();) {
						SubWayStationDistance ssd = iterator.next();
						if (isAddComma)	{
							sb.append("、");
						}
						sb.append(ssd.mSubWayName);
						isAddComma = true;
					}
					extraInfo = sb.toString();
				}
			}
			return extraInfo;
		}

		/**
		 * Keeps only the subway name; the station and distance fields are parsed but discarded.
		 */
		private class SubWayStationDistance {
			public String mSubWayName;
			
			public SubWayStationDistance(String subWayName,String stationName,String distance) {
				mSubWayName = subWayName;
			}
		}
		
		private void ensureSubwayLinearLayout(ViewHolder holder, String info,final Station station) {
			// Expansion is read from the Station, not the row view, so it follows the station when
			// rows are recycled.
			holder.llSubwayContainer.setVisibility(station.isSubwayViewExpand()? View.VISIBLE : View.GONE);
			if (!TextUtils.isEmpty(info)){
				ensureDetailSubwayInfo(holder,info);
				holder.ivIconSubway.setVisibility(View.VISIBLE);
				holder.ivIconSubway.setBackgroundResource(station.isSubwayViewExpand()? R.drawable.icon_seg_subway_rect : R.drawable.icon_seg_subway_round);
				holder.ivIconSubway.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {						
						// Flips the station's flag and rebuilds all rows, which redraws the
						// container and swaps the icon between rect and round.
						if (station.isSubwayViewExpand()){
							station.setSubwayViewExpand(false);
						}else{
							station.setSubwayViewExpand(true);
						}
						notifyDataSetChanged();
					}
				});
			}else{
				holder.ivIconSubway.setVisibility(View.GONE);
			}			
		}
		
		/**
		 * Splits the joined names back into separate labels. The panel is cleared first because a
		 * recycled row may still hold the previous station's labels.
		 */
		private void ensureDetailSubwayInfo(ViewHolder holder,String subwayInfo) {
			WrapLinearLayout panalSubway = holder.llSubwayMarkContainer;
			panalSubway.removeAllViews();
			String[] subwayInfos = subwayInfo.split("、");
			for (String info : subwayInfos) {
				TextView tv = getSubwayTextView();
				tv.setText(info);
				panalSubway.addView(tv);
				int count = panalSubway.getChildCount();
				// The child count already includes the new label, so the first, third and later
				// odd labels get color 1, and the even ones get color 2.
				if (count % 2 == 1) {
					tv.setBackgroundColor(mActivity.getResources().getColor(
							R.color.bg_linedetail_item_subway_1));
				} else {
					tv.setBackgroundColor(mActivity.getResources().getColor(
							R.color.bg_linedetail_item_subway_2));
				}
			}
		}
		
		/**
		 * Builds a white-text label with 5dp horizontal and 3dp vertical padding, plus 5dp left
		 * and bottom margins to space the wrapped labels.
		 */
		private TextView getSubwayTextView() {
			TextView tv = new TextView(mActivity);
			int padding = UIUtils.dpi2px(mActivity, 3);
			tv.setPadding(UIUtils.dpi2px(mActivity, 5), padding, UIUtils.dpi2px(mActivity, 5), padding);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			param.leftMargin = UIUtils.dpi2px(mActivity, 5);
			param.bottomMargin = UIUtils.dpi2px(mActivity, 5);
			tv.setLayoutParams(param);
			tv.setTextColor(Color.WHITE);
			return tv;
		}
		
		private void ensureIsOneWayView(ViewHolder holder, String info, int position) {
			// An empty list means no one-way data for the line. A non-empty list is indexed by
			// position, so it must cover every station.
			if (mBusline.isOneWayList.size() > 0) {
				if (mBusline.isOneWayList.get(position)) {
					// Uses INVISIBLE rather than GONE, so the marker keeps its space. It is only
					// shown when the line has a return direction name.
					holder.tvOneWay.setVisibility(
							TextUtils.isEmpty(mBusline.lineNameReturn) ?  View.INVISIBLE : View.VISIBLE);
					// The visibility check relies on the line just above having set tvOneWay.
					if (!TextUtils.isEmpty(info) 
							&& holder.tvOneWay.getVisibility() == View.VISIBLE) {
						//单向站和有地铁换乘信息
						holder.vLineDetailItemSpilt.setVisibility(View.VISIBLE);
					}else {
						holder.vLineDetailItemSpilt.setVisibility(View.INVISIBLE);
					}
				}else {
					holder.tvOneWay.setVisibility(View.INVISIBLE);
					holder.vLineDetailItemSpilt.setVisibility(View.INVISIBLE);
				}
			}else {
				holder.tvOneWay.setVisibility(View.INVISIBLE);
				holder.vLineDetailItemSpilt.setVisibility(View.INVISIBLE);
			}
		}
		
		private void ensureRealDataLinearLayout(ViewHolder holder) {
			// Real-time rows appear only for non-subway lines in a city whose user setting reports
			// coordinate support.
			boolean isShow = !mBusline.isSubway() 
					&& isCityHasCoor();
			holder.rlOnTheWayCar.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
		
		private boolean isCityHasCoor() {
			return AbbusApplication.getInstance().getCityManager()
					.isUserSetCityHasCoor();
		}

		
		protected void ensureStationCircleAndDividerView(ViewHolder holder,int position,final Station station) {
			// The first-row check comes first, so a single-station line shows the layout for the
			// first row.
			if (position == 0) {
				holder.vLeftLine1.setVisibility(View.INVISIBLE);
				holder.vLeftLine2.setVisibility(View.VISIBLE);
				holder.vLeftLine3.setVisibility(View.VISIBLE);
				
			} else if (position == mBusline.stationList.size() - 1) {
				holder.vLeftLine1.setVisibility(View.VISIBLE);
				holder.vLeftLine2.setVisibility(View.INVISIBLE);
				holder.vLeftLine3.setVisibility(View.INVISIBLE);
			} else {
				holder.vLeftLine1.setVisibility(View.VISIBLE);
				holder.vLeftLine2.setVisibility(View.VISIBLE);
				holder.vLeftLine3.setVisibility(View.VISIBLE);
			}
		}
		
		protected void ensureArriveRealDataView(final int position,final ViewHolder holder,final Station station) {
			// Only ever sets the pause flag to true; the icon below then shows if any buses are
			// paused at this station.
			setOnTheWayStationData(station, false);
			holder.ivRealArriveCar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					popupBusOnLineWindow(false, position,station.mBusPauseList,holder.ivRealArriveCar);
				}
			});
			if (station.isShowOnPauseCar()){
				holder.ivRealArriveCar.setVisibility(View.VISIBLE);
			}else{
				holder.ivRealArriveCar.setVisibility(View.GONE);
			}
		}
		
		/**
		 * This row's gap shows buses on the way to the next station, taken from that station's
		 * on-way list.
		 */
		protected void ensureOnTheWayRealDataView(final int position,final ViewHolder holder,final Station nextStation) {
			if (nextStation != null){
				setOnTheWayStationData(nextStation, true);
				holder.ivOnTheWayCar.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						popupBusOnLineWindow(true, position, nextStation.mBusOnWayList,holder.ivOnTheWayCar);
					}
				});
				if (nextStation.isShowOnTheWayCar()){
					holder.ivOnTheWayCar.setVisibility(View.VISIBLE);
				}else{
					holder.ivOnTheWayCar.setVisibility(View.GONE);
				}
			}else{
				holder.ivOnTheWayCar.setVisibility(View.GONE);
			}
		}
		
		/**
		 * Raises a display flag when the matching list is non-empty. No code in this adapter sets
		 * these flags back to false.
		 */
		protected void setOnTheWayStationData(Station station,boolean isOnTheWay) {
			if (isOnTheWay && station.mBusOnWayList.size() > 0){
				station.setShowOnTheWayCar(true);
			}else if (!isOnTheWay && station.mBusPauseList.size() > 0){
				station.setShowOnPauseCar(true);
			}
		}
		
		private void popupBusOnLineWindow(boolean isOneTheWay,int position,List<BusOnLine> busList,View referenceView) {
			//点击班车实时
			UMengStatisticalUtil.onEvent(mActivity, "EVNET_ID_LINE_DETAIL_SEE_BUS_ON_LINE_COUNT");
			
			int[] referenceViewXY = new int[2];
			referenceView.getLocationInWindow(referenceViewXY);
			// Compares the icon's window Y with half of the display height plus the status bar
			// height. With 1920 and 60 the midpoint is 990, so an icon at 1200 gives 210, and the
			// list scrolls so that position - 2 is at the top.
			int heightDifference = referenceViewXY[1] - (Device.getDisplayHeight() + Device.getStatusBarHeight(mActivity))/2;
			if (heightDifference > 0){
				ListView listView = (ListView)mRootView.findViewById(R.id.list_view);
				// Rows 0 and 1 are not scrolled, since position - 2 would be negative.
				if (position - 2 >= 0){
					listView.setSelection(position - 2);
				}
			}
			
			View popupView = null;
			// Non-official screens get a scrollable list of every bus. Official screens show one
			// view built from the count and the first bus, through setRealCarTvText.
			if(!mActivity.isOfficial()){
				popupView = LayoutInflater.from(mActivity).inflate(
						R.layout.popupwindow_realdata_in_line_detail, null);
				ListView attentionStationRealDataLv = (ListView)popupView.findViewById(R.id.attentionStationRealDataLv);
				RealDataAdapter realDataAdapter = new RealDataAdapter();
				realDataAdapter.setAdapterData(busList);
				attentionStationRealDataLv.setAdapter(realDataAdapter);
			}else if (busList.size() > 0){
				popupView = setRealCarTvText(isOneTheWay, busList.size(), position, busList.get(0));
			}
			final PopupWindow popupWindow = new PopupWindow(popupView, 
					LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,true);
			// Kept so the activity can reach the most recent popup through getPopupWindow.
			mPopupWindow = popupWindow;
			
			popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// Anchored below the tapped icon, shifted 5dp left.
			popupWindow.showAsDropDown(referenceView,-UIUtils.dpi2px(mActivity, 5),0);
		}
		
		public PopupWindow getPopupWindow() {
			return this.mPopupWindow;
		}
		
		/**
		 * Returns an empty TextView here; the arguments are unused at this level.
		 */
		protected TextView setRealCarTvText(boolean isOneTheWay, int carSize, int carPosition, BusOnLine bus) {
			return new TextView(mActivity);
		}
		
		/**
		 * Turns an arrival time into whole minutes from now, rounded toward zero, with a result of
		 * 0 raised to 1. For example, 30 seconds ahead gives "1分钟", and 150 seconds ahead gives
		 * "2分钟". An empty input gives "".
		 */
		protected String getTime(String arrivalTime) {
			String arrivalTimeStr = "";
			if (TextUtils.isEmpty(arrivalTime)) {
				arrivalTimeStr = "";
			} else {
				long minutes = (DateUtil.getTimeMillis(arrivalTime) - System
						.currentTimeMillis()) / (1000 * 60);
				if (minutes == 0) {
					minutes = 1;
				}
				arrivalTimeStr = new StringBuilder(String.valueOf(minutes))
						.append("分钟").toString();
			}
			return arrivalTimeStr;
		}
		
		/**
		 * Builds "网友分享N：" plus a status and a report age. Text between "##" pairs is colored, with
		 * one span per pair in order. For example, row 0, 1.2 km to go and a report 3 minutes old
		 * gives "网友分享1：距下站##1.2##公里 | ##3##分钟前" with two spans.
		 */
		private CharSequence getRealDataShowMsg(int position,BusOnLine bus) {
			String head = "网友分享"+(position+1)+"：";
			String arriveHead = "已到站";
			String distanceHead = "距下站";
			String runningHead = "正在开往下一站";
			String rightNow = "刚刚";
			String minuteAgo = "分钟前";
			String divider = " | ";
			String token = "##";
			
			String distance = bus.distanceDesc(bus.getNextStationDistince());
			long time = bus.getReportTimeDesc(bus.getGpsupdateTime());
			StringBuilder sb = new StringBuilder();
			List<ForegroundColorSpan> colorSpanList = new ArrayList<ForegroundColorSpan>();
			sb.append(head);
			if(bus.isArrive()) {
				// 已到站 
				sb.append(arriveHead);
			}else if(!"0".equals(distance)) {
				// 距离下一站**公里
				sb.append(distanceHead + token + distance + token + "公里");
				colorSpanList.add(new ForegroundColorSpan(0xffdda057));
			}else {
				// 正在开往下一站
				sb.append(runningHead);
			}
			
			if(time <= 0) {
				// 刚刚上报过实时公交
				sb.append(divider + rightNow);
			}else {
				sb.append(divider + token +time+ token + minuteAgo);
				colorSpanList.add(new ForegroundColorSpan(0xffdda057));
			} 
			return UIUtils.colorToText(sb.toString(), colorSpanList, token);
		}
		
		/**
		 * Caches the row's child views once per inflated row. The attention views are looked up
		 * inside llStationAttention, so they must be nested in that layout.
		 */
		class ViewHolder {
			View vLeftLine1;
			View vLeftLine2;
			View vLeftLine3;
			TextView tvItemIndex;
			ImageView ivRealArriveCar;
			ImageView ivTransferStartOrEndIcon;
			LinearLayout llItemPanelRight;
			LinearLayout llStationPanel;
			TextView tvStationName;
			View vLineDetailItemSpilt;
			TextView tvOneWay;
			//下面
			View vItemPanalVerticalLine;
			WrapLinearLayout llSubwayMarkContainer;
			ImageView ivIconSubway;
			
			//实时公交
			RelativeLayout rlOnTheWayCar;
			ImageView ivOnTheWayCar;
			
			LinearLayout llStationAttention; 
			TextView tvAttentionRealCar; 
			LinearLayout llStationAttentionTop; 
			View vAttentionSpilt;
			TextView tvAttention;
			
			View tvIsAttention;
			ImageView ivAttentionPerson;
			LinearLayout llSubwayContainer;
			
			public ViewHolder(View convertView) {
				vLeftLine1 = convertView.findViewById(R.id.intervalVerticalDivider1);
				vLeftLine2 = convertView.findViewById(R.id.intervalVerticalDivider2);
				vLeftLine3 = convertView.findViewById(R.id.intervalVerticalDivider3);
				tvItemIndex = (TextView) convertView
						.findViewById(R.id.list_item_index);
				ivRealArriveCar = (ImageView) convertView.findViewById(R.id.arriveRealDataIv);
				ivTransferStartOrEndIcon = (ImageView) convertView.findViewById(R.id.iv_circle_transfer_start);
				llItemPanelRight = (LinearLayout) convertView.findViewById(R.id.ll_line_detail_item_top_right);
				llStationPanel = (LinearLayout) convertView.findViewById(R.id.stationLl);
				tvStationName = (TextView) convertView.findViewById(R.id.list_item_content);
				vLineDetailItemSpilt = convertView.findViewById(R.id.v_line_detail_item_split);
				tvOneWay = (TextView) convertView.findViewById(R.id.tv_is_oneway);
				
				//下面
				vItemPanalVerticalLine = convertView.findViewById(R.id.item_panal_horizel_line);
				llSubwayMarkContainer = (WrapLinearLayout) convertView.findViewById(R.id.item_panal_subway);
				ivIconSubway = (ImageView) convertView.findViewById(R.id.iv_subway);
				
				//实时公交
				rlOnTheWayCar = (RelativeLayout) convertView.findViewById(R.id.rl_real_car);
				ivOnTheWayCar = (ImageView) convertView.findViewById(R.id.onTheWayRealDataIv);
				
				llStationAttention = (LinearLayout) convertView.findViewById(R.id.ll_station_attention); 
				tvAttentionRealCar = (TextView) llStationAttention.findViewById(R.id.tv_attention_real_car); 
				llStationAttentionTop = (LinearLayout) llStationAttention.findViewById(R.id.ll_station_attention_top); 
				vAttentionSpilt = llStationAttention.findViewById(R.id.v_attention_spilt);
				tvAttention = (TextView) llStationAttention.findViewById(R.id.tv_attention);
				
				tvIsAttention = convertView.findViewById(R.id.tv_is_attention);
				ivAttentionPerson = (ImageView) convertView.findViewById(R.id.iv_attention_person);
				llSubwayContainer = (LinearLayout)convertView.findViewById(R.id.ll_subway_container);
			}
		}
		
		/**
		 * Popup list of buses. setAdapterData copies the given references into its own list, so
		 * later changes to the caller's list do not show here.
		 */
		private class RealDataAdapter extends BaseAdapter {
			
			private List<BusOnLine> busList;
			
			public RealDataAdapter() {
				busList = new ArrayList<BusOnLine>();
			}
			
			public void setAdapterData(List<BusOnLine> mBusList) {
				busList.clear();
				busList.addAll(mBusList);
			}
			
			@Override
			public int getCount() {
				return busList.size();
			}

			@Override
			public Object getItem(int position) {
				return busList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null){
					convertView = LayoutInflater.from(mActivity).inflate(R.layout.list_item_realdata_in_line_detail, null);
				}
				BusOnLine bus = (BusOnLine)getItem(position);
				TextView realdataTv = (TextView) convertView.findViewById(R.id.realdataTv);
				realdataTv.setText(getRealDataShowMsg(position, bus));
				View dividerView = convertView.findViewById(R.id.dividerView);
				// Hides the divider under the final row only.
				if (position == busList.size() - 1){
					dividerView.setVisibility(View.GONE);
				}else{
					dividerView.setVisibility(View.VISIBLE);
				}
				return convertView;
			}
		}
}
