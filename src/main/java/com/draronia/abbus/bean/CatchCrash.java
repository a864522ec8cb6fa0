package com.draronia.abbus.bean;

import android.content.Context;
import android.util.Log;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.manager.SettingsManager;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Saves the stack trace of an uncaught exception with SettingsManager.setCrashInfo, so that
 * MainActivity uploads it on the next start, then hands the exception on to the handler that was
 * installed before.
 */
public class CatchCrash implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CatchCrash";

	private static CatchCrash sInstance = new CatchCrash();

	private AbbusApplication mApplication;

	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CatchCrash() {
	}

	public static CatchCrash getInstance() {
		return sInstance;
	}

	public void init(Context context) {
		mApplication = (AbbusApplication) context.getApplicationContext();
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			StringWriter writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			ex.printStackTrace(printWriter);
			printWriter.close();
			SettingsManager settingsManager = mApplication.getSettingsManager();
			if (settingsManager != null) {
				settingsManager.setCrashInfo(writer.toString());
			}
		} catch (Exception e) {
			Log.e(TAG, "save crash info failed", e);
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
