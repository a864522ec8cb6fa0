package com.draronia.abbus.widget;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * Shows several adapters and single views one after another in one list. Positions, view types
 * and enabled states are mapped to the piece that holds the row. A change in any added adapter
 * is passed on as a change of the whole list.
 */
public class MergeAdapter extends BaseAdapter {

	private final ArrayList<ListAdapter> mPieces = new ArrayList<ListAdapter>();

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	public MergeAdapter() {
	}

	public void addAdapter(ListAdapter adapter) {
		mPieces.add(adapter);
		adapter.registerDataSetObserver(mObserver);
	}

	/**
	 * Adds a row that cannot be selected or clicked through the list.
	 */
	public void addView(View view) {
		addView(view, false);
	}

	/**
	 * @param enabled whether the list treats the row as clickable (onItemClick).
	 */
	public void addView(View view, boolean enabled) {
		addAdapter(new ViewAdapter(view, enabled));
	}

	@Override
	public int getCount() {
		int count = 0;
		for (ListAdapter piece : mPieces) {
			count += piece.getCount();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		for (ListAdapter piece : mPieces) {
			int size = piece.getCount();
			if (position < size) {
				return piece.getItem(position);
			}
			position -= size;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		for (ListAdapter piece : mPieces) {
			int size = piece.getCount();
			if (position < size) {
				return piece.getItemId(position);
			}
			position -= size;
		}
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (ListAdapter piece : mPieces) {
			int size = piece.getCount();
			if (position < size) {
				return piece.getView(position, convertView, parent);
			}
			position -= size;
		}
		return null;
	}

	@Override
	public int getViewTypeCount() {
		int total = 0;
		for (ListAdapter piece : mPieces) {
			total += piece.getViewTypeCount();
		}
		return Math.max(total, 1);
	}

	/**
	 * Each piece gets its own range of types, so a recycled row only goes back to its own piece.
	 */
	@Override
	public int getItemViewType(int position) {
		int typeOffset = 0;
		for (ListAdapter piece : mPieces) {
			int size = piece.getCount();
			if (position < size) {
				int type = piece.getItemViewType(position);
				return type < 0 ? type : typeOffset + type;
			}
			position -= size;
			typeOffset += piece.getViewTypeCount();
		}
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		for (ListAdapter piece : mPieces) {
			int size = piece.getCount();
			if (position < size) {
				return piece.isEnabled(position);
			}
			position -= size;
		}
		return false;
	}

	/**
	 * One fixed view as a one-row adapter. The row is never recycled into another one.
	 */
	private static class ViewAdapter extends BaseAdapter {

		private final View mView;
		private final boolean mEnabled;

		ViewAdapter(View view, boolean enabled) {
			mView = view;
			mEnabled = enabled;
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return mView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mView;
		}

		@Override
		public int getItemViewType(int position) {
			return IGNORE_ITEM_VIEW_TYPE;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mEnabled;
		}

		@Override
		public boolean isEnabled(int position) {
			return mEnabled;
		}
	}
}
