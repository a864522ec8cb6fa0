/*
 * Waits WAIT_TIME (2000 ms) through a Handler and then asks the activity to go to the next page.
 * onDestory removes every pending callback so no jump happens after the activity is destroyed, and
 * onRestart does nothing.
 */
package com.draronia.abbus.bus.boot;

import android.os.Handler;
import android.view.View;

public class BootDefaultFragment extends BootModule {
    public Handler mHandler = new Handler();
    public BootDefaultFragment(View rootView, BootActivity activity) {
        super(rootView, activity);
    }
    @Override
    public void onCeate() {
        setTimeout();
    }

    @Override
    public void onDestory() {
        mHandler.removeCallbacksAndMessages(null);

    }

    @Override
    public void onRestart() {

    }
    private void setTimeout() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                jumptoNextPage();
            }
        }, BootActivity.WAIT_TIME);

    }

    private void jumptoNextPage() {
        BootActivity activity = getActivity();
        // Skips navigation when no activity was supplied to the constructor.
        if(activity!=null){
            activity.goToNextPage();
        }
    }
}
