/*
 * Represents one trip: start and end station, distance, carbon value and a timestamp string. It
 * can be passed in a Parcel and can draw itself as a list row. Fields are written and read in the
 * same fixed order, strings through ParcelUtils and floats directly, and changing one side alone
 * misreads every later field. createView inflates a fresh row on each call and formats the values
 * with NumberUtils, choosing the carbon unit from the same carbon value.
 */
package com.draronia.abbus.greentrip;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draronia.abbus.bus.R;
import com.draronia.abbus.personalcenter.PersonCenterDataAbstract;
import com.draronia.abbus.util.NumberUtils;
import com.draronia.common.types.AbType;
import com.draronia.common.util.ParcelUtils;

public class UserTravelResult extends PersonCenterDataAbstract implements
		AbType, Parcelable {

	public String startStation;
	public String endStation;
	public float totalDist;
	public float carbonCap;//该行程减少的碳排放
	/**
	 * LowCarbonActivity reads the part of this field before the first space as a yyyy-MM-dd day.
	 */
	public String addtime;

	public UserTravelResult() {
	}

	/**
	 * This must read the fields in exactly the order writeToParcel writes them.
	 */
	private UserTravelResult(Parcel in) {
		startStation = ParcelUtils.readStringFromParcel(in);
		endStation = ParcelUtils.readStringFromParcel(in);
		totalDist = in.readFloat();
		carbonCap = in.readFloat();
		addtime = ParcelUtils.readStringFromParcel(in);
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		ParcelUtils.writeStringToParcel(out, startStation);
		ParcelUtils.writeStringToParcel(out, endStation);
		out.writeFloat(totalDist);
		out.writeFloat(carbonCap);
		ParcelUtils.writeStringToParcel(out, addtime);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<UserTravelResult> CREATOR = new Creator<UserTravelResult>() {

		@Override
		public UserTravelResult createFromParcel(Parcel in) {
			return new UserTravelResult(in);
		}

		@Override
		public UserTravelResult[] newArray(int size) {
			return new UserTravelResult[size];
		}
	};

	@Override
	public View createView(Activity activity, int position, View convertView,
			ViewGroup parent) {
		View view = activity.getLayoutInflater().inflate(
				R.layout.greentrip_listview_lowcarbon_item, parent, false);
		TextView startStationTv = (TextView) view.findViewById(
				R.id.startStationTv);
		TextView endStationTv = (TextView) view.findViewById(
				R.id.endStationTv);
		TextView tripCountTv = (TextView) view.findViewById(R.id.tripCountTv);
		TextView carbonCountTv = (TextView) view
				.findViewById(R.id.carbonCountTv);
		TextView carbonCountUnitTv = (TextView) view
				.findViewById(R.id.carbonCountUnitTv);
		startStationTv.setText(startStation);
		endStationTv.setText(endStation);
		tripCountTv.setText(NumberUtils.formatTravel(totalDist));
		carbonCountTv.setText(NumberUtils.formatCarbonNum(carbonCap));
		carbonCountUnitTv.setText(NumberUtils.formatCarbonGram(carbonCap));
		return view;
	}

}
