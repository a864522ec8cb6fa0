/*
 * Adds nothing to BaseLineDetailAdapter; its constructor hands every argument straight to it.
 */
package com.draronia.abbus.line;

import android.view.View;

public class NormalLineDetailAdapter extends BaseLineDetailAdapter {

    public NormalLineDetailAdapter(LineDetailActivity activity, View root, LineList.BusLine busline, LineDetailActivity.BundleParam activityParam) {
        super(activity, root, busline, activityParam);
    }

}
