package com.draronia.abbus.greentrip;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.manager.SettingsManager;
import com.draronia.abbus.types.ABUser;

public class GreenTripUtils {

    /**
     * From warmup start until the pre-end period, logged-in users who joined get the joined image;
     * in the pre-end period and after the end, the activity-end image; otherwise the unjoined
     * default.
     */
    public static int getADViewDefaultResId() {
        int resId = R.drawable.ic_greentrip_default_unjoin_user;
        GreenTripDataRecorder recorder = AbbusApplication.getInstance().getSettingsManager()
                .getGreenTripDataRecorder();
        if (recorder.isGreenActivityStart() && !recorder.isInPreEndDuration()) {
            if (isUserJoinedGreenTrip()) {
                resId = R.drawable.ic_greentrip_default_joined_user2;
            }
        } else if (recorder.isInPreEndDuration() || recorder.isActivityEnd()) {
            resId = R.drawable.ic_greentrip_default_activity_end;
        }
        return resId;
    }

    private static boolean isUserJoinedGreenTrip() {
        SettingsManager settingManager = AbbusApplication.getInstance().getSettingsManager();
        boolean b;
        // A logged-out user counts as not joined, and getUser() is never called in that case.
        if (!settingManager.isLogin()) {
            b = false;
        } else {
            ABUser user = settingManager.getUser();
            b = user.isJoinGreenTrip();
        }
        return b;
    }
}
