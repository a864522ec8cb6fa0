package com.draronia.abbus.types;

/**
 * 反馈信息: the number of new replies and the id of the first one.
 */
public class FAQModule {

	private int mCount;
	private String mFirstId;

	public int getCount() {
		return mCount;
	}

	public void setCount(int count) {
		mCount = count;
	}

	public String getFirstId() {
		return mFirstId;
	}

	public void setFirstId(String firstId) {
		mFirstId = firstId;
	}
}
