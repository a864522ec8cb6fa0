/*
 * Adapts place-name suggestions for a list and shows each POI name, adding a type description only
 * when the app-wide search mode is not offline (1). loadNetOrOfflineCueWords cancels any running
 * query and starts a CueWordsListTask, which fetches suggestions over HTTP or from the local
 * OSEManager. Results go to the listener passed in, not into this adapter, so the caller must feed
 * them back through setData.
 */
package com.draronia.abbus.transfer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.offlinedata.SearchModeManager;
import com.draronia.abbus.types.POI;
import com.draronia.abbus.types.SuggestedWordList;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.task.AbstractTask;
import com.draronia.common.task.TaskListener;
import com.draronia.ose.OSEManager;

import java.util.ArrayList;
import java.util.List;

public class TransferCueWordListAdapter extends BaseAdapter {
	/**
	 * setData stores the caller's list itself rather than a copy, so that list becomes what every
	 * adapter method reads.
	 */
	private List<POI> mList = new ArrayList<POI>();
	private CueWordsListTask mSuggestedWordListTask;
	private TaskListener<SuggestedWordList> mSuggestedWordsListener;
	
	public TransferCueWordListAdapter(TaskListener<SuggestedWordList> listener){
		mSuggestedWordsListener = listener;
	}
	
	
	@Override	
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View row, ViewGroup parent) {
		// A recycled row is reused as is; only a null row is inflated.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) AbbusApplication.getInstance().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
				row = inflater
						.inflate(R.layout.simple_list_item_suggestword, null);
		}
		POI poi = (POI) getItem(position);
		row.setTag(poi);
		if(isOfflineState()){
			((TextView) row.findViewById(R.id.textItem)).setText(poi.getName());
		} else {
			((TextView) row.findViewById(R.id.textItem)).setText(poi.getName()+UIUtils.getPOIDesc(poi.getType()));
		}
		return row;
	}
	
	private boolean isCityHasCoor() {
		return AbbusApplication.getInstance().getCityManager()
				.isUserSetCityHasCoor();
	}
	
	boolean isOfflineState() {
		SearchModeManager searchModeManager = AbbusApplication.getInstance().getSearchModeManager();
		return 1 == searchModeManager.getSearchMode();
	}
	
	public void loadNetOrOfflineCueWords(String keyword, boolean mQueryOnLine){
		String city = AbbusApplication.getInstance().getSettingsManager().getCity();
		cancelTask();
		// The type code is 3 when the user's city has coordinates and 5 otherwise; only the online
		// request uses it.
		if (isCityHasCoor()) {
			mSuggestedWordListTask = (CueWordsListTask) new CueWordsListTask(mSuggestedWordsListener, city, keyword, "3", mQueryOnLine).execute();
        } else {
        	mSuggestedWordListTask = (CueWordsListTask) new CueWordsListTask(mSuggestedWordsListener, city, keyword, "5", mQueryOnLine).execute();
        }
	}
	
	private class CueWordsListTask extends AbstractTask<SuggestedWordList> {
		private String mCity;
		private String mKeyword;
		private String mType;
		private boolean mQueryOnline = true;

		public CueWordsListTask(
				TaskListener<SuggestedWordList> listener, String city, String keyword, String type, boolean queryOnline){
			super(listener);
			mCity = city;
			mKeyword = keyword;
			mType = type;
			mQueryOnline = queryOnline;
		}

		@Override
		protected SuggestedWordList doExecute() throws Exception {
			SuggestedWordList suggestedWords;
			// The source is fixed when the task is built from the caller's flag, not read from
			// SearchModeManager at run time.
			if(mQueryOnline){
				suggestedWords = AbbusApplication.getInstance().getHttpRequester()
					.getSuggestedWords(mCity, mKeyword, mType);	
			} else {
				OSEManager oseManager = AbbusApplication.getInstance().getOSEManager();
				suggestedWords = oseManager.stationAssociate(mKeyword);
				
			}
			return suggestedWords;
		}
	}

	public void clear() {
		mList.clear();
		notifyDataSetChanged();
	}
	
	public void setData(List<POI> list){
		if(mList != null){
			mList.clear();
		}
		mList = list;
		notifyDataSetChanged();
	}
	
	private void cancelTask() {
		// Cancels with interruption. The field is cleared only when a live task was cancelled, and
		// the next task overwrites it anyway.
		if (mSuggestedWordListTask != null && ! mSuggestedWordListTask.isCancelled()){
			mSuggestedWordListTask.cancel(true);
			mSuggestedWordListTask = null;
		}
	}
	
}
