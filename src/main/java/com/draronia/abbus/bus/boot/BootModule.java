/*
 * Base for the launch-screen strategies. It keeps the root view and owning BootActivity and makes
 * the root view visible on construction. It declares the hooks BootActivity forwards: onCeate from
 * onCreate, then onRestart and onDestory from the matching lifecycle callbacks.
 */
package com.draronia.abbus.bus.boot;

import android.view.View;

public abstract class BootModule {
    protected View mRootView;
    private BootActivity mActivity;

    public BootModule(View rootView, BootActivity activity) {
        mRootView = rootView;
        mActivity = activity;
        setVisible(mRootView);
    }

    private void setVisible(View rootView) {
        rootView.setVisibility(View.VISIBLE);
    }

    protected BootActivity getActivity(){
        return mActivity;
    }

    public abstract void onCeate();

    public abstract void onDestory();

    public abstract void onRestart();
}
