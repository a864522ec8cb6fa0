/*
 * Backs a list of bus lines in which the first recentCount rows are history entries and the rest
 * are search results. The adapter keeps its own copy of the items; setData replaces that copy and
 * redraws. getView reuses row views through a ViewHolder tag and picks icons per row. History rows
 * get a history icon and, when deletion is allowed, a delete button that removes the line from the
 * database for the current city and from the list. RealDataLineItem carries the number parsed from
 * a line's name and a weight byte that WhereBusSort fills in.
 */
package com.draronia.abbus.wherebus;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.line.LineList;
import com.draronia.common.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class RealDataLineAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Filled with addAll, so later changes to the caller's list do not reach the adapter.
	 */
	private List<RealDataLineItem> mRealDataLineItemList = new ArrayList<RealDataLineItem>();
	/**
	 * Rows with a position below this count are history rows; deleting one lowers it so the split
	 * stays correct for the rows that remain.
	 */
	private int mHistoryCount;
	private boolean isHistoryDeleteAble;

	public RealDataLineAdapter(Context context,
			List<RealDataLineItem> realDataLineItemList, int recentCount) {
		super();
		mContext = context;
		mRealDataLineItemList.addAll(realDataLineItemList);
		mHistoryCount = recentCount;
		isHistoryDeleteAble = true;
	}

	public void setData(List<RealDataLineItem> realDataLineItemList,
			int recentCount, boolean isHistoryLineDeleteAble) {
		mRealDataLineItemList.clear();
		mRealDataLineItemList.addAll(realDataLineItemList);
		mHistoryCount = recentCount;
		isHistoryDeleteAble = isHistoryLineDeleteAble;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mRealDataLineItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return mRealDataLineItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final RealDataLineItem item = mRealDataLineItemList.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflated without a parent, so the layout params on the row's root are not applied
			// against the list.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_realdata_bus_line, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (position < mHistoryCount) {
			setTextDrawableLaft(viewHolder.tvLineName, R.drawable.icon_history);
			viewHolder.iconNew.setVisibility(View.GONE);
			if (isHistoryDeleteAble) {
				viewHolder.iconDelete.setVisibility(View.VISIBLE);
				// The listener is set again on each bind so it captures this row's item and
				// position, not those of the row the recycled view last showed.
				viewHolder.iconDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The count drops with the removal so later rows keep their kind: with 3
						// history rows, deleting position 1 makes the count 2, and old positions 2
						// and 3 become 1 and 2, a history row and a search row.
						mHistoryCount--;
						AbbusApplication.getInstance().getDbHelper()
								.deleteRealDataLine(item.line, getCurrentCity());
						mRealDataLineItemList.remove(position);
						notifyDataSetChanged();
					}
				});
			}else {
				viewHolder.iconDelete.setVisibility(View.GONE);
			}
		} else {
			setTextDrawableLaft(viewHolder.tvLineName, R.drawable.icon_search);
			viewHolder.iconDelete.setVisibility(View.GONE);
			if (item.isNew) {
				viewHolder.iconNew.setVisibility(View.VISIBLE);
			} else {
				viewHolder.iconNew.setVisibility(View.GONE);
			}
		}
		viewHolder.tvLineName.setText(item.getSimpleName());
		return convertView;
	}

	private void setTextDrawableLaft(TextView textView, int drawableRes) {
		Drawable drawable = mContext.getResources().getDrawable(drawableRes);
		// setCompoundDrawables draws with the drawable's current bounds, so they are set to its
		// minimum size first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		textView.setCompoundDrawables(drawable, null, null, null);// 设置左图标
	}

	private String getCurrentCity() {
		return AbbusApplication.getInstance().getSettingsManager().getCity();
	}

	final class ViewHolder {
		TextView tvLineName;
		ImageView iconDelete;
		ImageView iconNew;

		public ViewHolder(View view) {
			tvLineName = (TextView) view.findViewById(R.id.lineName);
			iconDelete = (ImageView) view.findViewById(R.id.iconDelete);
			iconNew = (ImageView) view.findViewById(R.id.iconNew);
		}
	}

	public static class RealDataLineItem {
		public LineList.BusLine line;
		public boolean isNew;
		/**
		 * Bit flags OR-ed into mWeight by WhereBusSort; a higher weight sorts earlier, so a number
		 * match outranks a prefix match.
		 */
		public static final byte NUM_MATCH = 4;
		public static final byte NUM_PRE_MATCH = 2;
		public static final byte NAME_PRE_MATCH = 1;
		public byte mWeight;
		private String mNumStr;

		public RealDataLineItem(LineList.BusLine l) {
			line = l;
			// Parsed once here; getNum returns this cached value.
			mNumStr = parseNum(l.getSimpelName());
		}

		public String getSimpleName() {
			return line.abbrBusName;
		}

		@Override
		public boolean equals(Object o) {
			// Equality is by simple name only, and the cast throws ClassCastException for an
			// object of another type.
			RealDataLineItem item = (RealDataLineItem) o;
			return getSimpleName().equals(item.getSimpleName());
		}

		public String getNum() {
			return mNumStr;
		}

		public static String parseNum(String name) {
			List<String> l = Utils.parseNum(name);
			// Takes the first number found in the name, or the empty string when there is none.
			return l.size() > 0 ? l.get(0) : "";
		}
	}
}
