/*
 * Static helper that makes the application's OSE manager destroy its offline data.
 */
package com.draronia.abbus.offlinedata;

import com.draronia.abbus.bus.AbbusApplication;

public class OfflineUtils {
	
	public static void oseDestory() {
		AbbusApplication.getInstance().getOSEManager().destroyOfflineData();
	}

}
