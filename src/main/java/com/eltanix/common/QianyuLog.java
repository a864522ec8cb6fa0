package com.eltanix.common;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * In-memory log of the voice client, uploaded from the debug panel. Only the last MAX_LENGTH
 * characters are kept. With Common.debug on, lines also go to logcat.
 */
public class QianyuLog {
	private static final int MAX_LENGTH = 32 * 1024;
	private static final StringBuilder log = new StringBuilder();

	public static void addLog(Class c, Throwable t, String msg) {
		String s = t + " " + msg;
		Common.debugInfo = c.getSimpleName() + ": " + s;
		add(c, s);
	}

	public static void addLog(Class c, String tag, String msg) {
		add(c, tag + " " + msg);
	}

	public static synchronized String getLog() {
		return log.toString();
	}

	private static synchronized void add(Class c, String s) {
		if (Common.debug) {
			Log.d(c.getSimpleName(), s);
		}
		log.append(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date())).append(' ')
				.append(c.getSimpleName()).append(": ").append(s).append('\n');
		if (log.length() > MAX_LENGTH) {
			log.delete(0, log.length() - MAX_LENGTH);
		}
	}
}
