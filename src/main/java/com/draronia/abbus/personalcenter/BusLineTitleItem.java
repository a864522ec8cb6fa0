/*
 * List row that shows a fixed title string in the personal-center list.
 */
package com.draronia.abbus.personalcenter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draronia.abbus.bus.R;
import com.draronia.common.types.AbType;

public class BusLineTitleItem extends PersonCenterDataAbstract implements AbType{

	private String mTitle;

	public  BusLineTitleItem(String title) {
		mTitle = title;
	}

	/** 必须有，所以实现  */
	@Override
	public View createView(Activity activity, int position, View convertView, ViewGroup parent){
		// A new row is inflated on every call and convertView is not reused; attachToRoot is false
		// so the list adds the view itself.
		View view = activity.getLayoutInflater().inflate(R.layout.list_item_my_bus_coin_title, parent, false);
		TextView timeTv = (TextView)view.findViewById(R.id.timeTv);
		timeTv.setText(mTitle);
		return view;
	}

}
