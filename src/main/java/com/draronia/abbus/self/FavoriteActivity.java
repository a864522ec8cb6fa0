/*
 * Shows the user's saved favorites (transfer plans, bus lines and stations) as a cursor-backed
 * list. When the intent carries no strategy, or carries an all-favorites one, it also shows a
 * header of named places that can be created, renamed and pointed at a location. The strategy read
 * from the intent supplies the cursor, the empty-state text and clearing, so it must be set before
 * the UI is built. Tapping a row loads that record's stored data from the database helper and
 * opens the matching detail screen. Edits write to the database and then requery the cursor, and a
 * broadcast rebuilds the cursor.
 */
package com.draronia.abbus.self;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draronia.abbus.app.UMengStatisticalUtil;
import com.draronia.abbus.app.baseactivity.BaseListActivity;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.line.LineDetailActivity;
import com.draronia.abbus.line.LineList;
import com.draronia.abbus.station.StationDetailActivity;
import com.draronia.abbus.station.StationList;
import com.draronia.abbus.trace.P;
import com.draronia.abbus.transfer.FavoritePOIProviderActivity;
import com.draronia.abbus.transfer.POIProviderConfig;
import com.draronia.abbus.transfer.TransferDetailActivity;
import com.draronia.abbus.transfer.TransferList;
import com.draronia.abbus.types.POI;
import com.draronia.abbus.util.AbBusDialog;
import com.draronia.abbus.util.StatisticsDataLogger;
import com.draronia.abbus.util.StringUtils;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.util.CoorTrans;

import java.util.List;

public class FavoriteActivity extends BaseListActivity {

	/**
	 * Sort option value for which dealLocalResult pops up the located-address dialog.
	 */
	private static final int LOCATE_SORT_AUTO = 1;
	/**
	 * Request code for the location picker opened from a header place's edit icon;
	 * onActivityResult acts only on this code.
	 */
	public static final int REQUEST_CODE_EDIT_FAVOURITE = 10;

	/**
	 * Child count of the header container at which the trailing add row is hidden: the place rows
	 * plus the add row itself, so at most seven places can be shown together with a visible add
	 * row.
	 */
	public static final int MAX_SETTING_COUNT = 8;
	private FavoriteAdapter mAdapter;
	private FavoriteStrategy mFavoriteStrategy;
	private Cursor mCursor;
	/**
	 * Header row whose edit icon was tapped last; onActivityResult reads its tagged favorite and
	 * detail text, so it must be set before the picker starts.
	 */
	private View mEditView;
	/**
	 * Overwritten on every bindView call, so it only holds the views of the row bound most
	 * recently.
	 */
	private ViewHolder holder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before ensureUi, because the empty view, the cursor and the show-all checks all
		// read mFavoriteStrategy.
		initIntentData();
		setContentView(R.layout.activity_favorites);
		ensureUi();
		// The receiver reruns ensureUi on this action; it is unregistered in onDestroy so the
		// registration does not outlive the activity.
		registerReceiver(refreshCursorBroadcastReceiver, new IntentFilter(
				"com.draronia.abbus.repace.history.cursor"));
		setTitle(R.string.collect);
	}

	/**
	 * Vertical container for the header: one row per named place, followed by the add row when the
	 * city has coordinates.
	 */
	private View getFavoriteHeaderView() {

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundResource(R.drawable.bg_item_transfer);
		return layout;
	}

	private void initIntentData() {
		// A missing extra falls back to the all-favorites strategy, which turns on the header, the
		// context menu and the remark display.
		mFavoriteStrategy = getIntent().getParcelableExtra("EXTRA_FAVORITE_STATEGY");

		if (mFavoriteStrategy == null) {
			mFavoriteStrategy = new FavoriteStrategyAll();
		}

	}

	/**
	 * Called from onCreate and again from the broadcast receiver. Each call fetches a fresh cursor
	 * from the strategy and registers a new observer on it, and refreshList then hands that cursor
	 * to the existing adapter.
	 */
	private void ensureUi() {

		setHomeViewDisplayAttribute();

		setupEmptyView();

		mCursor = getCursor();

		mCursor.registerDataSetObserver(new DataSetObserver() {

			@Override
			public void onChanged() {
				// Refreshing only when the count drops to 0 or 1 lets the empty view toggle as the
				// list empties or gains its first row, without rebuilding on every change.
				if (mCursor.getCount() == 0) {
					refreshList();
				} else if (mCursor.getCount() == 1) {
					refreshList();
				}
			};

			@Override
			public void onInvalidated() {}
		});

		// Lets the activity deactivate and requery the cursor with its own lifecycle.
		startManagingCursor(mCursor);
		refreshList();
	}

	private boolean isShowAll() {
		return mFavoriteStrategy instanceof FavoriteStrategyAll;
	}

	@Override
	protected void onResume() {
		super.onResume();

		UMengStatisticalUtil.onEvent(FavoriteActivity.this,
				"EVENT_ID_MAIN_RADIOBUTTON", "收藏");
		// Requerying on every resume picks up favorites added or changed on other screens while
		// this one was hidden.
		mCursor.requery();
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(refreshCursorBroadcastReceiver);
		super.onDestroy();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		P.p("onListItemClick.id = " + id);

		// 添加点击item事件的统计日志
		new StatisticsDataLogger.insertThread(FavoriteActivity.this.getClass()
				.getSimpleName(), 18, "listView",
				String.valueOf(position)).start();

		// In show-all mode the header counts as a list position, so with one header, position 1
		// maps to adapter row 0.
		int headerCount = getListView().getHeaderViewsCount();

		Cursor cursor = (Cursor) mAdapter.getItem(position - headerCount);
		// Type 0 is a transfer plan, 1 a bus line and 2 a station; each stores serialized data
		// under its row id, which is parsed into the list object the detail screen expects. Any
		// other type does nothing.
		int type = cursor.getInt(cursor.getColumnIndex("type"));
		int repIndex = cursor.getInt(cursor.getColumnIndex("query_index"));
		if (type == 0) {
			String sqlData = AbbusApplication.getInstance().getDbHelper()
					.queryFavoritesData(id);
			TransferList ld = TransferList.CreateFromSQLData(sqlData);
			Intent intent = new Intent(this, TransferDetailActivity.class);
			intent.putExtra("com.draronia.abbusV2.TRANSFER_INDEX", 0);
			intent.putExtra("com.draronia.abbusV2.TRANSFER_QUERY_INDEX", repIndex);
			intent.putExtra("com.draronia.abbusV2.TRANSFER_START", ld.start);
			intent.putExtra("com.draronia.abbusV2.TRANSFER_END", ld.end);
			intent.putExtra("com.draronia.abbusV2.TRANSFER_LIST", ld);
			startActivity(intent);
		} else if (type == 1) {

			String sqlData = AbbusApplication.getInstance().getDbHelper()
					.queryFavoritesData(id);
			LineList ld = LineList.CreateFromSQLData(sqlData);

			Intent intent = new Intent(this, LineDetailActivity.class);
			LineDetailActivity.BundleParam param = new LineDetailActivity.BundleParam();
			// Only the first line in the stored list is opened.
			param.setBusLine(ld.linelist.get(0));
			param.setSearchCity(ld.city);
			param.setComeFrom(5);
			intent.putExtra("activity_param", param);
			startActivity(intent);

		} else if (type == 2) {

			String sqlData = AbbusApplication.getInstance().getDbHelper()
					.queryFavoritesData(id);
			StationList sl = StationList.CreateFromSQLData(sqlData);

			Intent intent = new Intent(this, StationDetailActivity.class);
			intent.putExtra("com.draronia.abbusV2.STATION_INDEX", 0);
			intent.putExtra("com.draronia.abbusV2.STATION_LIST", sl);
			startActivity(intent);
		}

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.cm_favorites, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The menu is registered only in show-all mode, and that mode always adds one header view,
		// which is why the rename branch below subtracts 1 from the position.
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item
				.getMenuInfo();
		boolean back = true;
		switch (item.getItemId()) {
		case R.id.delete_item:
			deleteFavorite(info.id);

			break;
		// This item opens the rename dialog prefilled with the row's current remark instead of
		// deleting.
		case R.id.delete_all:
			Cursor cursor = (Cursor) mAdapter.getItem(info.position - 1);
			int index = cursor.getColumnIndex("des");
			String msg = cursor.getString(index);
			onCreateUpdateDialog(info.id, msg);

			break;

		default:
			back = super.onContextItemSelected(item);
			break;
		}
		return back;
	}

	/**
	 * Builds a remark dialog for the favorite with this row id. The button set through
	 * setPositiveButton only dismisses; the one set through setNegativeButton validates and saves.
	 * A trimmed name must be non-empty and at most 10 characters, and it must not clash with any
	 * list remark or named place. Keeping the name it opened with is allowed without the clash
	 * check, so an unchanged save does not report itself as a duplicate.
	 */
	public AbBusDialog onCreateUpdateDialog(final long id,
			final String msg) {
		final AbBusDialog ad = new AbBusDialog(this);
		final EditText et = new EditText(this);
		et.setInputType(InputType.TYPE_CLASS_TEXT);
		et.setHint("请输入备注名称");
		et.setText(msg);
		// setText copes with null, but a null msg has no length to place the cursor at.
		if (msg != null) {
			et.setSelection(msg.length());
		}
		ad.setMessageLayout(et);
		ad.setButtonParentBg(Color.WHITE);
		ad.setPositiveButton("取消", new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				ad.dismiss();

			}
		});
		ad.setNegativeButton("确定", new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String text = et.getText().toString().trim();
				if (TextUtils.isEmpty(text)) {
					UIUtils.showShortToast(getApplicationContext(),
							"请输入备注名称");
				} else if (text.length() > 10) {
					UIUtils.showLongToast(getApplicationContext(),
							"名称不可超过10个字");
				} else {
					if (msg == null) {
						if (isRemarkExist(text)) {
							UIUtils.showLongToast(getApplicationContext(),
									R.string.favorites_repeat_name);
							return;
						} else {
							updateFavorite(id, text);
						}
					} else {
						if (!text.equals(msg)) {
							if (isRemarkExist(text)) {
								UIUtils.showLongToast(getApplicationContext(),
										R.string.favorites_repeat_name);
								return;
							}
						}
						updateFavorite(id, text);
					}
					ad.dismiss();
				}

			}
		});

		return ad;
	}

	/**
	 * Deletes by row id, then requeries and notifies so the list and empty view reflect the
	 * removal.
	 */
	public void deleteFavorite(long id) {
		AbbusApplication.getInstance().getDbHelper()
				.deleteFavorite(id);
		mCursor.requery();
		mAdapter.notifyDataSetChanged();
	}

	public void updateFavorite(long id, String des) {
		AbbusApplication.getInstance().getDbHelper()
				.updateFavoriteWithDes(id, des);
		mCursor.requery();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Walks the adapter's cursor from its first row, comparing each "des" remark exactly and
	 * case-sensitively. Rows with a null remark never match. It then also checks the named places,
	 * so one name cannot be used by both a list favorite and a header place. The cursor is left
	 * moved from wherever it was.
	 */
	private boolean isRemarkExist(String name) {
		Cursor cursor = mAdapter.getCursor();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String remark = cursor.getString(cursor
					.getColumnIndex("des"));
			if (name.equals(remark)) {
				return true;
			}
			cursor.moveToNext();
		}
		SpecialFavorite favorite = new SpecialFavorite(name);
		if (favorite.isFavoriteExist()) {
			return true;
		}
		return false;
	}

	/**
	 * Clearing is delegated to the strategy, so in a filtered mode only that strategy's favorites
	 * are removed.
	 */
	public void clearFavorite() {
		mFavoriteStrategy.clearFavorite();
		mCursor.requery();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Pops up the address dialog only when the location result is the same and the sort option is
	 * the automatic one (1); any other combination does nothing.
	 */
	public void dealLocalResult(boolean isSame, int sortOption) {
		if (isSame && LOCATE_SORT_AUTO == sortOption) {
			popupAutoLocateSuccess(sortOption);
		}
	}

	private void popupAutoLocateSuccess(int sortOption) {
		// Any exception while fetching the address is swallowed, so failing to get one simply
		// shows no dialog.
		try {
			String reverseAddressResolution = AbbusApplication.getInstance()
					.getRealLocationCityManager().getAddress().getDetail();
			// Both a null detail and the literal text "null" count as no address.
			if (reverseAddressResolution != null
					&& !"null".equals(reverseAddressResolution)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				CharSequence reverseAddressResolutionTemp = getReverseAddressMsg(reverseAddressResolution);
				builder.setMessage(reverseAddressResolutionTemp)
						.setPositiveButton("确定", null)
						.setNegativeButton("再次定位",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {

									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * An empty address gives the plain success message. Otherwise the address is wrapped in "##"
	 * tokens so setSpanBetweenTokens can color only the address part yellow.
	 */
	private CharSequence getReverseAddressMsg(String reverseAddressResolution) {
		CharSequence reverseAddressResolutionTemp;
		if (TextUtils.isEmpty(reverseAddressResolution)) {
			reverseAddressResolutionTemp = "定位成功";
		} else {
			reverseAddressResolutionTemp = StringUtils
					.setSpanBetweenTokens(
							"定位成功，当前位置为##" + reverseAddressResolution + "##",
							"##",
							new ForegroundColorSpan(getResources().getColor(
									R.color.yellow)));
		}
		return reverseAddressResolutionTemp;
	}

	/**
	 * Editing a header place's location and adding new places both require the user's chosen city
	 * to have coordinates.
	 */
	private boolean isCityHasCoor() {
		return AbbusApplication.getInstance().getCityManager().isUserSetCityHasCoor();
	}

	private void showCityNoCoorDialog(String specialFavoriteName) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String msg = getString(R.string.can_not_set_prompt_msg);
		builder.setTitle(R.string.prompt).setMessage(msg)
				.setPositiveButton(R.string.know, null);
		builder.create().show();
	}

	/**
	 * The list is cast from android.R.id.list, and the context menu is registered only in show-all
	 * mode.
	 */
	private void refreshList() {
		ListView listView = (ListView) findViewById(android.R.id.list);
		listView.setCacheColorHint(Color.TRANSPARENT);
		if (isShowAll()) {
			registerForContextMenu(getListView());
		}

		// The adapter and header are built only once; later calls hand the adapter the current
		// cursor, notify it and update the empty view.
		if (mAdapter == null) {
			mAdapter = new FavoriteAdapter(this, mCursor);
			if (isShowAll()) {
				final LinearLayout headerView = (LinearLayout) getFavoriteHeaderView();
				listView.addHeaderView(headerView);

				// Each stored named place becomes a row added in query order, before the add row,
				// so the add row stays the last child.
				List<SpecialFavorite> specialFivorites = querySpecialFavorite();

				for (SpecialFavorite specialFivorite : specialFivorites) {
					final SpecialFavorite data = specialFivorite;
					final View v = LayoutInflater.from(this).inflate(
							R.layout.list_item_favorite_header, null);
					headerView.addView(v);
					ensureSpecialView(headerView, v, data);
				}

				if (isCityHasCoor()) {
					addFooterView(headerView);
				}
				// Consumes long presses on the header container so it takes no part in the list's
				// context menu.
				headerView.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View headerView) {
						return true;
					}
				});
			}
			setListAdapter(mAdapter);
		} else {
			mAdapter.swapCursor(mCursor);
			mAdapter.notifyDataSetChanged();
		}
		// The empty view shows only when the cursor has no rows; the header does not count.
		int visibility = mCursor.getCount() > 0 ? View.GONE : View.VISIBLE;
		findViewById(R.id.empty).setVisibility(visibility);
	}

	/**
	 * Binds one header row to its named place and tags the row with that object. onActivityResult
	 * and the rename dialog read the object back from this tag.
	 */
	private void ensureSpecialView(final LinearLayout parent, final View v,
			final SpecialFavorite data) {
		v.setTag(data);
		ImageView imgView = (ImageView) v.findViewById(R.id.ivFlagView);

		TextView tvFavouriteName = (TextView) v
				.findViewById(R.id.tv_favourite_name);
		TextView tvFavouriteDes = (TextView) v
				.findViewById(R.id.tv_favorite_des);
		ImageView editView = (ImageView) v.findViewById(R.id.iv_favorite_edit);

		// Type 3 and type 4 get their own icons, and every other type gets the generic favorite
		// icon.
		if (data.getType() == 3) {
			imgView.setImageResource(R.drawable.icon_home_address);
		} else if (data.getType() == 4) {
			imgView.setImageResource(R.drawable.icon_company);
		} else {
			imgView.setImageResource(R.drawable.icon_favorite);
		}
		tvFavouriteName.setText(data.getName());
		// An empty detail shows the fixed placeholder string. The blue color below is applied only
		// when the stored detail itself equals that placeholder.
		if (!TextUtils.isEmpty(data.getDetail())) {
			tvFavouriteDes.setText(data.getDetail());
		} else {
			tvFavouriteDes.setText("未设置");
		}
		if ("未设置".equals(data.getDetail())) {
			tvFavouriteDes.setTextColor(Color.parseColor("#007aff"));
		}
		editView.setImageResource(R.drawable.icon_favorite_edit);
		editView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Without city coordinates a prompt is shown instead of the picker. Otherwise the
				// row is remembered for onActivityResult before the picker starts.
				if (!isCityHasCoor()) {
					showCityNoCoorDialog(data.getName());
				} else {
					mEditView = v;
					goToPOIProviderActivity(data);
				}

			}
		});
		v.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// home and company entries cannot be operated on
				if (data.getType() != 3 && data.getType() != 4) {
					data.operate(parent, v);
				}
				return true;
			}
		});
	}

	/**
	 * Opens the place picker for a result, forced online and without favorites. The nearby option
	 * is turned off when the current city is not the real location city.
	 */
	private void goToPOIProviderActivity(SpecialFavorite data) {
		Intent intent = new Intent(this, FavoritePOIProviderActivity.class);

		POIProviderConfig mTranfserInputConfig = new POIProviderConfig();
		mTranfserInputConfig.mFromPage = 2;
		mTranfserInputConfig.mIsShowFav = false;
		mTranfserInputConfig.mForceOnline = true;

		boolean isCurrentCity = AbbusApplication.getInstance()
				.getRealLocationCityManager().currentCityIsRealLocationCity();
		if (!isCurrentCity) {
			mTranfserInputConfig.mIsShowNearyby = false;
		}
		intent.putExtra("TranfserInputConfig", mTranfserInputConfig);

		// Which tab opens first: a place with poi type 1 opens tab 2 when the current city is the
		// real location city and tab 1 otherwise, and any other place opens tab 0.
		if (data.getPoiType() == 1) {
			intent.putExtra("FIRST_TAB", isCurrentCity ? 2 : 1);
		} else {
			intent.putExtra("FIRST_TAB", 0);
		}

		// "##" marks a place with no coordinates. Otherwise the comma-split xy is decoded into a
		// pair read as longitude at index 0 and latitude at index 1, and passed as the picker's
		// target location.
		if (data.getXy() != null && !data.getXy().equals("##")) {
			Location location = new Location("");
			CoorTrans tans = new CoorTrans();
			double[] coors = tans.decode(data.getXy().split(","));
			location.setLatitude(coors[1]);
			location.setLongitude(coors[0]);
			intent.putExtra("ARGUEMENT_TARGET_LOCATION", location);
		}

		startActivityForResult(intent, REQUEST_CODE_EDIT_FAVOURITE);
	}

	/**
	 * Places loaded without a context get this activity attached, which they may need for their
	 * own operations.
	 */
	private List<SpecialFavorite> querySpecialFavorite() {
		List<SpecialFavorite> list = new SpecialFavorite().searchAllFavorite();
		for (SpecialFavorite sf : list) {
			if (sf.getC() == null) {
				sf.setC(this);
			}
		}
		return list;
	}

	/**
	 * Adds the row that opens the create dialog. With 7 places already in the container, the count
	 * becomes 8 and the row is hidden at once.
	 */
	private View addFooterView(final LinearLayout parent) {
		View tv = getLayoutInflater().inflate(R.layout.tv_left_drawable_center,
				null);
		parent.addView(tv);

		tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onCreateDialog(parent, null, null);
			}
		});
		if (parent.getChildCount() == MAX_SETTING_COUNT) {
			tv.setVisibility(View.GONE);
		}
		return tv;
	}

	/**
	 * Shared create and rename dialog for header places. A null updateView means create, and
	 * updateMsg is the name the dialog opened with. The same trim, non-empty and 10-character
	 * rules apply as for remarks.
	 */
	public AbBusDialog onCreateDialog(final LinearLayout parent,
			final View updateView, final String updateMsg) {
		final AbBusDialog ad = new AbBusDialog(this);
		final EditText et = new EditText(this);
		et.setHint("请输入名称, 如：学校");
		et.setInputType(InputType.TYPE_CLASS_TEXT);
		et.setText(updateMsg);
		ad.setButtonParentBg(Color.WHITE);
		if (!TextUtils.isEmpty(updateMsg)) {
			et.setSelection(updateMsg.length());
		}
		ad.setMessageLayout(et);
		ad.setPositiveButton("取消", new OnClickListener() {

			@Override
			public void onClick(View v) {
				ad.dismiss();

			}
		});
		ad.setNegativeButton("确定", new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String title = et.getText().toString().trim();
				if (title.length() == 0) {
					UIUtils.showShortToast(getApplicationContext(), "请输入备注名称");
				} else if (title.length() > 10) {
					UIUtils.showLongToast(getApplicationContext(),
							"常用地址名称最多为10个字");
				} else {
					View view;
					SpecialFavorite favorite;
					if (updateView == null) {
						view = LayoutInflater.from(FavoriteActivity.this)
								.inflate(R.layout.list_item_favorite_header,
										null);
						favorite = new SpecialFavorite(FavoriteActivity.this);
					} else {
						view = updateView;
						favorite = (SpecialFavorite) updateView.getTag();
					}
					if (updateView == null) {
						// New places get type 5 and the placeholder detail until a location is
						// picked.
						favorite.setType(5);
						favorite.setName(title);
						favorite.setDetail("未设置");
						// The remark and place-name check runs first, so addSpecialFavourite is
						// only attempted for a name not already used. If either rejects the name,
						// the dialog stays open.
						if (isRemarkExist(title)
								|| !favorite.addSpecialFavourite(parent,
										updateView)) {
							UIUtils.showLongToast(getApplicationContext(),
									R.string.favorites_repeat_name);
							return;
						}
						// Inserting at childCount - 1 keeps the add row last. For example, with 6
						// places plus the add row, the new row goes at index 6 and the count
						// reaches 8.
						parent.addView(view, parent.getChildCount() - 1);
						ensureSpecialView(parent, view, favorite);
						// At 8 children the last child, the add row at index 7, is hidden so no
						// further place can be added.
						if (parent.getChildCount() == MAX_SETTING_COUNT) {
							parent.getChildAt(MAX_SETTING_COUNT - 1).setVisibility(
									View.GONE);
						}
					} else {
						// A rename keeps the old name exempt from the clash check.
						// updateSpecialFavorite is passed the name the dialog opened with, and
						// only the visible name text is refreshed.
						if (!favorite.getName().equals(title)) {
							if (isRemarkExist(title)) {
								UIUtils.showLongToast(getApplicationContext(),
										R.string.favorites_repeat_name);
								return;
							}
						}
						favorite.setName(title);
						favorite.updateSpecialFavorite(updateMsg);
						TextView tvFavouriteName = (TextView) updateView
								.findViewById(R.id.tv_favourite_name);
						tvFavouriteName.setText(title);
					}

					ad.dismiss();
				}

			}
		});

		return ad;
	}
	
	private void setupEmptyView() {
		TextView emptyHitTextView = (TextView) findViewById(R.id.empty_hit_text);
		mFavoriteStrategy.setEmtpyHitText(emptyHitTextView);
	}

	/**
	 * The empty-state image is hidden in show-all mode and shown for any filtered strategy.
	 */
	private void setHomeViewDisplayAttribute() {
		if (mFavoriteStrategy instanceof FavoriteStrategyAll) {
			findViewById(R.id.iv_empty_image).setVisibility(View.GONE);

		} else {
			findViewById(R.id.iv_empty_image).setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Rebuilds the cursor and list on the refresh broadcast registered in onCreate.
	 */
	private BroadcastReceiver refreshCursorBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ensureUi();
		}

	};

	private Cursor getCursor() {
		return mFavoriteStrategy.getCursor();
	}

	/**
	 * The picker returns its choice as a POI under "reback_string". It is applied to the place
	 * tagged on mEditView and saved under the place's current name, and the row's detail text
	 * turns gray to show a location is set.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_EDIT_FAVOURITE) {
				String currentCity = AbbusApplication.getInstance()
						.getSettingsManager().getCity();
				POI result = data.getParcelableExtra("reback_string");
				if (mEditView != null) {
					SpecialFavorite favorite = (SpecialFavorite) mEditView.getTag();
					if (setSpecialFavoriteData(currentCity, result, favorite)) {
						favorite.updateSpecialFavorite(favorite.getName());
						TextView tv = (TextView) mEditView
								.findViewById(R.id.tv_favorite_des);
						tv.setText(favorite.getDetail());
						tv.setTextColor(Color.GRAY);
					}
				}
			}
		}
	}

	/**
	 * Copies a picked POI into a named place and reports whether it was accepted. The xy is set
	 * before the validity check, so a rejected POI still leaves its coordinates on the object.
	 */
	public static boolean setSpecialFavoriteData(String currentCity,
			POI result, SpecialFavorite favorite) {
		boolean success = false;
		favorite.setXy(result.getMapxy());
		if (!favorite.isValid()) {
			UIUtils.showShortToast(AbbusApplication.getInstance(),
					R.string.favorites_cant_setting);
		} else {
			String favoriteDetail;
			// Detail templates: type 0 adds the bus-station suffix and type 1 the subway suffix,
			// both prefixed with the bracketed current city. Special types 1 and 2 use the bare
			// name, and anything else gets the city prefix only. For example, type 0 with name "A"
			// and city "C" gives "【C】A-公交站".
			if (result.getType() == 0) {
				favoriteDetail = "【" + currentCity + "】%s-公交站";
			} else if (result.getType() == 1) {
				favoriteDetail = "【" + currentCity + "】%s-地铁站";
			} else if (result.getSpecialType() == 1
					|| result.getSpecialType() == 2) {
				favoriteDetail = "%s";
			} else {
				favoriteDetail = "【" + currentCity + "】%s";
			}
			// The POI name fills the template, falling back to its description when the name is
			// empty.
			if (TextUtils.isEmpty(result.getName())) {
				favorite.setDetail(String.format(favoriteDetail, result.getDesc()));
			} else {
				favorite.setDetail(String.format(favoriteDetail, result.getName()));
			}
			// Special type 1 takes the POI's own city with every 市 removed, or "##" when it has
			// none. All other POIs take the current city.
			if (result.getSpecialType() != 1) {
				favorite.setCity(currentCity);
			} else {
				if (!TextUtils.isEmpty(result.getCity())) {
					if (result.getCity().contains("市")) {
						favorite.setCity(result.getCity().replace("市", ""));
					} else {
						favorite.setCity(result.getCity());
					}
				} else {
					favorite.setCity("##");
				}
			}
			// Map POIs are stored with poi type 1 and all others with 3; goToPOIProviderActivity
			// later chooses its first tab from this value.
			if (result.isMapPoi()) {
				favorite.setPoiType(1);
			} else {
				favorite.setPoiType(3);
			}
			success = true;
		}
		return success;
	}

	/**
	 * Binds the strategy's cursor rows. Each row layout holds three sub-layouts, and bindView
	 * shows only the one matching the "type" column.
	 */
	private class FavoriteAdapter extends CursorAdapter {

		public FavoriteAdapter(Context context, Cursor c) {
			super(context, c);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return getLayoutInflater().inflate(
					R.layout.list_item_favorites_new, parent, false);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			return v;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// Views are looked up anew on each bind rather than cached on the row view.
			holder = new ViewHolder();
			holder.favoritesTypeIv = (ImageView) view
					.findViewById(R.id.favoritesTypeIv);
			holder.tvFavDes = (TextView) view.findViewById(R.id.tv_favorite_des);

			holder.transferRl = (RelativeLayout) view
					.findViewById(R.id.transferRl);
			holder.transfertTitleView = (TextView) holder.transferRl
					.findViewById(R.id.title);
			holder.transfertSubTitleView = (TextView) holder.transferRl
					.findViewById(R.id.sub_title);
			holder.lineRl = (RelativeLayout) view.findViewById(R.id.lineRl);
			holder.lineNumTv = (TextView) view.findViewById(R.id.lineNumTv);
			holder.fromToTv = (TextView) view.findViewById(R.id.fromToTv);

			holder.stationRl = (RelativeLayout) view
					.findViewById(R.id.stationRl);
			holder.stationTitleView = (TextView) view
					.findViewById(R.id.stationTv1);
			holder.stationSubtitleView = (TextView) view
					.findViewById(R.id.stationTv2);

			String des = cursor.getString(cursor
					.getColumnIndex("des"));
			int type = cursor.getInt(cursor
					.getColumnIndex("type"));
			// Type 0 rows show the transfer title and subtitle. Titles turn gray when the row has
			// a remark and the screen is in show-all mode, and stay black otherwise.
			if (type == 0) {
				holder.favoritesTypeIv
						.setImageResource(R.drawable.icon_transfer_favorite);
				holder.transferRl.setVisibility(View.VISIBLE);
				holder.lineRl.setVisibility(View.GONE);
				holder.stationRl.setVisibility(View.GONE);

				if (cursor != null) {
					String title = cursor.getString(cursor
							.getColumnIndex("title"));
					holder.transfertTitleView.setText(title);

					holder.transfertTitleView
							.setTextColor(!TextUtils.isEmpty(des)
									&& isShowAll() ? Color.GRAY
									: Color.BLACK);
					String subTitle = cursor.getString(cursor
							.getColumnIndex("subtitle"));
					holder.transfertSubTitleView.setText(subTitle);
				}
			} else if (type == 1) {
				holder.favoritesTypeIv
						.setImageResource(R.drawable.icon_line_favorite);
				holder.lineRl.setVisibility(View.VISIBLE);
				holder.transferRl.setVisibility(View.GONE);
				holder.stationRl.setVisibility(View.GONE);

				if (cursor != null) {
					String title = cursor.getString(cursor
							.getColumnIndex("title"));
					String subtitle = cursor.getString(cursor
							.getColumnIndex("subtitle"));
					holder.lineNumTv.setText(title);
					holder.fromToTv.setText(subtitle);

					holder.lineNumTv.setTextColor(!TextUtils.isEmpty(des)
							&& isShowAll() ? Color.GRAY
							: Color.BLACK);
				}
			} else if (type == 2) {
				holder.favoritesTypeIv
						.setImageResource(R.drawable.icon_station_favorite);
				holder.stationRl.setVisibility(View.VISIBLE);
				holder.lineRl.setVisibility(View.GONE);
				holder.transferRl.setVisibility(View.GONE);
				if (cursor != null) {
					String title = cursor.getString(cursor
							.getColumnIndex("title"));
					// station_type picks the title suffix through setTitleText; an empty subtitle
					// hides its view so the title stands alone.
					int stationType = cursor
							.getInt(cursor
									.getColumnIndex("station_type"));
					setTitleText(holder.stationTitleView, stationType, title);
					String subTitle = cursor.getString(cursor
							.getColumnIndex("subtitle"));
					if (!TextUtils.isEmpty(subTitle)) {
						holder.stationSubtitleView.setVisibility(View.VISIBLE);
						holder.stationSubtitleView.setText(subTitle);
					} else {
						holder.stationSubtitleView.setVisibility(View.GONE);
					}
					holder.stationTitleView
							.setTextColor(!TextUtils.isEmpty(des)
									&& isShowAll() ? Color.GRAY
									: Color.BLACK);
				}
			}

			// Remarks are shown only in show-all mode; filtered views hide them even when present.
			if (!TextUtils.isEmpty(des) && isShowAll()) {
				holder.tvFavDes.setVisibility(View.VISIBLE);
				holder.tvFavDes.setText(des);
			} else {
				holder.tvFavDes.setVisibility(View.GONE);
			}
		}

		/**
		 * Station type 1 gets the bus-station suffix and 2 the subway suffix; any other value
		 * shows the bare title.
		 */
		private void setTitleText(TextView stationTitleView, int stationType,
				String title) {
			String text;
			if (stationType == 1) {
				text = title + "-公交站";
			} else if (stationType == 2) {
				text = title + "-地铁站";
			} else {
				text = title;
			}
			stationTitleView.setText(text);
		}
	}

	/**
	 * Views of one favorites row: the type icon, the remark, and the three alternative sub-layouts
	 * for transfers, lines and stations.
	 */
	static class ViewHolder {
		ImageView favoritesTypeIv;
		TextView tvFavDes;
		RelativeLayout transferRl;
		TextView transfertTitleView;
		TextView transfertSubTitleView;
		RelativeLayout lineRl;
		TextView lineNumTv;
		TextView fromToTv;
		RelativeLayout stationRl;
		TextView stationTitleView;
		TextView stationSubtitleView;
	}

}
