/*
 * Builds the segment-list row for getting off at an intermediate stop, using the down icon. It
 * inflates or reuses a list_item_segment_up row and sets the title from getTitle(). It shows the
 * subway badge and exit only for a single subway line.
 */
package com.draronia.abbus.tranfsersegmentmodule;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draronia.abbus.bus.R;
import com.draronia.abbus.transfer.TransferDetailActivity;
import com.draronia.abbus.transfer.TransferList;

public class BusDownSegmentModule extends SegmentModule{

	public BusDownSegmentModule(TransferDetailActivity activity) {
		super(activity);
	}

	@Override
	public Drawable getDrawble(Context context) {
		Drawable drable = context.getResources().getDrawable(R.drawable.icon_seg_down);
		return drable;
	}

	@Override
	public View createConvertView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			// A null parent means the row's root layout parameters are ignored when it is
			// inflated.
			v = LayoutInflater.from(mDetailActivity).inflate(R.layout.list_item_segment_up,null);
		}
		
		TextView titleView = (TextView) v.findViewById(R.id.title);
		titleView.setText(getTitle());
		
		View titleContainerView = v.findViewById(R.id.title_container);
		setTitleContainer(titleContainerView, this);
		
		return v;
	}
	
	private void setTitleContainer(View titleContainerView, SegmentModule segmentModule) {
		// Resetting to GONE clears state left on a reused row before the subway check runs.
		titleContainerView.findViewById(R.id.subway_icon).setVisibility(View.GONE);
		titleContainerView.findViewById(R.id.subway_entry).setVisibility(View.GONE);
		TransferList.BusSegmentData data = segmentModule.data;
		// A segment with several candidate lines, or with one non-subway line, leaves both views
		// hidden.
		if (data.busList.size() == 1 && data.busList.get(0).isSubway) {
			titleContainerView.findViewById(R.id.subway_icon).setVisibility(View.VISIBLE);
			TextView subwayExitView = (TextView) titleContainerView.findViewById(R.id.subway_entry);
			// An empty or null endSubwayEntrance leaves the exit label hidden; "C" would read
			// "C口出".
			if (!TextUtils.isEmpty(data.endSubwayEntrance)) {
				subwayExitView.setVisibility(View.VISIBLE);
				subwayExitView.setText(data.endSubwayEntrance+"口出");
			}
		}
	}
	
	
	
	
}
