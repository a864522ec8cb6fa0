/*
 * Shows a real-time splash ad in the ad container. It leaves for the next page when the ad is
 * dismissed, fails to load, or a 10-second timer fires. goToNextPage is synchronized and guarded
 * by mNextActivityInvoked, so the listener, the timer and onRestart together trigger the
 * activity's navigation once. If the ad closes while the activity has no window focus, the jump is
 * held in waitingOnRestart until the activity restarts.
 */
package com.draronia.abbus.bus.boot;

import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.draronia.abbus.bus.R;
import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;

import java.util.Timer;
import java.util.TimerTask;

public class BootBaiduADFragment extends BootModule {
    /**
     * Upper bound in milliseconds on how long the ad screen can hold the user before the timer
     * forces navigation.
     */
    private static final long FORCE_TIMEOUT = 10000; // 10000Ms
    protected static final String LOG_TAG = "baiduad";
    private boolean mNextActivityInvoked = false;
    private Timer mWaitTimer;
    /**
     * Once set, the timeout no longer navigates, so a deferred jump waits for onRestart instead.
     */
    public boolean waitingOnRestart=false;

    public BootBaiduADFragment(View rootView, BootActivity activity) {
        super(rootView, activity);
    }

    private void log(String msg) {
        Log.d("BaiduAdFragment", msg);
    }

    @Override
    public void onCeate() {
        startBaiAD();
        setTimeout();
    }

    private void setTimeout() {
        mWaitTimer = new Timer();
        mWaitTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!mNextActivityInvoked && !waitingOnRestart) {
                    log("超时，强制进入应用");
                    goToNextPage();
                }
            }
        }, FORCE_TIMEOUT);
    }

    private void startBaiAD() {
        final RelativeLayout adsParent = (RelativeLayout) this.mRootView
                .findViewById(R.id.ad);
        adsParent.setVisibility(View.VISIBLE);
        SplashAdListener listener = new SplashAdListener() {
            @Override
            public void onAdDismissed() {
                log("onAdDismissed");
                // Dismissal may happen while another window has focus, so it goes through the
                // focus check instead of navigating directly.
                jumpWhenCanClick();
            }

            @Override
            public void onAdFailed(String arg0) {
                log("onAdFailed");
                goToNextPage();
            }

            @Override
            public void onAdPresent() {
                log("onAdPresent");
            }

            @Override
            public void onAdClick() {
                log("onAdClick");
            }
        };
        // 创建开屏广告，adsParent 为容纳开屏的容器
        new SplashAd(getActivity(), adsParent, listener,
                "", true, SplashAd.SplashType.REAL_TIME);

    }

    @Override
    public void onDestory() {
        // Stops the forced-timeout task after destruction. mWaitTimer is only set in onCeate, so
        // onCeate must run first.
        mWaitTimer.cancel();

    }

    @Override
    public void onRestart() {
        if(waitingOnRestart){
            jumpWhenCanClick();
        }
    }

    // 当前界面无焦点时先等待，回到界面（onRestart）后再跳转
    private void jumpWhenCanClick() {
        Log.d("test", "this.hasWindowFocus():" + this.hasWindowFocus());

        // Trace: the first call without focus only sets waitingOnRestart and returns. The call
        // from onRestart sees the flag already true and navigates even if focus is still missing.
        // A call with focus navigates at once.
        if (!hasWindowFocus()&&!waitingOnRestart) {
            waitingOnRestart=true;
        }
        else{
            goToNextPage();
        }
    }
    //获取activity的焦点，判断是否在当前界面
    private boolean hasWindowFocus() {
        return this.getActivity().hasWindowFocus();
    }

    private synchronized void goToNextPage() {
        // Guard against the listener, the timer and onRestart each requesting navigation; only the
        // first caller proceeds.
        if (mNextActivityInvoked) {
            return;
        }
        mNextActivityInvoked = true;
        getActivity().goToNextPage();
    }

}
