/*
 * Forwards overridePendingTransition to the wrapped activity only when the SDK level is above 4,
 * and otherwise does nothing. The implementation is chosen once, in the static initializer, and
 * all instances share it.
 */
package com.draronia.common.widget;

import android.app.Activity;
import android.os.Build;

public class ActivityCompat {
    private static final ActivityImpl IMPL;

    static {
        // OVERRIDE_PENDING_TRANSITION
        final int version = android.os.Build.VERSION.SDK_INT;
        // Level 5 is the first level that has Activity.overridePendingTransition, so lower levels
        // get the empty implementation, which never touches that method.
        if (version > 4) {
            IMPL = new EclairActivityImpl();
        } else {
            IMPL = new BaseActivityImpl();
        }
    }

    private Activity mActivity;

    public ActivityCompat(Activity act) {
        mActivity = act;
    }

    public void overridePendingTransition(int enterAnim, int exitAnim) {
        IMPL.overridePending(mActivity, enterAnim, exitAnim);
    }

    interface ActivityImpl {
        void overridePending(Activity act, int enterAnim, int exitAnim);
    }

    static class BaseActivityImpl implements ActivityImpl {
        public void overridePending(Activity act, int enterAnim, int exitAnim) {
        }
    }

    static class EclairActivityImpl implements ActivityImpl {
        @Override
        public void overridePending(Activity act, int enterAnim, int exitAnim) {
            act.overridePendingTransition(enterAnim, exitAnim);
        }
    }

}
