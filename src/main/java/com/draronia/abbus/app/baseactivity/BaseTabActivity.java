/*
 * Serves as the base for tab-host screens and repeats the map base's analytics. It hides the
 * window title, installs UMeng error reporting, logs start and stop events with the elapsed
 * milliseconds on background StatisticsDataLogger threads, and forwards resume and pause to
 * MobclickAgent.
 */
package com.draronia.abbus.app.baseactivity;

import android.app.TabActivity;
import android.os.Bundle;
import android.view.Window;

import com.draronia.abbus.app.UMengStatisticalUtil;
import com.draronia.abbus.util.StatisticsDataLogger;
import com.umeng.analytics.MobclickAgent;

public class BaseTabActivity extends TabActivity {
    
    // ///////////////////////////////////////////////
    // / 便于统计数据
    // //////////////////////////////////////////////
    protected long startTime;
    protected long endTime;
    
    @Override
    public void onStart() {
        super.onStart();
        // A start at 2000 ms followed by a stop at 9000 ms logs "7000" with code 3.
        startTime = System.currentTimeMillis();
        new StatisticsDataLogger.insertThread(this.getClass().getSimpleName(),
                2,
                "activity_start", "start_activity").start();
    }

    @Override
    public void onStop() {
        super.onStop();
        endTime = System.currentTimeMillis();
        new StatisticsDataLogger.insertThread(this.getClass().getSimpleName(),
                3,
                "activity_end", String.valueOf(endTime - startTime))
                .start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before any content view is set, or the title feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        UMengStatisticalUtil.onError(this);
    }


    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
