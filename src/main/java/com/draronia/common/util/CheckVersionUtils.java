/*
 * Shows an upgrade prompt when the version data carries a download URL, at most once while
 * isFirstAsk stays false. Choosing to update clears any ignored-version record, sends a refresh
 * broadcast and opens the URL in a browser. Choosing later stores this version as ignored and
 * shows a toast.
 */
package com.draronia.common.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.manager.SettingsManager;
import com.draronia.abbus.types.VersionData;
import com.draronia.abbus.util.UIUtils;

/**
 * 检测版本
 */
public class CheckVersionUtils {
	/**
	 * A public static flag shared by all callers; it is set to false on the first prompt and not
	 * reset here.
	 */
	public static boolean isFirstAsk = true;

	/**
	 * 检测版本
	 */
	public static void checkVersion(final Context context, final VersionData versionData) {
		final String url = versionData.mUrl;
		final String message = versionData.getDesc();
		if (hasNewVersion(versionData) && isFirstAsk) {
			// Cleared before the dialog is built, so a prompt dismissed without either button
			// still counts as asked.
			isFirstAsk = false;
			// show() returns the dialog, and its message view is looked up so the description can
			// be left-aligned; the null check covers a failed lookup.
			View v = new AlertDialog.Builder(context).setTitle("新版本，是否升级?")
					.setMessage(message).setPositiveButton("马上更新",
							new DialogInterface.OnClickListener() {
						
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									AbbusApplication.getInstance().getSettingsManager()
									.clearIgnoredVersionData();	
									context.sendBroadcast(new Intent("com.draronia.abbus.action.refresh.more..receiver"));
									SystemUtils.browse(context, url);
								}
							}).setNeutralButton("稍后再说",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									SettingsManager sm = AbbusApplication
											.getInstance()
											.getSettingsManager();
									sm.putIgnoredVersionData(versionData);
									UIUtils.showShortToast(context,
													"在“我”界面可检测新版本，方便您的更新");
								}
							}).show().findViewById(android.R.id.message);
			if (null != v && v instanceof TextView) {
				((TextView) v).setGravity(Gravity.LEFT);
			}
		}
	}

	public static boolean hasNewVersion(VersionData versionData) {
		// A non-empty URL alone means a new version; null data or a blank URL gives false, and no
		// version numbers are compared.
		return versionData != null && !TextUtils.isEmpty(versionData.mUrl);
	}

}
