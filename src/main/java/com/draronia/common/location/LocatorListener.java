/*
 * Receives a fix, an address resolved for a fix, or a failure from a Locator.
 */
package com.draronia.common.location;

import android.location.Location;

import com.draronia.abbus.types.Address;

public interface LocatorListener {

	void onReceiveLocation(Location location, Locator src);

	void onReceiveAddress(Location location, com.draronia.abbus.types.Address address);

	void onError();

}
