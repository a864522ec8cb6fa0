/*
 * Adapts the menu entries to a list: the constructor creates one SelfDetailOption per mInfoText
 * entry in that order and attaches the callback found under each entry's text id. getView builds a
 * fresh BadgeTextView for each position and shows its number badge only when the entry holds a
 * positive count. Callers change badge state by list position through setDisplayNewMsgPoint and
 * setUnreadNum.
 */
package com.draronia.abbus.self;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelfNavAdapter extends BaseAdapter {
	/**
	 * Constants 0 through 9 follow the order of SelfDetailOption.mInfoText, so they can serve as
	 * the index passed to the badge setters.
	 */
	public static final int SELF_OFFLINEDATE_MANAGER = 0;
	public static final int SELF_BUSSTOP_REMINDER = 1;
	public static final int SELF_FAVOURITE = 2;
	public static final int SELF_COIN_SHOP = 3;
	public static final int SELF_ACTIVE = 4;
	public static final int SELF_SCORE_TASK = 5;
	public static final int SELF_CLEAR_CACHE = 6;
	public static final int SELF_CHECK_VERSION = 7;
	public static final int SELF_FEEDBACK = 8;
	public static final int SELF_MY_CORRECT = 9;
	public static final int SELF_CUSTOM_BUS = 10;
	
	private List<SelfDetailOption> options;
	private Context mContext;

	public SelfNavAdapter(Context context, HashMap<Integer, SelfDetailOption.OptionClick> optionClick) {
		options = new ArrayList<SelfDetailOption>();
		mContext = context;
		initDate(optionClick);
	}

	private void initDate(HashMap<Integer, SelfDetailOption.OptionClick> optionClick) {
		for (int mIndex = 0 ; mIndex < SelfDetailOption.mInfoText.length ; mIndex ++) {
			SelfDetailOption mSelfDetailOption = new SelfDetailOption(mIndex);
			// An entry whose text id has no key in the map gets a null callback.
			mSelfDetailOption.setClick(optionClick.get(mSelfDetailOption.getOptionName()));
			options.add(mSelfDetailOption);
		}
	}

	/**
	 * index is a list position; an out-of-range value throws IndexOutOfBoundsException.
	 */
	public void setDisplayNewMsgPoint(boolean isDisplay, int index) {
		options.get(index).setHavaNewMsg(isDisplay);
	}

	public void setUnreadNum(int num, int index) {
		options.get(index).setNumAtCorner(num);
	}

	@Override
	public int getCount() {
		return options.size();
	}

	@Override
	public Object getItem(int position) {
		return options.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored, so every call creates a new view.
			BadgeTextView mBadgeTextView = new BadgeTextView(mContext);
			mBadgeTextView.setTag(options.get(position));
			mBadgeTextView.setData(options.get(position));
			//以下为设置角标点功能
			SelfDetailOption mSelfDetailOption = (SelfDetailOption) getItem(position);
			TextView mPointView = (TextView)mBadgeTextView.findViewById(R.id.red_point_with_num);
			// The badge starts hidden and is shown only for a positive count: 0 or the default -1
			// keeps it hidden, 120 shows "99+".
			mPointView.setVisibility(View.GONE);
			if (mSelfDetailOption.isHasNumMessage()) {
				mPointView.setVisibility(View.VISIBLE);
				mPointView.setText(mSelfDetailOption.getNumMessage());
				return mBadgeTextView;
			}
			return mBadgeTextView;
	}
	
	private void isShowCustomBus(int index , BadgeTextView mBadgeTextView) {
		// isCustomBusOption returns false for every index, so this branch never changes
		// visibility.
		if(isCustomBusOption(index)) {
			//TODO判断制定线路是否展示
			if(isCityBJ()) {
				mBadgeTextView.setVisibility(View.VISIBLE);
			} else {
				mBadgeTextView.setVisibility(View.GONE);
			}
		}
	}
	
	private boolean isCityBJ() {
		return AbbusApplication.getInstance().getSettingsManager().getCity().equals("北京")? true : false;
	}
	
	private boolean isCustomBusOption(int index) {
		return false;
	}
}
