/*
 * Holds one usage record as plain fields with getters and setters, and implements AbType so it can
 * be passed where that type is expected.
 */
package com.draronia.abbus.types;

import com.draronia.common.types.AbType;

/**
 * One usage record of the statistics database.
 */
public class StatisticsData implements AbType {

	private String mActivityName;
	/**
	 * An int, so it reads 0 until setActionId is called.
	 */
	private int mActionId;
	private String mItem;
	private String mExtra;
	/**
	 * Kept as text; nothing here parses or checks its format.
	 */
	private String mAddTime;

	public String getActivityName() {
		return mActivityName;
	}

	public void setActivityName(String activityName) {
		mActivityName = activityName;
	}

	public int getActionId() {
		return mActionId;
	}

	public void setActionId(int actionId) {
		mActionId = actionId;
	}

	public String getItem() {
		return mItem;
	}

	public void setItem(String item) {
		mItem = item;
	}

	public String getExtra() {
		return mExtra;
	}

	public void setExtra(String extra) {
		mExtra = extra;
	}

	public String getAddTime() {
		return mAddTime;
	}

	public void setAddTime(String addTime) {
		mAddTime = addTime;
	}
}
