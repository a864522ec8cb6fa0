// Small replacement for cwac-endless's EndlessAdapter (not available here): wraps an adapter and,
// while more may come, adds the pending view as the last row. When that row is shown,
// cacheInBackground() runs off the main thread, then appendCachedData() runs on it; the value
// cacheInBackground() returned says whether to keep the pending row for another round.
package com.commonsware.cwac.endless;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public abstract class EndlessAdapter extends BaseAdapter {

	private static final String TAG = "EndlessAdapter";

	private final Context mContext;
	private final ListAdapter mWrapped;
	private final int mPendingResource;
	private View mPendingView;
	private boolean mKeepOnAppending = true;
	private boolean mLoading = false;

	public EndlessAdapter(Context context, ListAdapter wrapped, int pendingResource) {
		mContext = context;
		mWrapped = wrapped;
		mPendingResource = pendingResource;
		mWrapped.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	/** Runs off the main thread; returns whether more may come after this round. */
	protected abstract boolean cacheInBackground() throws Exception;

	/** Runs on the main thread after cacheInBackground() succeeded. */
	protected abstract void appendCachedData();

	@Override
	public int getCount() {
		return mWrapped.getCount() + (mKeepOnAppending ? 1 : 0);
	}

	private boolean isPendingRow(int position) {
		return position >= mWrapped.getCount();
	}

	@Override
	public Object getItem(int position) {
		return isPendingRow(position) ? null : mWrapped.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return isPendingRow(position) ? -1 : mWrapped.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return mWrapped.hasStableIds();
	}

	@Override
	public int getViewTypeCount() {
		return mWrapped.getViewTypeCount() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		return isPendingRow(position) ? mWrapped.getViewTypeCount() : mWrapped.getItemViewType(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !isPendingRow(position) && mWrapped.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (!isPendingRow(position)) {
			return mWrapped.getView(position, convertView, parent);
		}
		if (!mLoading) {
			mLoading = true;
			new AppendTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		if (mPendingView == null) {
			mPendingView = LayoutInflater.from(mContext).inflate(mPendingResource, parent, false);
		}
		return mPendingView;
	}

	private class AppendTask extends AsyncTask<Void, Void, Boolean> {
		private Exception mError;

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				return cacheInBackground();
			} catch (Exception e) {
				mError = e;
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean keepOnAppending) {
			mLoading = false;
			mKeepOnAppending = keepOnAppending;
			if (mError != null) {
				Log.w(TAG, "cacheInBackground failed", mError);
			} else {
				appendCachedData();
			}
			notifyDataSetChanged();
		}
	}
}
