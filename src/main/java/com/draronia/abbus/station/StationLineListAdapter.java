/*
 * Builds the list rows for one station's lines. Each row shows the line name, its endpoints in the
 * searched direction, the next stop, first and last times, and a real-time arrival panel. The
 * adapter reads the Station's own stationInfoList, so any change to a LineListNode shows up on the
 * next redraw. Tapping a row opens line details, or shows the offline-download prompt when offline
 * data for the city is missing. Tapping the direction icon flips that node's direction, clears its
 * real-time data and redraws the row, and online non-subway lines then ask the hosting
 * StationDetailActivity to fetch journey data for that position.
 */
package com.draronia.abbus.station;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draronia.abbus.app.AbbusSettings;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.line.LineDetailActivity;
import com.draronia.abbus.realdatabus.BusOnLine;
import com.draronia.abbus.realdatabus.RealTimeData;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.widget.MyLinearLayout;
import com.draronia.common.widget.SingleLineTextView;

import java.util.ArrayList;
import java.util.List;

class StationLineListAdapter extends BaseAdapter {
	/**
	 * The same list object as station.stationInfoList, not a copy, so row count and contents
	 * follow that list.
	 */
	private ArrayList<LineListNode> mStationInfoList;
	private Activity mActivity;
	private Station mStation;
	/**
	 * Built into view tags so that rows on different pages get different tag strings.
	 */
	private int mPageIndex = 0;

	public StationLineListAdapter(Activity activity, Station station,
			int pageIndex) {
		mActivity = activity;
		mStation = station;
		mStationInfoList = mStation.stationInfoList;
		mPageIndex = pageIndex;
	}

	@Override
	public int getCount() {
		return mStationInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mStationInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled views are reused as they are, so every ensure method below must rewrite all
		// text, visibility, tags and listeners, or content from the previous row would show
		// through.
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.list_item_index, parent, false);
		}
		final LineListNode info = (LineListNode) getItem(position);
		ensureLineView(convertView, info);
		ensureRealDataPanel(position, convertView, info);
		// The row's tag is its LineListNode.
		convertView.setTag(getItem(position));
		return convertView;
	}
	private void ensureLineView(View convertView, LineListNode info) {
		ensureLineLl(convertView, info);
		ensureLineDetailView(convertView, info);
		ensureNextStationTv(convertView, info);
		ensureFirAndLastTime(convertView, info);

	}
	private void ensureLineLl(View convertView,final LineListNode info) {
		MyLinearLayout passLineLl = (MyLinearLayout) convertView
				.findViewById(R.id.passLineLl);
		passLineLl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The offline check runs on each tap, not when the row is bound, so it follows the
				// current search mode.
				if (AbbusApplication.getInstance().getSearchModeManager()
						.isOfflineAndCurrrentCityNoData(mActivity)) {
					UIUtils.showPromptDownloadAndSwitchSearchModeDialog(mActivity);
				} else {
				 String lineName = null;
				 // The display name puts the endpoints in the searched order: for name "12", start
				 // "A" and end "B", flag 0 gives "12(A-B)" and any other flag gives "12(B-A)".
				 if(info.getSearchLineDirectionFlag() == 0){
					  lineName = new StringBuilder(String.valueOf(info.getLineNameNoDirection())).append("(").append(info.getStart()).append("-").append(info.getEnd()).append(")").toString();
				 }else{
					 lineName = new StringBuilder(String.valueOf(info.getLineNameNoDirection())).append("(").append(info.getEnd()).append("-").append(info.getStart()).append(")").toString();
				 }
				gotoLineDetailAtivity(lineName);
				}
			}
		});

	}
	private void ensureLineDetailView(View convertView,final LineListNode info) {
		TextView lineTv = (TextView) convertView.findViewById(R.id.lineTv);
		lineTv.setText(info.getLineNameNoDirection());

		TextView startTv = (TextView) convertView.findViewById(R.id.startTv);
		// The start and end labels swap with the direction flag; only the value from getStart is
		// shortened by subText, whichever label it lands in.
		startTv.setText(info.getSearchLineDirectionFlag() == 0 ? subText(info
				.getStart()) : info.getEnd());

		TextView endTv = (TextView) convertView.findViewById(R.id.endTv);
		endTv.setText(info.getSearchLineDirectionFlag() == 0 ? info.getEnd()
				: subText(info.getStart()));

		ImageView directionIv = (ImageView) convertView
				.findViewById(R.id.directionIv);

		if (info.isBothWayLine()) {
			directionIv
					.setImageResource(info.getSearchLineDirectionFlag() == 0 ? R.drawable.icon_line_direction_bothway_gps_forward
							: R.drawable.icon_line_direction_bothway_gps_reverse);// 双向
		} else {
			directionIv.setImageResource(R.drawable.icon_line_direction_one_way);// 单向
		}
	}
	/**
	 * Returns "" for null or empty text and keeps text of up to 10 chars unchanged. Longer text is
	 * cut to 10 chars plus "...", so a 12-char name becomes 13 chars.
	 */
	private String subText(String text){
		String str = "";
		if(!TextUtils.isEmpty(text)){
			if(text.length()>10){
				str = new StringBuilder(text.substring(0,10)).append("...").toString();
			}else{
				str = text;
			}
		}
		return str;
	}
	private void ensureNextStationTv(View convertView, LineListNode info) {
		TextView nextStationTv = (TextView) convertView
				.findViewById(R.id.nextStationTv);
		// Assumes the adapter is hosted by a StationDetailActivity; any other Activity throws
		// ClassCastException here.
		String currentStation = ((StationDetailActivity) mActivity)
				.getCurrentStationName();
		nextStationTv.setText(new StringBuilder(mActivity.getString(R.string.next_station)).append(info.getNextStation(currentStation)).toString());
		// The text is always set with the prefix, but the view is hidden when the node has no next
		// station for the current stop.
		nextStationTv
				.setVisibility(TextUtils.isEmpty(info
						.getNextStation(currentStation)) ? View.GONE
						: View.VISIBLE);
	}

	private void ensureFirAndLastTime(View convertView, LineListNode info) {
		TextView startTime = (TextView) convertView
				.findViewById(R.id.start_time);
		TextView endTime = (TextView) convertView.findViewById(R.id.end_time);
		String st = info.getStartTime();
		String et = info.getEndTime();
		// Times show only when both are non-empty; if either is missing, both labels are cleared.
		if(!TextUtils.isEmpty(st)&&!TextUtils.isEmpty(et)){
			startTime.setText(st);
			endTime.setText(et);
		} else {
			startTime.setText("");
			endTime.setText("");
		}
		// Runs after the branch above, so the literal string "null" in both fields replaces the
		// raw "null" text with "--:--" placeholders.
		if ("null".equals(st) && "null".equals(et)) {
			startTime.setText("--:--");
			endTime.setText("--:--");
		}
	}

	private void ensureRealDataPanel(final int position, final View convertView,
			final LineListNode info) {
		// The refresh icon is set up here for every row but is not redrawn by the direction toggle
		// below.
		ensureRealDataViewShow(convertView, info);
		ensureRefreshIv(position, convertView, info);
		ensureRealDataTv(convertView, info);
		ensureDirectionReverseSearchIv(position, convertView, info);

	}

	private void ensureDirectionReverseSearchIv(final int position,
			final View convertView, final LineListNode info) {
		ImageView directionReverseSearchIv = (ImageView) convertView
				.findViewById(R.id.directionReverseSearchIv);
		// The background reflects the current direction, while visibility depends only on whether
		// the line runs both ways.
		int directionBgResId = info.getSearchLineDirectionFlag() == 0 ? R.drawable.bg_button_line_direction_forward_search
				: R.drawable.bg_button_line_direction_reverse_search;
		directionReverseSearchIv.setBackgroundResource(directionBgResId);
		if (info.isBothWayLine()) {
			directionReverseSearchIv.setVisibility(View.VISIBLE);
		} else {
			directionReverseSearchIv.setVisibility(View.GONE);
		}
		directionReverseSearchIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The node is changed before the redraw so that labels, the panel and this icon
				// all read the new direction and the emptied real-time data.
				updateLineListNode(info);
				ensureLineView(convertView, info);
				ensureRealDataViewShow(convertView, info);
				ensureRealDataTv(convertView, info);
				ensureDirectionReverseSearchIv(position, convertView, info);

				if(!info.isSubway()) {
					boolean isOnline = AbbusApplication.getInstance().getSearchModeManager().isOnline();
					if(isOnline) {
						// Before queuing the task, the refresh icon's tag is rebuilt from the
						// node's current search line and page index, in the same format
						// ensureRefreshIv uses.
						View refreshIv = convertView.findViewById(R.id.refreshIv);
						refreshIv.setTag(new StringBuilder().append("viewtag_index").append(mPageIndex).append("viewtag_iamgeview").append(info.getSearchLine()).toString());
						((StationDetailActivity) mActivity)
								.addGetJourneyReportDataTask(position, info);
					}
				}
			}
		});
	}

	private void ensureRealDataTv(final View convertView,
			final LineListNode info) {
		SingleLineTextView realDataTv = (SingleLineTextView) convertView
				.findViewById(R.id.realDataTv);
		realDataTv.setRightSpaceWidth(60);
		// The message is only written when at least one bus is reported; otherwise the text is cleared.
		if (info.mRealTimeData.mBusOnLineList.size() > 0) {
			realDataTv.setTextColor(Color.BLACK);
			realDataTv.setText(getRealDataShowMsg(info));
		} else {
			realDataTv.setText("");
		}
	}

	private void ensureRefreshIv(final int position, final View convertView,
			final LineListNode info) {
		ImageView refreshIv = (ImageView) convertView
				.findViewById(R.id.refreshIv);
		refreshIv.setVisibility(View.VISIBLE);
		// For page 1 and search line "X", the tag is "viewtag_index1viewtag_iamgeviewX".
		refreshIv.setTag(new StringBuilder().append("viewtag_index").append(mPageIndex).append("viewtag_iamgeview").append(info.getSearchLine()).toString());
		refreshIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((StationDetailActivity) mActivity).addGetJourneyReportDataTask(position, info);
			}
		});
	}

	private void ensureRealDataViewShow(View convertView, LineListNode info) {
		LinearLayout realDataPanel = (LinearLayout) convertView
				.findViewById(R.id.realDataPanel);
		// The panel's tag follows the same format as the refresh icon's, with
		// "viewtag_linearlayout" as the middle part.
		realDataPanel.setTag(new StringBuilder()
				.append("viewtag_index")
				.append(mPageIndex)
				.append("viewtag_linearlayout")
				.append(info.getSearchLine()).toString());
		// Whether the panel shows is decided by the application's RealTimeDataManager for this
		// node.
		boolean isShowRealDataPanel = AbbusApplication.getInstance()
				.getRealTimeDataManager().isShowRealDataPanel(info);
		if (isShowRealDataPanel) {
			realDataPanel.setVisibility(View.VISIBLE);
		} else {
			realDataPanel.setVisibility(View.GONE);
		}
	}

	/**
	 * Toggles 0 to 1 and any other value to 0. The new empty RealTimeData keeps buses from the
	 * previous direction from being shown.
	 */
	protected void updateLineListNode(LineListNode info) {
		if (info.getSearchLineDirectionFlag() == 0) {
			info.setSearchLineDirectionFlag(1);
		} else {
			info.setSearchLineDirectionFlag(0);
		}
		info.mRealTimeData = new RealTimeData();
	}

	/**
	 * Uses the first reported bus. If it is not at the stop (distance not 0, or not arrived), 3
	 * stops gives "##3站##后到达" plus the station, with one red span. Otherwise it gives "刚刚到达" plus
	 * the station. The ## token and span list are passed to UIUtils.colorToText.
	 */
	public CharSequence getRealDataShowMsg(LineListNode info) {
		final String ARRIVE_HEAD = "刚刚到达";
		final String STRING_ZHE = "站";
		final String STRING_HOU = "后";
		final String STRING_DAO_DA = "到达";
		final String SIGN_TOKEN = "##";
		BusOnLine busOnLine = info.mRealTimeData.mBusOnLineList.get(0);
		String distanceTagetStationNo = String.valueOf(busOnLine.getDistanceTargetStationNo());
		StringBuilder builder = new StringBuilder();
		List<ForegroundColorSpan> colorSpanList = new ArrayList<ForegroundColorSpan>();
		if (busOnLine.getDistanceTargetStationNo() != 0
				|| !busOnLine.isArrive()) {
			builder.append(
					new StringBuilder().append(SIGN_TOKEN)
							.append(distanceTagetStationNo)
							.append(STRING_ZHE).append(SIGN_TOKEN)
							.append(STRING_HOU).append(STRING_DAO_DA).toString());
			colorSpanList.add(new ForegroundColorSpan(Color.RED));// 设置距离目标站红色
		} else {
			builder.append(ARRIVE_HEAD);
		}
		builder.append(info.getSearchStation());
		CharSequence fadermationHtmlStr = UIUtils.colorToText(builder.toString(), colorSpanList, SIGN_TOKEN);
		return fadermationHtmlStr;
	}

	private void gotoLineDetailAtivity(String lineName) {
		// Sets a shared static field before launching, so it stays set for later readers.
		AbbusSettings.WEBIO_LOG_VALUSE.LINE_FROM = "statDetail";
		LineDetailActivity.BundleParam param = new LineDetailActivity.BundleParam();
		// The origin code 3 and the formatted name travel to LineDetailActivity in a BundleParam
		// under the key "activity_param".
		param.setComeFrom(3);
		param.setBusLineName(lineName);
		Intent intent = new Intent(mActivity, LineDetailActivity.class);
		intent.putExtra("activity_param", param);
		mActivity.startActivity(intent);
	}

}
