/*
 * Draws a vertical road strip and places bus markers along it, one slot per station and one per
 * gap between neighbouring stations. The overrides of getView, getCount, getCenterYDIP and
 * getViewCenterIntervalPX tell CenterPointVPanel how many markers there are, what each one is and
 * where its centre goes. refillStationAssciatedNextbus hands live bus records out to the stations.
 * refreshRealDataView then shows each marker only when its station holds buses of that marker's
 * kind, and updates its label. Tapping a marker opens a popup that lists that station's buses,
 * ordered by distance to their next station.
 */
package com.draronia.abbus.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draronia.abbus.bus.R;
import com.draronia.abbus.realdatabus.BusOnLine;
import com.draronia.abbus.realdatabus.RealTimeData;
import com.draronia.abbus.station.Station;
import com.draronia.abbus.util.StringUtils;
import com.draronia.abbus.util.UIUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NextbusCarsPanel extends CenterPointVPanel {

	/**
	 * Gap between neighbouring marker centres, returned by getViewCenterIntervalPX; getCenterYDIP
	 * treats it as dp and converts it to pixels.
	 */
	public static final int CAR_INTERVAL_DIP = 75;

	private List<Station> mStations;
	private Bitmap mRoadBitmap;
	private Paint mPaint;
	private Station mTargetStation;

	public NextbusCarsPanel(Context context, List<Station> stations, Station targetStation) {
		super(context);
		mStations = stations;
		mTargetStation = targetStation;
	}
	
	/**
	 * Decodes the road tile once; dispatchDraw reads its size on every draw, so the bitmap must be
	 * set before the first draw.
	 */
	protected void init() {
		super.init();
		mPaint = new Paint();
		mRoadBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_road);
	}

	// Even slots show buses standing at a station, odd slots buses on the way to the next one.
	@Override
	protected View getView(int index) {
		View view = null;
		if (index % 2 == 0) {
			view = new CarView(getContext(), CarView.PAUSE);
		} else {
			view = new CarView(getContext(), CarView.RUNNING);
		}
		// Slots 3 and 4, for example, both map to station 2: the bus heading to it and the bus
		// standing at it.
		int stationIndex = getFuncCarIndex2StationIndex(index);
		view.setTag(mStations.get(stationIndex));
		return view;
	}

	/**
	 * Odd slot i gives i/2+1, the station the bus is driving toward; even slot i gives i/2, the
	 * station it stands at. For example 1→1, 2→1, 3→2, 4→2. Slot 0 gives 0 either way.
	 */
	private int getFuncCarIndex2StationIndex(int index) {
		return index == 0 ? 0 : (index % 2 != 0 ? index / 2 + 1 : index / 2);
	}

	@Override
	protected int getCount() {
		// n stations give n paused slots and n-1 running slots; for example 5 stations give 9
		// slots.
		return mStations.size() * 2 - 1;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Tiles the road bitmap from the top, centred horizontally. The +1 adds a partial tile for
		// the remainder: height 500 with 120-px tiles gives 4+1=5 tiles, covering 600 px.
		int count = getHeight() / mRoadBitmap.getHeight() + 1;
		for (int i = 0; i < count; i++) {
			// The subtraction is halved in int arithmetic before the result becomes float, so an
			// odd difference loses half a pixel.
			float x = (getWidth() - mRoadBitmap.getWidth()) / 2;
			float y = mRoadBitmap.getHeight() * i;
			canvas.drawBitmap(mRoadBitmap, x, y, mPaint);
		}
		// Children are drawn after the road so the markers sit on top of it.
		super.dispatchDraw(canvas);
	}

	/**
	 * Returns pixels: 40 dp plus index times 75 dp. Index 2 gives dp2px(40)+dp2px(150).
	 */
	protected int getCenterYDIP(int index) {
		int y = UIUtils.dpi2px(getContext(), 40)
				+ UIUtils.dpi2px(getContext(), index * getViewCenterIntervalPX());
		Log.d("temp6", "index = " + index + ", y = " + y);
		return y;
	}

	@Override
	protected int getViewCenterIntervalPX() {
		return CAR_INTERVAL_DIP;
	}

	/**
	 * One marker: a vertical image plus a status label. Its type is fixed at construction, and it
	 * stays invisible until showSelf finds buses. It builds its popup lazily and keeps it for
	 * reuse.
	 */
	private class CarView extends LinearLayout {

		public static final int RUNNING = 0;
		public static final int PAUSE = 1;

		private int mCarType;
		private TextView mCarDescView;
		private CarsPopupWindow window;
		private LinearLayout mRootpanel;

		public CarView(Context context, int carType) {
			super(context);
			mCarType = carType;
			init();
			setOnclickListener();
		}

		/**
		 * The station comes from the tag set in getView. INVISIBLE rather than GONE keeps the
		 * marker's space, so the other markers do not shift.
		 */
		public void showSelf() {
			Station station = (Station) getTag();
			if (mCarType == RUNNING) {
				if (station.mBusOnWayList.isEmpty()) {
					setVisibility(View.INVISIBLE);
				} else {
					setVisibility(View.VISIBLE);
				}
			} else if (mCarType == PAUSE) {
				if (station.mBusPauseList.isEmpty()) {
					setVisibility(View.INVISIBLE);
				} else {
					setVisibility(View.VISIBLE);
				}
			}
			mCarDescView.setText(getCarStateDesc(station));
		}

		/**
		 * A running marker reads "途中" and adds the count only for more than one bus, e.g.
		 * "途中(3辆)". A paused marker always reads "到站".
		 */
		private CharSequence getCarStateDesc(Station station) {
			StringBuffer sb = new StringBuffer();
			if (mCarType == RUNNING) {
				sb.append("途中");
				if (station.mBusOnWayList.size() > 1) {
					sb.append("(" + station.mBusOnWayList.size() + "辆)");
				}
			} else if (mCarType == PAUSE) {
				sb.append("到站");
			}
			return sb.toString();
		}

		private void setOnclickListener() {
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Station station = (Station) v.getTag();
					if (station != null) {
						popupCarsList(v);
					}
				}

			});
		}

		/**
		 * The popup and its content panel are created on the first tap only. mRootpanel is
		 * assigned inside getshowChilds, so it exists before reFreshShowingPanel uses it. Every
		 * tap refills the rows from the station's current lists.
		 */
		protected void popupCarsList(View v) {
			if (window == null) {
				window = new CarsPopupWindow(v);
				window.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.ic_bg_popup_window_showcars));
				window.setContentView(getshowChilds());
			}
			reFreshShowingPanel(mRootpanel);
			window.show(0, 0);
		}

		private View getshowChilds() {
			mRootpanel = new LinearLayout(getContext());
			mRootpanel.setOrientation(LinearLayout.VERTICAL);
			mRootpanel.setGravity(Gravity.CENTER_VERTICAL);
			return mRootpanel;
		}

		/**
		 * A null or empty list leaves the panel as it is and rebuilds nothing.
		 */
		private void reFreshShowingPanel(LinearLayout rootPanel) {
			Station station = (Station) getTag();
			List<BusOnLine> buses = getCars(station);
			if (buses != null && buses.size() > 0) {
				// Collections.sort reorders the station's own list in place, so the new order
				// stays in the Station.
				sort(buses);
				fillShowingChildsToPanel(rootPanel, buses);
			}
		}

		private List<BusOnLine> getCars(Station station) {
			return mCarType == RUNNING ? station.mBusOnWayList
					: station.mBusPauseList;
		}

		private void sort(List<BusOnLine> buses) {
			Collections.sort(buses, new CompareBuses());
		}

		/**
		 * Rows are numbered from 1, with a divider only between rows: 3 buses give row, divider,
		 * row, divider, row. removeAllViews first keeps a reopened popup from repeating rows.
		 */
		private void fillShowingChildsToPanel(LinearLayout rootPanel,
				List<BusOnLine> buses) {
			rootPanel.removeAllViews();
			int i = 1;
			for (BusOnLine bus : buses) {
				addItemView(rootPanel, bus, i);
				if (i != buses.size()) {
					addDivder(rootPanel);
				}
				i++;
			}
		}

		private void addItemView(LinearLayout rootPanel, BusOnLine bus, int index) {
			Log.d("temp", rootPanel.getMeasuredWidth() + "," + rootPanel.getWidth());
			
			// 各Panel
			LinearLayout panel = new LinearLayout(getContext());
			WindowManager wm = (WindowManager) getContext().getSystemService(
					Context.WINDOW_SERVICE);
			// Each row is half the display width.
			LinearLayout.LayoutParams lpOfPanle = new LinearLayout.LayoutParams(
					wm.getDefaultDisplay().getWidth() * 1 / 2,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			panel.setGravity(Gravity.CENTER_VERTICAL);
			rootPanel.addView(panel, lpOfPanle);
			// 左
			TextView titletv = new TextView(getContext());
			titletv.setGravity(Gravity.TOP | Gravity.LEFT);
			titletv.setTextColor(Color.BLACK);
			StringBuffer titleSb = new StringBuffer();
			titleSb.append("车辆" + index);
			titletv.setText(titleSb.toString());
			titletv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			LinearLayout.LayoutParams lpOfLeft = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			panel.addView(titletv, lpOfLeft);
			// 右
			MyTextView targetStationView = new MyTextView(getContext());
			targetStationView.setTextColor(Color.BLACK);
			// The bus's text goes through StringUtils.setSpanBetweenTokens with the "##" token and
			// a red span; the second call runs on the result of the first.
			CharSequence info = StringUtils.setSpanBetweenTokens(
					bus.getBusInfoOnlyForTarget(mTargetStation, ""), "##",
					new ForegroundColorSpan(Color.RED));
			info = StringUtils.setSpanBetweenTokens(info, "##",
					new ForegroundColorSpan(Color.RED));
			targetStationView.setText(info);
			targetStationView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			LinearLayout.LayoutParams lpOfTargetStationView = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			panel.addView(targetStationView, lpOfTargetStationView);
		}

		/**
		 * A 1-px-tall line spanning the panel, inset 20 px on each side.
		 */
		private void addDivder(LinearLayout panel) {
			DivderView diverView = new DivderView(getContext());
			diverView.setColor(Color.rgb(0x7f, 0xd0, 0xff));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 1);
			lp.leftMargin = 20;
			lp.rightMargin = 20;
			panel.addView(diverView, lp);
		}

		/**
		 * The marker starts INVISIBLE, and its placeholder label text is replaced the first time
		 * showSelf runs.
		 */
		private void init() {
			// 整体设置为竖排
			setOrientation(LinearLayout.VERTICAL);
			setGravity(Gravity.CENTER_HORIZONTAL);
			setVisibility(View.INVISIBLE);

			// 车辆图片
			ImageView imageView = new ImageView(getContext());
			if (mCarType == RUNNING) {
				imageView.setImageResource(R.drawable.ic_running_car);
			} else if (mCarType == PAUSE) {
				imageView.setImageResource(R.drawable.ic_pause_car);
			}
			LinearLayout.LayoutParams imageViewLp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			addView(imageView, imageViewLp);
			// 车辆文字描述
			mCarDescView = new TextView(getContext());
			if (mCarType == RUNNING) {
				mCarDescView.setTextColor(getResources().getColor(R.color.light_blue));
			} else if (mCarType == PAUSE) {
				mCarDescView.setTextColor(getResources().getColor(R.color.red));
			}
			LinearLayout.LayoutParams carDescViewLP = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			mCarDescView.setText("xxx量车");
			addView(mCarDescView, carDescViewLP);
		}

		/**
		 * Orders buses by ascending getNextStationDistince: 120 comes before 300, and equal
		 * distances compare as 0.
		 */
		private class CompareBuses implements Comparator<BusOnLine> {
			@Override
			public int compare(BusOnLine bus1, BusOnLine bus2) {
				if (bus1.getNextStationDistince() > bus2.getNextStationDistince()) {
					return 1;
				}
				if (bus1.getNextStationDistince() < bus2.getNextStationDistince()) {
					return -1;
				}
				return 0;
			}
		}
	}

	/**
	 * First empties every station. Each bus is then attached to every station whose name and
	 * number both match its next station, except a bus running toward station number 1. Buses that
	 * match no station are removed from busesOnline itself, so the caller's list shrinks. Last,
	 * each station's on-way list is sorted with Station.sort.
	 */
	public static void refillStationAssciatedNextbus(List<Station> stations,
			List<BusOnLine> busesOnline) {
		for (Station station : stations) {
			station.clearAllAssociatedCars();
		}
		// Walks from the end, so remove(i - 1) only shifts elements that have already been
		// visited.
		for (int i = busesOnline.size(); i > 0; i--) {
			BusOnLine bus = busesOnline.get(i - 1);
			boolean isBusOnLine = false;
			for (int j = 0; j < stations.size(); j++) {
				Station station = stations.get(j);
				if (bus.getNextStation().equals(station.mStationName)
						&& bus.getNextStationNo() == station.getNumber()
						&& !(bus.getNextStationNo() == 1 && bus
								.isRunningForNextStation())) {
					station.putBus(bus);
					isBusOnLine = true;
				}
			}
			// Removal happens only after all stations have been checked, so a bus matching several
			// stations is kept.
			if (!isBusOnLine) {
				busesOnline.remove(i - 1);
			}
		}
		for (Station station : stations) {
			station.sort(station.mBusOnWayList);
		}
	}

	/**
	 * Changes data.mBusOnLineList in place. Call it before refreshRealDataView so the markers read
	 * the new station lists.
	 */
	public void refillNextBus(RealTimeData data) {
		refillStationAssciatedNextbus(mStations, data.mBusOnLineList);
	}

	public void refreshRealDataView() {
		setBusVisualAttribute();
	}

	private void setBusVisualAttribute() {
		// Casts each child to CarView, so the panel must hold only markers.
		for (int i = 0; i < getChildCount(); i++) {
			CarView carVIew = (CarView) getChildAt(i);
			carVIew.showSelf();
		}
	}

}
