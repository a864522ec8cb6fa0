/*
 * Reports whether coordinate-based features apply: true only when the user's chosen city has
 * coordinates and the search mode manager reports online.
 */
package com.draronia.abbus.util;

import com.draronia.abbus.bus.AbbusApplication;

public class ABBusUtils {

	public static boolean isCoorEnv() {

		boolean isSupportOnline = AbbusApplication.getInstance().getCityManager().isUserSetCityHasCoor();

		boolean isOnline = AbbusApplication.getInstance().getSearchModeManager().isOnline();
		return isSupportOnline && isOnline;
	}

}
