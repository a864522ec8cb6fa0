/*
 * Waits WAIT_TIME on a java.util.Timer and then asks the activity to go to the next page. The task
 * therefore runs on the timer's own thread. mNextActivityInvoked lets the task navigate only once,
 * onDestory cancels the timer, and onRestart does nothing.
 */
package com.draronia.abbus.bus.boot;

import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class BootFirstPublishFragment extends BootModule {
    private boolean mNextActivityInvoked = false;
    private Timer mWaitTimer;
    public BootFirstPublishFragment(View rootView, BootActivity activity) {
        super(rootView, activity);
    }

    @Override
    public void onCeate() {
        setTimeout();
    }
    private void setTimeout() {
        mWaitTimer = new Timer();
        mWaitTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!mNextActivityInvoked) {
                    mNextActivityInvoked = true;
                    jumptoNextPage();
                }
            }
        }, BootActivity.WAIT_TIME);

    }

    private void jumptoNextPage() {
        BootActivity activity = getActivity();
        if(activity!=null){
            activity.goToNextPage();
        }
    }

    @Override
    public void onDestory() {
        // Relies on onCeate having created mWaitTimer.
        mWaitTimer.cancel();

    }

    @Override
    public void onRestart() {

    }

}
