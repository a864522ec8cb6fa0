/*
 * Shows initialization progress and results on an activity in response to three broadcast actions.
 * The start action opens a progress dialog and the finish action dismisses it, then reports
 * success only when no exception extra is present and the result extra is 0. A third action shows
 * any non-empty text it carries as a toast. regBroadcastReceiver and unregBroadcastReceiver must
 * be called as a pair on the constructor's activity.
 */
package com.draronia.abbus.offlinedata;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.draronia.abbus.util.UIUtils;

/**
 * 初始化离线数据时,通过广播弹出进度条和显示初始化结果
 */
public class OfflineDataInitBroadcastHelper {
	/**
	 * Shared between the start and finish receivers; a finish broadcast without a prior start
	 * finds it null and skips the dismiss.
	 */
	ProgressDialog progressDialog;
	private BroadcastReceiver mStartInitOfflineDataReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			progressDialog = UIUtils.showProgressDialog(mActivity, "", "正在初始化离线数据...");
		}
	};
	
	private BroadcastReceiver mFinishInitOfflineDataReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (progressDialog != null) progressDialog.dismiss();
			
			Exception e = (Exception) intent.getSerializableExtra("EXTRA_FINISH_INIT_OFFLINE_DATA_EXCEPTION");
			// A missing result extra defaults to -1, so it is reported as failure.
			int result = intent.getIntExtra("EXTRA_FINISH_INIT_OFFLINE_DATA_RESULT", -1);
			if (e == null && result == 0) {
				UIUtils.showShortToastInCenter(mActivity, "离线数据初始化成功，您可以使用离线数据进行查询了。");
			} else {
				UIUtils.showLongToastInCenter(mActivity, "离线数据初始化失败");
			}
		}
	};
	
	private BroadcastReceiver mShowToastReceiver =  new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String str = intent.getStringExtra("EXTRA_SHOW_TOAST");
			// Null or empty text is ignored rather than shown as a blank toast.
			if (!TextUtils.isEmpty(str)) UIUtils.showLongToast(mActivity, str);
		}
	};
	
	Activity mActivity;
	public OfflineDataInitBroadcastHelper(Activity activity) {
		mActivity = activity;
	}
	
	public void regBroadcastReceiver() {
		mActivity.registerReceiver(mStartInitOfflineDataReceiver, new IntentFilter("ACTION_START_INIT_OFFLINE_DATA"));
		mActivity.registerReceiver(mFinishInitOfflineDataReceiver, new IntentFilter("FINISH_INIT_OFFLINE_DATA"));
		mActivity.registerReceiver(mShowToastReceiver, new IntentFilter("ACTION_SHOW_TOAST"));
	}
	
	/**
	 * Each receiver must already be registered: Android's unregisterReceiver throws
	 * IllegalArgumentException for an unregistered receiver, so calling this twice or before
	 * regBroadcastReceiver fails.
	 */
	public void unregBroadcastReceiver() {
		if (mActivity != null) {
			mActivity.unregisterReceiver(mStartInitOfflineDataReceiver);
			mActivity.unregisterReceiver(mFinishInitOfflineDataReceiver);
			mActivity.unregisterReceiver(mShowToastReceiver);
		}
	}
}
