/*
 * Callbacks for the outcome of a city switch, confirmed or cancelled, each with a Bundle.
 */
package com.draronia.abbus.transfer;

import android.os.Bundle;

public interface OnSwitchCityListener {
    void afterSwitchCityOk(Bundle bundle);
    void afterSwitchCItyCancel(Bundle bundle);
}
