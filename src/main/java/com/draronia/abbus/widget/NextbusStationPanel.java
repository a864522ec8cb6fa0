/*
 * Lays out a vertical column of station-name labels, one per station, spaced by getCenterYDIP
 * through CenterPointVPanel. The target station is drawn white on blue, and every other station
 * black on transparent. Tapping a non-target label broadcasts an "ACTION_CHANGE_TARGET_STATION"
 * intent carrying that station; the panel's highlight itself stays unchanged.
 */
package com.draronia.abbus.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draronia.abbus.bus.R;
import com.draronia.abbus.station.Station;
import com.draronia.abbus.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class NextbusStationPanel extends CenterPointVPanel {

	/**
	 * Label width in dp used by reCreateAllViews.
	 */
	public static final int StationNodeView_WIDTH_DIP = 80;
	public static final int INIT_OFFSET_DIP = 40;

	private List<Station> mStations = new ArrayList<Station>();
	private Station mTargetStation;

	public NextbusStationPanel(Context context, List<Station> stations, Station targetStation) {
		super(context);
		mStations = stations;
		mTargetStation = targetStation;
	}

	@Override
	protected View getView(int index) {
		Station station = mStations.get(index);
		StationNodeView child = new StationNodeView(getContext(), station);
		return child;
	}

	@Override
	protected int getCount() {
		return mStations.size();
	}

	/**
	 * Drops every child and adds one label per station, 80 dp wide with wrapped height.
	 */
	public void reCreateAllViews() {
		removeAllViews();
		for (int index = 0; index < getCount(); index++) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(UIUtils.dpi2px(getContext(),
					StationNodeView_WIDTH_DIP),
					LinearLayout.LayoutParams.WRAP_CONTENT);
			addView(getView(index), lp);
		}
	}

	/**
	 * Returns the first label whose station has the same name, or null. Casts every child to
	 * StationNodeView.
	 */
	protected StationNodeView getChildByStatoin(Station station) {
		for (int i = 0; i < getChildCount(); i++) {
			StationNodeView view = (StationNodeView) getChildAt(i);
			if (isEquealStation(view.getStatoin(), station)) {
				return view;
			}
		}
		return null;
	}

	/**
	 * Stations match by name alone; a null on either side gives false.
	 */
	private boolean isEquealStation(Station s1, Station s2) {
		return s1 != null && s2 != null ? s1.mStationName.equals(s2.mStationName) : false;
	}

	@Override
	protected int getCenterYDIP(int index) {
		// 40 dp plus index times 150 dp, converted to pixels. This equals NextbusCarsPanel's
		// centre for slot 2·index (40 + 2·index·75 dp), so each station lines up with its
		// paused-bus slot.
		int y = UIUtils.dpi2px(getContext(), NextbusStationPanel.INIT_OFFSET_DIP)
				+ UIUtils.dpi2px(getContext(), index * getViewCenterIntervalPX());
		Log.d("temp7", "index = " + index + ",y = " + y);
		return y;
	}

	@Override
	protected int getViewCenterIntervalPX() {
		return 150;
	}

	private class StationNodeView extends TextView {
		private Station mStation;

		public StationNodeView(Context context, Station station) {
			super(context);
			mStation = station;
			init();
		}

		private void init() {
			setSingleLine(true);
			setEllipsize(TextUtils.TruncateAt.END);
			setText(mStation.mStationName);
			int left = UIUtils.dpi2px(getContext(), 5);
			int top = UIUtils.dpi2px(getContext(), 5);
			int right = UIUtils.dpi2px(getContext(), 5);
			int bottom = UIUtils.dpi2px(getContext(), 5);
			setPadding(left, top, right, bottom);
			setGravity(Gravity.CENTER);
			if (isEquealStation(mStation, mTargetStation)) {
				setTargetViewAttr();
			} else {
				setNormalViewAttr();
			}
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the current target does nothing.
					if (!isEquealStation(mStation, mTargetStation)) {
						Intent intent = new Intent("ACTION_CHANGE_TARGET_STATION");
						intent.putExtra("EXTRA_STATION", mStation);
						getContext().sendBroadcast(intent);
					}
				}

				@SuppressWarnings("unused")
				private void changeTargetStationViewAttr() {
					StationNodeView oldTargetStationView = getChildByStatoin(mTargetStation);
					oldTargetStationView.setNormalViewAttr();
					setTargetViewAttr();
				}
			});
		}

		public void setNormalViewAttr() {
			setBackgroundResource(R.drawable.bg_transparent);
			setTextColor(Color.BLACK);
		}

		public void setTargetViewAttr() {
			setBackgroundResource(R.drawable.bg_blue);
			setTextColor(Color.WHITE);
		}

		public Station getStatoin() {
			return mStation;
		}

	}

}
