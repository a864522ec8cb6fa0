/*
 * Drives the bus-line search tab. It shows a search box that opens a separate input screen, a
 * search history list with a clear action, and shortcuts to nearby lines and saved favourite
 * lines. Tab changes arrive through onEntryTab and onExitTab: entering stores the parent activity
 * and wires its search button and the right-side action bar, including the online/offline mode
 * switch. The current search mode is held by the application's SearchModeManager. It is re-read on
 * resume and on every ACTION_REFRESH_SEARCH_MODE broadcast, which also reloads the history cursor.
 * A second receiver, registered once from ensureUi, reacts when offline data for the current city
 * finishes downloading.
 */
package com.draronia.abbus.line;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draronia.abbus.app.AbbusSettings;
import com.draronia.abbus.app.UMengStatisticalUtil;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.MainActivity;
import com.draronia.abbus.bus.MarketingPromotionWebActivity;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.interfaces.OnMyTabChangeListener;
import com.draronia.abbus.journeyreport.NearbyLineActivity;
import com.draronia.abbus.manager.RealLocationCityManager;
import com.draronia.abbus.offlinedata.SearchModeManager;
import com.draronia.abbus.self.FavoriteActivity;
import com.draronia.abbus.self.FavoriteStrategyLine;
import com.draronia.abbus.transfer.SwitchSearchModeListener;
import com.draronia.abbus.util.AnimationUtil;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.widget.MyCheckBox;

/**
 * 公交线路查询
 */
public class LineSearchTab extends LinearSearchBaseActivity implements OnMyTabChangeListener, View.OnClickListener {

    private LinearLayout lineNearbyll;
    private LinearLayout collectLinell;
    private TextView lineNearbyTv;
    private TextView collectLineTv;
    private LinearLayout mActionbaRightLl;
    /**
     * Set only in onEntryTab. The search box touch handler reads it to find the views it animates,
     * so the tab must be entered before the box is touched.
     */
    private MainActivity mParrentActivity;
    // 分割线
    View divider1;
    private MyCheckBox mSearchModeSwitchView;
    private LinearLayout searchTitleLl;
    /**
     * True while refreshBusNewsStatusBroadcastReceiver is registered. It stops ensureUi from
     * registering the receiver twice and lets onDestroy unregister only what was actually
     * registered.
     */
    private boolean mDownloadReceiverRegistered;
    private BroadcastReceiver refreshBusNewsStatusBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String city = intent.getStringExtra("EXTRA_FINISH_DOWNLOADER_OFFLINE_DATA_CITY");
            String currentCity = AbbusApplication.getInstance().getSettingsManager().getCity();
            // A missing or empty city extra is ignored. The offline UI is refreshed only when the
            // finished download is for the city currently set in settings; a download for any
            // other city leaves the screen unchanged.
            if (!TextUtils.isEmpty(city) && city.equals(currentCity)) {
                refreshModeOfflineUi();
            }
        }
    };
    private BroadcastReceiver mRefreshSearchModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads the history cursor first, then redraws the mode switch and the mode-specific
            // views.
            replaceHistoryCursor();
            refreshDiffrentSearchModeUi();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line);
        findView();
        init();

        // Stays registered for the activity's whole life and is unregistered unconditionally in
        // onDestroy, unlike the download receiver, which is guarded by a flag.
        registerReceiver(mRefreshSearchModeReceiver, new IntentFilter("ACTION_REFRESH_SEARCH_MODE"));

    }

    private void findView() {
        lineNearbyll = (LinearLayout) findViewById(R.id.lineNearbyll);
        collectLinell = (LinearLayout) findViewById(R.id.collectLinell);
        lineNearbyTv = (TextView) findViewById(R.id.lineNearbyTv);
        collectLineTv = (TextView) findViewById(R.id.collectLineTv);
        divider1 = findViewById(R.id.divider1);
        searchTitleLl = (LinearLayout) findViewById(R.id.searchTitleLl);
        ensureClickListener();
    }

    private void ensureClickListener() {
        lineNearbyTv.setOnClickListener(this);
        collectLineTv.setOnClickListener(this);
    }

    private void init() {
        showCityHasCoorView(isCityHasCoor());
    }

    /**
     * The favourites entry is always shown. The nearby-lines entry and the divider between the two
     * appear only when the user's city has coordinates.
     */
    private void showCityHasCoorView(boolean b) {
        if (!b) {
            lineNearbyll.setVisibility(View.GONE);
            collectLinell.setVisibility(View.VISIBLE);
            divider1.setVisibility(View.GONE);
        } else {
            lineNearbyll.setVisibility(View.VISIBLE);
            collectLinell.setVisibility(View.VISIBLE);
            divider1.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        replaceHistoryCursor();

        // Re-evaluated on every resume rather than only in onCreate, so a city change made while
        // the tab was hidden is reflected here.
        showCityHasCoorView(isCityHasCoor());
        refreshDiffrentSearchModeUi();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mRefreshSearchModeReceiver);
        if (mDownloadReceiverRegistered) {
            unregisterReceiver(refreshBusNewsStatusBroadcastReceiver);
            mDownloadReceiverRegistered = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Back is always consumed (returns true) and leads to an exit confirmation instead of
        // finishing this tab. Every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            UIUtils.confirmExitApplication(this);
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.lineNearbyTv:
            // This click path records two analytics events: this one, and EVENT_ID_BROADCAST
            // inside onGotoBusReport.
            UMengStatisticalUtil.onEvent(this, "EVENT_ID_LINE_TAB_NEARBY_LINE");
            onGotoBusReport();
            break;
        case R.id.collectLineTv:
            UMengStatisticalUtil.onEvent(this, "EVENT_ID_LINE_TAB_FAV");
            gotoFavoriteActivity();
            break;
        }
    }

    private void gotoFavoriteActivity() {
        Intent intent = new Intent(this, FavoriteActivity.class);
        // The strategy object travels as an intent extra, so it must be Serializable or
        // Parcelable.
        intent.putExtra("EXTRA_FAVORITE_STATEGY", new FavoriteStrategyLine());
        startActivity(intent);
    }

    // 是否有坐标
    private boolean isCityHasCoor() {
        return AbbusApplication.getInstance().getCityManager().isUserSetCityHasCoor();
    }

    /**
     * 跳转到附近报站页面
     * 
     */
    public void onGotoBusReport() {

        UMengStatisticalUtil.onEvent(this, "EVENT_ID_BROADCAST");
        // 判断所设置的城市是不是真实的当前城市,若不是提示切换到该城市
        RealLocationCityManager manager = AbbusApplication.getInstance().getRealLocationCityManager();
        // The warning and city switch happen only when a real location city is known and differs
        // from the set city. Either way, the nearby-lines screen is opened afterwards.
        if (manager.hasRealCity() && !manager.currentCityIsRealLocationCity()) {
            // 弹出提示框
            UIUtils.showShortToast(this, R.string.switchCityMsg);
            // 切换到当前城市
            UIUtils.switchCity(this);
        }
        gotoNearbyLineActivity();
    }

    private void gotoNearbyLineActivity() {
        Intent intent = new Intent(this, NearbyLineActivity.class);
        // In offline mode the prepared intent is handed to a dialog that asks whether to go
        // online, with -1 as its last argument, instead of being started directly.
        if (!isOnLine()) {
            UIUtils.showOfflineUseNetDialog("附近线路需要联网查询，是否确定继续？",
                    this, intent, -1);
        } else {
            startActivity(intent);
        }
    }

    private boolean isOnLine() {
        return AbbusApplication.getInstance().getSearchModeManager()
                .isOnline();
    }

    @Override
    protected void ensureUi() {
        super.ensureUi();

        // Besides the empty view, this override shows or hides the history header and wires the
        // clear action, the search box and the download receiver.
        UIUtils.setListEmptyView(this, mLineHistoryLv);
        // 判断是否显示“历史搜索”和“清除搜索记录”
        if (mHistoryCursor != null && mHistoryCursor.getCount() > 0) {
            searchTitleLl.setVisibility(View.VISIBLE);
        } else {
            searchTitleLl.setVisibility(View.GONE);
        }
        tvClearSearchHistory.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                UIUtils.confirmDeleteHistory(LineSearchTab.this, 1, -1L);
            }
        });
        // 防止横竖屏幕切换的时候出现弹出键盘
        mLineEdit.setFocusable(false);
        mLineEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Marks the line search as started from the input box on any focus change, whether
                // the box gains or loses focus.
                AbbusSettings.WEBIO_LOG_VALUSE.LINE_FROM = "input";
            }
        });
        mLineEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                boolean result = false;
                // Only ACTION_DOWN is handled and consumed; every other action returns false.
                // Because the box is not focusable, this handler is what turns a tap into either
                // the download prompt or the slide animation.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    result = true;
                    // In offline mode with no data for the current city, a prompt to download or
                    // switch mode appears instead of the input screen.
                    if (AbbusApplication.getInstance()
                            .getSearchModeManager()
                            .isOfflineAndCurrrentCityNoData(
                                    LineSearchTab.this)) {
                        UIUtils.showPromptDownloadAndSwitchSearchModeDialog(LineSearchTab.this);
                    } else {
                        View root1 = mParrentActivity.findViewById(R.id.root1);
                        View actionbarRl = mParrentActivity
                                .findViewById(R.id.action_bar_root);
                        // No search button is animated, hence null. The input screen opens only
                        // when the animation ends.
                        setTranlateAnimation(root1, actionbarRl, null);

                    }

                }
                return result;
            }

            protected void goToLineSearchInputActivity() {
                Intent intent = new Intent(LineSearchTab.this,
                        LineSearchInputActivity.class);
                // FLAG_ACTIVITY_NO_ANIMATION suppresses the system transition, so only the
                // preceding custom animation is seen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);

            }

            private void setTranlateAnimation(View rootView,
                    View actionbarRl, View searchButton) {

                AnimationUtil animationUtils = new AnimationUtil();
                animationUtils.animationUtils(rootView, actionbarRl, searchButton,
                        new AnimationUtil.AnimationListene() {

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                goToLineSearchInputActivity();
                            }

                        }) ;
            }
        });

        // add listener
        if (!mDownloadReceiverRegistered) {
            // Registered here rather than in onCreate, and guarded by the flag, so repeated
            // ensureUi calls add the receiver only once.
            registerReceiver(refreshBusNewsStatusBroadcastReceiver, new IntentFilter(
                    "ACTION_FINISH_DOWNLOADER_OFFLINE_DATA"));
            mDownloadReceiverRegistered = true;
        }
    }

    private void refreshDiffrentSearchModeUi() {

        // Syncs the mode switch first. This does nothing until onEntryTab has located the switch
        // view.
        ensureSwitchModeViewValue();
        SearchModeManager searchModeManager = AbbusApplication.getInstance()
                .getSearchModeManager();
        // 1 为离线模式
        if (searchModeManager.getSearchMode() == 1) {
            refreshModeOfflineUi();
        } else {
            refreshModeOnlineUi();
        }

    }

    private void refreshModeOfflineUi() {
    }

    private void refreshModeOnlineUi() {
        // Online mode hides the no-offline-data prompt.
        findViewById(R.id.noOfflineDataPromptLl).setVisibility(View.GONE);
    }

    /**
     * Opens the promotion page in MarketingPromotionWebActivity, passing the page address and its
     * title as extras.
     */
    public void enterPayActionActivity() {
        Intent inent = new Intent(this,
                MarketingPromotionWebActivity.class);
        inent.putExtra("EXTRA_WEB_URL", "http://promo.example/files/page_4.html");
        inent.putExtra("EXTRA_WEB_TITLE", "示例买单大行动");
        startActivity(inent);

    }

    @Override
    public void onEntryTab(Activity parentActivity) {
        if (parentActivity != null) {

            UMengStatisticalUtil.onEvent(this,
                    "EVENT_ID_MAIN_RADIOBUTTON",
                    "线路查询");
            // The cast requires the parent to be a MainActivity. The stored reference is what the
            // search box touch handler later uses.
            mParrentActivity = (MainActivity) parentActivity;
            Button searchBtn = (Button) parentActivity
                    .findViewById(R.id.search_button);
            if (searchBtn != null) {
                searchBtn.setVisibility(View.VISIBLE);
                // A new listener is set on each tab entry, replacing any earlier listener on the
                // button.
                searchBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onSearchClick(v);
                    }

                });
            }
            mActionbaRightLl = (LinearLayout) parentActivity
                    .findViewById(R.id.actionbar_right_buttons);
            // Shown here and hidden in onExitTab, so the right-side buttons appear only between
            // those two calls.
            mActionbaRightLl.setVisibility(View.VISIBLE);
            setActionRight(mActionbaRightLl);
            
        }
    }

    private void setActionRight(View rightView) {

        mSearchModeSwitchView = (MyCheckBox) rightView
                .findViewById(R.id.search_mode_switch_view);
        if (mSearchModeSwitchView != null) {
            ensureSwitchModeViewValue();
            mSearchModeSwitchView
                    .setOnCheckedChangeListener(new SwitchSearchModeListener(
                            this));
        }
    }

    private void ensureSwitchModeViewValue() {
        if (mSearchModeSwitchView != null) {
            SearchModeManager searchModeManager = AbbusApplication
                    .getInstance().getSearchModeManager();
            int mode = searchModeManager.getSearchMode();

            // 0 为联网模式
            mSearchModeSwitchView.setChecked(mode == 0);
        }
    }

    @Override
    public void onExitTab(Activity parentActivity) {
        if (parentActivity != null) {
            // 清空actionbar右侧的元素
            mActionbaRightLl = (LinearLayout) parentActivity
                    .findViewById(R.id.actionbar_right_buttons);
            mActionbaRightLl.setVisibility(View.GONE);
        }
    }

}
