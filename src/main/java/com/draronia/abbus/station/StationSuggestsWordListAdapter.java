/*
 * Lists suggested-word strings for station search, showing the first mNum rows with a history icon
 * and the rest with a search icon. Each row shows a name, an optional "-type" suffix and a
 * line-info text that is visible only in online mode, all parsed from the entry string by
 * BusLineNameFormatUtil. setData swaps in the list and settings without notifying observers, so
 * the caller must call notifyDataSetChanged afterwards.
 */
package com.draronia.abbus.station;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draronia.abbus.bus.R;
import com.draronia.abbus.util.BusLineNameFormatUtil;
import com.draronia.abbus.util.UIUtils;

import java.util.ArrayList;

class StationSuggestsWordListAdapter extends BaseAdapter {

	private ArrayList<String> mStationSuggestsWordList;
	private Context mContext;
	private boolean mIsOnline;
	/**
	 * Count of leading history entries; with mNum = 2, rows 0 and 1 get the history icon and row 2
	 * onward the search icon.
	 */
	private int mNum = 0;

	public StationSuggestsWordListAdapter(Context context, ArrayList<String> stationSuggestsWordList) {
		mContext = context;
		// Keeps the given list reference rather than a copy, so later changes to that list show up
		// on the next refresh.
		mStationSuggestsWordList = stationSuggestsWordList;
	}

	@Override
	public int getCount() {
		return mStationSuggestsWordList.size();
	}

	@Override
	public Object getItem(int position) {
		return mStationSuggestsWordList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an id is stable only as long as the list order stays the same.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = parent.getContext();

		if (convertView == null) {
			LayoutInflater mInflater = LayoutInflater.from(context);
			// Rows are inflated only when there is no recycled view; every field below is set
			// again each time, so recycled rows carry no old state.
			convertView = mInflater.inflate(R.layout.list_item_searchhistory, parent, false);
		}

		ImageView ivFlagView = (ImageView) convertView.findViewById(R.id.ivFlagView);
		if (position < mNum) {
			ivFlagView.setBackgroundResource(R.drawable.icon_history);
		} else {
			ivFlagView.setBackgroundResource(R.drawable.icon_search);
		}
		TextView stationNameTv = (TextView) convertView.findViewById(R.id.tvLineName);
		stationNameTv.setText(BusLineNameFormatUtil.getStationName(mStationSuggestsWordList.get(position)));

		TextView tvLineType = (TextView) convertView.findViewById(R.id.tvLineType);
		// The suffix appears only for station entries with a non-empty type name, for example type
		// "X" giving "-X"; otherwise the text is cleared so a recycled row does not keep an old
		// suffix.
		if (BusLineNameFormatUtil.isStaiton(mStationSuggestsWordList.get(position))
				&& !TextUtils.isEmpty(BusLineNameFormatUtil.getTypeName(mStationSuggestsWordList.get(position)))) {
			tvLineType.setText("-" + BusLineNameFormatUtil.getTypeName(mStationSuggestsWordList.get(position)));
		} else {
			tvLineType.setText("");
		}
		TextView stationlineInfoTv = (TextView) convertView.findViewById(R.id.tvLineStation);
		if (mIsOnline) {
			stationlineInfoTv.setVisibility(View.VISIBLE);
		} else {
			stationlineInfoTv.setVisibility(View.GONE);
		}
		stationlineInfoTv.setText(BusLineNameFormatUtil.getStationLineName(mStationSuggestsWordList.get(position)));

		UIUtils.setListItemBackgroundWhite(context, convertView);
		// The row's tag holds its entry string, so click handlers can read the entry from the
		// view.
		convertView.setTag(getItem(position));
		return convertView;
	}

	public void setData(ArrayList<String> data, int num, boolean isOnline) {
		mStationSuggestsWordList = data;
		this.mNum = num;
		this.mIsOnline = isOnline;
	}
}
