/*
 * Reads the app's own label, version name and version code from PackageManager through a weakly
 * held Context. Each method returns an empty string or 0 if the context has been collected or the
 * package lookup fails.
 */
package com.draronia.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.lang.ref.WeakReference;

/**
 * 获取应用的软件信息
 */
public final class Package {

	/**
	 * Weak so that holding a Package does not keep a finished Context alive.
	 */
	private WeakReference<Context> mContext;

	public Package(Context ctx) {
		mContext = new WeakReference<Context>(ctx);
	}

	public String getAppName() {
		try {
			Context ctx = mContext.get();
			if (ctx != null) {
				PackageManager pm = ctx.getPackageManager();
				PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
				// Flag 0 asks only for basic package info; the label is loaded through the
				// PackageManager.
				return (String) pi.applicationInfo.loadLabel(pm);
			}
			
		} catch (PackageManager.NameNotFoundException e) {

		}
		return "";
	}

	public String getAppVersion() {
		try {
			Context ctx = mContext.get();
			if (ctx != null) {
				PackageManager pm = ctx.getPackageManager();
				PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
				return pi.versionName;
			}
			
		} catch (PackageManager.NameNotFoundException e) {

		}
		return "";

	}

	public int getAppVersionCode() {
		try {
			Context ctx = mContext.get();
			if (ctx != null) {
				PackageManager pm = ctx.getPackageManager();
				PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
				// Falls through to 0 if the context is gone or the lookup throws.
				return pi.versionCode;
			}
			
		} catch (PackageManager.NameNotFoundException e) {

		}
		return 0;
	}
	
	public String getPackageName() {
		// Returns "" once the context has been collected.
		return mContext.get() != null ? mContext.get().getPackageName() : "";
	}

}
