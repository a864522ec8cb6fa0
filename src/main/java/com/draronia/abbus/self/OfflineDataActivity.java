/*
 * Offline data settings screen built into SettingActivity's container. One panel opens the offline
 * data manager, a second toggles automatic offline data updates over Wi-Fi, and a text block
 * explains what offline mode covers. The first two labels of a string array serve as both item
 * text and item name, and click handling matches on those names. The toggle writes to the settings
 * manager on every change.
 */
package com.draronia.abbus.self;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.offlinedata.OfflineDataDownloadManagerFragment;
import com.draronia.abbus.offlinedata.OfflineDataManagerActivity;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.widget.OnActionClickListener;
import com.draronia.common.widget.RoundPanel;

public class OfflineDataActivity extends SettingActivity {
    /**
     * Only the first label opens the manager, and any other name is ignored. Matching is by text,
     * so the panel item must be named mInfos[0], as ensureView does.
     */
    private OnActionClickListener mListener = new OnActionClickListener() {
        @Override
        public void onClickAction(String name, int position) {
            if (mInfos[0].equals(name)) {
                gotoOfflineDataDownloadManagerActivity();
            }
        }
    };
    
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The background image changes together with the stored setting, so the toggle's look
            // follows its state.
            if (isChecked) {
                buttonView.setBackgroundResource(R.drawable.wifi_auto_load_on);
                AbbusApplication.getInstance().getSettingsManager().setIsWifiAutoUpdateOfflineData(true);
            } else {
                buttonView.setBackgroundResource(R.drawable.wifi_auto_load_off);
                AbbusApplication.getInstance().getSettingsManager().setIsWifiAutoUpdateOfflineData(false);
            }
        }
    };
    
    public void onCreate(Bundle savedInstanceState) {
        // Filled before super.onCreate so the labels exist before any code the parent runs during
        // creation.
        mInfos = this.getResources().getStringArray(R.array.self_setting_offline_data);
        super.onCreate(savedInstanceState);
        setTitle(R.string.self_offline_data_manager);
        setOnActionClickListener(mListener);
    }
    
    private void gotoOfflineDataDownloadManagerActivity() {
        // The intent data preselects the download-manager tab and, inside it, the downloaded tab,
        // so the manager opens on the already downloaded data.
        Intent i = new Intent(this, OfflineDataManagerActivity.class);
        OfflineDataManagerActivity.OfflineDataManagerActivityIntentData data = new OfflineDataManagerActivity.OfflineDataManagerActivityIntentData();
        data.setCheckedId(R.id.downloadMnangerRadioBtn);//离线地图管理界面的顶部RadioGroup初始选项
        OfflineDataDownloadManagerFragment.BundleData bd = new OfflineDataDownloadManagerFragment.BundleData();
        bd.mCheckedId = R.id.hasDownloadRadioBtn;
        data.setDownloadFragmentBundleData(bd);//离线地图下载管理中的顶部RadioGroup初始选项
        i.putExtra("EXTRA_DOWNLOAD_MANAGER_ACTIVITY_DATA", data);
        startActivity(i);
    }
    
    @Override
    protected void ensureView() {
        // Clearing first stops repeated calls from stacking duplicate panels.
        llSettingContainer.removeAllViews();
        
        RoundPanel mOfflinePanel = new RoundPanel(this);
        // One LayoutParams object with a 10 dp bottom margin is shared by both panels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = UIUtils.dpi2px(this, 10);
        mOfflinePanel.setLayoutParams(params);
        mOfflinePanel.addItems(new RoundPanel.TextItem(mInfos[0], mInfos[0], true));
        mOfflinePanel.setOnItemClickListener(mListener);
        llSettingContainer.addView(mOfflinePanel);
        
        RoundPanel mAutoLoadPanel = new RoundPanel(this);
        RoundPanel.TongleItem autoLoadItem = new RoundPanel.TongleItem(mInfos[1], mInfos[1], mOnCheckedChangeListener, false);
        mAutoLoadPanel.addItems(autoLoadItem);
        ToggleButton autoLoadButton = autoLoadItem.getToggleButton();
        // The stored switch value sets both the checked state and the matching background. A null
        // button keeps the defaults.
        if (autoLoadButton != null) {
            autoLoadButton.setChecked(AbbusApplication.getInstance().getSettingsManager().isWifiAutoUpdateOfflineDataSwitchOpen());
            if (AbbusApplication.getInstance().getSettingsManager().isWifiAutoUpdateOfflineDataSwitchOpen()) {
                autoLoadButton.setBackgroundResource(R.drawable.wifi_auto_load_on);
            } else {
                autoLoadButton.setBackgroundResource(R.drawable.wifi_auto_load_off);
            }
        }
        mAutoLoadPanel.setLayoutParams(params);
        llSettingContainer.addView(mAutoLoadPanel);
        
        llSettingContainer.addView(createMessageView());
    } 
    
    /**
     * Builds the note: offline transfer, line and station queries use no data, while
     * location-based features may still use some. Padding is 20 raw pixels on each side, and
     * setTextSize(16) means 16 sp.
     */
    private TextView createMessageView() {
        TextView text = new TextView(this);
        UIUtils.setLineListItemTitle(this, text, "离线模式下，公交换乘、线路和站点查询，畅享零流量。", "\n\n使用“车在哪、附近线路、附近站点”等功能，因需要联网定位，仍有可能消耗流量。", R.color.light_gray2);
        text.setPadding(20, 20, 20, 20);
        text.setTextSize(16);
        text.setBackgroundColor(getResources().getColor(R.color.background));
        return text;
    }
}
