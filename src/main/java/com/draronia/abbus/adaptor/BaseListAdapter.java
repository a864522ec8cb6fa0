package com.draronia.abbus.adaptor;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a List; a null list stands for an empty one. Subclasses supply getView.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected Activity mActivity;

	private List<T> mList;

	public BaseListAdapter(Activity activity, List<T> list) {
		mActivity = activity;
		setList(list);
	}

	public List<T> getList() {
		return mList;
	}

	/**
	 * Replaces the backing list. The caller calls notifyDataSetChanged.
	 */
	public void setList(List<T> list) {
		mList = list == null ? new ArrayList<T>() : list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
