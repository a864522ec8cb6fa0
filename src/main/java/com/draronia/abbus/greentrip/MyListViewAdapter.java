/*
 * Shows the trips of one UserTravelResultList as rows of start station, end station, distance and
 * carbon value. It uses the ViewHolder pattern: a new row is inflated once, its four TextViews are
 * stored in its tag, and recycled rows reuse them.
 */
package com.draronia.abbus.greentrip;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draronia.abbus.bus.R;

public class MyListViewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private UserTravelResultList muserTravelResultList;

	/**
	 * Keeps the given list object itself, so every later call reads whatever that list holds at
	 * the time.
	 */
	public MyListViewAdapter(UserTravelResultList userTravelResultList) {
		super();
		muserTravelResultList = userTravelResultList;
	}

	@Override
	public int getCount() {
		// The row count is the size of the loaded userTravelResult list, and getView indexes it with
		// every position below it.
		return muserTravelResultList.userTravelResult.size();
	}

	@Override
	public Object getItem(int arg0) {
		return muserTravelResultList.userTravelResult.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The inflater comes from the parent's context, so the adapter needs no Context when
			// constructed.
			mInflater = LayoutInflater.from(parent.getContext());
			convertView = mInflater.inflate(
					R.layout.greentrip_listview_lowcarbon_item, null);
			holder.startStationTv = (TextView) convertView
					.findViewById(R.id.startStationTv);
			holder.endStationTv = (TextView) convertView
					.findViewById(R.id.endStationTv);
			holder.tripCountTv = (TextView) convertView
					.findViewById(R.id.tripCountTv);
			holder.carbonCountTv = (TextView) convertView
					.findViewById(R.id.carbonCountTv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.startStationTv
				.setText(muserTravelResultList.userTravelResult.get(position).startStation);
		holder.endStationTv
				.setText(muserTravelResultList.userTravelResult.get(position).endStation);
		// Floats become text by concatenating them with an empty string, which uses Java's default
		// float format: 3.5f shows as "3.5".
		holder.tripCountTv.setText(muserTravelResultList.userTravelResult.get(
				position).totalDist
				+ "");
		holder.carbonCountTv.setText(muserTravelResultList.userTravelResult.get(
				position).carbonCap
				+ "");
		return convertView;
	}

	/**
	 * Caches a row's four TextViews in its tag so that findViewById runs only once per inflated
	 * row.
	 */
	final class ViewHolder {
		public TextView startStationTv;
		public TextView endStationTv;
		public TextView tripCountTv;
		public TextView carbonCountTv;
	}
}
