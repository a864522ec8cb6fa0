/*
 * Shows the launch screen and decides which screen the user sees next. onCreate picks a BootModule
 * from a server config flag and starts it. It then starts the config metadata task, loads offline
 * data for the stored city and requests a location. The module later calls goToNextPage once its
 * wait ends. That method routes by stored settings to city selection, the guide page or the main
 * screen, then finishes this activity. onRestart and onDestroy are forwarded to the module so it
 * can resume a pending jump or cancel its timer.
 */
package com.draronia.abbus.bus.boot;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.draronia.abbus.app.baseactivity.BaseActivity;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.GuidePageActivity;
import com.draronia.abbus.bus.MainActivity;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.bus.SwitchCityActivity;
import com.draronia.abbus.config.ABServerConfigManager;
import com.draronia.abbus.config.ServerConfigNew;
import com.draronia.abbus.huanxin.HuanXinLoginManager;
import com.draronia.abbus.util.ChannelManager;
import com.draronia.abbus.util.StatisticsDataLogger;
import com.draronia.common.util.TimeMeasureUtil;
import com.draronia.ose.OSEManager;

/**
 * 启动页
 */
public class BootActivity extends BaseActivity {
    private final static int BOOTTYPE_DEFAULT = 0;
    /**
     * Only these two types are acted on; createFragmentBy sends any value other than
     * BOOTTYPE_BAIDU_AD to the default module.
     */
    private final static int BOOTTYPE_BAIDU_AD = 2;

    /**
     * Delay used by the default and first-publish modules before leaving the launch screen, read
     * by them as BootActivity.WAIT_TIME.
     */
    public static final long WAIT_TIME = 2000; // ms

    /**
     * Assigned in onCreate and dereferenced in onRestart and onDestroy, so those callbacks depend
     * on onCreate having created it.
     */
    private BootModule mBootModule;
    private static final String TAG = "BootActivity";

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boot);

        int bootType = getBootType();
        log("启动类型:" + bootType);
        // The channel background is applied before the module is built, so the custom splash image
        // sits under whichever module runs.
        setFirstPublishBackground();

        // Must follow setContentView because the module looks up root_view in this layout and
        // makes it visible.
        mBootModule = createFragmentBy(bootType);
        mBootModule.onCeate();
        queryServerConfigMetadata();
        init();

        AbbusApplication.getInstance().setShowOfflineToast(true);
        //环信登陆
        HuanXinLoginManager.getInstance().initHuanxinManager();
        AbbusApplication.getInstance().getLocationClient()
                .requestLocation(null);

    }

    /**
     * The layout's default background is replaced only when the channel has a splash bitmap and
     * isInCustomDuration is true; if either check fails, it stays.
     */
    private void setFirstPublishBackground() {
        LinearLayout mlinearLayout = (LinearLayout) findViewById(R.id.background);
        ChannelManager channelManager = AbbusApplication.getInstance().getChannelManager();
        if (channelManager.getSplashScreen() != null
                && channelManager.isInCustomDuration()) {

            Drawable drawable = new BitmapDrawable(channelManager.getSplashScreen());
            mlinearLayout.setBackgroundDrawable(drawable);

        }
    }

    /**
     * Called by the boot modules when their wait ends. A stored city leads to the guide page if
     * isGuidePageShow is set, else to the main screen. With no stored city it opens city
     * selection.
     */
    public void goToNextPage() {
        // 根据历史数据跳至下一个页面
        String mLastCity = AbbusApplication.getInstance().getSettingsManager()
                .getCity();
        if (AbbusApplication.getInstance().getSettingsManager().hasCity()) {
            if (AbbusApplication.getInstance().getSettingsManager()
                           .isGuidePageShow()){
                gotoGuidePageActivity();
            }else{
                gotoMainActivity(mLastCity);
            }
            // Both branches finish the launch screen so Back from the next screen does not return
            // here.
            finish();
        } else {// 首次使用，启动城市选择界面
            gotoSwitchCityActivity();
            finish();
        }
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        mBootModule.onRestart();
    }
    /**
     * Maps the boot type to a module bound to root_view. BOOTTYPE_BAIDU_AD gives the ad module,
     * and every other value, BOOTTYPE_DEFAULT included, gives the timed default module.
     */
    private BootModule createFragmentBy(int bootType) {
        View rootView = findViewById(R.id.root_view);
        BootModule module;
        switch (bootType) {
            case BOOTTYPE_BAIDU_AD:
                module = new BootBaiduADFragment(rootView,this);
                break;
            default:
                module = new BootDefaultFragment(rootView,this);
                break;
        }
        return module;
    }

    private void log(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * Reads the ad tag from a fresh ServerConfigNew. Only a tag of exactly 1 selects the ad type;
     * a tag of 0 or 2 keeps BOOTTYPE_DEFAULT.
     */
    private int getBootType() {
        ServerConfigNew config = new ServerConfigNew();
        int bootType = BOOTTYPE_DEFAULT;
        if (config.getBaiduAdTag() == 1) {
            log("启动页为百度广告类型");
            bootType = BOOTTYPE_BAIDU_AD;
        }
        return bootType;

    }

    /**
     * Loads offline data for the stored city on the calling thread and logs how many milliseconds
     * it took.
     */
    protected void init() {
        long start = System.currentTimeMillis();
        OSEManager.getInstance().initOfflineData(
                AbbusApplication.getInstance().getSettingsManager().getCity());
        Log.e("temp9", "init city time = "
                + (System.currentTimeMillis() - start));
    }

    /**
     * Only starts the task; nothing in this activity waits for or reads its result.
     */
    private void queryServerConfigMetadata() {
        ABServerConfigManager.getInstance().startConfigMetadataTask();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBootModule.onDestory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with JPushInterface.onPause below so the push SDK sees when this screen is in the
        // foreground.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every onStart, including returns to this screen. It stamps the start time under
        // the class name and logs an application_start event on a new thread.
        TimeMeasureUtil.setTimeSign(getClass().getSimpleName(),
                System.currentTimeMillis());
        new StatisticsDataLogger.insertThread(getClass().getSimpleName(),
                4,
                "application_start",
                "start_application").start();

    }

    private void gotoGuidePageActivity() {
        Intent intent = new Intent(this, GuidePageActivity.class);
        startActivity(intent);
    }
    private void gotoSwitchCityActivity() {
        Intent intent = new Intent(this, SwitchCityActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void gotoMainActivity(String mLastCity) {
        Intent intent = new Intent(this, MainActivity.class);
        // Copies every extra of the launching intent first, so the "city" extra set next overrides
        // any "city" that came with the launch.
        intent.putExtras(getIntent());
        intent.putExtra("city", mLastCity);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
