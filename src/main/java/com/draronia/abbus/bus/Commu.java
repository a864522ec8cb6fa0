/*
 * Opens the main tab screen on a named tab, and on the receiving side hands the extras to that
 * tab. goTo runs in the calling activity and adds the tab name and the stored city to the bundle.
 * directTo runs when MainActivity gets the new intent and reaches the tab through the static
 * MainActivity.instance.
 */
package com.draronia.abbus.bus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Commu {

    /**
     * The bundle must not be null, because it is filled in place. activityName must be a tab
     * class's getName() value, because MainActivity.switchTab looks it up under that key.
     */
    public void goTo(Activity act, String activityName, Bundle bundle) {
        final Intent newIntent = new Intent("android.intent.abbus.main_activity");
        // CLEAR_TOP together with SINGLE_TOP reuses a running MainActivity and delivers this
        // intent to its onNewIntent instead of creating a new one.
        newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        bundle.putString("tabName", activityName);

        AbbusApplication app = AbbusApplication.getInstance();
        // MainActivity.getData reads this "city" extra and saves it as the current city.
        bundle.putString("city", app.getSettingsManager().getCity());
        newIntent.putExtras(bundle);
        act.startActivity(newIntent);
    }
    protected void directTo(Intent intent) {
        // Intents without "tabName" are ignored. This covers plain launches that reach
        // onNewIntent.
        if(null != intent && intent.hasExtra("tabName")) {
            String tabName = intent.getStringExtra("tabName");
            // The tab is switched first, so that getCurrentActivity returns the target tab rather
            // than the previous one.
            MainActivity.instance.switchTab(tabName);
            Activity act = MainActivity.instance.getCurrentActivity();
            if(act instanceof OnGetAction) {
                ((OnGetAction)act).onGetAction(intent.getExtras());
            }
        }
    }

    public interface OnGetAction {
        void onGetAction(Bundle input);
    }
}
