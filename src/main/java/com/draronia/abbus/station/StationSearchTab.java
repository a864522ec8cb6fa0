/*
 * Drives the station-search tab hosted inside MainActivity: it binds the tab's layout, shortcut
 * rows and history list, and keeps them in step with the chosen city and search mode. Three
 * broadcast receivers are registered in onCreate and unregistered in onDestroy, and they trigger
 * UI refreshes. The search editor is not typed into here; touching it animates the parent's views
 * and then opens StationInputActivity. onEntryTab must store the parent activity before the editor
 * is touched, because the touch handler reads its views, and onEntryTab/onExitTab show or hide the
 * parent's right action-bar buttons.
 */
package com.draronia.abbus.station;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draronia.abbus.app.AbbusSettings;
import com.draronia.abbus.app.UMengStatisticalUtil;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.MainActivity;
import com.draronia.abbus.bus.MarketingPromotionWebActivity;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.interfaces.OnMyTabChangeListener;
import com.draronia.abbus.manager.RealLocationCityManager;
import com.draronia.abbus.mylocation.MyLocationActivity;
import com.draronia.abbus.offlinedata.SearchModeManager;
import com.draronia.abbus.self.FavoriteActivity;
import com.draronia.abbus.self.FavoriteStrategyStation;
import com.draronia.abbus.transfer.SwitchSearchModeListener;
import com.draronia.abbus.util.AnimationUtil;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.util.Device;
import com.draronia.common.widget.ClearableEditText;
import com.draronia.common.widget.MyCheckBox;

public class StationSearchTab extends StationBaseActivity implements OnMyTabChangeListener, View.OnClickListener {
	private TextView nearbyStationTv;
	private TextView collectStationTv;
	private TextView tvClearSearchHistory;
	private LinearLayout nearbyStationll;
	private LinearLayout collectStationll;
	private LinearLayout searchTitleLl;
	private MainActivity mParrentActivity;
	private LinearLayout mActionbaRightLl;
	/**
	 * Separator next to the nearby-station row, shown or hidden together with that row.
	 */
	View divider1;

	/**
	 * Mode switch found in the parent's action bar; it stays null until onEntryTab binds it, so
	 * every use checks for null first.
	 */
	private MyCheckBox mSearchModeSwitchView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_station);
		// findView must run before init, since init and the later UI refreshes use the views it
		// assigns, mEdit included.
		findView();
		init();
		// Each receiver registered here is unregistered in onDestroy; the two lists must stay
		// matched.
		registerReceiver(replaceHistoryCursorBroadcastReceiver, new IntentFilter("com.draronia.abbus.repace.history.cursor"));
		registerReceiver(refreshBusNewsStatusBroadcastReceiver, new IntentFilter("ACTION_FINISH_DOWNLOADER_OFFLINE_DATA"));
		registerReceiver(mRefreshSearchModeReceiver, new IntentFilter("ACTION_REFRESH_SEARCH_MODE"));
	}

	/**
	 * Set by the history broadcast and consumed in onResume, so the history list is refreshed
	 * once, the next time the tab becomes visible, rather than while it is hidden.
	 */
	private boolean isRefreshHistoryListView;
	private BroadcastReceiver replaceHistoryCursorBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			isRefreshHistoryListView = true;
		}
	};
	private BroadcastReceiver refreshBusNewsStatusBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a download that finished for the city currently in settings refreshes the
			// offline UI; a null or empty city extra is ignored.
			String city = intent.getStringExtra("EXTRA_FINISH_DOWNLOADER_OFFLINE_DATA_CITY");
			String localCity = AbbusApplication.getInstance().getSettingsManager().getCity();
			if (!TextUtils.isEmpty(city) && city.equals(localCity)) {
				refreshModeOfflineUi();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared after the refresh, so later resumes without a new broadcast do not
		// notify the adapter again.
		if (isRefreshHistoryListView) {
			replaceHistoryCursor();
			isRefreshHistoryListView = false;
		}
		// ensureUI runs on every resume to pick up city, history and stored editor text changes
		// made elsewhere.
		ensureUI();
		showCityHasCoorView(isCityHasCoor());
		refreshDiffrentSearchModeUi();
	}

	private void setTextHint(TextView editStation, boolean cityHasCoor) {
		// In offline mode the offline hint is used whatever the coordinates; online, the hint
		// depends on whether the city has coordinates.
		if (isOnLine()) {
			if (cityHasCoor) {
				editStation.setHint(R.string.edit_station_hint);
			} else {
				editStation.setHint(R.string.edit_station_hint_no_coor);
			}
		} else {
			editStation.setHint(R.string.edit_station_hint_offline);
		}
	}

	private void showCityHasCoorView(boolean cityHasCoor) {
		// The favorites row is always shown; the nearby row and its divider appear only when the
		// city has coordinates.
		if (!cityHasCoor) {
			nearbyStationll.setVisibility(View.GONE);
			collectStationll.setVisibility(View.VISIBLE);
			divider1.setVisibility(View.GONE);
		} else {
			nearbyStationll.setVisibility(View.VISIBLE);
			collectStationll.setVisibility(View.VISIBLE);
			divider1.setVisibility(View.VISIBLE);
		}
	}

	private void findView() {
		nearbyStationTv = (TextView) findViewById(R.id.nearbyStationTv);
		collectStationTv = (TextView) findViewById(R.id.collectStationTv);
		tvClearSearchHistory = (TextView) findViewById(R.id.tvClearSearchHistory);
		nearbyStationll = (LinearLayout) findViewById(R.id.nearbyStationll);
		collectStationll = (LinearLayout) findViewById(R.id.collectStationll);
		searchTitleLl = (LinearLayout) findViewById(R.id.searchTitleLl);
		divider1 = findViewById(R.id.divider1);
		mEdit = (ClearableEditText) findViewById(R.id.edit_station);
		nearbyStationTv.setOnClickListener(this);
		collectStationTv.setOnClickListener(this);
		tvClearSearchHistory.setOnClickListener(this);
	}

	private void init() {
		showCityHasCoorView(isCityHasCoor());
	}

	private BroadcastReceiver mRefreshSearchModeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			ensureUI();
			refreshDiffrentSearchModeUi();
		}
	};

	@Override
	protected void onDestroy() {
		unregisterReceiver(replaceHistoryCursorBroadcastReceiver);
		unregisterReceiver(refreshBusNewsStatusBroadcastReceiver);
		unregisterReceiver(mRefreshSearchModeReceiver);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Hides the caret when leaving; the editor's click listener shows it again.
		mEdit.setCursorVisible(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back is consumed and turned into an exit confirmation, so the default handling never
		// closes this tab.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			UIUtils.confirmExitApplication(this);
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nearbyStationTv:
			UMengStatisticalUtil.onEvent(this, "EVENT_ID_STATION_TAB_NEARBY_STATION");
			onGotoMyLocation();
			break;
		case R.id.collectStationTv:
			UMengStatisticalUtil.onEvent(this, "EVENT_ID_STATION_TAB_FAV");
			gotoFavoriteActivity();
			break;
		case R.id.tvClearSearchHistory:
			// -1L is the same id that the context menu's delete-all entry passes, while
			// delete-item passes the row id.
			UIUtils.confirmDeleteHistory(this, 5, -1L);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// 长按历史查询记录显示弹出菜单
		getMenuInflater().inflate(R.menu.cm_history, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean flag = true;
		// info is read only for delete_item, where it supplies the long-pressed history row's id.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
		case R.id.delete_all:
			UIUtils.confirmDeleteHistory(this, 5, -1L);
			break;
		case R.id.delete_item:
			UIUtils.confirmDeleteHistory(this, 5, info.id);
			break;
		default:
			flag = super.onContextItemSelected(item);
			break;
		}
		return flag;
	}

	public void onGotoMyLocation() {
		// Nearby search needs a network; without one, only a centered toast is shown.
		if (Device.isNetWorkValid()) {
			RealLocationCityManager realLocationCityManager = AbbusApplication.getInstance().getRealLocationCityManager();
			// If a real location city is known and differs from the current city, the app switches
			// city (with a toast) before opening the location screen.
			if (realLocationCityManager.hasRealCity() && !realLocationCityManager.currentCityIsRealLocationCity()) {
				UIUtils.showShortToast(this, R.string.switchCityMsg);
				UIUtils.switchCity(this);
			}

			gotoMyLocationActivity();
		} else {
			UIUtils.showShortToastInCenter(this, R.string.check_net_work);
		}

	}

	private void gotoMyLocationActivity() {
		Intent intent = new Intent(this, MyLocationActivity.class);
		intent.putExtra("IS_FROM_STATION_SEARCHTAB", true);
		// Outside online mode the intent goes to a dialog that asks the user to confirm using the
		// network, instead of starting directly.
		if(!isOnLine()){
			String msg="附近站点需要联网查询，是否确定继续？";
			UIUtils.showOfflineUseNetDialog(msg, this, intent,-1);
		}else{
			startActivity(intent);
		}	
	}

	private void gotoFavoriteActivity() {
		Intent intent = new Intent(StationSearchTab.this, FavoriteActivity.class);
		intent.putExtra("EXTRA_FAVORITE_STATEGY", new FavoriteStrategyStation());
		startActivity(intent);
	}

	public void onSearchClick(View view) {
		// Offline mode with no data for the current city prompts for a download or a mode switch
		// instead of searching.
		if (AbbusApplication.getInstance().getSearchModeManager().isOfflineAndCurrrentCityNoData(this)) {
			UIUtils.showPromptDownloadAndSwitchSearchModeDialog(this);
		} else {
			search();
		}
	}

	private void replaceHistoryCursor() {
		// Notifies the existing adapter and then reruns ensureUI, so the history title row tracks
		// the new item count.
		mHistoryAdapter.notifyDataSetChanged();
		ensureUI();
	}

	public void onPositionClick(View view) {
		UMengStatisticalUtil.onEvent(this, "EVNET_ID_AROUND_STATION");
		Intent intent = new Intent(this, AroundStationActivity.class);
		startActivity(intent);
	}

	private boolean isCityHasCoor() {

		return AbbusApplication.getInstance().getCityManager().isUserSetCityHasCoor();
	}

	@Override
	protected void ensureUI() {
		super.ensureUI();
		// The position button is wired only for cities with coordinates.
		if (isCityHasCoor()) {
			aq().id(R.id.btn_position).clicked(this, "onPositionClick");
		}
		UIUtils.setListEmptyView(this, listView);

		// This is the same view as searchTitleLl; it is hidden first and then shown again only
		// when the history adapter has items.
		View llSearchHistory = findViewById(R.id.searchTitleLl);
		llSearchHistory.setVisibility(View.GONE);
		if (mHistoryAdapter.getCount() > 0) {
			searchTitleLl.setVisibility(View.VISIBLE);
		} else {
			searchTitleLl.setVisibility(View.GONE);
		}

		setTextHint(mEdit, isCityHasCoor());
		// The editor cannot take focus, so touches go to the listeners below instead of opening a
		// keyboard here.
		mEdit.setFocusable(false);
		UIUtils.setEditorHintColor(this, mEdit);
		// The editor text is restored from the application-wide state manager on each refresh.
		mEdit.setText(AbbusApplication.getInstance().getApplicationScopeStateManager().getStationEditorValue());

		// Listeners are set again on each ensureUI call, replacing the earlier ones instead of
		// adding more.
		mEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				/** 统计访问值来源 **/
				AbbusSettings.WEBIO_LOG_VALUSE.STAT_FROM = "input";
			}
		});

		mEdit.setCursorVisible(false);
		mEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mEdit.setCursorVisible(true);
			}
		});
		mEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean returnValue = true;
				// Only ACTION_DOWN is handled and consumed; other actions return false.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					boolean offlineAndCurrrentCityNoData = AbbusApplication.getInstance().getSearchModeManager()
							.isOfflineAndCurrrentCityNoData(StationSearchTab.this);
					if (offlineAndCurrrentCityNoData) {
						UIUtils.showPromptDownloadAndSwitchSearchModeDialog(StationSearchTab.this);
					} else {
						// mParrentActivity is set in onEntryTab, so this path depends on the tab
						// having been entered first.
						View root1 = mParrentActivity.findViewById(R.id.root1);
						View root = mParrentActivity.findViewById(R.id.action_bar_root);
						setTranlateAnimation(root1, root, null);
					}
				} else {
					returnValue = false;
				}
				return returnValue;
			}

			private void setTranlateAnimation(View main, View root, View menu) {
				AnimationUtil animationUtils = new AnimationUtil();
				animationUtils.animationUtils(main, root, menu, new AnimationUtil.AnimationListene() {

					@Override
					public void onAnimationEnd(Animation animation) {
						// The input screen opens only after the translate animation ends.
						gotoStationInputActivity();

					}

				});

			};

			protected void gotoStationInputActivity() {
				Intent intent = new Intent(StationSearchTab.this, StationInputActivity.class);
				// Starts without a window animation, so the translate animation just played is the
				// only visible transition.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
			}
		});
	}

	private boolean isOnLine() {
		return AbbusApplication.getInstance().getSearchModeManager().isOnline();
	}

	private void refreshDiffrentSearchModeUi() {
		// Syncs the switch with the stored mode first, then updates the hint and the mode-specific
		// views.
		ensureSwitchModeViewValue();
		setTextHint(mEdit, isCityHasCoor());
		if (isOnLine()) {
			refreshModeOnlineUi();
		} else {
			refreshModeOfflineUi();
		}
	}

	/**
	 * 当前为离线查询模式
	 */
	private void refreshModeOfflineUi() {
	}

	/**
	 * 当前为线上查询模式
	 */
	private void refreshModeOnlineUi() {
		boolean cityHasCoor = isCityHasCoor();
		// In online mode the no-offline-data prompt is always hidden.
		findViewById(R.id.noOfflineDataPromptLl).setVisibility(View.GONE);
	}

	public void enterPayActionActivity() {
		Intent inent = new Intent(this, MarketingPromotionWebActivity.class);
		inent.putExtra("EXTRA_WEB_URL", "http://promo.example/files/promotion.html");
		inent.putExtra("EXTRA_WEB_TITLE", "示例买单大行动");
		startActivity(inent);
	}

	@Override
	public void onEntryTab(Activity parentActivity) {
		// A null parent is ignored, so the parent reference, action bar and mode switch stay as
		// they were.
		if (parentActivity != null) {
			UMengStatisticalUtil.onEvent(this, "EVENT_ID_MAIN_RADIOBUTTON", "站点查询");
			mParrentActivity = (MainActivity) parentActivity;
			mActionbaRightLl = (LinearLayout) parentActivity.findViewById(R.id.actionbar_right_buttons);
			mActionbaRightLl.setVisibility(View.VISIBLE);
			setActionRight(mActionbaRightLl);
		}
	}

	private void setActionRight(View rightView) {
		/** 切换查询模式View **/
		mSearchModeSwitchView = (MyCheckBox) rightView.findViewById(R.id.search_mode_switch_view);
		if (mSearchModeSwitchView != null) {
			ensureSwitchModeViewValue();
			// Mode changes made with the switch are handled by SwitchSearchModeListener; the
			// receiver for the refresh-search-mode broadcast also updates this tab.
			mSearchModeSwitchView.setOnCheckedChangeListener(new SwitchSearchModeListener(this));
		}
	}

	private void ensureSwitchModeViewValue() {
		if (mSearchModeSwitchView != null) {
			SearchModeManager localSearchModeManager = AbbusApplication.getInstance().getSearchModeManager();
			int mode = localSearchModeManager.getSearchMode();
			// The switch is checked exactly when the stored search mode is 0.
			mSearchModeSwitchView.setChecked(mode == 0);
		}
	}

	@Override
	public void onExitTab(Activity parentActivity) {
		if (parentActivity != null) {

			mActionbaRightLl = (LinearLayout) parentActivity.findViewById(R.id.actionbar_right_buttons);
			// Hides the right action-bar buttons that onEntryTab made visible.
			mActionbaRightLl.setVisibility(View.GONE);
		}
	}

}
