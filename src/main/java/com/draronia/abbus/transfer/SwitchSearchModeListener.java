/*
 * Switches the app-wide search mode held by the shared SearchModeManager when a check box is
 * toggled. Checked selects mode 0 and shows a confirmation toast. Unchecked selects mode 1, then
 * either lets a WhereBusTab host show its own toast, confirms if the current city already has
 * offline data, or offers a dialog that leads to the offline data manager. Every toggle records a
 * statistics event after the mode change.
 */
package com.draronia.abbus.transfer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.draronia.abbus.app.UMengStatisticalUtil;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.offlinedata.OfflineDataAndDownloaderManager;
import com.draronia.abbus.offlinedata.OfflineDataDownloadManagerFragment;
import com.draronia.abbus.offlinedata.OfflineDataManagerActivity;
import com.draronia.abbus.offlinedata.SearchModeManager;
import com.draronia.abbus.util.UIUtils;
import com.draronia.abbus.wherebus.WhereBusTab;
import com.draronia.common.widget.MyCheckBox;

public class SwitchSearchModeListener implements MyCheckBox.OnCheckedChangeListener {
	private SearchModeManager mSearchModeManager;
	private Activity mContext;

	/**
	 * The Activity serves as the context for toasts and the dialog and is also used to start the
	 * download activity; the manager is fetched once from the application singleton.
	 */
	public SwitchSearchModeListener(Activity context) {
		mSearchModeManager = AbbusApplication.getInstance()
				.getSearchModeManager();
		mContext = context;
	}

	@Override
	public void onCheckedChanged(View view, boolean isChecked) {
		if (isChecked) {
			choosOnlineMode();
		} else {
			chooseOfflineMode();
		}
		UMengStatisticalUtil.onEvent(mContext, "EVENT_ID_TRANSFER_SWITCH_SEARCH_MODE");
	}

	private void chooseOfflineMode() {
		// 如果没有当前城市的离线数据，则提示用户跳转到下载列表
		mSearchModeManager.setSearchMode(1);
		if (mContext instanceof WhereBusTab){
			((WhereBusTab) mContext).showOfflineToast();
		} else {
			OfflineDataAndDownloaderManager downloaderManager = OfflineDataAndDownloaderManager
					.getInstance(mContext);
			String currentCity = AbbusApplication.getInstance().getSettingsManager().getCity();
			if (downloaderManager.isCityHasOfflineData(currentCity)) {
				UIUtils.showShortToast(mContext, R.string.set_offline_search_mode);
			} else {
				popupDownloadOfflineDataDialog();
			}
		}
	}

	private void choosOnlineMode() {
		mSearchModeManager.setSearchMode(0);
		UIUtils.showShortToast(mContext,
				R.string.set_online_search_mode);
	}
	
    private void popupDownloadOfflineDataDialog(){
        // The positive button only dismisses the dialog; only the negative button opens the
        // download manager.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("离线模式开启成功，请先下载离线数据包")
       	       .setPositiveButton("稍后", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
        	           
           	       }
           	   })
           	   .setNegativeButton("现在下载", new DialogInterface.OnClickListener() {
       	           public void onClick(DialogInterface dialog, int id) {
       	        	gotoOfflineDataDownloadManagerActivity();
       	           }
       	   });
        AlertDialog alert = builder.create();
        alert.show();
    }
    
    private void gotoOfflineDataDownloadManagerActivity(){
        // Pre-selects chooseCityRadioBtn in the activity and hasDownloadRadioBtn in its download
        // fragment. Both settings travel in one intent extra, so the receiving activity must read
        // that same key.
        Intent intent = new Intent(mContext, OfflineDataManagerActivity.class);
        OfflineDataManagerActivity.OfflineDataManagerActivityIntentData intentData = new OfflineDataManagerActivity.OfflineDataManagerActivityIntentData();
        intentData.setCheckedId(R.id.chooseCityRadioBtn);
        OfflineDataDownloadManagerFragment.BundleData downloadFragmentBundleData = new OfflineDataDownloadManagerFragment.BundleData();
        downloadFragmentBundleData.mCheckedId = R.id.hasDownloadRadioBtn;
        intentData.setDownloadFragmentBundleData(downloadFragmentBundleData);
        intent.putExtra("EXTRA_DOWNLOAD_MANAGER_ACTIVITY_DATA", intentData);
        mContext.startActivity(intent);
    }
}
