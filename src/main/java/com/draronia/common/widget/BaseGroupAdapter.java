package com.draronia.common.widget;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * List adapter over an ArrayList set with setGroup; empty until then. Subclasses supply getView.
 */
public abstract class BaseGroupAdapter<T> extends BaseAdapter {

	private ArrayList<T> mGroup;

	public BaseGroupAdapter(Context context) {
	}

	/**
	 * Keeps the list itself, not a copy, and redraws.
	 */
	public void setGroup(ArrayList<T> g) {
		mGroup = g;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mGroup == null ? 0 : mGroup.size();
	}

	@Override
	public T getItem(int position) {
		return mGroup.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}
}
