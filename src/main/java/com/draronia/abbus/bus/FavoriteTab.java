/*
 * Lists the saved favorites of the current city and reopens them. ensureUi queries the favorites
 * table through the application's database helper and binds the cursor to FavoriteAdapter, which
 * labels each row by its type column. ensureUi also fills a secondary list and title views with a
 * fixed sample transfer route. A click parses the stored record for the row, stores it on the
 * application object and opens the detail screen matching its type. Context-menu deletions go
 * through a confirmation in UIUtils, while deleteFavorite and clearFavorite change the database,
 * requery the shared cursor and refresh the adapter.
 */
package com.draronia.abbus.bus;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.draronia.abbus.types.LineData;
import com.draronia.abbus.types.StationData;
import com.draronia.abbus.types.TransferListData;
import com.draronia.abbus.util.UIUtils;

public class FavoriteTab extends ListActivity{

	/**
	 * Shared by the adapter, deleteFavorite and clearFavorite; requery on this cursor is what
	 * refreshes the list.
	 */
	private Cursor mCursor;
	private FavoriteAdapter mAdapter;
	private Abbus mApp;
	TransferListData mEmptyData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (Abbus) getApplication();
		setContentView(R.layout.activity_favorites);
		ensureUi();
	}
	
	private void ensureUi(){
		// Only favorites of the city currently set on the application are loaded.
		mCursor = mApp.getDbHelper().queryFavorites(mApp.getCity(), FavoritesQuery.PROJECTION);
		mAdapter = new FavoriteAdapter(this, mCursor);
		// The activity deactivates, requeries and closes this cursor along with its own lifecycle.
		startManagingCursor(mCursor);
		ListView listView = (ListView) findViewById(android.R.id.list);
		// A zero cache color hint is transparent, so the list background shows while scrolling.
		listView.setCacheColorHint(0);
		setupEmptyView();
		setListAdapter(mAdapter);
		registerForContextMenu(listView);
	}
	
	/**
	 * Builds a one-route, one-segment transfer in code and renders it with the same helpers as the
	 * transfer detail screen, into views separate from the favorites list.
	 */
	private void setupEmptyView() {
		mEmptyData = new TransferListData();
		mEmptyData.start = "五道口";
		mEmptyData.end = "中关村";
		TransferListData.BusClusterData cluster = new TransferListData.BusClusterData();
		mEmptyData.transferList.add(cluster);
		cluster.totalTime = "17m";
		cluster.totalDist = 2267;
		cluster.footEndDist = 82;
		TransferListData.BusSegmentData segment = new TransferListData.BusSegmentData();
		cluster.segmentList.add(segment);
		segment.footDist = 0;
		segment.start = "五道口";
		segment.end = "中关村北";
		TransferListData.Bus bus = new TransferListData.Bus();
		segment.busList.add(bus);
		bus.abbrName = "731路";
		bus.passDepotCount = 5;
		// 顶部标题部分
		TextView titleView = (TextView) findViewById(R.id.transfer_title);
		TextView subtitleView = (TextView) findViewById(R.id.transfer_subtitle);
		UIUtils.setTransferDetailTitle(this, titleView, mEmptyData.start,
				mEmptyData.end);
		UIUtils.setTransferDetailSubtitle(this, subtitleView,
				cluster.segmentList.size(), cluster.totalTime, cluster.totalDist);

		// 公交线路列表
		ListView listView = (ListView) findViewById(R.id.listView);
		TransferDetailListAdapter adapter = new TransferDetailListAdapter();
		UIUtils.setupListViewAdapter(listView, adapter, null);
	}
	
	private class TransferDetailListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Segments plus one closing walk row when the walk at the end is positive; for the
			// sample data, 1 segment and 82 gives 2 rows.
			int c=mEmptyData.transferList.get(0).segmentList.size();
			if(mEmptyData.transferList.get(0).footEndDist>0)
			{
				c++;
			}
			return c;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView,	ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.list_item_segment, null);
			}

			TransferListData.BusClusterData cluster = mEmptyData.transferList.get(0);
			TextView indexView = (TextView) convertView
					.findViewById(R.id.list_item_index);
			UIUtils.setListIndex(FavoriteTab.this, indexView, position);
			TextView titleView = (TextView) convertView.findViewById(R.id.list_item_title);
			// Rows below the segment count show a bus segment; the row equal to the count shows
			// the final walk to the destination.
			if (position >= 0 && position < cluster.segmentList.size()) {
				UIUtils.setTransferDetailSegmentTitle(FavoriteTab.this,titleView, cluster.segmentList.get(position));
				TextView despView = (TextView) convertView.findViewById(R.id.list_item_desp);
				UIUtils.setTransferDetailSegmentDesp(FavoriteTab.this,despView, cluster.segmentList.get(position));
			} else if (position == cluster.segmentList.size()) {

				UIUtils.setTransferDetailEndSegment(FavoriteTab.this,
						titleView, cluster.footEndDist, mEmptyData.end);
			}

			UIUtils.setListItemBackground(FavoriteTab.this, convertView, position);
			// Disabled rows do not respond to clicks.
			convertView.setEnabled(false);
			return convertView;
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks the user to confirm leaving the application instead of closing this tab.
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			UIUtils.confirmExitApplication(this);
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.cm_favorites, menu);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item){
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		boolean handled = false;
		switch(item.getItemId()){
		case R.id.delete_item:
			// info.id is the cursor _id of the long-pressed row; delete_all passes -1 in place of
			// an id.
			UIUtils.confirmDelete(this, 3, info.id);
			handled = true;
			break;
		case R.id.delete_all:
			UIUtils.confirmDelete(this, 3, -1);
			handled = true;
			break;
		default:
			handled = super.onContextItemSelected(item);
			break;
		}
		return handled;
	}
	
	/**
	 * Requery before notifying, so the adapter redraws from the updated table.
	 */
	public void deleteFavorite(long id){
		mApp.getDbHelper().deleteFavorite(id);
		mCursor.requery();
		mAdapter.notifyDataSetChanged();
	}
	
	public void clearFavorite(){
		mApp.getDbHelper().clearFavorites(mApp.getCity());
		mCursor.requery();
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The adapter returns its cursor moved to the clicked row, so TYPE is read for that
		// favorite.
		Cursor mCursor1 = (Cursor) mAdapter.getItem(position);
		int type = mCursor1.getInt(FavoritesQuery.TYPE);
		// Type 0 is a transfer, 1 a line and 2 a station, matching the labels in bindView; any
		// other value does nothing.
		if (type == 0) {
			final String str = mApp.getDbHelper().queryFavoritesData(id);
			Abbus app = (Abbus)getApplication();
			TransferListData data = TransferListData.CreateFromSQLData(str);
			// The parsed data is passed through the application object, and the intent only
			// carries index 0 into it plus the endpoint names.
			app.setTransferListData(data);
			
			Intent intent = new Intent(this, TransferDetailActivity.class);
			intent.putExtra("com.draronia.abbusV2.TRANSFER_INDEX", 0);
			intent.putExtra("com.draronia.abbusV2.TRANSFER_START", data.start);
			intent.putExtra("com.draronia.abbusV2.TRANSFER_END", data.end);
			startActivity(intent);
		} else if (type == 1) {
			final String str = mApp.getDbHelper().queryFavoritesData(id);
			Abbus app = (Abbus)getApplication();
			LineData data = LineData.CreateFromSQLData(str);
			app.setLineData(data);
			
			Intent intent = new Intent(this, LineDetailActivity.class);
			intent.putExtra("com.draronia.abbusV2.LINE_INDEX", 0);
			startActivity(intent);
		} else if (type == 2) {
			final String str = mApp.getDbHelper().queryFavoritesData(id);
			Abbus app = (Abbus)getApplication();
			StationData data = StationData.CreateFromSQLData(str);
			app.setStationData(data);
			
			Intent intent = new Intent(this, StationDetailActivity.class);
			intent.putExtra("com.draronia.abbusV2.STATION_INDEX", 0);
			startActivity(intent);
		}
	}

	/**
	 * The index constants are column positions in PROJECTION and must follow its order if columns
	 * are added or reordered.
	 */
	private interface FavoritesQuery{
		String[] PROJECTION = {
				"_id",
				"hash",
				"type",
				"title",
				"subtitle",
				"city"};
		int _ID=0;
		int HASH=1;
		int TYPE=2;
		int TITLE=3;
		int SUBTITLE=4;
		int CITY=5;
	}
	
	private class FavoriteAdapter extends CursorAdapter{
		
		public FavoriteAdapter(Context context, Cursor c) {
			super(context, c);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// super.getView reuses or creates the row through newView and bindView, then the
			// background is set by position.
			View v = super.getView(position, convertView, parent);
			UIUtils.setListItemBackground(FavoriteTab.this, v, position);
			return v;
		}
		
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView typeView = (TextView) view
					.findViewById(R.id.fav_type);
			TextView titleView = (TextView) view
					.findViewById(R.id.fav_title);
			titleView.setText(cursor.getString(FavoritesQuery.TITLE));
			final int type = cursor.getInt(FavoritesQuery.TYPE);
			// A type outside 0 to 2 leaves the type label's text unchanged.
			if(type == 0)
				typeView.setText(R.string.tab_transfer_name);
			else if(type == 1)
				typeView.setText(R.string.tab_line_name);
			else if(type == 2)
				typeView.setText(R.string.tab_station_name);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Inflating with the parent but without attaching keeps the list's layout parameters
			// while letting the adapter return the row.
			return getLayoutInflater().inflate(R.layout.list_item_favorites,
					parent, false);
		}

	}
}
