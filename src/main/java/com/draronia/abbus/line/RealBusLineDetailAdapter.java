/*
 * Shows a bus line's stations with live vehicle positions and lets the user follow one station per
 * line, kept in a per-city followed-line list in the database. The constructor loads the followed
 * lines for the current city and decides which station starts as the waiting station: a transfer
 * start station, a followed station, or a fallback. It also decides whether a new follow is
 * allowed. Rendering adds follow controls to each row of the base adapter, and clicks either
 * change the waiting station or insert or delete the followed entry and refresh the list.
 */
package com.draronia.abbus.line;

import android.graphics.Color;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.db.AbbusDbHelper;
import com.draronia.abbus.realdatabus.BusOnLine;
import com.draronia.abbus.realdatabus.RealTimeData;
import com.draronia.abbus.station.Station;
import com.draronia.abbus.types.FocusLine;
import com.draronia.abbus.util.AbBusDialog;
import com.draronia.abbus.util.BusLineNameFormatUtil;
import com.draronia.abbus.util.UIUtils;
import com.draronia.abbus.wherebus.FocusLineProvider;

import java.util.ArrayList;
import java.util.List;

public class RealBusLineDetailAdapter extends BaseLineDetailAdapter {
	/**
	 * Followed lines for the current city, loaded once in the constructor.
	 */
	private List<FocusLine> focusLineList;
	/**
	 * The followed entry whose line name equals this line's name, or null when this line is not
	 * followed.
	 */
	private FocusLine focusLine;
	/**
	 * The station currently marked as followed; the adapter keeps at most one such mark.
	 */
	private Station mAttentionStation;

	private String lineName;
	private int startPosition;
	/**
	 * Computed once in the constructor and then only read by the follow button.
	 */
	private boolean isCanInsert = false;

	/**
	 * Order matters: the followed list must be loaded before initWaitingOrAttention, isCanInsert
	 * and the cancel and alter checks read it.
	 */
	public RealBusLineDetailAdapter(LineDetailActivity activity,
			View rootView, LineList.BusLine busline,
			LineDetailActivity.BundleParam bundleParam) {
		super(activity, rootView, busline, bundleParam);
		lineName = busline.busName;

		getFocusList();
		initWaitingOrAttention();

		// For a transfer the waiting station is the named start station; if it is at index 0 (or
		// not found) the second station is used, so the line needs at least two stations.
		if (mActivity.isFromTransfer()) {
			startPosition = initTransferStartStation();
			setWaitingStation(mBusline.stationList.get(startPosition));
			if (startPosition == 0) {
				setWaitingStation(mBusline.stationList.get(1));
			}
			getWaitingStation().setExpand(true);
		}

		// Up to 10 followed lines are allowed; at exactly 10 a follow is still allowed when this
		// line is already among them.
		if (focusLineList.size() < 10
				|| (focusLineList.size() == 10 && focusLine != null)) {
			isCanInsert = true;
		}

		// A followed station overrides the default waiting station, but never the transfer start.
		if (mAttentionStation != null && !mActivity.isFromTransfer()) {
			setWaitingStation(mAttentionStation);
			mAttentionStation.setExpand(true);
		}

		if (isBusCancel() || isBusAlter()) {
			UIUtils.showLongToast(mActivity, getAlterInfo());
		}
	}

	/**
	 * Returns the index of the first station whose name equals the transfer start station, or 0
	 * when none matches.
	 */
	private Integer initTransferStartStation() {
		for (int i = 0; i < mBusline.stationList.size(); i++) {
			Station startStation = mBusline.stationList.get(i);
			if (startStation.mStationName.equals(bundleParam.getStartStation())) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Gives the cancelled-station message when the followed name is missing, and otherwise the
	 * station-changed message.
	 */
	private String getAlterInfo() {
		return isBusCancel() ? "原候车站已撤销，请重新关注"
				: (isBusAlter() ? "该线路站点已变更，请重新添加关注" : "该线路站点已变更，请重新添加关注");
	}

	public Station getFavStation() {
		return mAttentionStation;
	}

	/**
	 * True when a station has the followed name but its number differs from the stored one, e.g.
	 * stored 5 while the matching station's mNum is 6.
	 */
	private boolean isBusAlter() {
		if (null != focusLine) {
			for (int i = 0; i < mBusline.stationList.size(); i++) {
				Station currentStation = mBusline.stationList.get(i);
				if (currentStation.mStationName.equals(focusLine
						.getFocusStation())
						&& currentStation.mNum != focusLine
								.getFoucusStationNum()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True when no station has the followed name, and also when the station list is empty; the
	 * loop stops at the first match, which makes the result false.
	 */
	private boolean isBusCancel() {
		if (null != focusLine) {
			boolean isContain = true;
			for (int i = 0; i < mBusline.stationList.size(); i++) {
				if (mBusline.stationList.get(i).mStationName.equals(focusLine
						.getFocusStation())) {
					isContain = false;
					break;
				} else {
					isContain = true;
				}
			}
			return isContain;
		}
		return false;
	}

	/**
	 * Reads the city from the settings and fetches that city's followed lines.
	 */
	private void getFocusList() {
		String city = AbbusApplication.getInstance().getSettingsManager()
				.getCity();
		FocusLineProvider fl = new FocusLineProvider();
		focusLineList = fl.getFocusLineList(city);
	}

	/**
	 * Walks station indices and, for each one, the followed lines; the stored station number is
	 * 1-based, so number 5 matches index 4. A name match there marks the station as followed; a
	 * name mismatch makes that index the waiting station instead. A stored number larger than the
	 * station count already fires at index 0 and picks the last station, e.g. number 25 on a
	 * 20-station line gives index 19. Each branch returns, so at most one station is chosen.
	 */
	private void initWaitingOrAttention() {
		for (int i = 0; i < mBusline.stationList.size(); i++) {
			if (focusLineList != null) {
				for (FocusLine line : focusLineList) {
					if (lineName.equals(line.getLineName())) {
						focusLine = line;
					}
					if (lineName.equals(line.getLineName())
							&& i == line.getFoucusStationNum() - 1) {
						// 这里获取关注的线路，作为候车站
						if (mBusline.stationList.get(i).mStationName
								.equals(line.getFocusStation())) {
							mBusline.stationList.get(i).setAttention(true);
							mAttentionStation = mBusline.stationList.get(i);
							return;
						} else {
							// 设置候车站
							setWaitingStation(mBusline.stationList.get(i));
							getWaitingStation().setExpand(true);
							return;
						}
					} else if (lineName.equals(line.getLineName())
							&& line.getFoucusStationNum() > mBusline.stationList
									.size()) {
						// 关注的站序超出线路站数时，以终点站作为候车站
						setWaitingStation(mBusline.stationList.get(mBusline.stationList
								.size() - 1));
						getWaitingStation().setExpand(true);
						return;
					}
				}
			}
		}
	}

	@Override
	protected void ensureStationLinearLayout(final ViewHolder holder,
			final int position, final Station station) {

		holder.llStationPanel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 起点站不响应点击
				if (position != 0) {
					// Clicking any station but the first makes it the only expanded station and
					// the waiting station, then asks the activity for journey reports for that
					// station name, passing 5.
					setWaitingStation(station);
					for (Station s : mBusline.stationList) {
						s.setExpand(false);
					}
					station.setExpand(true);
					notifyDataSetChanged();
					mActivity.getJourneyReportList(station.mStationName, 5);
				}
			}
		});
	}

	/**
	 * Binds the base row first, then reads the ViewHolder the base stored as the view's tag to add
	 * the follow controls.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		Station station = (Station) getItem(position);
		ViewHolder holder = (ViewHolder) convertView.getTag();
		ensureAtentionView(position, holder, station);

		return convertView;
	}

	private void ensureAtentionView(int position, ViewHolder holder,
			Station station) {
		ensureAtentionChildView(position, holder, station);
		ensureChildListener(station, holder.tvAttention, station.mStationName,
				position);
	}

	/**
	 * Binding an expanded row also makes it the waiting station, so which row is expanded decides
	 * the waiting station on every redraw.
	 */
	private void ensureAtentionChildView(int position, ViewHolder holder,
			Station station) {
		if (station.isExpand()) {
			setWaitingStation(station);
			holder.llStationAttentionTop.setVisibility(View.VISIBLE);
		} else {
			holder.llStationAttentionTop.setVisibility(View.GONE);
		}

		holder.tvAttention
				.setText(station.isAttention() ? "取消关注" : "关注此站实时车况");

		holder.tvAttention.setCompoundDrawablesWithIntrinsicBounds(mActivity
				.getResources()
				.getDrawable(
						station.isAttention() ? R.drawable.icon_attention_delete
								: R.drawable.icon_attention_add), null, null,
				null);

		// The small followed badge is hidden on the expanded row, since its panel already shows
		// the follow state.
		if (station.isAttention() && station.isExpand()) {
			holder.tvIsAttention.setVisibility(View.GONE);
		} else {
			holder.tvIsAttention
					.setVisibility(station.isAttention() ? View.VISIBLE
							: View.GONE);
		}

		holder.tvAttentionRealCar.setText(station.mRealCarMsg);
		holder.ivAttentionPerson.setVisibility(station.isExpand() ? View.VISIBLE
				: View.GONE);
	}

	/**
	 * A followed station gets unfollowed at once, while following goes through the confirmation
	 * dialog and is refused when isCanInsert is false.
	 */
	private void ensureChildListener(final Station station,
			final TextView tvAttention, final String stationName,
			final int position) {

		tvAttention.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (station.isAttention()) {
					deleteFocusLine(station, tvAttention, stationName, position);
				} else {
					if (isCanInsert) {
						onCreateDialog(station, tvAttention, stationName,
								position);
					} else {
						UIUtils.showLongToast(mActivity, "不能再关注啦！您已经有10条了");
					}
				}
			}
		});

	}

	/**
	 * Paused vehicles are shown at a station only while a waiting station exists and the station's
	 * pause list is not empty.
	 */
	@Override
	protected void ensureArriveRealDataView(int position, ViewHolder holder,
			Station station) {
		if (getWaitingStation() != null) {
			station.setShowOnPauseCar(station.mBusPauseList.size() > 0);
		} else {
			station.setShowOnPauseCar(false);
		}
		super.ensureArriveRealDataView(position, holder, station);
	}

	/**
	 * With no waiting station or no next station, the flag is cleared on the station at this row's
	 * position instead.
	 */
	@Override
	protected void ensureOnTheWayRealDataView(int position, ViewHolder holder,
			Station nextStation) {
		if (getWaitingStation() != null && nextStation != null) {
			nextStation.setShowOnTheWayCar(nextStation.mBusOnWayList.size() > 0);
		} else {
			mBusline.stationList.get(position).setShowOnTheWayCar(false);
		}
		super.ensureOnTheWayRealDataView(position, holder, nextStation);
	}

	/**
	 * Has no body, so this adapter sets no on-the-way station data here.
	 */
	@Override
	protected void setOnTheWayStationData(Station station,
			boolean isCanShowOnTheWayCar) {
	}

	/*
	 * 在关注中插入一条
	 */
	private void insertFocusLine(Station station, TextView tvAttention,
			String stationName, int position) {
		AbbusDbHelper dbHelper = AbbusApplication.getInstance().getDbHelper();
		String city = AbbusApplication.getInstance().getSettingsManager()
				.getCity();
		FocusLine data = new FocusLine();
		// The stored number is 1-based (position + 1), matching the number - 1 lookup in
		// initWaitingOrAttention.
		data.setFoucusStationNum(position + 1);
		data.setFocusStation(stationName);
		data.setLineName(lineName);
		boolean isInsert = dbHelper.insertFocusLine(data, city);
		if (isInsert) {
			// The old followed station is unmarked only after the insert succeeds, so one station
			// stays marked.
			if (mAttentionStation != null)
				mAttentionStation.setAttention(false);
			mAttentionStation = station;
			station.setAttention(true);
			notifyDataSetChanged();
		}
	}

	/*
	 * 删除一个关注的公交站点
	 */
	private void deleteFocusLine(Station station, final TextView tvAttention,
			String stationName, int position) {
		// Builds the entry from the number, station name and line name and clears the mark only if
		// the database reports a deletion.
		AbbusDbHelper dbHelper = AbbusApplication.getInstance().getDbHelper();
		FocusLine data = new FocusLine();
		data.setFoucusStationNum(position);
		data.setFocusStation(stationName);
		data.setLineName(lineName);
		boolean isDelete = dbHelper.deleteFocusLine(data);
		if (isDelete) {
			station.setAttention(false);
			notifyDataSetChanged();
		}
	}

	/*
	 * 这是关注实时车况显示的提醒
	 */
	public AbBusDialog onCreateDialog(Station station,
			final TextView tvAttention, final String stationName,
			final int position) {
		// The button set as positive carries the cancel label and only dismisses; the negative
		// button carries the confirm label and inserts before dismissing.
		AbBusDialog dialog = new AbBusDialog(mActivity);
		dialog.setTitle("关注实时车况");
		dialog.setMessageLayout(getLinearLayout(station));
		dialog.setPositiveButton("取消", new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton("确定", new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				insertFocusLine(station, tvAttention, stationName, position);
				dialog.dismiss();
			}
		});
		return dialog;

	}

	/*
	 * 关注
	 */
	private View getLinearLayout(Station station) {
		// Inflates the confirmation body and fills it with the station name, the formatted line
		// name and the "heading to" end of the line.
		View view = LayoutInflater.from(mActivity).inflate(
				R.layout.dialog_line_detail_content_attention, null);
		TextView tvLineName = (TextView) view
				.findViewById(R.id.tv_message_line_name);
		TextView tvDirect = (TextView) view
				.findViewById(R.id.tv_message_direct);
		TextView tvAttenStation = (TextView) view
				.findViewById(R.id.tv_message_attention);
		tvAttenStation.setText(station.mStationName);
		tvLineName.setText(BusLineNameFormatUtil.getLineName(lineName));
		tvDirect.setText("开往" + BusLineNameFormatUtil.getEnd(lineName));
		return view;
	}

	/**
	 * Builds the popup text for vehicles relative to the waiting station; start is the vehicle's
	 * station index and end is the waiting station's index.
	 */
	@Override
	protected TextView setRealCarTvText(boolean isOneTheWayCar, int carSize,
			int start, BusOnLine busOnLine) {
		StringBuilder sb = new StringBuilder();
		TextView screenText = new TextView(mActivity);
		final String splitString = "##";
		List<ForegroundColorSpan> foregroundColorSpans = new ArrayList<ForegroundColorSpan>();
		screenText.setTextColor(Color.WHITE);
		screenText.setTextSize(15);
		// indexOf gives -1 when there is no waiting station, so neither branch sets text and only
		// the background and padding are applied.
		int end = mBusline.stationList.indexOf(getWaitingStation());

		// The station count sits between "##" markers, the split string passed to colorToText with
		// one colored span. For start 3 and end 7 with 2 vehicles this builds "##4站## 后到达 (2辆 )",
		// plus the arrival time when one is given.
		if (end > start) {
			int size = end - start;
			sb.append(splitString + size + "站" + splitString);
			foregroundColorSpans
					.add(new ForegroundColorSpan(Color.rgb(221, 160,
							87)));
			sb.append(" 后到达");
			if (carSize > 1) {
				sb.append(" (" + carSize + "辆 )");
			}
			if (!TextUtils.isEmpty(busOnLine.getArrivalTime())) {
				sb.append(" | ").append(getTime(busOnLine.getArrivalTime()));
			}

			screenText.setText(UIUtils.colorToText(sb.toString(),
					foregroundColorSpans, splitString));
		}

		// At the waiting station the count is added only for more than one vehicle and not for
		// on-the-way vehicles; a vehicle past the waiting station gets no text.
		if (end == start) {
			if (carSize > 1 && !isOneTheWayCar) {
				screenText.setText("已到站(" + carSize + "辆)");
			} else {
				screenText.setText("已到站");
			}

		}
		screenText
				.setBackgroundResource(R.drawable.bg_popup_window_realdata_in_line_detail);
		screenText.setPadding(UIUtils.dpi2px(mActivity, 15),
				UIUtils.dpi2px(mActivity, 13), UIUtils.dpi2px(mActivity, 15),
				UIUtils.dpi2px(mActivity, 10));
		return screenText;
	}

	/**
	 * Summarises only the first vehicle in the list; with an empty list the plain default message
	 * is returned without spans.
	 */
	public CharSequence getRealDataShowMsg(RealTimeData realTimeData) {
		CharSequence realMsg = "暂无最近车辆位置";
		StringBuilder sb = new StringBuilder();
		List<ForegroundColorSpan> foregroundColorSpans = new ArrayList<ForegroundColorSpan>();
		final String splitString = "##";
		if (!realTimeData.mBusOnLineList.isEmpty()) {
			int targetStationNo = realTimeData.mBusOnLineList.get(0)
					.getDistanceTargetStationNo();
			// Arrived at zero stations away reads as arrived, while a negative count reads as no
			// nearby vehicle.
			if (realTimeData.mBusOnLineList.get(0).isArrive()
					&& targetStationNo == 0) {
				sb.append("已到站");
			} else if (targetStationNo < 0) {
				sb.append(realMsg);
			} else {
				// Each "##"-wrapped part gets its own red span, so with a count of 3 and an
				// arrival time there are two parts and two spans.
				if (targetStationNo >= 1) {
					sb.append("车辆最快");
					sb.append(splitString
							+ realTimeData.mBusOnLineList.get(0)
									.getDistanceTargetStationNo() + "站"
							+ splitString + " 后到达");
					foregroundColorSpans.add(new ForegroundColorSpan(
							Color.RED));
					if (!TextUtils.isEmpty(realTimeData.mBusOnLineList.get(0)
							.getArrivalTime())) {
						sb.append(", 约"
								+ splitString
								+ getTime(realTimeData.mBusOnLineList.get(0)
										.getArrivalTime()) + splitString);
						foregroundColorSpans.add(new ForegroundColorSpan(
								Color.RED));
					}
				} else if (realTimeData.mBusOnLineList.get(0)
						.getNextStationDistince() > 0) {
					// At zero stations away and not yet arrived, the distance to the next station
					// decides: above 0 means arriving soon, 0 or less means arrived.
					sb.append("即将到站");
				} else if (realTimeData.mBusOnLineList.get(0)
						.getNextStationDistince() <= 0) {
					sb.append("已到站");
				} else {
					sb.append(realMsg);
				}
			}
			return realMsg = UIUtils.colorToText(sb.toString(),
					foregroundColorSpans, splitString);
		} else {
			return realMsg;
		}
	}
}
