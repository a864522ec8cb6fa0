package com.draronia.common.http.cache;

import java.util.Calendar;

/**
 * How long HttpWorker keeps a cached result.
 */
public enum CacheStrategy {
	/** Valid until the calendar day changes. */
	CURRENT_DAY;

	/**
	 * True while a result stored at storedAt (System.currentTimeMillis) is still usable.
	 */
	public boolean isValid(long storedAt) {
		Calendar stored = Calendar.getInstance();
		stored.setTimeInMillis(storedAt);
		Calendar now = Calendar.getInstance();
		return stored.get(Calendar.YEAR) == now.get(Calendar.YEAR)
				&& stored.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
	}
}
