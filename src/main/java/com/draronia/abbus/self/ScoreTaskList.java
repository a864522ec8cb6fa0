/*
 * Holds one page of score tasks for parceling: the task model list, a total count, a page index
 * and a page size, each with a getter and setter.
 */
package com.draronia.abbus.self;

import android.os.Parcel;
import android.os.Parcelable;

import com.draronia.common.types.AbType;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分任务列表
 */
public class ScoreTaskList implements AbType, Parcelable {

	/**
	 * Starts as an empty list, so getScoreTaskModles returns non-null unless a setter passes null.
	 */
	private List<ScoreTaskModle> mScoreTaskModles = new ArrayList<ScoreTaskModle>();
	private int mTotal;
	private int page;
	private int pageNum;

	public int getmTotal() {
		return mTotal;
	}

	public void setTotal(int mTotal) {
		this.mTotal = mTotal;
	}

	/**
	 * Getter and setter for the page index stored in page.
	 */
	public int getP() {
		return page;
	}

	public void setP(int page) {
		this.page = page;
	}

	public int getmPn() {
		return pageNum;
	}

	public void setPn(int pageNum) {
		this.pageNum = pageNum;
	}

	public List<ScoreTaskModle> getScoreTaskModles() {
		return mScoreTaskModles;
	}

	public void setmScoreTaskModles(List<ScoreTaskModle> mScoreTaskModles) {
		this.mScoreTaskModles = mScoreTaskModles;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

}
