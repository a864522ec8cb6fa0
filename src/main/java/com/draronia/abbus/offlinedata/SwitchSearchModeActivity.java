/*
 * Lets the user choose between online and offline search by tapping one of two rows, each showing
 * a checkbox. On creation it ticks the box matching the stored mode without saving anything, then
 * listens for row taps. Tapping the row that is already selected only re-ticks its box; tapping
 * the other row saves that mode through SearchModeManager. Online then shows a toast and closes.
 * Offline does the same when the current city has offline data, and otherwise shows a dialog
 * offering to download it now or later.
 */
package com.draronia.abbus.offlinedata;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.draronia.abbus.app.baseactivity.BaseActivity;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.util.UIUtils;

public class SwitchSearchModeActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout mOnLineLl;
    private LinearLayout mOffLineLl;
    private CheckBox mOnlineCb;
    private CheckBox mOfflineCb;
    private SearchModeManager mSearchModeManager;
    /**
     * The click handlers use these flags, not the CheckBox states, to decide whether a tap changes
     * the mode.
     */
    private boolean mIsOnlineCbChecked;
    private boolean mIsOfflineCbChecked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_search_mode);
        setTitle(R.string.search_mode);
        findView();
        // ensureUi assigns mSearchModeManager, which the click handlers need when saving, so it
        // runs before the listeners are attached.
        ensureUi();
        setOnClickListener();
    }

    private void findView() {
        mOnLineLl = (LinearLayout) findViewById(R.id.onLineLl);
        mOffLineLl = (LinearLayout) findViewById(R.id.offLineLl);
        mOnlineCb = (CheckBox) findViewById(R.id.onlineCb);
        mOfflineCb = (CheckBox) findViewById(R.id.offlineCb);
    }

    private void ensureUi() {
        mSearchModeManager = AbbusApplication.getInstance().getSearchModeManager();
        int mode = mSearchModeManager.getSearchMode();

        // Any stored mode other than online shows the offline row as selected.
        if (mode == SearchModeManager.MODE_ONLINE) {
            // Passing false only reflects the stored mode, so opening the screen does not rewrite
            // the preference or send a broadcast.
            setOnlineChecked(false);
        } else {
            setOfflineChecked(false);
        }
    }

    private void setOnClickListener() {
        mOnLineLl.setOnClickListener(this);
        mOffLineLl.setOnClickListener(this);
    }

    /**
     * Keeps exactly one flag and one box set. Saving, and with it the refresh broadcast, happens
     * only when isSaveSearchMode is true.
     */
    private void setOnlineChecked(boolean isSaveSearchMode) {
        mIsOnlineCbChecked = true;
        mIsOfflineCbChecked = false;
        mOnlineCb.setChecked(true);
        mOfflineCb.setChecked(false);
        if (isSaveSearchMode) {
            mSearchModeManager.setSearchMode(SearchModeManager.MODE_ONLINE);
        }
    }

    private void setOfflineChecked(boolean isSaveSearchMode) {
        mIsOfflineCbChecked = true;
        mIsOnlineCbChecked = false;

        mOfflineCb.setChecked(true);
        mOnlineCb.setChecked(false);
        if (isSaveSearchMode) {
            mSearchModeManager.setSearchMode(SearchModeManager.MODE_OFFLINE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the rows have listeners, not the checkboxes; any other id is ignored.
        switch (v.getId()) {
        case R.id.onLineLl:
            choosOnlineMode();
            break;
        case R.id.offLineLl:
            choosOfflineMode();
            break;
        default:
            break;
        }
    }

    private void choosOnlineMode() {
        if (mIsOnlineCbChecked) {
            // Already online: restore the tick and stay open, without saving again.
            mOnlineCb.setChecked(true);
        } else {
            setOnlineChecked(true);
            UIUtils.showShortToast(this, R.string.set_online_search_mode);
            finish();
        }
    }

    private void choosOfflineMode() {
        if (mIsOfflineCbChecked) {
            mOfflineCb.setChecked(true);
        } else {

            // The mode is saved before the data check, so offline stays on whichever dialog button
            // is pressed.
            setOfflineChecked(true);
            OfflineDataAndDownloaderManager offlineDataAndDownloaderManager = OfflineDataAndDownloaderManager.getInstance(this);
            String currentCity = AbbusApplication.getInstance().getSettingsManager().getCity();
            if (!offlineDataAndDownloaderManager.isCityHasOfflineData(currentCity)) {
                popupDownloadOfflineDataDialog();
            } else {
                UIUtils.showShortToast(this, R.string.set_offline_search_mode);
                finish();
            }
        }
    }

    /**
     * Both buttons close this activity; only the download button also opens the offline data
     * manager.
     */
    private void popupDownloadOfflineDataDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("离线模式开启成功，请先下载离线数据包")
                .setPositiveButton("稍后",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                finish();
                            }
                        })
                .setNegativeButton("现在下载",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                finish();

                                gotoOfflineDataManagerActivity();

                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();


    }

    /**
     * Prepares tab choices for the manager screen (choose-city, and has-downloaded inside the
     * download fragment) and starts OfflineDataManagerActivity.
     */
    private void gotoOfflineDataManagerActivity() {
        Intent intent = new Intent(this, OfflineDataManagerActivity.class);
        OfflineDataManagerActivity.OfflineDataManagerActivityIntentData intentData = new OfflineDataManagerActivity.OfflineDataManagerActivityIntentData();
        intentData.setCheckedId(R.id.chooseCityRadioBtn);
        OfflineDataDownloadManagerFragment.BundleData bundleData = new OfflineDataDownloadManagerFragment.BundleData();
        bundleData.mCheckedId = R.id.hasDownloadRadioBtn;
        intentData.setDownloadFragmentBundleData(bundleData);
        startActivity(intent);
    }
}
