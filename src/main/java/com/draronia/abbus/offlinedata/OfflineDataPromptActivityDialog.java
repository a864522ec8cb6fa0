/*
 * Shows a dialog as soon as the activity is created, saying the current city has no offline data
 * package, so offline mode cannot be used. The download button closes this activity and opens
 * OfflineDataManagerActivity with the current city queued for download. The switch button sets the
 * search mode to online through SearchModeManager, which saves the mode and broadcasts the change,
 * and then closes. Pressing back on the dialog dismisses it and closes the activity, so the
 * activity never shows content of its own.
 */
package com.draronia.abbus.offlinedata;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.config.ABCity;
import com.draronia.abbus.config.ABLocalCityConfig;
import com.draronia.abbus.util.UIUtils;

import java.util.ArrayList;

public class OfflineDataPromptActivityDialog extends Activity {
	/**
	 * Kept as a field so the dialog's key listener can dismiss it before finishing.
	 */
	private AlertDialog mDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPromptDownloadAndSwitchSearchModeDialog();
	}
	
	   @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {

	        boolean consumed = false;
	        switch (keyCode) {
	        // Only KEYCODE_UNKNOWN is consumed here; every other key goes to the default Activity
	        // handling.
	        case KeyEvent.KEYCODE_UNKNOWN:
	            System.out.println("ACTION_DOWN");
	            consumed = true;
	            break;

	        default:
	            consumed = super.onKeyDown(keyCode, event);
	            break;
	        }
	        return consumed;
	    }


    private void showPromptDownloadAndSwitchSearchModeDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("未下载该城市离线数据包，无法使用离线模式，您可以")
                .setPositiveButton("下载离线数据",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // finish() only schedules the close, so the call below still runs
                                // and starts the download screen from this activity.
                                finish();
                                gotoOfflineDataDownloadManagerActivity();
                            }
                        })
                .setNegativeButton("切换查询模式",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                UIUtils.showShortToast(OfflineDataPromptActivityDialog.this,R.string.set_online_search_mode);
                                finish();
                                // Saves online mode in preferences and broadcasts
                                // ACTION_REFRESH_SEARCH_MODE so listeners can update.
                                AbbusApplication.getInstance().getSearchModeManager()
                                        .setSearchMode(SearchModeManager.MODE_ONLINE);
                            }
                        });
        mDialog = builder.create();
        mDialog.show();
        // The listener is attached after show(). It returns false even for back, so the dialog's
        // own key handling still runs after this dismiss.
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:

                    mDialog.dismiss();
                    finish();
                    break;
                default:
                    break;
                }
                return false;
            }

        });
    }
    
    private void gotoOfflineDataDownloadManagerActivity() {
        Intent intent = new Intent(this, OfflineDataManagerActivity.class);
        OfflineDataDownloadManagerFragment.BundleData bundleData = new OfflineDataDownloadManagerFragment.BundleData();
        
        // Opens the download manager fragment on its downloading tab.
        bundleData.mCheckedId = R.id.downloadingRadioBtn;

        ArrayList<ABCity>  willDownloadCities=new ArrayList<ABCity>();
        String city = AbbusApplication.getInstance().getSettingsManager().getCity();
        // Looks up the city object from the name stored in settings; the list holds only this one
        // city.
        ABCity abCity = ABLocalCityConfig.getAbCityByName(city);
        willDownloadCities.add(abCity);
        bundleData.putDownloadCities(willDownloadCities);
        intent.putExtra("EXTRA_DOWNLOAD_MANAGER_ACTIVITY_DATA",
                bundleData);
        startActivity(intent);
    }
}
